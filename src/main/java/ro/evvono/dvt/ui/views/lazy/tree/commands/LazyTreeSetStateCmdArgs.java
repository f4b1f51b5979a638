package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * The arguments for the 'setState' command
 *
 */
public class LazyTreeSetStateCmdArgs extends LazyTreeCmdArgs {

    /** Tree path sent to this state */
    private TreePath treePath;
    /** State for the tree path */
    private ExpandCollapseState state;

    /**
     * Create the state
     * @param treePath tree path that is needed by the tree iterator
     * @param state the state for the tree path
     */
    public LazyTreeSetStateCmdArgs(TreePath treePath, ExpandCollapseState state) {
        // Both values are stored as given, null included.
        this.treePath = treePath;
        this.state = state;
    }

    /**
     * Get the tree path from this arguments object
     *
     * @return the tree path
     */
    public TreePath getTreePath() {
        return treePath;
    }

    /**
     * Get the state for the given tree path
     *
     * @return the state of the tree path
     */
    public ExpandCollapseState getState() {
        // Applied by the iterator to the path returned by getTreePath.
        return state;
    }

}
