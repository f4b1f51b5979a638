package ro.evvono.dvt.buildconfig;

/**
 * Values of +dvt_incremental_compile_checks: OFF keeps only the basic checks at incremental
 * build, ON also runs the checks of the full build in the affected code.
 */
public enum IncrementalChecksKind {
	OFF,
	ON;
}
