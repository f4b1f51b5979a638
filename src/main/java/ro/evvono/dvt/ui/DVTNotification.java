package ro.evvono.dvt.ui;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.MouseTimeoutActionRunner;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Base class for a free-floating notification abstraction entirely managing its
 * own status: creation, timeout, destroy.
 * <p>
 * The idea is to leave the details of these common parts to this class, so that
 * extending this class to implement different kinds of notifications will take
 * care only of creating and handling the components in the notification proper.
 * <p>
 * It works by creating a new control hosted inside the host composite.
 * <p>
 * The control is destroyed in 2 cases:
 * <ul>
 * <li>by the UI: through a "dismiss" button, or through some action in the
 * notification proper, such as pressing a button
 * <li>by time elapsing: if a timeout is enabled (default), the notification is
 * destroyed after some time elapses after the last mouse action
 * </ul>
 */
public abstract class DVTNotification {
	/** The timeout to wait after last mouse action until notification goes away. */
	private static final int NOTIFICATION_TIMEOUT = 6000;

	/** The delay in milliseconds between two resize steps of the notification. */
	private static final int DELTA_T = 100;

	/** The composite wrapping the entire notification. */
	protected Composite fNotificationComposite;

	/** The composite to which the notification is added on creation. */
	protected Composite fHostComposite;

	/** Specifies whether the notification is in the shrinking (destroy) phase. */
	private boolean fDestroy;

	/** Specifies whether the layout of the notification is horizontal. */
	private boolean fHorizontal;

	/**
	 * Specifies the notification building group. Only one notification can be
	 * made visible for the notification group.
	 */
	private String fFamily;
	/**
	 * When set, create() checks this boolean preference and a "Don't show again" button is added
	 * that writes false to it.
	 */
	protected String fShowPreferenceKey;
	protected boolean fHasTimeout;
	protected boolean fHasButtons;

	/**
	 * Constructor for the parent composite.
	 * 
	 * @param host
	 *            Notifications host that holds the parent composite.
	 * @param style
	 *            Notification style flags : {@code SWT.NONE} or {@link
	 *            SWT#HORIZONTAL}.
	 * @param family
	 *            Specifies the type of notification that is holds.
	 */
	public DVTNotification(IDVTNotificationsHost host, int style, String family) {

		// Both default to enabled; the disable* setters must be called before create() to have any
		// effect.
		fHasButtons = true;
		fHasTimeout = true;
		fHorizontal = (style & SWT.HORIZONTAL) != 0;
		fHostComposite = host.getNotificationsHostComposite();
		fFamily = family;
	}

	/**
	 * Returns the notification composite.
	 *
	 * @return the notification composite.
	 */
	public Composite getNotificationComposite() {
		return fNotificationComposite;
	}

