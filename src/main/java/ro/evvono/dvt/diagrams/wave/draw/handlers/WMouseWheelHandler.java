/*
 * Routes mouse wheel events on the canvas, after a license check, either to scrolling the signals
 * table or, with Control held, to zooming the viewport at the pointer's x position. The listener
 * is removed when the canvas is disposed.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseWheelListener;

import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WMouseWheelHandler {
	private final WCanvas canvas;

	private final MouseWheelListener mouseWheelListener;
	
	private DisposeListener disposeListener;
	
	public WMouseWheelHandler(WCanvas diagramCanvas) {
		this.canvas = diagramCanvas;

		this.mouseWheelListener = (e) -> {
			if (!DVTVCDUtils.getInstance().hasLicense(this.canvas)) {
				return;
			}
			WViewport viewport = this.canvas.getViewport();
			
			// handle mouse wheel event for scrolling the signals table
			if ((e.stateMask & SWT.CONTROL) == 0) {
                WaveViewerSignalTableView signalsTableView = canvas.getSignalsTableView();
                signalsTableView.scroll( e.count);
			} else {
				// handle mouse wheel event for zoom
				viewport.zoomIncrementedScaleAboutPoint(Integer.signum(e.count), e.x);
				// The provider model is refreshed after a zoom but not after the table scrolls.
				viewport.updateProviderModel();
			}
		};
		
		this.disposeListener = (e) -> {
			this.canvas.removeMouseWheelListener(mouseWheelListener);
			this.canvas.removeDisposeListener(disposeListener);
		};
		
		this.canvas.addMouseWheelListener(this.mouseWheelListener);
		this.canvas.addDisposeListener(this.disposeListener);
	}
	
}
