/*
 * Wraps one named element as a minimal ISDataType. The type, the one-element type list and the
 * name all come from that element, and every other data-type query falls back to the interface
 * defaults.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DummyDataType implements ISDataType {

	private static final long serialVersionUID = 1L;

	private IRfNamedElement type;

	public DummyDataType(IRfNamedElement type) {
		this.type = type;
	}

	@Override
	public LanguageKind getLanguageKind() {
		// No language kind is known, so null is returned.
		return null;
	}

	@Override
	public IRfNamedElement getType() {
		return type;
	}

	@Override
	public Collection<IRfNamedElement> getTypes() {
		return Arrays.asList(type);
	}

	public static DummyDataType of(IRfNamedElement type) {
		return new DummyDataType(type);
	}

	@Override
	public String getName() {
		return getName(false);
	}

	@Override
	public String getName(boolean appendAliasInfo) {
		return type.getName();
	}

	@Override
	public String toString() {
		return getName();
	}
}
