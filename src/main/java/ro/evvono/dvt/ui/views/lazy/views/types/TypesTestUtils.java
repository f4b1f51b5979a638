/*
 * Test and debugging helper that reaches into a types view, either a TypesView or a
 * QuickTypesView, to read its tree, labels, filters and members panel, and to drive selections.
 * Getters that only exist on TypesView return null, -1 or "" for any other view. A selection is
 * made through the visible SWT tree or through the model's root wrappers, depending on
 * doSelectionInView. Both routes end by setting the lazy tree's selection and firing a synthetic
 * SWT.Selection event.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.DVTStringUtil;

@ForTestingOrDebuggingOnly
public class TypesTestUtils implements ILazyTreeTestUtils {
	private IDVTLazyView lazyView;
	/**
	 * False by default, so selectInLazyTree searches the wrapper roots unless
	 * setDoSelectionInView(true) was called.
	 */
	private boolean doSelectionInView;
	
	public TypesTestUtils(IDVTLazyView lazyView) {
		this.lazyView = lazyView;
	}

	@Override
	public List<TreePath> getViewContent() {
		return getLazyTree().getViewContent();
	}

	@Override
	public LazyTree getLazyTree() {
		// Any view other than these two kinds yields null.
		if (lazyView instanceof TypesView)
			return ((TypesView) lazyView).getLazyTree();
		else if (lazyView instanceof QuickTypesView)
			return ((QuickTypesView) lazyView).getLazyTree();
		else
			return null;
	}

	public TypesMembersView getMembersView() {
		if (!(lazyView instanceof TypesView))
			return null;
		return ((TypesView) lazyView).getMembersView();
	}

	public List<IDVTElementWrapper> getTreeRoots() {
		if (!(lazyView instanceof TypesView))
			return null;
		return ((TypesView) lazyView).getTreeRoots();
	}

	public DVTBaseLabelProvider getTreeLabelProvider() {
		if (!(lazyView instanceof TypesView))
			return null;
		TypesView lazyTypesView = (TypesView) lazyView;
		if (!(lazyTypesView.getLabelProvider() instanceof DVTBaseLabelProvider))
			return null;
		return (DVTBaseLabelProvider) lazyTypesView.getLabelProvider();
	}

	/**
	 * A QuickTypesView exposes the text widget through a filter object rather than directly.
	 */
	public Text getTextFilter(String filterId) {
		if (lazyView instanceof TypesView)
			return ((TypesView) lazyView).getTextFilter(filterId);
		else if (lazyView instanceof QuickTypesView)
			return ((QuickTypesView)lazyView).getTextFilterObject(filterId).getTextFilter();
		else
			return null;
	}

	public int getNofTypes() {
		if (!(lazyView instanceof TypesView))
			return -1;
		return ((TypesView) lazyView).getNofTypes();
	}

	public List<?> testHelpGetMembers() {
		TypesMembersView membersView = getMembersView();
		if (membersView == null)
			return null;
		return membersView.testGetMembers();
	}

	@Override
	public IDVTLazyView getLazyView() {
		return lazyView;
	}

	public Control getControlParent() {
		if (!(lazyView instanceof TypesView))
			return null;
		return ((TypesView) lazyView).getControlParent();
	}

	public Label getInfoLabel() {
		if (!(lazyView instanceof TypesView))
			return null;
		return ((TypesView) lazyView).getInfoLabel();
	}

	public Label getMembersInfoLabel() {
		TypesMembersView membersView = getMembersView();
		if (membersView == null)
			return null;
		return membersView.getInfoLabel();
	}

	/**
	 * Any view that is not a QuickTypesView maps to TYPES.
	 */
	@Override
	public Objection getObjection() {
		if (lazyView instanceof QuickTypesView)
			return Objection.QUICK_TYPES_VIEW;
		else
			return Objection.TYPES;
	}

	public Action getMembersViewAction() {
		if (!(lazyView instanceof TypesView))
			return null;
		return ((TypesView) lazyView).getMembersViewAction();
	}

	public Label getContentFilteredIndication() {
		if (!(lazyView instanceof TypesView))
			return null;
		return ((TypesView) lazyView).getContentFilteredIndication();
	}

	public Label getMembersContentFilteredIndication() {
		TypesMembersView membersView = getMembersView();
		if (membersView == null)
			return null;
		return membersView.getContentFilteredIndication();
	}

	public Control getMembersTable() {
		TypesMembersView membersView = getMembersView();
		if (membersView == null)
			return null;
		return membersView.getTable();
	}

	public String getTestsLabelInfo() {
		if (!(lazyView instanceof TypesView))
			return "";
		return ((TypesView) lazyView).getTestsLabelInfo();
	}
	
	private Tree getViewTree() {
		return getLazyTree().getTree();
	}
	
	/**
	 * First finds the path in the view content whose last segment equals the name, then walks the
	 * SWT items from the top, one segment per level, to the matching item.
	 */
	public boolean selectInView(String searchedElement) {
		TreePath searchedPath = null;
		List<TreePath> viewContent = getViewContent();
		for (TreePath path : viewContent) {
			String instanceName = path.getLastSegment();
			if (instanceName != null && instanceName.equals(searchedElement)) {
				searchedPath = path;
				break;
			}
		}
		// Throws if the name is not among the paths the view currently shows.
		if (searchedPath == null)
			throw new RuntimeException("Unable to select non-existing node " + searchedElement);
		
		Tree typesTree = getViewTree();
		if (typesTree == null)
			return false;
		
		TreeItem[] treeItems = typesTree.getItems();
		TreeItem selection = null;
		// On a match the walk descends into that item's children; with no match it stays on the
		// same level for the next segment.
		for (String segment : searchedPath.getSegments()) {
			selection = null;
			for (TreeItem candidate : treeItems) {
				Object data = candidate.getData();
				// An item whose data is not a TreePath ends the search with false.
				if (!(data instanceof TreePath))
					return false;
				if (((TreePath) data).getLastSegment().equals(segment)) {
					treeItems = candidate.getItems();
					selection = candidate;
					break;
				}
			}
		}
		// selection is reset for each segment, so null here means the last segment was not found
		// at the level reached.
		if (selection == null)
			throw new RuntimeException("Unable to select non-existing node " + DVTStringUtil.join(searchedPath.getSegments(), "/"));
		
		// The SWT selection is set first, then the lazy tree's own selection, and only then is the
		// synthetic event fired.
		typesTree.setSelection(selection);
		
		testSetSelection(searchedPath);
		
		typesTree.showSelection();
		typesTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
		return true;
	}

	@Override
	public boolean selectInLazyTree(String searchedElement, int num) {
		if( doSelectionInView ) {
			return selectInView(searchedElement);
		}
		
		ILabelProvider labelProvider = getLazyTree().getLabelProvider();
		List<IDVTElementWrapper> elements = getTreeRoots();
		// Only a TypesView gives roots; any other view returns false.
		if( elements == null )
			return false;
		
		IDVTElementWrapper searchedPath = null;
		Queue<IDVTElementWrapper> treeItems = new LinkedList<>();
		treeItems.addAll(elements);
		
		while( !treeItems.isEmpty() ) {
			IDVTElementWrapper candidate = treeItems.poll();
			// A null entry stops the search, and the code below then throws.
			if (candidate == null)
				break;
			String instanceName = labelProvider.getText(candidate);
			
			if( instanceName != null && instanceName.equals(searchedElement) ) {
				searchedPath = candidate;
				break;
			}
			
			if(candidate.hasChildren()) {
				treeItems.addAll(candidate.getChildren());
			}
		}
		
		if (searchedPath == null)
			throw new RuntimeException("Unable to select non-existing node " + searchedElement);
		
		
		String selectionName = labelProvider.getText(searchedPath);
		// After the selection, the call waits on the members view objection.
		List<Objection> objectionList = new ArrayList<>();
		objectionList.add(Objection.TYPES_MEMBERS_VIEW);
		addSelectionInTree(searchedPath, selectionName, objectionList);
		return true;
		
	}
	
	/**
	 * Builds a one-segment path under the top sentinel, places it in a new TreeItem at index 0 of
	 * the tree, and selects it. It then fires the synthetic selection and blocks in
	 * ObjectionManager.waitFor until the given objections are released.
	 */
	public void addSelectionInTree(IDVTElementWrapper searchedPath, String selectionName, List<Objection> objectionList){
		TreePath child = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, selectionName, 0, null);
		child.setElement(searchedPath);
		TreeItem treeItem = new TreeItem(getLazyTree().getTree(), 0);
		treeItem.setData(child);
		getLazyTree().getTree().setSelection(treeItem);
		
		
		
		testSetSelection(child);
		
		getLazyTree().getTree().showSelection();
		getLazyTree().getTree().notifyListeners(SWT.Selection, new DVTSyntheticEvent(true)); 
		
		Objection[] objs = new Objection[objectionList.size()];
		ObjectionManager.getInstance().waitFor(objectionList.toArray(objs));
	}
	
	@Override
	public void testSetSelection(TreePath path) {
		getLazyTree().testSetSelection(path);
	}
	
	/**
	 * Does nothing unless the view is a TypesView.
	 */
	public void testShowMembers(boolean below) {
		if (!(lazyView instanceof TypesView))
			return;
		((TypesView) lazyView).showMembersView(below);
	}
	
	public void setDoSelectionInView(boolean doSelectionInView) {
		this.doSelectionInView = doSelectionInView;
	}

}
