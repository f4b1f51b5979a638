package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Rectangle shape defined by coordinates and dimensions.<br>
 * Paint the path and fill the inside.
 * @see ro.evvono.dvt.draw.obj.base.DShape DShape
 */
public class DRectangle extends DShape {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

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
	public DRectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void paintFill(DContext dc) {
		// Only the fill is given the URL from getURL(). The outline call does not take one.
		dc.fillRectangle(x, y, width, height, getURL());
	}

	@Override
	protected void paintPath(DContext dc) {
		dc.drawRectangle(x, y, width, height);
	}

	@Override
	public Rectangle computeBounds() {
		return computeBoundsWithLineWidthOverflow(x, y, width, height);
	}
}
