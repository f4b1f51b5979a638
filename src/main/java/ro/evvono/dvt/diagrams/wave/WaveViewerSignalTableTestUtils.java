/*
 * Test helper for lazy wave views that accepts only a WaveViewerSignalTableView as its view,
 * through isLazyViewValid.
 */
package ro.evvono.dvt.diagrams.wave;

import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public class WaveViewerSignalTableTestUtils extends LazyWaveViewerTestUtils {

	public WaveViewerSignalTableTestUtils(DVTLazyView lazyView) {
		super(lazyView);
	}

	@Override
	protected boolean isLazyViewValid() {
		return lazyView instanceof WaveViewerSignalTableView;
	}
}
