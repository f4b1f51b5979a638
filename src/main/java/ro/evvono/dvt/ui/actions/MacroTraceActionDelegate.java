/*
 * selectionChanged reads three macro attributes from the first selected marker into fields and
 * enables the action when the stack trace and plugin id are present. run looks up the listener
 * registered for that plugin id in MacroTraceActionManager and passes it the trace and project
 * name. Both methods depend on the fields, so run acts on the most recent selection.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.views.markers.MarkerItem;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Allows displaying the macro stack trace when the user clicks on a marker in the Markers View
 */
public class MacroTraceActionDelegate implements IViewActionDelegate {

	/**
	 * Stack trace text read from the selected marker; cleared on each selection change.
	 */
	private String fError;
	/**
	 * Plugin id that selects the listener in MacroTraceActionManager.
	 */
	private String fPluginID;
	private String fProjectName;

	@Override
	public void init(IViewPart view) {
	}

	@Override
	public void run(IAction action) {
		// All three values must be present; with no listener registered for the plugin id, run
		// ends quietly.
		if (fError != null && fPluginID != null && fProjectName != null) {
			IMacroTraceListener listener = MacroTraceActionManager.getInstance().getListener(fPluginID);
			if (listener == null) {
				return;
			}
			listener.notifyMacroTraceError(fError, fProjectName);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		try {
			// Resetting first means each early return leaves the action disabled and run without a
			// stack trace to send.
			action.setEnabled(false);
			fError = null;

			if (selection.isEmpty()) {
				return;
			}

			if (!(selection instanceof StructuredSelection)) {
				return;
			}

			Object selObj = ((StructuredSelection) selection).getFirstElement();
			IMarker msg = null;
			// The Markers View may hand over a MarkerItem instead of an IMarker; a failure while
			// unwrapping it counts as having no marker.
			if (selObj instanceof IMarker) {
				msg = (IMarker) selObj;
			} else {
				try {
					if (selObj instanceof MarkerItem) {
						msg = ((MarkerItem) selObj).getMarker();
					}
				} catch (Exception e) {
					// Nothing to do, simply IMarker not found and no alternative solution is available
				}
			}

			if (msg == null) {
				return;
			}
			// The same three attribute keys are read by MacroTraceHoverSingleClickListener.
			fError = msg.getAttribute("ro.evvono.dvt.ui.editor.MacroStackTrace", null);
			fPluginID = msg.getAttribute("ro.evvono.dvt.ui.editor.MacroPluginID", null);
			fProjectName = msg.getAttribute("ro.evvono.dvt.ui.editor.MacroProjectName", null);

			// The project name is not checked here, although run needs it as well.
			if (fError == null || fPluginID == null) {
				return;
			}

			action.setEnabled(true);
		} catch (Exception e) {
			// An exception before the final enable leaves the action disabled.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
