/*
 * A single display-wide mouse-down filter that routes clicks on notification host canvases. It
 * first disposes the floating widget details of every other visible DVT editor, then forwards the
 * event to each widget the factory holds for the clicked canvas. Canvases marked as notification
 * styled text are skipped, so clicks inside details do not close them. addDisplayFilter and
 * removeDisplayFilter attach and detach this one instance on a canvas's display.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;

public enum FMouseDownFilterListener implements Listener{
	INSTANCE;
	
	@Override
	public void handleEvent(final Event event) {		
		if (!(event.widget instanceof Canvas)) {
			return; //the widget is not a notification host
		}
		Canvas currentHost = (Canvas) (event.widget);
		// This is an identity comparison with the marker object stored as the canvas data.
		if (currentHost.getData() == FNotificationConstants.NOTIFICATION_STYLED_TEXT_DATA) {
			return; // no notification to dispose/click because we've clicked on
					// the details
		}
		disposeOtherNotificationDetails(currentHost);
		Collection<IFWidget> widgets = FWidgetFactory.INSTANCE.getWidgets(currentHost);
		for (IFWidget widget : widgets)
			widget.onMouseClick(event);
	}

	private void disposeOtherNotificationDetails( Canvas currentHost ) {				 
			
		IWorkbenchPage page = DVTUiUtils.getActivePage ();
		if (page == null) {
			return;
		}
		IEditorReference[] editorReferences = page.getEditorReferences();
		if (editorReferences == null) {
			return;
		}
		for (IEditorReference reference : editorReferences)
		{
			// skip editors that were not opened
			IWorkbenchPart part = reference.getPart(/* restore */ false); 
						
			if (part == null) {
				continue;
			}
			if (page.isPartVisible(part) == false) {
 				continue;
 			}
			IEditorPart editor = reference.getEditor( /* restore */ false);
			if (editor instanceof DVTEditor) {
				DVTEditor dvtEditor = (DVTEditor) editor;
 			
				// Only the editor that owns the clicked canvas keeps its details open.
				if (dvtEditor.getFNotificationHostCanvas() != currentHost) {												 			
					dvtEditor.disposeFloatingWidgetsDetails();								
				}
			}
		}		
	
	}
	
	public void addDisplayFilter( final Canvas canvas ) {
			
		if (canvas == null) {
			return;
		}
		
		canvas.getDisplay().addFilter(SWT.MouseDown, this);
		
	}
	
	public void removeDisplayFilter( final Canvas canvas ) {
		if (canvas == null) {
			return;
		}
		
		// Removes this instance both as a plain listener and as a filter.
		canvas.getDisplay().removeListener(SWT.MouseDown, this);
		canvas.getDisplay().removeFilter(SWT.MouseDown, this);		
	}
	
}
