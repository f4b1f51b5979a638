/*
 * Multi-bit signal wave that adds a list of lower lines to the base class's upper lines, value
 * texts and merged rectangles, and paints all of them in a fixed order.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;

public class WDMultiBitWave extends WDMultiBitWaveCommon {

	private List<DLine> lowerWaveLines;

	public WDMultiBitWave(String name, DLine gridLine, DRectangle background) {
		super(name, gridLine, background);
		lowerWaveLines = new ArrayList<DLine>();
	}

	public void addLowerWaveLine(int x1, int y1, int x2, int y2, RGB color) {
		DLine line = new DLine(new int[] { x1, y1, x2, y2 });
		line.setLineColor(color);
		lowerWaveLines.add(line);
	}

	@Override
	public void paintWave(DContext dc) {
		// The grid line is painted first, and the rectangles last, so they cover any lines or
		// texts in the same place.
		beforePaintWave(dc);
		
		for (DLine line : upperWaveLines) {
			line.paint(dc);
		}
		for (DLine line : lowerWaveLines) {
			line.paint(dc);
		}
		for (DText text : waveValues) {
			text.paint(dc);
		}
		for(DRectangle optimizedElement : optimizedWaveElements) {
			optimizedElement.paint(dc);
		}

		afterPaintWave(dc);
	}

}
