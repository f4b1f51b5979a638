package ro.evvono.dvt.externaltools;

/**
 * Base interface for actions that may be available from a DVTRunConsole.
 */
public interface IDVTRunConsoleDebugActions {

	/**
	 * Implementations that support stack traces override both this and printStackTrace.
	 */
	public default boolean hasPrintStackTraceOption() {
		return false;
	}
	
	public default void printStackTrace() {}
	
	public default void changeVerbosity(String verbosity) {}
	
	/**
	 * The only method without a default.
	 */
	public String getVerbosity();
	
	public default void setVerbosityAction(ExternalToolsConsolePageParticipant.XPrintChangeVerbosityAction action) {}
	
	public default void printConcurrentAssertionsCursors() {}
	
	public default void printSimTime() {}
}
