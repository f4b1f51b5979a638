/*
 * Drives a QuickQueryView's lazy tree from tests. It uses the model's cached paths as the view
 * content and finds the first path whose last segment equals the given name. It then walks the SWT
 * tree items segment by segment to the matching item. Finally it selects that item in the widget
 * and the lazy tree and fires a selection event.
 */
package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Methods used to check the {@link QuickQueryView}.
 */
public class QuickQueryTestUtils implements ILazyTreeTestUtils {
	
	private QuickQueryView lazyView;
	
	public QuickQueryTestUtils(QuickQueryView lazyView) {
		this.lazyView = lazyView;
	}

	@Override
	public LazyTree getLazyTree() {
		return lazyView.getLazyTree();
	}

	@Override
	public Tree testGetViewTree() {
		LazyTree lazyTree = getLazyTree();
		if(lazyTree != null) {
			return lazyTree.getTree();
		}
		return null;
	}

	/**
	 * @param name  the name of the element that needs to be selected
	 * @param num   not used by this view
	 */
	@Override
	public boolean selectInLazyTree(String name, int num) {
		TreePath searchedPath = null;
		// Only paths already collected by the model are searched, and a name with no match throws
		// rather than returning false.
		for(TreePath path : getViewContent()) {
			String instanceName = path.getLastSegment();
			if(instanceName != null && instanceName.equals(name)) {
				searchedPath = path;
				break;
			}
		}
		if(searchedPath == null) {
			throw new RuntimeException("Unable to select non-existing node " + name);
		}
		Tree viewTree = testGetViewTree();
		if(viewTree == null) {
			return false;
		}
		TreeItem[] treeItems = viewTree.getItems();
		TreeItem selection = null;
		for(String segment : searchedPath.getSegments()) {
			// The reset makes the final value reflect only the last segment's match, so a miss
			// there reaches the throw below.
			selection = null;
			for(TreeItem candidate : treeItems) {
				Object data = candidate.getData();
				if(!(data instanceof TreePath)) {
					return false;
				}
				if(((TreePath) data).getLastSegment().equals(segment)) {
					treeItems = candidate.getItems();
					selection = candidate;
					break;
				}
			}
		}
		if(selection == null) {
			throw new RuntimeException("Unable to select non-existing node " + 
					DVTStringUtil.join(searchedPath.getSegments(), "/"));
		}
		viewTree.setSelection(selection);
		testSetSelection(searchedPath);
		viewTree.showSelection();
		// Listeners are notified explicitly because setting an SWT tree's selection from code does
		// not fire selection events.
		viewTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
		return true;
	}

	@Override
	public Objection getObjection() {
		return Objection.QUICK_QUERY;
	}

	@Override
	public IDVTLazyView getLazyView() {
		return lazyView;
	}

	@Override
	public List<TreePath> getViewContent() {
		return lazyView.getModel(QuickQueryModel.class).testGetAllTreePaths();
	}

	@Override
	public void testSetSelection(TreePath path) {
		LazyTree lazyTree = getLazyTree();
		if(lazyTree != null) {
			lazyTree.testSetSelection(path);
		}
	}
	
}
