package ro.evvono.dvt.ui.statusbarnotifications;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.dialogs.IDialogConstants;

import ro.evvono.dvt.ui.statusbarnotifications.widgets.AbstractStatusBarNotificationWidget;

/**
 * Base class for a Notification object
 * 
 */
public abstract class AbstractStatusBarNotification {

	/**
	 * Messages longer than this are cut to this many characters and then get "..." added, so the
	 * stored text is at most 1003 characters.
	 */
	private static final int MAX_MESSAGE_LENGHT = 1000;

	/**
	 * GUI implementation of this notification. The reference will be created only when the notification is displayed
	 * for the
	 * first time
	 */
	protected AbstractStatusBarNotificationWidget widget;

	/**
	 * Message to display inside the notification
	 */
	private String message;
	/**
	 * The timeout (in milliseconds) after which the notification is dismissed
	 */
	private int timeout;
	/**
	 * A list of actions available for the notification. Each action is displayed as a button
	 */
	private LinkedList<ButtonAction> actions;

	/**
	 * The message must not be null, because its length is read first. A null actions list is
	 * replaced by an empty one. The caller's list is not copied, so the close button is also
	 * appended to that list.
	 */
	protected AbstractStatusBarNotification(String message, int timeout, LinkedList<ButtonAction> actions) {
		// truncate the message if the length is more than MAX_MESSAGE_LENGTH
		if (message.length() > MAX_MESSAGE_LENGHT) {
			message = message.substring(0, MAX_MESSAGE_LENGHT);
			message = message.concat("...");
		}
		this.message = message;
		this.timeout = timeout;
		this.actions = actions;

		if(this.actions == null)
			this.actions = new LinkedList<>();
		
		// add a "close" button that will dismiss the notification
		ButtonAction closeButtonAction = new ButtonAction(IDialogConstants.CLOSE_LABEL) {

			@Override
			public void run() {
				// Uses getWidget rather than the field, so a widget is created if none exists yet
				// or the old one was disposed.
				StatusBarNotificationManager.INSTANCE.dismissNotification(AbstractStatusBarNotification.this.getWidget());
			}
			
		};
		// The close action is added last. Actions added later through addAction go to the front,
		// so Close always stays the final button.
		this.actions.add(closeButtonAction);
		
	}

	public String getMessage() {
		return message;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public List<ButtonAction> getActions() {
		return actions;
	}
	
	public void addAction(ButtonAction action) {
		actions.addFirst(action);
	}

	/**
	 * The widget is created lazily and recreated after disposal, so a notification taken from
	 * history can be shown again with a fresh widget.
	 */
	public AbstractStatusBarNotificationWidget getWidget() {
		// create a new widget if the existing one is null or it is disposed
		if(widget == null || widget.isDisposed()) {
			widget = createWidget();
		} 
		
		return widget;
	}

	/**
	 * Creates a notification based on the notification type
	 * @return an instance of the AbstractNotificationWidget implementation
	 */
	protected abstract AbstractStatusBarNotificationWidget createWidget();
	

	@Override
	public int hashCode() {
		// Identity is based on the message only, so equals and hashCode must stay consistent. Two
		// notifications of the same class with the same text are treated as duplicates in the
		// history set.
		return Objects.hash(message);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing classes means an error and an info notification with the same message are not
		// equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractStatusBarNotification other = (AbstractStatusBarNotification) obj;
		return Objects.equals(message, other.message);
	}
}
