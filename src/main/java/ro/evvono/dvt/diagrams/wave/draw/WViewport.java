package ro.evvono.dvt.diagrams.wave.draw;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.diagrams.wave.AutomaticRefreshManager;
import ro.evvono.dvt.diagrams.wave.RefreshAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.draw.debug.DDebug;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.Cursors;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.TimeScales;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableHierarchialElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitChildSignal;

/**
 * Viewport for showing diagrams.
 *
 */
public class WViewport {

	/**
	 * Used for implementing automatic time scale decrease feature (it happens
	 * when the current visible interval is smaller than 1.5 in VCD timescale
	 * units)
	 */
	private static final double MIN_NOF_VISIBLE_TIME_UNITS_TO_DECREASE_TIME_SCALE = 1.5;

	private static final double SCALE_RESOLUTION = 10d;

	private final WCanvas canvas;

	/**
	 * Signal nodes, either individual or in groups
	 */
	private TreeSet<WSignalsTableElement> signalsTableElements;

	private WCursor primaryCursor;

	private WCursor secondaryCursor;

	/**
	 * Represents the cursor that is on top when cursors overlap
	 */
	private Cursors cursorOnTop;

	/**
	 * Markers (empty vertical line spanning through all the canvas)
	 */
	private List<WMarker> markers;

	/**
	 * Pan on x in "all" waveforms
	 */
	private long panX;

	/**
	 * Pan on y in waveform (can hide signals visually: in the signals table
	 * they are alignment with the displayed values)
	 */
	private long panY;

	/**
	 * Allows panning
	 */
	private boolean allowPan;

	/**
	 * First visible time, never lower than the first VCD time
	 */
	private long lowestVisibleTime; 

	/**
	 * Last visible time
	 */
	private long highestVisibleTime;

	/**
	 * Takes just integer values for logarithmic scaling
	 */
	private long timeLabelInterval;

	/**
	 * A logarithmic scale constant used on zoom operations. An expScale y is
	 * selected for y = 2^(scale / SCALE_RESOLUTION), where y is actually used
	 * for displaying.
	 */
	private int scale;

	/**
	 * Grid length between two time units
	 */
	private double timeUnitSizeOnScreen;

	/**
	 * The timescale of the VCD file
	 */
	private TimeScales vcdFileTimescale;

	/**
	 * The current timescale to draw the signals at (can change to increase or
	 * descrease the canvas resolution)
	 */
	private TimeScales currentTimescale;

	/**
	 * The current canvas size
	 */
	private Rectangle canvasSize = new Rectangle(0, 0, 1, 1);

	/**
	 * A job that executes setting the parameters for the VCD parser in order to
	 * load the currently displayed section of each signal
	 */
	private Job updateProviderModelJob;
	
	/**
	 * A job that updates signal's value on signals table
	 */
	private Job updateSignalsTableValuesJob;
	
	/**
	 * The viewport slider
	 */
	private WHorizontalCanvasSlider horizontalCanvasSlider;
	
	// Used internally
	private boolean isInitialResize;


