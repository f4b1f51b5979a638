package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.Collection;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.ui.editor.IHostEditor;

/**
 * The interface implemented by the part that wants to host any Floating Widget/Notifications
 */
public interface IFNotificationHost extends IHostEditor {

	/**
	 * Returns the canvas associated with the Notification Host
	 *
	 * @return
	 */
	public Canvas getFNotificationHostCanvas();

	/**
	 * Returns the Source Viewer of the {@link IFNotificationHost}
	 *
	 * @return
	 */
	public ISourceViewer getFNotificationHostTextViewer();

	/**
	 * Disposes all details for the floating widgets associated with this Notification Host
	 */
	public default void disposeFloatingWidgetsDetails() {
		// getWidgets returns a copy, so disposing details cannot modify the stored list during
		// iteration.
		Collection<IFWidget> floatingWidgets = FWidgetFactory.INSTANCE.getWidgets(this);

		if (floatingWidgets == null) {
			return;
		}

		for (IFWidget floatingWidget : floatingWidgets) {
			// Only the details are disposed here; the widgets stay registered and are repainted by
			// the next step.
			floatingWidget.disposeDetails();
		}
	}

	/**
	 * Takes care of all the Floating Notifications for the {@link IFNotificationHost} that implements this
	 */
	public default void handleFloatingNotifications() {
		// Dispose floating widgets details, if enabled
		disposeFloatingWidgetsDetails();

		// Dispose & Redraw floating widget, if exists/enabled
		FWidgetFactory.INSTANCE.paint(this, true);
	}

}
