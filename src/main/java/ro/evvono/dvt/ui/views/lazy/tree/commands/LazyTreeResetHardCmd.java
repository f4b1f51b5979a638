/*
 * Command that hard-resets an AbstractTreeIterator. It copies the view, expand/collapse state,
 * first path, text filter and five reset flags from LazyTreeResetHardCmdArgs, then forwards them
 * all in a single resetHard call.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

public class LazyTreeResetHardCmd extends LazyTreeCmd {
	
	private IDVTLazyView lazyView;
	private ExpandCollapseState state;
	private TreePath first;
	private TextFilterObject filter;
	private boolean isResetExpandState;
	private boolean isKeepSelection;
	private boolean isRestorePaths;
	private boolean isResetState;
	private boolean isResetMatchCache;

	public LazyTreeResetHardCmd(LazyTreeStateLabel label, LazyTreeCmdArgs args) {
		super(label, args);
	}

	public LazyTreeResetHardCmd(LazyTreeCmdArgs args) {
		super(args);
	}
	
	@Override
	protected void initArguments(LazyTreeCmdArgs args) {
		// Any other argument type leaves every field null or false, and reset then forwards those
		// defaults.
		if (!(args instanceof LazyTreeResetHardCmdArgs)) {
			return;
		}
		LazyTreeResetHardCmdArgs resetHardArgs = (LazyTreeResetHardCmdArgs) args;
		lazyView = resetHardArgs.getLazyView();
		state = resetHardArgs.getState();
		first = resetHardArgs.getFirst();
		filter = resetHardArgs.getFilter();
		isResetExpandState = resetHardArgs.isResetExpandState();
		isKeepSelection = resetHardArgs.isKeepSelection();
		isRestorePaths = resetHardArgs.isRestorePaths();
		isResetState = resetHardArgs.isResetState();
		isResetMatchCache = resetHardArgs.isResetMatchCache();
	}

	/**
	 * resetHard takes isResetState before isKeepSelection, which differs from the field order, so
	 * match by name when editing this call.
	 */
	public void reset(AbstractTreeIterator treeIterator, IProgressMonitor monitor) {
		treeIterator.resetHard(lazyView, state, first, filter, isResetExpandState, isResetState, isKeepSelection, isRestorePaths, isResetMatchCache, monitor);
	}
}
