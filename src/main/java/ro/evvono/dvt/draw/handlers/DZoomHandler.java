/*
 * Zooms the viewport about the pointer with the wheel, about the centre with '+' and '-', and to
 * fit the canvas with '0'. Wheel zoom is left to the magnifier when its lens is visible and shift
 * or ctrl is held.
 */
package ro.evvono.dvt.draw.handlers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;

import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.DMagnifier;

public class DZoomHandler implements MouseWheelListener, KeyListener, DisposeListener {

    /**
     * Scale increment for one '+' or '-' press. The wheel passes only the sign of its count.
     */
    private static final int INCREMENT_ON_KEY = 5;

    private final DCanvas canvas;

    public DZoomHandler(DCanvas canvas) {
        this.canvas = canvas;
        this.canvas.addMouseWheelListener(this);
        this.canvas.addKeyListener(this);
        this.canvas.addDisposeListener(this);
    }

    @Override
    public void mouseScrolled(MouseEvent event) {
    	DMagnifier magnifier = canvas.getMagnifier();

		DMagnifierHandler magnifierHandler = magnifier.getHandler();
		// Zooms unless three things hold: the magnifier handler exists, its lens is visible, and
		// shift or ctrl is held. In that case DMagnifierHandler handles the wheel. The bit tests
		// mean extra modifiers do not change the outcome.
		if (magnifierHandler == null || !magnifierHandler.isVisible() ||
			((event.stateMask & SWT.SHIFT) == 0 &&
			 (event.stateMask & SWT.CTRL) == 0)) {

	    	canvas.getViewport().zoomIncrementedScaleAboutPoint(
	    			Integer.signum(event.count), event.x, event.y);
		}
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.character == '+') {
            canvas.getViewport().zoomIncrementedScaleAboutCenter(INCREMENT_ON_KEY);
        }
        else if (event.character == '-') {
            canvas.getViewport().zoomIncrementedScaleAboutCenter(-INCREMENT_ON_KEY);
        }
        else if ((event.stateMask & SWT.CTRL) == 0 && event.character == '0') {
            canvas.getViewport().zoomToFitCanvas();
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        canvas.removeMouseWheelListener(this);
        canvas.removeKeyListener(this);
        canvas.removeDisposeListener(this);
    }
}
