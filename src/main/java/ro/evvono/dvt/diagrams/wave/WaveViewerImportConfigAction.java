/*
 * A toolbar action that imports a saved configuration into the given signals table view and canvas
 * through DVTVCDConfigFilesEngine, after the license check passes.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WaveViewerImportConfigAction extends Action {

	private WCanvas canvas;

	private WaveViewerSignalTableView signalView;

	public WaveViewerImportConfigAction(WCanvas canvas, WaveViewerSignalTableView signalView) {
		this.canvas = canvas;
		this.signalView = signalView;

		setToolTipText("Import Config");
		setImageDescriptor(DVTImages.WAVE_IMPORT);
	}

	@Override
	public void run() {
		if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
			return;
		}

		WViewport viewport = this.canvas.getViewport();
		// The viewport is not used here; the import is only skipped while the canvas has none.
		if (viewport == null) {
			return;
		}

		DVTVCDConfigFilesEngine.INSTANCE.importConfig(signalView, canvas);
	}
}
