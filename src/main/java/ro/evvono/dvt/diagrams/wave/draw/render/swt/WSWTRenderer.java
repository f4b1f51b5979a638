package ro.evvono.dvt.diagrams.wave.draw.render.swt;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.obj.IWDModel;
import ro.evvono.dvt.diagrams.wave.draw.obj.IWDModelFactory;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DRenderer;
import ro.evvono.dvt.draw.render.swt.DSWTGraphics;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;

public class WSWTRenderer implements DRenderer, Runnable {
	
	/** Number of frames since renderer was created */
	private long debugTotalFrames;
	
	/** Number of frames painted since renderer was created */
	private long debugRenderedFrames;
	
	/** The canvas to render on */
	private final WCanvas canvas;
	
	/** Executor to synchronize render for canvas */
	private final ThreadPoolExecutor renderExecutor;
	
	/** The image used as buffer */
	private Image image;
	
	/** Painter listener for the wave diagram viewer */
	private final PaintListener paintListener;
	
	/** Dispose listener that cleans after wave diagram viewer close */
	private DisposeListener disposeListener;
	
	/** The manager for tasks of small to none importance */
	private LatestTaskOnlyScheduler latestOnlyScheduler = new LatestTaskOnlyScheduler();
	
	/** Holds the visible signal names as they were lastly painted */
	private Set<String> visibleSignals = new HashSet<>();
	
	/**
	 * Creates a new SWT based renderer on a given canvas.
	 * 
	 * @param canvas the canvas to render to
	 */
	public WSWTRenderer(final WCanvas canvas) {
		
		this.canvas = canvas;
		// At most one render runs and at most one more waits in the queue; further requests while
		// both slots are taken are silently dropped, so a burst of render calls collapses into a
		// few repaints.
		this.renderExecutor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());
		
		
		// Paint only blits the last buffered image; all drawing happens in run, so a repaint never
		// re-renders the model.
		this.paintListener = e -> {
			if (image != null && e.gc != null && !image.isDisposed() && !e.gc.isDisposed()) {
				e.gc.drawImage(image, 0, 0);
			}
		};
		
		// Shutting the executor first stops queued renders from creating a new image after the
		// buffer is disposed.
		this.disposeListener = e -> {
			renderExecutor.shutdownNow();
			disposeImage();
			WSWTRenderer.this.canvas.removePaintListener(paintListener);
			WSWTRenderer.this.canvas.removeDisposeListener(disposeListener);
		};
		
		this.canvas.addPaintListener(paintListener);
		this.canvas.addDisposeListener(disposeListener);
		
	}
	
	/**
	 * Disposes current buffer image as long as it cleans after itself.
	 */
	private void disposeImage() {
		if (image == null) {
			return;
		}
		if (!image.isDisposed()) {
			image.dispose();
		}
		
		image = null;
	}
	
	/** {@inheritDoc} */
	public void render() {
		
		if (DConstants.DEBUG) {
			
			canvas.getDebug().log("render/frame/nof/total", ++debugTotalFrames);
			
		}
		
		// After dispose the executor is shut down, and executing on it would hit the discard
		// policy anyway; returning early also skips the call.
		if (renderExecutor.isShutdown()) {
			return;
		}
		
		// Run executor
		renderExecutor.execute(this);
		
	}
	
	/** {@inheritDoc} */
	public void renderOnFstRead() {
		render();
	}
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		
		// Canvas disposed - can't render!
		
		if (canvas.isDisposed()) {
			
			ObjectionManager.getInstance().clear(Objection.WAVEFORM_VIEWER_DIAGRAM_DRAWN);
			
			return;
			
		}
		
		// SWT images, GCs and the canvas may only be touched on the display thread, so the whole
		// frame is built inside syncExec; the worker thread waits until it finishes.
		canvas.getDisplay().syncExec(() -> {
				
				try {
					
					// Canvas disposed
					
					if (canvas.isDisposed()) {
						return;
					}
					
					// Count rendered frames
					
					if (DConstants.DEBUG) {
						
						canvas.getDebug().log("render/frame/nof/rendered", ++debugRenderedFrames);
						canvas.getDebug().startTimer("render/frame/time/total");
						
					}
					
					final DVTVCDParser provider = canvas.getProvider();
					
					// Nothing to render
					
					if (provider == null) {
						return;
					}
					
					DContext dc = null;
					GC gc = null;
					
					try {
						
						// Each frame allocates a fresh image sized to the viewport, so the old one
						// is released first to avoid leaking native resources.
						disposeImage();
						
						image = new Image(canvas.getDisplay(), canvas.getViewport().getCanvasSize());
						gc = new GC(image);
						
						final float[] transformMatrix = new float[] { 1, 0, 0, 1, 0, 0 };
						final Rectangle transformedBounds = new Rectangle(-1, -1, canvas.getSize().x, canvas.getSize().y);
						
						double expScale = 1;
						
						dc = new DContext(new DSWTGraphics(image, gc, transformMatrix, transformedBounds, false), expScale);
						
						if (DConstants.DEBUG) {
							
							canvas.getDebug().startTimer("render/frame/time/paint");
							
						}
						
						paint(provider, dc);
						
						if (DConstants.DEBUG) {
							
							canvas.getDebug().endTimer("render/frame/time/paint");
							
						}
						
						if (DConstants.DEBUG) {
							
							canvas.getDebug().log("render/gc/quality", dc.getQuality().toString());
							canvas.getDebug().log("render/gc/draw", dc.debugGCDraws);
							canvas.getDebug().log("render/gc/sets", dc.debugGCSets);
							
						}
						
					} finally {
						
						if (gc != null) {
							gc.dispose();
						}
						
						if (dc != null) {
							dc.dispose();
						}
						
					}
					
					if (DConstants.DEBUG) {
						
						canvas.getDebug().startTimer("render/frame/time/buffer");
						
					}
					
					// Triggers the paint listener, which copies the freshly built image onto the
					// canvas.
					canvas.redraw();
					
					if (DConstants.DEBUG) {
						
						canvas.getDebug().endTimer("render/frame/time/buffer");
						
					}
					
					if (DConstants.DEBUG) {
						
						canvas.getDebug().endTimer("render/frame/time/total");
						
					}
					
				} finally {
					
					ObjectionManager.getInstance().clear(Objection.WAVEFORM_VIEWER_DIAGRAM_DRAWN);
					
				}
				
			});
	}
	
	/**
	 * Main paint method. Is called when paint is requested.
	 * 
	 * @param provider The VCD parser associated with this waveform
	 * @param dc the DContext to paint on
	 */
	private void paint(final DVTVCDParser provider, final DContext dc) {
		// The context is opened before the null checks, so it is open even when nothing is
		// painted; run disposes it afterwards.
		dc.openContext();
		
		if (canvas == null) {
			return;
		}
		
		final WViewport viewport = canvas.getViewport();
		
		if (viewport == null) {
			return;
		}
		
		if (provider == null) {
			return;
		}
		
		DVTVCDModel vcdModel = provider.getVcdModel();
		
		if (vcdModel == null) {
			return;
		}
		
		IWDModel drawModel = IWDModelFactory.INSTANCE.getModel(canvas, visibleSignals, latestOnlyScheduler);
		
		// Paint model
		
		drawModel.paint(dc);
		
		// The set from this frame is passed to the model factory on the next frame.
		visibleSignals = drawModel.getVisibleSignals();
		
	}
	
}
