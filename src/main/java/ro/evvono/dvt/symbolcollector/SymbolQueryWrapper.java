package ro.evvono.dvt.symbolcollector;

import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/** <h1><b>Symbol Query Wrapper</b></h1><br>
 *  The object which encapsulates a search query.
 */
public class SymbolQueryWrapper {
	
	/** The <b>EMPTY_QUERY_PATTERN_MATCHER</b> String Matcher is used in filtering symbols when an empty query pattern is given */
	private static final StringMatcher EMPTY_QUERY_PATTERN_MATCHER = new StringMatcher("", true, false);
	
	/** The Query Key associated to the Symbol Query */
	private String queryKey;
	
	/** The text of the Symbol query that follows the Query Key */
	private String queryPattern;
	
	/** The Query Pattern Matcher is used in filtering symbols */
	private StringMatcher queryPatternMatcher;
	
	
	/**
	 * This constructor is used to create a Symbol Query Wrapper, from a text query. Starting from this text query,
	 * the Query Key and the Query Pattern are obtained.<br><br>
	 * The <b>processQuery()</b> function assigns proper values to the <b>queryKey</b>, <b>queryPattern</b>, <b>queryPatternMatcher</b>
	 * parameters.
	 * 
	 * @param query the text query associated to this symbol query
	 */
	protected SymbolQueryWrapper(String query) {
		// All three fields are set here, so none of them is null after construction.
		this.processQuery(query);
	}
	
	/**
	 * Returns the Query Key associated to this Query.
	 * 
	 * @return the Symbol Query's Query Key
	 */
	public String getQueryKey() {
		return queryKey;
	}
	
	/**
	 * Returns the Query Pattern associated to this Query.
	 * 
	 * @return the Symbol Query's Query Pattern
	 */
	public String getQueryPattern() {
		return queryPattern;
	}
	
	/**
	 * Returns the String Matcher used in filtering symbols based on the Query Pattern.
	 * 
	 * @return the Query Pattern String Matcher
	 */
	protected StringMatcher getQueryPatternMatcher() {
		return queryPatternMatcher;
	}
	
	/**
	 * Computes the Query Key and the Query Pattern and updates the 'SymbolQueryWrapper' properties.
	 * 
	 * @param query the text query associated to this symbol query
	 */
	private void processQuery(String query) {
		// without a valid query key, the whole query is used as query pattern
		
		if (query == null || query.isEmpty()) {
			this.setEmptyQuery();
			return;
		}
		
		// extract the <queryKey> from query
		this.queryKey = SymbolQueryUtils.getQueryKey(query);
		
		// computes the <queryPattern>
		if (this.queryKey == null || this.queryKey.isEmpty()) {
			this.queryPattern = query;
		}
		else {
			// all the text after the separator is considered query pattern
			this.queryPattern = query.substring(this.queryKey.length() + SymbolQueryUtils.QUERY_PART_SEPARATOR.length());
		}

		// Compute Matcher for Query Pattern
		this.queryPatternMatcher = (this.queryPattern.isEmpty() ? 
				SymbolQueryWrapper.EMPTY_QUERY_PATTERN_MATCHER : 
				ViewsUtilsCommon.createCamelCaseOrRegexMatcher(this.queryPattern, true, false));
	}
	
	/**
	 * Sets an empty query for this Symbol Query Wrapper Object.
	 */
	private void setEmptyQuery() {
		this.queryKey = "";
		this.queryPattern = "";
		this.queryPatternMatcher = SymbolQueryWrapper.EMPTY_QUERY_PATTERN_MATCHER;
	}
}
