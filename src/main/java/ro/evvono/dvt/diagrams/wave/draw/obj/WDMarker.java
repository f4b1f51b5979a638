/*
 * Builds a time marker, like a cursor but drawn in the theme's marker colour, with its label box
 * centred on the marker line. The line runs from y 1 to the given height, the 14-pixel box and its
 * text sit at the top, and paint draws line, box, then text in that order so the label covers the
 * line.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WDMarker {

	private DText timeLabel;
	private DRectangle timeLabelOutline;
	private DLine verticalLine;

	public WDMarker(String timeLabel, int x, int height, int labelOutlineWidth, RGB bgColor) {

		verticalLine = new DLine(new int[] { x, 1, x, height });
		verticalLine.setLineColor(
				DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.MARKER_COLOR : DVTVCDUtils.LIGHT_THEME_MARKER_COLOR);

		// Integer halving centres the box: x 200 with width 61 gives half 30 and a box from 170 to
		// 231, with the text 3 pixels inside the left edge.
		int halfLabelOutlineWidth = labelOutlineWidth / 2;
		timeLabelOutline = new DRectangle(x - halfLabelOutlineWidth, 1, labelOutlineWidth, 14);
		timeLabelOutline.setFillColor(bgColor);
		timeLabelOutline.setLineColor(
				DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.MARKER_COLOR : DVTVCDUtils.LIGHT_THEME_MARKER_COLOR);

		this.timeLabel = new DText(timeLabel, x - halfLabelOutlineWidth + 3, 3, DVTVCDUtils.getFontData());
		this.timeLabel.setTextColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.WHITE : DVTVCDUtils.BLACK);
	}

	public void paint(DContext dc) {
		verticalLine.paint(dc);
		timeLabelOutline.paint(dc);
		timeLabel.paint(dc);
	}

}
