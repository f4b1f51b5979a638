package ro.evvono.dvt.buildconfig;

/**
 * Values of +dvt_autoconfig_debug: SCAN prints the scanning progress, SORT the file ordering.
 */
public enum AutoconfigDebugKind {
	/**
	 * SCAN is checked by AutoConfigFileScan before each Scanning and Done line.
	 */
	SCAN,
	SORT;
}
