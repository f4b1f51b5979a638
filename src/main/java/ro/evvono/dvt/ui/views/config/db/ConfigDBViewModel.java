package ro.evvono.dvt.ui.views.config.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.IXXVMConfigDBGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * This is the model implementation for the config_db tool.
 * 
 */
public class ConfigDBViewModel implements IConfigDBModel {
	
	/**
	 * The currently active contributor
	 */
	private IXConfigDBContributor currentContributor;

	/**
	 * The current view
	 */
	private final ConfigDBView configDBView;
	
	private final DVTBaseLabelProvider labelProvider;
	
	/**
	 * <code>TreePath</code> comparator used to sort the tree items
	 */
	public static final Comparator<TreePath> treePathComparator = (first, second) -> {
		// A null path or an unwrapped element compares as equal, so it keeps its place relative to
		// its neighbours.
		if (first == null || second == null) return 0;
		
		Object firstElement = first.getElement(); 
		Object secondElement = second.getElement();
		
		if (!(firstElement instanceof IDVTElementWrapper) || !(secondElement instanceof IDVTElementWrapper)) return 0;
		
		Object firstRfElement = ((IDVTElementWrapper)firstElement).getRfElement(); 
		Object secondRfElement = ((IDVTElementWrapper)secondElement).getRfElement();
		
		// Anything other than a set/get call always sorts first, even when compared with another
		// such element, so the order is not symmetric for mixed groups.
		if(!(firstRfElement instanceof IXXVMConfigDBSetGetCallInfo) || !(secondRfElement instanceof IXXVMConfigDBSetGetCallInfo)) return -1;
		
		// Setters always sort before getters; calls of the same kind are ordered by evaluation id.
		if (firstRfElement instanceof IXXVMConfigDBSetCallInfo && secondRfElement instanceof IXXVMConfigDBGetCallInfo) return -1;
		else  if (firstRfElement instanceof IXXVMConfigDBGetCallInfo && secondRfElement instanceof IXXVMConfigDBSetCallInfo) return 1;
		else {
			int idEvaluation1 = ((IXXVMConfigDBSetGetCallInfo)firstRfElement).getIdEvaluation();
			int idEvaluation2 = ((IXXVMConfigDBSetGetCallInfo)secondRfElement).getIdEvaluation();
			
			// Evaluation ids are subtracted directly, so ids far enough apart to overflow an int
			// would give the wrong sign.
			return (idEvaluation1 - idEvaluation2);
		}
	};
	
	/**
	 * The Eclipse project
	 */
	private final IProject project;

	/**
	 * Model constructor
	 * 
	 * @param project
	 *            A <code>IProject</code> instance
	 * @param configDBView
	 * 			  A <code>ConfigDBView</code>
	 * @param labelProvider
	 * 			  A <code>DVTBaseLabelProvider</code>
	 * @param isPreInterpreterMode
	 * 			  A <code>boolean</code> value defining if the mode is pre- or post-interpreter
	 */
	public ConfigDBViewModel(IProject project, ConfigDBView configDBView, DVTBaseLabelProvider labelProvider, boolean isPreInterpreterMode) {
		this.project = project;

		currentContributor = XViewsUtils.getXConfigDBViewContributor();
		// Only pre-interpreter mode clears state left from an earlier analysis in the shared
		// contributor.
		if (isPreInterpreterMode) {
			currentContributor.resetState();
		}

		this.configDBView = configDBView;
		this.labelProvider = labelProvider;
	}

