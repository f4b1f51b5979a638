/*
 * Holds one word of a TCL command with the line and script file it was read from;
 * DVTTclCommand.cmdProc builds one per word before dvtCmdProc runs.
 */
package ro.evvono.dvt.tcl.model;

public class DVTTclCommandArg {
	
	private String argName;
	
	private int argLine;
	
	private String argFile;

	public DVTTclCommandArg(String argName, int argLine, String argFile) {
		this.argName = argName;
		this.argLine = argLine;
		this.argFile = argFile;
	}

	/**
	 * @return the argName
	 */
	public String getArgName() {
		return argName;
	}

	/**
	 * @return the argLine
	 */
	public int getArgLine() {
		return argLine;
	}

	/**
	 * @return the argFile
	 */
	public String getArgFile() {
		return argFile;
	}

	
}
