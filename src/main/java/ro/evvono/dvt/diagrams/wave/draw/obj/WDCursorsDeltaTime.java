/*
 * Lays out the measurement between two cursors on a horizontal line at hLineY. The line is always
 * drawn; the arrowheads, cursor names and delta-time label appear only when there is room. The
 * constructor leaves the optional parts null and paint skips nulls, so every layout decision is
 * made once, at construction.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DHeadOpenArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WDCursorsDeltaTime {

	private DLine horizontalLine;

	private DHeadOpenArrow lowerCursorArrow;
	private DHeadOpenArrow higherCursorArrow;

	private DText lowerCursorText;
	private DText higherCursorText;
	private DText deltaTimeText;

	public WDCursorsDeltaTime(int lowerTimeX, int higherTimeX, int hLineY, int minX, int maxX, String lowerCursorName,
			String higherCursorName, String deltaTimeString) {

		RGB color = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.WHITE : DVTVCDUtils.BLACK;
		horizontalLine = new DLine(new int[] { lowerTimeX, hLineY, higherTimeX, hLineY });
		horizontalLine.setLineColor(color);

		// With the ends 16 pixels or less apart, for example 100 and 116 (108 >= 108), nothing
		// else fits, so only the line is kept.
		if (lowerTimeX + 8 >= higherTimeX - 8)
			return;

		// cursors arrows
		lowerCursorArrow = new DHeadOpenArrow(8, lowerTimeX, hLineY, lowerTimeX + 1, hLineY);
		lowerCursorArrow.setLineColor(color);
		higherCursorArrow = new DHeadOpenArrow(8, higherTimeX, hLineY, higherTimeX, hLineY);
		higherCursorArrow.setLineColor(color);

		FontData fontData = DVTVCDUtils.getFontData();

		// cursors names
		if (lowerTimeX == minX) {
			lowerCursorText = new DText(lowerCursorName, minX + 4, hLineY - 15, fontData);
			lowerCursorText.setTextColor(color);
		}
		if (higherTimeX == maxX) {
			higherCursorText = new DText(higherCursorName, maxX - 16, hLineY - 15, fontData);
			higherCursorText.setTextColor(color);
		}

		// cursors difference label
		int deltaTimeStringWidth = deltaTimeString.length() * 7;
		if (deltaTimeStringWidth + 4 > higherTimeX - lowerTimeX)
			return;
		// Centres the label between the cursors: with ends 100 and 300 and width 70, x is (100 +
		// 300 + 4 - 70) / 2 = 167.
		int deltaTimeTextX = (lowerTimeX + higherTimeX + 4 - deltaTimeStringWidth) / 2;
		int deltaTimeTextY = hLineY - 12;

		deltaTimeText = new DText(deltaTimeString, deltaTimeTextX, deltaTimeTextY, fontData);
		deltaTimeText.setTextColor(color);

	}

	public void paint(DContext dc) {
		horizontalLine.paint(dc);

		if (lowerCursorArrow != null)
			lowerCursorArrow.paint(dc);
		if (higherCursorArrow != null)
			higherCursorArrow.paint(dc);

		if (lowerCursorText != null)
			lowerCursorText.paint(dc);
		if (higherCursorText != null)
			higherCursorText.paint(dc);
		if (deltaTimeText != null)
			deltaTimeText.paint(dc);
	}

}
