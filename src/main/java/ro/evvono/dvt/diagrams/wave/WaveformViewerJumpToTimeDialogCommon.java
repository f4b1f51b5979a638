package ro.evvono.dvt.diagrams.wave;

import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.views.DVTPopupDialog;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * Common part of the jump to time popup dialogs, that will jump to a specified X value in wave viewer.
 * 
 * @see WaveformViewerJumpToTimeDialog
 */
public abstract class WaveformViewerJumpToTimeDialogCommon extends DVTPopupDialog {

    /**
     * @param parent
     *            the parent shell, or null to create a top-level shell
     * @param shellStyle
     *            the shell style, a bit-wise OR of SWT#CLOSE, SWT#MIN, SWT#MAX, and SWT#RESIZE
     * @param takeFocusOnOpen
     *            true to take focus on open; false otherwise
     * @param persistSize
     *            true to persist the size of the dialog, ie. store/retrieve from preferences
     * @param persistLocation
     *            true to persist the location of the dialog, ie. store/retrieve from preferences
     * @param showDialogMenu
     *            true to show dialog menu for changing settings, false otherwise
     * @param showPersistActions
     *            true to show persist actions in the title area toolbar
     * @param titleText
     *            the text that will be displayed as the title
     * @param infoText
     *            the text that will be displayed as additional information; if null no such text will be displayed
     */
    protected WaveformViewerJumpToTimeDialogCommon(Shell parent, int shellStyle, boolean takeFocusOnOpen, boolean persistSize, boolean persistLocation, boolean showDialogMenu, boolean showPersistActions, String titleText, String infoText) {
        super(parent, shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu, showPersistActions, titleText, infoText);
    }

    /**
     * Make sure that the selected specific value in the time unit from the vcd file is visible in the waveform viewer on the
     * screen
     */
    protected void jumpToTime(long time, WCanvas canvas) {
        WViewport viewPort = canvas.getViewport();
        if (viewPort == null) {
            return;
        }

        // Keeps the current zoom width; the jump only pans the window around the chosen time.
        long timeUnitsOnScreen = viewPort.getHighestVisibleTime() - viewPort.getLowestVisibleTime();
        DVTVCDParser provider = canvas.getProvider();
        if (provider == null) {
            return;
        }
        long lastTimeFromVcd = provider.getLastTimeFromVcd();

        // Added the 'zoom out' effect using the last time offset so we can select the last time unit;
        long lastVisibleTime = lastTimeFromVcd + viewPort.getLastTimeOffset();

        // Times past the end are ignored, while times before the first time are still accepted and
        // clamped on the left.
        if (time > lastTimeFromVcd) {
            return;
        }

        // Centres the window on the time, e.g. time 500 with 200 units on screen gives 400..600,
        // unless that starts before the first time.
        long leftTimeStamp = Math.max(provider.getFirstTimeFromVcd(), time - timeUnitsOnScreen / 2);
        long rightTimeStamp = Math.min(leftTimeStamp + timeUnitsOnScreen, lastVisibleTime);

        // When the window hits the right edge it is shifted left to keep its width, e.g. last
        // visible 1000 and width 200 gives 800..1000; this may start before the first time.
        if (rightTimeStamp == lastVisibleTime) {
            leftTimeStamp = lastVisibleTime - timeUnitsOnScreen;
        }

        viewPort.zoomToFitTimes(leftTimeStamp, rightTimeStamp);
        // The cursor is set after zooming so it lands inside the new visible range.
        viewPort.getPrimaryCursor().setFixedTime(time, viewPort);
        viewPort.updateTableValues();
        // Refreshes the log viewer button, whose state depends on the cursor just placed.
        DVTVCDUtils.getInstance().updateLogViewerActionButton(canvas);
    }
}
