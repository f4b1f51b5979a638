package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum ElaborationDebugZone implements IBuildConfigEnum {
	ALL, MEMORY, STATS, EVAL, FIRST_PASS, SECOND_PASS, BINDS_PASS, SUBINSTANCE_COPIES, INCREMENTAL;

	/**
	 * Case-insensitive lookup: "stats" gives STATS; unrecognized or null input throws inside, gets
	 * logged, and the method returns null.
	 */
	public static ElaborationDebugZone from(String s) {
		try {
			return ElaborationDebugZone.valueOf(s.toUpperCase());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);		
			return null;
		}
	}
}
