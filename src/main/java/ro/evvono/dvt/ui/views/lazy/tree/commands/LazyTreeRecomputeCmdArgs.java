/*
 * Holds the three recompute flags that LazyTreeRecomputeCmd.initArguments reads; they are set only
 * in the constructors.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

public class LazyTreeRecomputeCmdArgs extends LazyTreeCmdArgs {

	private boolean isSearch;
	private boolean isCheckFirstPathToAddToTree;
	private boolean isComputeOnlyFirstElement;

	/**
	 * The two-flag form sets isComputeOnlyFirstElement to false.
	 */
	public LazyTreeRecomputeCmdArgs(boolean isSearch, boolean isCheckFirstPathToAddToTree) {
		this(isSearch, isCheckFirstPathToAddToTree, false);
	}

	public LazyTreeRecomputeCmdArgs(boolean isSearch, boolean isCheckFirstPathToAddToTree, boolean isComputeOnlyFirstElement) {
		this.isSearch = isSearch;
		this.isCheckFirstPathToAddToTree = isCheckFirstPathToAddToTree;
		this.isComputeOnlyFirstElement = isComputeOnlyFirstElement;
	}

	public boolean isSearch() {
		return isSearch;
	}

	public boolean isCheckFirstPathToAddToTree() {
		return isCheckFirstPathToAddToTree;
	}
	
	public boolean isComputeOnlyFirstElement() {
		return isComputeOnlyFirstElement;
	}

}
