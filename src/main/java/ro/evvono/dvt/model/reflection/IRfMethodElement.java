package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;

/**
 * Represents a VHDL procedure, a VHDL function, a Verilog task or a Verilog function.
 */
public interface IRfMethodElement extends IRfNamedElement, IRfAssociatedTypeElement, IRfArgumentsHolder {
	/** Returns true for VHDL procedures and Verilog tasks. */
	boolean isTask();

	// UDPI begin

	/**
	 * @return the import DPI kind or null if not import DPI
	 */
	default String getImportDPIKind() {
		// The default null marks a method that is not an import DPI.
		return null;
	}

	/**
	 * @return the export DPI kind or null
	 */
	default String getExportDPIKind() {
		return null;
	}

	default String getCMethodName() {
		return null;
	}

	default boolean isVirtual() {
		// Methods are virtual by default; implementations opt out by overriding.
		return true;
	}

	default boolean isUserDefinedSystemFunction() {
		return false;
	}

	default boolean isGeneric() {
		return false;
	}

	default boolean isDPI() {
		return false;
	}

	default boolean isImportDPI() {
		return false;
	}

	default boolean isExportDPI() {
		return false;
	}
	// UDPI end

	default void resolveHidsForElaboration(ELManager elabManager, byte semanticEnable) {}

  default String getFullName(boolean removeBodyInfo) {
    // The default ignores removeBodyInfo and returns the plain name.
    return getName();
  }

  default boolean hasImplementation() {
    // The default reports no implementation, so callers cannot assume a body exists unless this is
    // overridden.
    return false;
  }

  default boolean isConstructor() {
    return false;
  }
  
  default boolean xMissingConstructorImpl() {
    return false;
  }
  
  default boolean isVPICallbackEvent() {
    return false;
  }
}
