package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Rectangle shape with rounded corners, defined by coordinates, dimensions and the corner arc.<br>
 * Paint the path and fill the inside.
 * @see ro.evvono.dvt.draw.obj.base.DShape DShape
 */
public class DRoundRectangle extends DShape {
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final int arc;

	/**
	 * @param x
	 *            the X coordinate of the bounds
	 * @param y
	 *            the Y coordinate of the bounds
	 * @param width
	 *            the width of the bounds
	 * @param height
	 *            the height of the bounds
	 * @param arc
	 *            the width and height of the corner arcs
	 */
	public DRoundRectangle(int x, int y, int width, int height, int arc) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.arc = arc;
	}

	@Override
	protected void paintFill(DContext dc) {
		// The single arc value serves as both arc width and arc height, so every corner is a
		// quarter circle of diameter arc.
		dc.fillRoundRectangle(x, y, width, height, arc, arc);
	}

	@Override
	protected void paintPath(DContext dc) {
		dc.drawRoundRectangle(x, y, width, height, arc, arc);
	}

	@Override
	public Rectangle computeBounds() {
		// The rounded corners stay inside x, y, width and height, so the arc never widens the
		// bounds.
		return computeBoundsWithLineWidthOverflow(x, y, width, height);
	}
}
