/*
 * Counts signal edges between the two waveform cursors as a background job and shows the result in
 * a popup. run() checks the licence and then calls startCountingJob. That method checks on the
 * calling thread that both cursors are placed and that the signal tree exists, then cancels
 * earlier counts and schedules a new Job. The job takes the first selected signal, widens the
 * parser's time limits to cover the cursor span and builds an EdgesMetrics. If the job was not
 * cancelled, it stores that result for getEdgesMetrics and opens the popup through the Display.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitChildSignal;

public class WaveViewerCountEdgesAction extends Action {

    /**
     * Source of the canvas, the signal tree and any counting job the view itself holds.
     */
    private WaveViewerSignalTableView signalsView;

    /**
     * Written by the background job only after a count finishes without being cancelled, so it
     * stays null until the first such count.
     */
    private EdgesMetrics edgesMetrics;

    /** The last counting job started by this action. */
    private Job lastCountEdgesJob;

    public WaveViewerCountEdgesAction(WaveViewerSignalTableView signalsView) {
        this.signalsView = signalsView;

        setToolTipText("Count Edges");
        setImageDescriptor(DVTImages.WAVE_COUNT_EDGES);

    }

    protected void startCountingJob() {

        // This is captured on the calling thread because the job runs off the UI thread, where
        // Display.getCurrent() returns null; the popup later uses it to find the active shell.
        Display display = Display.getCurrent();

        WCanvas canvas = signalsView.getCanvas();
        WViewport viewport = canvas.getViewport();
        if (viewport == null) return;

        // The cursors must exist
        WCursor primaryCursor = viewport.getPrimaryCursor();
        if (primaryCursor == null) return;
        // Cursor times are copied into locals, so the job uses the span as it was when the action
        // ran, even if the cursors move later.
        long primaryCursorTime = primaryCursor.getTime();
        // A cursor time of DEFAULT_CURSORS_TIME is treated as "not placed"; counting needs both
        // cursors set.
        if (primaryCursorTime == DVTVCDUtilsCommon.DEFAULT_CURSORS_TIME) return;

        WCursor secondaryCursor = viewport.getSecondaryCursor();
        if (secondaryCursor == null) return;
        long secondaryCursorTime = secondaryCursor.getTime();
        if (secondaryCursorTime == DVTVCDUtilsCommon.DEFAULT_CURSORS_TIME) return;

        // The parser may be null; that case is handled inside the job, which then ends with
        // CANCEL_STATUS.
        DVTVCDParser vcdParser = canvas.getProvider();
        LazyTree signalsViewTree = signalsView.getLazyTree();
        if (signalsViewTree == null) return;

        // Only one count runs at a time: any earlier job kept by the view or started by this
        // action is cancelled before a new one is built.
        Job countEdgesJob = signalsView.getCountEdgesJob();
        if (countEdgesJob != null) {
            countEdgesJob.cancel();
        }
        if (lastCountEdgesJob != null) {
            lastCountEdgesJob.cancel();
        }

        countEdgesJob = new Job("Counting Edges") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                if (vcdParser == null) return Status.CANCEL_STATUS;
                DVTVCDModel vcdModel = vcdParser.getVcdModel();
                if (vcdModel == null) return Status.CANCEL_STATUS;

                // The selection is read when the job runs, not when it is scheduled, and only the
                // first selected path is used.
                List<TreePath> selections = signalsViewTree.getSelections();
                if (selections == null || selections.isEmpty()) return Status.CANCEL_STATUS;

                WSignalsTableElement signalsTableElement = DVTVCDUtils.getSignalsTableElement(selections.get(0));

                WSignalsTableElement element = signalsTableElement;
                if (!(element instanceof WSignalsTableSignal)) return Status.CANCEL_STATUS;
                WSignalsTableSignal signalsTableSignal = (WSignalsTableSignal) element;
                if ((element = signalsTableElement) != signalsTableSignal) return Status.CANCEL_STATUS;

                LinkedHashMap<String, DVTVCDSignalWrapper> signalsById = vcdModel.getSignalsByModelId();
                if (signalsById == null || signalsById.isEmpty()) return Status.CANCEL_STATUS;

                String selectionVcdId = ((WSignalsTableSignal) signalsTableElement).getVcdId();
                DVTVCDSignalWrapper selectionSignalWrapper = signalsById.get(selectionVcdId);
                if (selectionSignalWrapper == null) return Status.CANCEL_STATUS;

                // Compute the cursors low time and high time (just in case they were inverted)
                long cursorsLowTime = (primaryCursorTime <= secondaryCursorTime) ? primaryCursorTime
                        : secondaryCursorTime;
                long cursorsHighTime = (primaryCursorTime <= secondaryCursorTime) ? secondaryCursorTime
                        : primaryCursorTime;

                // New limits to extend the parsed data to
                long diagramLowerTimeLimit = vcdParser.getDiagramLowerTimeLimit();
                long diagramUpperTimeLimit = vcdParser.getDiagramUpperTimeLimit();
                // The limits only ever grow. For example, limits of 0..300 with cursors at
                // 200..500 become 0..500, and limits that already cover the cursors stay as they
                // are.
                diagramLowerTimeLimit = (cursorsLowTime < diagramLowerTimeLimit) ? cursorsLowTime
                        : diagramLowerTimeLimit;
                diagramUpperTimeLimit = (cursorsHighTime > diagramUpperTimeLimit) ? cursorsHighTime
                        : diagramUpperTimeLimit;

                // Update the parsed data limits and the waveform viewer
                vcdParser.setDiagramTimeLimits(diagramLowerTimeLimit, diagramUpperTimeLimit);
                // This is called before the metrics are built, so the count works on a model
                // updated to the widened limits.
                vcdParser.updateModel();

                // The bit width comes as text; Integer.parseInt throws NumberFormatException if it
                // is not a decimal integer.
                int signalBitwidth = Integer.parseInt(selectionSignalWrapper.getBitWidth());
                // A single-bit child signal is counted as one bit wide
                if (signalsTableSignal instanceof WSignalsTableSingleBitChildSignal) {
                    signalBitwidth = 1;
                }

                // Only the unit's name is kept; it is shown next to the time span in the popup.
                DVTVCDUtilsCommon.TimeScales timescale = viewport.getTimescale();
                String timeUnit = timescale.getName();
                EdgesMetrics metrics = new EdgesMetrics(cursorsLowTime, cursorsHighTime, timeUnit, signalBitwidth,
                        selectionSignalWrapper, signalsTableSignal);

                // The computation takes no monitor, so a cancelled job still runs it fully. The
                // check afterwards only stops the result from being stored or shown.
                metrics.computeMetrics();
                if (monitor.isCanceled()) return Status.CANCEL_STATUS;
                edgesMetrics = metrics;


                // SWT widgets must be created on the UI thread, so the popup is queued with
                // asyncExec.
                Display.getDefault().asyncExec(() -> new WaveViewerCountEdgesPopup(display.getActiveShell(),
                        signalsTableElement.getName(), metrics).open()

                );

                return Status.OK_STATUS;
            }
        };
        // The job is kept so the next call can cancel it; the view's own job from getCountEdgesJob
        // is cancelled separately.
        lastCountEdgesJob = countEdgesJob;
        countEdgesJob.schedule();
    }

    @Override
    public void run() {

        // Without a licence for this canvas, the action does nothing.
        if (!DVTVCDUtils.getInstance().hasLicense(signalsView.getCanvas())) return;

        startCountingJob();
    }

    /**
     * Returns null until a count has completed without being cancelled; after that, it returns the
     * most recent such result.
     */
    public EdgesMetrics getEdgesMetrics() {
        return edgesMetrics;
    }
}
