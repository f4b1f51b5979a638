/*
 * Enum type lookups: its values, the value for an ordinal, the base type and an item by name.
 * Every default returns null unless an implementer overrides it.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;

public interface IRfEnumElement extends IRfTypeElement {

    default  Collection<? extends IRfNamedElement> getEnumValues(boolean isCaseSensitive) {
		return null;
	}

	
	default IRfNamedElement getEnumValueForOrdinal(int value) {
		return null;
	}

	
	default IRfNamedElement getEnumBaseType() {
		return null;
	}
	
	
	default IRfNamedElement getEnumItem(String name) {
		return null;
	}
}
