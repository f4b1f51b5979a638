/*
 * An action that opens a further instance of the Inspect view, giving each one a new secondary id
 * made from a static counter. The counter starts from InspectView.getNoActiveInstances() when the
 * class is loaded.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.console.ConsolePluginImages;

import ro.evvono.dvt.startup.core.DVTLogger;

public class OpenInspectAction extends Action{

	/**
	 * Read once, at class load. If two instances are active at that moment, the first view this
	 * action opens is "Inspect View #3".
	 */
	private static int counter = InspectView.getNoActiveInstances();

	public OpenInspectAction() {
		setToolTipText("Clone");
		setImageDescriptor(ConsolePluginImages.getImageDescriptor("IMG_ELCL_NEW_CON"));
	}

	@Override
	public void run() {
		openNewInspectView();
	}

	public static void openNewInspectView() {
		// With no active window or page there is nowhere to show the view, so the call does
		// nothing.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		try {
			// The counter is increased before it is used, so each call within a session gets a
			// different secondary id.
			String secondaryId = "Inspect View #" + ++counter;
			page.showView("ro.evvono.dvt.ui.views.InspectView", secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
