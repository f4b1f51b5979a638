/*
 * Offers to switch the active workbench window to the DVT debug perspective. The check and the
 * question run synchronously on the UI thread, so the caller continues only after the user
 * answers. Nothing is asked when there is no active page or the DVT debug perspective is already
 * shown.
 */
package ro.evvono.dvt.debug.core.launching;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DebugLaunchUtils {
	public static void switchToDebugPerspective() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();

		display.syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchPage page = null;
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				page = window.getActivePage();

				if (page == null) {
					return;
				}

				// ask for switch to Debug perspective if needed
				IPerspectiveDescriptor perspectiveDescriptor = page.getPerspective();
				// Buttons are "No" at index 0, the default, and "Yes" at index 1; since
				// MessageDialog.CANCEL is 1, the CANCEL test below means the user chose Yes.
				if (perspectiveDescriptor != null && !perspectiveDescriptor.getId().equals("ro.evvono.dvt.debug.ui.perspectives.DebugPerspective")) {
					MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "DVT Debug perspective is not active...", null,
							"Do you want to switch to the DVT Debug perspective?", MessageDialog.QUESTION, new String[] { "No", "Yes" }, 0);

					int exitStatus = dialog.open();
					if (exitStatus == MessageDialog.CANCEL) {
						try {
							window.getWorkbench().showPerspective("ro.evvono.dvt.debug.ui.perspectives.DebugPerspective", window);
						} catch (WorkbenchException e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
				}
			}
		});
	}
}
