/*
 * A toolbar action that zooms the canvas viewport so the whole waveform fits; it does nothing
 * without a license or while the canvas has no viewport.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WaveViewerFitToCanvasAction extends Action {

	private WCanvas canvas;

	public WaveViewerFitToCanvasAction(WCanvas canvas) {
		this.canvas = canvas;

		setToolTipText("Zoom To Fit Canvas");
		setDescription("Zoom To Fit Canvas");
		setImageDescriptor(DVTImages.IMG_GRAPHVIZ_ZOOM_FIT_CANVAS);
	}

	@Override
	public void run() {
		if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
			return;
		}

		WViewport viewport = this.canvas.getViewport();
		if (viewport == null) {
			return;
		}

		viewport.zoomToFitCanvas();
	}
}
