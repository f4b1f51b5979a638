package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * An enum listing the kinds of elaboration.
 * <p>
 * 
 */
public enum ElaborationKind implements IBuildConfigEnum {
	/**
	 * Use heuristics to determine the best elaboration method.
	 */
	ADAPTIVE,
	/** Use single-pass elaboration */
	SINGLE_PASS,
	/** Use multi-pass elaboration */
	MULTI_PASS;

	/**
	 * Matching ignores case, so "single_pass" maps to SINGLE_PASS. Unknown or null input is logged
	 * and gives null.
	 */
	public static ElaborationKind from(String s) {
		try {
			return ElaborationKind.valueOf(s.toUpperCase());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);		
			return null;
		}
	}
}
