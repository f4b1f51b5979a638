/*
 * Gives unit tests access to the internals of a lazy design hierarchy view: its tree, its ports
 * sub-view and its copy-path actions. It wraps the single DVTLazyView passed to the constructor.
 * Most helpers first check that this view is a LazyDesignHierarchyView, and port helpers also
 * check that its ports view is a LazyDesignHierarchyPortsView; otherwise they return null, an
 * empty string or nothing. Selection helpers select both the SWT TreeItem and the LazyTree's
 * TreePath, then fire a synthetic SWT.Selection event so that tree listeners run. Copy helpers run
 * a DVTCopyHierarchyPathAction and return whatever Utils.pasteFromClipboard then reads.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.designhierarchy.DVTCopyHierarchyPathAction;
import ro.evvono.dvt.ui.views.designhierarchy.IDesignHierarchyPortsView;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.utils.Utils;

/**
 * Helper class used in junits for having access to the internals
 * of the lazy design hierarchy view.
 *
 */
@ForTestingOrDebuggingOnly
public class LazyDesignHierarchyTestUtils implements ILazyTreeTestUtils {

    private DVTLazyView lazyView;

    public LazyDesignHierarchyTestUtils(DVTLazyView lazyTree) {
        this.lazyView = lazyTree;
    }
    
    public List<TreePath> testGetViewContent(){
		return getLazyTree().getViewContent();
    }
        
    
    /**
     * Builds a TreePath for a slash-separated instance name, reveals it, waits on this helper's
     * objection and returns the view content. It returns null when the view is not a design
     * hierarchy view, or when the project has no mixed-language project or EL manager.
     */
    public List<TreePath> testRevealInView(String searchedInstanceName){
    	if (!(lazyView instanceof LazyDesignHierarchyView)) return null;
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(lazyView.getProject(), false);
	    if (mixedLangProject == null)
	    	return null;
	    
	    ELManager manager = mixedLangProject.getELManager();
	    if (manager == null)
	    	return null;
    	
	    String[] pathSegments = searchedInstanceName.split("/");
	    TreePath lastParent = TreePath.TOP_DUMMY_TREE_PATH;
	    // Each loop pass resolves one growing prefix of the name and chains it to the previous
	    // path, starting from TOP_DUMMY_TREE_PATH. For example, "top/u1/u2" resolves [top], then
	    // [top, u1], then [top, u1, u2], and lastParent ends as the path of u2.
	    for (int i = 0; i < pathSegments.length; i++) {
	    	String[] newSegments = new String[i + 1];
	    	System.arraycopy(pathSegments, 0, newSegments, 0, i + 1);
	    	TreePath currPath =  TreePathUtils.createTreePathFromElInstance(
	    			lastParent, manager.getMemory().instanceFor(ElementPath.create(newSegments)), false);
	    	lastParent = currPath;
	    }
	    	    
	    
	    ((LazyDesignHierarchyView)lazyView).revealInDesignHierarchyView(lastParent);
	    
	    // The reveal is followed by waitFor on the DESIGN_HIERARCHY objection, so the view content
	    // is read only after that wait returns.
	    List<Objection> objections = new ArrayList<Objection>();
		Objection objection = getObjection();
		objections.add(objection);
		Objection[] objs =new Objection[objections.size()];
	    ObjectionManager.getInstance().waitFor(objections.toArray(objs));
	   
	    return getLazyTree().getViewContent();
    }

    @Override
    public LazyTree getLazyTree(){
    	return lazyView.getLazyTree();
    }
    
    /**
     * The action is built from the view's Tree and project. Its output is taken back from the
     * clipboard, which this call overwrites.
     */
    public String testHelpCopyHierarchyPathAction(){
    	new DVTCopyHierarchyPathAction(getLazyTree().getTree(), lazyView.getProject()).run();
    	return Utils.pasteFromClipboard();
    	
    }
    
   	/**
   	 * Returns the ports view input, or null when either view is not the lazy design hierarchy
   	 * type.
   	 */
   	public List<?> testHelpGetInstancePorts() {
		if (!(lazyView instanceof LazyDesignHierarchyView)) return null;
		IDesignHierarchyPortsView portsView = ((LazyDesignHierarchyView)lazyView).getPortsView();
		if (!(portsView instanceof LazyDesignHierarchyPortsView)) return null;
		return portsView.testHelpGetInput();
	}
    
	public void testHelpSelectPortByIndex(int index, boolean emulateUserSelection) {
		if (!(lazyView instanceof LazyDesignHierarchyView)) return;
		IDesignHierarchyPortsView portsView = ((LazyDesignHierarchyView)lazyView).getPortsView();
		if (!(portsView instanceof LazyDesignHierarchyPortsView)) return;
		((LazyDesignHierarchyPortsView)portsView).testHelpSelectByIndex(index, emulateUserSelection);
	}

