/*
 * A test and automation helper that wraps one lazy view and forwards calls according to its
 * concrete type, CompileOrderView or QuickCompileOrderView. For any other view, most getters
 * return null, an empty list, an empty string or 0. selectInLazyTree finds a path by its last
 * segment in the lazy tree content, walks the SWT items one segment at a time, then selects the
 * item and fires a synthetic selection event. The action methods set flags on a CompileOrderView
 * and then run a LazyTree action so the tree reapplies them.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.DVTStringUtil;

@SuppressWarnings("restriction")
@ForTestingOrDebuggingOnly
public class CompileOrderTestUtils implements ILazyTreeTestUtils {

	private IDVTLazyView lazyView;

	public CompileOrderTestUtils(IDVTLazyView lazyView) {
		this.lazyView = lazyView;
	}


	@Override
	public LazyTree getLazyTree(){
		// Both view types expose their own lazy tree, so the dispatch is by instance type.
		if(lazyView instanceof CompileOrderView){
			return ((CompileOrderView)lazyView).getLazyTree();
		}else if(lazyView instanceof QuickCompileOrderView){
			return ((QuickCompileOrderView)lazyView).getLazyTree();
		}
		return null;
	}
	
	public Control getControlParent(){
		LazyTree lazyTree = getLazyTree();
		if(lazyTree != null){
			return lazyTree.getControlParent();
		}
		return null;
	}

	@Override
	public Tree testGetViewTree(){
		LazyTree lazyTree = getLazyTree();
		if(lazyTree != null){
			return  lazyTree.getTree();
		}
		return null;
	}
	
	/**
	 * Only the full compile-order view has a project info label.
	 */
	public Label getLabelProjectInfo(){
		if(lazyView instanceof CompileOrderView){
			return ((CompileOrderView)lazyView).getLabelProjectInfo();
		}
		return null;
	}
	
	/**
	 * 
	 * Selects the node with the given name in the tree and notifies the selection listeners
	 * @param searchedFileName name of the file to be selected
	 * @param searchedFileNum UNUSED
	 * @return true if the selection succeeded false otherwise
	 */
	@Override
	public boolean selectInLazyTree(String searchedFileName, int searchedFileNum){
		TreePath searchedPath = null;
		for (TreePath path : getViewContent()) {
			@SuppressWarnings("rawtypes")
			String instanceName = path.getLastSegment();
			if(instanceName != null && instanceName.equals(searchedFileName)){
				searchedPath = path;
				break;
			}
		}
		if(searchedPath == null){
			throw new RuntimeException("Unable to select non-existing node " + searchedFileName);

		}
		Tree compileOrderTree = testGetViewTree();
		if(compileOrderTree == null){
			return false;
		}
		TreeItem [] treeItems = compileOrderTree.getItems();
		TreeItem selection = null;
			// If a segment matches no item at a level, selection is reset to null and the next
			// segment is tried at the same level. So a non-null result depends on matching the
			// last segment.
			for (String segment : searchedPath.getSegments()) {
				selection = null;
				for (TreeItem candidate : treeItems) {
					Object data2 = candidate.getData();
					if(data2 instanceof TreePath == false){
						return false;
					}
					if(((TreePath)data2).getLastSegment().equals(segment)){
						treeItems = candidate.getItems();
						selection = candidate;
						break;
					}
				}
			}
			if(selection == null){
				throw new RuntimeException("Unable to select non-existing node " + DVTStringUtil.join(searchedPath.getSegments(), "/"));
			}
			// The SWT selection is set first and the lazy tree selection second, so both agree
			// before the item is revealed. Listeners are then notified with a synthetic event.
			compileOrderTree.setSelection(selection);
			testSetSelection(searchedPath);
			
			compileOrderTree.showSelection();
			compileOrderTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
		return true;
	}
	
	@Override
	public Objection getObjection(){
		if(lazyView instanceof CompileOrderView){
			return Objection.COMPILEORDER;
		}else if(lazyView instanceof QuickCompileOrderView){	
			return Objection.QUICK_COMPILEORDER;
		}
		return null;
	}
	
	@Override
	public IDVTLazyView getLazyView(){
		return lazyView;	
	}

	
	@Override
	public List<TreePath> getViewContent() {
		
		LazyTree lazyTree  = getLazyTree();
		if(lazyTree != null){
			return lazyTree.getViewContent();
		}
		return Collections.emptyList();
	}

	
	@Override
	public void testSetSelection(TreePath treePath){
		LazyTree lazyTree = getLazyTree();
		if(lazyTree != null){
			lazyTree.testSetSelection(treePath);
		}
	}

	/*********************************************************************************************************

	 * below are the operations called by the automation to simulate the user interaction with the view

	 **********************************************************************************************************/
	

	public void goToSelectedElement(){
		if(lazyView instanceof CompileOrderView){
			 ((CompileOrderView)lazyView).gotoSelectedElement("default-tree");
		}
	}

	public void goToIncludeAction(){
		if(lazyView instanceof CompileOrderView){
			((CompileOrderView)lazyView).gotoIncludeAction();
		}
	}
	
	public void goToImportAction(){
		if(lazyView instanceof CompileOrderView){
			((CompileOrderView)lazyView).gotoImportAction();
		}
	}
	
	/**
	 * The flag is set before the action runs, so the action sees the new value.
	 */
	public void showOnlyFilesWithErrorsAction(){
		if(lazyView instanceof CompileOrderView){
			((CompileOrderView)lazyView).setShowFilesWithErrors(true);
		}
		((CompileOrderView)lazyView).getLazyTree().doAction(LazyTreeAction.SHOW_ONLY_FILES_WITH_ERRORS, new LazyTreeActionArguments(Objection.COMPILEORDER));
	}
	
	/**
	 * Both error and build-config filters are cleared, then the same show-only-errors action is
	 * run so the tree refilters with the cleared flags.
	 */
	public void showAllFiles(){
		if(lazyView instanceof CompileOrderView){
			((CompileOrderView)lazyView).setShowFilesWithErrors(false);
			((CompileOrderView)lazyView).setShowBuildConfigArgFiles(false);
		}
		((CompileOrderView)lazyView).getLazyTree().doAction(LazyTreeAction.SHOW_ONLY_FILES_WITH_ERRORS, new LazyTreeActionArguments(Objection.COMPILEORDER));
	}
	
	/**
	 * Sets the flag and then runs the build-config action so the tree picks up the change.
	 */
	public void showBuildConfigArgFilesAction(){
		if(lazyView instanceof CompileOrderView){
			((CompileOrderView)lazyView).setShowBuildConfigArgFiles(true);
		}
		((CompileOrderView)lazyView).getLazyTree().doAction(LazyTreeAction.SHOW_BUILD_CONFIG_ARG_FILES, new LazyTreeActionArguments(Objection.COMPILEORDER));
	}
	
	/**
	 * Collects the elements of those paths in the current view content that TreePath.isRoot
	 * accepts.
	 */
	public Object getRoots(){
		ArrayList<Object> result = new ArrayList<Object>();
		LazyTree lazyTree = getLazyTree();
		if(lazyTree == null){
			return result;
		}
		List<TreePath> testGetViewContent = lazyTree.getViewContent();
		if(testGetViewContent == null){
			return result;
		}
		for (TreePath path : testGetViewContent) {
			if(TreePath.isRoot(path)){
				result.add(path.getElement());
			}
		}
		return result;
	}


	/**
	 * Reads the count from the lazy tree, not from the model's totals.
	 */
	public int getElementCount() {
		LazyTree lazyTree = getLazyTree();
		if(lazyTree == null){
			return 0;
		}
		return lazyTree.testGetElementCount();
	}

	/**
	 * Returns whatever list each view type exposes for its compiled files.
	 */
	public List<IDVTElementWrapper> getCompiledFiles(){
		if(lazyView instanceof CompileOrderView){
			return ((CompileOrderView)lazyView).getCompiledFiles();
		}else if(lazyView instanceof QuickCompileOrderView){
			return ((QuickCompileOrderView)lazyView).getCompiledFiles();
		}
		return Collections.emptyList();
	}
	public ILabelProvider getLabelProvider(){
		return lazyView.getLabelProvider();
	}
	/**
	 * Returns the current label text for the full view and an empty string for any other view.
	 */
	public String getLabelInfo() {
		if(lazyView instanceof CompileOrderView){
			return ((CompileOrderView)lazyView).getLabelProjectInfo().getText();
		}
		return "";
	}

}
