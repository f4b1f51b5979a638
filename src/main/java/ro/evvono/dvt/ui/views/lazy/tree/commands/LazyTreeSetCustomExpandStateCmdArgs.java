package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.ui.views.lazy.tree.CustomExpandStateInfo;

/**
 * The arguments for the 'customExpand' command
 *
 */
public class LazyTreeSetCustomExpandStateCmdArgs extends LazyTreeCmdArgs {

    /** Custom expand state information for the iterator */
    private CustomExpandStateInfo customExpandCollapsedState;

    /**
     * Create the state
     * @param customExpandCollapsedState custom expand arguments
     */
    public LazyTreeSetCustomExpandStateCmdArgs(CustomExpandStateInfo customExpandCollapsedState) {
        // Stored as given, including null; the command forwards it without checking.
        this.customExpandCollapsedState = customExpandCollapsedState;
    }

    /**
     * @return the custom expand collapsed state
     */
    public CustomExpandStateInfo getCustomExpandCollapsedState() {
        // The command always pairs this info with the COLLAPSED state when applying it.
        return customExpandCollapsedState;
    }
}
