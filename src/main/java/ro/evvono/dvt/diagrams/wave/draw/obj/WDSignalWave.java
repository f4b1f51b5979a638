package ro.evvono.dvt.diagrams.wave.draw.obj;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;

/**
 * Wave viewer abstract signal wave class, base of the single bit and multi bit signal waves.
 */
public abstract class WDSignalWave extends WDSignalWaveCommon {

	/**
	 * Adds nothing to its parent; it only passes on the name, grid line and background.
	 */
	protected WDSignalWave(String name, DLine gridLine, DRectangle backgroundRectangle) {
		super(name, gridLine, backgroundRectangle);
	}	
}
