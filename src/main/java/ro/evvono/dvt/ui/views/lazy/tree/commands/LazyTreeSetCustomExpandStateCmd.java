package ro.evvono.dvt.ui.views.lazy.tree.commands;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.CustomExpandStateInfo;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;

/**
 * Command that sets custom expand states for an iterator
 *
 */
public class LazyTreeSetCustomExpandStateCmd extends LazyTreeCmd {

    /* Command arguments */
    private CustomExpandStateInfo customExpandArguments;

    public LazyTreeSetCustomExpandStateCmd(LazyTreeStateLabel currentState, LazyTreeCmdArgs args) {
        super(currentState, args);
    }

    public LazyTreeSetCustomExpandStateCmd(LazyTreeCmdArgs args) {
        super(args);
    }

    @Override
    protected void initArguments(LazyTreeCmdArgs args) {
        if (!(args instanceof LazyTreeSetCustomExpandStateCmdArgs)) {
            return;
        }

        // Only set for LazyTreeSetCustomExpandStateCmdArgs; otherwise it stays null and null is
        // passed to the iterator.
        customExpandArguments = ((LazyTreeSetCustomExpandStateCmdArgs) args).getCustomExpandCollapsedState();
    }

    /**
     * Set custom expand arguments on the iterator
     *
     * @param treeIterator the iterator that contains the last tree paths, commands and the tree state
     */
    public void setCustomExpandAruguments(AbstractTreeIterator treeIterator, IProgressMonitor monitor) {
        // Set custom expand state for the iterator
        treeIterator.customExpandTreePaths(customExpandArguments, ExpandCollapseState.COLLAPSED);
    }
}
