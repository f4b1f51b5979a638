package ro.evvono.dvt.startup;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Switches the active workbench window to a perspective, from any thread.
 */
public class DVTPerspectiveSwitcher {

	/**
	 * Shows the perspective with the given id in the active window; nothing happens if it is
	 * already the active perspective. Runs on the UI thread and returns once the switch is done.
	 */
	public static void switchPerspective(final String perspectiveId) {
		// A null id or a workbench that is not running is silently ignored.
		if (perspectiveId == null || !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		if (display == null || display.isDisposed()) {
			return;
		}
		// syncExec blocks the calling thread until the switch is done. On the UI thread it runs
		// the code at once.
		display.syncExec(() -> {
			IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();
			if (window == null) {
				return;
			}
			IWorkbenchPage page = window.getActivePage();
			// With no active page there is no current perspective, and the switch is still tried.
			IPerspectiveDescriptor current = page == null ? null : page.getPerspective();
			if (current != null && perspectiveId.equals(current.getId())) {
				return;
			}
			try {
				workbench.showPerspective(perspectiveId, window);
			} catch (WorkbenchException e) {
				DVTLogger.INSTANCE.logError("Could not switch to perspective '" + perspectiveId + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
	}
}
