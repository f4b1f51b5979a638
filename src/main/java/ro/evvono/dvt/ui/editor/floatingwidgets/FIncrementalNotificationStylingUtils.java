package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationText;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;

/**
 * Utility class for styling the Incremental notification
 *
 */
public class FIncrementalNotificationStylingUtils extends FNotificationStylingUtils {

	/**
	 * Start line for the bullets if the auto build is enabled
	 */
	private static final int START_BULLET_AUTO_BUILD_ENABLED = 2;
	/**
	 * Start line for the bullets if the auto build is disabled
	 */
	private static final int START_BULLET_AUTO_BUILD_DISABLED = 3;

	/**
	 * Returns without styling when the tracker has no text for the project, so callers need not
	 * check for null.
	 */
	public static void setBullets(
			IProject project,
			StyledText notificationTextWidget,
			int bulletStartLine,
			int notificationAreaWidth) {
		FIncrementalNotificationText fIncrementalNotificationText = FIncrementalNotificationTracker.INSTANCE
				.getIncrementalNotificationText(project);
		if (fIncrementalNotificationText == null) {
			return;
		}

		int indentValue = getIndentValue(notificationAreaWidth);

		Bullet reasonBullet = getReasonBullet(indentValue);
		Bullet fileNameBullet = getResourceBullet(indentValue);
		setBullets(fIncrementalNotificationText, notificationTextWidget, reasonBullet, fileNameBullet, bulletStartLine);
	}

	/**
	 * Get the current state of the notification
	 * 
	 * @param project
	 *            the current project associated with the notification
	 * @return the status of the notification
	 */
	public static FIncrementalNotificationStateWrapper getStateWrapper(IProject project) {
		// Each value is read separately from the tracker, so a change between reads can leave the
		// snapshot mixed.
		int noOfDirtyFiles = FIncrementalNotificationTracker.INSTANCE.getDirtyResources(project)
				.size();
		boolean autoBuildDisabled = FIncrementalNotificationTracker.INSTANCE.isAutoBuildDisabled();
		boolean hasRenamedDirtyFile = FIncrementalNotificationTracker.INSTANCE.hasRenamedDirtyFile(project);
		boolean isActiveBuildConfigChanged = FIncrementalNotificationTracker.INSTANCE
				.isActiveBuildConfigChanged(project);
		boolean isFullBuildNeeded = FIncrementalNotificationTracker.INSTANCE.isFullBuildNeeded(project);
		return new FIncrementalNotificationStateWrapper(noOfDirtyFiles, autoBuildDisabled, hasRenamedDirtyFile,
				isActiveBuildConfigChanged, isFullBuildNeeded);
	}

	/**
	 * Get the bold text style for the current notification
	 * 
	 * @param wrapper
	 *            the status of the notification
	 * @return bold text style range
	 */
	public static StyleRange getBoldStyle(FIncrementalNotificationStateWrapper wrapper) {
		boolean fullBuildNeeded = wrapper.isFullBuildNeeded();
		int length = 0;

		if (fullBuildNeeded) {
			// A full build takes priority: the bold range covers only the database sentence and
			// its suggestion, and the auto build sentence is not counted.
			length += " Database is not up to date, update now".length();
			length += getSuggestionMessageLength(wrapper);
			// The extra 1 extends the range past the leading space-prefixed text by one character,
			// so a sentence of 39 plus a suggestion of 14 gives a range of 54.
			return new StyleRange(0,
					length + 1,
					null,
					null,
					SWT.BOLD);
		}

		int noOfDirtyFiles = wrapper.getNoOfDirtyFiles();

		if (noOfDirtyFiles != 0) {
			length += " Database is not up to date, update now".length();
			length += getSuggestionMessageLength(wrapper);
		}

		boolean autoBuildDisabled = wrapper.isAutoBuildDisabled();
		if (autoBuildDisabled) {
			length += " Automatic build is turned off. Turn it on?".length();
		}

		return new StyleRange(0,
				length + 1,
				null,
				null,
				SWT.BOLD);
	}

