/*
 * Receives exceptions from command argument parsing, with file, line and command name.
 */
package ro.evvono.dvt.tcl.model;

public interface IGnuCommandErrorHandler {

	public void handleException(Exception e, String scriptFile, int scriptLine, String command);
	
}
