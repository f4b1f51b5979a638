/*
 * Plain notification kind whose only addition to the base class is the widget class used to render
 * it.
 */
package ro.evvono.dvt.ui.statusbarnotifications;

import java.util.LinkedList;

import ro.evvono.dvt.ui.statusbarnotifications.widgets.AbstractStatusBarNotificationWidget;
import ro.evvono.dvt.ui.statusbarnotifications.widgets.StatusBarBasicNotificationWidget;

public class StatusBarBasicNotification extends AbstractStatusBarNotification {

	public StatusBarBasicNotification(String message, int timeout, LinkedList<ButtonAction> actions) {
		super(message, timeout, actions);
	}

	/**
	 * The base getWidget calls this only when no widget exists yet or the last one was disposed.
	 */
	@Override
	protected AbstractStatusBarNotificationWidget createWidget() {
		return new StatusBarBasicNotificationWidget(this);
	}

}
