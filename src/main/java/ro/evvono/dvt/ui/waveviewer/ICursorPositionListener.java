package ro.evvono.dvt.ui.waveviewer;

/**
 * Interface used for notifying when the waveform viewer current time cursor has been changed.
 */
public interface ICursorPositionListener {
    /**
     * Carries no position; listeners must read the new cursor time themselves.
     */
    public void notifyCursorPositionChanged();
}
