/*
 * Lists the kinds of unelaborated checks, from NONE through FULL.
 */
package ro.evvono.dvt.buildconfig;

public enum UnelaboratedChecksKind {
	
	NONE,
	GENERATE_BLOCKS,
	DISCRETE,
	FULL;

}