	/**
	 * Creates the notification layout.
	 * 
	 * @return true, if no notification is currently created and the
	 *         notification is created successfully, false otherwise
	 */
	private boolean createControl() {
		if (fHostComposite != null && !fHostComposite.isDisposed()) {
			// The host keeps one notification per family under its data key; a second create for
			// the same family is refused while one is live.
			if (fHostComposite.getData(fFamily) != null) {
				// Notification already created..
				return false;
			}
			fHostComposite.setData(fFamily, this);

			fNotificationComposite = new Composite(fHostComposite, SWT.BORDER);
			fNotificationComposite.setBackgroundMode(SWT.INHERIT_FORCE);

			DVTColorUtil.INSTANCE.setBackground(fNotificationComposite, JFaceResources.getColorRegistry()
					.get("ro.evvono.dvt.ui.notification.backgroundColor"));
			DVTColorUtil.INSTANCE.setForeground(fNotificationComposite, JFaceResources.getColorRegistry()
					.get("ro.evvono.dvt.ui.notification.foregroundColor"));

			// Frees the family slot however the composite gets disposed, including disposal of the
			// host.
			fNotificationComposite.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					fHostComposite.setData(fFamily, null);
				}
			});

			GridDataFactory.fillDefaults().grab(true, true).applyTo(fNotificationComposite);
			// With buttons, a horizontal layout puts contents and buttons side by side in two
			// columns; otherwise they stack.
			if (fHasButtons) {
				GridLayoutFactory.fillDefaults().margins(3, 2).numColumns(fHorizontal ? 2 : 1)
						.applyTo(fNotificationComposite);
			} else {
				GridLayoutFactory.fillDefaults().margins(3, 2).applyTo(fNotificationComposite);
			}

			Composite contentsComposite = new Composite(fNotificationComposite, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, fHorizontal ? SWT.CENTER : SWT.FILL)
					.applyTo(contentsComposite);
			GridLayoutFactory.fillDefaults().applyTo(contentsComposite);

			createNotificationContents(contentsComposite);

			if (fHasButtons) {
				Composite buttonsComposite = new Composite(fNotificationComposite, SWT.NONE);
				GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, fHorizontal ? SWT.CENTER : SWT.BEGINNING)
						.applyTo(buttonsComposite);

				buttonsComposite.setLayout(new RowLayout());

				createButtons(buttonsComposite);
			}

			((GridData) fNotificationComposite.getLayoutData()).heightHint = 0;

			// Make sure foreground/background color are passed consistently to all children
			DVTColorUtil.INSTANCE.setBackgroundRecursive(fNotificationComposite,
					DVTColorUtil.INSTANCE.getBackground(fNotificationComposite));
			DVTColorUtil.INSTANCE.setForegroundRecursive(fNotificationComposite,
					DVTColorUtil.INSTANCE.getForeground(fNotificationComposite));

			return true;
		}
		return false;
	}

	/**
	 * Creates the buttons of the notification.
	 * 
	 * @param buttonsComposite
	 *            Composite holding the buttons.
	 */
	protected void createButtons(Composite buttonsComposite) {
		if (fShowPreferenceKey != null) {
			Button dontShowAgain = ButtonFactory.INSTANCE.create(buttonsComposite, SWT.NONE, .75);
			dontShowAgain.setText("Don't show again");
			dontShowAgain.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Re-checked because the key is mutable and may have been cleared after the
					// button was made.
					if (fShowPreferenceKey != null) {
						DVTPlugin.getDefault().getPreferenceStore().setValue(fShowPreferenceKey, false);
					}
					destroy();
				}
			});
		}
		Button dismiss = ButtonFactory.INSTANCE.create(buttonsComposite, SWT.NONE, .75);
		dismiss.setText("Dismiss");
		dismiss.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				destroy();
			}
		});
	}

	/**
	 * Create the contents for this notification.
	 * 
	 * @param parent
	 *            parent to hold the contents.
	 */
	protected abstract void createNotificationContents(Composite parent);

	/**
	 * Creates notification window, setting up the mouse timeout listener that will
	 * destroy the notification after the notification timeout elapses.
	 * 
	 * @return true, if notification is created, false otherwise.
	 */
	public boolean create() {
		// A stored false under the preference key suppresses the notification entirely, before any
		// widget is made.
		if (fShowPreferenceKey != null && !DVTPlugin.getDefault().getPreferenceStore().getBoolean(fShowPreferenceKey)) {
			return false;
		}

		if (!createControl()) {
			return false;
		}

		if (fHasTimeout) {
			new MouseTimeoutActionRunner(fNotificationComposite, getNotificationTimeout(), () -> {
				destroy();
			}).start();
		}

		// Resets the flag in case destroy() ran earlier on this object, then starts the grow
		// animation from the zero height hint set during creation.
		fDestroy = false;
		move();

		return true;
	}

	protected int getNotificationTimeout() {
		return NOTIFICATION_TIMEOUT;
	}

	/**
	 * Starts shrinking the notification; it is disposed once fully collapsed.
	 */
	public void destroy() {
		// Only flags the shrink phase; the widget is disposed later by move() once its height
		// reaches 0. Calling it before create() does nothing.
		fDestroy = true;
		move();
	}

	/**
	 * Performs the resize steps for the notification, in the given time
	 * interval, until the notification reaches its target size.
	 */
	private void move() {
		if ((fNotificationComposite == null || fNotificationComposite.isDisposed()))
			return;

		int width = fHostComposite.getBounds().width;

		int oldHeightHint = ((GridData) fNotificationComposite.getLayoutData()).heightHint;
		// A fully grown notification has heightHint -1 (SWT.DEFAULT), so it stops animating; on
		// destroy the target is always 0.
		int newHeightHint = fDestroy ? 0 : fNotificationComposite.computeSize(width, SWT.DEFAULT).y;

		// Ends the animation: when growing, the hint was already released to SWT.DEFAULT; when
		// shrinking, the hint reached 0 and the widget is disposed, which clears the family slot
		// through the dispose listener.
		if ((!fDestroy && oldHeightHint == -1) || oldHeightHint == newHeightHint) {
			if (fDestroy) {
				fNotificationComposite.dispose();
				fHostComposite.getParent().layout(true);
			}
			return;
		}

		int yy = fNotificationComposite.getSize().y;
		int yy1;
		if (fDestroy) {
			// Shrinks to about a third per step, e.g. 90 -> 29 -> 8 -> 1 -> 0, clamped so the hint
			// never goes negative.
			yy1 = yy / 3 - 1;
			// positive:
			if (yy1 < 0)
				yy1 = 0;

		} else {
			// Grows roughly threefold per step starting from 0: 0 -> 3 -> 12 -> 39, capped at the
			// computed full height.
			yy1 = (yy + 1) * 3;
			if (yy1 >= newHeightHint)
				yy1 = newHeightHint;
		}

		// Forces progress when the step would repeat the current hint, so the animation cannot
		// stall one pixel short of its target.
		if (yy1 == oldHeightHint)
			yy1 = newHeightHint;

		// Once the full height is reached the hint is released to SWT.DEFAULT, so later content
		// changes can resize the notification freely.
		if (!fDestroy && yy1 == newHeightHint)
			yy1 = SWT.DEFAULT;

		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).hint(SWT.DEFAULT, yy1)
				.applyTo(fNotificationComposite);
		fHostComposite.getParent().layout(true);

		// Reschedules itself every DELTA_T ms until the stop condition above holds;
		// Display.getCurrent() requires this to run on the UI thread.
		Display.getCurrent().timerExec(DELTA_T, new Runnable() {
			@Override
			public void run() {
				move();
			}
		});
	}

	/**
	 * Sets a preference key that will be used before creating the notification.
	 * The key should have a checkbox in the preferences, so that the user can
	 * disable the notification. This call will add the "Don't show again" button.
	 * 
	 * @param prefKey
	 */
	public DVTNotification setShowPreferenceKey(String prefKey) {
		fShowPreferenceKey = prefKey;
		return this;
	}

	public DVTNotification disableTimeout() {
		fHasTimeout = false;
		return this;
	}

	public DVTNotification disableButtons() {
		fHasButtons = false;
		return this;
	}
}
