package ro.evvono.dvt.draw.utils;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Rectangle with float coordinates, used while converting layout coordinates that are relative to
 * a parent into absolute ones; rounding happens only when an integer shape is made.
 */
public class FRectangle {
	public final float x;
	public final float y;
	public final float width;
	public final float height;

	public FRectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the rectangle at (x, y) relative to this rectangle's origin, with the given size
	 */
	public FRectangle relative(float x, float y, float width, float height) {
		// Only the position is offset, and the given size replaces this one's: (10.5,
		// 20).relative(2, 3, 5, 5) gives (12.5, 23, 5, 5).
		return new FRectangle(this.x + x, this.y + y, width, height);
	}

	/**
	 * @return the point (x, y) relative to this rectangle's origin, rounded
	 */
	public Point relativeRound(float x, float y) {
		return new Point(Math.round(this.x + x), Math.round(this.y + y));
	}

	/**
	 * @return the rectangle with rounded coordinates and size
	 */
	public Rectangle round() {
		// Each value is rounded on its own, with halves going up: x 0.5 and width 0.5 give 1 and
		// 1. So the rounded right edge can differ by one from round(x + width).
		return new Rectangle(Math.round(x), Math.round(y), Math.round(width), Math.round(height));
	}
}
