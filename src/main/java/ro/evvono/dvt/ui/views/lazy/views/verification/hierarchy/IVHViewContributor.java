package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewWithMembersContributor;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Contributor for the Verification Hierarchy view
 */
public interface IVHViewContributor extends IDVTViewWithMembersContributor {

	/**
	 * These are contributor ids for the top selection dialog and the ports table.
	 */
	public static final String TOP_DIALOG_ID = "default-top-dialog";

	public static final String PORTS_TABLE_ID = "default-ports-table";

	/**
	 * Orders tree paths: parents before children, then by indices, then by element name
	 */
	Comparator<TreePath> treePathComparator = (w1, w2) -> {
		// Null or equal paths compare as 0.
		if (w1 != null && w2 != null && !w1.equals(w2)) {
			// An ancestor sorts before its descendants.
			if (TreePath.isParent(w1, w2)) {
				return -1;
			}
			if (TreePath.isParent(w2, w1)) {
				return 1;
			}
			int[] inds1 = w1.getIndices();
			int[] inds2 = w2.getIndices();
			// The first differing index decides the order. If one path's indices are a prefix of
			// the other's and neither is the parent, comparison falls through to the element
			// names.
			for (int i = 0; i < Math.min(inds1.length, inds2.length); i++) {
				if (inds1[i] != inds2[i]) {
					// Subtraction is used here, which assumes the indices are small enough not to
					// overflow int.
					return inds1[i] - inds2[i];
				}
			}
			Object o1 = w1.getElement();
			Object o2 = w2.getElement();
			// Only two wrappers of the same kind, named element or breadcrumb, are ordered by
			// name. Any other pair compares as 0.
			if (o1 instanceof IDVTElementWrapper && o2 instanceof IDVTElementWrapper) {
				Object nel1 = ((IDVTElementWrapper) o1).getRfElement();
				Object nel2 = ((IDVTElementWrapper) o2).getRfElement();
				if (nel1 instanceof IRfNamedElement && nel2 instanceof IRfNamedElement) {
					return ((IRfNamedElement) nel1).getName().compareTo(((IRfNamedElement) nel2).getName());
				}
				if (nel1 instanceof IRfVHBreadcrumbElement && nel2 instanceof IRfVHBreadcrumbElement) {
					return ((IRfVHBreadcrumbElement) nel1).getName()
							.compareTo(((IRfVHBreadcrumbElement) nel2).getName());
				}
			}
			return 0;
		}
		return 0;
	};

	/**
	 * @param project
	 *            - currently selected active VHDL/Vlog project in the Navigator
	 * @return a List containing all the tops for current VHDL/Vlog project
	 */
	List<HistoryItem> getTops(IProject project);

	/**
	 * @param top
	 *            - a HistoryItem top
	 * @return the top displayed by the dialog
	 */
	String getTreeLabelText(HistoryItem top);

	/**
	 * @param top
	 *            - a HistoryItem top
	 * @return true if top accepted by the respective dialog
	 */
	boolean acceptsHistoryItem(HistoryItem top);

	/**
	 * Parses the top name and path (if available) and return the corresponding historyItem
	 * 
	 * @param topName
	 *            - the top name as string
	 * @param topPath
	 *            - the top path as string, should be empty if not available
	 * @return the history item for top name and path
	 */
	HistoryItem parseHistoryItem(String topName, String topPath);

	/**
	 * It returns the root tree path for the given top under the parent path.
	 */
	TreePath createRootTreePath(HistoryItem top, TreePath parent, boolean isPrependPackage, IProgressMonitor monitor);
	
