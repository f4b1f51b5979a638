package ro.evvono.dvt.draw.obj.primitive;

import ro.evvono.dvt.draw.obj.utils.DHeadArrowUtils;

/**
 * An open arrow.
 */
public class DHeadOpenArrow extends DLine {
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
	public DHeadOpenArrow(int size, int headX, int headY, int tailX, int tailY) {
		// Uses the same points as the closed arrow but draws them as an open path, so there is no
		// fill and no closing edge.
		super(DHeadArrowUtils.computeArrow(size, headX, headY, tailX, tailY));
	}
}
