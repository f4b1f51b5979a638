/*
 * Checks that the XVM-ready update takes a breadcrumb viewer out of read-only mode.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class VHBreadcrumbViewerTest {

	@Test
	void theXvmReadyNotificationEndsReadOnlyMode() {
		VHBreadcrumbViewer viewer = new VHBreadcrumbViewer(null, null);
		viewer.setModelReady(false);
		try {
			viewer.postXvmReadyUpdate();
			assertFalse(viewer.isReadOnly());
		} finally {
			// setReadOnly is static, so the shared read-only state is reset whatever the outcome,
			// and before the viewer is disposed.
			VHBreadcrumbViewer.setReadOnly(false);
			viewer.dispose();
		}
	}
}
