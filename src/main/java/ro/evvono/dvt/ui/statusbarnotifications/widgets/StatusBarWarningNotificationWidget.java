/*
 * An alert notification widget that shows the JFace dialog warning image beside the message; this
 * image is all that sets it apart from the error and info widgets.
 */
package ro.evvono.dvt.ui.statusbarnotifications.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.statusbarnotifications.AbstractStatusBarNotification;

public class StatusBarWarningNotificationWidget extends AbstractStatusBarAlertNotificationWidget {

	public StatusBarWarningNotificationWidget(final AbstractStatusBarNotification notification) {
		super(notification);
	}

	@Override
	protected Image getImage() {
		return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
	}
}
