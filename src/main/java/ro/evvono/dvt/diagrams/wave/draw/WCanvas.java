/*
 * Hosts the waveform drawing area as an SWT canvas and acts as the hub its collaborators reach
 * through. The constructor builds the viewport, hands it to the provider, then creates the
 * renderer, the input handlers and the debug helper, each given a reference back to this canvas.
 * The remaining members are accessors and setters for the provider, the signals table view and the
 * layout heights that other code stores here. The horizontal slider height is measured from the
 * slider's preferred size rather than stored.
 */
package ro.evvono.dvt.diagrams.wave.draw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.handlers.WCtrlClickZoomHandler;
import ro.evvono.dvt.diagrams.wave.draw.handlers.WCursorsHandler;
import ro.evvono.dvt.diagrams.wave.draw.handlers.WMarkersHandler;
import ro.evvono.dvt.diagrams.wave.draw.handlers.WMouseWheelHandler;
import ro.evvono.dvt.diagrams.wave.draw.handlers.WPanHandler;
import ro.evvono.dvt.diagrams.wave.draw.handlers.WResizeHandler;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.WSWTDebug;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.WSWTRenderer;
import ro.evvono.dvt.draw.debug.DDebug;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;

/**
 * wave custom waveViewerCanvas
 * 
 */

public class WCanvas extends Canvas {
	private final DDebug debug;
	private final WViewport viewport;
	private final WSWTRenderer renderer;
	private final WCursorsHandler cursorsHandler;
	private final WMarkersHandler markersHandler;
	private final WPanHandler panHandler;
	private final WMouseWheelHandler zoomHandler;
	private final WResizeHandler resizeHandler;
	private final WCtrlClickZoomHandler ctrlClickZoomHandler;
	
	private DVTVCDParser canvasProvider;
	private int selectedSignalsTableHeight;
	private int signalsTableSearchBarHeight;
	private WaveViewerSignalTableView signalsTableView;
	private WHorizontalCanvasSlider horizontalSlider;

	public WCanvas(Composite parent, DVTVCDParser canvasProvider, WHorizontalCanvasSlider horizontalSlider) {
		// NO_REDRAW_RESIZE stops SWT from repainting the whole canvas on resize, and NO_BACKGROUND
		// stops it from clearing the background first, so each paint has to cover the full area
		// itself.
		super(parent, SWT.NO_REDRAW_RESIZE | SWT.NO_BACKGROUND);
		this.canvasProvider = canvasProvider;
		this.horizontalSlider = horizontalSlider;
		
		// The viewport is built and linked to the provider before the renderer and handlers are
		// created, so it already exists when each of them is constructed with this canvas.
		viewport = new WViewport(this, horizontalSlider, canvasProvider);
		canvasProvider.setViewport(viewport);
		renderer = new WSWTRenderer(this);
		cursorsHandler = new WCursorsHandler(this);
		markersHandler = new WMarkersHandler(this);
		panHandler = new WPanHandler(this);
		zoomHandler = new WMouseWheelHandler(this);
		resizeHandler = new WResizeHandler(this);
		ctrlClickZoomHandler = new WCtrlClickZoomHandler(this);
		debug = WSWTDebug.getInstance(this);
	}

	public DDebug getDebug() {
		return debug;
	}

	public WViewport getViewport() {
		return viewport;
	}

	public WSWTRenderer getRenderer() {
		return renderer;
	}

	public DVTVCDParser getProvider() {
		return canvasProvider;
	}


	/**
	 * Only the canvas field changes here; the viewport keeps the provider it was constructed with,
	 * and the new provider is not given the viewport.
	 */
	public void setProvider(DVTVCDParser canvasProvider) {
		this.canvasProvider = canvasProvider;
	}


	public void setSelectedTableHeaderHeight(int headerHeight) {
		this.selectedSignalsTableHeight = headerHeight;

	}

	public int getSelectedSignalsTableHeight() {
		return selectedSignalsTableHeight;
	}


	public void setSignalsTableSearchBarHeight(int signalsTableSearchBarHeight) {
		this.signalsTableSearchBarHeight = signalsTableSearchBarHeight;
		
	}
	

	public int getSignalsTableSearchBarHeight() {
		return signalsTableSearchBarHeight;
	}


	public WaveViewerSignalTableView getSignalsTableView() {
		return signalsTableView;
	}

	public void setSignalsTableView(WaveViewerSignalTableView signalsTableView) {
		this.signalsTableView = signalsTableView;
	}

	/**
	 * Both zoom times are read live from the ctrl-click zoom handler and are not cached on the
	 * canvas.
	 */
	public long getZoomMouseDownTime() {
		return ctrlClickZoomHandler.getMouseDownTime();
	}
	
	public long getZoomMouseCurrentTime() {
		return ctrlClickZoomHandler.getCurrentMouseTime();
	}

	/**
	 * A canvas built without a slider reports a height of 0.
	 */
	public int getHorizontalSliderHeight() {
		if(horizontalSlider == null)
			return 0; 
		
		// This is the preferred height computed with no size hints, not the composite's current
		// on-screen height.
		Point horizontalSliderPoint = horizontalSlider.getSliderComposite().computeSize(SWT.DEFAULT, SWT.DEFAULT);	
		return horizontalSliderPoint.y;
	}
	
	public WHorizontalCanvasSlider getHorizontalSlider() {
		return horizontalSlider;
	}
}
