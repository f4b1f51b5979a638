/*
 * Tells the user that the TCL plugin is missing, with a fixed text: a header, a details line
 * containing the installer command, a blank line, and a dismiss link. Styling bolds the header and
 * the command and stores the dismiss link range. A mouse-down listener tests clicks against that
 * range. The fix button does nothing, the button state is forced to PAINTED_EFFECT, and the
 * notification stays ready while the tracker reports the project dirty.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.floatingwidgets.FMissingPluginNotificationTracker;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Notification is displayed when a external plugin is missing. It contains information about the missing plugin
 * and the command to be run in Terminal.
 *
 */
public class FMissingPluginNotification extends FNotification {

	public static final String DISMISS_NOTIFICATION_MESSAGE = " Dismiss notification.";

	private static final String MISSING_PLUGIN_MESSAGE = " TCL plugin is not installed";
	private static final String KIT_INSTALLER_TCL_COMMAND = "$DVT_HOME/bin/dvt_kit_installer.sh -i TCL";
	private static final String MISSING_PLUGIN_EXTRA_DETAILS =
			"  To take advantage of functionalities such as syntax highlighting or completion suggestions, please run"
					+ " $DVT_HOME/bin/dvt_kit_installer.sh -i TCL and restart Eclipse";

	private StyleRange dissmissNotificationLink;

	protected FMissingPluginNotification(IFNotificationHost parent) {
		super(parent);
	}

	@Override
	protected boolean isReady() {
		return FMissingPluginNotificationTracker.INSTANCE.isDirty(project);
	}

	@Override
	public FWidgetType getType() {
		return FWidgetType.MISSING_PLUGIN;
	}

	@Override
	protected String getButtonTooltipText() {
		return MISSING_PLUGIN_MESSAGE;
	}

	@Override
	protected void handleFixButtonClick() {
		// not needed
	}

	@Override
	protected String getNotificationText() {
		// The empty line before the dismiss text keeps the link apart from the details.
		return MISSING_PLUGIN_MESSAGE + DVTStringUtil.LINE_SEPARATOR
				+ MISSING_PLUGIN_EXTRA_DETAILS + DVTStringUtil.LINE_SEPARATOR + DVTStringUtil.LINE_SEPARATOR
				+ DISMISS_NOTIFICATION_MESSAGE + DVTStringUtil.LINE_SEPARATOR;
	}

	@Override
	protected void setButtonState() {
		// The state is set to PAINTED_EFFECT no matter what the parent would choose.
		state = FNotificationState.PAINTED_EFFECT;
	}

	@Override
	protected void addNotificationTextListeners() {
		super.addNotificationTextListeners();
		detailsClickListener = event -> {
			try {
				int offset = notificationTextWidget
						.getOffsetAtLocation(new Point(event.x, event.y));

				// Check if mouse if over text
				if (offset == -1) {
					return;
				}

				// The untrimmed constant is passed because isInsideLink trims it itself.
				if (isInsideLink(offset, dissmissNotificationLink, DISMISS_NOTIFICATION_MESSAGE)) {
					// A dismiss clears every dirty resource in the tracker, not only this
					// project's, and stores false under the notification preference key.
					FMissingPluginNotificationTracker.INSTANCE.removeAllDirtyResources();
					DVTPlugin.getDefault().getPreferenceStore()
							.setValue("ro.evvono.dvt.EXTERNAL_PLUGIN_NOTIFICATION_ENABLED", false);
				}
			} catch (IllegalArgumentException e) {
				return;
			}
		};

		notificationTextWidget.addListener(SWT.MouseDown, detailsClickListener);
	}

	private boolean isInsideLink(int offset, StyleRange linkStyle, String linkName) {
		// The stored range starts at "Dismiss", so the name must lose its leading space to match
		// the widget text.
		linkName = linkName.trim();
		if (offset >= linkStyle.start
				&& offset < linkStyle.start + linkStyle.length
				&& linkName.equals(
						notificationTextWidget.getText(linkStyle.start, linkStyle.start + linkStyle.length - 1))) {
			return true;
		}
		return false;
	}

	@Override
	protected void styleNotificationText(Rectangle notificationArea) {
		boldMessage(MISSING_PLUGIN_MESSAGE);
		// The installer command sits inside the details text, so that first occurrence is the one
		// made bold.
		boldMessage(KIT_INSTALLER_TCL_COMMAND);

		// make link style for dismiss notification link
		String dismissText = DISMISS_NOTIFICATION_MESSAGE.trim();
		dissmissNotificationLink = FNotificationStylingUtils.getLinkStyle(
				notificationTextWidget.getText().indexOf(dismissText), dismissText.length());
		notificationTextWidget.setStyleRange(dissmissNotificationLink);
	}

	/**
	 * Makes the message passed as arguments BOLD in the notification.
	 * 
	 * @param message
	 *            to be made BOLD
	 */
	private void boldMessage(String message) {
		// The first occurrence is used, and a message that is not present is skipped.
		int startIndex = notificationTextWidget.getText().indexOf(message);
		if (startIndex != -1) {
			// The range covers one character past the match, for example the line separator after
			// the header.
			notificationTextWidget.setStyleRange(new StyleRange(startIndex,
					message.length() + 1, null, null, SWT.BOLD));
		}
	}

	@Override
	protected Image getFixButtonImage() {
		return DVTImages.imageCache.getImage(DVTImages.WARNING_ICON);
	}
}
