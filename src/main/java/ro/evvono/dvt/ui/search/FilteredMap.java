package ro.evvono.dvt.ui.search;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.search.ui.ISearchResult;

import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTSearchGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * The class that contains the content provider tree structure.
 * Maps parent nodes to a set of children.
 */
public class FilteredMap {

	/**
	 * Full map is never changed by filtering; filtered map is a per-call copy that filtering
	 * prunes.
	 */
	private Map<Object, Set<Object>> fFullMap;
	private Map<Object, Set<Object>> fFilteredMap;
	private Object fRoot;
	private ILabelProvider fLabelProvider;
	private int fDisplayed;
	private int fTotal;
	private boolean fGuiFiltered;
	private HashSet<Object> fMatchedBold;

	public FilteredMap(ILabelProvider labelProvider) {
		fFullMap = new HashMap<>();
		fLabelProvider = labelProvider;
	}

	public Object get(Object parent) {
		return fFullMap.get(parent);
	}

	public void remove(Object element) {
		fFullMap.remove(element);
	}

	/**
	 * Before the first filter call the unfiltered tree is served.
	 */
	public Object getFiltered(Object parentElement) {
		if (fFilteredMap == null) {
			return fFullMap.get(parentElement);
		}
		return fFilteredMap.get(parentElement);
	}

	/**
	 * Filters the tree structure returned by the content provider with respect to
	 * GUI filters and to text filtering strings and sets displayed and total counts.
	 */
	public boolean filter(TextFilterObject textFilter, ISerchResultCategoryFilter categoryFilter) {

		fGuiFiltered = false;
		fMatchedBold = new HashSet<>();

		//make a copy
		fFilteredMap = new HashMap<>();
		for (Map.Entry<Object, Set<Object>> entry : fFullMap.entrySet()) {
			fFilteredMap.put(entry.getKey(), new HashSet<>(entry.getValue()));
		}

		// filter by GUI filters
		guiFilterInternal(fRoot);

		AtomicBoolean hasFilteredElements = new AtomicBoolean();
		if (categoryFilter != null) {
			// filter by category filters
			categoryFilter.filter(fRoot, fFilteredMap, hasFilteredElements);
		}

		// count matches after gui filtering
		countMatches();

		// With no text filter, report whether GUI or category filtering removed anything.
		if (textFilter == null) {
			if (hasFilteredElements.get() || fGuiFiltered) {
				return true;
			} else {
				return false;
			}
		}

		if (textFilter.getTextFilterText().isEmpty() ||
				textFilter.getSearchSegments() == null ||
				textFilter.getSearchTextStrictness() == null) {

			//no filter text or illegal input => no filtering at all
		} else {
			// count only the line elements matching the text filter
			fDisplayed = 0;

			//filter by text
			filterInternal(fRoot, textFilter, hasFilteredElements);
		}
		if (!fGuiFiltered && !hasFilteredElements.get()) {
			return false;
		}
		return true;
	}

	/**
	 * Updates the total field.
	 */
	private void countMatches() {
		fTotal = 0;
		for (Set<Object> v : fFilteredMap.values()) {

			// Only the first child's type is checked, so a set is assumed to hold either lines or
			// resources, not a mix.
			if (v == null || v.isEmpty() || !(v.iterator().next() instanceof LineElement)) {
				// they may be IResources
				continue;
			}
			//only add the line elements
			fTotal += v.size();
		}

		//initially before filtering the displayed =total
		fDisplayed = fTotal;
	}

