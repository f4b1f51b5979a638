/*
 * Holds the options of a search as public mutable fields that callers fill in directly, while each
 * subclass supplies the searched-for text and the language kind.
 */
package ro.evvono.dvt.test;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.LanguageKind;

/**
 * Abstract class for search arguments
 */
public abstract class AbstractSemanticSearch
{
	/**
	 * Integer codes for search kinds and limits; UNKNOWN is -1, which lies outside the 0 to 4
	 * range of the other codes.
	 */
	public static final int UNKNOWN  = -1;
	public static final int DECLARATIONS = 0;
	public static final int REFERENCES = 1;
	public static final int NOT_IN_COMMENT = 2;
	public static final int ALL_OCCURRENCES = 3;
	public static final int ONLY_COMPILED = 4;

	public boolean isCaseSensitive;
	public boolean isRegExSearch;
	public boolean isWholeWordSearch;
	public String textPattern;
	public int searchFor;
	public int limitTo;
	public boolean isIncludeLayers;
	public boolean isIncludeDeclarations;
	/**
	 * This is the only option with a non-default starting value: it stays true unless a caller
	 * clears it.
	 */
	public boolean isOnlyCompiled = true;
	public FileTextSearchScope scope;

	@Override
	public String toString()
	{
		// The case, regex, whole-word and only-compiled flags are left out of this text.
		return "SemanticSearch [textPattern=" + textPattern + ", searchFor=" + searchFor + ", limitTo=" + limitTo
				+ ", isIncludeLayers=" + isIncludeLayers + ", isIncludeDeclarations=" + isIncludeDeclarations
				+ ", scope=" + scope + "]";
	}

	public abstract String getSearchFor();

	public abstract LanguageKind getLanguageKind();

}
