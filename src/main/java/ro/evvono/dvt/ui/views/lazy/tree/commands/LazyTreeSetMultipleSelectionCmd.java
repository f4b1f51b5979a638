package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Command that sets new selections list for the iterators
 * This may be used by views that need multiple selection directly for tree paths
 *
 */
public class LazyTreeSetMultipleSelectionCmd extends LazyTreeCmd {

    /* Command arguments */
    /** List of selected tree paths sent by the viewer */
    private List<TreePath> givenSelections;

    public LazyTreeSetMultipleSelectionCmd(LazyTreeStateLabel currentState, LazyTreeCmdArgs args) {
        super(currentState, args);
    }

    public LazyTreeSetMultipleSelectionCmd(LazyTreeCmdArgs args) {
        super(args);
    }

    @Override
    protected void initArguments(LazyTreeCmdArgs args) {
        if (!(args instanceof LazyTreeSetMultipleSelectionCmdArgs)) {
            return;
        }

        // Stays null for any other argument type, which turns setSelections into a no-op.
        givenSelections = ((LazyTreeSetMultipleSelectionCmdArgs) args).getGivenSelections();
    }

    /**
     * Set the selections list on the iterator, if it supports multiple selection
     * @param treeIterator the tree iterator from the application that the command is referring to
     */
    public void setSelections(AbstractTreeIterator treeIterator) {
        // Iterators without multiple-selection support ignore this command silently.
        if (!(treeIterator instanceof MultipleSelectionTreeIterator)) {
            return;
        }

        // A null or empty list leaves the existing selections unchanged; it never clears them.
        if (givenSelections != null && !givenSelections.isEmpty()) {
            ((MultipleSelectionTreeIterator) treeIterator).setSelections(givenSelections);
        }
    }

}
