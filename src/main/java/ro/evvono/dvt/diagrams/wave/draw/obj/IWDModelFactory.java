/*
 * Picks the drawing model for a wave canvas by checking, in order, the license, whether the canvas
 * has a parser, and whether that parser reported generation errors. The first failing check yields
 * an error model; otherwise a full model is built with the visible signals and scheduler.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.Collections;
import java.util.Set;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.LatestTaskOnlyScheduler;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.WaveViewerGenerationError;

public enum IWDModelFactory {

	INSTANCE;

	public IWDModel getModel(WCanvas canvas, Set<String> visibleSignals, LatestTaskOnlyScheduler latestOnlyScheduler) {
		// A missing license takes priority over any parser errors, so only the license message is
		// shown.
		if (!DVTPlugin.getDefault().collect().isLicenseAvailable())
			return new WDGenerationErrorModel(canvas, Set.of(WaveViewerGenerationError.LICENSE_NOT_AVAILABLE));

		DVTVCDParser vcdParser = canvas.getProvider();
		if (vcdParser == null)
			return new WDGenerationErrorModel(canvas, Collections.emptySet());

		Set<WaveViewerGenerationError> generationErrors = vcdParser.getGenerationErrors();
		if (!generationErrors.isEmpty())
			return new WDGenerationErrorModel(canvas, generationErrors);

		return new WDModel(canvas, visibleSignals, latestOnlyScheduler);
	}

}
