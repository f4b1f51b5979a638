/*
 * Test helper for lazy wave views that accepts only a WaveViewerSignalsPanelView as its view,
 * through isLazyViewValid.
 */
package ro.evvono.dvt.diagrams.wave;

import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public class WaveViewerSignalsPanelTestUtils extends LazyWaveViewerTestUtils {

	public WaveViewerSignalsPanelTestUtils(DVTLazyView lazyView) {
		super(lazyView);
	}
	@Override
	protected boolean isLazyViewValid() {
		return lazyView instanceof WaveViewerSignalsPanelView;
	}

}
