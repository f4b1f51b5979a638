/*
 * Builds every drawable piece of one waveform-canvas frame once, at construction, from the canvas
 * and its viewport: the background, the zoom-drag highlight, the time axis, one wave per row from
 * the abstract computeWaves, markers, cursors and the cursor delta-time readout. paint then draws
 * these pieces back to front. The public and protected helpers turn a signal's modification stream
 * into a TreeMap from visible time to value, and turn such a map into wave line elements. Changes
 * closer than 3 pixels are collapsed between a DVT_WAVE_OPTIM_START entry and a DVT_WAVE_OPTIM_END
 * entry that carries the last value, and the wave builders draw these as filled blocks. Each X
 * position comes from computeTimeRelativeX.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WMarker;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.LatestTaskOnlyScheduler;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarClockInfo;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarModificationByTime;
import ro.evvono.dvt.ui.waveviewer.DVTVarModifQueue;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitSignal;

public abstract class WDModelCommon implements IWDModel {
    /**
     * Source of the size, viewport, data provider and signals table view that the compute methods
     * read.
     */
    protected WCanvas canvas;

    /**
     * Full-canvas rectangle that is painted first and returned by getCanvasBackground.
     */
    private DRectangle canvasBackground;
    /**
     * Null unless a zoom drag with a nonzero width was in progress at construction.
     */
    private DRectangle zoomSelectionHighlight;

    /**
     * Never null, because computeTimeAxis returns an axis on every path.
     */
    private WDTimeAxis timeAxis;
    /**
     * Built by computeWaves. paint walks it twice: first for the row backgrounds, later for the
     * traces.
     */
    private List<WDWave> waves;
    private List<WDMarker> markers;
    /**
     * Holds zero, one or two cursors, ordered so the cursor that should appear on top comes last.
     */
    private List<WDCursor> cursors;
    /**
     * Null when there is no viewport, when either cursor time is negative, or when both cursors
     * lie on the same side outside the visible range. Painting checks for null first.
     */
    private WDCursorsDeltaTime cursorsDeltaTime;
    /**
     * Handed back as the same Set instance by getVisibleSignals, not as a copy.
     */
    protected Set<String> visibleSignals;

    protected LatestTaskOnlyScheduler latestOnlyScheduler;

    /**
     * Implements the creation of a WDiagramObject.
     *
     * @param canvas The canvas on which the signals are drawn
     */
    protected WDModelCommon(WCanvas canvas, Set<String> visibleSignals,
                            LatestTaskOnlyScheduler latestOnlyScheduler) {
        // These three fields are assigned before any compute call. The computations read canvas,
        // and an override of computeWaves may need the other two.
        this.canvas = canvas;
        this.visibleSignals = visibleSignals;
        this.latestOnlyScheduler = latestOnlyScheduler;
        canvasBackground = computeCanvasBackground();
        zoomSelectionHighlight = computeZoomSelectionHighlight();
        timeAxis = computeTimeAxis();
        // computeWaves is abstract and runs inside this superclass constructor. In Java a
        // subclass's field initialisers and constructor body run only after this returns, so an
        // override sees its own subclass fields at their default values.
        waves = computeWaves();
        markers = computeMarkers();
        cursors = computeCursors();
        cursorsDeltaTime = computeCursorsDeltaTime();
    }

    /**
     * Covers the canvas from (0,0) to its current size. The fill is the theme background color;
     * the outline is black on a dark theme and light gray otherwise.
     */
    private DRectangle computeCanvasBackground() {
        Point canvasSize = canvas.getSize();
        DRectangle canvasBackground = new DRectangle(0, 0, canvasSize.x, canvasSize.y);
        canvasBackground.setFillColor(DVTVCDUtils.getInstance().getBackgroundColor(canvas));
        canvasBackground.setLineColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.BLACK :
                DVTVCDUtils.LIGHT_THEME_GRAY);

        return canvasBackground;
    }

    /**
     * Lays out a horizontal axis at half the selected-signals table height, from the times-text
     * offset to the viewport's last drawable X. A fixed label marks the lowest visible time at the
     * left, and another marks the highest visible time plus one at the right. Between them a tick
     * is placed every tenth of the label interval. Ticks on multiples of the label interval become
     * labels, and a label that would collide with either end label is drawn as a full-height
     * marking instead.
     */
    private WDTimeAxis computeTimeAxis() {
        WViewport viewport = canvas.getViewport();
        int xOffest = viewport.getTimesTextXOffset();
        int x = xOffest;
        int y = canvas.getSelectedSignalsTableHeight() / 2;
        int maxX = viewport.getMaxXToDrawAt();
        WDTimeAxis timeAxis = new WDTimeAxis(x, y, maxX, y);

        DVTVCDUtilsCommon.TimeScales timescale = viewport.getTimescale();
        long lowestVisibleTime = viewport.getLowestVisibleTime();

        long time = lowestVisibleTime;
        Point canvasSize = canvas.getSize();
        DText startTimeAxisLabel =
                timeAxis.addTimeAxisLabel(x, y, canvasSize.y, time, timescale).getLabel();
        DText endTimeAxisLabel =
                timeAxis.addEndTimeAxisLabel(maxX, y, viewport.getHighestVisibleTime() + 1,
                        timescale).getLabel();
        // The label interval comes from the viewport and decides which ticks get text.
        long timeAxisLabelInterval = viewport.getTimeLabelInterval();
        // This is integer division, so a label interval below 10 gives 0. The ticks then advance
        // one time unit at a time, and every tick takes one of the label or full-marking branches
        // in the loop.
        long timeAxisMarkingInterval = timeAxisLabelInterval / 10;

        // Add extra time units to make the first declared label be drawn on a
        // multiple of this object's timeLabelInterval
        long timeUntilNextMarking = 1;
        // Example: a marking interval of 10 and a lowest visible time of 37 give 10 - 7 = 3, so
        // the first tick lands on 40. A start already on 40 skips a whole interval, to 50.
        if (timeAxisMarkingInterval != 0)
            timeUntilNextMarking = timeAxisMarkingInterval - (time % timeAxisMarkingInterval);
        time += timeUntilNextMarking;

        double timeUnitSizeOnScreen = viewport.getTimeUnitSizeOnScreen();
        // Return if all of the signal's values are above the accurate range
        if (timeUnitSizeOnScreen > Integer.MAX_VALUE) {
            // Beyond this size, the int cast in computeTimeRelativeX saturates at
            // Integer.MAX_VALUE, so the axis keeps only its two end labels.
            return timeAxis;
        }
        // This is the x of the first tick. The loop runs while x stays strictly between 0 and maxX
        // and time has not turned negative.
        x = computeTimeRelativeX(time, lowestVisibleTime, timeUnitSizeOnScreen, xOffest);

        // Save the first computed x in order to not enter an infinite
        // loop when it looks like everything fits on the screen (e.g. if the
        // time difference between the first and last edge would be 0.0001ns, all
        // that would look like a straight vertical line).
        int prevX = x;
        // Start drawing
        while (x < maxX && x > 0 && time >= 0) {
            // A tick that is not on a label multiple gets the short marking, whose last argument
            // is y / 2 instead of the canvas height.
            if (timeAxisMarkingInterval > 0 && time % timeAxisLabelInterval != 0) {
                timeAxis.addTimeAxisMarking(x, y, y / 2);
            } else if (x <= startTimeAxisLabel.computeBounds().width + xOffest) {
                timeAxis.addTimeAxisMarking(x, y, canvasSize.y);
            } else if (x + DVTVCDUtils.getLabelWidth(time, timescale) >= endTimeAxisLabel.computeBounds().x) {
                timeAxis.addTimeAxisMarking(x, y, canvasSize.y);
            } else {
                timeAxis.addTimeAxisLabel(x, y, canvasSize.y, time, timescale);
            }

            // Steps by the marking interval, or by one unit when that interval is 0, so the loop
            // can still progress.
            time += timeAxisMarkingInterval > 0 ? timeAxisMarkingInterval : 1;

            x = computeTimeRelativeX(time, lowestVisibleTime, timeUnitSizeOnScreen, xOffest);
            // prevX holds only the first tick's x. The loop stops as soon as a later tick maps
            // back to that same pixel, which happens when the time-unit size is so small that each
            // step rounds to the first column.
            if (prevX == x)
                break;
        }
        return timeAxis;
    }

    /**
     * Returns the Set passed to the constructor.
     */
    @Override
    public Set<String> getVisibleSignals() {
        return visibleSignals;
    }

    /**
     * Create the object that is to be used for drawing the waveform for this signal.
     *
     * @param signalsTableElement The element from the signals table for which the rectangle is to
     *                            be computed
     * @param waveX               The X at which the wave's representation begins
     * @param waveY               The Y at which the wave's representation begins
     * @param waveMaxLength       The wave's representation's maximum length on X
     * @param waveHeight          The wave's representation's height on Y
     * @return The object being used for drawing the current wave
     */
    protected WDWave computeWDWave(int waveX, int waveY, int waveMaxLength, int waveHeight,
                                   WSignalsTableElement signalsTableElement) {
        // Produces a row with only a name and a background rectangle, with no grid line and no
        // value elements.
        String waveName = signalsTableElement.getName();
        DRectangle waveBackground = computeWaveBackground(waveX, waveY, waveMaxLength, waveHeight
                , signalsTableElement);

        return new WDWave(waveName, waveBackground);
    }

    /**
     * Initializes all the wave objects to be drawn.
     *
     * @return List<WDWave>
     */
    protected abstract List<WDWave> computeWaves();

    /**
     * Create the object that is to be used for drawing the waveform for this signal.
     */
    protected WDSingleBitWave computeSingleBitWave(int waveX, int waveY, int waveMaxLength,
                                                   int waveHeight, WSignalsTableSingleBitSignal signalsTableSingleBitSignal,
                                                   WViewport viewport, TreeMap<Long, String> signalValuesByTime) {
        // Draws a single-bit trace from a time-to-value map shaped like the result of
        // computeSingleBitSignalValuesByTime. For each pair of consecutive entries it adds a
        // horizontal segment at the earlier value's level, then a vertical edge at the later
        // entry's x. Levels come from computeSingleBitWavePointY and colors from
        // computeWaveElementColor, and START/END marker pairs become filled blocks. After the last
        // entry, the final level is extended to the highest visible time and then to the
        // viewport's max X.
        String waveName = signalsTableSingleBitSignal.getName();
        DLine waveGridLine = computeWaveGridLine(waveX, waveY, waveHeight, waveMaxLength);
        DRectangle waveBackground = computeWaveBackground(waveX, waveY, waveMaxLength, waveHeight,
                signalsTableSingleBitSignal);
        WDSingleBitWave wave = new WDSingleBitWave(waveName, waveGridLine, waveBackground);

        // An empty map yields a row with only its grid line and background.
        if (signalValuesByTime.isEmpty()) return wave;

        // Example: waveY 100 and height 20 give a high level at 105 and a low level at 118,
        // leaving 5 pixels above the trace and 2 below it.
        int waveHighY = waveY + 5;
        int waveLowY = waveY + waveHeight - 2;

        long lowestVisibleTime = viewport.getLowestVisibleTime();
        double timeUnitSizeOnScreen = viewport.getTimeUnitSizeOnScreen();

        Set<Long> timeStamps = signalValuesByTime.keySet();
        Iterator<Long> iterator = timeStamps.iterator();

        // This is safe because the map is not empty. Unlike in computeMultiBitWave, the first key
        // is consumed here, so the loop starts with the second entry.
        Long firstTimeStamp = iterator.next();
        String firstSignalValue = signalValuesByTime.get(firstTimeStamp);

        RGB waveColor = signalsTableSingleBitSignal.getWaveColor() != null ? signalsTableSingleBitSignal.getWaveColor() : DVTVCDUtils.getInstance().getDefaultWaveColor();
        // These starting colors are replaced on every loop pass and again after the loop.
        RGB line1Color = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.RED : DVTVCDUtils.LIGHT_THEME_RED;
        RGB line2Color = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.RED : DVTVCDUtils.LIGHT_THEME_RED;

        // NO_WAVE_OPTIMIZATION_X means no block is open. Any other value is the left edge of a
        // block still waiting for its end.
        int optimizedElementX = DVTVCDUtils.NO_WAVE_OPTIMIZATION_X;
        RGB optimizedElementColor = DVTVCDUtils.RED;
        int optimizedElementHeight = waveLowY - waveHighY;

        int x1;
        int y1;
        int x2;
        int y2;
        Long prevTimeStamp = firstTimeStamp;
        String prevSignalValue = firstSignalValue;

        // Check if optimization started from the beginning
        if (prevSignalValue.equals("DVT_WAVE_OPTIM_START")) {
            optimizedElementX = waveX;
            optimizedElementColor = waveColor;

        }

        while (iterator.hasNext()) {
            Long currentTimeStamp = iterator.next();
            String currentSignalValue = signalValuesByTime.get(currentTimeStamp);

            x1 = computeTimeRelativeX(prevTimeStamp, lowestVisibleTime, timeUnitSizeOnScreen, waveX);
            y1 = computeSingleBitWavePointY(prevSignalValue, waveLowY, waveHighY);
            line1Color = computeWaveElementColor(prevSignalValue, waveColor);

            x2 = computeTimeRelativeX(currentTimeStamp, lowestVisibleTime, timeUnitSizeOnScreen, waveX);
            y2 = computeSingleBitWavePointY(currentSignalValue, waveLowY, waveHighY);
            line2Color = computeWaveElementColor(currentSignalValue, waveColor);

            // A START entry ends the previous level with a horizontal segment but draws no edge.
            // The block's left edge moves to x2 only if at least 3 pixels have passed or the two
            // colors are not the same RGB object. If the previous entry was also a START, nothing
            // is drawn and the previous entry is kept unchanged.
            if (currentSignalValue.equals("DVT_WAVE_OPTIM_START")) {
                if (x2 - x1 >= 3 || line1Color != line2Color) {
                    optimizedElementX = x2;
                }

                optimizedElementColor = line2Color;
                if (prevSignalValue.equals("DVT_WAVE_OPTIM_START")) continue;

                prevTimeStamp = currentTimeStamp;
                prevSignalValue = currentSignalValue;
                wave.addLineElement(x1, y1, x2, y1, line1Color);
                continue;
            } else if (currentSignalValue.startsWith("DVT_WAVE_OPTIM_END")) {
                optimizedElementX = DVTVCDUtils.NO_WAVE_OPTIMIZATION_X;
                wave.addOptimizedElement(x1, waveHighY, x2 - x1, optimizedElementHeight, optimizedElementColor);
                prevTimeStamp = currentTimeStamp;
                prevSignalValue = currentSignalValue;
                continue;
            }

            // An ordinary change adds a flat segment at the old level, then a vertical edge at x2
            // colored for the new value.
            wave.addLineElement(x1, y1, x2, y1, line1Color);
            wave.addLineElement(x2, y1, x2, y2, line2Color);
            prevTimeStamp = currentTimeStamp;
            prevSignalValue = currentSignalValue;
        }

        // prevSignalValue now holds the last entry, whose level and color are carried to the right
        // edge.
        x1 = computeTimeRelativeX(prevTimeStamp, lowestVisibleTime, timeUnitSizeOnScreen, waveX);
        y1 = computeSingleBitWavePointY(prevSignalValue, waveLowY, waveHighY);
        line1Color = computeWaveElementColor(prevSignalValue, waveColor);

        // Draw last optimized element if optimization wasn't ended
        if (optimizedElementX != DVTVCDUtils.NO_WAVE_OPTIMIZATION_X) {
            wave.addOptimizedElement(optimizedElementX, waveHighY, x1 - optimizedElementX, optimizedElementHeight,
                    optimizedElementColor);
        }

        // Example: highest visible time 2000, lowest 1000, 0.5 pixels per unit and waveX 150 give
        // 500 + 150 = 650.
        int highestParsedTimeX = computeTimeRelativeX(viewport.getHighestVisibleTime(), lowestVisibleTime
                , timeUnitSizeOnScreen, waveX);
        wave.addLineElement(x1, y1, highestParsedTimeX, y1, line1Color);

        //extend the wave if there are no values
        int waveMaxX = viewport.getMaxXToDrawAt();
        // Covers the part of the row beyond the highest visible time.
        if (highestParsedTimeX < waveMaxX)
            wave.addLineElement(highestParsedTimeX, y1, waveMaxX, y1, line1Color);

        return wave;
    }

    /**
     * Logs a value that failed validation or was truncated as a debug message ending in
     * path:value@time. The callers then carry on with a replacement value.
     */
    private void logIllegalSignalValue(final DVTVCDSignalWrapper vcdSignalWrapper,
                                       final String signalModifValue, final long signalModifTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("Waveform Viewer: Illegal Value Found for Signal").append(" ")
                .append(vcdSignalWrapper.getPath().toString()).append(":")
                .append(signalModifValue).append("@").append(signalModifTime);
        DVTLogger.INSTANCE.logDebug(sb.toString());
    }

    /**
     * Produces the visible value map for a single-bit signal. Plain changes and clock blocks are
     * merged into one sorted map, and everything before the window is dropped except the value
     * still in effect at its start. A walk then writes either the real values or START/END markers
     * around runs closer than 3 pixels, and expands clocks with a readable period into individual
     * toggles. Keys later than highestVisibleTime stop the walk, and at the end a first key before
     * lowestVisibleTime is moved onto it.
     */
    public TreeMap<Long, String> computeSingleBitSignalValuesByTime(
            DVTVCDSignalWrapper vcdSignalWrapper, long lowestVisibleTime, long highestVisibleTime,
            double timeUnitSizeOnScreen) {
        // The times and values corresponding to a signal are stored inside a list of
        // VCDVarModificationByTime objects
        TreeMap<Long, Object> compressedSignalValuesByTime = new TreeMap<>();
        // Get value for time 0 and add it in case there is no other value stored in VCDParser

        String valueAtTimeZero = vcdSignalWrapper.getValueAtTimeZero();
        // Seeds time 0 so a signal with no recorded change still has a value. An empty string is
        // treated as absent, and a later change at time 0 replaces it.
        if (valueAtTimeZero != null && !valueAtTimeZero.isEmpty())
            compressedSignalValuesByTime.put(0L, valueAtTimeZero);

        TreeMap<Long, String> signalValuesByTime = new TreeMap<>();

        Iterator<DVTVCDVarModificationByTime> signalModifsIterator;
        // With an FST provider, the wrapper's FST queue is read from lowestVisibleTime onwards,
        // and a null queue gives an empty result. Otherwise the in-memory deque is iterated from
        // its beginning.
        if (canvas.getProvider() instanceof FSTReader) {
            Iterable<DVTVCDVarModificationByTime> varModifsFromFST =
                    vcdSignalWrapper.getVarModifsFromFST();
            if (varModifsFromFST == null)
                return signalValuesByTime;

            ((DVTVarModifQueue) varModifsFromFST).setStartTime(lowestVisibleTime);

            signalModifsIterator = varModifsFromFST.iterator();

        } else {
            ConcurrentLinkedDeque<DVTVCDVarModificationByTime> signalModificationByTime =
                    vcdSignalWrapper.getVarModificationByTime();

            signalModifsIterator = signalModificationByTime.iterator();
        }

        while (signalModifsIterator.hasNext()) {
            DVTVCDVarModificationByTime signalModif = signalModifsIterator.next();
            long signalModifTime = signalModif.getTime();
            // Modifications are read in iteration order, and the first one past the window ends
            // the read.
            if (signalModifTime > highestVisibleTime) {
                break;
            }

            String signalModifValue = signalModif.getValue();
            int length = signalModifValue.length();

            // A value that fails the VCD pattern becomes "X". A value that passes but is longer
            // than one character is logged and keeps only its last character; for example, a
            // matching three-character value keeps just its third character.
            if (!DVTVCDUtils.VCD_SIGNAL_VALUES_PATTERN.matcher(signalModifValue).matches()) {
                logIllegalSignalValue(vcdSignalWrapper, signalModifValue, signalModifTime);
                signalModifValue = "X";
            } else if (length > 1) {
                logIllegalSignalValue(vcdSignalWrapper, signalModifValue, signalModifTime);
                signalModifValue = signalModifValue.substring(length - 1);
            }

            // A later modification at the same time replaces an earlier one.
            compressedSignalValuesByTime.put(signalModifTime, signalModifValue);
        }

        // Merge clock values and signal
        TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes =
                vcdSignalWrapper.getClockInfoByStartTimes();
        // Clock descriptions are keyed by start time and override any plain value at the same key.
        // From here on the map holds both Strings and DVTVCDVarClockInfo objects.
        compressedSignalValuesByTime.putAll(clockInfoByStartTimes);

        Set<Long> timeStamps = compressedSignalValuesByTime.keySet();
        Iterator<Long> timeStampsIterator = timeStamps.iterator();

        // No values and no clocks give an empty result.
        if (!timeStampsIterator.hasNext())
            return signalValuesByTime;

        // The loop below drops every key before the first key at or after lowestVisibleTime, then
        // puts back the last dropped one, which holds the value in effect when the window opens.
        // Example: keys 0, 40 and 90 with lowestVisibleTime 50 leave 40 and 90; keys 0 and 40
        // alone leave just 40.
        Long lastTimeStamp = timeStampsIterator.next();
        Object lastValue = compressedSignalValuesByTime.get(lastTimeStamp);

        while (timeStampsIterator.hasNext()) {
            // remove() deletes the key that the previous next() returned, the current
            // lastTimeStamp. The break leaves the first in-window key in the map.
            timeStampsIterator.remove();
            Long currentTimeStamp = timeStampsIterator.next();
            if (currentTimeStamp >= lowestVisibleTime) {
                break;
            }

            lastTimeStamp = currentTimeStamp;
            lastValue = compressedSignalValuesByTime.get(currentTimeStamp);
        }

        if (lastTimeStamp != null && lastValue != null)
            compressedSignalValuesByTime.put(lastTimeStamp, lastValue);

        // A previous time far below zero makes shouldOptimize reject the first plain value, so
        // that value is written out rather than merged.
        Long prevTimeStamp = (long) -1E6;
        Object prevValue = null;
        boolean isOptimizing = false;

        // Example at 0.5 pixels per unit with nothing before time 100: changes 100→0, 102→1, 104→0
        // and 200→1 produce 100 START (replacing the 0), 104 END0 and 200 1. Two units are 1
        // pixel, so the first three merge, while 96 units are 48 pixels.
        for (Map.Entry<Long, Object> entry : compressedSignalValuesByTime.entrySet()) {

            Long timeStamp = entry.getKey();
            Object signalValue = entry.getValue();

            // A key past the window ends the walk, and a running block is closed at the last time
            // that was processed.
            if (timeStamp > highestVisibleTime) {
                if (isOptimizing) {
                    signalValuesByTime.put(prevTimeStamp,
                            "DVT_WAVE_OPTIM_END" + (String) prevValue);
                }
                break;
            }

            if (signalValue instanceof DVTVCDVarClockInfo) {
                DVTVCDVarClockInfo clockInfo = (DVTVCDVarClockInfo) signalValue;
                long clockStartTime = clockInfo.getStartTime();
                long clockEndTime = clockInfo.getEndTime();

                // A clock that began before the window is evaluated from lowestVisibleTime
                // onwards.
                long startTime = (clockStartTime < lowestVisibleTime) ? lowestVisibleTime
                        : clockStartTime;

                // A clock block counts as an edge: if it starts at least 3 pixels after the
                // previous entry, or its toggles are drawn one by one, a running optimized
                // stretch is closed first.
                if ((timeStamp - prevTimeStamp) * timeUnitSizeOnScreen
                        >= 3.0 || timeUnitSizeOnScreen <= 0
                        || clockInfo.getChangeInterval() * timeUnitSizeOnScreen >= 3.0) {
                    if (isOptimizing) {
                        isOptimizing = false;
                        signalValuesByTime.put(prevTimeStamp,
                                "DVT_WAVE_OPTIM_END" + (String) prevValue);
                    }
                } else if (!isOptimizing && shouldOptimize(timeUnitSizeOnScreen, prevTimeStamp,
                        prevValue, timeStamp, signalValue)) {
                    isOptimizing = true;
                    signalValuesByTime.put(prevTimeStamp, "DVT_WAVE_OPTIM_START");
                }

                // A clock whose period is under 3 pixels is drawn as one block. The block opens at
                // the clamped start unless one is already running, and the previous entry becomes
                // the clock's end time with its value there, so the next change closes the block
                // at the clock's end. Example: a 4-unit period at 0.5 pixels per unit is 2 pixels,
                // so the clock becomes a block.
                if (timeUnitSizeOnScreen > 0 &&
                        clockInfo.getChangeInterval() * timeUnitSizeOnScreen < 3.0) {
                    if (!isOptimizing) {
                        isOptimizing = true;
                        signalValuesByTime.put(startTime, "DVT_WAVE_OPTIM_START");
                    }
                    prevTimeStamp = clockEndTime;
                    prevValue = Long.toString(clockInfo.getValueAtTime(clockEndTime));
                    continue;
                } else if (startTime > clockEndTime) {
                    long valueAtTime = clockInfo.getValueAtTime(clockEndTime);
                    signalValuesByTime.put(startTime, String.valueOf(valueAtTime));
                    continue;
                } else {
                    // For a readable clock, writes its value at the window start, then every
                    // toggle up to the earlier of its end and the window end. The delta keeps the
                    // toggles in the clock's own phase: start 5, period 10 and window start 37
                    // give delta 2, so toggles are written at 45, 55 and so on.
                    long valueAtTime = clockInfo.getValueAtTime(startTime);
                    signalValuesByTime.put(startTime, String.valueOf(valueAtTime));
                    long clockChangeInterval = clockInfo.getChangeInterval();
                    long clockStartTimeDelta =
                            (startTime - clockInfo.getStartTime()) % clockChangeInterval;
                    for (long currentTime = startTime + clockChangeInterval - clockStartTimeDelta;
                         currentTime <= highestVisibleTime && currentTime <= clockEndTime;
                         currentTime += clockChangeInterval) {
                        valueAtTime = clockInfo.getValueAtTime(currentTime);
                        signalValuesByTime.put(currentTime, String.valueOf(valueAtTime));
                    }
                }
            } else {
                // A plain change close to the previous one opens a block at the previous time,
                // replacing what was written there, and is not written itself. Otherwise any open
                // block is closed at the previous time with END plus the previous value, and the
                // change is written.
                if (shouldOptimize(timeUnitSizeOnScreen, prevTimeStamp, prevValue, timeStamp
                        , signalValue)) {
                    if (!isOptimizing) {
                        isOptimizing = true;
                        signalValuesByTime.put(prevTimeStamp, "DVT_WAVE_OPTIM_START");
                    }
                } else {
                    if (isOptimizing) {
                        isOptimizing = false;
                        signalValuesByTime.put(prevTimeStamp,
                                "DVT_WAVE_OPTIM_END" + (String) prevValue);
                    }
                    signalValuesByTime.put(timeStamp, (String) signalValue);
                }
            }

            // Only plain values and expanded clocks reach this point. Blocked clocks and clocks
            // that ended before the window leave earlier through continue.
            prevValue = signalValue;
            prevTimeStamp = timeStamp;
        }

        // A block still open after the last entry is closed at the last processed time, so the map
        // does not end on a START with no END.
        if (prevTimeStamp > 0 && signalValuesByTime.lastEntry() != null && signalValuesByTime.lastEntry().getValue().equals("DVT_WAVE_OPTIM_START")) {
            signalValuesByTime.put(prevTimeStamp, "DVT_WAVE_OPTIM_END" + (String) prevValue);
        }

        // A value set before the visible interval is moved to the start of the interval
        if (signalValuesByTime.isEmpty())
            return signalValuesByTime;
        else {
            // This first key can be the pre-window value kept by the trimming step. It is moved to
            // the window start unless an entry already sits there.
            Long firstTime = signalValuesByTime.firstKey();
            if (firstTime < lowestVisibleTime) {
                String firstValue = signalValuesByTime.remove(firstTime);
                if (!signalValuesByTime.containsKey(lowestVisibleTime))
                    signalValuesByTime.put(lowestVisibleTime, firstValue);
            }
        }

        return signalValuesByTime;
    }

    /**
     * A String containing x, X, z or Z counts, and so does a null value. Clock objects never
     * count. Any other object type would fail the String cast.
     */
    private boolean isUnknownOrHighImpedance(Object signalValue) {
        // Clock values are never unknown or high impedance
        if (signalValue instanceof DVTVCDVarClockInfo) {
            return false;
        }
        String signalValueString = (String) signalValue;
        if (signalValueString != null && !signalValueString.contains("x") &&
                !signalValueString.contains("X") && !signalValueString.contains("z") &&
                !signalValueString.contains("Z")) {
            return false;
        }
        return true;
    }

    /**
     * Creates the object that is to be used for drawing the waveform for its corresponding signal.
     */
    protected WDWave computeMultiBitWave(int waveX, int waveY, int waveMaxLength, int waveHeight,
                                         WSignalsTableMultiBitSignal signalsTableMultibitSignal, WViewport viewport,
                                         TreeMap<Long, String> signalValuesByTime) {
        // Draws a bus-style trace. For each span between consecutive entries it adds upper and
        // lower lines set in 2 pixels from both ends, plus 2-pixel slanted transitions that meet
        // near mid-height at each change, plus the value text when the text fits. Values are shown
        // through the enum lookup or through DVTVCDUtils conversion, using the signal's base, bit
        // width and type. START/END pairs become blocks, and the last value is extended to the
        // viewport's max X.
        String waveName = signalsTableMultibitSignal.getName();
        DLine waveGridLine = computeWaveGridLine(waveX, waveY, waveHeight, waveMaxLength);
        DRectangle waveBackground = computeWaveBackground(waveX, waveY, waveMaxLength, waveHeight,
                signalsTableMultibitSignal);

        boolean isEnum = false;

        // Enum names are used only when a multi-dimensional signal reports itself as an enum and
        // its base is "ENUM".
        if (signalsTableMultibitSignal instanceof WSignalsTableMultiDimensionalSignal) {
            WSignalsTableMultiDimensionalSignal structSignal =
                    (WSignalsTableMultiDimensionalSignal) signalsTableMultibitSignal;
            isEnum = structSignal.isEnum();
        }

        WDMultiBitWave wave = new WDMultiBitWave(waveName, waveGridLine, waveBackground);
        if (signalValuesByTime.isEmpty()) {
            return wave;
        }

        // Example: waveY 100 and height 20 give lines at 105 and 118 and a change offset of 13 / 2
        // = 6.
        int waveUpperLineY = waveY + 5;
        int waveLowerLineY = waveY + waveHeight - 2;
        int signalValueChangeYOffset = (waveLowerLineY - waveUpperLineY) / 2;

        long lowestVisibleTime = viewport.getLowestVisibleTime();
        double timeUnitSizeOnScreen = viewport.getTimeUnitSizeOnScreen();
        int highestParsedX = computeTimeRelativeX(viewport.getHighestVisibleTime(),
                lowestVisibleTime, timeUnitSizeOnScreen, waveX);
        int x1 = waveX;
        int x2 = waveX;

        Set<Long> timeStamps = signalValuesByTime.keySet();
        Iterator<Long> timeStampsIterator = timeStamps.iterator();

        long firstTimeStamp = signalValuesByTime.firstKey();

        String signalBase = signalsTableMultibitSignal.getBase();
        String signalBitwidth = String.valueOf(signalsTableMultibitSignal.getBitWidth());
        String signalType = signalsTableMultibitSignal.getType();

        // The row background is the element's own color or, failing that, the canvas default.
        RGB waveBackgroundColor = signalsTableMultibitSignal.getBackgroundColor() != null ?
                signalsTableMultibitSignal.getBackgroundColor() :
                DVTVCDUtils.getInstance().getBackgroundColor(canvas);
        RGB waveTextColor = signalsTableMultibitSignal.getTextColor();

        // The text color is the element's explicit color if set. Otherwise it is the default text
        // color on a default background, or a color derived from a custom background.
        if (waveTextColor == null && signalsTableMultibitSignal.getBackgroundColor() == null) {
            waveTextColor = DVTVCDUtils.getInstance().getDefaultTextColor();

        } else if (waveTextColor == null && signalsTableMultibitSignal.getBackgroundColor()
                != null) {
            waveTextColor = DVTVCDUtils.getInstance()
                    .getTextColorFromBackground(waveBackgroundColor);

        }
        RGB waveColor = signalsTableMultibitSignal.getWaveColor() != null ?
                signalsTableMultibitSignal.getWaveColor() :
                DVTVCDUtils.getInstance().getDefaultWaveColor();

        // This starting color is replaced before it is used for drawing.
        RGB waveLinesColor = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.RED : DVTVCDUtils.LIGHT_THEME_RED;
        int optimizedElementX = DVTVCDUtils.NO_WAVE_OPTIMIZATION_X;
        RGB optimizedElementColor = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.RED :
                DVTVCDUtils.LIGHT_THEME_RED;
        int optimizedElementHeight = waveLowerLineY - waveUpperLineY;

        long currentTimeStamp;
        // The key iterator has not been advanced, so the first loop pass compares the first key
        // with itself: x1 equals x2 and nothing is drawn. As a result, x2 ends the loop as the
        // last key's x, which the tail drawn after the loop relies on.
        long prevTimeStamp = firstTimeStamp;
        String currentSignalValue;
        String prevSignalValue = signalValuesByTime.get(firstTimeStamp);

        // Check if optimization started from the beginning
        if (prevSignalValue.equals("DVT_WAVE_OPTIM_START")) {
            optimizedElementX = waveX;
            optimizedElementColor = waveColor;

        }

        while (timeStampsIterator.hasNext()) {
            currentTimeStamp = timeStampsIterator.next();
            currentSignalValue = signalValuesByTime.get(currentTimeStamp);

            x1 = computeTimeRelativeX(prevTimeStamp, lowestVisibleTime, timeUnitSizeOnScreen, waveX);
            x2 = computeTimeRelativeX(currentTimeStamp, lowestVisibleTime, timeUnitSizeOnScreen, waveX);

            // An END closes the block from the previous entry's x to this one, colored from the
            // END value (red for X, blue or yellow for Z). It skips the bus drawing for that span.
            if (currentSignalValue.startsWith("DVT_WAVE_OPTIM_END")) {
                waveLinesColor = computeWaveElementColor(currentSignalValue, waveColor);
                optimizedElementX = DVTVCDUtils.NO_WAVE_OPTIMIZATION_X;
                wave.addOptimizedElement(x1, waveUpperLineY, x2 - x1, optimizedElementHeight, waveLinesColor);
                prevTimeStamp = currentTimeStamp;
                prevSignalValue = currentSignalValue;
                continue;
            } else if (currentSignalValue.equals("DVT_WAVE_OPTIM_START")) {
                if (x2 - x1 >= 3) {
                    optimizedElementX = x2;
                }

                optimizedElementColor = waveLinesColor;
            }

            // Spans with zero width, or spans ending less than 2 pixels to the right of waveX, are
            // skipped entirely.
            if (x1 != x2 && x2 - 2 >= waveX) {
                waveLinesColor = computeWaveElementColor(prevSignalValue, waveColor);

                // The flat parts are added only when more than 4 pixels separate the two changes.
                if (x1 + 2 < x2 - 2) {
                    wave.addUpperWaveLine(x1 + 2, waveUpperLineY, x2 - 2, waveUpperLineY,
                            waveLinesColor);
                    wave.addLowerWaveLine(x1 + 2, waveLowerLineY, x2 - 2, waveLowerLineY,
                            waveLinesColor);
                }

                // These closing slants run from each line towards the middle at x2. The opening
                // slants below run from the middle at x1 out to each line.
                wave.addUpperWaveLine(x2 - 2, waveUpperLineY, x2, waveUpperLineY +
                        signalValueChangeYOffset, waveLinesColor);
                wave.addLowerWaveLine(x2 - 2, waveLowerLineY, x2, waveLowerLineY -
                        signalValueChangeYOffset, waveLinesColor);

                wave.addUpperWaveLine(x1, waveUpperLineY + signalValueChangeYOffset, x1 + 2,
                        waveUpperLineY, waveLinesColor);
                wave.addLowerWaveLine(x1, waveUpperLineY + signalValueChangeYOffset, x1 + 2,
                        waveLowerLineY, waveLinesColor);

                // The value text belongs to the span that started at the previous entry.
                String convertedSignalValue;
                if (isEnum && "ENUM".equals(signalBase)) {
                    convertedSignalValue =
                            DVTVCDUtils.getEnumItem(prevSignalValue, signalsTableMultibitSignal);
                } else {
                    convertedSignalValue = DVTVCDUtils.getConvertedSignalValue(prevSignalValue,
                            signalBitwidth, signalType, signalBase);
                }

                // Write the wave's current value if it fits
                if (convertedSignalValue.length() * 7 <= (x2 - x1 - 6)) {
                    //7 is the width of a letter character and 6 is the padding between the wave value and the edges
                    int waveValueY = waveUpperLineY + ((waveLowerLineY - waveUpperLineY - 7) / 2) - 1;
                    // The text starts 4 pixels past the opening slant. Example: a span from 100 to
                    // 160 leaves 54 pixels, which is room for 7 characters at 7 pixels each.
                    wave.addWaveValue(convertedSignalValue, x1 + 4, waveValueY, waveTextColor);
                }
            }
            prevTimeStamp = currentTimeStamp;
            prevSignalValue = currentSignalValue;
        }
        // These are the last entry's x and color, used for the tail.
        x1 = computeTimeRelativeX(prevTimeStamp, lowestVisibleTime, timeUnitSizeOnScreen, waveX);
        waveLinesColor = computeWaveElementColor(prevSignalValue, waveColor);

        // Draw last optimized element if optimization wasn't ended
        if (optimizedElementX != DVTVCDUtils.NO_WAVE_OPTIMIZATION_X) {
            // An unclosed block runs to 2 pixels before the last entry's x.
            wave.addOptimizedElement(optimizedElementX, waveUpperLineY, x1 - 2 - optimizedElementX,
                    optimizedElementHeight, optimizedElementColor);
        }

        // The last value's text is fitted against the x of the highest visible time, since no
        // later change bounds it.
        String convertedSignalValue;
        if (isEnum && "ENUM".equals(signalBase)) {
            convertedSignalValue =
                    DVTVCDUtils.getEnumItem(prevSignalValue, signalsTableMultibitSignal);
        } else {
            convertedSignalValue = DVTVCDUtils.getConvertedSignalValue(prevSignalValue,
                    signalBitwidth, signalType, signalBase);
        }

        // Write the wave's current value if it fits
        if (convertedSignalValue.length() * 7 <= (highestParsedX - x1 - 6)) {
            int waveValueY = waveUpperLineY + ((waveLowerLineY - waveUpperLineY - 7) / 2) - 1;
            wave.addWaveValue(convertedSignalValue, x1 + 4, waveValueY, waveTextColor);
        }

        //extend the wave if there are no values
        int waveMaxX = viewport.getMaxXToDrawAt();

        // The tail opens at x2, which equals the last key's x after the loop, and its flat lines
        // run to the viewport's max X.
        wave.addUpperWaveLine(x2, waveUpperLineY + signalValueChangeYOffset, x2 + 2,
                waveUpperLineY, waveLinesColor);
        wave.addLowerWaveLine(x2, waveUpperLineY + signalValueChangeYOffset, x2 + 2,
                waveLowerLineY, waveLinesColor);

        wave.addUpperWaveLine(x2 + 2, waveUpperLineY, waveMaxX, waveUpperLineY, waveLinesColor);
        wave.addLowerWaveLine(x2 + 2, waveLowerLineY, waveMaxX, waveLowerLineY, waveLinesColor);

        return wave;
    }

    /**
     * Produces the visible value map for a multi-bit signal straight from the modification stream,
     * without clocks. A value that fails validation becomes "X", and a value longer than the bit
     * width keeps its rightmost bitWidth characters; for example, a valid six-character value at
     * width 4 keeps its last four. Each change at or before lowestVisibleTime is written at
     * lowestVisibleTime, and the last such change wins. Later changes closer than 3 pixels are
     * folded into START/END blocks.
     */
    public TreeMap<Long, String> computeMultiBitSignalValuesByTime(
            DVTVCDSignalWrapper vcdSignalWrapper, long lowestVisibleTime, long highestVisibleTime,
            double timeUnitSizeOnScreen) {
        TreeMap<Long, String> signalValuesByTime = new TreeMap<>();

        Iterator<DVTVCDVarModificationByTime> signalModifsIterator;

        // The source is chosen as in the single-bit method: the FST queue from the window start,
        // or the whole in-memory deque.
        if (canvas.getProvider() instanceof FSTReader) {
            Iterable<DVTVCDVarModificationByTime> varModifsFromFST =
                    vcdSignalWrapper.getVarModifsFromFST();
            if (varModifsFromFST == null)
                return signalValuesByTime;

            ((DVTVarModifQueue) varModifsFromFST).setStartTime(lowestVisibleTime);

            signalModifsIterator = varModifsFromFST.iterator();

        } else {
            ConcurrentLinkedDeque<DVTVCDVarModificationByTime> signalModifsByTime =
                    vcdSignalWrapper.getVarModificationByTime();

            signalModifsIterator = signalModifsByTime.iterator();
        }

        Long prevTimeStamp = (long) -1E6;
        String prevValue = null;
        boolean isOptimizing = false;

        while (signalModifsIterator.hasNext()) {
            DVTVCDVarModificationByTime signalModif = signalModifsIterator.next();
            long signalModifTime = signalModif.getTime();

            if (signalModifTime > highestVisibleTime) {
                if (isOptimizing) {
                    signalValuesByTime.put(prevTimeStamp,
                            "DVT_WAVE_OPTIM_END" + prevValue);
                }
                break;
            }

            String signalModifValue = signalModif.getValue();
            int length = signalModifValue.length();
            int bitWidth = Integer.parseInt(vcdSignalWrapper.getBitWidth());

            // && binds tighter than ||, so "real" values are checked against the real-number
            // pattern and all other types against the VCD pattern.
            if ("real".equals(vcdSignalWrapper.getType()) &&
                    !DVTVCDUtils.REAL_VALUES_PATTERN.matcher(signalModifValue).matches()
                    || !"real".equals(vcdSignalWrapper.getType()) &&
                    !DVTVCDUtils.VCD_SIGNAL_VALUES_PATTERN.matcher(signalModifValue).matches()) {
                logIllegalSignalValue(vcdSignalWrapper, signalModifValue, signalModifTime);
                signalModifValue = "X";
            } else if (length > bitWidth) {
                logIllegalSignalValue(vcdSignalWrapper, signalModifValue, signalModifTime);
                signalModifValue = signalModifValue.substring(length - bitWidth);
            }

            // Changes at or before the window start all land on the window start key. The previous
            // time becomes the window start, so the gap test for the next change is measured from
            // there.
            if (signalModifTime <= lowestVisibleTime) {
                signalValuesByTime.put(lowestVisibleTime, signalModifValue);
                prevValue = signalModifValue;
                prevTimeStamp = lowestVisibleTime;
                continue;
            } else if (shouldOptimize(timeUnitSizeOnScreen, prevTimeStamp, prevValue,
                    signalModifTime, signalModifValue)) {
                if (!isOptimizing) {
                    isOptimizing = true;
                    signalValuesByTime.put(prevTimeStamp, "DVT_WAVE_OPTIM_START");
                }
            } else {
                if (isOptimizing) {
                    isOptimizing = false;
                    signalValuesByTime.put(prevTimeStamp,
                            "DVT_WAVE_OPTIM_END" + prevValue);
                }

                signalValuesByTime.put(signalModifTime, signalModifValue);
            }

            prevValue = signalModifValue;
            prevTimeStamp = signalModifTime;
        }

        // Closes a block that was still open when the stream ended.
        if (prevTimeStamp > 0 && signalValuesByTime.lastEntry() != null && signalValuesByTime.lastEntry().getValue().equals("DVT_WAVE_OPTIM_START")) {
            signalValuesByTime.put(prevTimeStamp,
                    "DVT_WAVE_OPTIM_END" + prevValue);
        }

        String valueAtTimeZero = vcdSignalWrapper.getValueAtTimeZero();
        // When nothing sits at the window start, the time-zero value fills that slot, which also
        // gives a signal with no changes a value.
        if ((signalValuesByTime.isEmpty() || signalValuesByTime.firstKey() > lowestVisibleTime) && valueAtTimeZero != null) {
            signalValuesByTime.put(lowestVisibleTime, valueAtTimeZero);
        }

        return signalValuesByTime;
    }

    /**
     * Decides whether two consecutive changes should be merged. It returns true only for a
     * time-unit size other than -1, a non-negative previous time, a non-null previous value that
     * differs from the current one, neither value X or Z, strictly increasing times, and a gap
     * under 3 pixels. Example: a 4-unit gap is 2 pixels at 0.5 pixels per unit and is merged, but
     * is 4 pixels at 1 pixel per unit and is kept. Decreasing times are logged as an error.
     */
    private boolean shouldOptimize(double timeUnitSizeOnScreen,
                                   Long prevTime, Object prevValue, long currentTime,
                                   Object currentValue) {
        if (timeUnitSizeOnScreen == -1) {
            return false;
        } else if (prevTime < 0) {
            return false;
        } else if (prevValue == null || prevValue.equals(currentValue)) {
            return false;
        } else if (isUnknownOrHighImpedance(currentValue) || isUnknownOrHighImpedance(prevValue)) {
            return false;
        } else if (prevTime == currentTime) {
            return false;
        } else if (prevTime > currentTime) {
            DVTLogger.INSTANCE.logError("[WAVEFORM RENDER] THE FOLLOWING TIMECHANGES ARE NOT IN " +
                    "ORDER: " + prevTime + " " + currentTime);
            return false;
        } else if ((currentTime - prevTime) * timeUnitSizeOnScreen <
                3.0) {
            return true;
        }
        return false;
    }

    /**
     * Produces the value map for one bit of a multi-bit signal, taking the bit at index through
     * DVTVCDUtils.getValueAtIndex with the signal's width and endianness. Invalid values become
     * "X" without logging or truncation. Beyond that, the flow matches the multi-bit method.
     */
    public TreeMap<Long, String> computeSingleBitChildSignal(
            DVTVCDSignalWrapper vcdSignalWrapper, long lowestVisibleTime,
            long highestVisibleTime, double timeUnitSizeOnScreen, int index) {
        TreeMap<Long, String> signalValuesByTime = new TreeMap<>();

        Iterator<DVTVCDVarModificationByTime> signalModifsIterator;

        if (canvas.getProvider() instanceof FSTReader) {
            Iterable<DVTVCDVarModificationByTime> varModifsFromFST =
                    vcdSignalWrapper.getVarModifsFromFST();
            if (varModifsFromFST == null)
                return signalValuesByTime;

            ((DVTVarModifQueue) varModifsFromFST).setStartTime(lowestVisibleTime);

            signalModifsIterator = varModifsFromFST.iterator();

        } else {
            ConcurrentLinkedDeque<DVTVCDVarModificationByTime> signalModifsByTime =
                    vcdSignalWrapper.getVarModificationByTime();

            signalModifsIterator = signalModifsByTime.iterator();
        }
        boolean isBigEndian = vcdSignalWrapper.isBigEndian();
        int bitWidth = Integer.parseInt(vcdSignalWrapper.getBitWidth());
        String signalIndexValue;
        Long prevTimeStamp = (long) -1E6;
        String prevValue = null;
        boolean isOptimizing = false;

        while (signalModifsIterator.hasNext()) {
            DVTVCDVarModificationByTime signalModif = signalModifsIterator.next();
            long signalModifTime = signalModif.getTime();
            if (signalModifTime > highestVisibleTime) {
                if (isOptimizing && prevValue != null) {
                    signalValuesByTime.put(prevTimeStamp,
                            "DVT_WAVE_OPTIM_END" + DVTVCDUtils.getValueAtIndex(index,
                                    prevValue, bitWidth, isBigEndian));
                }
                break;
            }

            String signalModifValue = signalModif.getValue();

            if (!DVTVCDUtils.VCD_SIGNAL_VALUES_PATTERN.matcher(signalModifValue).matches()) {
                signalModifValue = "X";
            }

            signalIndexValue = DVTVCDUtils.getValueAtIndex(index, signalModifValue,
                    bitWidth, isBigEndian);

            if (prevValue != null) {
                String prevSignalIndexValue = DVTVCDUtils.getValueAtIndex(index, prevValue,
                        bitWidth, isBigEndian);
                // A change that leaves this bit unchanged is skipped before any other test, so it
                // neither moves the previous time nor affects block detection.
                if (prevSignalIndexValue.equals(signalIndexValue))
                    continue;
            }

            if (signalModifTime <= lowestVisibleTime) {
                signalValuesByTime.put(lowestVisibleTime, DVTVCDUtils.getValueAtIndex(index, signalModifValue, bitWidth, isBigEndian));
                prevValue = signalModifValue;
                prevTimeStamp = lowestVisibleTime;
                continue;
            } else if (shouldOptimize(timeUnitSizeOnScreen, prevTimeStamp, signalModifValue, signalModifTime, prevValue)) {
                if (!isOptimizing) {
                    isOptimizing = true;
                    signalValuesByTime.put(prevTimeStamp, "DVT_WAVE_OPTIM_START");
                }
            } else {
                if (isOptimizing && prevValue != null) {
                    isOptimizing = false;
                    signalValuesByTime.put(prevTimeStamp,
                            "DVT_WAVE_OPTIM_END" + DVTVCDUtils.getValueAtIndex(index, prevValue, bitWidth, isBigEndian));
                }

                signalValuesByTime.put(signalModifTime, DVTVCDUtils.getValueAtIndex(index, signalModifValue, bitWidth, isBigEndian));
            }

            prevValue = signalModifValue;
            prevTimeStamp = signalModifTime;
        }

        if (prevValue != null && prevTimeStamp > 0 && signalValuesByTime.lastEntry() != null && signalValuesByTime.lastEntry().getValue().equals("DVT_WAVE_OPTIM_START")) {
            signalValuesByTime.put(prevTimeStamp,
                    "DVT_WAVE_OPTIM_END" + DVTVCDUtils.getValueAtIndex(index,
                            prevValue, bitWidth, isBigEndian));
        }

        // As in the multi-bit method, but the time-zero value is reduced to the selected bit.
        String valueAtTimeZero = vcdSignalWrapper.getValueAtTimeZero();
        if ((signalValuesByTime.isEmpty() || signalValuesByTime.firstKey() > lowestVisibleTime) && valueAtTimeZero != null) {
            signalValuesByTime.put(lowestVisibleTime, DVTVCDUtils.getValueAtIndex(index, valueAtTimeZero, bitWidth, isBigEndian));
        }

        return signalValuesByTime;
    }

    /**
     * Produces the value map for a bit slice from startIndex to endIndex through
     * DVTVCDUtils.getMultibitValueAtIndex. Unlike the single-bit child, every change is processed
     * even when the slice itself is unchanged, and block detection compares whole values rather
     * than slices.
     */
    public TreeMap<Long, String> computeMultiBitChildSignal(DVTVCDSignalWrapper vcdSignalWrapper, long lowestVisibleTime,
                                                            long highestVisibleTime, double timeUnitSizeOnScreen, int startIndex, int endIndex) {
        TreeMap<Long, String> signalValuesByTime = new TreeMap<>();

        Iterator<DVTVCDVarModificationByTime> signalModifsIterator;

        if (canvas.getProvider() instanceof FSTReader) {
            Iterable<DVTVCDVarModificationByTime> varModifsFromFST = vcdSignalWrapper.getVarModifsFromFST();
            if (varModifsFromFST == null)
                return signalValuesByTime;

            ((DVTVarModifQueue) varModifsFromFST).setStartTime(lowestVisibleTime);

            signalModifsIterator = varModifsFromFST.iterator();

        } else {
            ConcurrentLinkedDeque<DVTVCDVarModificationByTime> signalModifsByTime =
                    vcdSignalWrapper.getVarModificationByTime();

            signalModifsIterator = signalModifsByTime.iterator();
        }

        int bitWidth = Integer.parseInt(vcdSignalWrapper.getBitWidth());
        Long prevTimeStamp = (long) -1E6;
        String prevValue = null;
        boolean isOptimizing = false;

        while (signalModifsIterator.hasNext()) {
            DVTVCDVarModificationByTime signalModif = signalModifsIterator.next();
            long signalModifTime = signalModif.getTime();
            if (signalModifTime > highestVisibleTime) {
                if (isOptimizing) {
                    signalValuesByTime.put(prevTimeStamp,
                            "DVT_WAVE_OPTIM_END" +
                                    DVTVCDUtils.getMultibitValueAtIndex(startIndex,
                                            endIndex, prevValue, bitWidth));
                }
                break;
            }

            String signalModifValue = signalModif.getValue();

            if (!DVTVCDUtils.VCD_SIGNAL_VALUES_PATTERN.matcher(signalModifValue).matches()) {
                signalModifValue = "X";
            }

            if (signalModifTime <= lowestVisibleTime) {
                signalValuesByTime.put(lowestVisibleTime,
                        DVTVCDUtils.getMultibitValueAtIndex(startIndex, endIndex, signalModifValue, bitWidth));
                prevValue = signalModifValue;
                prevTimeStamp = lowestVisibleTime;
                continue;
            } else if (shouldOptimize(timeUnitSizeOnScreen, prevTimeStamp, prevValue, signalModifTime, signalModifValue)) {
                if (!isOptimizing) {
                    isOptimizing = true;
                    signalValuesByTime.put(prevTimeStamp, "DVT_WAVE_OPTIM_START");
                }
            } else {
                if (isOptimizing) {
                    isOptimizing = false;
                    signalValuesByTime.put(prevTimeStamp,
                            "DVT_WAVE_OPTIM_END" +
                                    DVTVCDUtils.getMultibitValueAtIndex(startIndex, endIndex, prevValue, bitWidth));
                }

                signalValuesByTime.put(signalModifTime,
                        DVTVCDUtils.getMultibitValueAtIndex(startIndex, endIndex, signalModifValue, bitWidth));
            }

            prevValue = signalModifValue;
            prevTimeStamp = signalModifTime;
        }

        if (prevTimeStamp > 0 && signalValuesByTime.lastEntry() != null && signalValuesByTime.lastEntry().getValue().equals("DVT_WAVE_OPTIM_START")) {
            signalValuesByTime.put(prevTimeStamp,
                    "DVT_WAVE_OPTIM_END" +
                            DVTVCDUtils.getMultibitValueAtIndex(startIndex, endIndex, prevValue, bitWidth));
        }

        String valueAtTimeZero = vcdSignalWrapper.getValueAtTimeZero();
        if ((signalValuesByTime.isEmpty() || signalValuesByTime.firstKey() > lowestVisibleTime) && valueAtTimeZero != null) {
            signalValuesByTime.put(lowestVisibleTime,
                    DVTVCDUtils.getMultibitValueAtIndex(startIndex, endIndex, valueAtTimeZero, bitWidth));
        }

        return signalValuesByTime;
    }

    /**
     * Maps a time to an x pixel: the offset plus (time − lowestVisibleTime) × the unit size,
     * truncated to int, with times before the window clamped to the offset. Example: lowest 1000,
     * 0.25 pixels per unit and offset 150 map time 1400 to 250 and time 900 to 150.
     */
    private int computeTimeRelativeX(long time, long lowestVisibleTime,
                                     double timeUnitSizeOnScreen, int xOffest) {
        return (int) ((time - lowestVisibleTime > 0 ? (time - lowestVisibleTime) : 0) * timeUnitSizeOnScreen) + xOffest;
    }

    /**
     * Maps a value string to a y level. X gives the high level and Z the halfway level; START
     * gives the low level, and END followed by v gives low if v is 0 and high otherwise. Any other
     * value must parse as an integer n, giving low − n × (low − high), so "0" is low and "1" is
     * high. Because X and Z are tested first, an END carrying X or Z takes those levels. Example:
     * low 118 and high 105 put Z at 112.
     */
    private int computeSingleBitWavePointY(String signalValue, int waveLowY, int waveHighY) {
        if (signalValue.contains("X") || signalValue.contains("x")) {
            return waveHighY;
        } else if (signalValue.contains("Z") || signalValue.contains("z")) {
            return waveLowY - (waveLowY - waveHighY) / 2;
        } else if (signalValue.equals("DVT_WAVE_OPTIM_START"))
            return waveLowY;
        else if (signalValue.startsWith("DVT_WAVE_OPTIM_END")) {
            return Integer.valueOf(signalValue.substring(
                    "DVT_WAVE_OPTIM_END".length())) == 0 ? waveLowY : waveHighY;
        }
        return waveLowY - Integer.valueOf(signalValue) * (waveLowY - waveHighY);
    }

    /**
     * Returns red for X and blue (dark theme) or yellow (light theme) for Z, and the wave color
     * for anything else. Containment is tested, so marker strings ending in X or Z also get these
     * colors.
     */
    private RGB computeWaveElementColor(String signalValue, RGB waveColor) {
        if (signalValue.contains("X") || signalValue.contains("x")) {
            return DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.RED : DVTVCDUtils.LIGHT_THEME_RED;
        } else if (signalValue.contains("Z") || signalValue.contains("z")) {
            return DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.BLUE : DVTVCDUtils.LIGHT_THEME_YELLOW;
        }
        return waveColor;
    }

    /**
     * Initializes the rectangle that is to be drawn in the wave's representation's background.
     *
     * @param signalsTableElement The element from the signals table for which the rectangle is to
     *                            be computed
     * @param waveX               The X at which the wave's representation begins
     * @param waveY               The Y at which the wave's representation begins
     * @param waveMaxLength       The wave's representation's maximum length on X
     * @param waveHeight          The wave's representation's height on Y
     */
    protected DRectangle computeWaveBackground(int waveX, int waveY, int waveMaxLength,
                                               int waveHeight, WSignalsTableElement signalsTableElement) {
        
        // Fills the row with its own background color or the canvas default. If the row is among
        // the signals table's selected elements, the fill becomes the table's selection color
        // computed from that color and the default. Without a table view, the rectangle is
        // returned before its outline color is set.
        DRectangle waveBackground = new DRectangle(waveX, waveY, waveMaxLength, waveHeight);
        
        RGB defaultBackgroundColor = DVTVCDUtils.getInstance().getBackgroundColor(canvas);
        RGB waveBackgroundColor = signalsTableElement.getBackgroundColor();
        if (waveBackgroundColor != null) {
            waveBackground.setFillColor(waveBackgroundColor);
        } else {
            waveBackground.setFillColor(defaultBackgroundColor);
        }

        WaveViewerSignalTableView selectedSignalsView = canvas.getSignalsTableView();
        if (selectedSignalsView == null) {
            return waveBackground;
        }

        List<WSignalsTableElement> selectedSignals = selectedSignalsView.getSelectedElements();
        if (selectedSignals != null && !selectedSignals.isEmpty()) {
            if (selectedSignals.contains(signalsTableElement)) {
                waveBackground.setFillColor(selectedSignalsView.getSelectionColor(
                        waveBackgroundColor == null ? defaultBackgroundColor: waveBackgroundColor,
                        defaultBackgroundColor));
            }
        }
        
        // The outline uses the default background color.
        waveBackground.setLineColor(defaultBackgroundColor);

        return waveBackground;
    }

    /**
     * Computes the line that is to be drawn under the provided signal's wave's representation.
     *
     * @param waveX         The X at which the wave's representation begins
     * @param waveY         The Y at which the wave's representation begins
     * @param waveMaxLength The wave's representation's maximum length on X
     * @param waveHeight    The wave's representation's height on Y
     * @return DLine
     */
    protected DLine computeWaveGridLine(int waveX, int waveY, int waveHeight, int waveMaxLength) {
        // Places a horizontal line along the row's bottom edge, at waveY + height, from waveX to
        // waveX + maxLength; it is gray on a dark theme and light gray otherwise. The height comes
        // before the length in this parameter list, unlike in computeWaveBackground.
        int waveGridLineY = waveY + waveHeight;
        int waveGridLineMaxX = waveX + waveMaxLength;
        DLine waveGridLine = new DLine(new int[]{waveX, waveGridLineY, waveGridLineMaxX,
                waveGridLineY});

        waveGridLine.setLineColor(
                DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.GRAY : DVTVCDUtils.LIGHT_THEME_GRAY);
        return waveGridLine;
    }

    /**
     * Initializes the List of markers that will be drawn for the WCanvas.
     *
     * @return List<WDMarker>
     */
    private List<WDMarker> computeMarkers() {
        // Without a viewport there are no markers. Only markers whose times lie within the visible
        // range, ends included, are kept. Each is placed at its time's x and given the bottom of
        // the viewport's canvas area, y + height, as its second coordinate.
        WViewport viewport = canvas.getViewport();
        if (viewport == null) {
            return Collections.emptyList();
        }

        List<WDMarker> markers = new ArrayList<>();

        long lowestVisibleTime = viewport.getLowestVisibleTime();
        long highestVisibleTime = viewport.getHighestVisibleTime();
        double timeUnitSizeOnScreen = viewport.getTimeUnitSizeOnScreen();
        int timesTextXOffset = viewport.getTimesTextXOffset();
        Rectangle canvasSize = viewport.getCanvasSize();

        List<WMarker> wMarkers = viewport.getMarkers();
        for (WMarker wMarker : wMarkers) {
            long markerTime = wMarker.getTime();
            if (markerTime < lowestVisibleTime || markerTime > highestVisibleTime) {
                continue;
            }

            int x = computeTimeRelativeX(markerTime, lowestVisibleTime, timeUnitSizeOnScreen, timesTextXOffset);

            markers.add(new WDMarker(wMarker.getLabel(), x, canvasSize.y + canvasSize.height,
                    wMarker.getLabelOutlineWidth(), DVTVCDUtils.getInstance().getBackgroundColor(canvas)));
        }

        return markers;
    }

    /**
     * Creates the List of cursors that will be drawn for the WCanvas.
     *
     * @return List<WDCursor>
     */
    private List<WDCursor> computeCursors() {
        // The cursor the viewport marks as on top is added second, so paintCursors draws it after,
        // and over, the other one. A cursor outside the visible range comes back null from
        // computeCursor and is left out.
        WViewport viewport = canvas.getViewport();
        if (viewport == null) {
            return Collections.emptyList();
        }

        List<WDCursor> cursors = new ArrayList<>();

        long lowestVisibleTime = viewport.getLowestVisibleTime();
        long highestVisibleTime = viewport.getHighestVisibleTime();
        double timeUnitSizeOnScreen = viewport.getTimeUnitSizeOnScreen();
        int timesTextXOffest = viewport.getTimesTextXOffset();
        Rectangle canvasSize = viewport.getCanvasSize();

        WCursor primaryCursor = viewport.getPrimaryCursor();
        WCursor secondaryCursor = viewport.getSecondaryCursor();

        WDCursor bottomCursor = null;
        WDCursor topCursor = null;

        if (viewport.getCursorOnTop() == DVTVCDUtilsCommon.Cursors.PRIMARY) {
            bottomCursor = computeCursor(secondaryCursor, lowestVisibleTime, highestVisibleTime,
                    timeUnitSizeOnScreen, timesTextXOffest, canvasSize);
            topCursor = computeCursor(primaryCursor, lowestVisibleTime, highestVisibleTime,
                    timeUnitSizeOnScreen, timesTextXOffest, canvasSize);
        } else {
            bottomCursor = computeCursor(primaryCursor, lowestVisibleTime, highestVisibleTime,
                    timeUnitSizeOnScreen, timesTextXOffest, canvasSize);
            topCursor = computeCursor(secondaryCursor, lowestVisibleTime, highestVisibleTime,
                    timeUnitSizeOnScreen, timesTextXOffest, canvasSize);
        }

        if (bottomCursor != null) cursors.add(bottomCursor);
        if (topCursor != null) cursors.add(topCursor);

        return cursors;
    }

    private WDCursor computeCursor(WCursor cursor, long lowestVisibleTime,
                                   long highestVisibleTime, double timeUnitSizeOnScreen, int timesTextXOffest,
                                   Rectangle canvasSize) {

        // The cursor must be non-null. A time outside the visible range, ends included, yields
        // null.
        long cursorTime = cursor.getTime();

        if (cursorTime < lowestVisibleTime || cursorTime > highestVisibleTime) {
            return null;
        }

        int x = computeTimeRelativeX(cursorTime, lowestVisibleTime, timeUnitSizeOnScreen,
                timesTextXOffest);

        // The label is flipped when the space from x to the canvas's right edge is narrower than
        // the label outline. Example: width 1000, x 950 and outline 80 leave 50 pixels, so the
        // label flips. The flip state is also written back to the WCursor.
        if ((canvasSize.width - x) < cursor.getLabelOutlineWidth()) {
            cursor.setFlipped(true);
        } else {
            cursor.setFlipped(false);
        }

        return new WDCursor(cursor.getLabel(), x, canvasSize.y + canvasSize.height,
                cursor.getLabelOutlineWidth(), cursor.isFlipped(),
                DVTVCDUtils.getInstance().getBackgroundColor(canvas));
    }

    /**
     * Creates and initializes the cursors delta time.
     *
     * @return WDCursorsDeltaTime
     */
    private WDCursorsDeltaTime computeCursorsDeltaTime() {
        // Returns null without a viewport, when either cursor time is negative, or when both
        // cursors are before or both are after the visible range. Otherwise it spans from the
        // lower cursor to the higher one. The text is the difference followed by the timescale
        // name; for example, cursors at 120 and 450 give 330 plus that name.
        WViewport viewport = canvas.getViewport();
        if (viewport == null) {
            return null;
        }

        WCursor primaryCursor = viewport.getPrimaryCursor();
        WCursor secondaryCursor = viewport.getSecondaryCursor();

        long primaryCursorTime = primaryCursor.getTime();
        long secondaryCursorTime = secondaryCursor.getTime();

        if (primaryCursorTime < 0 || secondaryCursorTime < 0) {
            return null;
        }

        long lowestVisibleTime = viewport.getLowestVisibleTime();
        if (primaryCursorTime < lowestVisibleTime && secondaryCursorTime < lowestVisibleTime) {
            return null;
        }

        long highestVisibleTime = viewport.getHighestVisibleTime();
        if (primaryCursorTime > highestVisibleTime && secondaryCursorTime > highestVisibleTime) {
            return null;
        }

        long lowerCursorTime =
                primaryCursorTime < secondaryCursorTime ? primaryCursorTime : secondaryCursorTime;
        long higherCursorTime =
                primaryCursorTime < secondaryCursorTime ? secondaryCursorTime : primaryCursorTime;

        double timeUnitSizeOnScreen = viewport.getTimeUnitSizeOnScreen();
        int timesTextXOffset = viewport.getTimesTextXOffset();

        int lowerTimeX = timesTextXOffset;
        // A lower cursor at or before the window start is drawn at the left offset, so a span that
        // begins off screen still shows.
        if (lowerCursorTime > lowestVisibleTime) {
            lowerTimeX = computeTimeRelativeX(lowerCursorTime, lowestVisibleTime,
                    timeUnitSizeOnScreen, timesTextXOffset);
        }

        Rectangle canvasSize = viewport.getCanvasSize();
        int higherTimeX = canvasSize.x + canvasSize.width;
        // A higher cursor past the window end is drawn at the canvas area's right edge.
        if (higherCursorTime <= highestVisibleTime) {
            higherTimeX = computeTimeRelativeX(higherCursorTime, lowestVisibleTime,
                    timeUnitSizeOnScreen, timesTextXOffset);
        }

        // When both cursors share a time, both names are the primary cursor's name.
        String lowerCursorName = lowerCursorTime == primaryCursorTime ? primaryCursor.getName() :
                secondaryCursor.getName();
        String higherCursorName = higherCursorTime == primaryCursorTime ? primaryCursor.getName() :
                secondaryCursor.getName();

        // The readout's y is the search bar height plus the selected-signals table height, minus
        // the horizontal slider height.
        int deltaTimeY = canvas.getSignalsTableSearchBarHeight() +
                canvas.getSelectedSignalsTableHeight() - canvas.getHorizontalSliderHeight();

        long deltaTime = higherCursorTime - lowerCursorTime;
        String deltaTimeString = String.valueOf(deltaTime) + viewport.getTimescale().getName();

        return new WDCursorsDeltaTime(lowerTimeX, higherTimeX, deltaTimeY, timesTextXOffset,
                canvasSize.x + canvasSize.width, lowerCursorName, higherCursorName, deltaTimeString);
    }

    /**
     * Creates and initializes the shape used for highlighting the zoom selection.
     *
     * @return DRectangle
     */
    public DRectangle computeZoomSelectionHighlight() {
        // Returns null without a viewport or a signals table view, when no drag is in progress
        // (either time is -1), or when the drag has zero width. Otherwise a full-height rectangle
        // spans the two x's in whichever order the drag went, filled with the selection color
        // applied to the background.
        WViewport viewport = canvas.getViewport();
        if (viewport == null) return null;

        WaveViewerSignalTableView selectedSignalsView = canvas.getSignalsTableView();
        if (selectedSignalsView == null) {
            return null;
        }

        long mouseDownTime = canvas.getZoomMouseDownTime();
        long mouseCurrentTime = canvas.getZoomMouseCurrentTime();

        if (mouseDownTime != -1 && mouseCurrentTime != -1 && mouseDownTime != mouseCurrentTime) {
            long lowerTime = mouseDownTime < mouseCurrentTime ? mouseDownTime : mouseCurrentTime;
            long higherTime = mouseDownTime < mouseCurrentTime ? mouseCurrentTime : mouseDownTime;

            int timesTextXOffset = viewport.getTimesTextXOffset();
            double timeUnitSizeOnScreen = viewport.getTimeUnitSizeOnScreen();
            long lowestVisibleTime = viewport.getLowestVisibleTime();
            int lowerX = computeTimeRelativeX(lowerTime, lowestVisibleTime, timeUnitSizeOnScreen,
                    timesTextXOffset);
            int higherX = computeTimeRelativeX(higherTime, lowestVisibleTime, timeUnitSizeOnScreen,
                    timesTextXOffset);

            DRectangle zoomSelectionHighlight = new DRectangle(lowerX, 0, higherX - lowerX,
                    canvas.getSize().y);

            RGB bgColor = DVTVCDUtils.getInstance().getBackgroundColor(canvas);
            zoomSelectionHighlight.setFillColor(selectedSignalsView.getSelectionColor(bgColor, bgColor));

            return zoomSelectionHighlight;
        }

        return null;
    }

    /**
     * paint draws the objects built at construction in this order, each step landing over the
     * earlier ones. Row backgrounds sit under the zoom highlight, the axis and the traces, and
     * cursors and their delta readout come last.
     */
    @Override
    public void paint(DContext dc) {
        paintCanvasBackground(dc);
        paintWavesBackgrounds(dc);
        paintZoomSelectionHighlight(dc);
        paintTimeAxis(dc);
        paintWaves(dc);
        paintMarkers(dc);
        paintCursors(dc);
        paintCursorsDeltaTime(dc);
    }

    /**
     * Paints the background of the canvas
     */
    private void paintCanvasBackground(DContext dc) {
        canvasBackground.paint(dc);
    }

    /**
     * Paints each wave's background.
     */
    private void paintWavesBackgrounds(DContext dc) {
        // Every row background is painted before any trace, so no later background covers an
        // earlier row's trace.
        for (WDWave wave : waves) {
            wave.paintBackground(dc);
        }
    }

    /**
     * Paints the zoom selection's highlight in the canvas' area.
     */
    private void paintZoomSelectionHighlight(DContext dc) {
        // The highlight is null when no drag was active at construction.
        if (zoomSelectionHighlight == null) return;

        zoomSelectionHighlight.paint(dc);
    }

    /**
     * Paints the time axis drawn under all of the signals' waveforms.
     */
    private void paintTimeAxis(DContext dc) {
        // No null check is needed, because computeTimeAxis returns an axis on every path.
        timeAxis.paint(dc);
    }

    /**
     * Paints all the waves.
     */
    private void paintWaves(DContext dc) {
        for (WDWave wave : waves) {
            // Only WDSignalWave instances have traces drawn here. Other rows contribute only the
            // backgrounds painted earlier.
            if (wave instanceof WDSignalWave) {
                ((WDSignalWave) wave).paintWave(dc);
            }
        }
    }

    /**
     * Paints the markers.
     */
    private void paintMarkers(DContext dc) {
        for (WDMarker marker : markers) {
            marker.paint(dc);
        }
    }

    /**
     * Paints the cursors.
     */
    private void paintCursors(DContext dc) {
        // The list order puts the on-top cursor last, so it is drawn over the other one.
        for (WDCursor cursor : cursors) {
            cursor.paint(dc);
        }
    }

    /**
     * Paints the cursors delta time.
     */
    private void paintCursorsDeltaTime(DContext dc) {
        // The readout is absent when the cursors do not share the visible range or when a cursor
        // time is negative.
        if (cursorsDeltaTime != null) {
            cursorsDeltaTime.paint(dc);
        }
    }

    /**
     * Returns the rectangle built at construction, sized to the canvas as it was then.
     */
    @Override
    public DRectangle getCanvasBackground() {
        return canvasBackground;
    }
}
