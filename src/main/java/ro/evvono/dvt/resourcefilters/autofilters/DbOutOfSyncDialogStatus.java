/*
 * Result of the out-of-sync dialog; only CANCELLED reports a cancelled parse.
 */
package ro.evvono.dvt.resourcefilters.autofilters;

public enum DbOutOfSyncDialogStatus {
    OK,
    CANCELLED;

    public boolean isParseCancelled() {
        if (this == CANCELLED) {
            return true;
        }
        return false;
    }

}
