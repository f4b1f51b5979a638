/*
 * Renders a diagram's content into an off-screen image and copies that image onto the canvas
 * whenever SWT repaints it. render() hands the work to a single background thread, which blocks in
 * syncExec so all drawing happens on the UI thread. Each frame draws the main view, then
 * optionally a circular magnifier view over the same image, and ends by asking the canvas to
 * redraw. paintControl only copies the last finished image, and widgetDisposed stops the executor
 * and frees that image, so image is the state shared between frames.
 */
package ro.evvono.dvt.draw.render.swt;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Region;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.diagrams.preferences.DiagramPreferenceAdapter;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.DMagnifier;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DRenderer;
import ro.evvono.dvt.draw.utils.ColorFactory;

public class DSWTRenderer implements DRenderer, DisposeListener, Runnable, PaintListener {

	/**
	 * Debug counters: total counts render requests and rendered counts frames that reached the UI
	 * thread, so their difference shows requests that were dropped or skipped.
	 */
	private long debugTotalFrames = 0;
	private long debugRenderedFrames = 0;

	private final DCanvas canvas;
	private final ThreadPoolExecutor renderExecutor;

	/**
	 * Last finished frame, touched only on the UI thread by the syncExec body and paintControl;
	 * null before the first frame and after disposal.
	 */
	private Image image;

