/*
 * Handles a single click on an item in the annotation expansion control. For a right click on a
 * marker annotation it reads the marker's macro trace attributes, finds the listener registered
 * for the plugin id, and passes it the trace and project name.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.ui.editor.hover.AnnotationExpansionControl;
import ro.evvono.dvt.ui.editor.hover.ISingleClickListener;

/**
 * Allows displaying the macro stack trace when the user clicks on the info balloon in the editor or console
 */
public class MacroTraceHoverSingleClickListener implements ISingleClickListener {
	@Override
	public void singleClick(MouseEvent e) {
		// The cast comes before the button check, so the clicked widget's data must be an Item for
		// every button.
		AnnotationExpansionControl.Item item = (AnnotationExpansionControl.Item) ((Widget) e.getSource())
				.getData();

		// SWT numbers mouse buttons from 1, and 3 is the right button; other clicks are ignored.
		if (e.button != 3) { // right
			return;
		}

		Annotation annotation = item.fAnnotation;
		if (!(annotation instanceof MarkerAnnotation)) {
			return;
		}
		MarkerAnnotation markerAnnotation = (MarkerAnnotation) annotation;
		IMarker marker = markerAnnotation.getMarker();
		String error = marker.getAttribute("ro.evvono.dvt.ui.editor.MacroStackTrace", null);
		String pluginID = marker.getAttribute("ro.evvono.dvt.ui.editor.MacroPluginID", null);
		String projectName = marker.getAttribute("ro.evvono.dvt.ui.editor.MacroProjectName", null);

		// All three attributes are required; a marker missing any of them is ignored.
		if (error == null || pluginID == null || projectName == null) {
			return;
		}

		// No listener for the plugin id means nothing happens.
		IMacroTraceListener listener = MacroTraceActionManager.getInstance().getListener(pluginID);
		if (listener == null) {
			return;
		}

		listener.notifyMacroTraceError(error, projectName);
	}
}
