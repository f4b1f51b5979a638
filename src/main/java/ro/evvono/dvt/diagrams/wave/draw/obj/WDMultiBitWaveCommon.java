/*
 * Base for multi-bit waves that collects upper lines, value texts and filled rectangles as drawing
 * primitives. Subclasses paint these lists, and addOptimizedElement merges touching rectangles of
 * the same color.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public abstract class WDMultiBitWaveCommon extends WDSignalWave {
	
	protected List<DText> waveValues;
	protected List<DLine> upperWaveLines;
	
	protected List<DRectangle> optimizedWaveElements;
	protected RGB lastRectangleColor;

	protected WDMultiBitWaveCommon(String name, DLine gridLine, DRectangle background) {
		super(name, gridLine, background);

		upperWaveLines = new ArrayList<DLine>();
		waveValues = new ArrayList<DText>();
		optimizedWaveElements = new ArrayList<DRectangle>();
	}

	public void addUpperWaveLine(int x1, int y1, int x2, int y2, RGB color) {
		DLine line = new DLine(new int[] { x1, y1, x2, y2 });
		line.setLineColor(color);
		upperWaveLines.add(line);
	}

	public void addWaveValue(String value, int x, int y, RGB color) {
		DText text = new DText(value, x, y, DVTVCDUtils.getFontData());
		text.setTextColor(color);
		waveValues.add(text);
	}
	
	public void addOptimizedElement(int x, int y, int width, int height, RGB color) {
		// Any width below 3, including zero or negative, becomes 3.
		if(width < 3) {
			width = 3;
		}
		DRectangle rectangle = new DRectangle(x, y, width, height);
		rectangle.setFillColor(color);
		rectangle.setLineColor(color);
		if(!optimizedWaveElements.isEmpty()) {
			DRectangle lastElement = optimizedWaveElements.get(optimizedWaveElements.size() - 1);
			// Merges when the color is the same RGB instance (compared by ==) and the new
			// rectangle starts at or before the end of the last one. Example: last at x=10 with
			// width 5, new at x=15 with width 3 gives 15-10-5+2 = 2 < 3, so they merge into x=11
			// with width 3+5-2 = 6.
			if(lastRectangleColor == color && rectangle.getBounds().x - lastElement.getBounds().x - lastElement.getBounds().width + 2 < 3) {
				// fill the gap to merge similar consecutive elements
				rectangle = new DRectangle(lastElement.getBounds().x + 1, lastElement.getBounds().y + 1, width + lastElement.getBounds().width - 2, height);
				rectangle.setFillColor(color);
				rectangle.setLineColor(color);
				// the merged element replaces the previous one
				optimizedWaveElements.remove(optimizedWaveElements.size() - 1);
			}
		}
		// Updated whether or not a merge happened.
		lastRectangleColor = color;
		optimizedWaveElements.add(rectangle);
	}

}
