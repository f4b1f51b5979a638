/*
 * Drives a lazy view from test or debug code. Implementers supply the view, its lazy tree and an
 * objection, and the default methods type into the view's search filter, dispatch tree actions,
 * and find, select and announce a tree item. search and resetSearch end in
 * ObjectionManager.waitFor, with objections chosen by view type. searchAndSelectInLazyView chains
 * search, a depth-first item lookup, selection and resetSearch, in that order.
 */
package ro.evvono.dvt.ui.views.lazy.tree.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.ui.views.lazy.views.types.QuickTypesView;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesView;

@ForTestingOrDebuggingOnly
public interface ILazyTreeTestUtils {
	
	public IDVTLazyView getLazyView();
	
	public default void search(String textString) {
	    search(textString, true);
	}
	
	/**
	 * Each link from view to lazy tree to text filter to text widget must exist, or a
	 * RuntimeException is thrown; resetSearch instead returns quietly in the same cases.
	 */
	public default void search(String textString, boolean viewNeedsToWaitForExtraObjection) {
	    IDVTLazyView lazyView = getLazyView();
	    if (lazyView == null) {
	        throw new RuntimeException("Unable to find lazy view! (this might be a synchronization problem)");
	    }
	    
		LazyTree lazyTree = lazyView.getLazyTree();
		if (lazyTree == null) {
			throw new RuntimeException("Unable to find lazy tree! (this might be a synchronization problem)");
		}
	    
		TextFilterObject textFilter = lazyTree.testGetTextFilter();
		if (textFilter == null) {
			throw new RuntimeException("Unable to find search filter! (this might be a synchronization problem)");
		}
		
		Text text = textFilter.getTextFilter();
		if (text == null) {
			throw new RuntimeException("Unable to find search filter! (this might be a synchronization problem)");
		}
		
		// The objection is fetched before the text changes, and the same object is both passed to
		// the SEARCH action and handed to waitFor.
		var objection = getObjection();
		text.setText(textString);
		lazyTree.doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(false, objection));

        var objections = new ArrayList<Objection>();
        // Compile order and quick types views get a single entry. Other views get the objection
        // once, a second time when viewNeedsToWaitForExtraObjection is true, and TYPES_LABEL_INFO
        // for types views; for example, a types view with the flag set yields three entries.
        if (lazyView instanceof CompileOrderView || lazyView instanceof QuickTypesView ) {
    		objections.add(objection);
        } else {
        	objections.add(objection);
            if (viewNeedsToWaitForExtraObjection) {
                objections.add(objection);
            }
            
            if (lazyView instanceof TypesView) {
                objections.add(Objection.TYPES_LABEL_INFO);
            }
        }
        
        var objs = new Objection[objections.size()];
        
