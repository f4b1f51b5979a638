package ro.evvono.dvt.diagrams.wave.draw.handlers;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * Keeps the viewport's canvas size in line with the client area and updates the model on width
 * changes.
 */
public class WResizeHandler {
	private final WCanvas canvas;

	private final ControlListener controlListener = new ControlListener() {

        @Override
        public void controlMoved(ControlEvent e) {}

		@Override
		public void controlResized(ControlEvent e) {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
				return;
			}

			WViewport viewport = canvas.getViewport();
			// The old size is read before it is overwritten so the width change can be detected.
			Rectangle prevCanvasSize = viewport.getCanvasSize();

			/*
			 * Update canvas size.
			 */
			viewport.setCanvasSize(canvas.getClientArea());

			/*
			 * Trigger a model update when the drawing area changes. Do
			 * not trigger a model update if it's only the height that
			 * changed, preventing a model update when the waveform section
			 * of the diagram is expanded/retracted.
			 */
			if (prevCanvasSize.width != canvas.getClientArea().width) {
				viewport.updateProviderModel();
			}
		}
	};
	
	private DisposeListener disposeListener;

	public WResizeHandler(WCanvas canvas) {
		this.canvas = canvas;
		
		this.disposeListener = (e) -> {
			this.canvas.removeControlListener(controlListener);
			this.canvas.removeDisposeListener(this.disposeListener);
		};
		
		this.canvas.addControlListener(this.controlListener);
		this.canvas.addDisposeListener(this.disposeListener);
	}
	
	
}
