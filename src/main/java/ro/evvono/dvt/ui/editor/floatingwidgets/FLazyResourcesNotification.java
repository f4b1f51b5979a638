/*
 * Shows a notification for the project while the lazy-resources tracker reports it dirty, using
 * text supplied by that tracker. styleNotificationText bolds the opening message and project name,
 * stores link ranges for the "Check" and dismiss texts, and adds one bullet per dirty root. The
 * mouse-down listener turns the click point into a text offset and tests it against those stored
 * ranges. The "Check" link runs the same path as the fix button: it schedules a fix job, then
 * disposes the notification. The dismiss link hands disposal to the tracker, and disposeDetails
 * clears both ranges.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import ro.evvono.dvt.model.floatingwidgets.FLazyResourcesFixJob;
import ro.evvono.dvt.model.floatingwidgets.FLazyResourcesNotificationTracker;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Notification displayed when resources are added on top of the include first_level filtering.
 *
 */
public class FLazyResourcesNotification extends FNotification {

	private StyleRange linkStyle;
	private StyleRange dissmissNotificationLink;

	protected FLazyResourcesNotification(IFNotificationHost editor) {
		super(editor);
	}

	@Override
	public FWidgetType getType() {
		return FWidgetType.LAZY_RESOURCES;
	}

	@Override
	protected String getButtonTooltipText() {
		return FLazyResourcesNotificationConstants.BUTTON_TOOLTIP;
	}

	@Override
	protected void disposeNotification() {
		// Disposal is posted to the UI thread to run later, and it removes every widget of this
		// type for the project, not only this instance.
		Display.getDefault().asyncExec(() -> {
			FWidgetFactory.INSTANCE.disposeAll(getType(), project);
		});
	}

	@Override
	protected void handleFixButtonClick() {
		// The job is scheduled before the notification is disposed, so the fix still runs after
		// the widgets are gone.
		Job fixJob = new FLazyResourcesFixJob(project);
		fixJob.schedule();
		disposeNotification();
	}

	@Override
	protected String getNotificationText() {
		return FLazyResourcesNotificationTracker.INSTANCE.getNotificationText(project);
	}

	/**
	 * Checks if the mouse is on a link
	 * 
	 * @param offset
	 * @param linkStyle
	 * @param linkName
	 * @return true if mouse event is on the link text and false if not
	 */
	private boolean isInsideLink(int offset, StyleRange linkStyle, String linkName) {
		// A hit needs the offset inside the half-open range and the widget text under that range
		// to equal the link name. StyledText.getText(start, end) includes end, hence the -1; for
		// start 40 and length 5, offsets 40 to 44 match and getText(40, 44) is compared.
		if (offset >= linkStyle.start
				&& offset < linkStyle.start + linkStyle.length
				&& linkName.equals(
						notificationTextWidget.getText(linkStyle.start, linkStyle.start + linkStyle.length - 1))) {
			return true;
		}
		return false;
	}

	@Override
	protected void addNotificationTextListeners() {
		super.addNotificationTextListeners();
		detailsClickListener = event -> {
			try {
				// StyledText.getOffsetAtLocation throws IllegalArgumentException when the point is
				// not over a character; the catch below turns that into a no-op.
				int offset = notificationTextWidget
						.getOffsetAtLocation(new Point(event.x, event.y));

				// Check if mouse if over text
				if (offset == -1) {
					return;
				}

				// The keyword is trimmed because the stored link range starts at the word itself,
				// not at its leading space.
				if (isInsideLink(offset, linkStyle, FLazyResourcesNotificationConstants.OPEN_FILE_LINK_KEYWORD.trim())) {
					handleFixButtonClick();
					return;
				}

				if (isInsideLink(offset, dissmissNotificationLink,
						FLazyResourcesNotificationConstants.DISMISS_NOTIFICATION.trim())) {
					FLazyResourcesNotificationTracker.INSTANCE.disposeNotification(project);
				}
			} catch (IllegalArgumentException e) {
				return;
			}
		};

		notificationTextWidget.addListener(SWT.MouseDown, detailsClickListener);
	}

	@Override
	protected void styleNotificationText(Rectangle notificationArea) {
		// make project name bold in notification
		String projectName = project.getName();
		int projectNameLength = projectName.length();
		// The bold range starts at 0 and covers the extended message, the project name and one
		// more character; for a project named "core" its length is EXTENDED_MESSAGE.length() + 5.
		notificationTextWidget.setStyleRange(new StyleRange(0,
				FLazyResourcesNotificationConstants.EXTENDED_MESSAGE.length() + projectNameLength + 1,
				null,
				null,
				SWT.BOLD));

		// make link style for the config file
		String fileWithLazyResources = FLazyResourcesNotificationConstants.OPEN_FILE_LINK_KEYWORD.trim();
		// indexOf picks the first "Check" in the whole text, so the link lands on the earliest
		// occurrence.
		linkStyle = FNotificationStylingUtils.getLinkStyle(notificationTextWidget.getText().indexOf(fileWithLazyResources),
				fileWithLazyResources.length());
		notificationTextWidget.setStyleRange(linkStyle);

		// make link style for dismiss message
		String dismissText = FLazyResourcesNotificationConstants.DISMISS_NOTIFICATION.trim();
		dissmissNotificationLink = FNotificationStylingUtils.getLinkStyle(
				notificationTextWidget.getText().indexOf(dismissText), dismissText.length());
		notificationTextWidget.setStyleRange(dissmissNotificationLink);

		int indentValue = FNotificationStylingUtils.getIndentValue(notificationArea.x);
		// indent and set bullets on the notification text
		FNotificationStylingUtils.setIndent(notificationTextWidget, FLazyResourcesNotificationConstants.BULLET_START_LINE,
				notificationArea.x);
		Bullet bulletList = FNotificationStylingUtils.getReasonBullet(indentValue);
		final int numberOfBullets = FLazyResourcesNotificationTracker.INSTANCE
				.getDirtyRoots(project).size();

		// One bullet goes on each consecutive line from BULLET_START_LINE, one line per dirty
		// root; no bullet is set when there are none.
		if (numberOfBullets > 0) {
			notificationTextWidget.setLineBullet(FLazyResourcesNotificationConstants.BULLET_START_LINE, numberOfBullets,
					bulletList);
		}
	}

	@Override
	protected boolean isReady() {
		return FLazyResourcesNotificationTracker.INSTANCE.isDirty(project);
	}

	@Override
	public void onMouseClick(Event e) {
		// Clicks are ignored once the tracker no longer reports the project dirty.
		if (!FLazyResourcesNotificationTracker.INSTANCE.isDirty(project)) {
			return;
		}

		super.onMouseClick(e);
	}

	@Override
	protected int getDetailsHeight() {
		// The details area takes its preferred height but is capped at 216 pixels: a preferred 300
		// gives 216, a preferred 120 gives 120.
		int maxHeight = 216;
		int minimumHeight = detailsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

		return Math.min(minimumHeight, maxHeight);
	}

	@Override
	protected Image getFixButtonImage() {
		return DVTImages.imageCache.getImage(
				IS_DARK ? DVTImages.F_LAZY_RESOURCES_NOTIFICATION_DARK
						: DVTImages.F_LAZY_RESOURCES_NOTIFICATION_LIGHT);
	}

	@Override
	public void disposeDetails() {
		// Both link ranges are dropped before the parent disposes the details.
		linkStyle = null;
		dissmissNotificationLink = null;
		super.disposeDetails();
	}

}
