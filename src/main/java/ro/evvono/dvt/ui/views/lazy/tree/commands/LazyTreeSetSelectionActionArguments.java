package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * The arguments for the 'setSelection' action
 *
 */
public class LazyTreeSetSelectionActionArguments extends LazyTreeActionArguments {

    /** Selection that shall be given to the TreeIterator (the viewer selection) */
    private TreePath selectedTreePath;

    /**
     * Create the selection
     * @param selectedTreePath identifies the node to selection
     * @param objection Actions are set with objection to ensure that 2 actions are not running at the same time
     */
    public LazyTreeSetSelectionActionArguments(TreePath selectedTreePath, Objection objection) {
        super(objection);
        // The path is stored as given, null included.
        this.selectedTreePath = selectedTreePath;
    }

    /**
     * @return Data from this arguments class; selection to be given to the TreeIterator
     */
    public TreePath getSelectedTreePath() {
        // Handed to the iterator as the viewer's single selection.
        return selectedTreePath;
    }
}
