/*
 * Base for workspace searches over a FileTextSearchScope. It keeps the scope, the search label, an
 * accumulate flag and a set of unsynched files. The result is created on first request through a
 * subclass factory and cached after that. Subclasses also supply the search type, which
 * getResultLabel combines with the label, the match count and the scope's descriptions into the
 * text shown for the result.
 */
package ro.evvono.dvt.ui.search;

import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.internal.ui.text.SearchResultUpdater;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Abstract ISearchQuery implementation for workspace wide searches.
 */
abstract public class BaseTextSearchQuery extends BaseSearchQuery  {
	/**
	 * The result.
	 */
	private BaseFileSearchResult fResult;
	protected final FileTextSearchScope fScope;
	private String fSearchLabel;

	/** Parameter telling whether to accumulate the results. */
	private boolean fAccumulateResults;
	/**
	 * Stored by reference exactly as passed to setUnsynchedMatches; this class never copies or
	 * changes it.
	 */
	private Set<ParserPath> fUnsynchedFiles;

	public Set<ParserPath> getUnsynchedFiles() {
		return fUnsynchedFiles;
	}
	public void setUnsynchedMatches(Set<ParserPath> unsynchedFiles) {
		this.fUnsynchedFiles = unsynchedFiles;
	}


	protected BaseTextSearchQuery(FileTextSearchScope scope, String searchLabel) {
		super();
		this.fSearchLabel = searchLabel;
		this.fScope = scope;
	}
	/**
	 * Whether to accumulate search results in the initial result.
	 * @param isAccumulateResults true if results are accumulated
	 */
	public void setAccumulateResults(boolean isAccumulateResults) {
		fAccumulateResults= isAccumulateResults;
	}

	/**
	 * Whether to accumulate results in the initial result.
	 * @return whether to accumulate results in the initial result.
	 */
	public boolean isAccumulateResults() {
		return fAccumulateResults;
	}


	@Override
	public ISearchResult getSearchResult() {
		// Only the first call builds the result and attaches a SearchResultUpdater.
		// setSearchResult replaces the cached result without attaching an updater.
		if (fResult == null) {
			fResult = makeFileSearchResult(this);
			// The updater is not kept in a field; only the effects of its constructor matter here.
			new SearchResultUpdater(fResult);
		}
		return fResult;
	}
	public void setSearchResult(BaseFileSearchResult searchResult) {
		fResult = searchResult;
	}
	public FileTextSearchScope getSearchScope(){
		return fScope;
	}

	@Override
	public boolean canRerun() {
		return true;
	}
	@Override
	public boolean canRunInBackground() {
		return true;
	}
	public FileTextSearchScope getScope() {
		return fScope;
	}

	@Override
	public String getLabel() {
		return ro.evvono.dvt.ui.search.ui.SearchMessages.FileSearchQuery_label;
	}
	public String getResultLabel(int nMatches) {
		String searchString= getSearchLabel();
		
		String searchType = getSearchType();
		// An empty label yields an empty string whatever the match count.
		if (searchString.length() > 0) {
			String description= DVTStringUtil.removeTicks(getScope().getDescription());
			// There are four templates: scopes containing "*" leave out the filter description.
			// Only exactly one match picks the singular form, so 0 uses the plural one. For
			// example, 3 matches with patterns {"*.v"} use the plural-with-extension template with
			// type, label, 3, description and filter.
			if (isScopeAllFileTypes()) {
				if (nMatches == 1) {
					return MessageFormat.format(ro.evvono.dvt.ui.search.ui.SearchMessages.FileSearchQuery_singularLabel, new Object[] {searchType, searchString, description});	
				} else {
					return MessageFormat.format(ro.evvono.dvt.ui.search.ui.SearchMessages.FileSearchQuery_pluralPattern, new Object[] {searchType, searchString, Integer.valueOf(nMatches), description});
				}
			} else {
				if (nMatches == 1) {
					return MessageFormat.format(ro.evvono.dvt.ui.search.ui.SearchMessages.FileSearchQuery_singularPatternWithFileExt, new Object[] {searchType, searchString, description, getScope().getFilterDescription()});	
				} else {
					return MessageFormat.format(ro.evvono.dvt.ui.search.ui.SearchMessages.FileSearchQuery_pluralPatternWithFileExt, new Object[] {searchType, searchString, Integer.valueOf(nMatches), description, getScope().getFilterDescription()});
				}				
			}
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	
	public String getSearchLabel() {
		return fSearchLabel;
	}
	public boolean isScopeAllFileTypes() {
		// The scope is all-types if any pattern is exactly "*". Null patterns count as filtered.
		String[] fileNamePatterns = getScope().getFileNamePatterns();
		if (fileNamePatterns == null )
			return false;
		for ( int i = 0; i < fileNamePatterns.length; i++) {
			if ("*".equals(fileNamePatterns[i])) //$NON-NLS-1$
				return true;
		}
		return false;
	}


	/**
	 * The base returns null and subclasses may override it.
	 */
	public IProject getProject() {
		return null;
	}
	
	abstract public String  getSearchType();
	abstract protected BaseFileSearchResult makeFileSearchResult(BaseTextSearchQuery fQuery);
}
