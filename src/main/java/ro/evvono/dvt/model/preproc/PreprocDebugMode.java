package ro.evvono.dvt.model.preproc;

/**
 * The possible preprocessing debug modes: incremental or full.
 */
public enum PreprocDebugMode {
	/** Compute the diff incrementally. */
	INCREMENTAL,
	/** Use the full content of the file for computing the diff. */
	FULL
}
