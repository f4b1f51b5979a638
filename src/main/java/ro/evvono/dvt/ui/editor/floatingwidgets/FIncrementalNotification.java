/*
 * Floating notification for the database-out-of-sync widget type. It shows the tracker's text for
 * the project, styles it with bold text, up to two links and bullets, and reacts to clicks. It is
 * ready only while the tracker reports the project dirty and not already updating, and clicks are
 * ignored in any other state. The fix action turns automatic build back on when it is off and
 * nothing is dirty. Otherwise it schedules a fix job and disposes every notification of this type
 * for the project. Link styles are computed while the text is styled and are read later by the
 * click listener.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationFixer;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.ui.DVTImages;

public class FIncrementalNotification extends FNotification {

	/**
	 * Index 0 is the "update now" link and index 1 the "turn on automatic build" link, and either
	 * may be null. The array is filled in styleNotificationText and cleared in disposeDetails.
	 */
	private StyleRange[] linkStyles;

	public FIncrementalNotification(IFNotificationHost editor) {
		super(editor);
	}

	@Override
	protected void disposeNotification() {
		// dispose all notifications of this type asynchronously
		Display.getDefault().asyncExec(() -> {
			// Disposes every notification of this type for the project, not just this one, on the
			// display thread after the current event.
			FWidgetFactory.INSTANCE.disposeAll(getType(), project);
		});
	}

	@Override
	public void onMouseClick(Event e) {

		// clicks are ignored while the database is up to date or already updating
		if (! FIncrementalNotificationTracker.INSTANCE.isDirty(project)) {
			return;
		}

		if (FIncrementalNotificationTracker.INSTANCE.isUpdating(project)) {
			return;
		}

		super.onMouseClick(e);
	}

	@Override
	protected void handleFixButtonClick() {
		// The cursor and state are reset first, because both branches below end by disposing the
		// notification.
		canvas.setCursor(null);
		state = null;
		// Same condition as getButtonTooltipText, so the button does what its tooltip says. Only
		// this instance is disposed, synchronously, through the parent's method, and no fix job is
		// scheduled.
		if (FIncrementalNotificationTracker.INSTANCE.isAutoBuildDisabled()
				&& FIncrementalNotificationTracker.INSTANCE.getDirtyResources(project).isEmpty()) {
			turnOnAutoBuild();
			super.disposeNotification();
			return;
		}

		// Otherwise a fix job is scheduled for the project, and then all notifications of this
		// type are disposed asynchronously.
		FIncrementalNotificationFixer.INSTANCE.scheduleFixJob(project);

		// disposing the notification is asynchronous
		disposeNotification();
	}

	private void turnOnAutoBuild() {
		IEclipsePreferences preferences = DVTPlugin.getDefault().getPreferences("org.eclipse.core.resources");
		if (preferences == null) {
			return;
		}

		// Sets the automatic-build flag in the preferences of the core resources plugin. This is
		// also what the second link in the text does.
		preferences.putBoolean("description.autobuilding", true);
	}

	@Override
	protected String getNotificationText() {
		return FIncrementalNotificationTracker.INSTANCE.getNotificationText(project);
	}

	@Override
	protected void styleNotificationText(Rectangle notificationArea) {

		FIncrementalNotificationStateWrapper wrapper = FIncrementalNotificationStylingUtils.getStateWrapper(project);

		notificationTextWidget.setStyleRange(FIncrementalNotificationStylingUtils.getBoldStyle(wrapper));
		this.linkStyles = FIncrementalNotificationStylingUtils.getLinkStyle(wrapper);
		// Each link is styled only when the styling helper returned one, so a missing link leaves
		// its text plain.
		if (linkStyles[0] != null) {
			notificationTextWidget.setStyleRange(linkStyles[0]);
		}
		if (linkStyles[1] != null) {
			notificationTextWidget.setStyleRange(linkStyles[1]);
		}

		// Indent and bullets both start at the same bullet line from the wrapper and use the
		// notification area's x as their offset.
		FIncrementalNotificationStylingUtils.setIndent(notificationTextWidget,
				FIncrementalNotificationStylingUtils.getBulletStartLine(wrapper), notificationArea.x);
		FIncrementalNotificationStylingUtils.setBullets(project, notificationTextWidget,
				FIncrementalNotificationStylingUtils.getBulletStartLine(wrapper), notificationArea.x);
	}

	private boolean isInsideLink(StyleRange linkStyleRange, StyleRange clickedStyleRange) {
		if (linkStyleRange == null || clickedStyleRange == null) {
			return false;
		}
		// Both bounds are strict. For a link starting at 10 with length 6, clicked starts 11 to 15
		// count, while 10 and 16 do not.
		if (clickedStyleRange.start > linkStyleRange.start
				&& clickedStyleRange.start < linkStyleRange.start + linkStyleRange.length) {
			return true;
		}
		return false;
	}

	/**
	 * Adds handling of clicks on the links of the notification text: the first link updates the
	 * database, the second one turns on automatic build.
	 */
	@Override
	protected void addNotificationTextListeners() {
		super.addNotificationTextListeners();

		detailsClickListener = event -> {
			try {
				int offset = notificationTextWidget.getOffsetAtLocation(new Point(event.x, event.y));
				if (offset == -1) {
					return;
				}
				StyleRange style = notificationTextWidget.getStyleRangeAtOffset(offset);
				// The two links are checked separately, not with else-if, so each click tests both
				// ranges.
				if (isInsideLink(linkStyles[0], style)) {
					handleFixButtonClick();
				}
				if (isInsideLink(linkStyles[1], style)) {
					turnOnAutoBuild();
				}
			} catch (IllegalArgumentException e) {
				// the click was not over any character
				return;
			}
		};

		// Registered for MouseDown in addition to the parent's listeners, which are added first by
		// the super call.
		notificationTextWidget.addListener(SWT.MouseDown, detailsClickListener);
	}

	@Override
	public void disposeDetails() {
		// Link styles are dropped before the parent tears down the details.
		linkStyles = null;
		super.disposeDetails();
	}

	@Override
	protected String getButtonTooltipText() {
		return (FIncrementalNotificationTracker.INSTANCE.isAutoBuildDisabled()
				&& FIncrementalNotificationTracker.INSTANCE.getDirtyResources(project).isEmpty())
						? FIncrementalNotificationConstants.TURN_ON_AUTO_BUILD_TOOLTIP_TEXT
						: FIncrementalNotificationConstants.FIX_TOOLTIP_TEXT;
	}

	@Override
	protected boolean isReady() {
		// shown only when the database is out of sync and no update is in progress
		if (FIncrementalNotificationTracker.INSTANCE.isDirty(project)
				&& !FIncrementalNotificationTracker.INSTANCE.isUpdating(project)) {
			return true;
		}

		return false;
	}

	@Override
	public FWidgetType getType() {
		// This type is also the key disposeNotification passes to the factory when it disposes all
		// matching notifications.
		return FWidgetType.DB_OUT_OF_SYNC;
	}

	@Override
	protected Image getFixButtonImage() {
		// The image is picked from the shared cache by the IS_DARK theme flag.
		return DVTImages.imageCache
				.getImage(IS_DARK ? DVTImages.F_DB_OUT_OF_SYNC_NOTIFICATION_DARK : DVTImages.F_DB_OUT_OF_SYNC_NOTIFICATION_LIGHT);
	}
}
