/*
 * Supplies a JFace table viewer with the files of a text search result and narrows that list with
 * GUI filters and a text filter. inputChanged records the result and asks the page to refresh.
 * filter rebuilds a cached array of kept files together with its counters, and getElements serves
 * that cache when the viewer asks for the same result. elementsChanged keeps table rows in step
 * with match counts as the result changes. getDisplayed, getTotal and isGuiFiltered report the
 * counters set by the latest filter call.
 */
package ro.evvono.dvt.ui.search.text;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTSearchGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.ExactAndPotentialMatchesPerResourcePair;
import ro.evvono.dvt.ui.search.IFileSearchContentProvider;
import ro.evvono.dvt.ui.search.ISerchResultCategoryFilter;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class FileTableContentProvider implements IStructuredContentProvider, IFileSearchContentProvider {

	/**
	 * This array's identity is a sentinel: getElements treats fFilteredElements equal to this very
	 * instance as meaning no filtered list is in use.
	 */
	private final Object[] EMPTY_ARR = new Object[0];
	private BaseFileSearchPage fPage;
	private AbstractTextSearchResult fResult;
	/**
	 * Cache set by filter. An empty filter outcome is a new zero-length array, not EMPTY_ARR, so a
	 * filter that hides every file yields an empty table instead of the full list.
	 */
	private Object[] fFilteredElements = EMPTY_ARR;
	private BaseFileLabelProvider fLabelProvider;
	/**
	 * Resources kept by the text filter in the last filter pass.
	 */
	private int fDisplayed;
	/**
	 * Resources that survived the GUI filters in the last filter pass, whether or not they matched
	 * the text.
	 */
	private int fTotal;
	private boolean fGuiFiltered;

	public FileTableContentProvider(BaseFileSearchPage page, BaseFileLabelProvider innerLabelProvider) {
		this.fPage = page;
		this.fLabelProvider = innerLabelProvider;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The cache applies only when the viewer asks for the same result object that filter
		// worked on.
		if (inputElement == fResult && fFilteredElements != EMPTY_ARR)
			return fFilteredElements;
		if (inputElement instanceof BaseFileSearchResult) {
			return ((BaseFileSearchResult) inputElement).getElements();
		}
		return EMPTY_ARR;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof AbstractTextSearchResult) {
			this.fResult = (AbstractTextSearchResult) newInput;
		}
		// Refreshes even when the new input is not a search result; in that case fResult keeps its
		// previous value.
		fPage.refresh(true);
	}

	@Override
	public void dispose() {
		// nothing to do
	}

	@Override
	public void elementsChanged(Object[] updatedElements) {
		TableViewer viewer = getViewer();
		for (int i = 0; i < updatedElements.length; i++) {
			// A file with matches gets its existing row updated or a new row added. A file whose
			// count dropped to zero loses its row.
			if (fResult.getMatchCount(updatedElements[i]) > 0) {
				if (viewer.testFindItem(updatedElements[i]) != null) {
					viewer.update(updatedElements[i], null);
				} else {
					viewer.add(updatedElements[i]);
				}
			} else
				viewer.remove(updatedElements[i]);
		}
		fPage.refresh(true);

	}

	private TableViewer getViewer() {
		return (TableViewer) fPage.getViewer();
	}

	@Override
	public void clear() {
		getViewer().refresh();
	}

	@Override
	public HashSet<Object> getMatchedBold() {
		return null;
	}
	
	@Override
	public boolean filter(TextFilterObject textFilter, final ISerchResultCategoryFilter categoryFilter) {
		// Counters are reset on every call so they describe only this pass.
		fDisplayed = 0;
		fTotal = 0;
		fGuiFiltered = false;
		ArrayList<Object> filtered = new ArrayList<Object>();
		if (fResult == null) {
			fFilteredElements = EMPTY_ARR;
		} else {
			StringMatcher matcher = ViewsUtils.createCamelCaseOrRegexMatcher(textFilter.getTextFilterText(), true, false);
			Object[] elements = fResult.getElements();
			
			for (Object element : elements) {
				// Elements that are not resources are left out of the filtered list and out of
				// both counts.
				if (element instanceof IResource) {
					IResource resource = (IResource) element;
					Match[] matches = fResult.getMatches(element);
					// A resource stays hidden unless at least one of its matches passes the GUI
					// filter. With three matches where two are filtered and one is not, it is kept
					// and fGuiFiltered becomes true. A resource with no BaseFileMatch, or with no
					// resolvable location, stays hidden.
					boolean guiFiltered = true;
					
					for (Match match : matches) {
						if (match instanceof BaseFileMatch) {
							BaseFileMatch idMatch = (BaseFileMatch) match;
							LineElement lineElement = idMatch.getLineElement();
							IPath location = DVTFileUtils.getInstance().resolveAutoLinkPath(resource);
							// A match whose location cannot be resolved takes no part in the
							// decision.
							if (location != null) {
								DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTSearchGUIFilterMatcher.filterElement(
										ViewSet.ViewName.SEARCH, location.toOSString(), lineElement.getContents(), resource.getProject());
								if (filterResult == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
									guiFiltered = false;
								} else {
									fGuiFiltered = true;
								}
							}
						}
					}
					
					// If five resources survive the GUI filters and two labels match the text,
					// fTotal ends at 5 and fDisplayed at 2.
					if (!guiFiltered) {
						fTotal++;
						if (ViewsUtils.matchCamelCaseOrRegex(matcher, fLabelProvider.getLabelProviderText(element))) {
							filtered.add(element);
							fDisplayed++;
						}
					}
				}
			}
			this.fFilteredElements = filtered.toArray();
		}
		// Reports whether the GUI filters removed any match in this pass.
		return fGuiFiltered;
	}

	@Override
	public int getDisplayed() {
		return fDisplayed;
	}

	@Override
	public int getTotal() {
		return fTotal;
	}

	@Override
	public boolean isGuiFiltered() {
		return this.fGuiFiltered;
	}

	@Override
	public ExactAndPotentialMatchesPerResourcePair getDisplayedPerResource(IResource resource) {
		// Exact matches are the total minus the possible ones: 7 matches with 2 possible gives 5
		// exact and 2 potential. Other result types count every match as exact, and with no result
		// both counts are 0.
		if (fResult instanceof BaseFileSearchResult) {
			int possibleMatchCount = ((BaseFileSearchResult) fResult).getPossibleMatchCount(resource);
			return new ExactAndPotentialMatchesPerResourcePair(fResult.getMatchCount(resource) - possibleMatchCount,
					possibleMatchCount);
		} else {
			return new ExactAndPotentialMatchesPerResourcePair(fResult != null ? fResult.getMatchCount(resource) : 0, 0);
		}

	}
}
