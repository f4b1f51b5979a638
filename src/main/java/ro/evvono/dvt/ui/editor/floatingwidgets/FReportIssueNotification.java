package ro.evvono.dvt.ui.editor.floatingwidgets;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.commands.ICommandService;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.floatingwidgets.FReportIssueDirtyResource;
import ro.evvono.dvt.model.floatingwidgets.FReportIssueNotificationTracker;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;

/**
 * Notification that recommends sending a DVT Issue Report
 * when a build problem was detected
 *
 */
public class FReportIssueNotification extends FNotification {

	private static final String TOOLTIP_MESSAGE = "Report an issue";
	
	//messages
	public static final String INCREMENTAL_NOTIFICATION_MESSAGE = " Incremental build took longer than expected.";
	public static final String PRECOMPILED_AUTO_INFINITE_LOOP_NOTIFICATION_MESSAGE = " Unable to precompile the following libraries so they were fully built: ";
	private static final String REPORT_ISSUE_LINK_TEXT = " Sending a DVT Issue Report";
	
	//notification proposal message
	public static final String NOTIFICATION_PROPOSAL = " Sending a DVT Issue Report is recommended.";
	
	//notification dissmiss message
	public static final String DISMISS_NOTIFICATION_MESSAGE = " Dismiss notification.";
	
	//the eclipse command id for reporting an issue
	private static final String REPORT_ISSUE_COMMAND = "ro.evvono.dvt.ui.ReportIssueDelegate";
	
	//send DVT report message style
	private StyleRange linkStyle;
	
	//dissmiss notification message style
	private StyleRange dissmissNotificationLink;

	protected FReportIssueNotification(IFNotificationHost editor) {
		super(editor);
	}

	@Override
	public FWidgetType getType() {
		return FWidgetType.REPORT_ISSUE;
	}

	@Override
	protected void handleFixButtonClick() {
		try {
			// The notification is disposed even if the command fails, and the failure is only
			// logged.
			executeReportIssueCommand();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			disposeNotification();
		}
	}

	/**
	 * Execute the report issue command
	 */
	public static void executeReportIssueCommand() throws Exception {
		ICommandService commandService = Utils.getActiveWorkbenchWindow().getService(
				ICommandService.class);
		// Without a command service or a registered command, nothing happens and no error is
		// raised.
		if (commandService == null) {
			return;
		}
		Command reportIssueCommand = commandService.getCommand(REPORT_ISSUE_COMMAND);
		if (reportIssueCommand == null) {
			return;
		}
		reportIssueCommand.executeWithChecks(new ExecutionEvent());
	}

	@Override
	protected String getNotificationText() {
		return FReportIssueNotificationTracker.INSTANCE.getNotificationText(project);
	}

	@Override
	protected String getButtonTooltipText() {
		return TOOLTIP_MESSAGE;
	}
	
	@Override
	protected void addNotificationTextListeners() {
		super.addNotificationTextListeners();
		//add listener for clicking on the notifications
		detailsClickListener = event -> {
			try {
				// getOffsetAtLocation throws IllegalArgumentException when the click lands outside
				// the text; the catch below swallows it.
				int offset = notificationTextWidget.getOffsetAtLocation(new Point(event.x, event.y));
				if (offset == -1) {
					return;
				}
				// The report link is tested first; a click on it runs the same path as the fix
				// button.
				if (isInsideLink(offset, linkStyle, REPORT_ISSUE_LINK_TEXT)) {
					handleFixButtonClick();
					return;
				}
				if (!isInsideLink(offset, dissmissNotificationLink, DISMISS_NOTIFICATION_MESSAGE)) {
					return;
				}
				//dismiss the notifications and disable them in the preferences
				FReportIssueNotificationTracker.INSTANCE.removeAllDirtyResources();
				
				// Turning the preference off stops further report notifications until it is
				// enabled again.
				DVTPlugin.getDefault().getPreferenceStore()
						.setValue("ro.evvono.dvt.REPORT_AN_ISSUE_NOTIFICATION_ENABLED", false);
			} catch (IllegalArgumentException e) {
				//position is outside the text
			}
		};
		notificationTextWidget.addListener(SWT.MouseDown, detailsClickListener);
	}
	
	/**
	 * Check if the mouse click is pressed on the hover link
	 * 
	 * @param offset mouse pointer offset
	 * @param linkStyle range of the hover link
	 * @param text of the hover link
	 * @return a boolean value
	 */
	private boolean isInsideLink(int offset, StyleRange linkStyle, String text) {
		// The constants carry a leading space, but the styled range covers only the trimmed text.
		text = text.trim(); //Trim the surrounding spaces
		// The offset must fall inside the range and the widget text there must still match, so a
		// stale range after a text change is not treated as a link.
		if (offset >= linkStyle.start && offset < linkStyle.start + linkStyle.length) {
			if (text.equals(notificationTextWidget.getText(linkStyle.start, linkStyle.start + linkStyle.length
					- 1))) {//minus one because the end offset is inclusive
				return true;
			}
		}
		return false;
	}

	@Override
	protected void styleNotificationText(Rectangle notificationArea) {
		// Assumes the tracker holds at least one dirty resource for the project and that the first
		// one is a report-issue resource.
		FReportIssueDirtyResource dirtyResource = (FReportIssueDirtyResource) FReportIssueNotificationTracker.INSTANCE
				.getDirtyResources(project).get(0);
		String linkText;
		//bold all the reason messages
		for (FNotificationDirtyReason reason : dirtyResource.getReasons().keySet()) {
			boldReasonMessage(FReportIssueNotificationTracker.INSTANCE.getMessageForReason(reason));
		}
		//underline the link
		linkText = REPORT_ISSUE_LINK_TEXT.trim();
		// Only the first match of the link text is styled. If the text is absent, indexOf gives -1
		// and the range start is invalid.
		linkStyle = FNotificationStylingUtils.getLinkStyle(notificationTextWidget.getText().indexOf(linkText),
				linkText.length());
		notificationTextWidget.setStyleRange(linkStyle);
		
		//underline the dismiss link
		linkText = DISMISS_NOTIFICATION_MESSAGE.trim();
		dissmissNotificationLink = FNotificationStylingUtils.getLinkStyle(notificationTextWidget.getText()
				.indexOf(linkText), linkText.length());
		notificationTextWidget.setStyleRange(dissmissNotificationLink);
	}

	/**
	 * Finds the given message and sets it to bold in the notification text
	 * 
	 * @param message - is the reason message of the notification
	 */
	private void boldReasonMessage(String message) {
		int startIndex = notificationTextWidget.getText().indexOf(message);
		if (startIndex != -1) {
			// The extra character takes in the one that follows the message in the bold range.
			notificationTextWidget.setStyleRange(new StyleRange(startIndex, message.length() + 1, null, null,
					SWT.BOLD));
		}
	}

	@Override
	protected int getDetailsHeight() {
		// The height is the natural height of the details composite, with no limit.
		return detailsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
	}

	@Override
	protected boolean isReady() {
		// Shown only while the tracker has dirty resources for this project.
		return FReportIssueNotificationTracker.INSTANCE.isDirty(project);
	}

	@Override
	protected Image getFixButtonImage() {
		return DVTImages.imageCache.getImage(DVTImages.REPORT_ISSUE_IMAGE);
	}

}