		ObjectionManager.getInstance().waitFor(objections.toArray(objs));
	}

	public default void resetSearch() {
	    IDVTLazyView lazyView = getLazyView();
	    if (lazyView == null) {
	        return;
	    }
	    
		LazyTree lazyTree = lazyView.getLazyTree();
		if (lazyTree == null) {
			return;
		}
	    
		TextFilterObject textFilter = lazyTree.testGetTextFilter();
		if (textFilter == null) {
			return;
		}
		
		Text text = textFilter.getTextFilter();
		if (text == null) {
			return;
		}
		
		// Only the text is cleared; unlike search, no SEARCH action is dispatched here.
		text.setText("");
		var objections = new ArrayList<Objection>();
		objections.add(getObjection());
        if (lazyView instanceof TypesView) {
            objections.add(Objection.TYPES_LABEL_INFO);
        }
        
        var objs = new Objection[objections.size()];
		ObjectionManager.getInstance().waitFor(objections.toArray(objs));
	}
	
	/**
	 * Does nothing when the view or its lazy tree is missing, so a dropped action raises no error.
	 */
	public default void doAction(LazyTreeAction action, LazyTreeActionArguments args) {
	    IDVTLazyView lazyView = getLazyView();
	    if (lazyView == null) {
	        return;
	    }
	    
		LazyTree lazyTree = lazyView.getLazyTree();
		if (lazyTree == null) {
			return;
		}
	    
		lazyTree.doAction(action, args);
	}

	public default TreePath getSelectionInTree() {
	    IDVTLazyView lazyView = getLazyView();
	    if (lazyView == null) {
	        return null;
	    }
	    
		// The cast requires the view to be a DVTLazyView; any other IDVTLazyView implementation
		// raises ClassCastException.
		LazyTree lazyTree = ((DVTLazyView) lazyView).getLazyTree();
		if (lazyTree == null) {
		    return null;
		}
		
		return lazyTree.getSelection();
	}

	public default String getMessageText() {
	    IDVTLazyView lazyView = getLazyView();
	    if (lazyView == null) {
	        return null;
	    }
		return lazyView.getMessageText();
	}
	
	public boolean selectInLazyTree(String instanceName, int instanceIndex);
	
	/**
	 * instanceCount picks among equal names in depth-first order: 0 selects the first match, 1 the
	 * second. Returns false when the tree is missing or empty, but throws when no such match
	 * exists or its data is not a TreePath.
	 */
	public default boolean searchAndSelectInLazyView(String searchedInstanceName, int instanceCount) {
        search(searchedInstanceName);
        
        var designHierarchyTree = testGetViewTree();
        if (designHierarchyTree == null) {
            return false;
        }
        
        TreeItem[] treeItems = designHierarchyTree.getItems();
        if (treeItems == null || treeItems.length == 0 ) {
            return false;
        }
        
        TreeItem searchedTreeItem = searchTreeItemInTree(treeItems, searchedInstanceName, new AtomicInteger(instanceCount));
        
        if (searchedTreeItem == null) {
            throw new RuntimeException("Unable to select non-existing node " + searchedInstanceName);
        }
        
        Object data = searchedTreeItem.getData();
        TreePath searchedPath = null;
        if (data instanceof TreePath) {
            searchedPath = (TreePath) data;
        }
        
        if (searchedPath == null) {
            throw new RuntimeException("Unable to select non-existing node " + searchedInstanceName);
        }
        // The item is selected in the SWT tree and in the lazy tree, scrolled into view, and
        // announced to Selection listeners with a synthetic event before the search text is
        // cleared.
        designHierarchyTree.setSelection(searchedTreeItem);
        testSetSelection(searchedPath);
        designHierarchyTree.showSelection();
        designHierarchyTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
        
        resetSearch();
        return true;
	}

    /**
     * Walks items in pre-order, lowering the shared counter on each name match and returning once
     * it drops below zero. For example, a count of 1 with matches A then B leaves 0 at A and
     * returns B at -1. The AtomicInteger carries the count across recursive calls.
     */
    public default TreeItem searchTreeItemInTree(TreeItem[] treeItems, String searchedInstanceName, AtomicInteger searchedInstanceNameInDH) {
        for (TreeItem treeItem : treeItems) {
            Object data = treeItem.getData();
            
            // Items whose data is not a TreePath are skipped along with all their descendants.
            if (data instanceof TreePath) {
                var instanceName = ((TreePath) data).getLastSegment();
                if (instanceName != null && instanceName.equals(searchedInstanceName)) {
                    searchedInstanceNameInDH.set(searchedInstanceNameInDH.get() - 1);
                    if (searchedInstanceNameInDH.get() < 0) {
                        return treeItem;
                    }
                }
                
                
                var childrenTreeItems = treeItem.getItems();
                if (childrenTreeItems != null && childrenTreeItems.length > 0) {
                    var searchedTreeItem = searchTreeItemInTree(childrenTreeItems, searchedInstanceName, searchedInstanceNameInDH);
                    if (searchedTreeItem != null) {
                        return searchedTreeItem;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Depends on getLazyTree, whose default returns null, so implementers calling this or
     * testSetSelection must override it.
     */
    public default Tree testGetViewTree() {
    	return getLazyTree().getTree();
    }
    
    public default void testSetSelection(TreePath path) {
    	getLazyTree().testSetSelection(path);
    }
    
    public default LazyTree getLazyTree() {
    	return null;
    }
    
    public default List<TreePath> getViewContent() {
    	return null;
    }

	Objection getObjection();

}
