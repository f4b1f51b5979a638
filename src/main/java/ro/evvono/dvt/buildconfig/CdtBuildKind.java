package ro.evvono.dvt.buildconfig;

/**
 * Values of +dvt_run_codan: FULL runs the CDT Codan analysis at full build, INCR at incremental
 * build.
 */
public enum CdtBuildKind {
	FULL,
	INCR;
}
