package ro.evvono.dvt.ui.views.lazy.tree.commands;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Command that sets a state for a given path
 *
 */
public class LazyTreeSetStateCmd extends LazyTreeCmd {

    /* Command arguments */
    private TreePath treePath;
    private ExpandCollapseState state;

    public LazyTreeSetStateCmd(LazyTreeStateLabel currentState, LazyTreeCmdArgs args) {
        super(currentState, args);
    }

    public LazyTreeSetStateCmd(LazyTreeCmdArgs args) {
        super(args);
    }

    @Override
    protected void initArguments(LazyTreeCmdArgs args) {
        if (!(args instanceof LazyTreeSetStateCmdArgs)) {
            return;
        }

        // Only set for LazyTreeSetStateCmdArgs; otherwise the fields stay null.
        treePath = ((LazyTreeSetStateCmdArgs) args).getTreePath();
        state = ((LazyTreeSetStateCmdArgs) args).getState();
    }

    /**
     * Set the state for the given tree path
     *
     * @param treeIterator the iterator that contains the last tree paths, commands and the tree state
     */
    public void setState(AbstractTreeIterator treeIterator, IProgressMonitor monitor) {
        // The path, state and monitor are forwarded unchecked; with foreign argument types the
        // path and state are null.
        treeIterator.setState(treePath, state, monitor);
    }
}
