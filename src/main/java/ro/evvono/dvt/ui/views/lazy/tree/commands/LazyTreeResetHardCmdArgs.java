/*
 * Holds the nine settings for a hard tree reset. They are set once in the constructor and read by
 * LazyTreeResetHardCmd.initArguments through the getters.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

public class LazyTreeResetHardCmdArgs extends LazyTreeCmdArgs {
	
	private IDVTLazyView lazyView;
	private ExpandCollapseState state;
	private TreePath first;
	private TextFilterObject filter;
	private boolean resetExpandState;
	private boolean keepSelection;
	private boolean restorePaths;
	private boolean resetState;
	private boolean isResetMatchCache;

	/**
	 * The boolean parameters come in the order resetExpandState, resetState, keepSelection,
	 * restorePaths, isResetMatchCache. The getters are declared in a different order, so callers
	 * must match by name and not by position. No argument is checked for null.
	 */
	public LazyTreeResetHardCmdArgs(IDVTLazyView lazyView, ExpandCollapseState state, TreePath first, TextFilterObject filter, boolean resetExpandState, boolean resetState, boolean keepSelection, boolean restorePaths, boolean isResetMatchCache) {
		this.lazyView = lazyView;
		this.state = state;
		this.first = first;
		this.filter = filter;
		this.resetExpandState = resetExpandState;
		this.resetState = resetState;
		this.keepSelection = keepSelection;
		this.restorePaths = restorePaths;
		this.isResetMatchCache = isResetMatchCache;
	}
	
	public IDVTLazyView getLazyView() {
		return lazyView;
	}
	
	public ExpandCollapseState getState() {
		return state;
	}
	
	public TreePath getFirst() {
		return first;
	}
	
	public TextFilterObject getFilter() {
		return filter;
	}
	
	public boolean isResetExpandState() {
		return resetExpandState;
	}
	
	public boolean isKeepSelection() {
		return keepSelection;
	}
	
	public boolean isRestorePaths() {
		return restorePaths;
	}
	
	public boolean isResetState() {
		return resetState;
	}
	
	public boolean isResetMatchCache() {
		return isResetMatchCache;
	}
}
