/*
 * Contract for terminating something; stack-trace printing is optional, off by default.
 */
package ro.evvono.dvt.externaltools;

public interface IDVTTerminatable {
	
	public void terminate();
	
	public default boolean hasPrintStackTraceOption() {
		return false;
	}
	
	public default void printStackTrace() {}
}