	/**
	 * Filter elements based on the GUI filters; resources left without children are removed too.
	 */
	private void guiFilterInternal(Object root) {
		Set set = fFilteredMap.get(root);

		if (set == null) {
			fFilteredMap.remove(root);
			return;
		}

		Iterator iterator = set.iterator();

		while (iterator.hasNext()) {
			Object child = iterator.next();

			if (child instanceof LineElement) {

				LineElement lineElement = (LineElement) child;
				IResource resource = lineElement.getParent();

				// get location from autolink for the resource
				IPath location = DVTFileUtils.getInstance().resolveAutoLinkPath(resource);

				// Lines whose resource has no resolvable location are kept unfiltered.
				if (location == null) {
					continue;
				}

				if (DVTSearchGUIFilterMatcher.filterElement(ViewSet.ViewName.SEARCH,
						location.toOSString(), lineElement.getContents(), resource.getProject()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					fGuiFiltered = true;

					iterator.remove(); // remove line element
					continue;
				}
				continue;
			}

			if (!(child instanceof IResource)) {
				continue;
			}

			// filter files
			guiFilterInternal(child); //filter their children

			//also filter the file - the filter children were found at the recursive call
			if (fFilteredMap.get(child) == null || fFilteredMap.get(child).isEmpty()) {
				//no children => filter the file
				iterator.remove();
			}

		}

		// Empty parents are removed so they vanish from the view.
		if (set.isEmpty()) {
			fFilteredMap.remove(root);
		}
	}

	/**
	 * Returns true if anything under root is kept; a non-line node survives if it matches itself
	 * or keeps a matching child.
	 */
	private boolean filterInternal(Object root, TextFilterObject filter, AtomicBoolean hasFilteredElements) {

		Set set = fFilteredMap.get(root);

		if (set == null) {
			return false;
		}

		Iterator iterator = set.iterator();

		while (iterator.hasNext()) {
			Object child = iterator.next();

			boolean match = false;

			// Children are pruned before the node itself is matched by path.
			if (!(child instanceof LineElement)) {
				match = filterInternal(child, filter, hasFilteredElements);
			}

			if (ViewsUtils.matchesPath(child, fLabelProvider, filter.getSearchSegments(), filter.getSearchTextStrictness(), null, 1)) {
				// needed for updating filter
				if (child instanceof LineElement) {
					fDisplayed++;
				}
				match = true;

				// needed for getting the elements for highlighting
				fMatchedBold.add(child);
			}

			//if it does not have matched children and it is not matched, remove it
			if (!match) {
				iterator.remove();

				hasFilteredElements.set(true);
			}
		}

		if (set.isEmpty()) {
			fFilteredMap.remove(root);
			return false;
		}

		return true;
	}

	public boolean insertChild(Object parent, Object child) {

		// The search result parent becomes the root that filtering starts from.
		if (parent instanceof ISearchResult) {
			fRoot = parent;
		}
		Set children = fFullMap.get(parent);

		if (children == null) {
			children = new HashSet();

			fFullMap.put(parent, children);
		}

		return children.add(child);
	}

	public boolean hasChild(Object parent, Object child) {
		Set children = fFullMap.get(parent);

		if (children == null) {
			return false;
		}
		if (children.contains(child)) {
			return true;
		}

		return false;
	}

	public int getDisplayed() {
		return fDisplayed;
	}

	/**
	 * @return the display for that specific file
	 */
	public ExactAndPotentialMatchesPerResourcePair getDisplayed(IResource resource) {
		Object filtered = getFiltered(resource);

		if (!(filtered instanceof Set)) {
			return new ExactAndPotentialMatchesPerResourcePair(0, 0); //no files after filter so not content
		}

		@SuppressWarnings("unchecked")
		Set<Object> elements = (Set<Object>) filtered;
		int nOfExactMatches = 0;
		int nOfPotentialMatches = 0;
		for (Object object : elements) {

			if (!(object instanceof LineElement)) {
				continue;
			}

			LineElement le = (LineElement) object;
			if (le.isPossibleMatch()) {
				nOfPotentialMatches++;
			} else {
				nOfExactMatches++;
			}
		}
		return new ExactAndPotentialMatchesPerResourcePair(nOfExactMatches, nOfPotentialMatches);
	}

	public int getTotal() {
		return fTotal;
	}

	public boolean isGuiFiltered() {
		return fGuiFiltered;
	}

	public HashSet<Object> getMatchedBold() {
		return fMatchedBold;
	}

}