	@Override
	public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex,
			IProgressMonitor monitor) {

		if (monitor.isCanceled()) return Collections.emptyList();
		if (project == null || treePath == null || currentContributor == null || currentContributor.hasInterpreterFailed()) {
			return Collections.emptyList();
		}

		List<TreePath> result = new ArrayList<>();
			
		// The top dummy path is compared by identity, so only the shared constant builds the root
		// level; root items come from the contributor, not from children of an element.
		if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
			
			result = currentContributor.
					createTreePath(monitor, project, configDBView.getHideFilters(), configDBView.getSortKind() == ConfigDBSortKind.GROUP_SG);
			// When the contributor yields no root list, a single dummy operation node is shown so
			// the tree is never empty; the isEmpty check is always true on the fresh list.
			if (result == null) {
				result = new ArrayList<>();
				if (result.isEmpty()) {
					result.add(AbstractTreeIterator.getDummyOperatioNode(null));
				}
				return result;
			}
			
			return result;
		} 

		Object element = treePath.getElement();
		// Dummy elements are placeholders and have no children.
		if (element instanceof DummyElement) {
			return result;
		}
			
		List<Object> children = currentContributor.getChildrenForElement(element, project,
				monitor, configDBView.getHideFilters().contains(ConfigDBViewFilters.HIDE_READ_ONLY_SETTERS));
		if (children == null) return result;
		
		// The end index is clamped to the child count, so Integer.MAX_VALUE fetches all children;
		// a start index past the end yields an empty list.
		for (int i = childStartIndex; i < Math.min(childEndIndex, children.size()); i++) {
			// A cancel mid-loop drops the partial result rather than returning a truncated list.
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}
			
			Object dvtElementWrapper = children.get(i);
			String text = labelProvider.getText(dvtElementWrapper);
			// The index and the shared comparator are passed to the path so siblings sort as
			// setters first, then by evaluation id.
			TreePath child = TreePath.child(treePath, text, i, treePathComparator);
			child.setElement(dvtElementWrapper);
			
			TreePath prevChild = null;
			if (!result.isEmpty()) {
				prevChild = result.get(result.size() - 1);
			}
			
			// Make a child equal to its predecessor distinguishable by its index
			if (child.equals(prevChild, true)) {
				child.append("@("+i+")@");
			}
			
			result.add(child);
		}
		
		return result;
	}

	/**
	 * Checks if an element has any children.
	 * 
	 * @param path
	 * 		A <code>TreePath</code> to be analyzed.
	 * @param monitor
	 * 		A monitor for handling the process
	 * @return
	 * 		<code>Boolean</code> true if the element has children, false otherwise
	 */
	@Override
	public Boolean hasChildren(TreePath path, IProgressMonitor monitor) {
		// Asking for only the first child avoids building the full child list.
		List<TreePath> children = this.getChildren(path, 0, 1, monitor);
		return !(children == null || children.isEmpty());
	}

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
		List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);
		return (children == null || children.isEmpty()) ? null : children.get(children.size() - 1);
	}

	@Override
	public TreePath getEndTreePath(TreePath treePath, IProgressMonitor monitor) {
		if(monitor.isCanceled()) return treePath;
		
		TreePath currentPath = treePath;
		List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		if(children == null || children.isEmpty()) return currentPath;
		
		// Follows the last child at each level down to the deepest last descendant; a cancel
		// returns the deepest path reached so far.
		while (children != null && !children.isEmpty()) {
			if(monitor.isCanceled()) return currentPath;
			currentPath = children.get(children.size() - 1);
			children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		}

		return currentPath;
	}	
	
	@Override
	public void clearModelCaches() {
	}

	/**
	 * Returns the status of the interpreter
	 * 
	 * @return
	 * 		<code>true</code> if the interpreter has failed, otherwise returns <code>false</code>
	 */
	@Override
	public boolean hasInterpreterFailed() {
		if (currentContributor == null) {
			throw new IllegalStateException("Contributor cannot be null!");
		}
		
		return this.currentContributor.hasInterpreterFailed();
	}

	/**
	 * Sets the interpreter status
	 * 
	 * @param isInterpreterProcessFailed
	 * 		<code>true</code> if the interpreter has failed, otherwise <code>false</code>
	 */
	@Override
	public void setHasInterpreterFailed(boolean isInterpreterProcessFailed) {
		if (currentContributor == null) {
			throw new IllegalStateException("Contributor cannot be null!");
		}
		
		this.currentContributor.setHasInterpreterFailed(isInterpreterProcessFailed);
	}

	/**
	 * Computes and returns all the model elements in a list. The elements are
	 *  returned as DVTTreeElementWrapper
	 * 
	 * @return
	 * 		A <code>List</code> containing all the tree elements for the model
	 */
	@Override
	public List<Object> computeAndGetAllModelElements() {
		List<Object> children = new ArrayList<>();
		if (this.configDBView == null) return children;

		IXContributor xContributor = this.configDBView.getCurrentContributor();
		if (!(xContributor instanceof IXConfigDBContributor)) {
			throw new IllegalStateException("Unable to locate contributor");
		}
		// The contributor is replaced with the view's current one before walking, so later calls
		// on this model also use it.
		this.currentContributor = (IXConfigDBContributor)xContributor;

		// Gets the fake root path in order to access the children
		List<TreePath> rootTreePaths = this.getChildren(TreePath.TOP_DUMMY_TREE_PATH, 0, Integer.MAX_VALUE, new NullProgressMonitor());
		// Walks the whole tree eagerly with a monitor that never cancels, so this can be costly on
		// large models.
		for (TreePath path : rootTreePaths) {
			DVTTreeElementWrapper rootWrapper = new DVTTreeElementWrapper(path);
			this.computeChildrenForElement(rootWrapper);
			children.add(rootWrapper);
		}
		
		return children;
	}

	/**
	 * Computes the children for an element through a recursive search.
	 * 
	 * @param element
	 * 		The <code>DVTTreeElementWrapper</code> element.
	 */
	private void computeChildrenForElement(DVTTreeElementWrapper element) {
		// Each wrapper holds a TreePath as its element, which is what this cast relies on.
		List<TreePath> elementChildren = this.getChildren((TreePath)element.getRfElement(), 0, Integer.MAX_VALUE, new NullProgressMonitor());

		if (elementChildren == null || elementChildren.isEmpty()) return;

		for (Object child : elementChildren) {
			DVTTreeElementWrapper elementWrapper = new DVTTreeElementWrapper(child);
			this.computeChildrenForElement(elementWrapper);
			element.addChild(elementWrapper);
		}
	}

	@Override
	public boolean hasConfigDBFilteredElements() {
		// Reports filtering from the stored preferences, not from the view's current hide filters.
		if (PrefConst.getConfigDBViewVlogHideReadOnlySetters() ||
				PrefConst.getConfigDBViewVlogHideUnassociatedSetters() ||
				PrefConst.getConfigDBViewVlogHideUnassociatedGetters() ||
				PrefConst.getConfigDBViewVlogHideAssociatedSettersAndGetters()) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean isEmpty() {
		// Computes the whole tree just to test emptiness; a failed interpreter or missing project
		// gives an empty model.
		List<Object> allElements = this.computeAndGetAllModelElements();
		return allElements.isEmpty();
	}

}
