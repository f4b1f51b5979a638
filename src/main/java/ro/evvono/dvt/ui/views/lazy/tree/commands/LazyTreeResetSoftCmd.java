package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;

/**
 * This command performs a soft reset of the tree iterator
 *
 */
public class LazyTreeResetSoftCmd extends LazyTreeCmd {

    /* Command arguments */
    private TextFilterObject filter;
    private boolean resetExpandState;

    public LazyTreeResetSoftCmd(LazyTreeStateLabel currentState, LazyTreeCmdArgs args) {
        super(currentState, args);
    }

    public LazyTreeResetSoftCmd(LazyTreeCmdArgs args) {
        super(args);
    }

    @Override
    protected void initArguments(LazyTreeCmdArgs args) {
        if (!(args instanceof LazyTreeResetSoftCmdArgs)) {
            return;
        }

        // Only set for LazyTreeResetSoftCmdArgs; otherwise the fields keep their defaults, a null
        // filter and false.
        filter = ((LazyTreeResetSoftCmdArgs) args).getFilter();
        resetExpandState = ((LazyTreeResetSoftCmdArgs) args).isResetExpandState();
    }

    /**
     * Soft-reset the lazy tree using the filter and expand state options
     *
     * @param treeIterator the iterator that contains the last tree paths, commands and the tree state
     */
    public void reset(AbstractTreeIterator treeIterator) {
        // No null check here: a null iterator throws, and with foreign argument types the filter
        // is null and the expand flag false.
        treeIterator.resetSoft(filter, resetExpandState);
    }
}
