package ro.evvono.dvt.utils;

/**
 * Matches whole strings against a wildcard pattern: '*' stands for any sequence of characters
 * (also none) and '?' for exactly one character. A backslash makes the next '*', '?' or '\' a
 * plain character, unless escaping is ignored (as for file system paths, where '\' is a
 * separator). With ignoreWildCards the pattern is compared as plain text.
 * <p>
 * Two matchers are equal when they have the same class, pattern and flags, so they can be used as
 * map keys rebuilt from the same pattern.
 */
public class StringMatcher {

	/**
	 * Negative so they never equal a char token, which is 0 to 65535.
	 */
	private static final int STAR = -1;

	private static final int ANY_ONE = -2;

	private final String fPattern;

	private final boolean fIgnoreCase;

	private final boolean fIgnoreWildCards;

	private final boolean fIgnoreEscaping;

	/**
	 * Pattern characters, or STAR / ANY_ONE for the wildcards. Runs of '*' are kept as one STAR.
	 */
	private final int[] fTokens;

	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		this(pattern, ignoreCase, ignoreWildCards, false);
	}

	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards, boolean ignoreEscaping) {
		if (pattern == null) {
			throw new IllegalArgumentException("The pattern of a StringMatcher can not be null");
		}
		fPattern = pattern;
		fIgnoreCase = ignoreCase;
		fIgnoreWildCards = ignoreWildCards;
		fIgnoreEscaping = ignoreEscaping;
		fTokens = ignoreWildCards ? null : parse(pattern, ignoreEscaping);
	}

	private static int[] parse(String pattern, boolean ignoreEscaping) {
		// Each pattern character gives at most one token, so this size is enough; the array is
		// trimmed at the end.
		int[] tokens = new int[pattern.length()];
		int count = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// A backslash before another character, or at the end, stays a plain backslash: "\a"
			// gives '\' and 'a'.
			if (c == '\\' && !ignoreEscaping && i + 1 < pattern.length()) {
				char next = pattern.charAt(i + 1);
				if (next == '*' || next == '?' || next == '\\') {
					// Stored as a plain character, so "a\*" matches only the text "a*".
					tokens[count++] = next;
					i++;
					continue;
				}
			}
			if (c == '*') {
				// "a**b" gives a, STAR, b; one STAR matches the same text and backtracks less.
				if (count == 0 || tokens[count - 1] != STAR) {
					tokens[count++] = STAR;
				}
			} else if (c == '?') {
				tokens[count++] = ANY_ONE;
			} else {
				tokens[count++] = c;
			}
		}
		int[] result = new int[count];
		System.arraycopy(tokens, 0, result, 0, count);
		return result;
	}

	/**
	 * @return true if the whole text matches the pattern
	 */
	public boolean match(String text) {
		if (fIgnoreWildCards) {
			return fIgnoreCase ? fPattern.equalsIgnoreCase(text) : fPattern.equals(text);
		}
		final int[] tokens = fTokens;
		final int n = text.length();
		int i = 0;
		int p = 0;
		// position after the last '*' seen and the text position it was tried at
		int starP = -1;
		int starI = -1;
		// For "a*b" on "axxb": the STAR is recorded at text position 1, 'b' fails on both 'x',
		// each failure letting the STAR take one more, then 'b' matches at 3.
		while (i < n) {
			if (p < tokens.length && tokens[p] == STAR) {
				starP = p++;
				starI = i;
			} else if (p < tokens.length && (tokens[p] == ANY_ONE || sameChar((char) tokens[p], text.charAt(i)))) {
				p++;
				i++;
			} else if (starP >= 0) {
				// let the last '*' take one more character and retry
				p = starP + 1;
				i = ++starI;
			} else {
				return false;
			}
		}
		// Trailing stars match nothing, so "ab*" matches "ab"; an empty pattern matches only the
		// empty text.
		while (p < tokens.length && tokens[p] == STAR) {
			p++;
		}
		return p == tokens.length;
	}

	private boolean sameChar(char p, char t) {
		if (p == t) {
			return true;
		}
		if (!fIgnoreCase) {
			return false;
		}
		// Both case mappings are checked, as String.equalsIgnoreCase does, since some characters
		// agree in only one.
		return Character.toUpperCase(p) == Character.toUpperCase(t)
				|| Character.toLowerCase(p) == Character.toLowerCase(t);
	}

	/**
	 * @return the pattern as given to the constructor
	 */
	public String getPattern() {
		return fPattern;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		StringMatcher other = (StringMatcher) obj;
		// The tokens are not compared since they follow from the pattern and flags.
		return fPattern.equals(other.fPattern) && fIgnoreCase == other.fIgnoreCase
				&& fIgnoreWildCards == other.fIgnoreWildCards && fIgnoreEscaping == other.fIgnoreEscaping;
	}

	@Override
	public int hashCode() {
		int h = fPattern.hashCode();
		h = 31 * h + (fIgnoreCase ? 1 : 0);
		h = 31 * h + (fIgnoreWildCards ? 1 : 0);
		h = 31 * h + (fIgnoreEscaping ? 1 : 0);
		return h;
	}

	@Override
	public String toString() {
		return fPattern;
	}
}
