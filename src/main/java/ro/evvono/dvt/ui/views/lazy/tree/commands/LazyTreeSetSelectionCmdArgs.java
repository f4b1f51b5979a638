package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.TreeSelectionMode;

/**
 * The arguments for the 'setSelection' command
 *
 */
public class LazyTreeSetSelectionCmdArgs extends LazyTreeCmdArgs {

    /** Tree path given as selection */
    private TreePath givenPath;
    /** Selection mode for this command */
    private TreeSelectionMode selectionMode;
    /** Whether the selection should be fired to the application */
    private boolean isFireSelection;

    /**
     * Create the state
     * @param selectionMode selection mode used by the tree iterator to perform the command
     * @param isFireSelection whether the selection should be fired to the application
     */
    public LazyTreeSetSelectionCmdArgs(TreeSelectionMode selectionMode, boolean isFireSelection) {
        // No given path is stored here; with mode GIVEN this leaves it null, so the command
        // selects nothing.
        this.selectionMode = selectionMode;
        this.isFireSelection = isFireSelection;
    }

    /**
     * Create the state
     * @param givenPath tree path that is wanted to be set as selection
     * @param isFireSelection whether the selection should be fired to the application
     */
    public LazyTreeSetSelectionCmdArgs(TreePath givenPath, boolean isFireSelection) {
        // Supplying a path always implies GIVEN mode.
        this.selectionMode = TreeSelectionMode.GIVEN;
        this.givenPath = givenPath;
        this.isFireSelection = isFireSelection;
    }

    /**
     * Get the selection tree path that is given
     * @return the selection given tree path
     */
    public TreePath getGivenSelection() {
        return givenPath;
    }

    /**
     * Get selection mode from this arguments
     * @return the selection mode for the iterator command
     */
    public TreeSelectionMode getSelectionMode() {
        return selectionMode;
    }

    /**
     * @return true if and only if the given selection path should be fired to the application
     */
    public boolean isFireSelection() {
        // Read by the command; false updates only the iterator and never notifies UI listeners.
        return isFireSelection;
    }

}
