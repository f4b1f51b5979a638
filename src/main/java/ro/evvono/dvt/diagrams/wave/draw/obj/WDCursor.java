/*
 * Builds the three shapes of a time cursor once, in the constructor: a vertical line from y 1 to
 * the given height, a 14-pixel-high label box at its top, and the text inset 3 pixels. Paint draws
 * the line first, so the box covers it.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WDCursor {

	private DText timeLabel;
	private DRectangle timeLabelOutline;
	private DLine verticalLine;

	public WDCursor(String timeLabel, int x, int height, int labelOutlineWidth, boolean flipped, RGB bgColor) {

		RGB fgColor = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.WHITE : DVTVCDUtils.BLACK;

		verticalLine = new DLine(new int[] { x, 1, x, height });
		verticalLine.setLineColor(fgColor);

		// When flipped, the box and text shift left so the box's right edge meets the line. For
		// example, x 200 and width 60 put the box at 140, while the line keeps x 200.
		if (flipped)
			x -= labelOutlineWidth;

		timeLabelOutline = new DRectangle(x, 1, labelOutlineWidth, 14);
		timeLabelOutline.setLineColor(fgColor);
		timeLabelOutline.setFillColor(bgColor);

		this.timeLabel = new DText(timeLabel, x + 3, 3, DVTVCDUtils.getFontData());
		this.timeLabel.setTextColor(fgColor);

	}

	public void paint(DContext dc) {
		verticalLine.paint(dc);
		timeLabelOutline.paint(dc);
		timeLabel.paint(dc);
	}

}
