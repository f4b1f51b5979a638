package ro.evvono.dvt.symbolcollector;

/** <h1><b>Symbol Query Utilities</b></h1><br>
 *  Holds static functions intended to help the <b>Symbol Collector</b> project.
 */
public class SymbolQueryUtils {
	private SymbolQueryUtils() {}
	
	public static final String QUERY_PART_SEPARATOR = ":";
	public static final String START_CARET = "^";
	public static final String END_DOLLAR = "$";
	
	public static SymbolQueryWrapper processQuery(String query) {
		return new SymbolQueryWrapper(query);
	}
	
	public static String getQueryKey(String query) {
		// returns "" when the query has no separator or the text before it is not a valid query key
		if (query == null || query.isEmpty()) {
			return "";
		}
		int separatorIndex = query.indexOf(QUERY_PART_SEPARATOR);
		// An index of 0 means the query starts with ":". That case and a query with no separator
		// both yield no key.
		if (separatorIndex <= 0) {
			return "";
		}
		// Only the first separator counts: "class:a:b" gives the key "class".
		String queryKey = query.substring(0, separatorIndex);
		if (!SymbolQueryKey.isValid(queryKey)) {
			return "";
		}
		return queryKey;
	}
	public static String getQueryPattern(String query) {
		if (query == null || query.isEmpty()) {
			return "";
		}
		String queryKey = getQueryKey(query);
		if (queryKey == null || queryKey.isEmpty()) {
			return "";
		}
		// For "class:foo" the index is 5 + 1 = 6, so the pattern is "foo". This is the same split
		// that SymbolQueryWrapper uses.
		int patternIndex = queryKey.length() + QUERY_PART_SEPARATOR.length();
		return query.substring(patternIndex);
	}
	/**
	 * A missing key drops the separator as well: (null, "foo") gives "foo", while ("class", null)
	 * gives "class:".
	 */
	public static String assembleQuery(String queryKey, String queryPattern) {
		String query = "";
		if (queryKey != null && !queryKey.isEmpty()) {
			query = queryKey + QUERY_PART_SEPARATOR;
		}
		if (queryPattern != null && !queryPattern.isEmpty()) {
			query += queryPattern;
		}
		return query;
	}
	
	/**
	 * True when the pattern contains "*", starts with "^" or ends with "$".
	 */
	public static boolean hasSpecialCharacters(String queryPattern) {
		if (queryPattern == null || queryPattern.isEmpty()) {
			return false;
		}
		else if (!queryPattern.contains("*") && !queryPattern.startsWith(START_CARET) && !queryPattern.endsWith(END_DOLLAR)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Anchors a plain pattern on both sides: "foo" becomes "^foo$", and "^foo" becomes "^foo$". A
	 * pattern containing "*" is returned unchanged.
	 */
	public static String makeExactPattern(String queryPattern) {
		if (queryPattern == null || queryPattern.isEmpty()) {
			return "";
		}
		else if (queryPattern.contains("*")) {
			// there is a wildcard pattern
			return queryPattern;
		}
		else {
			// plain string value
			if (!queryPattern.startsWith(SymbolQueryUtils.START_CARET)) {
				// add exact match start pattern
				queryPattern = SymbolQueryUtils.START_CARET + queryPattern;
			}
			if (!queryPattern.endsWith(SymbolQueryUtils.END_DOLLAR)) {
				// add exact match end pattern
				queryPattern += SymbolQueryUtils.END_DOLLAR;
			}
			return queryPattern;
		}
	}
}
