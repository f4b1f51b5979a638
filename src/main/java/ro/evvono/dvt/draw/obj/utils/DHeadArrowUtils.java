/*
 * Computes the three corner points of an arrowhead at the end of a line, ready to draw as a
 * polygon.
 */
package ro.evvono.dvt.draw.obj.utils;

import java.awt.geom.AffineTransform;

public class DHeadArrowUtils {
	
	private static final float SQRT2P2 = (float) (Math.sqrt(2.0) / 2.0);
	
	/**
	 * (x2,y2) is the tip. The result is base, tip, base as x,y ints; for example, size 10 and a
	 * line from (0,0) to (10,0) give (3,5), (10,0), (3,-5).
	 */
	public static int[] computeArrow(int size, int x2, int y2, int x1, int y1) {
		// compute an affine transformation (a rotation)
		AffineTransform transform = new AffineTransform();
		// The head is built pointing along +x, then rotated about the tip by the line's angle so
		// that it points from (x1,y1) toward (x2,y2).
		transform.rotate(Math.atan2((double) y2 - y1, (double) x2 - x1), x2, y2);
		
		// transform the arrow points
		float sqrt2p2 = size * SQRT2P2;
		float sqrt2p2degr45 = size / 2f;
		
		float[] tmpPoints = new float[6];
		transform.transform(new float[] {x2 - sqrt2p2, y2 + sqrt2p2degr45, x2, y2, x2 - sqrt2p2, y2 - sqrt2p2degr45}, 0, tmpPoints, 0, 3);
		
		return new int[] {Math.round(tmpPoints[0]), Math.round(tmpPoints[1]), Math.round(tmpPoints[2]),
				Math.round(tmpPoints[3]), Math.round(tmpPoints[4]), Math.round(tmpPoints[5])};
	}
}
