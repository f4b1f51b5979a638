/*
 * Connects the shared cursor click logic to a canvas. Mouse down and up run only when the license
 * check passes, while mouse moves always reach the drag logic. A left release counts as a pan once
 * it has moved 10 pixels or more on either axis from its down point, and all listeners are removed
 * on dispose.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WCursorsHandler extends WClickHandlerCommon {
	
	private final MouseListener mouseListener = new MouseListener() {

        @Override
        public void mouseDoubleClick(MouseEvent e) {}

		@Override
		public void mouseUp(MouseEvent e) {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
				return;
			}
			mouseUpAction(e);
		}

		@Override
		public void mouseDown(MouseEvent e) {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
				return;
			}
			mouseDownAction(e);
		}
	};
	
	private final MouseMoveListener mouseMoveListener = (e) -> {
		mouseMoveAction(e);
	};

	private DisposeListener disposeListener = (e) -> {
		this.canvas.removeMouseListener(mouseListener);
		this.canvas.removeMouseMoveListener(mouseMoveListener);
		this.canvas.removeDisposeListener(this.disposeListener);
	};

	public WCursorsHandler(WCanvas canvas) {
		super(canvas);
		
		this.canvas.addMouseListener(this.mouseListener);
		this.canvas.addMouseMoveListener(this.mouseMoveListener);
		this.canvas.addDisposeListener(this.disposeListener);
	}
	
	protected boolean isPanning(MouseEvent e) {

		if (e.button != DVTVCDUtils.LEFT_CLICK) {
			return false;
		}

		MouseEvent leftClickDownEvent = this.downEventsByMouseButton.get(e.button);

		if (leftClickDownEvent == null) {
			return false;
		}

		// Example: a down at (100, 40) and an up at (108, 49) stay a click; an up at (110, 40) is
		// a pan.
		if (Math.abs(e.x - leftClickDownEvent.x) < 10 && Math.abs(e.y - leftClickDownEvent.y) < 10) {
			return false;
		}

		return true;
	}
	
	
}
