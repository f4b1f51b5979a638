package ro.evvono.dvt.model.reflection;

/**
 * Interface element; the coerce pass for inout ports is run through xComputeCoerceInout.
 */
public interface IRfInterface extends IRfNamedElement {

	void xComputeCoerceInout();
	
	
	default boolean xIsVirtual() {
		return false;
	}
}
