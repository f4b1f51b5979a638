/*
 * Keeps the viewport and magnifier sized to the canvas client area on every resize, then reapplies
 * the current zoom to the new size. The handler unhooks itself when the canvas is disposed.
 */
package ro.evvono.dvt.draw.handlers;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import ro.evvono.dvt.draw.DCanvas;

public class DResizeHandler implements ControlListener, DisposeListener {

    private final DCanvas canvas;

    public DResizeHandler(DCanvas canvas) {
        this.canvas = canvas;

        this.canvas.addControlListener(this);
        this.canvas.addDisposeListener(this);
    }

    @Override
    public void controlMoved(ControlEvent event) {
    }

    @Override
    public void controlResized(ControlEvent event) {
        // Uses the client area, which excludes trims such as scroll bars. Both sizes are set
        // before the zoom is reapplied.
        canvas.getViewport().setCanvasSize(canvas.getClientArea());
        canvas.getMagnifier().setCanvasSize(canvas.getClientArea());

        canvas.getViewport().applyCurentZoom();
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        canvas.removeControlListener(this);
        canvas.removeDisposeListener(this);
    }
}
