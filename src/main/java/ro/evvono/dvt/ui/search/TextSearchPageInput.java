package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.TextSearchQueryProvider.TextSearchInput;

/**
 * The input of a search started from a DVT search page: the text and options of the search, the
 * file scope and the project the page resolved the search in.
 */
public class TextSearchPageInput extends TextSearchInput {

	/**
	 * All values are fixed at construction, so a query keeps the text, options and scope it was
	 * started with.
	 */
	private final String fSearchText;
	private final boolean fIsCaseSensitive;
	private final boolean fIsRegEx;
	private final boolean fIsWholeWord;
	private final FileTextSearchScope fScope;
	private final IProject fProject;

	public TextSearchPageInput(String searchText, boolean isCaseSensitive, boolean isRegEx, boolean isWholeWord,
			FileTextSearchScope scope, IProject project) {
		fSearchText = searchText;
		fIsCaseSensitive = isCaseSensitive;
		fIsRegEx = isRegEx;
		fIsWholeWord = isWholeWord;
		fScope = scope;
		fProject = project;
	}

	@Override
	public String getSearchText() {
		return fSearchText;
	}

	@Override
	public boolean isCaseSensitiveSearch() {
		return fIsCaseSensitive;
	}

	@Override
	public boolean isRegExSearch() {
		return fIsRegEx;
	}

	@Override
	public boolean isWholeWordSearch() {
		return fIsWholeWord;
	}

	@Override
	public FileTextSearchScope getScope() {
		return fScope;
	}

	/**
	 * @return the project chosen on the search page, or null
	 */
	public IProject getProject() {
		return fProject;
	}
}
