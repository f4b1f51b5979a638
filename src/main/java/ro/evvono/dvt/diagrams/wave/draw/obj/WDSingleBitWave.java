package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Wave viewer single bit wave class for simple wave drawing and classes extension.
 * This class is used as an instance of signals which have only one bit as their width.
 */
public class WDSingleBitWave extends WDSignalWave {

	private List<DLine> waveLines;
	private List<DRectangle> optimizedWaveElements;
	private RGB lastRectangleColor;

	protected WDSingleBitWave(String name, DLine gridLine, DRectangle background) {
		super(name, gridLine, background);
		this.waveLines = new ArrayList<DLine>();
		this.optimizedWaveElements = new ArrayList<DRectangle>();
	}

	public void addLineElement(int x1, int y1, int x2, int y2, RGB color) {
		DLine line = new DLine(new int[] { x1, y1, x2, y2 });
		line.setLineColor(color);
		waveLines.add(line);
	}
	
	/**
	 * This method merges consecutive elements: if an element has the same color as the previous one and the gap between them is under the threshold, the two merge into one.
	 * @param x x coordinate of the element
	 * @param y y coordinate of element position
	 * @param width width of the element
	 * @param height height of the elements
	 * @param color signal color
	 */
	public void addOptimizedElement(int x, int y, int width, int height, RGB color) {
		// Rectangles narrower than 3 pixels are widened to 3 so they stay visible.
		if(width < 3) {
			width = 3;
		}
		DRectangle rectangle = new DRectangle(x, y, width, height);
		rectangle.setFillColor(color);
		rectangle.setLineColor(color);
		if(!optimizedWaveElements.isEmpty()) {
			DRectangle lastElement = optimizedWaveElements.get(optimizedWaveElements.size() - 1);
			// Unlike the multi bit rule, gaps under 4 pixels merge: previous at x 10 width 5
			// merges with new ones up to x 18. Colors match only as the same instance.
			if(lastRectangleColor == color && rectangle.getBounds().x - lastElement.getBounds().x - lastElement.getBounds().width < 4) {
				// fill the gap to merge similar consecutive elements
				rectangle = new DRectangle(lastElement.getBounds().x + 1, lastElement.getBounds().y + 1, rectangle.getBounds().x - lastElement.getBounds().x + width, height);
				rectangle.setFillColor(color);
				rectangle.setLineColor(color);
				// the merged element replaces the previous one
				optimizedWaveElements.remove(optimizedWaveElements.size() - 1);
			}
		}
		lastRectangleColor = color;
		optimizedWaveElements.add(rectangle);
	}

	/**
	 * This method calls the functional drawing of the elements computed and added in the model
	 */
	@Override
	public void paintWave(DContext dc) {
		beforePaintWave(dc);

		// Lines are painted before the rectangles, so merged rectangles cover any lines they
		// overlap.
		for (DLine waveLine : waveLines) {
			waveLine.paint(dc);
		}
		for(DRectangle optimizedWaveElement : optimizedWaveElements) {
			optimizedWaveElement.paint(dc);
		}

		afterPaintWave(dc);
	}	
}
