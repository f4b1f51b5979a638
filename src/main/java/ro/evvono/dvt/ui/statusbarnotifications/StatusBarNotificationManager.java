package ro.evvono.dvt.ui.statusbarnotifications;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.statusbarnotifications.widgets.AbstractStatusBarNotificationWidget;

/**
 * Singleton that manages the creation and the positioning of the created notifications
 * 
 */
public enum StatusBarNotificationManager {
	/**
	 * An enum singleton, so there is exactly one manager instance for each class loader.
	 */
	INSTANCE;

	private static final String SHOW_NOTIFICATIONS_TOOLTIP = "Show Notifications";
	private static final String NO_AVAILABLE_NOTIFICATIONS_TOOLTIP = "No Available Notifications";

	/**
	 * delay, in milliseconds, after which the reposition of the active notifications will
	 * start. This ensures that during a resize there will be only one computation of the
	 * location and not one computation for each resize event
	 */
	private static final int POSITION_UPDATE_DELAY = 100;

	/**
	 * An indication of the maximum approximated part of the window that can be occupied
	 * by all the notifications
	 */
	private static final float MAX_NOTIFICATIONS_SPACE_SCREEN_RATIO = 0.66f;

	/**
	 * The spacing, in pixels, between notifications
	 */
	private static final int NOTIFICATION_SPACING = 10;

	/**
	 * The margin, in pixels, between the outer right boundary of the screen and the notifications
	 * and between the actual bottom boundary of the screen and the last notification
	 */
	private static final int SCREEN_MARGIN = 10;

	/**
	 * The maximum approximated space on the screen in pixels that can be occupied by the
	 * notifications
	 */
	private int maxNotificationSpace;

	/**
	 * Space left for more notifications. It is the max space minus the heights of the active
	 * widgets. It can become negative after a shrink, and is then restored by dismissing the
	 * oldest widgets.
	 */
	private int availableNotificationSpace;

	/**
	 * A list of all the active notifications widgets.<br>
	 * Note: this collection is needed mainly for the alignment of the widgets<br>
	 */
	private final LinkedHashSet<AbstractStatusBarNotificationWidget> activeNotificationsWidgets = new LinkedHashSet<>();

	/**
	 * A collection of the notifications that timed out and were disposed.
	 * Duplicates are ignored: a notification that is already in the history is not added again
	 */
	private final LinkedHashSet<AbstractStatusBarNotification> notificationHistory = new LinkedHashSet<>();

	/**
	 * A single background thread is used only to debounce repositioning. The real work is passed
	 * to the display thread with syncExec.
	 */
	private final ScheduledExecutorService positionUpdateExecutorService = Executors.newScheduledThreadPool(1);

	/**
	 * future of the scheduled job responsible to update the positions of the notifications
	 * after a shell resize
	 */
	private ScheduledFuture<?> updatePositionJob;

	/**
	 * Button that is used to reopen the removed notifications
	 */
	private Button showNotificationsButton;

	/**
	 * Prevents the history button from being created twice. It is set only after the trim toolbar
	 * was found.
	 */
	private boolean isShowNotificationButtonInitialized;

