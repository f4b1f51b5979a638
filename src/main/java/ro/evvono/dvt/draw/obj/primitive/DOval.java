package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Oval shape defined by coordinates and dimensions.<br>
 * Paint the path and fill the inside.
 * @see ro.evvono.dvt.draw.obj.base.DShape DShape
 */
public class DOval extends DShape {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	/**
	 * @param d
	 *            the diameter of the circle
	 * @param position
	 *            the center of the circle
	 */
	public DOval(int d, Point position) {
		// Only the center of position is read. A null position throws a NullPointerException.
		this(d, position.x, position.y);
	}

	/**
	 * @param d
	 *            the diameter of the circle
	 * @param cx
	 *            the X coordinate of the center in the circle
	 * @param cy
	 *            the Y coordinate of the center in the circle
	 */
	public DOval(int d, int cx, int cy) {
		// Integer halving shifts an odd diameter toward the top left. For d = 5 at (10,10), the
		// bounds start at (8,8) with size 5, so the center falls at 10.5.
		this(cx - d / 2, cy - d / 2, d, d);
	}

	/**
	 * @param x
	 *            the X coordinate of the bounds
	 * @param y
	 *            the Y coordinate of the bounds
	 * @param width
	 *            the width of the bounds
	 * @param height
	 *            the height of the bounds
	 */
	public DOval(int x, int y, int width, int height) {
		// Bounds are stored as given. A negative width or height is not rejected here.
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void paintFill(DContext dc) {
		dc.fillOval(x, y, width, height);
	}

	@Override
	protected void paintPath(DContext dc) {
		dc.drawOval(x, y, width, height);
	}

	@Override
	public Rectangle computeBounds() {
		// The bounds grow by the stroke overflow, so the outline drawn on the edge of the box
		// stays inside them.
		return computeBoundsWithLineWidthOverflow(x, y, width, height);
	}
}
