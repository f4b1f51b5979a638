/*
 * Builds the drawing canvas and its parts: a viewport, a magnifier, a renderer and the pan, zoom,
 * resize and click handlers, each given a reference to this canvas. Setting content stores the
 * root object and passes its bounds to both the viewport and the magnifier, which also disables
 * and hides the magnifier handler. It then either fits the whole content or centres on a set of
 * focused objects, and renders.
 */
package ro.evvono.dvt.draw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.draw.debug.DDebug;
import ro.evvono.dvt.draw.handlers.DClickHandler;
import ro.evvono.dvt.draw.handlers.DPanHandler;
import ro.evvono.dvt.draw.handlers.DResizeHandler;
import ro.evvono.dvt.draw.handlers.DZoomHandler;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.render.swt.DSWTDebug;
import ro.evvono.dvt.draw.render.swt.DSWTRenderer;

public class DCanvas extends DCanvasCommon {

	private final DDebug debug;
	private final DViewport viewport = new DViewport(this);
	private final DMagnifier magnifier = new DMagnifier(this);
	private final DSWTRenderer renderer = new DSWTRenderer(this);
	
	private final DPanHandler panHandler = new DPanHandler(this);
	private final DZoomHandler zoomHandler = new DZoomHandler(this);
	private final DResizeHandler resizeHandler = new DResizeHandler(this);
	
	public DCanvas(final Composite parent) {
		// These SWT styles skip the repaint on resize and the background clearing, so the renderer
		// has to paint the whole area itself.
		super(parent, SWT.NO_REDRAW_RESIZE | SWT.NO_BACKGROUND);
		
		// Fills the field declared in DCanvasCommon, so getClickHandler returns null until this
		// line runs.
		clickHandler = new DClickHandler(this);
		
		debug = DSWTDebug.getInstance(this);
	}
	
	public DDebug getDebug() {
		return debug;
	}
	
	public DViewport getViewport() {
		return viewport;
	}
	
	public DMagnifier getMagnifier() {
		return magnifier;
	}
	
	public DSWTRenderer getRenderer() {
		return renderer;
	}
	
	protected void setContentBeforeRender(DObject root) {
		content = root;
		// The root must be non-null, because its bounds are read at once; content is stored first
		// so that getContent already returns the new root.
		viewport.setContentSize(content.getBounds());
		magnifier.setContentSize(content.getBounds());
	}
	
	/**
	 * Method which defines the context for the canvas by setting the root object and
	 * automatically centering and zooming to fit the image
	 * 
	 * @param root
	 */
	public void setContent(final DObject root) {
		setContentBeforeRender(root);
		viewport.zoomToFitCanvas();
	}
	
	public void setContent(final DObject root, DObject[] focused, double lastScale) {
		setContentBeforeRender(root);
		// Centres on the union of the focused objects' bounds, with the scale kept at or below
		// lastScale, and falls back to fit-to-canvas when no focused object has bounds.
		viewport.zoomToNewContentObject(focused, lastScale);
	}

}
