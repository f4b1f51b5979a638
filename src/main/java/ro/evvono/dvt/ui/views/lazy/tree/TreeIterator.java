package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * A tree iterator is a pseudo structure walking through the lazy tree. This implementation navigates through an
 * {@link IModel}; the children of each {@link TreePath} are provided by a {@link LazyTreeCache}. The collapsed state of a
 * path is given by the expand/collapse state and the set of toggled state paths.
 */
public class TreeIterator extends AbstractTreeIterator {

	private LazyTreeCache cache;

	/**
	 * Constructor
	 * 
	 * @param lazyView
	 */
	public TreeIterator(IDVTLazyView lazyView) {
		super(lazyView);
		if (cache == null) {
			cache = LazyTreeCache.newInstance();
		}
	}

	public TreeIterator(IDVTLazyView lazyView, Comparator<TreePath> matchCacheComparator) {
		super(lazyView, matchCacheComparator);
		if (cache == null) {
			cache = LazyTreeCache.newInstance();
		}
	}

	@Override
	public boolean isCollapsedAndHasChildren(TreePath treePath, IProgressMonitor monitor) {
		if (!isCollapsed(treePath)) {
			return false;
		}
		// A collapsed node with an empty or unreadable child provider counts as having no
		// children, so it is not shown as expandable.
		if (getCachedChildren(treePath, monitor) == null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasInstanceChildren(TreePath treePath, IProgressMonitor monitor) {
		return false;
	}

	@Override
	protected TreePath getFirstChildOfPath(TreePath treePath, IProgressMonitor monitor) {
		TreePathChildProvider roots = getCachedChildren(treePath, monitor);
		if (roots == null) {
			return null;
		}
		return roots.get(0, monitor);
	}

	@Override
	public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {

		IDVTModel dvtModel = getModel(IModel.class);
		if (!(dvtModel instanceof IModel)) {
			return null;
		}

		IModel model = (IModel) dvtModel;
		return model.getEndTreePath(path, monitor);
	}

	@Override
	protected void restoreStartPathAndStatePaths(IProgressMonitor monitor) {

		Set<TreePath> toggleStatePathsCopy = new HashSet<>(getToggledStatePaths());
		TreePath startTreePathCopy = getStartTreePath();
		TreePath selectionCopy = getSelection();

		Set<TreePath> restoredTogglePaths = new HashSet<>();

		resetStartTreePath();
		resetToggleStatePaths();
		resetSelection();

		IDVTModel dvtModel = getModel(IModel.class);
		if (!(dvtModel instanceof IModel)) {
			return;
		}
		IModel model = (IModel) dvtModel;

		List<TreePath> tops = model.getChildren(TreePath.TOP_DUMMY_TREE_PATH, 0, Integer.MAX_VALUE, monitor);
		if (tops == null || tops.isEmpty()) {
			return;
		}
		// Restore start treePath
		TreePath startTreePathCandidate = TreePathUtils.restorePathsStartingFromRootPath(startTreePathCopy, tops,
				toggleStatePathsCopy, restoredTogglePaths, getLazyView(), monitor);
		// If the start path cannot be restored, the method stops here, leaving selection and
		// toggle states empty.
		if (startTreePathCandidate == null) {
			return;
		}
		setStartTreePath(startTreePathCandidate);

		if (selectionCopy != null) {
			// Restore selection path
			TreePath selectionTreePathCandidate = TreePathUtils.restorePathsStartingFromRootPath(selectionCopy, tops,
					toggleStatePathsCopy, restoredTogglePaths, getLazyView(), monitor);
			if (selectionTreePathCandidate != null) {
				setSelection(selectionTreePathCandidate);
			}
		}
		// Restore toggle state paths
		List<TreePath> remainingToggleStatePaths = new ArrayList<>(toggleStatePathsCopy);
		for (TreePath toggleStatePath : remainingToggleStatePaths) {

			// On cancel, the toggle paths restored so far are kept and the rest are dropped.
			if (monitor.isCanceled()) {
				setToggledStatePaths(restoredTogglePaths);
				return;
			}

			if (restoredTogglePaths.contains(toggleStatePath)) {
				continue;
			}
			TreePath startPathRestored = TreePathUtils.restorePathsStartingFromRootPath(toggleStatePath, tops,
					toggleStatePathsCopy, restoredTogglePaths, getLazyView(), monitor);
			if (startPathRestored == null) {
				continue;
			}
			restoredTogglePaths.add(startPathRestored);
		}

		setToggledStatePaths(restoredTogglePaths);
	}

	/**
	 * Gets the children of a tree path (cached)
	 * 
	 * @param treePath
	 *            The path that specifies the node that user asks its children
	 * @param monitor
	 * @return an {@link TreePathChildProvider} that contains or provides the children for the given tree path or NULL if there
	 *         are no children
	 */
	protected TreePathChildProvider getCachedChildren(TreePath treePath, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return null;
		}

		IDVTModel dvtModel = getModel(IModel.class);
		if (!(dvtModel instanceof IModel)) {
			return null;
		}

		TreePathChildProvider result = cache.get(treePath, (IModel) dvtModel);
		// An empty provider is mapped to null, so callers only need to check for null when a node
		// has no children.
		return result.isEmpty(monitor) ? null : result;
	}

	/**
	 * Gets the children of a tree path, if the tree path is not collapsed (from cache)
	 * 
	 * @param treePath
	 *            The path that specifies the node that user asks its children
	 * @param monitor
	 * @return an {@link TreePathChildProvider} that contains or provides the children for the given tree path or NULL if there
	 *         are no children or the node is collapsed
	 */
	protected TreePathChildProvider getCachedNonCollapsedChildren(TreePath treePath, IProgressMonitor monitor) {
		if (isCollapsed(treePath)) {
			return null;
		}
		return getCachedChildren(treePath, monitor);
	}

	@Override
	protected TreePath next(TreePath treePath, boolean skipCollapsed, IProgressMonitor monitor) {

		// Depth-first order: first child, then next sibling, then the next sibling of the closest
		// ancestor that has one.
		TreePathChildProvider children = skipCollapsed ? getCachedNonCollapsedChildren(treePath, monitor)
				: getCachedChildren(treePath, monitor);
		// try children
		if (children != null) {
			return children.get(0, monitor);
		}

		// try siblings
		TreePath nextSibling = nextSibling(treePath, monitor);
		if (nextSibling != null) {
			return nextSibling;
		}

		TreePath parent = treePath;
		TreePath parentSibling;
		// Climbs ancestors; stops at the root, whose parent is null, meaning the end of the tree.
		while ((parent = parent.parent()) != null) {
			if (monitor.isCanceled()) {
				return null;
			}
			if ((parentSibling = nextSibling(parent, monitor)) != null) {
				return parentSibling;
			}
		}

		return null;
	}

	private TreePath nextSibling(TreePath treePath, IProgressMonitor monitor) {
		try {

			if (treePath == null) {
				return null;
			}

			TreePath parentPath = treePath.parent();
			TreePathChildProvider siblings = getCachedChildren(parentPath, monitor);
			if (siblings == null) {
				return null;
			}
			// Asking for index+1 past the last child either returns null or throws
			// TreeIteratorException, which is also mapped to null.
			return siblings.get(treePath.getIndexInParent() + 1, monitor);
		} catch (TreeIteratorException e) {
			return null;
		}
	}

	@Override
	protected TreePath prev(TreePath treePath, IProgressMonitor monitor, boolean skipCollapsed) {
		TreePath prevSibling = prevSibling(treePath, monitor);
		if (prevSibling == null) {
			// With no previous sibling, the parent is the previous node in depth-first order.
			return treePath.parent();
		}
		TreePathChildProvider prevSiblingChildren = null;
		// Descends to the deepest last descendant of the previous sibling, which is the node shown
		// just before this one.
		while ((prevSiblingChildren = skipCollapsed ? getCachedNonCollapsedChildren(prevSibling, monitor)
				: getCachedChildren(prevSibling, monitor)) != null) {
			if (monitor.isCanceled()) {
				return null;
			}
			prevSibling = prevSiblingChildren.getLast(monitor);
		}
		return prevSibling;
	}

	private TreePath prevSibling(TreePath treePath, IProgressMonitor monitor) {
		try {
			TreePath parentPath = treePath.parent();
			TreePathChildProvider siblings = getCachedChildren(parentPath, monitor);
			if (siblings == null) {
				return null;
			}
			// For the first child this asks for index -1; the result or the exception is mapped to
			// null.
			return siblings.get(treePath.getIndexInParent() - 1, monitor);
		} catch (TreeIteratorException e) {
			return null;
		}
	}

	@Override
	public boolean isCollapsed(TreePath treePath) {
		// Toggled paths invert the global state: in EXPANDED mode they are collapsed, in COLLAPSED
		// mode they are expanded.
		if (getState() == ExpandCollapseState.EXPANDED) {
			return getToggledStatePaths().contains(treePath);
		} else if (getState() == ExpandCollapseState.COLLAPSED) {
			return !getToggledStatePaths().contains(treePath);
		} else {
			// Any other state is unsupported and throws an unchecked exception.
			throw new TreeIteratorException();
		}
	}

	/**
	 * @return the lazyTreeCache size
	 */
	public int getLazyTreeCacheSize() {
		if (cache == null) {
			return 0;
		}
		return cache.getLazyTreeCacheSize();
	}

	public int getMatchCacheSize() {

		if (getMatchCache() == null) {
			return 0;
		}

		return getMatchCache().getCacheSize();
	}

	@Override
	protected void resetHardInternal() {
		// Hard reset drops cached children; soft reset only clears match results.
		cache.clear();
	}

	@Override
	protected void resetSoftInternal() {
		getMatchCache().clear();
	}
}
