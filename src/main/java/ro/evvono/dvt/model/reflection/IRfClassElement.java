/*
 * Class-like types with a parent class, a generic class, parent checks and visible-member queries;
 * the optional checks default to false.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public interface IRfClassElement extends IRfTypeElement {
	IRfClassElement getParent();
	boolean hasPortListParameters();
	IRfClassElement getGenericClass();

	default boolean isChildOf(String typeNamePrefix, boolean ignoreCase) {
		return false;
	}
	default boolean xRuntimeElabMissingConstructor(XValueHolderFactory h) {
		return false;
	}
	boolean xHasParent(String string);

	default boolean xIsDynamicTypeMailbox() {
		return false;
	}

	default boolean hasCircularInheritance() {
		return false;
	}

	/**
	 * Returns an immutable empty list rather than null, so callers can iterate the default result
	 * without a check.
	 */
	default Collection<IRfNamedElement> getVisibleMembers(boolean onlyInhertiable) {
		return Collections.emptyList();
	}
}
