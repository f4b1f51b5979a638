package ro.evvono.dvt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.internal.core.text.PatternConstructor;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

public abstract class BaseFileSearchQuery extends BaseTextSearchQuery {

    private final String fSearchText;
    private final String fSearchType;
    private final boolean fIsRegEx;
    private final boolean fIsCaseSensitive;
    private final boolean fIsWholeWord;
    
    /*
     * Limit the search to declaration, use of those hit-types
     */
    protected int fLimitTo;
    protected boolean fIncludeDeclarations;
    protected int fSearchFor;
    protected boolean fOnlyCompiled;
    protected TextSearchRequestor fCollector;
    
    protected Pattern getSearchPattern() {
    	// The pattern is rebuilt on each call from the stored search text and flags; the third
    	// argument is always true here.
    	Pattern regExPattern = PatternConstructor.createPattern(getSearchString(), isRegexSearch(),
                true, isCaseSensitive(),isWholeWord());
        return regExPattern;
    }

    /**
     * Constructor 
     */
    public BaseFileSearchQuery(String searchType, String searchText, String searchLabel, boolean isRegEx,
            boolean isCaseSensitive, boolean isWholeWord, FileTextSearchScope firstFileScope,
            int limitTo, boolean includeDeclarations, boolean isOnlyCompiled, int searchFor) {
        super(firstFileScope, searchLabel);
        this.fSearchType = searchType;
        this.fSearchText = searchText;
        this.fIsRegEx = isRegEx;
        this.fIsCaseSensitive = isCaseSensitive;
        // fLimitTo drives the suffix in getSearchType: 0 declarations, 1 references, 2 or 3
        // matches.
        this.fLimitTo = limitTo;
        this.fIncludeDeclarations = includeDeclarations;
        this.fOnlyCompiled = isOnlyCompiled;
        this.fSearchFor = searchFor;
        this.fIsWholeWord = isWholeWord;
    }


    /**
     * Stores the collector and runs the query
     */
    public IStatus run(IProgressMonitor monitor, TextSearchRequestor collector) {
        // The collector is stored before run so subclasses can read fCollector while the search
        // runs.
        this.fCollector = collector;
        return run(monitor);
    }

    /**
     * @return String - returns the search text
     */
    public String getSearchString() {
        return fSearchText;
    }

    /**
     * @return String - returns the type of search performed
     */
    @Override
    public String getSearchType() {
        // Any other fLimitTo value gives the bare search type with no suffix.
        String limitText = "";
        // 1 - references, 0 - declarations, 2 and 3 - matches
        if(fLimitTo == 1) {
            limitText = " references";
        } else if(fLimitTo == 0) {
            limitText = " declarations";
        }else if(fLimitTo == 2 
                || fLimitTo == 3) {
            limitText = " matches";
        }
        
        return this.fSearchType + limitText;
    }

    public boolean isRegexSearch() {
        return fIsRegEx;
    }

    /**
     * Gets if the search performed is case sensitive
     * 
     * @return boolean - returns true if the search was case sensitive
     */
    public boolean isCaseSensitive() {
        return fIsCaseSensitive;
    }

    /**
     * Gets if the search performed is whole word operation
     * 
     * @return boolean - returns true if the search was whole word
     */
    public boolean isWholeWord() {
		return fIsWholeWord;
	}


	/*
     * @see org.eclipse.search.ui.text.AbstractTextSearchResult#isFileNameSearch()
     */
    @Override
    public boolean isFileNameSearch() {
        // An empty search text makes this a file name search; a null text throws here.
        return this.fSearchText.length() == 0;
    }

    protected String getSearchedElementKind() {
        return this.fSearchType;
    }

    /**
     * Searches the given file and reports the matches into the given result.
     */
    public abstract IStatus searchInFile(AbstractTextSearchResult result, IProgressMonitor monitor, IFile file);

}