	public WViewport(WCanvas canvas, WHorizontalCanvasSlider horizontalCanvasSlider, DVTVCDParser canvasProvider) {
		this.canvas = canvas;
		this.horizontalCanvasSlider = horizontalCanvasSlider;
		// Elements are kept in id order, so iteration order is table order; two elements with the
		// same id count as one and the second add is dropped.
		this.signalsTableElements = new TreeSet<WSignalsTableElement>(new Comparator<WSignalsTableElement>() {
			@Override
			public int compare(WSignalsTableElement o1, WSignalsTableElement o2) {
				
				// just sort by id
				return o1.getId() - o2.getId();
			}
		});
		this.scale = 80;
		this.vcdFileTimescale = canvasProvider.getVcdFileTimeUnit();
		this.currentTimescale = vcdFileTimescale;
		this.timeLabelInterval = 1l;
		this.timeUnitSizeOnScreen = getExpScale();
		this.primaryCursor = new WCursor("C1", DVTVCDUtils.DEFAULT_CURSORS_TIME);
		this.secondaryCursor = new WCursor("C2", DVTVCDUtils.DEFAULT_CURSORS_TIME);
		this.cursorOnTop = Cursors.PRIMARY;
		this.allowPan = true;
		this.lowestVisibleTime = canvasProvider.getFirstTimeFromVcd();
		this.isInitialResize = true;
		this.markers = new ArrayList<>();
		updateProviderModelJob = new Job("Update Waveform Viewer Model") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final DVTVCDParser vcdParser = canvas.getProvider();
				if (vcdParser == null) {
					return Status.CANCEL_STATUS;
				}
				if (!(vcdParser instanceof FSTReader) && DVTVCDUtils.DVT_DISABLE_DST_CONVERSION) {
					// The refresh action is disabled while the model is being reloaded, and
					// re-enabled afterwards, only for non-FST parsers with this flag set.
					setToolBarActionEnabled(RefreshAction.class, false);
				}
				vcdParser.setDiagramTimeLimits(lowestVisibleTime, highestVisibleTime);
				vcdParser.updateModel();
				// Rendering goes through the display thread, since this job runs in the
				// background.
				Display.getDefault().asyncExec(() -> canvas.getRenderer().render());

				if (!(vcdParser instanceof FSTReader) && DVTVCDUtils.DVT_DISABLE_DST_CONVERSION) {
					setToolBarActionEnabled(RefreshAction.class, true);
				}
				return Status.OK_STATUS;
			}
		};
		
		updateSignalsTableValuesJob = new Job("Update Signals Table Job") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) { 
				updateSignalsTableValues(monitor);
				return Status.OK_STATUS;
			} 
		};

	}

	/**
	 * Sets the canvas size in pixels
	 * @param size
	 */
	public void setCanvasSize(Rectangle size) {
		this.canvasSize = size;
		canvas.setBounds(canvasSize);

		final DVTVCDParser provider = canvas.getProvider();
		
		// if it's first resize, then fit the canvas
		if (isInitialResize) {
			isInitialResize = false;
			
			// fit is done on the diagram time limits
			this.lowestVisibleTime = provider.getDiagramLowerTimeLimit();
			this.highestVisibleTime = provider.getDiagramUpperTimeLimit();
			
			// The first resize fits the diagram time limits exactly into the drawable width. For
			// example, 1010 px drawable minus a 10 px text offset over 100 time units gives 10 px
			// per unit.
			this.timeUnitSizeOnScreen = ((double) (getMaxXToDrawAt() - getTimesTextXOffset()) /
					(highestVisibleTime - lowestVisibleTime));
			
			// The scale is derived back from the fitted size so later incremental zooms start from
			// this fit.
			this.scale = expScaleToScale(timeUnitSizeOnScreen);
			this.panX = (long) (timeUnitSizeOnScreen * lowestVisibleTime);
		} else {
			// Later resizes keep the left edge and the zoom, and only move the right edge to match
			// the new width.
			this.highestVisibleTime = lowestVisibleTime + (long) ((getMaxXToDrawAt() - getTimesTextXOffset()) / getTimeUnitSizeOnScreen());
			
			// if after resize the visible area goes past the last time, moves the canvas to the left
			long lastTimeFromVcd = provider.getLastTimeFromVcd() + getLastTimeOffset();
			if (highestVisibleTime > lastTimeFromVcd) {
				// Shifts the window left by the overflow so the right edge sits on the last time
				// and the zoom stays the same.
				lowestVisibleTime -= (highestVisibleTime - lastTimeFromVcd);
				highestVisibleTime = lastTimeFromVcd;
				
				// if the canvas is narrower than the last signal value, fits the canvas
				if (lowestVisibleTime < provider.getFirstTimeFromVcd()) {
					lowestVisibleTime = provider.getFirstTimeFromVcd();
					// The fit divides by the last-first span.
					timeUnitSizeOnScreen = ((double) (getMaxXToDrawAt() - getTimesTextXOffset()) / (lastTimeFromVcd - lowestVisibleTime));
					scale = expScaleToScale(timeUnitSizeOnScreen);
				}
				// The shifted left edge moves panX with it, at the unit size now in use.
				panX = (long) (timeUnitSizeOnScreen * lowestVisibleTime);
			}
		}
		// The label interval follows the visible span and has to be recomputed before rendering.
		updateTimeLabelInterval(highestVisibleTime - lowestVisibleTime);
		canvas.getRenderer().render();
		
		checkBoundariesAndUpdateSlider();
		logDebugInfo();
	}

	public Rectangle getCanvasSize() {
		return canvasSize;
	}

	public Cursors getCursorOnTop() {
		return cursorOnTop;
	}

	public void setCursorOnTop(Cursors cursor) {
		this.cursorOnTop = cursor;
	}

	/**
	 * Zooms in or out at a specific x position in the canvas, with a
	 * relative scale value.
	 *
	 * @param amount
	 *            <0 zoom out, otherwise zoom in
	 * @param x
	 *            x position to zoom to
	 */
	public void zoomIncrementedScaleAboutPoint(final int amount, final double x) {
		zoomFixedScaleAboutPoint(scale + amount, x);
	}

	/**
	 * Zooms in or out at a specific x position in the canvas, with a fixed scale
	 * value.
	 *
	 * @param scale
	 *            new scale value
	 * @param x
	 *            x position to zoom to
	 */
	public void zoomFixedScaleAboutPoint(int scale, double x) {
		final long firstTimeFromVcd = canvas.getProvider().getFirstTimeFromVcd();
		final long lastTimeFromVcd = canvas.getProvider().getLastTimeFromVcd() + getLastTimeOffset();
		// A last time of 0, offset included, means there is nothing to zoom over.
		if (lastTimeFromVcd == 0) {
			return;
		}

		final int maxXtoDrawAt = getMaxXToDrawAt();
		final int timesTextXOffset = getTimesTextXOffset();
		// The smallest allowed unit size is the one that fits the whole last-first span, so
		// zooming out stops at showing the full waveform.
		final double minTimeUnitsSizeOnScreen = (float) (maxXtoDrawAt - timesTextXOffset) / (lastTimeFromVcd - firstTimeFromVcd);

		// nr of visible time units on the screen
		int nofVisibleTimeUnits = (int) Math.floor((maxXtoDrawAt - timesTextXOffset) / timeUnitSizeOnScreen);

		// implements automatic timescale decrease feature
		if (nofVisibleTimeUnits < MIN_NOF_VISIBLE_TIME_UNITS_TO_DECREASE_TIME_SCALE
				&& scale > this.scale && currentTimescale == vcdFileTimescale) { // the viewport cannot be scaled down

			// the drawing resolution is already super high
			// further scaling up is not supported
			return;
		}

		// dx is the pixel distance from the text offset, clamped to 0, so clicks left of the
		// offset zoom about the left edge.
		int dx = (int) Math.floor(x - timesTextXOffset > 0 ? x - timesTextXOffset : 0);
		// The time under the pointer is taken with the old unit size, before the scale changes.
		long timeToZoomOn = (long) Math.floor((panX + dx) / timeUnitSizeOnScreen);

		this.scale = scale;
		double potentialTimeUnitsSizeOnScreen = getExpScale();
		if (potentialTimeUnitsSizeOnScreen < minTimeUnitsSizeOnScreen) {
			potentialTimeUnitsSizeOnScreen = minTimeUnitsSizeOnScreen;
			// When the scale is clamped, it is recomputed from the clamped size so scale and
			// timeUnitSizeOnScreen stay consistent.
			this.scale = expScaleToScale(potentialTimeUnitsSizeOnScreen);
		}

		// update time units size on screen
		timeUnitSizeOnScreen = potentialTimeUnitsSizeOnScreen;

		final double nofTimeUnitsBeforeDx = Math.floor(dx / timeUnitSizeOnScreen);
		// The new left edge is chosen so the same time stays under the pointer: that time, minus
		// the number of units dx now spans.
		long potentialLowestVisibleTime = (long) (timeToZoomOn - nofTimeUnitsBeforeDx);

		long potentialHighestVisibleTime = potentialLowestVisibleTime
				+ (long) ((maxXtoDrawAt - timesTextXOffset) / getTimeUnitSizeOnScreen());

		if (potentialHighestVisibleTime > lastTimeFromVcd) {

			// Going past the last parsed time may need more data, so a refresh is requested before
			// the window is pulled back.
			automaticRefreshIfNeeded();

			potentialLowestVisibleTime -= (potentialHighestVisibleTime - lastTimeFromVcd);
		}

		// update the time limits at which the model needs data
		lowestVisibleTime = potentialLowestVisibleTime > firstTimeFromVcd
				? potentialLowestVisibleTime : firstTimeFromVcd;

		// update highestVisibleTime and panX
		highestVisibleTime = lowestVisibleTime + (long) ((maxXtoDrawAt - timesTextXOffset) / getTimeUnitSizeOnScreen());
		// panX is always the pixel position of lowestVisibleTime at the current unit size. Every
		// navigation method keeps this relation.
		panX = (long) (timeUnitSizeOnScreen * lowestVisibleTime);

		updateTimeLabelInterval(highestVisibleTime - lowestVisibleTime);

		canvas.getRenderer().render();
		checkBoundariesAndUpdateSlider();
		logDebugInfo();
	}

	/**
	 * Sets the viewport time limits to that of the primary and secondary
	 * cursors
	 */
	public void zoomToFitCursors() {
		long primaryCTime = primaryCursor.getTime();
		long secondaryCTime = secondaryCursor.getTime();

		// if the two cursors are not set yet or are set at the same time
		if (primaryCTime == secondaryCTime) {
			return;
		}
		
		long firstTimeFromVcd = canvas.getProvider().getFirstTimeFromVcd();
		// A cursor before the first VCD time, such as an unset one at -100, cancels the fit.
		if (!(primaryCTime >= firstTimeFromVcd && secondaryCTime >= firstTimeFromVcd)) {
			return;
		}
		
		long lowerTime = (primaryCTime < secondaryCTime) ? primaryCTime : secondaryCTime;
		long higherTime = (primaryCTime < secondaryCTime) ? secondaryCTime : primaryCTime;
		zoomToFitTimes(lowerTime, higherTime);
	}

	/**
	 * Sets the viewport time limits to the waveform's virtual beginning /
	 * end: [firstVcdTime, lastVcdTime + getLastTimeOffset()]
	 */
	public void zoomToFitCanvas() {
		DVTVCDParser parser = canvas.getProvider();
		if (parser == null) {
			return;
		}
		long firstTimeFromVcd = parser.getFirstTimeFromVcd();
		long lastTimeFromVcd = parser.getLastTimeFromVcd() + getLastTimeOffset();
		zoomToFitTimes(firstTimeFromVcd, lastTimeFromVcd);
	}

	/**
	 * Fits the current viewport to the given time limits
	 * @param lowerTime
	 * @param higherTime
	 */
	public void zoomToFitTimes(long lowerTime, long higherTime) {
		
		// if the provided time limits are not consistent
		if (lowerTime == higherTime) {
			return;
		}
		
		long nofVisibleTimeUnits = higherTime - lowerTime;
		
		// update values for viewport horizontal scrolling capabilities
		timeUnitSizeOnScreen = (double) (getMaxXToDrawAt() - getTimesTextXOffset()) / nofVisibleTimeUnits;
		scale = expScaleToScale(timeUnitSizeOnScreen);
		updateTimeLabelInterval(nofVisibleTimeUnits);

		lowestVisibleTime = lowerTime;
		highestVisibleTime = lowestVisibleTime +
				Math.round((getMaxXToDrawAt() - getTimesTextXOffset()) / timeUnitSizeOnScreen);
		panX = (long) (lowestVisibleTime * timeUnitSizeOnScreen);

		// the new fit may reach past the currently parsed data, so it may require new data
		if (canvas.getProvider().getLastTimeFromVcd() <= highestVisibleTime) {
			automaticRefreshIfNeeded();
		}

		// reloads the model for the new time limits and renders the canvas
		updateProviderModel();
		checkBoundariesAndUpdateSlider();
		logDebugInfo();
	}


	/**
	 * Used to update the displayed diagrams. Moves the viewport's visible area.
	 *
	 * @param action The type of operation to be performed
	 */
	public void horizontalScroll(WCanvasAction action) {
		
		final long firstTimeFromVcd = canvas.getProvider().getFirstTimeFromVcd();
		final long lastTimeFromVcd = canvas.getProvider().getLastTimeFromVcd() + getLastTimeOffset();
		long dt = 0;
		
		final long nofVisibleTimeUnits = highestVisibleTime - lowestVisibleTime;
		
		// Page moves shift by one full visible span. Step moves shift by 10% of the span, but at
		// least 1 unit so small spans still move.
		switch (action) {
			case GO_TO_START_OF_TIMELINE:
				dt = firstTimeFromVcd - lowestVisibleTime;
				break;
			case GO_TO_END_OF_TIMELINE:
				dt = lastTimeFromVcd - highestVisibleTime;
				break;
			case PREV_PAGE:
				dt = -nofVisibleTimeUnits;
				break;
			case NEXT_PAGE:
				dt = nofVisibleTimeUnits;
				break;
			case PREV_STEP:
				dt = (long) Math.min(-0.1 * nofVisibleTimeUnits, -1);
				break;
			case NEXT_STEP:
				dt = (long) Math.max(0.1 * nofVisibleTimeUnits, 1);
				break;
			default:
				break;
		}
		
		// The left edge is clamped to the first time before the right edge is derived.
		long potentialLowestVisibleTime = (lowestVisibleTime + dt < firstTimeFromVcd) ?
				firstTimeFromVcd : lowestVisibleTime + dt;
		long potentialHighestVisibleTime = potentialLowestVisibleTime
				+ (long) ((getMaxXToDrawAt() - getTimesTextXOffset()) / timeUnitSizeOnScreen);

		// Uses >= where the other methods use >, so a right edge exactly on the last time still
		// asks for a refresh.
		if (potentialHighestVisibleTime >= lastTimeFromVcd) {
			automaticRefreshIfNeeded();
			// This shift can move the left edge back below the first time when the span is wider
			// than the data; it is not clamped again.
			potentialLowestVisibleTime -= (potentialHighestVisibleTime - lastTimeFromVcd);
		}

		lowestVisibleTime = potentialLowestVisibleTime;
		highestVisibleTime = lowestVisibleTime
				+ (long) ((getMaxXToDrawAt() - getTimesTextXOffset()) / timeUnitSizeOnScreen);
		panX = (long) (lowestVisibleTime * timeUnitSizeOnScreen);

		canvas.getRenderer().render();
		checkBoundariesAndUpdateSlider();
	}

	/**
	 * Updates the default interval between time labels displayed on the canvas
	 * ruler. Takes just integer values for logarithmic scaling
	 *
	 * @param timeDiff the current number of visible time units
	 */
	private void updateTimeLabelInterval(long timeDiff) {
		// Rounds the visible span down to a power of ten: 4500 visible units give 10^3 = 1000. A
		// span of 0 or less gives Math.log10 of 0 or NaN, and the int cast turns it into an
		// interval of 1.
		this.timeLabelInterval = (long) Math.pow(10, (int) Math.log10(timeDiff));
	}

	/**
	 * Computes the offset used to display the time ruler text as close to the
	 * left margin as possible
	 *
	 * @return current offset used to display the time ruler text
	 */
	public int getTimesTextXOffset() {
		DVTVCDParser provider = canvas.getProvider();
		if (provider == null) {
			return 0;
		}
		DVTVCDModel vcdModel = provider.getVcdModel();
		if (vcdModel == null) {
			return 0;
		}
		// The 10 px margin applies only once a model is loaded; without one, nothing is drawn and
		// the margin is 0.
		return 10;
	}

	public WCanvas getCanvas() {
		return canvas;
	}

	/**
	 * Performs viewport panning with the given offset (dx) and updates the
	 * visible time limits
	 *
	 * @param dx
	 */
	public void pan(long dx) {
		long lastTimeFromVcd = canvas.getProvider().getLastTimeFromVcd() + getLastTimeOffset();
		long firstTimeFromVcd = canvas.getProvider().getFirstTimeFromVcd();
		
		// pan is not allowed by given flag
		if (!allowPan) {
			return;
		}
		
		// panX + dx should not be less than the first time
		double minPanX = firstTimeFromVcd * getTimeUnitSizeOnScreen();
		if (panX + dx <= minPanX) {
			panX = (long) minPanX;
		} else {
			
			// panX + dx is regular case or greater than lastTime
			double maxPanX = lastTimeFromVcd * getTimeUnitSizeOnScreen() - getMaxXToDrawAt() + getTimesTextXOffset();
			if (panX + dx < maxPanX) {
				
				// panX + dx is regular case, not greater than lastTime
				panX += dx;
			} else {
				// panX + dx is greater than lastTime
				automaticRefreshIfNeeded();
				panX = (long) maxPanX;
			}
		}

		// update lowestVisibleTime and highestVisibleTime
		lowestVisibleTime = (long) (panX / timeUnitSizeOnScreen);
		
		if (lowestVisibleTime < firstTimeFromVcd) {
			lowestVisibleTime = firstTimeFromVcd;
		}
		highestVisibleTime = lowestVisibleTime + (long) ((getMaxXToDrawAt() - getTimesTextXOffset()) / getTimeUnitSizeOnScreen());
		
		canvas.getRenderer().render();
		checkBoundariesAndUpdateSlider();
		logDebugInfo();
	}

	private void automaticRefreshIfNeeded() {
		if (!AutomaticRefreshManager.INSTANCE.viewportNeedsRefresh(this)) {
			return;
		}

		AutomaticRefreshManager.INSTANCE.triggerRefresh(this);
	}

	/**
	 * Converts the exponential scale to the logarithmic scale domain
	 * @param expScale
	 * @return scale value (exponential scale conversion)
	 */
	protected int expScaleToScale(double expScale) {
		// Inverse of getExpScale, floored: an expScale of 4 with SCALE_RESOLUTION 10 gives log2(4)
		// * 10 = 20. Flooring means the scale can map back to a slightly smaller pixel size than
		// the one passed in.
		return (int) Math.floor(Math.log(expScale) / Math.log(2) * SCALE_RESOLUTION);
	}

	/**
	 * Computes the actual scale domain value to be effectively used for
	 * painting the canvas (by an exp function)
	 *
	 * @return the actual computed scale value (without any conversions, for
	 * time units size on screen)
	 */
	public double getExpScale() {
		// scale 80 gives 2^(80 / 10) = 256 pixels per time unit; every +10 in scale doubles the
		// size and every -10 halves it.
		return Math.pow(2, scale / SCALE_RESOLUTION);
	}

	/**
	 *
	 * @return where the area at "all" waveforms is moved on x
	 */
	public long getPanX() {
		return panX;
	}

	/**
	 *
	 * @return where the area at waveform is moved on y
	 */
	public long getPanY() {
		return panY;
	}

	/**
	 * @return the current timescale of the canvas
	 */
	public TimeScales getTimescale() {
		return currentTimescale;
	}

	/**
	 * Computes the running canvas timescale values in VCD timescale
	 *
	 * @return current timescale
	 */
	public int getCurrentTimescaleInVcdTimescale() {
		return (int) Math.pow(10, (double) currentTimescale.getExponentOf10() - vcdFileTimescale.getExponentOf10());
	}

	/**
	 * 
	 * @return the lowest visible time on viewport
	 */
	public long getLowestVisibleTime() {
		return lowestVisibleTime;
	}

	/**
	 * 
	 * @return the highest visible time on viewport
	 */
	public long getHighestVisibleTime() {
		return highestVisibleTime;
	}

	/**
	 *
	 * @return time units size on the canvas
	 */
	public double getTimeUnitSizeOnScreen() {
		return timeUnitSizeOnScreen;
	}

	/**
	 *
	 * @return the time label interval on the ruler
	 */
	public long getTimeLabelInterval() {
		return timeLabelInterval;
	}

	/**
	 * @return max x to draw timing diagrams at
	 */
	public int getMaxXToDrawAt() {
		Point canvasSize = canvas.getSize();
		// Without a size, the width falls back to the text offset, so the drawable width is 0.
		return canvasSize == null ? getTimesTextXOffset() : canvasSize.x;
	}

	public int getLastTimeOffset() {
		DVTVCDParser provider = canvas.getProvider();
		if (provider == null) {
			return 0;
		}

		DVTVCDModel vcdModel = provider.getVcdModel();
		if (vcdModel == null) {
			return 0;
		}

		// The offset keeps a small margin past the last VCD time: 1 time unit when at most two
		// units fit across the canvas, otherwise 2. It is 0 while there is no provider or model.
		if ((getMaxXToDrawAt() + getTimesTextXOffset()) / timeUnitSizeOnScreen <= 2) {
			return 1;
		} else {
			return 2;
		}
	}

	public TreeSet<WSignalsTableElement> getSignalsTableElements() {
		return signalsTableElements;
	}

	public Set<String> getSignalsTableIds() {
		Set<String> signalsIds = new HashSet<>();

		for (WSignalsTableElement element : signalsTableElements) {

			// Only signals that are direct children of groups are collected. Top-level signals and
			// deeper nesting are skipped.
			if (!(element instanceof WSignalsTableGroup)) {
				continue;
			}

			WSignalsTableGroup signalsGroup;
			// This comparison is always false, because a variable assigned from an expression
			// equals that same expression. It only serves to bind the cast variable.
			if ((signalsGroup = (WSignalsTableGroup) element) != (WSignalsTableGroup) element) {
				continue;
			}

			for (WSignalsTableElement childElement : signalsGroup.getChildElements()) {
				if (!(childElement instanceof WSignalsTableSignal)) {
					continue;
				}

				WSignalsTableSignal signalElement;
				if ((signalElement = (WSignalsTableSignal) childElement) != (WSignalsTableSignal) childElement) {
					continue;
				}
				signalsIds.add(signalElement.getVcdId());
			}
		}
		return signalsIds;
	}

	public void addSignalsTableNode(WSignalsTableElement element) {
		this.signalsTableElements.add(element);
	}

	public void removeSignalsTableElement(TreePath selection) {
		WSignalsTableElement element = DVTVCDUtils.getSignalsTableElement(selection);
		if (element == null) {
			return;
		}

		if ((element instanceof ISignalsTableHierarchialElement) &&
				((ISignalsTableHierarchialElement) element).isChildElement()) {
			// A child element that removes itself from its parent is finished here. Otherwise it
			// is removed by id from its parent's set, or from the root set.
			if (((ISignalsTableHierarchialElement) element).removeFromParent()) {
				return;
			}
		}

		final int elementId = element.getId();

		WSignalsTableElement parent = DVTVCDUtils.getParentElement(element);

		// at the root level
		if (parent == null) {
			DVTVCDUtils.removeSignalsTableElement(this.signalsTableElements, elementId);
		} else {

			// at a tree-like level
			WSignalsTableElement parentCopy = parent;
			ISignalsTableExpandableElement expandableParent;
			// The second clause always holds; it only binds expandableParent. Parents that are not
			// expandable are left unchanged.
			if (!((parentCopy instanceof ISignalsTableExpandableElement) &&
					(expandableParent = (ISignalsTableExpandableElement) parentCopy) == (ISignalsTableExpandableElement) parentCopy)) {
				return;
			}

			TreeSet<WSignalsTableElement> elementSiblings = expandableParent.getChildElements();
			if (elementSiblings != null && !elementSiblings.isEmpty()) {
				DVTVCDUtils.removeSignalsTableElement(elementSiblings, elementId);
			}
		}
	}

	public void importMarkers(List<WMarker> importedMarkers) {
		// Imports replace the current contents instead of merging. The list and set keep their
		// identity, so references held elsewhere stay valid.
		if (!this.markers.isEmpty()) {
			this.markers.clear();
		}
		this.markers.addAll(importedMarkers);
	}

	public void importSignalsTableElements(TreeSet<WSignalsTableElement> importedSignalsTableElements) {
		if (!this.signalsTableElements.isEmpty()) {
			this.signalsTableElements.clear();
		}
		this.signalsTableElements.addAll(importedSignalsTableElements);
	}

	/**
	 * Returns the difference between the position of two signals in the
	 * waveform viewer table
	 *
	 * @param element1
	 * @param element2
	 * @return the value > 0 if element2 is further up than element1, < 0 if
	 * element2 is further down than element1, 0 if element1 and element2 have
	 * the same position
	 */
	public int comparePositionInSignalsTable(WSignalsTableElement element1, WSignalsTableElement element2) {

		List<TreePath> elementParents1 = TreePath.parentsList(element1.getTreePath(), false);
		List<TreePath> elementParents2 = TreePath.parentsList(element2.getTreePath(), false);

		// signal2 is a parent of signal1
		if (elementParents1.contains(element2.getTreePath())) {
			return 1;
		}

		// signal1 is a parent of signal2
		if (elementParents2.contains(element1.getTreePath())) {
			return -1;
		}

		// Ancestors are taken from the end of each list, which assumes parentsList orders them
		// from the nearest to the root. The first pair that differs decides the order by id.
		while (!elementParents1.isEmpty() && !elementParents2.isEmpty()) {
			TreePath parent1 = elementParents1.remove(elementParents1.size() - 1);
			TreePath parent2 = elementParents2.remove(elementParents2.size() - 1);

			if (!parent1.equals(parent2)) {
				WSignalsTableElement parentElement1 = (WSignalsTableElement) parent1.getElement();
				WSignalsTableElement parentElement2 = (WSignalsTableElement) parent2.getElement();
				return parentElement1.getId() - parentElement2.getId();
			}
		}

		// When one path is deeper, its next ancestor stands in for it, so elements are compared at
		// the same level by id.
		if (!elementParents1.isEmpty()) {
			element1 = (WSignalsTableElement) elementParents1.remove(elementParents1.size() - 1).getElement();
		}
		if (!elementParents2.isEmpty()) {
			element2 = (WSignalsTableElement) elementParents2.remove(elementParents2.size() - 1).getElement();
		}

		// Subtracting ids can overflow for ids far apart in sign; this is the same pattern the set
		// comparator uses.
		return element1.getId() - element2.getId();
	}

	/**
	 *
	 * @return a list of TreePaths of all elements in the signals table, in
	 * their order of appearance inside the table
	 */
	public List<TreePath> getAllSignalsTableTreePaths() {
		// Returns null, not an empty list, when the table is empty.
		if (signalsTableElements == null || signalsTableElements.isEmpty()) {
			return null;
		}

		List<TreePath> allTreePaths = new ArrayList<>();

		// Iterative depth first search
		Iterator<WSignalsTableElement> iterator = signalsTableElements.iterator();
		while (iterator.hasNext()) {
			WSignalsTableElement element = iterator.next();
			if (element.getTreePath() != null) {
				allTreePaths.add(element.getTreePath());
			}
			
			if (!(element instanceof ISignalsTableExpandableElement)) {
				continue;
			}
			
			List<WSignalsTableElement> childElements =
					((ISignalsTableExpandableElement) element).getAllChildElementsInDepth();
			for (WSignalsTableElement childElement : childElements) {
				if (childElement.getTreePath() == null) {
					continue;
				}
				
				allTreePaths.add(childElement.getTreePath());
			}
		}

		return allTreePaths;
	}

	/**
	 * Returns a list of table elements in between two given elements inside the
	 * signals table
	 *
	 * @param element1
	 * @param element2
	 * @return a list of table elements in between two given elements inside the
	 * signals table (the given elements being included)
	 */
	public List<TreePath> getSignalsTableTreePathsInBetween(WSignalsTableElement element1, WSignalsTableElement element2) {
		if (element1 == null || element2 == null) {
			return null;
		}
		
		int compareResult = comparePositionInSignalsTable(element1, element2);
		// On a tie, both variables point to element2, so the walk returns only that element and
		// its descendants.
		WSignalsTableElement lowIdElement = (compareResult < 0) ? element1 : element2;
		WSignalsTableElement highIdElement = (compareResult > 0) ? element1 : element2;

		boolean isHighFound = false;
		List<TreePath> treePathsInBetween = new ArrayList<>();		
		WSignalsTableElement currentElement = lowIdElement;
		// The walk goes from the upper element through descendants and next siblings in table
		// order, both ends included. It stops early if nextInTable returns null.
		while (!isHighFound && currentElement != null) {
			treePathsInBetween.add(currentElement.getTreePath());
			if (currentElement.equals(highIdElement)) {
				isHighFound = true;
			}
				
			if (currentElement instanceof ISignalsTableExpandableElement) {
				List<WSignalsTableElement> childElements =
						((ISignalsTableExpandableElement) currentElement).getAllChildElementsInDepth();
				
				for (WSignalsTableElement childElement : childElements) {
					if (childElement.getTreePath() == null) {
						continue;
					}
					
					treePathsInBetween.add(childElement.getTreePath());
					if (childElement.equals(highIdElement)) {
						isHighFound = true;
					}
				}
				
				if (isHighFound) {
					break;
				}
			}
			
			currentElement = DVTVCDUtils.nextInTable(signalsTableElements, currentElement);
		}
		return treePathsInBetween;
	}

	/**
	 *
	 * @return the number of rows in the signals table
	 */
	public int getSignalsTableSize() {
		return signalsTableElements.size();
	}

	/**
	 * Schedules an asynchronous job to update the provider model
	 */
	public void updateProviderModel() {
		// Cancel followed by a 200 ms delay debounces bursts of navigation into a single model
		// reload.
		updateProviderModelJob.cancel();
		updateProviderModelJob.schedule(200L);
	}

	/**
	 * Schedules an asynchronous job to update the table values
	 */
	public void updateTableValues() {
		if (EmptyWaveformViewerUtils.isEmptyWaveformViewer(this)) {
			return;
		}
		updateSignalsTableValuesJob.cancel();
		updateSignalsTableValuesJob.schedule(200L);
	}

	/**
	 * Renders the canvas and updates the signals table values
	 */
	public void renderAndUpdateTableValues() {
		canvas.getRenderer().render();
		updateTableValues();
		logDebugInfo();
	}

	/**
	 * Sets a new position for C1 and, implicitly, updates the rendering in the
	 * canvas and the value of the signals in the signals table
	 *
	 * @param time
	 */
	public void updatePrimaryCursorAtFixedTime(long time) {
		primaryCursor.setFixedTime(time, this);
		renderAndUpdateTableValues();
		
		DVTVCDUtils.getInstance().updateLogViewerActionButton(canvas);
		DVTVCDUtils.getInstance().notifyCursorPositionListeners(canvas);
	}
	
	/**
	 * Sets a new position for C1 and, implicitly, updates the rendering in the
	 * canvas and the value of the signals in the signals table
	 *
	 * @param mouseX
	 * @param mouseY
	 */
	public void updatePrimaryCursor(int mouseX, int mouseY) {
		primaryCursor.setTime(mouseX, mouseY, this);
		renderAndUpdateTableValues();
		
		DVTVCDUtils.getInstance().updateLogViewerActionButton(canvas);
		DVTVCDUtils.getInstance().notifyCursorPositionListeners(canvas);
	}

	public WCursor getPrimaryCursor() {
		return primaryCursor;
	}

	/**
	 * Sets a new position for C2
	 *
	 * @param mouseX
	 * @param mouseY
	 */
	public void updateSecondaryCursor(int mouseX, int mouseY) {
		secondaryCursor.setTime(mouseX, mouseY, this);
		canvas.getRenderer().render();
		
		DVTVCDUtils.getInstance().updateLogViewerActionButton(canvas);
		logDebugInfo();
	}

	public WCursor getSecondaryCursor() {
		return secondaryCursor;
	}

	public void removePrimaryCursor() {
		primaryCursor.removeCursor();
		canvas.getRenderer().render();
		
		DVTVCDUtils.getInstance().updateLogViewerActionButton(canvas);
		logDebugInfo();
	}

	public void removeSecondaryCursor() {
		secondaryCursor.removeCursor();
		canvas.getRenderer().render();
		
		DVTVCDUtils.getInstance().updateLogViewerActionButton(canvas);
		logDebugInfo();
	}

	/**
	 * Sets to "allowed" or "not allowed" the viewport's pan capability
	 *
	 * @param allowPan the new flag value to be set
	 */
	public void setAllowPan(boolean allowPan) {
		this.allowPan = allowPan;
	}

	/**
	 *
	 * @return whether the viewport is allowed to pan or not
	 */
	public boolean getAllowPan() {
		return allowPan;
	}

	/**
	 * Computes and updates signals table values for the currently displayed
	 * signals at the primaryCursor's time
	 */
	public void updateSignalsTableValues(IProgressMonitor monitor) {
		long time = primaryCursor.getTime();

		// A negative time means the primary cursor is unset (it starts at -100), so there is
		// nothing to show.
		if (time < 0) {
			return;
		}

		DVTVCDParser canvasProvider = canvas.getProvider();
		if (canvasProvider == null) {
			return;
		}
		
		final DVTVCDModel vcdModel = canvasProvider.getVcdModel();
		if (vcdModel == null) {
			return;
		}

		LinkedHashMap<String, DVTVCDSignalWrapper> variablesByID = vcdModel.getSignalsByModelId();
		
		WSignalsTableGroup signalsTableGroup;
		for (WSignalsTableElement signalsTableElement : signalsTableElements) {
			
			// Cancellation is checked once per top-level group; a group that has already started
			// is finished.
			if (monitor.isCanceled()) {
				return;
			}
			
			if (!(signalsTableElement instanceof WSignalsTableGroup)) {
				continue;
			}
			
			signalsTableGroup = (WSignalsTableGroup) signalsTableElement;
			updateSignalsTableGroupValues(signalsTableGroup, variablesByID, time);
		}
		
		WaveViewerSignalTableView signalsTableView = canvas.getSignalsTableView();
		if (signalsTableView == null) {
			return;
		}

		// update the whole tree
		signalsTableView.updateLabels(null);
	}

	/**
	 * Updates the values for signals within a group
	 *
	 * @param signalsTableGroup the group to be updated with new signals values
	 */
	private void updateSignalsTableGroupValues(WSignalsTableGroup signalsTableGroup,
			LinkedHashMap<String, DVTVCDSignalWrapper> variablesByID,
			long time) {
		TreeSet<WSignalsTableElement> childElements = signalsTableGroup.getChildElements();
		WSignalsTableSignal signalsTableSignal;
		for (WSignalsTableElement childElement : childElements) {
			if (!(childElement instanceof WSignalsTableSignal)) {
				continue;
			}
			
			signalsTableSignal = (WSignalsTableSignal) childElement;
			updateSignalsTableSignalValue(signalsTableSignal, variablesByID, time);
		}
	}

	/**
	 * Updates the value for a signal within a group
	 *
	 * @param signalsTableSignal the signal to be updated with new value
	 */
	private void updateSignalsTableSignalValue(WSignalsTableSignal signalsTableSignal,
			LinkedHashMap<String, DVTVCDSignalWrapper> variablesByID,
			long time) {
		
		DVTVCDSignalWrapper signalWrapper = variablesByID.get(signalsTableSignal.getVcdId());
		WSignalsTableSignal signal = signalsTableSignal;
		WSignalsTableSingleBitChildSignal singleBitChildSignal;
		WSignalsTableMultiBitChildSignal multiBitChildSignal;
		WSignalsTableMultiDimensionalSignal multiDimensionalSignal;

		if (signal instanceof WSignalsTableSingleBitChildSignal &&
				(singleBitChildSignal = (WSignalsTableSingleBitChildSignal) signal) == (WSignalsTableSingleBitChildSignal) signal &&
				!signalWrapper.isChildOfNetArray()) {
			signalsTableSignal.setValueAtCursor(DVTVCDUtils.getValueAtIndex(singleBitChildSignal.getIndex(),
					DVTVCDUtils.getSignalValueAtTime(signalWrapper, time),
					Integer.parseInt(signalWrapper.getBitWidth()),
					signalWrapper.isBigEndian()));
		} else if (signal instanceof WSignalsTableMultiBitChildSignal &&
				(multiBitChildSignal = (WSignalsTableMultiBitChildSignal) signal) == (WSignalsTableMultiBitChildSignal) signal) {
			signalsTableSignal.setValueAtCursor(DVTVCDUtils.getMultibitValueAtIndex(multiBitChildSignal.getStartIndex(),
					multiBitChildSignal.getEndIndex(),
					DVTVCDUtils.getSignalValueAtTime(signalWrapper, time),
					Integer.parseInt(signalWrapper.getBitWidth())));
		} else if (signal instanceof WSignalsTableMultiDimensionalSignal &&
				(multiDimensionalSignal = (WSignalsTableMultiDimensionalSignal) signal) == (WSignalsTableMultiDimensionalSignal) signal) {
			signalsTableSignal.setValueAtCursor(DVTVCDUtils.getMultibitValueAtIndex(multiDimensionalSignal.getStartIndex(),
					multiDimensionalSignal.getEndIndex(),
					DVTVCDUtils.getSignalValueAtTime(signalWrapper, time),
					Integer.parseInt(signalWrapper.getBitWidth())));
		} else {
			signalsTableSignal.setValueAtCursor(DVTVCDUtils.getSignalValueAtTime(signalWrapper, time));
		}

		if (!(signalsTableSignal instanceof ISignalsTableExpandableElement)) {
			return;
		}
		
		// Expandable signals recurse, so nested bits and slices are refreshed with the same time
		// and map.
		for (WSignalsTableElement childSignal : ((ISignalsTableExpandableElement) signalsTableSignal).getChildElements()) {
			if (!(childSignal instanceof WSignalsTableSignal)) {
				continue;
			}
			
			updateSignalsTableSignalValue(((WSignalsTableSignal) childSignal), variablesByID, time);
		}
	}

	public List<WMarker> getMarkers() {
		return markers;
	}

	/**
	 * Adds a marker at the given time. The marker is added only if there is
	 * no marker at that time. The name of the marker is "T=" followed by the
	 * time and the current timescale name.
	 *
	 * @param markerTime time of the marker
	 */
	public void addMarker(long markerTime) {
		// Only one marker is kept per time. The label uses the drawing timescale in use when the
		// marker is added.
		for (WMarker marker : this.markers) {
			if (marker.getTime() == markerTime) {
				return;
			}
		}
		this.markers.add(new WMarker("T=" + markerTime + currentTimescale.getName(), markerTime));
		canvas.getRenderer().render();
	}

	/**
	 * Check the hit of markers. If there are overlapping markers the upper
	 * marker is erased
	 *
	 * @param e
	 * @return whether a marker was hit and removed
	 */
	public boolean isHitMarker(MouseEvent e) {
		// Scanning from the end removes the most recently added marker first, which is the one
		// drawn on top.
		for (int i = this.markers.size() - 1; i >= 0; i--) {
			WMarker marker = this.markers.get(i);
			if (marker.isHit(e, this)) {
				this.markers.remove(i);
				canvas.getRenderer().render();
				return true;
			}
		}
		return false;
	}

	public void panToTime(long time) {
		// Pans by the pixel distance from the current centre to the target, so the target lands
		// near the centre, subject to the pan limits.
		long centerTime = (getHighestVisibleTime() + getLowestVisibleTime()) / 2;
		double dx = (time - centerTime) * getTimeUnitSizeOnScreen();
		pan((long) dx);
		updateProviderModel();
	}

	public void logDebugInfo() {
		if (!DConstants.DEBUG) {
			return;
		}

		DDebug debug = canvas.getDebug();
		if (debug == null) {
			return;
		}
		debug.log("viewport/action/pan/pan_x", panX);
		debug.log("viewport/action/pan/pan_y", panY);
		debug.log("viewport/action/resize/canvas_width", canvasSize.width);
		debug.log("viewport/action/resize/canvas_height", canvasSize.height);
		debug.log("viewport/action/zoom/scale", scale);
		debug.log("viewport/action/zoom/time_unit_size_on_screen", timeUnitSizeOnScreen);
		debug.log("viewport/cursors/primary_cursor/name", primaryCursor.getName());
		debug.log("viewport/cursors/primary_cursor/time", primaryCursor.getTime());
		debug.log("viewport/cursors/secondary_cursor/name", secondaryCursor.getName());
		debug.log("viewport/cursors/secondary_cursor/time", secondaryCursor.getTime());
	}
	
	private void checkBoundariesAndUpdateSlider() {
		long lastTimeFromVcd = canvas.getProvider().getLastTimeFromVcd() + getLastTimeOffset();
		long firstTimeFromVcd = canvas.getProvider().getFirstTimeFromVcd();
		
		// The first argument selects which arrow to set; the left arrow is disabled at the first
		// time and the right arrow at the last time plus offset.
		if (lowestVisibleTime <= firstTimeFromVcd) {
			horizontalCanvasSlider.setEnableArrowButtons(false, false);
		} else {
			horizontalCanvasSlider.setEnableArrowButtons(false, true);
		}
		if (highestVisibleTime >= lastTimeFromVcd) {
			horizontalCanvasSlider.setEnableArrowButtons(true, false);
		} else {
			horizontalCanvasSlider.setEnableArrowButtons(true, true);
		}
		
		horizontalCanvasSlider.updateTimeIntervalLabelText();
	}
	
	public void setToolBarActionEnabled(Class<? extends IAction> actionClass, boolean enabled) {
		if (canvas == null || canvas.getSignalsTableView() == null) {
			return;
		}
		canvas.getSignalsTableView().setToolBarActionEnabled(actionClass, enabled);
	}
	
	public void setToolBarActionTooltip(Class<? extends IAction> actionClass, String tooltipText) {
		if (canvas == null || canvas.getSignalsTableView() == null) {
			return;
		}
		canvas.getSignalsTableView().setToolBarActionTooltip(actionClass, tooltipText);
	}

	public void testUpdateSecondaryCursorAtFixedTime(long time) {
		if (TestHelper.isTestMode()) {
			secondaryCursor.setFixedTime(time, this);
			canvas.getRenderer().render();
			logDebugInfo();
		}
	}
	
	public Job testGetUpdateProviderModelJob() {
		if (TestHelper.isTestMode()) {
			return updateProviderModelJob;
		}
		return null;
	}
}