	/**
	 * This variant also takes a test name. By default it returns null.
	 */
	default TreePath createRootTreePath(HistoryItem top, TreePath parent, boolean isPrependPackage, String testName, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Get the children of the given element.
	 * 
	 * @param element
	 *            - the element being inspected
	 * @param filterableTreeAccessor
	 *            - the accessor of the filtered tree
	 * @param showFlatViewInTreeRepresentation
	 *            if flat view is selected
	 * 
	 * @return the children of the given element
	 */

	List<Object> getChildrenForElement(Object element,
			IRfFilterableTreeAccessor filterableTreeAccessor,
			boolean expandVIPs,
			boolean showFlatViewInTreeRepresentation,
			boolean showPackages,
			IProject currentSelectedActiveProject,
			IProgressMonitor monitor);

	/**
	 * Opens a the corresponding view for the element selected in the Active Code Editor
	 */
	void openViewForElementAtCursor();

	/**
	 * For the selected element, returns the corresponding ids related to registered actions
	 * 
	 * @param element
	 * @return the ids or null if no element is found or if there aren't such any actions
	 */
	List<String> getAdditionalContextMenuActionIds(Object element);

	/**
	 * Opens the type declaration for the current element
	 * 
	 * @param element
	 * @param currentSelectedActiveProject
	 */
	void openTypeDeclarationAction(Object element, IProject currentSelectedActiveProject);

	/**
	 * Create the module that calls the given element and it's ports
	 * 
	 * @param element
	 *            - the element selected in the hierarchy tree
	 * @param currentSelectedActiveProject
	 *            - the currently selected project
	 */
	void openCreateCallAction(Object element, IProject currentSelectedActiveProject);

	/**
	 * Set whether the current setup is with a GUI Filtered Tree
	 * 
	 * @param isSelected
	 *            - true for using a GUI Filtered Tree
	 */

	void setHasGUIFilteredTree(boolean isSelected);

	/**
	 * @return true if the current setup is with a GUI Filtered Tree
	 */
	boolean hasGUIFilteredTree();

	/**
	 * @return true if we're trying to filter the search
	 */
	boolean isSearchedElementFiltered();

	/**
	 * Set whether we're trying to filter the search
	 * 
	 * @param selected
	 *            - true if we're trying to filter the search
	 */
	void setSearchedElementFiltered(boolean selected);

	/**
	 * Converts the root element to text
	 * 
	 * @param rootElement
	 * 
	 * @param rootNodes
	 */
	String getText(Object rootElement, TreePath... rootNodes);

	/**
	 * Returns true if the factory is updated for current VHDL/Vlog project
	 * 
	 * @param project
	 */
	default boolean isFactoryUpdateDone(IProject project) {
		// By default it is treated as already up to date.
		return true;
	}

	/**
	 * Returns true if the factory was initialized for current VHDL/Vlog project
	 * 
	 * @param project
	 */
	boolean isReady(IProject project);

	/**
	 * It returns the go-to information for the instance identified by the given path lists.
	 */
	GoToInfo getInstanceMarker(List<String> elementPaths, List<String> elementNamesPath,
			IProject currentSelectedActiveProject);

	/**
	 * By default there is no port marker.
	 */
	default GoToInfo getPortMarker(List<String> elementPaths, List<String> elementNamesPath, String elementAccessGivenPathFrom, String elementPathTo,
			IProject currentSelectedActiveProject) {
		return null;
	}

	/**
	 * By default there is no type marker for this path form.
	 */
	default GoToInfo getTypeMarker(List<String> elementPath, List<String> elementTypePathTo, IProject currentSelectedActiveProject) {
		return null;
	}

	GoToInfo getTypeMarker(String typeName, IProject currentSelectedActiveProject);

	void copyHierarchyPathAction(Object selectedElement, Object type);

	void setVHBreadcrumbData(Object parent, IProject defaultProject);

	/**
	 * This variant has no effect by default.
	 */
	default void setVHBreadcrumbData(List<String> elementPath, List<String> elementTypePathTo, String string,
			IProject currentSelectedActiveProject) {
	}

	/**
	 * By default nothing is treated as a valid hierarchy element.
	 */
	default boolean isValidVHElement(List<String> commandTree, List<String> commandTypeTree, IProject currentSelectedActiveProject) {
		return false;
	}

	default void initXVMFactory(IProject currentSelectedActiveProject) {
		// NOT IMPLEMENTED
	}

	/**
	 * Compute the go-to information for a tree path
	 * @param treePath the tree path from initial element to the final element
	 * @return the go to information or <code>null</code> if the go to is not valid
	 */
	default GoToInfo computeGoToInfo(Object treePath) {
		// The last entry of the list is taken as the go-to target. A null or empty list gives
		// null.
		List<GoToInfo> goToInfolist = computeGoToInfoList(treePath);
		if (goToInfolist!=null && !goToInfolist.isEmpty()) {
			return goToInfolist.get(goToInfolist.size() - 1);
		}
		return null;
	}

	/**
	 * Compute all the possible go-to for a tree path.
	 * 
	 * @param treePath the tree path from initial element to the final element
	 * @return a list of possible go-to information
	 */
	default List<GoToInfo> computeGoToInfoList(Object treePath) {
		// By default it returns null, which makes computeGoToInfo return null as well.
		return null;
	}

	/**
	 * Reset the state of the view
	 */
	default void resetState() {
		// NOT IMPLEMENTED
	}
	
	/**
	 * By default this and the name getter return empty strings rather than null.
	 */
	default String getHistoryItemPath(HistoryItem top) {
		// NOT IMPLEMENTED
		return "";
	}

	default String getHistoryItemName(HistoryItem top) {
		// NOT IMPLEMENTED
		return "";
	}
	
	/**
	 * Computes an history item given the top.
	 * 
	 * @param project the current project
	 * @param top the top element
	 * @return the history item for the top
	 */
	default HistoryItem computeHistoryItemFromNamedElement(IProject project, IRfNamedElementAndScope top) {
		// NOT IMPLEMENTED
		return null;
	}

	/**
	 * @param hasInterpreterFailed true if running the interpreter has failed
	 */
	default void setHasInterpreterFailed(boolean hasInterpreterFailed) {
		// not implemented
	}

	/**
	 * @return true if we have failed running the interpreter, false otherwise
	 */
	default boolean hasInterpreterFailed() {
		// not implemented
		return false;
	}

	/**
	 * Computes the history item that identifies the test we depend on as the top.
	 * 
	 * @param project
	 */
	default HistoryItem computeHistoryItemFromTestName(IProject project) {
		// By default there is no test-based top.
		return null;
	}
}
