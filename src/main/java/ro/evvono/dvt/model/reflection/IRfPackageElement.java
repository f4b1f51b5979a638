package ro.evvono.dvt.model.reflection;

import java.util.Map;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

/**
 * Core interface for VHDL packages and packages instances in the elaboration project.
 *
 */
public interface IRfPackageElement extends IRfNamedElement, IRfConstantsHolderElement {
  IRfNamedElement getImportedSymbol(String name);

  default byte getSemanticEnableRaw() {
    // The default raw enable value is ELAB_NO_CHECKS; the matching setter ignores its argument unless
    // overridden.
    return IRfDesignElement.ELAB_NO_CHECKS;
  }

  default void setSemanticEnable(byte enable) {
  }

  default void cleanElaborationInfo() {}

	/** Runtime shortcut */
	@Override
	default boolean xIsStaticValueHolder(final XValueHolderFactory valueHolderFactory) {
		// Packages always hold static values, whatever value holder factory is supplied.
		return true;
	}

	default boolean isPackageBody() {
		// Elements are not package bodies by default, and both the package and body links default
		// to null.
		return false;
	}

	default IRfPackageElement getPackage() {
		return null;
	}

	default IRfPackageElement getPackageBody() {
		return null;
	}

	<T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> list, String prefix,  boolean hasDefaultIncompleteType, int limit);
}
