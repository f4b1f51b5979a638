/*
 * Decides, per quality level, whether a path, shape or text is large enough after scaling to be
 * drawn. Each test requires the scaled size to be strictly above a threshold.
 */
package ro.evvono.dvt.draw.render;

import org.eclipse.swt.graphics.Rectangle;

public enum DQuality {
	/**
	 * LOW and MEDIUM share the same thresholds, as do HIGH and SUPER.
	 */
	LOW(0.25, 4, 4),
	MEDIUM(0.25, 4, 4),
	HIGH(0.05, 2, 2),
	SUPER(0.05, 2, 2);

	private final double pathWidthThreshold;
	private final double shapeSizeThreshold;
	private final double textSizeThreshold;

	private DQuality(double pathWidthThreshold, double shapeSizeThreshold, double textSizeThreshold) {
		this.pathWidthThreshold = pathWidthThreshold;
		this.shapeSizeThreshold = shapeSizeThreshold;
		this.textSizeThreshold = textSizeThreshold;
	}

	/**
	 * For example, expScale 0.1 and width 2 give 0.2, which is hidden at LOW (not above 0.25) and
	 * shown at HIGH (above 0.05).
	 */
	public boolean isPathVisible(double expScale, int width) {
		if(expScale * width > pathWidthThreshold)
			return true;

		return false;
	}

	/**
	 * Both the scaled width and the scaled height must pass, so one thin dimension is enough to
	 * hide the shape.
	 */
	public boolean isShapeVisible(double expScale, Rectangle b) {
		if(expScale * b.width > shapeSizeThreshold &&
				expScale * b.height > shapeSizeThreshold)
			return true;

		return false;
	}

	public boolean isTextVisible(double expScale, Rectangle b) {
		if(expScale * b.width > textSizeThreshold &&
				expScale * b.height > textSizeThreshold)
			return true;

		return false;
	}
}
