/*
 * Base for signal waves that holds a grid line and sets the paint sequence: beforePaintWave paints
 * the grid line before the subclass draws its elements, and afterPaintWave runs last.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Wave viewer common abstract signal wave class for signal wave drawing and classes extension
 */
public abstract class WDSignalWaveCommon extends WDWave {

	private DLine gridLine;

	protected WDSignalWaveCommon(String name, DLine gridLine, DRectangle backgroundRectangle) {
		super(name, backgroundRectangle);
		this.gridLine = gridLine;
	}

	public void paintGridLine(DContext dc) {
		gridLine.paint(dc);
	}

	protected void beforePaintWave(DContext dc) {
		paintGridLine(dc);
	}
	
	/**
	 * Does nothing here; a subclass may override it to draw after its elements.
	 */
	protected void afterPaintWave(DContext dc) {
	}
	
	public abstract void paintWave(DContext dc);

}
