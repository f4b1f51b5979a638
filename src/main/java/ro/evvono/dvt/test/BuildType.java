package ro.evvono.dvt.test;

/**
 * Test-only build kinds that tests can tell apart.
 */
@ForTestingOrDebuggingOnly
public enum BuildType {
	/**
	 * Full build
	 */
	FULL_BUILD,
	/**
	 * Incremental build
	 */
	INCREMENTAL_BUILD,
	/**
	 * Incremental build for files that are not top files
	 */
	INCREMENTAL_NON_TOP_FILE_BUILD,
	/**
	 * Run command
	 */
	RUN_COMMAND,
	/**
	 * Restore
	 */
	RESTORE,
	/**
	 * Precompiled library load failure
	 */
	PRECOMPILE_LOAD_FAIL
}
