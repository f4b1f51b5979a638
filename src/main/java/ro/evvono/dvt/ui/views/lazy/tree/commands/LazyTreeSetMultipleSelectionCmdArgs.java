package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * The arguments for the 'setMultipleSelection' command
 *
 */
public class LazyTreeSetMultipleSelectionCmdArgs extends LazyTreeCmdArgs {

    /** List of selected tree paths sent by the viewer */
    private List<TreePath> givenPaths;

    /**
     * Create the state
     * @param givenPaths tree paths that are needed by the tree iterator
     */
    public LazyTreeSetMultipleSelectionCmdArgs(List<TreePath> givenPaths) {
        // Kept by reference; the command reads it only once it is executed.
        this.givenPaths = givenPaths;
    }

    /**
     * Get the list of given selections from this arguments object
     *
     * @return the given selections
     */
    public List<TreePath> getGivenSelections() {
        return givenPaths;
    }
}
