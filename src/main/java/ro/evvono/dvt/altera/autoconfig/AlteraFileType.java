package ro.evvono.dvt.altera.autoconfig;

/**
 * The Quartus files the auto-config reads: the project settings (.qsf, and the Tcl files they
 * source) and the IP files (.qip). Each kind names the Tcl variable that holds the folder of the
 * file being read, as the files use it to name their sources (for instance
 * [file join $::quartus(qip_path) "top.v"]).
 */
public enum AlteraFileType {
	/**
	 * The variable is a Tcl array element, read in scripts as $::quartus(qsf_path); the interp
	 * sets it globally.
	 */
	QSF_FILE("quartus(qsf_path)"),
	QIP_FILE("quartus(qip_path)");

	private final String variableName;

	private AlteraFileType(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableName() {
		return variableName;
	}
}
