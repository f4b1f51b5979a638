/*
 * Pans the canvas viewport by left-button dragging and by arrow keys. A left press records the
 * pointer. Each move while the button is held pans by the change since the last event and shows
 * the hand cursor; release restores the arrow. Arrow keys pan by a fixed step, with directions
 * swapped when the reversed-arrows diagram preference is set. The two cursors are created once and
 * freed when the canvas is disposed.
 */
package ro.evvono.dvt.draw.handlers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;

import ro.evvono.dvt.diagrams.preferences.DiagramPreferenceAdapter;
import ro.evvono.dvt.draw.DCanvas;

public class DPanHandler implements MouseListener, MouseMoveListener, KeyListener, DisposeListener {

    /**
     * Pan distance per arrow key press. It goes to the same pan method as the drag deltas, which
     * are widget pixels.
     */
    private static final double KEY_PRESSED_MOVE = 50.0;

    private final DCanvas canvas;
    private boolean inProgress = false;
    private int prevX = 0;
    private int prevY = 0;
    /**
     * Index 0 is the arrow cursor and index 1 the hand; setHandCursor depends on this order.
     */
    private final Cursor[] cursors;

    public DPanHandler(DCanvas canvas) {

        this.canvas = canvas;
        this.canvas.addMouseListener(this);
        this.canvas.addMouseMoveListener(this);
        this.canvas.addKeyListener(this);
        this.canvas.addDisposeListener(this);

        cursors = new Cursor[]{new Cursor(canvas.getDisplay(), SWT.CURSOR_ARROW), new Cursor(canvas.getDisplay(), SWT.CURSOR_HAND)};
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
    }

    @Override
    public void mouseDown(MouseEvent event) {
    	if(event.button == 1) {
	        // Only the left button starts a drag. Other buttons leave the drag state untouched.
	        inProgress = true;
	        prevX = event.x;
	        prevY = event.y;
    	}
    }

    @Override
    public void mouseUp(MouseEvent event) {
    	if(event.button == 1) {
	        setHandCursor(false);
	        inProgress = false;
    	}
    }

    @Override
    public void mouseMove(MouseEvent event) {
        if (inProgress) {
            // The cursor is set again on every move while dragging.
            setHandCursor(true);
            // Pans by the delta since the previous event, then stores this position, so successive
            // moves add up to the whole drag. For example, a press at (10,10) followed by moves to
            // (15,12) and (20,20) pans by (5,2) and then (5,8).
            canvas.getViewport().pan(event.x - prevX, event.y - prevY);
            prevX = event.x;
            prevY = event.y;
        }
    }

    private void setHandCursor(boolean closed) {
        // Skipped once the canvas is disposed, since SWT throws when a disposed widget is used.
        if (canvas != null && !canvas.isDisposed()) {
            canvas.setCursor(closed ? cursors[1] : cursors[0]);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
		// The preference is read on every key press, so a change applies at once. Normally up pans
		// y by -50; with reversal, down does.
		boolean reverseArrows = DiagramPreferenceAdapter.getInstance().getDiagramReverseArrows();
		if (e.keyCode == (reverseArrows ? SWT.ARROW_DOWN : SWT.ARROW_UP)) {
			canvas.getViewport().pan(0, -KEY_PRESSED_MOVE);
		}
		else if (e.keyCode == (reverseArrows ? SWT.ARROW_UP : SWT.ARROW_DOWN)) {
			canvas.getViewport().pan(0, KEY_PRESSED_MOVE);
		}
		else if (e.keyCode == (reverseArrows ? SWT.ARROW_RIGHT : SWT.ARROW_LEFT)) {
			canvas.getViewport().pan(-KEY_PRESSED_MOVE, 0);
		}
		// Key codes are distinct, so even as a separate if only one of the four branches runs per
		// key.
		if (e.keyCode == (reverseArrows ? SWT.ARROW_LEFT : SWT.ARROW_RIGHT)) {
			canvas.getViewport().pan(KEY_PRESSED_MOVE, 0);
		}
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        // Cursors are SWT resources created by this handler, so they are disposed here.
        for (Cursor cursor : cursors) {
            if (cursor != null && !cursor.isDisposed()) {
                cursor.dispose();
            }
        }
        canvas.removeMouseMoveListener(this);
        canvas.removeMouseListener(this);
        canvas.removeKeyListener(this);
        canvas.removeDisposeListener(this);
    }
}
