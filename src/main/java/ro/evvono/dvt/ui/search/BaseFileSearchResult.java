/*
 * Holds the matches of a search, keyed by the element they were reported on, and acts as both its
 * own file match adapter and its own editor match adapter. The search view therefore asks this one
 * object which matches belong to a file or to an open editor. Matches are looked up by file, and
 * an editor counts only when its input is a workspace file. The label and tooltip come from the
 * query, given the current match count.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

import ro.evvono.dvt.ui.DVTImages;

/**
 * The result of a DVT file search: the matches are grouped by file, and are shown in the editors of
 * their files.
 */
public class BaseFileSearchResult extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter {

	/**
	 * Returned for editors whose input is not a workspace file, so callers get an empty array
	 * rather than null.
	 */
	private static final Match[] EMPTY_ARR = new Match[0];

	private final BaseTextSearchQuery fQuery;

	public BaseFileSearchResult(BaseTextSearchQuery query) {
		fQuery = query;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.DESC_OBJ_TSEARCH_DPDN;
	}

	@Override
	public String getLabel() {
		// Recomputed on each call, so the label follows the match count as matches are added or
		// removed.
		return fQuery.getResultLabel(getMatchCount());
	}

	@Override
	public String getTooltip() {
		return getLabel();
	}

	@Override
	public ISearchQuery getQuery() {
		return fQuery;
	}

	@Override
	public IFileMatchAdapter getFileMatchAdapter() {
		return this;
	}

	@Override
	public IEditorMatchAdapter getEditorMatchAdapter() {
		return this;
	}

	/**
	 * @return the number of matches of the element that are possible (not exact) matches
	 */
	public int getPossibleMatchCount(Object element) {
		int count = 0;
		for (Match match : getMatches(element)) {
			// Only a BaseFileMatch carries the possible-match flag, and any other Match counts as
			// exact; three matches of which one is a possible BaseFileMatch give 1.
			if (match instanceof BaseFileMatch && ((BaseFileMatch) match).isPossibleMatch()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file) {
		return getMatches(file);
	}

	@Override
	public IFile getFile(Object element) {
		// Only elements that are files map to a file; any other element gives null.
		return element instanceof IFile ? (IFile) element : null;
	}

	@Override
	public boolean isShownInEditor(Match match, IEditorPart editor) {
		IEditorInput editorInput = editor.getEditorInput();
		// The editor's file is compared with the match element, so editors on non-file inputs
		// never show matches.
		return editorInput instanceof IFileEditorInput && ((IFileEditorInput) editorInput).getFile().equals(match.getElement());
	}

	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			return getMatches(((IFileEditorInput) editorInput).getFile());
		}
		return EMPTY_ARR;
	}
}
