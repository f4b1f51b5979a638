/*
 * Shows the notification message as a wrapping label inside a vertically scrolling area, and adds
 * one push button per notification action that runs its action when pressed. The label's wrap
 * width comes from the parent's current width, which is why the base class sets that width before
 * it calls createContents.
 */
package ro.evvono.dvt.ui.statusbarnotifications.widgets;

import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.ui.statusbarnotifications.AbstractStatusBarNotification;
import ro.evvono.dvt.ui.statusbarnotifications.ButtonAction;

public class StatusBarBasicNotificationWidget extends AbstractStatusBarNotificationWidget {

	public static final String MESSAGE_LABEL_METADATA = "StatusBarNotificationMessage";

	private static final int SCROLLBAR_WIDTH = 30;

	public StatusBarBasicNotificationWidget(final AbstractStatusBarNotification notification) {
		super(notification);
	}

	@Override
	protected void createContents(final Composite contentComposite) {
		final ScrolledComposite scrolledComposite = new ScrolledComposite(contentComposite, SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// With vertical expansion on, the minimum height set at the end makes a scrollbar appear
		// once the visible area is shorter than the message.
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setBackground(shell.getBackground());

		final Composite messageComposite = new Composite(scrolledComposite, SWT.NONE);
		messageComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		messageComposite.setBackground(shell.getBackground());
		final GridData messageLayoutData = new GridData(SWT.FILL, SWT.TOP, true, true);
		messageLayoutData.widthHint = getAvailableWidth(contentComposite);
		final Label messageLabel = new Label(messageComposite, SWT.WRAP);
		messageLabel.setData(MESSAGE_LABEL_METADATA);
		messageLabel.setText(notification.getMessage());
		messageLabel.setLayoutData(messageLayoutData);
		messageLabel.setBackground(shell.getBackground());
		messageComposite.pack();

		scrolledComposite.setContent(messageComposite);
		scrolledComposite.setMinHeight(messageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
	}

	/**
	 * When the parent's first child is a Label, such as the alert icon, the width left after the
	 * icon, twice the column spacing, a margin and the scrollbar is returned: a 450-wide parent
	 * with a 16-wide icon gives 450-16-20-10-30 = 374. Otherwise half the parent width is
	 * returned, so 225 here, because the scroll area is already the first child.
	 */
	private int getAvailableWidth(final Composite parentComposite) {
		final int parentWidth = parentComposite.getSize().x;
		final Control[] children = parentComposite.getChildren();
		if (children.length > 0 && children[0] instanceof Label) {
			final Label firstColumnLabel = (Label) children[0];
			final int firstColumnWidth = firstColumnLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			return parentWidth - firstColumnWidth
					- (AbstractStatusBarAlertNotificationWidget.COLUMN_SPACING * 2) /* left and right */ - MARGIN_SIZE
					- SCROLLBAR_WIDTH;
		}
		return parentWidth / 2;
	}

	@Override
	protected void createButtons(final Composite buttonsComposite) {
		final List<ButtonAction> actions = notification.getActions();
		// A null or empty list adds nothing and leaves the button row empty.
		if (actions == null || actions.isEmpty()) {
			return;
		}
		for (final ButtonAction action : actions) {
			final Button actionButton = new Button(buttonsComposite, SWT.PUSH);
			actionButton.setText(action.getLabel());
			actionButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					action.run();
				}
			});
		}
	}
}
