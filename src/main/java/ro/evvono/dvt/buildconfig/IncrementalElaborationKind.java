/*
 * Parses a kind name case-insensitively; any failure, including null input, is logged and yields
 * null.
 */
package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum IncrementalElaborationKind implements IBuildConfigEnum{
	NONE, ADAPTIVE, FULL;
	
	public static IncrementalElaborationKind from(String s) {
		try {
			return valueOf(s.toUpperCase());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
}