	public DSWTRenderer(DCanvas canvas) {
		this.canvas = canvas;

		this.canvas.addDisposeListener(this);
		this.canvas.addPaintListener(this);

		// At most one worker thread, started on demand and ended after 30 idle seconds, with a
		// queue holding one task. A request arriving while one frame runs and another waits is
		// dropped by DiscardPolicy, so a burst collapses into one running and one pending frame,
		// and the pending one draws whatever content is current when it starts.
		renderExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1),
				new ThreadPoolExecutor.DiscardPolicy());
	}

	public void render() {
		if (DConstants.DEBUG)
			canvas.getDebug().log("render/frame/nof/total", ++debugTotalFrames);

		// After widgetDisposed has shut the executor down, later requests return here instead of
		// being handed to it.
		if (renderExecutor.isShutdown())
			return;

		renderExecutor.execute(this);
	}

	/**
	 * Renders the content into the buffered image on the SWT UI thread
	 */
	@Override
	public void run() {
		// Checked on the worker thread to skip the syncExec round trip, and checked again inside
		// because the canvas may be disposed while the task waits for the UI thread.
		if (canvas.isDisposed())
			return;

		// run paint on the SWT UI thread
		canvas.getDisplay().syncExec(() -> {
			if (canvas.isDisposed())
				return;

			if (DConstants.DEBUG) {
				canvas.getDebug().log("render/frame/nof/rendered", ++debugRenderedFrames);
				canvas.getDebug().startTimer("render/frame/time/total");
			}

			DObject content = canvas.getContent();
			// Returning before disposeImage keeps the previous image, so the canvas goes on
			// showing the last frame.
			if (content == null) // nothing to paint
				return;

			DContext dc = null;
			DContext mc = null;
			GC gc = null;

			Path frame = null;
			Region clippingArea = null;

			try {
				// The old image is freed and a new one is sized to the current canvas size, so
				// resizes are picked up each frame; paintControl cannot run in between because
				// this code occupies the UI thread.
				disposeImage();
				image = new Image(canvas.getDisplay(), canvas.getViewport().getCanvasSize());
				gc = new GC(image);
				dc = new DContext(
						new DSWTGraphics(image, gc, canvas.getViewport().getTransformMatrix(),
								canvas.getViewport().getTransformedBounds(),
								DiagramPreferenceAdapter.getInstance().getDiagramInvertColors()),
						canvas.getViewport().getExpScale());

				if (DConstants.DEBUG)
					canvas.getDebug().startTimer("render/frame/time/paint");
				paint(content, dc);
				if (DConstants.DEBUG)
					canvas.getDebug().endTimer("render/frame/time/paint");

				if (DConstants.DEBUG) {
					canvas.getDebug().log("render/gc/quality", dc.getQuality().toString());

					canvas.getDebug().log("render/gc/draw", dc.debugGCDraws);
					canvas.getDebug().log("render/gc/sets", dc.debugGCSets);

					canvas.getDebug().log("render/paints/total", dc.debugPaintsTotal);
					canvas.getDebug().log("render/paints/visible", dc.debugPaintsVisible);
					canvas.getDebug().log("render/paints/groups", dc.debugPaintsGroup);
					canvas.getDebug().log("render/paints/primitives", dc.debugPaintsPrimitive);
				}

				// Without a magnifier the magnifier pass is skipped and the frame is still shown.
				DMagnifier magnifier = canvas.getMagnifier();
				if (magnifier != null && magnifier.getHandler().isVisible() && magnifier.getRadius() > 0) {

					// A fresh GC gives the magnifier pass default GC state instead of whatever the
					// main pass left on it.
					gc.dispose();
					gc = new GC(image);

					int x = magnifier.getBorderX();
					int y = magnifier.getBorderY();
					int diameter = magnifier.getDiameter();
					int radius = magnifier.getRadius();

					// set region
					clippingArea = new Region();
					// x and y are the top-left of the magnifier's bounding square, so the circle
					// is centred at (x + radius, y + radius); only pixels inside it can change in
					// the fill and paint that follow.
					clippingArea.add(circle(radius, x + radius, y + radius));
					gc.setClipping(clippingArea);

					// default background is white
					RGB backgroundRGB = ColorFactory.getInstance().getRGB(255, 255, 255);
					Color backgroundColor = ColorFactory.getInstance()
							.getColor(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors()
									? ColorFactory.getInstance().invertRGB(backgroundRGB) : backgroundRGB);
					gc.setBackground(backgroundColor);
					// Under the circular clip this rectangle fill blanks only the disc, hiding the
					// main pass beneath it.
					gc.fillRectangle(canvas.getMagnifier().getCanvasSize());

					// do paint
					mc = new DContext(
							new DMagnifierGraphics(image, gc, magnifier.getTransformMatrix(),
									magnifier.getTransformedBounds(),
									DiagramPreferenceAdapter.getInstance().getDiagramInvertColors()),
							magnifier.getExpScale());

					if (DConstants.DEBUG)
						canvas.getDebug().startTimer("render/frame/time/magnifier/paint");
					paint(content, mc);
					// Another fresh GC drops the circular clip, so the border ring drawn next is
					// not cut off at the circle's edge.
					gc.dispose();
					gc = new GC(image);

					// DRAW CIRCLE FRAME
					Color frameColor = ColorFactory.getInstance()
							.getColor(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors()
									? ColorFactory.getInstance().invertRGB(DMagnifier.BORDER_COLOR)
									: DMagnifier.BORDER_COLOR);
					gc.setForeground(frameColor);
					gc.setLineWidth(2);

					frame = new Path(image.getDevice());
					// Inset by 1 pixel with a 2-pixel line so the ring stays within the bounding
					// square: for diameter 100 at x 10 the arc spans 11 to 109 and its stroke
					// reaches about 10 to 110.
					frame.addArc(x + 1, y + 1, diameter - 2, diameter - 2, 0, 360);
					gc.drawPath(frame);
					if (DConstants.DEBUG)
						canvas.getDebug().endTimer("render/frame/time/magnifier/paint");

					if (DConstants.DEBUG) {
						canvas.getDebug().log("render/gc/magnifier/quality", mc.getQuality().toString());

						canvas.getDebug().log("render/gc/magnifier/draw", mc.debugGCDraws);
						canvas.getDebug().log("render/gc/magnifier/sets", mc.debugGCSets);

						canvas.getDebug().log("render/paints/magnifier/total", mc.debugPaintsTotal);
						canvas.getDebug().log("render/paints/magnifier/visible", mc.debugPaintsVisible);
						canvas.getDebug().log("render/paints/magnifier/groups", mc.debugPaintsGroup);
						canvas.getDebug().log("render/paints/magnifier/primitives", mc.debugPaintsPrimitive);
					}
				}
			} finally {
				// GC, contexts, path and region are freed even if painting throws; image is kept
				// because paintControl draws it after redraw.
				if (gc != null)
					gc.dispose();
				if (dc != null)
					dc.dispose();
				if (mc != null)
					mc.dispose();

				if (frame != null)
					frame.dispose();
				if (clippingArea != null)
					clippingArea.dispose();
			}

			if (DConstants.DEBUG)
				canvas.getDebug().startTimer("render/frame/time/buffer");

			// Leads to a paint event in which paintControl copies the new image onto the canvas.
			canvas.redraw();

			if (DConstants.DEBUG)
				canvas.getDebug().endTimer("render/frame/time/buffer");

			if (DConstants.DEBUG)
				canvas.getDebug().endTimer("render/frame/time/total");
		});
	}

	// polygon approximating a circle
	public int[] circle(int radius, int offsetX, int offsetY) {
		// Returns interleaved x,y pairs: 2r+1 points along the lower half, then 2r+1 along the
		// upper half in reverse, 8r+4 ints in all. For radius 1 at offset (0,0) the points are
		// (-1,0),(0,1),(1,0),(1,0),(0,-1),(-1,0).
		int[] polygon = new int[8 * radius + 4];
		// for all x
		for (int ix = 0; ix < 2 * radius + 1; ix++) {
			int x = ix - radius; // -r..r
			// Truncation toward zero keeps each point on or just inside the true circle.
			int y = (int) Math.sqrt(Math.pow(radius, 2) - Math.pow(x, 2));
			polygon[2 * ix] = offsetX + x;
			polygon[2 * ix + 1] = offsetY + y;
			// Mirror index: ix 0 writes the final pair and ix 2r writes the pair right after the
			// lower half.
			polygon[8 * radius - 2 * ix + 2] = offsetX + x;
			polygon[8 * radius - 2 * ix + 3] = offsetY - y;
		}
		return polygon;
	}

	/**
	 * Paint event performed by SWT event loop
	 */
	@Override
	public void paintControl(PaintEvent e) {
		// Nothing is drawn before the first frame or after disposal, and the image is never
		// rebuilt here.
		if (image != null && e.gc != null && !image.isDisposed() && !e.gc.isDisposed())
			e.gc.drawImage(image, 0, 0);
	}

	private void disposeImage() {
		if (image == null)
			return;
		if (!image.isDisposed())
			image.dispose();
		image = null;
	}

	/**
	 * Dispose buffered image and all renderer related objects
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		// shutdownNow stops the worker and drops any queued frame; a frame that still reaches the
		// UI thread exits on its isDisposed check.
		renderExecutor.shutdownNow();

		disposeImage();

		canvas.removeDisposeListener(this);
	}
}
