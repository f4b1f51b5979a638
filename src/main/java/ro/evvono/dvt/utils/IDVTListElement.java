package ro.evvono.dvt.utils;

/**
 * Interface used by classes that support a deep clean operation.
 * 
 */
public interface IDVTListElement {
	/**
	 * Cleans this element in depth. Implementations decide what that releases.
	 */
	public void deepClean();
}