	/**
	 * Singleton initialization: computes the maximum space available for the active notifications
	 * and adds listeners on the active shell for "Resize" and "Move" events that will trigger a
	 * check on the height of the notifications and reposition them if necessary
	 */
	public void init() {
		// A failure here, such as no active window yet, is logged, but the space computation below
		// still runs.
		try {
			addListenersToShell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

			if (!isShowNotificationButtonInitialized)
				createShowNotificationButton();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		updateMaxNotificationSpace();
	}

	/**
	 * Does not add a notification that is already in {@code activeNotificationsWidgets} and
	 * updates the available notification space
	 */
	private boolean addNotificationWiget(AbstractStatusBarNotificationWidget notification) {

		// Because of this early return, a widget is never subtracted from the available space
		// twice.
		if (activeNotificationsWidgets.contains(notification))
			return false;

		// The height must be subtracted before adding. The remove path adds back the same
		// getWidgetHeight value, which keeps the balance only if that height stays the same.
		availableNotificationSpace -= notification.getWidgetHeight();
		return activeNotificationsWidgets.add(notification);
	}

	/**
	 * Removes a notification widget and updates the available notification space
	 */
	private boolean removeNotificationWidget(AbstractStatusBarNotificationWidget notification) {

		// A widget that is not active returns its height only once, so repeated dismisses do not
		// inflate the space.
		if (!activeNotificationsWidgets.contains(notification))
			return false;

		availableNotificationSpace += notification.getWidgetHeight();
		return activeNotificationsWidgets.remove(notification);
	}

	/**
	 * Calculates the size of the window and updates the maximum notification space that can be used
	 */
	private void updateMaxNotificationSpace() {
		// Called from the Move and Resize listeners and from init. The main work runs on the UI
		// thread through syncExec.
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			Display display = workbench.getDisplay();
			if (display == null || display.isDisposed())
				return;
			display.syncExec(() -> {
				// get the active workbench window
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window == null)
					return;

				// get the shell
				Shell parentShell = window.getShell();
				if (parentShell == null)
					return;

				/*
				 * Calculate the max space available
				 */
				int oldMaxSpace = maxNotificationSpace;
				// Example: with a shell 900 px high, max space becomes (int)(900 * 0.66f) = 594.
				maxNotificationSpace = (int) (parentShell == null ? 0
						: parentShell.getSize().y * MAX_NOTIFICATIONS_SPACE_SCREEN_RATIO);
				// Shifts the available space by the change in max space. If the max drops from 594
				// to 400 while 100 is available, the result is -94, which forces removals.
				availableNotificationSpace -= oldMaxSpace - maxNotificationSpace;
				// space is negative, meaning that notifications have to be removed
				while (availableNotificationSpace < 0) {
					// The LinkedHashSet keeps insertion order, so findFirst returns the oldest
					// active widget. These dismissals skip the history.
					Optional<AbstractStatusBarNotificationWidget> oldestNotification = activeNotificationsWidgets
							.stream().findFirst();
					if (oldestNotification.isPresent())
						internalDismissNotification(oldestNotification.get(), false, false);
					else
						break;
				}
			});
		} catch (SWTException e1) {
			// if the platform is being shutdown, the display will be disposed
		} catch (Exception e1) {
			DVTLogger.INSTANCE.logError(e1);
		}
	}

	/**
	 * Adds listeners to a shell to handle move and resize events
	 * 
	 * @param shell
	 */
	private void addListenersToShell(Shell shell) {
		// Move and Resize share one listener; both recompute the space and then reposition.
		if (shell == null || shell.isDisposed())
			return;
		// This lambda runs on the UI thread, as SWT listener callbacks do.
		Listener listener = event -> {
			updateMaxNotificationSpace();
			// check if there are any active notifications before repositioning
			if (activeNotificationsWidgets == null || activeNotificationsWidgets.isEmpty())
				return;
			updateNotificationPositions();
		};
		shell.addListener(SWT.Move, listener);
		shell.addListener(SWT.Resize, listener);
	}

	/**
	 * If the trim toolbar is missing, the flag stays false, so creation is tried again on the next
	 * showNotification.
	 */
	private void createShowNotificationButton() {
		// add a Button to show the disposed dialogs
		Composite trimToolbar = DVTUiUtils.getTrimToolbarParent(DVTUiUtils.getActiveWorkbenchShell());
		if (trimToolbar == null) {
			DVTLogger.INSTANCE
					.logError("Statusbar Notifications History not initialized. Trim toolbar could not be found.");
			return;
		}

		Composite composite = new Composite(trimToolbar, SWT.NONE);
		// The two columns and the 10 px horizontal spacing apply to the new composite placed in
		// the trim toolbar.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 0).applyTo(composite);

		showNotificationsButton = new Button(composite, SWT.PUSH);
		showNotificationsButton.setImage(DVTImages.imageCache.getImage(DVTImages.SHOW_NOTIFICATIONS));
		showNotificationsButton.setToolTipText(NO_AVAILABLE_NOTIFICATIONS_TOOLTIP);
		// The button starts disabled and is enabled only after a notification enters the history.
		showNotificationsButton.setEnabled(false);
		showNotificationsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Display display = Display.getDefault();
				if (display == null || display.isDisposed())
					return;
				// Deferred with asyncExec so the selection event finishes before the notifications
				// are recreated.
				display.asyncExec(() -> StatusBarNotificationManager.this.showTimedOutNotifications());
			}

		});
		isShowNotificationButtonInitialized = true;
	}

	/**
	 * Disables and updates the tooltip for the history button
	 */
	private void disableShowNotificationsButton() {
		Display display = Display.getDefault();
		if (display == null || display.isDisposed())
			return;

		// Deferred to the UI thread so this method can be called from any thread.
		display.asyncExec(() -> {
			showNotificationsButton.setToolTipText(NO_AVAILABLE_NOTIFICATIONS_TOOLTIP);
			showNotificationsButton.setEnabled(false);
			showNotificationsButton.redraw();
		});
	}

	/**
	 * Enables and updates the tooltip for the history button
	 */
	private void enableShowNotificationsButton() {
		Display display = Display.getDefault();
		if (display == null || display.isDisposed())
			return;

		display.asyncExec(() -> {
			showNotificationsButton.setToolTipText(SHOW_NOTIFICATIONS_TOOLTIP);
			showNotificationsButton.setEnabled(true);
			showNotificationsButton.redraw();
		});
	}

	/**
	 * Shows a new notification using an AbstractNotification instance
	 * 
	 * @param notification
	 *            notification to be displayed. If it is already active, it will be replaced
	 */
	public void showNotification(AbstractStatusBarNotification notification) {
		// check the display
		Display display = PlatformUI.getWorkbench().getDisplay();
		// Returns silently when the display is gone, so nothing is shown during shutdown.
		if (display == null || display.isDisposed())
			return;

		try {
			// sync execute on the display
			display.syncExec(() -> {
				// Creating the widget first gives its height for the fit check.
				AbstractStatusBarNotificationWidget widget = notification.getWidget();

				// if the widget is bigger than the max allowed notification height
				if (maxNotificationSpace < widget.getWidgetHeight()) {
					// dismiss the notification without adding it to the history
					internalDismissNotification(widget, false, false);
					return;
				}
				// add a button for showing the latest notifications if it was not already added
				if (!isShowNotificationButtonInitialized)
					createShowNotificationButton();

				// if the notification is equal (the message is the same) with one of the active
				// ones, dismiss it and then display again
				if (activeNotificationsWidgets.contains(widget)) {
					// Matching here relies on the widget's equals. The old equal widget is closed
					// and the new one is added below, which moves it to the newest position.
					for (AbstractStatusBarNotificationWidget activeWidget : activeNotificationsWidgets) {
						if (widget.equals(activeWidget)) {
							// dismiss the notification
							internalDismissNotification(activeWidget, true, false);
							break;
						}
					}
				}
				// if adding the actual notification it's height will overlap with the maximum allowed
				// height for the active notifications
				else {
					// Evicts the oldest widgets until the new height fits strictly. Equal space
					// still triggers an eviction. The loop stops when no active widget is left.
					while (availableNotificationSpace <= widget.getWidgetHeight()) {
						Optional<AbstractStatusBarNotificationWidget> oldestNotification = activeNotificationsWidgets
								.stream().findFirst();
						if (oldestNotification.isPresent())
							internalDismissNotification(oldestNotification.get(), false, false);
						else
							break;
					}
				}
				// The new widget is added after the evictions, so it is the last in iteration
				// order and is placed highest on screen.
				addNotificationWiget(widget);
				updateNotificationPositions();

				// create a timer with the specified timeout value and, when the timeout is over,
				// dismiss the notification and add it to the history
				display.timerExec(notification.getTimeout(), () -> {
					internalDismissNotification(widget, true, true);
				});
			});
		} catch (SWTException e1) {
			// if the platform is being shutdown, the display will be disposed
		} catch (Exception e1) {
			DVTLogger.INSTANCE.logError(e1);
		}
	}

	/**
	 * Updates the positions of the notifications on the screen after a resizing event
	 */
	private void updateNotificationPositions() {
		// Cancelling the pending job debounces bursts of calls; only the last call within 100 ms
		// moves the widgets.
		if (updatePositionJob != null)
			updatePositionJob.cancel(false);

		updatePositionJob = positionUpdateExecutorService.schedule(() -> {
			// get the workbench
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench == null)
				return;

			// get the display
			Display display = workbench.getDisplay();
			if (display == null || display.isDisposed())
				return;

			display.syncExec(() -> {
				// get the active workbench window
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window == null)
					return;

				// get the shell
				Shell shell = window.getShell();
				if (shell == null || shell.isDisposed())
					return;

				Rectangle clientArea = shell.getClientArea();
				Point shellLocation = shell.getLocation();

				// Screen coordinates of the client area are the shell location plus the
				// client-area offset.
				int clientX = shellLocation.x + clientArea.x;
				int clientY = shellLocation.y + clientArea.y;
				int clientWidth = clientArea.width;
				int clientHeight = clientArea.height;

				// Adding NOTIFICATION_SPACING cancels the first subtraction in the loop. The
				// oldest widget's bottom edge then sits SCREEN_MARGIN above the client bottom.
				int y = clientY + clientHeight - SCREEN_MARGIN + NOTIFICATION_SPACING;
				for (AbstractStatusBarNotificationWidget notification : activeNotificationsWidgets) {
					Point size = notification.getSize();

					// Widgets stack upward: each one sits its own height plus 10 px above the one
					// before. For a 600 px bottom and 80 px widgets, the y values are 510, 420 and
					// so on.
					y -= size.y;
					y -= NOTIFICATION_SPACING;
					// Right-aligned, 10 px in from the right edge of the client area.
					int x = clientX + clientWidth - size.x - SCREEN_MARGIN;

					notification.setLocation(x, y);
					// open is called on every reposition, including for widgets that are already
					// open.
					notification.open();
				}
			});
		}, POSITION_UPDATE_DELAY, TimeUnit.MILLISECONDS);
	}

	/**
	 * Closes the notification without adding it to the history of notifications and
	 * realigns the remaining notifications
	 * 
	 * @param widget
	 *            a widget that will be closed
	 */
	public void dismissNotification(AbstractStatusBarNotificationWidget widget) {
		// get the workbench
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;

		// get the display
		Display display = workbench.getDisplay();
		if (display == null || display.isDisposed())
			return;

		display.syncExec(() -> {
			internalDismissNotification(widget, true, false);
		});
	}

	/**
	 * Closes the notification and, if requested, adds it to the history of notifications for later
	 * reopening
	 * 
	 * @param widget
	 *            a widget that will be closed. If it is already disposed, it is only removed from
	 *            the active notifications
	 * @param withPositionUpdate
	 *            flag that indicates if after the dismiss is done the notifications on
	 *            the stack on the screen should be realigned
	 * @param keepHistory
	 *            flag that indicates if the dismissed notification should be added to
	 *            the notification history
	 */
	private void internalDismissNotification(AbstractStatusBarNotificationWidget widget, boolean withPositionUpdate,
			boolean keepHistory) {
		// if the notification is null, ignore the request to dismiss it
		if(widget == null)
			return;

		// an already disposed notification is only removed from the active ones
		if (widget.isDisposed()) {
			// A disposed widget is never added to the history and never triggers a reposition.
			if (activeNotificationsWidgets.stream().anyMatch(activeWidget -> activeWidget == widget))
				removeNotificationWidget(widget);
			return;
		}
		
		// remove the notification widget and close it
		removeNotificationWidget(widget);
		// Removal comes before close, so the space is freed even if closing fails.
		widget.close();
		
		if (keepHistory) {
			// add the dismissed dialog to the history
			notificationHistory.add(widget.getNotification());
			// enable the button for showing the latest notifications
			enableShowNotificationsButton();
		}

		// update the notification positions on the screen
		if (withPositionUpdate)
			updateNotificationPositions();
	}

	/**
	 * Shows again all the notifications that timed out. The notification history is cleared before they are shown
	 */
	public void showTimedOutNotifications() {
		// The history is copied and cleared before re-showing. Each showNotification can time out
		// and add entries back, which would change the set while it is being iterated.
		disableShowNotificationsButton();
		// copy the actual set to iterate over the notifications
		LinkedHashSet<AbstractStatusBarNotification> historyCopy = new LinkedHashSet<>(notificationHistory);
		// clear the collection before recreating the notifications
		notificationHistory.clear();
		for (AbstractStatusBarNotification notification : historyCopy) {
			// Each notification reuses its existing object. getWidget builds a new widget because
			// the old one was disposed.
			showNotification(notification);
		}
	}
}