	/**
	 * Copies the hierarchy path of the port selected in the ports view. It returns null when
	 * either view has the wrong type. It returns "" when the ports control is disposed, the
	 * selection is not structured, the first element is not a BasicElementWrapper, or the wrapped
	 * element is not an IRfPortElement.
	 */
	public String testHelpCopyHierarchyWirePathAction() {
	    if (!(lazyView instanceof LazyDesignHierarchyView)) return null;
		IDesignHierarchyPortsView portsView = ((LazyDesignHierarchyView)lazyView).getPortsView();
		if (!(portsView instanceof LazyDesignHierarchyPortsView)) return null;
		
	    if(null != portsView && !portsView.getControl().isDisposed()){
	    	ISelection selection = portsView.getSelection();
	    	if (!(selection instanceof StructuredSelection))
	    		return "";
	    	StructuredSelection structuredSelection = (StructuredSelection) selection;
	    	Object firstElement = structuredSelection.getFirstElement();
	    	if (!(firstElement instanceof BasicElementWrapper))
	    		return "";
	    	BasicElementWrapper wrapper = (BasicElementWrapper) firstElement;
	    	
	    	Object element = wrapper.getRfElement();
	    	if (!(element instanceof IRfPortElement))
	    		return "";
	    	
	    	IRfPortElement selectedPort = (IRfPortElement) element;
	    	// The selected port is passed to the action together with the tree and project, and
	    	// the text is then read from the clipboard.
	    	new DVTCopyHierarchyPathAction(getLazyTree().getTree(), lazyView.getProject(), selectedPort).run();
	    	return Utils.pasteFromClipboard();
	    }
	    return "";
	    
	}
	
	/**
	 * Selects the specified path in the TreeViewer
	 * Used by java junit tests
	 * @param path path to be selected
	 */
	@Override
	public void testSetSelection(TreePath path)
	{
		getLazyTree().testSetSelection(path);
	}
	
	/**
	 * Starts the trace job for the port selected in the ports view, using the given operation. It
	 * does nothing when the views have the wrong type or the ports control is disposed.
	 */
	public void testHelpTracePortInHierarchy(TCOperation btnToClick) {
		if (!(lazyView instanceof LazyDesignHierarchyView)) return;
		IDesignHierarchyPortsView portsView = ((LazyDesignHierarchyView)lazyView).getPortsView();
		if (!(portsView instanceof LazyDesignHierarchyPortsView)) return;
		
	    if (null != portsView && !portsView.getControl().isDisposed()){
	    	portsView.testStartTraceJobforSelectedPort(btnToClick);
	    }
	    else return;
	}

	public Composite testHelpGetControlParent() {
		return ((LazyDesignHierarchyView)lazyView).testGetControlParent();
	}

	public Action testGetShowPortsViewAction() {
		if (!(lazyView instanceof LazyDesignHierarchyView)) return null;
		return ((LazyDesignHierarchyView)lazyView).testGetPortsViewAction();
	}

	/**
	 * Finds the tree item named searchedInstanceName, using instanceCount as the search's counter,
	 * and selects it. It returns false when there is no tree or it has no top items. It throws
	 * RuntimeException when no item matches or the item's data is not a TreePath.
	 */
	@Override
	public boolean selectInLazyTree(String searchedInstanceName, int instanceCount) {
		Tree designHierarchyTree = testGetViewTree();
		if (designHierarchyTree == null)
			return false;
		
		TreeItem[] treeItems = designHierarchyTree.getItems();
		if (treeItems == null || treeItems.length == 0)
			return false;
		
		TreeItem searchedTreeItem = searchTreeItemInTree(treeItems, searchedInstanceName, new AtomicInteger(instanceCount)); 
		
		if(searchedTreeItem == null){
			throw new RuntimeException("Unable to select non-existing node " + searchedInstanceName);
		}
		
		Object data = searchedTreeItem.getData();
		TreePath searchedPath = null;
		if(data instanceof TreePath){
			searchedPath = (TreePath) data;
		}
		
		if(searchedPath == null){
			throw new RuntimeException("Unable to select non-existing node " + searchedInstanceName);
		}
		
		// The order is SWT item selection, then LazyTree path selection, then scrolling it into
		// view, then the synthetic selection event, so listeners see both selections already set.
		designHierarchyTree.setSelection(searchedTreeItem);
		testSetSelection(searchedPath);
		designHierarchyTree.showSelection();
		designHierarchyTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
		
		return true;
	}
	
	/**
	 * Applies the same selection sequence to a TreeItem the caller already has. It returns false
	 * when there is no tree or the item's data is not a TreePath.
	 */
	public boolean testSendSelectionEvent(TreeItem selection) {
		Tree designHierarchyTree = testGetViewTree();
		if (designHierarchyTree == null)
			return false;
		
		Object data = selection.getData();
		if (!(data instanceof TreePath))
			return false;
		
		designHierarchyTree.setSelection(selection);
		testSetSelection((TreePath)data);
		designHierarchyTree.showSelection();
		designHierarchyTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
		
		return true;
	}

	@Override
	public DVTLazyView getLazyView() {
		return lazyView;
	}
	
	@Override
	public Objection getObjection() {
		return Objection.DESIGN_HIERARCHY;
	}

	/**
	 * Yields an empty list instead of null when the view has no lazy tree.
	 */
	@Override
	public List<TreePath> getViewContent() {
		LazyTree lazyTree = getLazyTree();
		if (lazyTree != null){
			return lazyTree.getViewContent();
		}else return Collections.emptyList();
	}

	public ILabelProvider getLabelProvider() {
		return lazyView.getLabelProvider();
	}
}
