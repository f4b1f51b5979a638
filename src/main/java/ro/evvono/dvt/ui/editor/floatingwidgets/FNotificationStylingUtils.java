package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;

/**
 * Helper class that is used to style a notification
 * tree item with bullets.
 */
public class FNotificationStylingUtils {

	/**
	 * Returns a new link style range
	 * 
	 * @param start
	 *          start index
	 * @param length
	 *          length
	 * @return style range
	 */
	public static StyleRange getLinkStyle(int start, int length) {
		// Bold text with an underline in the link style makes the range look like a clickable
		// link.
		StyleRange styleRange = new StyleRange(start, length, null, null, SWT.BOLD);
		styleRange.underline = true;
		styleRange.underlineStyle = SWT.UNDERLINE_LINK;
		return styleRange;
	}

	/**
	 * Set wrap indent for reason and for each element in that reason
	 * 
	 * @param notificationTextWidget
	 *          styledText where wrap indent will be set
	 * @param bulletStartLine
	 * 			record start line for bullet
	 * @param notificationAreaWidth
	 *          notification area width
	 */
	public static void setIndent(StyledText notificationTextWidget, int bulletStartLine, int notificationAreaWidth) {
		int lineCount = notificationTextWidget.getLineCount();
		int indentValue = FNotificationStylingUtils.getIndentValue(notificationAreaWidth);
		// A start line of -1 means there are no bullets, so no wrap indent is set.
		if(bulletStartLine == -1) {
			return;
		}
		// Header lines above the bullets wrap with a small fixed indent; lines from the bullet
		// start to the end use the width-based indent.
		notificationTextWidget.setLineWrapIndent(0, bulletStartLine, FNotificationConstants.HEADER_INDENT_VALUE);
		notificationTextWidget.setLineWrapIndent(bulletStartLine, lineCount-bulletStartLine, indentValue);
	}

	/**
	 * Compute the indent value based on the notification area width
	 * 
	 * @param notificationAreaWidth
	 *          notification area width
	 * @return indent value for each item in a tree
	 */
	public static int getIndentValue(int notificationAreaWidth) {
		// Negative widths give no indent.
		if (notificationAreaWidth < 0) {
			return 0;
		}
		// One tenth of the width, capped at 40: a 250-pixel area gives 25, and a 600-pixel area
		// gives 40.
		return Math.min(FNotificationConstants.MAX_BULLET_INDENT_VALUE, notificationAreaWidth / 10);
	}

	/**
	 * Get bullet for the file name
	 * 
	 * @param indentValue
	 *          has the bullet indent
	 * @return bullet for the file name
	 */
	public static Bullet getResourceBullet(int indentValue) {
		StyleRange style = new StyleRange();
		// The glyph width sets the indent of the text after the bullet, placing file names
		// FILENAME_INDENT_VALUE further in than reasons.
		style.metrics = new GlyphMetrics(0, 0, indentValue + FNotificationConstants.FILENAME_INDENT_VALUE);
		Bullet fileNameBullet = new Bullet(ST.BULLET_TEXT, style);
		fileNameBullet.text = ">";
		return fileNameBullet;
	}

	/**
	 * Get bullet for a reason line
	 * 
	 * @param indentValue
	 *          has the bullet indent
	 * @return bullet for the reason, or null for a negative indent
	 */
	public static Bullet getReasonBullet(int indentValue) {
		if (indentValue < 0) {
			return null;
		}
		StyleRange style = new StyleRange();
		style.metrics = new GlyphMetrics(0, 0, indentValue);
		Bullet reasonBullet = new Bullet(style);
		return reasonBullet;
	}
	
	/**
	 * Set bullet for each reason that is on a new line. For each reason
	 * set the bullet on the new line for each file that has this reason.
	 * 
	 * @param notificationTextWidget StyledText of the notification
	 * @param reasonBullet bullet that has this indentation for each reason
	 * @param fileNameBullet bullet that has this indentation for each file with a reason
	 * @param currentLine line were we want to start setting the bullets
	 * @param fileCategoriesSizes Number of files with each reason
	 */
	public static void setLineBullets(StyledText notificationTextWidget, Bullet reasonBullet, Bullet fileNameBullet,
			int currentLine, List<Integer> fileCategoriesSizes) {
		// A start line of -1 means there is nothing to bullet.
		if(currentLine == -1) {
			return;
		}
		for (int fileCount : fileCategoriesSizes) {
			// Reasons with no files are skipped and take up no lines.
			if (fileCount == 0) {
				continue;
			}
			notificationTextWidget.setLineBullet(currentLine, 1, reasonBullet);
			notificationTextWidget.setLineBullet(currentLine + 1, fileCount, fileNameBullet);
			// Each group spans the reason line, its file lines and one more line, taken to be a
			// separator. Two files move the line forward by 4.
			currentLine += 2 + fileCount;
		}
	}
}
