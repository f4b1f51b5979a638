package ro.evvono.dvt.ui.actions;

/**
 * Allows displaying the macro stack trace when the user clicks on the info balloon in the editor or console
 */
public interface IMacroTraceListener {
	/**
	 * Receives the macro stack trace read from a marker and the name of the project it belongs to.
	 */
	public void notifyMacroTraceError(String macroTrace, String projectName);

}
