package ro.evvono.dvt.buildconfig;

/**
 * Values of +dvt_verissimo_lint_on: when the Verissimo checks run after a build.
 */
public enum VerissimoChecksKind {
	FULL_BUILD,
	INCREMENTAL_BUILD;

	/**
	 * Case-insensitive lookup; null or unknown text gives null.
	 */
	public static VerissimoChecksKind from(String s) {
		if (s == null) {
			return null;
		}
		try {
			// Matching ignores case, e.g. "full_build" and "Full_Build" both give FULL_BUILD.
			return VerissimoChecksKind.valueOf(s.toUpperCase());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
