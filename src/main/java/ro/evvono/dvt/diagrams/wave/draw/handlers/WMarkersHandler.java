/*
 * Connects the shared marker logic to a canvas so that a middle-button click, after a license
 * check, adds a marker at the clicked time. It listens only to mouse down and up, with no move
 * listener. Its pan test matches the cursors handler: a left release 10 or more pixels from its
 * down point on either axis is a pan, although only middle releases add markers.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WMarkersHandler extends WClickHandlerCommon {

	private final MouseListener mouseListener = new MouseListener() {

        @Override
        public void mouseDoubleClick(MouseEvent e) {}

		@Override
		public void mouseUp(MouseEvent e) {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
				return;
			}
			mouseUpMarkerAction(e);
		}

		@Override
		public void mouseDown(MouseEvent e) {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
				return;
			}
			mouseDownMarkerAction(e);
		}
	};
	
	private DisposeListener disposeListener = (e) -> {
		this.canvas.removeMouseListener(mouseListener);
		this.canvas.removeDisposeListener(this.disposeListener);
	};

	public WMarkersHandler(WCanvas canvas) {
		super(canvas);
		
		this.canvas.addMouseListener(this.mouseListener);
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

		// Both offsets must stay under 10 pixels for the release to count as a click.
		if (Math.abs(e.x - leftClickDownEvent.x) < 10 && Math.abs(e.y - leftClickDownEvent.y) < 10) {
			return false;
		}

		return true;
	}
	
	
}
