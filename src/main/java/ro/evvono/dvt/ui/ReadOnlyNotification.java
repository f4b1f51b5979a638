package ro.evvono.dvt.ui;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Read only files cannot be edited. When the user tries to edit a read only
 * file, a notification is shown to indicate that fact. This notification does
 * not have a timeout.
 * 
 */
public class ReadOnlyNotification extends DVTNotification {

	/**
	 * The interval between blinks, in milliseconds.
	 */
	private static final int BLINK_PERIOD = 300;

	/**
	 * Milliseconds the normal colors show before the red flash within each blink period.
	 */
	private static final int BLINK_DUTY = 100;
	/**
	 * Total time in milliseconds that blinking continues after blink() is called.
	 */
	private static final int BLINK_DURATION = 1500;

	/**
	 * The default message that will be displayed.
	 */
	private static final String fDefaultMessage = "You are writing in a read-only area: ";

	/**
	 * The data key under which this notification is registered on the host.
	 */
	private static final String fFamily = "ReadOnlyNotification";

	/**
	 * The GUI label in which the text of the notification is placed.
	 */
	private Label readOnlyLabel;

	private Runnable fBlinker;
	/**
	 * The control with which this notification has registered.
	 */
	private Composite host;
	private boolean destroyed;
	private long fBlinkStop;

	public ReadOnlyNotification(IDVTNotificationsHost host) {
		// The family key ties this notification to its host; destroy clears the same key from the
		// host data.
		super(host, SWT.HORIZONTAL, fFamily);
		installBlinker();
		this.host = host.getNotificationsHostComposite();
	}

	@Override
	protected void createNotificationContents(Composite parent) {
		readOnlyLabel = new Label(parent, SWT.NONE);
		readOnlyLabel.setText(fDefaultMessage);
		DVTColorUtil.INSTANCE.setForeground(readOnlyLabel, JFaceResources
				.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor"));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(false, false).applyTo(readOnlyLabel);
	}

	@Override
	public boolean create() {
		boolean result = super.create();
		this.destroyed = false;
		return result;
	}

	@Override
	protected int getNotificationTimeout() {
		// Integer.MAX_VALUE serves as "no timeout", so the notification stays until destroyed.
		return Integer.MAX_VALUE;
	}

	@Override
	protected void createButtons(Composite buttonsComposite) {
	}

	/**
	 * Sets the text of this notification. This method will prepend
	 * "You are writing in a read-only area: " to the given text.
	 * 
	 * @param text
	 *            The text to write.
	 */
	public void setText(String text) {
		readOnlyLabel.setText(fDefaultMessage + text);
	}

	private void installBlinker() {
		this.fBlinker = new Runnable() {

			@Override
			public void run() {
				// Timer callbacks can fire after the label is disposed or before contents exist;
				// they return without touching widgets.
				if ((readOnlyLabel == null) || readOnlyLabel.isDisposed()) {
					return;
				}
				DVTColorUtil.INSTANCE.setBackgroundRecursive(getNotificationComposite(), 
						JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.backgroundColor"));
				
				DVTColorUtil.INSTANCE.setForeground(readOnlyLabel, DVTColorUtil.INSTANCE.getDefaultForeground(readOnlyLabel));
				
				// Each cycle shows normal colors, then red after BLINK_DUTY; with a 300 ms period
				// that is 100 ms normal and 200 ms red.
				Display.getDefault().timerExec(BLINK_DUTY, new Runnable() {

					@Override
					public void run() {
						DVTColorUtil.INSTANCE.setBackgroundRecursive(getNotificationComposite(), 
								DVTUiUtils.COLOR_RED);
						DVTColorUtil.INSTANCE.setForeground(readOnlyLabel, DVTUiUtils.COLOR_BLACK);
					}
				});
				// Reschedules itself until fBlinkStop; a 1500 ms duration gives about five 300 ms
				// cycles, ending on the red phase.
				if (fBlinkStop > System.currentTimeMillis()) {
					Display.getDefault().timerExec(BLINK_PERIOD, fBlinker);
				}
			}
		};
	}

	@Override
	public void destroy() {
		super.destroy();
		host.setData(fFamily, null);
		this.destroyed = true;
	}

	public void blink() {
		// Calling again while blinking extends the stop time, and starts one more timer chain
		// alongside the running one.
		this.fBlinkStop = System.currentTimeMillis() + BLINK_DURATION;
		fBlinker.run();
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public String getText() {
		return readOnlyLabel.getText();
	}
}
