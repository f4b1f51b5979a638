package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.ui.views.TextFilterObject;

/**
 * The arguments for the 'resetSoft' command
 *
 */
public class LazyTreeResetSoftCmdArgs extends LazyTreeCmdArgs {

    /** Filter used on reset */
    private TextFilterObject filter;
    /** Whether the expand state should be reset */
    private boolean resetExpandState;

    /**
     * Create the arguments
     * @param filter the filter used on reset
     * @param resetExpandState whether the expand state should be reset
     */
    public LazyTreeResetSoftCmdArgs(TextFilterObject filter, boolean resetExpandState) {
        // The filter is stored as given, including null, and handed to resetSoft unchanged.
        this.filter = filter;
        this.resetExpandState = resetExpandState;
    }

    /**
     * Get the filter from this arguments class
     *
     * @return the filter
     */
    public TextFilterObject getFilter() {
        return filter;
    }

    /**
     * Whether the iterator should reset the expand state
     *
     * @return true if and only if the expand state should be reset
     */
    public boolean isResetExpandState() {
        // Passed straight through to the iterator's resetSoft call as its second argument.
        return resetExpandState;
    }
}
