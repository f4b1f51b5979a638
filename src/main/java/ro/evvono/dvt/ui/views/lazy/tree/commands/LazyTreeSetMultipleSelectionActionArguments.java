package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.List;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * The arguments for the 'setMultipleSelection' action
 *
 */
public class LazyTreeSetMultipleSelectionActionArguments extends LazyTreeActionArguments {

    /** List of selections that shall be given to the TreeIterator (the viewer selections) */
    private List<TreePath> selectedTreePaths;

    /**
     * Create the selection
     * @param selectedTreePaths the list of selections to be given to the primary iterator
     * @param objection Actions are set with objection to ensure that 2 actions are not running at the same time
     */
    public LazyTreeSetMultipleSelectionActionArguments(List<TreePath> selectedTreePaths, Objection objection) {
        super(objection);
        // The list is kept by reference, so later changes by the caller show through the getter.
        this.selectedTreePaths = selectedTreePaths;
    }

    /**
     * @return Data from this arguments class; list of selections to be given to the TreeIterator
     */
    public List<TreePath> getSelectedTreePaths() {
        // Returns the same list instance received in the constructor.
        return selectedTreePaths;
    }
}
