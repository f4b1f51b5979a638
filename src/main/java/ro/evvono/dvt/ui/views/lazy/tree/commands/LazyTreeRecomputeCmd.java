/*
 * Command that recomputes the tree contents through an AbstractTreeIterator, using flags copied
 * from its arguments.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;

public class LazyTreeRecomputeCmd extends LazyTreeCmd {
	
	private boolean isSearch;
	private boolean isCheckFirstPathToAddToTree;
	private boolean isComputeOnlyFirstElement;

	public LazyTreeRecomputeCmd(LazyTreeStateLabel label, LazyTreeCmdArgs args) {
		super(label, args);
	}

	public LazyTreeRecomputeCmd(LazyTreeCmdArgs args) {
		super(args);
	}

	@Override
	protected void initArguments(LazyTreeCmdArgs args) {
		// Any other argument type leaves all three flags at their default false.
		if (!(args instanceof LazyTreeRecomputeCmdArgs)){
			return;
		}
		isSearch = ((LazyTreeRecomputeCmdArgs) args).isSearch();
		isCheckFirstPathToAddToTree = ((LazyTreeRecomputeCmdArgs) args).isCheckFirstPathToAddToTree();
		isComputeOnlyFirstElement = ((LazyTreeRecomputeCmdArgs) args).isComputeOnlyFirstElement();
	}

	/**
	 * Only the path-check and first-element flags are forwarded; isSearch is not used here and is
	 * read by callers through isSearch().
	 */
	public void recompute(AbstractTreeIterator treeIterator, IProgressMonitor monitor) {
		treeIterator.recompute(isCheckFirstPathToAddToTree, isComputeOnlyFirstElement, monitor);
	}

	public boolean isSearch() {
		return isSearch;
	}
}
