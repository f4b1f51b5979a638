/*
 * Measures how many rows the lazy tree shows and hands that count to a tree iterator as its target
 * window size. The work runs on the UI thread through syncExec, which blocks the calling thread
 * until it is done.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeUtils;

public class LazyTreeComputeTreeSizeCmd extends LazyTreeCmd {

	public LazyTreeComputeTreeSizeCmd(LazyTreeCmdArgs args) {
		super(args);
	}
	
		
	/**
	 * This command takes no arguments.
	 */
	@Override
	protected void initArguments(LazyTreeCmdArgs args) {
		
	}

		
	public void setTreeSize(LazyTree tree, AbstractTreeIterator iterator, IProgressMonitor monitor) {
		java.lang.Runnable runnable = () -> {
  			iterator.setTargetWindowSize(getRows(tree), monitor);
  		};
		Display.getDefault().syncExec(runnable);
	}
	
	private int getRows(LazyTree lazyTree) {
        // Test modes skip measuring: full-size asks for every node, fixed-size for a configured
        // count.
        if (TestHelper.isTestMode() && TestHelper.isComputingFullSizeLazyTree()) {
            return Integer.MAX_VALUE;
        }

        if (TestHelper.isTestMode() && TestHelper.isComputingFixedSizeLazyTree()) {
            return TestHelper.getLazyTreeNodesFixedSize();
        }
        Tree tree = lazyTree.getTree();
        if(tree == null || tree.isDisposed()) {
        	// A missing or disposed tree yields zero rows.
        	return 0;
        }

        int stackCompositeHeight = lazyTree.getStackComposite().getSize().y;
        // A cached item height is preferred and zero falls back to the tree's own, e.g. 600 / 24 =
        // 25 rows, or 24 when column headers take a row.
        int itemHeight = LazyTreeUtils.treeItemHeight;
        if(itemHeight == 0){
        	itemHeight = tree.getItemHeight(); 
        }
        int treeSize = stackCompositeHeight / itemHeight;
        // for trees with columns, the first line is used to display headers
        if(tree.getColumnCount() > 1) {
        	treeSize--;
        }
        return treeSize;
    }
}
