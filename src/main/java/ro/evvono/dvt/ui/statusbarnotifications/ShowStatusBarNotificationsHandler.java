/*
 * Command handler that asks the notification manager to reopen every timed-out notification in its
 * history; the manager clears that history before showing the notifications again.
 */
package ro.evvono.dvt.ui.statusbarnotifications;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowStatusBarNotificationsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		StatusBarNotificationManager.INSTANCE.showTimedOutNotifications();
		return null;
	}

}
