/*
 * Toolbar action that exports the canvas's current viewport configuration through the shared
 * config-files engine. It does nothing while the canvas has no viewport.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;

public class WaveViewerExportConfigAction extends Action {

	private WCanvas canvas;
	
	public WaveViewerExportConfigAction(final WCanvas canvas) {
		this.canvas = canvas;
		setToolTipText("Export Current Config");
		setImageDescriptor(DVTImages.WAVE_EXPORT);
	}
	
	@Override
	public void run() {
		final WViewport viewport = canvas.getViewport();
		if (viewport == null) return;
		
		DVTVCDConfigFilesEngine.INSTANCE.exportCurrentConfig(viewport);
	}
}
