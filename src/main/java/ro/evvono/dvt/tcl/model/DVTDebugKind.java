package ro.evvono.dvt.tcl.model;

/**
 * Selects which console messages printToConsole shows outside debug mode.
 */
public enum DVTDebugKind {
	/**
	 * Debug info for the tcl parsing - the debug prints output information related to the TCL scripts being evaluated
	 */
	TCL_DEBUG_INFO,

	/**
	 * Error occurred while evaluating the TCL script
	 */
	TCL_ERROR,

	/**
	 * Debug info for the Power Format scripts
	 */
	PF_DEBUG_INFO,

	/**
	 * Debug info for the Quartus tool
	 */
	QUARTUS_DEBUG_INFO
}
