/*
 * Info notification kind that only chooses the widget class; all state and the close action live
 * in the base class.
 */
package ro.evvono.dvt.ui.statusbarnotifications;

import java.util.LinkedList;

import ro.evvono.dvt.ui.statusbarnotifications.widgets.AbstractStatusBarNotificationWidget;
import ro.evvono.dvt.ui.statusbarnotifications.widgets.StatusBarInfoNotificationWidget;

public class StatusBarInfoNotification extends AbstractStatusBarNotification {

	/**
	 * The actions list may be null, in which case the base class creates one before appending the
	 * close button.
	 */
	public StatusBarInfoNotification(String message, int timeout, LinkedList<ButtonAction> actions) {
		super(message, timeout, actions);
	}

	@Override
	protected AbstractStatusBarNotificationWidget createWidget() {
		return new StatusBarInfoNotificationWidget(this);
	}

}
