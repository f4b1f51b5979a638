/*
 * Toolbar push button that zooms the wave viewer so its cursors fit in view, acting on the canvas
 * given at construction.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WaveViewerZoomToFitCursorsAction extends Action {

	private WCanvas canvas;

	public WaveViewerZoomToFitCursorsAction(WCanvas canvas) {
		super("Zoom To Fit Cursors", Action.AS_PUSH_BUTTON); //$NON-NLS-1$

		setDescription("Zoom To Fit Cursors"); //$NON-NLS-1$
		setToolTipText("Zoom To Fit Cursors"); //$NON-NLS-1$
		setImageDescriptor(DVTImages.WAVE_FIT_CURSORS);

		this.canvas = canvas;
	}

	@Override
	public void run() {

		// nothing to do without a license
		if (DVTVCDUtils.getInstance().hasLicense(canvas) == false) {
			return;
		}

		WViewport viewport = canvas.getViewport();
		viewport.zoomToFitCursors();
	}
}