	/**
	 * Get the link style for the notification
	 * 
	 * @param wrapper
	 *            the status of the notification
	 * @return array of link styles
	 */
	public static StyleRange[] getLinkStyle(FIncrementalNotificationStateWrapper wrapper) {
		// Slot 0 is the update link and slot 1 the auto build link; either slot stays null when
		// its sentence is not shown.
		StyleRange[] linkStyles = new StyleRange[2];
		int noOfDirtyFiles = wrapper.getNoOfDirtyFiles();
		boolean fullBuildNeeded = wrapper.isFullBuildNeeded();

		if (noOfDirtyFiles != 0 || fullBuildNeeded) {
			int length = "update now".length();
			length += getSuggestionMessageLength(wrapper);
			// The link starts right after " Database is not up to date, " (30 characters) and
			// spans "update now" plus the suggestion text.
			linkStyles[0] = getLinkStyle(" Database is not up to date, ".length(), length);

			if (fullBuildNeeded) {
				return linkStyles;
			}
		}

		boolean autoBuildDisabled = wrapper.isAutoBuildDisabled();
		if (autoBuildDisabled) {
			int start = 0;
			if (noOfDirtyFiles != 0) {
				start += " Database is not up to date, update now".length();
			}

			// The link begins after the auto build sentence's first part, plus the database
			// sentence and suggestion when they precede it; this order must match the text layout.
			start += " Automatic build is turned off.".length();

			if (noOfDirtyFiles != 0) {
				start += getSuggestionMessageLength(wrapper);
			}

			// The extra 1 mirrors the bold range, which is also one character longer than the
			// text.
			int length = " Turn it on?".length() + 1;
			linkStyles[1] = getLinkStyle(start, length);
		}

		return linkStyles;
	}

	/**
	 * Return the length of the suggestion message
	 * 
	 * @param wrapper
	 *            the status of the notification
	 * @return length of the suggestion message
	 */
	private static int getSuggestionMessageLength(FIncrementalNotificationStateWrapper wrapper) {
		if (wrapper.isFullBuildNeeded()) {
			return " (full build).".length();
		}

		boolean hasRenamedDirtyFile = wrapper.hasRenamedDirtyFile();
		boolean isActiveBuildConfigChanged = wrapper.isActiveBuildConfigChanged();
		int noOfDirtyFiles = wrapper.getNoOfDirtyFiles();

		// Fifty or more dirty files, a rename or a changed build configuration all switch the
		// suggestion to a full build.
		if (isActiveBuildConfigChanged
				|| hasRenamedDirtyFile
				|| noOfDirtyFiles >= 50) {
			return " (full build).".length();
		}

		return " (analyse changed files).".length();
	}

	/**
	 * Get the number of the line from which we should start setting the bullets
	 * 
	 * @param wrapper
	 *            the status of the notification
	 * @return the number of the line from which we should start setting the bullets
	 */
	public static int getBulletStartLine(FIncrementalNotificationStateWrapper wrapper) {
		int noOfDirtyFiles = wrapper.getNoOfDirtyFiles();
		boolean autoBuildDisabled = wrapper.isAutoBuildDisabled();

		// -1 tells callers that there is no bullet list to style.
		if (noOfDirtyFiles == 0 && !wrapper.isFullBuildNeeded()) {
			return -1;
		}

		// The auto build sentence takes an extra line, pushing the bullets down by one.
		return autoBuildDisabled ? START_BULLET_AUTO_BUILD_DISABLED : START_BULLET_AUTO_BUILD_ENABLED;
	}

	/**
	 * Set bullets on all the necessary sections for incremental notification
	 * 
	 * @param fIncrementalNotificationText
	 *            Text to be displayed on the notification
	 * @param notificationTextWidget
	 *            Text widget used to display the notification
	 * @param reasonBullet
	 *            Bullet style for the files category
	 * @param fileNameBullet
	 *            Bullet style for the file name
	 * @param bulletStartLine
	 *            the number of the line from which we should start setting the bullets
	 */
	public static void setBullets(
			FIncrementalNotificationText fIncrementalNotificationText,
			StyledText notificationTextWidget,
			Bullet reasonBullet,
			Bullet fileNameBullet,
			int bulletStartLine) {

		// Each reason line is followed by one more line, so the cursor advances by 2 per optional
		// reason; the order here must match the text order.
		int currentLine = bulletStartLine;

		if (fIncrementalNotificationText.isActiveBuildConfigChanged()) {
			notificationTextWidget.setLineBullet(currentLine, 1, reasonBullet);
			currentLine += 2;
		}

		if (fIncrementalNotificationText.hasScriptingEditors()) {
			notificationTextWidget.setLineBullet(currentLine, 1, reasonBullet);
			currentLine += 2;
		}

		ArrayList<Integer> fileCategoriesSizes = fIncrementalNotificationText.getFileCategoriesSizes();

		setLineBullets(notificationTextWidget, reasonBullet, fileNameBullet, currentLine, fileCategoriesSizes);

		if (fIncrementalNotificationText.areTooManyFilesChanged()) {
			// This uses the line where the file categories began, not a line after them.
			notificationTextWidget.setLineBullet(currentLine, 1, reasonBullet);
		}

	}
}
