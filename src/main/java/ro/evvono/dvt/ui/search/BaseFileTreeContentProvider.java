package ro.evvono.dvt.ui.search;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.views.TextFilterObject;

/**
 * Tree content provider of the search results: the search result holds the projects, which hold
 * folders and files, and the files hold the lines with hits. The tree is kept in a
 * {@link FilteredMap}, which also applies the GUI, category and text filters.
 */
public class BaseFileTreeContentProvider implements ITreeContentProvider, IFileSearchContentProvider {

	private static final Object[] EMPTY_ARR = new Object[0];

	protected final BaseFileSearchPage fPage;

	protected final TreeViewer fTreeViewer;

	protected final BaseFileLabelProvider fLabelProvider;

	/**
	 * Null when the viewer input is not a search result; the tree then stays empty.
	 */
	protected AbstractTextSearchResult fResult;

	protected FilteredMap fChildrenMap;

	public BaseFileTreeContentProvider(BaseFileSearchPage page, TreeViewer viewer, BaseFileLabelProvider labelProvider) {
		fPage = page;
		fTreeViewer = viewer;
		fLabelProvider = labelProvider;
		// The map exists before any input arrives, so getChildren works before inputChanged.
		fChildrenMap = new FilteredMap(labelProvider);
	}

	public AbstractTextSearchResult getResult() {
		return fResult;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fResult = newInput instanceof AbstractTextSearchResult ? (AbstractTextSearchResult) newInput : null;
		initialize();
		fPage.refresh(true);
	}

	/**
	 * Builds the whole tree from the matches of the result.
	 */
	protected synchronized void initialize() {
		// A fresh map, so nothing from the previous result remains.
		fChildrenMap = new FilteredMap(fLabelProvider);
		if (fResult == null) {
			return;
		}
		for (Object element : fResult.getElements()) {
			insertElement(element);
		}
	}

	/**
	 * Adds the lines with hits of the element (a file) and the path from the result to the element.
	 */
	protected void insertElement(Object element) {
		Match[] matches = fResult.getMatches(element);
		for (Match match : matches) {
			// Matches of other types, or ones with no line, add nothing; a file with only such
			// matches is left out of the tree.
			if (!(match instanceof BaseFileMatch)) {
				continue;
			}
			LineElement lineElement = ((BaseFileMatch) match).getLineElement();
			if (lineElement != null) {
				insert(element, lineElement);
			}
		}
	}

	/**
	 * Links the child under the parent, then the parent under its own parent, up to the result.
	 */
	private void insert(Object parent, Object child) {
		while (parent != null) {
			// Stops at the first link already present, because everything above it is already
			// linked.
			if (fChildrenMap.hasChild(parent, child)) {
				return;
			}
			fChildrenMap.insertChild(parent, child);
			child = parent;
			parent = getParent(child);
		}
	}

	/**
	 * Takes the element out of the tree, with the parents left without children.
	 */
	protected void removeElement(Object element) {
		fChildrenMap.remove(element);
		Object child = element;
		Object parent = getParent(child);
		while (parent != null) {
			Object children = fChildrenMap.get(parent);
			// A parent with no child set means this branch is not in the tree, so there is nothing
			// left to unlink.
			if (!(children instanceof Set)) {
				return;
			}
			((Set<?>) children).remove(child);
			// Climbs only while a parent is left empty. The result itself is kept even when empty,
			// since it is the root.
			if (!((Set<?>) children).isEmpty() || parent == fResult) {
				return;
			}
			fChildrenMap.remove(parent);
			child = parent;
			parent = getParent(child);
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Reads the filtered view, so filtered-out children are neither listed nor counted by
		// hasChildren.
		Object children = fChildrenMap.getFiltered(parentElement);
		if (!(children instanceof Set)) {
			return EMPTY_ARR;
		}
		return ((Set<?>) children).toArray();
	}

	/**
	 * Lines belong to their file, resources to their container; the projects belong to the result.
	 */
	@Override
	public Object getParent(Object element) {
		if (element instanceof LineElement) {
			return ((LineElement) element).getParent();
		}
		if (element instanceof IResource) {
			IContainer parent = ((IResource) element).getParent();
			// Projects sit directly under the workspace root, so the result takes the place of the
			// root as their parent.
			if (parent == null || parent.getType() == IResource.ROOT) {
				return fResult;
			}
			return parent;
		}
		// The result has no parent, which ends the climbing loops in insert and removeElement.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	@Override
	public synchronized void elementsChanged(Object[] updatedElements) {
		if (fResult == null) {
			return;
		}
		for (Object element : updatedElements) {
			// Removed first and reinserted only if matches remain. An element with no matches left
			// drops out, along with any folders it leaves empty.
			removeElement(element);
			if (fResult.getMatchCount(element) > 0) {
				insertElement(element);
			}
		}
		fPage.refresh(true);
	}

	@Override
	public void clear() {
		initialize();
		// Refreshes only the viewer, unlike inputChanged, which refreshes the page.
		fTreeViewer.refresh();
	}

	@Override
	public boolean filter(TextFilterObject filterTextObject, ISerchResultCategoryFilter categoryFilter) {
		return fChildrenMap.filter(filterTextObject, categoryFilter);
	}

	@Override
	public int getDisplayed() {
		return fChildrenMap.getDisplayed();
	}

	@Override
	public int getTotal() {
		return fChildrenMap.getTotal();
	}

	@Override
	public boolean isGuiFiltered() {
		return fChildrenMap.isGuiFiltered();
	}

	@Override
	public HashSet<Object> getMatchedBold() {
		return fChildrenMap.getMatchedBold();
	}

	@Override
	public ExactAndPotentialMatchesPerResourcePair getDisplayedPerResource(IResource resource) {
		return fChildrenMap.getDisplayed(resource);
	}

	@Override
	public void dispose() {
		// nothing to dispose
	}
}
