/*
 * Serves the quick query tree as one flat level under the top dummy path. On the first request it
 * sends the query, project, per-category limit and caller's monitor to the symbol collector. Each
 * returned prerequisite is wrapped in a child TreePath ordered by QuickQueryComparator, and the
 * list stays cached until clearModelCaches runs. updateQuery only stores the text, so the cache
 * must be cleared before a new query takes effect.
 */
package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.symbolcollector.DVTSymbolCollector;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Model for the {@link QuickQueryView}.
 */
public class QuickQueryModel implements IModel {
	
	private final IProject project;
	/**
	 * Read from preferences once when the model is created.
	 */
	private final int maxElementsPerCategory;
	private String query;
	private List<TreePath> cachedTreePaths;
	private IProgressMonitor progressMonitor;

	protected QuickQueryModel(IProject project) {
		this.project = project;
		maxElementsPerCategory = PrefConst.getQuickQueryMaxElementsPerCategory();
		query = "";
	}

	@Override
	public List<TreePath> getChildren(TreePath segments, int childStartIndex, int childEndIndex,
			IProgressMonitor monitor) {
		try {
			// Kept only for the duration of this call so the request and cancelOperationInProgress
			// can reach it; the finally block clears it on every exit.
			this.progressMonitor = monitor;
			if(monitor.isCanceled()) {
				return null;
			}
			if(childStartIndex < 0 || childStartIndex > childEndIndex) {
				return null;
			}
			// Only the top dummy path has children, so the tree is one level deep.
			if(segments != TreePath.TOP_DUMMY_TREE_PATH) {
				return null;
			}
			List<TreePath> allChildren = getAllChildren();
			if(allChildren == null || allChildren.isEmpty()) {
				return null;
			}
			int nOfChildren = allChildren.size();
			if(childStartIndex >= nOfChildren) {
				return null;
			}
			// The end index is exclusive and clamped: with 5 children, the range 3 to 10 gives
			// items 3 and 4.
			return allChildren.subList(childStartIndex, Math.min(childEndIndex, nOfChildren));
		} finally {
			this.progressMonitor = null;
		}
	}
	
	private List<TreePath> getAllChildren() {
		if(cachedTreePaths != null) {
			return cachedTreePaths;
		}
		QuickQuerySymbolsRequest request = new QuickQuerySymbolsRequest(query, project, 
				maxElementsPerCategory, progressMonitor);
		List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE
				.collectSymbolsPrerequisites(request);
		// When the collector finds nothing, the cache stays null, so the next call queries again.
		if(symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
			return null;
		}
		Set<QuickQueryElement> uniqueElements = new HashSet<>();
		for(ISymbolCollectorPrerequisite symbolPrerequisite : symbolsPrerequisites) {
			addTreePath(symbolPrerequisite, uniqueElements);
		}
		return cachedTreePaths;
	}

	private void addTreePath(ISymbolCollectorPrerequisite prerequisite,
			Set<QuickQueryElement> uniqueElements) {
		if(prerequisite == null || uniqueElements == null) {
			return;
		}
		// The list is created for the first prerequisite even if it has no kind, so a result made
		// only of unknown kinds caches an empty list.
		if(cachedTreePaths == null) {
			cachedTreePaths = new ArrayList<>();
		}
		DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);
		if(symbolKind == null) {
			return;
		}
		if(symbolKind == DVTSymbolKind.TYPE) {
			setTypeAdditionalInfo(prerequisite, uniqueElements);
		}
		ILabelProvider labelProvider = symbolKind.getLabelProvider();
		String text = labelProvider.getText(prerequisite);
		// The child index is the list size at insertion, which preserves the collector's order.
		TreePath treePath = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, text, cachedTreePaths.size(), 
				QuickQueryComparator.INSTANCE);
		treePath.setElement(prerequisite);
		cachedTreePaths.add(treePath);
	}
	
	/**
	 * When a type similar to an already found one is encountered, both get
	 * extra info so they can be told apart.
	 */
	private void setTypeAdditionalInfo(ISymbolCollectorPrerequisite symbolPrerequisite, 
			Set<QuickQueryElement> uniqueElements) {
		if(!(symbolPrerequisite instanceof IDVTElementWrapper)) {
			return;
		}
		IDVTElementWrapper element = (IDVTElementWrapper) symbolPrerequisite;
		QuickQueryElement qqElement = new QuickQueryElement(element);
		// Set equality uses the label text and kind name, so a second type with the same name and
		// kind reaches the code below. The stored twin is looked up there, and both elements get
		// their full name as extra info.
		if(!uniqueElements.contains(qqElement)) {
			uniqueElements.add(qqElement);
			return;
		}
		Optional<QuickQueryElement> similarElement = uniqueElements.stream().
				filter((QuickQueryElement e) -> Objects.equals(e, qqElement)).
				findFirst();
		if(!similarElement.isPresent()) {
			return;
		}
		qqElement.setAdditionalInfo();
		similarElement.get().setAdditionalInfo();
	}
	
	protected void updateQuery(String query) {
		this.query = query;
	}

	@Override
	public Boolean hasChildren(TreePath path, IProgressMonitor monitor) {
		if(path == TreePath.TOP_DUMMY_TREE_PATH) {
			return true;
		}
		List<TreePath> children = getChildren(path, 0, 1, monitor);
		if(children != null && !children.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
		List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);
		return children != null && !children.isEmpty() ? children.get(children.size() - 1) : null;
	}

	/**
	 * Traverses the tree in Depth First order to find and return the last leaf in the tree.
	 */
	@Override
	public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {
		TreePath currentPath = path;
		List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		if(children == null || children.isEmpty()) {
			return currentPath;
		}
		// Because only the top path has children, the loop runs once and returns the last
		// top-level row.
		while(children != null && !children.isEmpty()) {
			currentPath = children.get(children.size() - 1);
			children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		}
		return currentPath;
	}

	@Override
	public void clearModelCaches() {
		cachedTreePaths = null;
		progressMonitor = null;
	}

	@Override
	public void resetModel(IProgressMonitor monitor) {
		clearModelCaches();
	}

	protected void cancelOperationInProgress() {
		if(progressMonitor == null) {
			return;
		}
		// Dropping the cache means the next getChildren starts a fresh collection instead of
		// keeping partial results.
		progressMonitor.setCanceled(true);
		clearModelCaches();
	}
	
	/**
	 * Used only for tests.
	 * @return all tree paths that are found at the moment.
	 */
	protected List<TreePath> testGetAllTreePaths() {
		return cachedTreePaths;
	}
	
}
