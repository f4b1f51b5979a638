package ro.evvono.dvt.draw.obj.primitive;

import ro.evvono.dvt.draw.obj.utils.DHeadArrowUtils;

/**
 * A closed arrow polygon.
 */
public class DHeadClosedArrow extends DPolygon {
	/**
	 * @param size
	 *            the maximum extent of the arrow
	 * @param headX
	 *            the X coordinate of the arrow tip
	 * @param headY
	 *            the Y coordinate of the arrow tip
	 * @param tailX
	 *            the X coordinate of the line that determines the direction of the arrow (from tail to head)
	 * @param tailY
	 *            the Y coordinate of the line that determines the direction of the arrow (from tail to head)
	 */
	public DHeadClosedArrow(int size, int headX, int headY, int tailX, int tailY) {
		// The arrow points are computed before the polygon exists, so the tip and the tail must
		// already be final coordinates when this constructor is called.
		super(DHeadArrowUtils.computeArrow(size, headX, headY, tailX, tailY));
	}
}
