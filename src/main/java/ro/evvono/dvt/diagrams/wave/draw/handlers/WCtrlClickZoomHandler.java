/*
 * Zooms when the user holds Control, presses a mouse button at one time position and releases it
 * at another; the viewport then fits the range between the two. The down listener stores the start
 * time and sets the in-progress flag. The move listener records the current time and re-renders,
 * and the getters expose both times and the flag. The up listener zooms and always resets, and
 * every listener is removed when the canvas is disposed.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WCtrlClickZoomHandler {
	private WCanvas canvas;
	private WViewport viewport;
	/**
	 * Start of the selected range in time units, or -1 when no zoom is in progress.
	 */
	private long mouseDownTime;
	private long mouseCurrentTime;
	private boolean isZoomInProgress;
	
	private final MouseListener mouseListener = new MouseListener() {

        @Override
        public void mouseDoubleClick(MouseEvent e) {}

		@Override
		public void mouseUp(MouseEvent e) {
			try {
				if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
					return;
				}
				if (!isZoomInProgress) {
					return;
				}
				
				// The time is computed from the x position past the time label offset, in the same
				// way as on mouse down.
				long mouseUpTime = DVTVCDUtils.computeTime(e.x - viewport.getTimesTextXOffset(), null, viewport, true);
				
				// A release at the same time as the press gives an empty range, so nothing is
				// zoomed; the finally block still resets.
				if (mouseDownTime == mouseUpTime) {
					return;
				}
				
				// Ordering the two ends lets the drag run either left or right.
				long lowerTime = mouseDownTime < mouseUpTime ? mouseDownTime : mouseUpTime;
				long higherTime = mouseDownTime < mouseUpTime ? mouseUpTime : mouseDownTime;
				viewport.zoomToFitTimes(lowerTime, higherTime);
			} finally {
				reset();
			}
		}

		@Override
		public void mouseDown(MouseEvent e) {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
				return;
			}
			
			// Any button pressed with Control starts a zoom; a press without Control is ignored
			// here.
			if ((e.stateMask & SWT.CONTROL) == 0) {
				return;
			}
			
			mouseDownTime = DVTVCDUtils.computeTime(e.x - viewport.getTimesTextXOffset(), null, viewport, true);
			isZoomInProgress = true;
		}
	};
	
	private MouseMoveListener mouseMoveListener;
	
	private DisposeListener disposeListener;

	public WCtrlClickZoomHandler(WCanvas canvas) {
		this.canvas = canvas;
		this.viewport = canvas.getViewport();
		
		reset();
		
		this.mouseMoveListener = (e) -> {
			if (!isZoomInProgress) {
				return;
			}
			
			mouseCurrentTime = DVTVCDUtils.computeTime(e.x - viewport.getTimesTextXOffset(), null, viewport, true);
			canvas.getRenderer().render();
		};
		
		this.disposeListener = (e) -> {
			this.canvas.removeMouseListener(mouseListener);
			this.canvas.removeMouseMoveListener(mouseMoveListener);
			this.canvas.removeDisposeListener(disposeListener);
		};
		
		this.canvas.addMouseListener(this.mouseListener);
		this.canvas.addMouseMoveListener(this.mouseMoveListener);
		this.canvas.addDisposeListener(this.disposeListener);
	}
	
	private void reset() {
		this.mouseDownTime = -1;
		this.mouseCurrentTime = -1;
		this.isZoomInProgress = false;
	}
	
	public long getMouseDownTime() {
		return mouseDownTime;
	}
	
	public long getCurrentMouseTime() {
		return this.mouseCurrentTime;
	}
	
	public boolean isZoomInProgress() {
		return this.isZoomInProgress;
	}
}
