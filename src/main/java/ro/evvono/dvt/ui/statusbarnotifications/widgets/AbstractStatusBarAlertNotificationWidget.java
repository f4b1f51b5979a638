package ro.evvono.dvt.ui.statusbarnotifications.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.ui.statusbarnotifications.AbstractStatusBarNotification;

/**
 * Adds an icon column left of the message. The icon label must be the first child of the content
 * composite, because getAvailableWidth checks children[0] to size the message.
 */
public abstract class AbstractStatusBarAlertNotificationWidget extends StatusBarBasicNotificationWidget {

	public static final String ALERT_ICON_METADATA = "StatusBarNotificationAlertIcon";

	protected static final int COLUMN_SPACING = 10;

	protected AbstractStatusBarAlertNotificationWidget(final AbstractStatusBarNotification notification) {
		super(notification);
	}

	@Override
	protected void createContents(final Composite contentComposite) {
		// Create a composite to handle the widget spacing
		final Composite composite = new Composite(contentComposite, SWT.NONE);
		// The parent already has its size set at this point (FIXED_WIDTH by MINIMUM_HEIGHT), so
		// this copies that size before layout runs.
		composite.setSize(contentComposite.getSize().x, contentComposite.getSize().y);
		composite.setBackground(contentComposite.getBackground());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: the icon, then the message built by the superclass. COLUMN_SPACING is also
		// subtracted twice in getAvailableWidth.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(COLUMN_SPACING, 0).applyTo(composite);
		// Create the alert icon label
		final Label label = new Label(composite, SWT.NONE);
		// Tags the icon label so it can be found by its data.
		label.setData(ALERT_ICON_METADATA);
		label.setImage(getImage());
		label.setBackground(contentComposite.getBackground());
		// The icon keeps its natural size and sits at the top, so it stays aligned with the first
		// line of a long message.
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).grab(false, false).applyTo(label);
		// Create the message and buttons
		super.createContents(composite);
	}

	/**
	 * The image to be set on the image label.
	 * 
	 * @return the image to be set on the image label
	 */
	protected abstract Image getImage();
}
