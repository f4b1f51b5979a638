/*
 * Walks a lazily built tree of elaborated design instances for a view. It converts between view
 * TreePaths and ElementPaths and resolves instances through the ELManager of the project's
 * mixed-language model. Forward and backward steps ask the view's IELModel for candidate neighbour
 * instances and return the first one that is neither the current path nor hidden under a collapsed
 * node. Collapsed state combines the global ExpandCollapseState with the set of toggled paths: in
 * EXPANDED state a toggled node is collapsed, and in COLLAPSED state a toggled node is expanded.
 * After a reset, the start path, the selection and the toggled paths are resolved again against
 * the manager's instance memory.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.AbstractElDesignHierarchyModel;

public class ELTreeIterator extends AbstractTreeIterator {
	
	/**
	 * Wraps hasCollapsedParents with a no-op monitor, so the model can filter previous candidates
	 * through ElTreeIteratorConfig without a monitor of its own.
	 */
	private final Predicate<ElementPath> hasCollapsedParentsPredicate = 
			path -> hasCollapsedParents(path, new NullProgressMonitor());
	/**
	 * Stays null when the view has no project; getManager then returns null, and navigation and
	 * restore stop early.
	 */
	private RfMixedLangProject mixedLangProject;
	
	public ELTreeIterator(final IDVTLazyView lazyView) {
		super(lazyView);
		IProject project = getProject();
		if (project == null) {
			return;
		}
		mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
	}
	
	@Override
	public boolean isCollapsedAndHasChildren(final TreePath treePath, final IProgressMonitor monitor) {
		String[] pathSegments = TreePathUtils.getSegmentsFromTreePath(treePath);
		
		// Only a node that is itself collapsed qualifies, and then only if the model reports at
		// least one child for it.
		if (!isCollapsed(pathSegments, true, monitor)) {
			return false;
		}
		
		TreePath children = getFirstChildOfPath(treePath, monitor);
		if (children != null) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean hasInstanceChildren(final TreePath treePath, final IProgressMonitor monitor) {
		// A null path or a canceled monitor answers false before any model lookup.
		if (treePath == null || monitor.isCanceled()) {
			return false;
		}
		
		IDVTModel model = getModel(IELModel.class);
		// Only the design-hierarchy model can answer this question; any other model reports no
		// instance children.
		if (!(model instanceof AbstractElDesignHierarchyModel)) {
			return false;
		}

        return ((AbstractElDesignHierarchyModel) model).hasInstanceChildren(treePath, getManager());
    }
	
	@Override
	protected TreePath getFirstChildOfPath(final TreePath treePath, final IProgressMonitor monitor) {
		IDVTModel dvtModel = getModel(IELModel.class);
		if (!(dvtModel instanceof IELModel)) {
			return null;
		}
		
		IELModel elModel = (IELModel) dvtModel;
		return elModel.getFirstChildOfPath(treePath, monitor);
	}
	
	@Override
	public TreePath getEndTreePath(final TreePath path, final IProgressMonitor monitor) {
		IDVTModel dvtModel = getModel(IELModel.class);
		if (!(dvtModel instanceof IELModel)) {
			return null;
		}
		
		IELModel elModel = (IELModel) dvtModel;
		return elModel.getElEndTreePath(path, monitor);
	}
	
	@Override
	protected void resetHardInternal() {
		// A hard reset drops the design-hierarchy model's cache; other model kinds keep their
		// caches.
		IDVTModel model = getModel(IELModel.class);
		if (model instanceof AbstractElDesignHierarchyModel) {
			((AbstractElDesignHierarchyModel) model).resetCache();
		}
	}
	
	@Override
	protected void resetSoftInternal() {
		// A soft reset clears the view-specific caches and the match cache but leaves the model
		// cache alone.
		if (getLazyView() != null) {
			getLazyView().resetModelSpecifiCaches();
		}
		getMatchCache().clear();
	}
	
	@Override
	protected void restoreStartPathAndStatePaths(final IProgressMonitor monitor) {
		// Copies are taken first because the reset calls below clear the live start path, toggled
		// paths and selection.
		Set<TreePath> toggleStatePathsCopy = new HashSet<>(getToggledStatePaths());
		TreePath startTreePathCopy = getStartTreePath();
		TreePath selectionCopy = getSelection();
		// A trimmed start path carries a path it is relative to. A non-null one marks the whole
		// restore as trimmed, and that flag is passed to every conversion below.
		TreePath relativePathCopy = startTreePathCopy instanceof ITrimmedTreePath ? 
				((ITrimmedTreePath)startTreePathCopy).getRelativeToPath() : null;
		boolean isTrimmedPath = relativePathCopy != null;
		Set<TreePath> restoredTogglePaths = new HashSet<>();
		
		// From here on, an early return leaves the start path, the selection and the toggles in
		// their reset state.
		resetStartTreePath();
		resetToggleStatePaths();
		resetSelection();
		
		IDVTModel dvtModel = getModel(IELModel.class);
		if (!(dvtModel instanceof IELModel)) {
			return;
		}
		
		ELManager manager = getManager();
		if (manager == null) {
			return;
		}
		
		// restore start tree path
		ElementPath elementPath = TreePathUtils.getElementPathFromTreePath(startTreePathCopy);
		// The saved start path is mapped back to an ElementPath and looked up in the manager's
		// memory; if the instance is gone, nothing is restored.
		ELInstance elInstance = manager.getMemory().instanceFor(elementPath);
		if (elInstance == null) {
			return;
		}
		
		TreePath startTreePathCandidate = TreePathUtils.getTreePathFromELInstance(null, 
				elInstance, manager, isTrimmedPath, monitor);
		if(startTreePathCandidate == null) {
			return;
		}
		
		// restore relative to path
		if (isTrimmedPath) {
			ElementPath relativePathElementPath = TreePathUtils.getElementPathFromTreePath(relativePathCopy);
			ELInstance relativePathElInstance = manager.getMemory().instanceFor(relativePathElementPath);
			if (relativePathElInstance != null) {
				TreePath relativePathCandidate = TreePathUtils.getTreePathFromELInstance(null,
						relativePathElInstance, manager, isTrimmedPath, monitor);
				// The relative path is attached only when the rebuilt start path is itself
				// trimmed; otherwise it is dropped.
				if (relativePathCandidate != null && startTreePathCandidate instanceof ITrimmedTreePath) {
					((ITrimmedTreePath)startTreePathCandidate).setRelativeToPath(relativePathCandidate);
				}
			}
		}
		
		// The start path is set before the selection and the toggles, so it survives even if those
		// cannot be rebuilt.
		setStartTreePath(startTreePathCandidate);
		
		// restore selection
		if (selectionCopy != null) {
			// A selection whose instance or tree path cannot be rebuilt stays cleared.
			ElementPath selectionPath = TreePathUtils.getElementPathFromTreePath(selectionCopy);
			ELInstance selectionPathElInstance = manager.getMemory().instanceFor(selectionPath);
			if (selectionPathElInstance != null) {
				TreePath selectionTreePathCandidate = TreePathUtils.getTreePathFromELInstance(null,
						selectionPathElInstance, manager, isTrimmedPath, monitor);
				if (selectionTreePathCandidate != null) {
					setSelection(selectionTreePathCandidate);
				}
			}
		}
		
		// restore toggle state paths
		for (TreePath toggleStatePath : toggleStatePathsCopy) {
			// Canceling returns before setToggledStatePaths, so every toggle stays cleared, not
			// just the ones not yet processed.
			if (monitor.isCanceled()) {
				return;
			}
			
			ElementPath toggleStateElementPath = TreePathUtils.getElementPathFromTreePath(toggleStatePath);
			ELInstance toggleStatePathElInstance = manager.getMemory().instanceFor(toggleStateElementPath);
			// Toggled paths whose instances no longer exist are dropped without notice.
			if (toggleStatePathElInstance == null) {
				continue;
			}
			
			TreePath toggleStatePathCandidate = TreePathUtils.getTreePathFromELInstance(null, 
					toggleStatePathElInstance, manager, isTrimmedPath, monitor);
			if (toggleStatePathCandidate == null) {
				continue;
			}
			
			restoredTogglePaths.add(toggleStatePathCandidate);
		}
		
		setToggledStatePaths(restoredTogglePaths);
	}
	
	@Override
	public boolean isCollapsed(final TreePath path) {
		String[] pathSegments = TreePathUtils.getSegmentsFromTreePath(path);
		// Checks the path itself with a no-op monitor, so this check cannot be canceled.
		return isCollapsed(pathSegments, true, new NullProgressMonitor());
	}
	
	/**
	 * When includeExactPath is true, a toggled path must equal the path; when false, a toggled
	 * path must be its direct parent. For example, in COLLAPSED state with toggles {a/b}, a/b is
	 * expanded and a/c is collapsed. A state other than the two handled throws
	 * TreeIteratorException.
	 */
	private boolean isCollapsed(final String[] pathSegments, final boolean includeExactPath, 
			final IProgressMonitor monitor) {
		if (getState() == ExpandCollapseState.EXPANDED) {
			return isInToggledPaths(pathSegments, includeExactPath, monitor);
		} else if (getState() == ExpandCollapseState.COLLAPSED) {
			return !isInToggledPaths(pathSegments, includeExactPath, monitor);
		} else {
			throw new TreeIteratorException();
		}
	}
	
	private boolean isInToggledPaths(final String[] pathSegments, final boolean includeExactPath, 
			final IProgressMonitor monitor) {
		for (TreePath togglePath : getToggledStatePaths()) {
			// A canceled monitor yields false, which reads as collapsed in COLLAPSED state and as
			// expanded in EXPANDED state.
			if (monitor.isCanceled()) {
				return false;
			}
			String[] togglePathSegments = TreePathUtils.getSegmentsFromTreePath(togglePath);
			if (includeExactPath && Arrays.equals(togglePathSegments, pathSegments)) {
				return true;
			} else if (!includeExactPath && isDirectParentOf(togglePathSegments, pathSegments)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected boolean isDirectParentOf(final String[] parentCandidateSegments, final String[] pathSegments) {
		if (parentCandidateSegments == null || parentCandidateSegments.length == 0 ||
				pathSegments == null || pathSegments.length == 0) {
			return false;
		}
		
		// The parent must be exactly one segment shorter and match segment by segment. For
		// example, [top, u1] is the direct parent of [top, u1, u2] but not of [top, u1, u2, u3].
		if (parentCandidateSegments.length != pathSegments.length - 1) {
			return false;
		}
		
		for (int i = 0; i < parentCandidateSegments.length; i++) {
			if (!parentCandidateSegments[i].equals(pathSegments[i])) {
				return false;
			}
		}
			
		return true;
	}
	
	@Override
	protected TreePath next(final TreePath treePath, final boolean isSkipCollapsed, 
			final IProgressMonitor monitor) {
		if (treePath == null || monitor.isCanceled()) {
			return null;
		}
		
		IDVTModel dvtModel = getModel(IELModel.class);
		if (!(dvtModel instanceof IELModel)) {
			return null;
		}
		
		ELManager manager = getManager();
		if (manager == null) {
			return null;
		}
		
		ElementPath elementPath = TreePathUtils.getElementPathFromTreePath(treePath);
		// The collapsed state of the current path goes into the config for the model and is also
		// used below to skip its descendants.
		boolean isPrevPathCollapsed = isCollapsed(treePath);
		ElTreeIteratorConfig elTreeIteratorConfig = new ElTreeIteratorConfig(isSkipCollapsed);
		elTreeIteratorConfig.setPrevPathCollapsed(isPrevPathCollapsed);
		Map<ElementPath, ELInstance> nextElInstances = ((IELModel)dvtModel).getElNextInstances(elementPath, 
				manager, elTreeIteratorConfig, monitor);
		
		if (nextElInstances == null) {
			return null;
		}
		
		// Candidates are tried in the map's iteration order, and the first one that passes is
		// returned.
		for (Map.Entry<ElementPath, ELInstance> elInstanceEntry : nextElInstances.entrySet()) {
			if (monitor.isCanceled()) {
				return null;
			}
			
			ElementPath elInstancePath = elInstanceEntry.getKey();
			// The model may return the current path itself, which must not count as the next step.
			if (elementPath.equals(elInstancePath)) {
				continue;
			}
			
			ELInstance elInstance = elInstanceEntry.getValue();
			// Encrypted instances are never returned as the next step.
			if (!elInstance.isEncrypted()) {
				// A candidate is skipped only when skipping is on, the current path is collapsed
				// and the candidate lies under it. For example, from collapsed top/u1, top/u1/u2
				// is passed over but top/u2 is accepted.
				if (!isSkipCollapsed || !isPrevPathCollapsed || !elementPath.isPrefixOf(elInstancePath)) {
					// The tree path is built trimmed when the model is a LazyELTrimModel.
					return TreePathUtils.getTreePathFromELInstance(treePath, 
							elInstance, manager, dvtModel instanceof LazyELTrimModel, monitor);
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected TreePath prev(final TreePath treePath, final IProgressMonitor monitor, final boolean isSkipCollapsed) {
		// Unlike next, the monitor argument comes before the skip flag, and cancellation is
		// checked only inside the loop.
		if (treePath == null) {
			return null;
		}
		
		IDVTModel dvtModel = getModel(IELModel.class);
		if (!(dvtModel instanceof IELModel)) {
			return null;
		}
		
		ELManager manager = getManager();
		if (manager == null) {
			return null;
		}
		
		ElementPath elementPath = TreePathUtils.getElementPathFromTreePath(treePath);
		
		ElTreeIteratorConfig elTreeIteratorConfig = new ElTreeIteratorConfig(isSkipCollapsed);
		// The model receives the ancestor test so it can filter candidates itself; the loop below
		// applies the same test again.
		elTreeIteratorConfig.setHasCollapsedParentsPredicate(hasCollapsedParentsPredicate);
		Map<ElementPath, ELInstance> prevElInstances = ((IELModel)dvtModel).getElPrevInstances(elementPath, 
				manager, elTreeIteratorConfig, monitor);
		
		if (prevElInstances == null || prevElInstances.isEmpty()) {
			return null;
		}
		
		for (Map.Entry<ElementPath, ELInstance> prevElEntry : prevElInstances.entrySet()) {
			if (monitor.isCanceled()) {
				return null;
			}
			
			ElementPath elInstancePath = prevElEntry.getKey();
			if (elementPath.equals(elInstancePath) ||
					isSkipCollapsed && hasCollapsedParents(elInstancePath, monitor)) {
				continue;
			}
			
			ELInstance elInstance = prevElEntry.getValue();
			return TreePathUtils.getTreePathFromELInstance(treePath, 
					elInstance, manager, dvtModel instanceof LazyELTrimModel, monitor);
		}
		
		return null;
	}
	
	private boolean hasCollapsedParents(final ElementPath elementPath, final IProgressMonitor monitor) {
		// A path with fewer than two segments has no parent to test. Otherwise each index from the
		// last down to 0 is tried as a parent boundary, and the first collapsed one answers true.
		if (elementPath == null || elementPath.isEmpty() || elementPath.length() < 2) {
			return false;
		}
		
		String[] segments = elementPath.getSegments();
		for (int i = segments.length - 1; i >= 0; i--) {
			if (isCollapsedParent(segments, i, monitor)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isCollapsedParent(final String[] segments, final int parentIndex, 
			final IProgressMonitor monitor) {
		// In EXPANDED state an ancestor counts as collapsed when it is toggled; in COLLAPSED
		// state, when it is not. For example, in COLLAPSED state with no toggles, every path of
		// two or more segments has collapsed parents.
		if (getState() == ExpandCollapseState.EXPANDED) {
			return hasParentsInToggledPaths(segments, parentIndex, monitor);
		} else if (getState() == ExpandCollapseState.COLLAPSED) {
			return !hasParentsInToggledPaths(segments, parentIndex, monitor);
		} else {
			throw new TreeIteratorException();
		}
	}
	
	private boolean hasParentsInToggledPaths(final String[] segments, final int parentIndex, 
			final IProgressMonitor monitor) {
		for (TreePath toggledPath : getToggledStatePaths()) {
			// A canceled monitor yields false, which counts as a collapsed parent in COLLAPSED
			// state.
			if (monitor.isCanceled()) {
				return false;
			}
			String[] togglePathSegments = TreePathUtils.getSegmentsFromTreePath(toggledPath);
			if (isDirectParentOf(togglePathSegments, segments, parentIndex)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isDirectParentOf(final String[] candidateParentSegments, final String[] pathSegments, 
			final int parentIndex) {
		if (candidateParentSegments == null || candidateParentSegments.length == 0 ||
				pathSegments == null || pathSegments.length == 0 || parentIndex >= pathSegments.length) {
			return false;
		}
		
		// The candidate must be exactly the first parentIndex segments, with index 0 treated as
		// the one-segment root. For example, for path [a, b, c], index 2 matches [a, b], and both
		// 1 and 0 match [a].
		if (candidateParentSegments.length != parentIndex &&
				(parentIndex != 0 || candidateParentSegments.length != 1)) {
			return false;
		}
		
		for (int i = 0; i < candidateParentSegments.length; i++) {
			if (!candidateParentSegments[i].equals(pathSegments[i])) {
				return false;
			}
		}
		
		return true;
	}
	
	private ELManager getManager() {
		// The manager is looked up from the project model on each call, not kept in a field.
		if (mixedLangProject == null) {
			return null;
		}
		
		return mixedLangProject.getELManager();
	}
}
