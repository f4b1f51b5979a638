/*
 * Pans the viewport's time range when the user drags with the left button or presses the left and
 * right arrow keys. A left press without Control starts a drag and saves the visible time range.
 * Each move then pans by the x distance since the last move and shows a hand cursor. The release
 * restores the arrow cursor and refreshes the provider model only if the visible range changed.
 * Each arrow key press pans by 50 and refreshes the model, and on dispose the two cursors created
 * here are released and all listeners removed.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;

import ro.evvono.dvt.diagrams.preferences.DiagramPreferenceAdapter;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WPanHandler {
	private final WCanvas canvas;
	/**
	 * Index 0 is the arrow cursor and index 1 the hand cursor; both are created here and disposed
	 * with the canvas.
	 */
	private final Cursor cursors[];
	private boolean inProgress;
	/**
	 * The x of the last pointer position seen during a drag, used to pan by the difference on each
	 * move.
	 */
	private int prevX;
	
	private final MouseListener mouseListener = new MouseListener() {
		// The visible range saved at press time, compared on release to tell a real pan from a
		// plain click.
		private long lowestVisibleTime;
		private long highestVisibleTime;
		
        @Override
        public void mouseDoubleClick(MouseEvent e) {}

		@Override
		public void mouseUp(MouseEvent e) {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
				return;
			}
			
			// A release of any button other than the left leaves the drag state untouched.
			if (e.button != DVTVCDUtils.LEFT_CLICK) {
				return;
			}
			
			setHandCursor(false);

			inProgress = false;
			
			WViewport viewport = canvas.getViewport();
			long currentLowestVisibleTime = viewport.getLowestVisibleTime();
			long currentHighestVisibleTime = viewport.getHighestVisibleTime();
			
			// do not update the model if no panning
			if (currentLowestVisibleTime == lowestVisibleTime && currentHighestVisibleTime == highestVisibleTime) {
				return;
			}
			
			canvas.getViewport().updateProviderModel();
		}

		@Override
		public void mouseDown(MouseEvent e) {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
				return;
			}
			
			// Control presses go to the Control-click zoom, so they do not start a pan.
			if ((e.stateMask & SWT.CONTROL) != 0) {
				return;
			}
			
			if (e.button == DVTVCDUtils.LEFT_CLICK) {
				inProgress = true;
				prevX = e.x;
				
				WViewport viewport = canvas.getViewport();
				lowestVisibleTime = viewport.getLowestVisibleTime();
				highestVisibleTime = viewport.getHighestVisibleTime();
			}
		}
	};
	
	private final KeyListener keyListener = new KeyListener() {

        @Override
        public void keyReleased(KeyEvent e) {}

		@Override
        public void keyPressed(KeyEvent e) {

			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
				return;
			}
			
			if (e.keyCode != SWT.ARROW_LEFT && e.keyCode != SWT.ARROW_RIGHT) {
				return;
			}

			boolean reverse = DiagramPreferenceAdapter.getInstance().getDiagramReverseArrows();
			WViewport viewport = canvas.getViewport();
			// The reverse-arrows preference swaps which key pans by -50 and which by +50.
			if (e.keyCode == (reverse ? SWT.ARROW_RIGHT : SWT.ARROW_LEFT)) {
				viewport.pan(-50);
			}

			if (e.keyCode == (reverse ? SWT.ARROW_LEFT : SWT.ARROW_RIGHT)) {
				viewport.pan(50);
			}

			viewport.updateProviderModel();
        }
	};
	
	private final MouseMoveListener mouseMoveListener;
	
	private DisposeListener disposeListener;

	public WPanHandler(WCanvas canvas) {
		this.canvas = canvas;
		this.cursors = new Cursor[] {
			new Cursor(this.canvas.getDisplay(), SWT.CURSOR_ARROW),
			new Cursor(this.canvas.getDisplay(), SWT.CURSOR_HAND)
		};
		
		this.mouseMoveListener = (e) -> {
			if (!inProgress) {
				return;
			}
			
			setHandCursor(true);
			
			WViewport viewport = this.canvas.getViewport();
			// Example: a previous x of 200 and a new x of 180 give an offset of 20, so dragging
			// left pans by +20.
			long offset = prevX - e.x;
			viewport.pan(offset);
			prevX = e.x;
		};
		
		this.disposeListener = (e) -> {
			for (Cursor cursor: this.cursors) {
				if (cursor != null && !cursor.isDisposed()) {
					cursor.dispose();
				}
			}
			
			this.canvas.removeMouseListener(mouseListener);
			this.canvas.removeMouseMoveListener(mouseMoveListener);
			this.canvas.removeKeyListener(keyListener);
			this.canvas.removeDisposeListener(disposeListener);
		};
		
		this.canvas.addMouseListener(this.mouseListener);
		this.canvas.addMouseMoveListener(this.mouseMoveListener);
		this.canvas.addKeyListener(this.keyListener);
		this.canvas.addDisposeListener(this.disposeListener);
	}
	
	private void setHandCursor(boolean enabled) {
		if (canvas != null && !canvas.isDisposed()) {
			canvas.setCursor(enabled ? cursors[1] : cursors[0]);
		}
	}
}
