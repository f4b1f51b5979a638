package ro.evvono.dvt.draw.obj.primitive;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DPath;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Line (open poly-path) defined by at least two points.<br>
 * Paint the given path with the appropriate colors and line width.
 * @see ro.evvono.dvt.draw.obj.base.DPath DPath
 */
public class DLine extends DPath {
	/**
	 * The array given to the int[] constructor is kept without a copy, so a later change to it by
	 * the caller moves the line.
	 */
	protected final int[] points;
	protected int tolerance;

	/**
	 * @param points
	 *            (x, y) pairs of points in the line
	 */
	public DLine(int[] points) {
		if (points == null || points.length < 4 || points.length % 2 == 1) {
			throw new IllegalArgumentException("DLine must contain at least 2 points (4 coordinates)" + " and an even number of coordinates!");
		}
		this.points = points;
		// Hit tolerance in pixels on each side of the path; subclasses such as DSpline widen it
		// after super() returns.
		tolerance = 2;
	}

	/**
	 * @param points
	 *            the list of points (SWT format) in the line
	 */
	public DLine(List<Point> points) {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("DLine must contain at least 2 points!");
		}
		int size = points.size();
		this.points = new int[size * 2];
		for (int i = 0; i < size; i++) {
			this.points[i * 2] = points.get(i).x;
			this.points[i * 2 + 1] = points.get(i).y;
		}
		tolerance = 2;
	}

	@Override
	protected void paintPath(DContext dc) {
		dc.drawLine(points);
	}

	@Override
	public Rectangle computeBounds() {
		// figure out extents
		int minX = points[0];
		// Start from the first point so min and max are always real coordinates; the constructors
		// guarantee at least two points.
		int minY = points[1];
		int maxX = points[0];
		int maxY = points[1];
		for (int i = 2; i < points.length; i += 2) {
			minX = Math.min(minX, points[i]);
			minY = Math.min(minY, points[i + 1]);
			maxX = Math.max(maxX, points[i]);
			maxY = Math.max(maxY, points[i + 1]);
		}
		// compensate the line width overflow
		return computeBoundsWithLineWidthOverflow(minX - tolerance, minY - tolerance, maxX - minX + tolerance * 2, maxY - minY
				+ tolerance * 2);
	}

	@Override
	public boolean contains(Point point) {
		if (!super.contains(point)) {
			return false;
		}
		int lwo = getLineWidthOverflow();
		final Rectangle rectangle = new Rectangle(0, 0, 0, 0);
		// Each pass tests the segment from point i/2 to the next one; stopping at length - 3 keeps
		// i + 3 inside the array.
		for (int i = 0; i < points.length - 3; i += 2) {
			int x1 = Math.min(points[i], points[i + 2]);
			int y1 = Math.min(points[i + 1], points[i + 3]);
			int x2 = Math.max(points[i], points[i + 2]);
			int y2 = Math.max(points[i + 1], points[i + 3]);
			// test the sub-line bounds
			rectangle.x = x1 - tolerance - lwo;
			rectangle.y = y1 - tolerance - lwo;
			rectangle.width = x2 - x1 + (tolerance + lwo) * 2;
			rectangle.height = y2 - y1 + (tolerance + lwo) * 2;
			if (rectangle.contains(point)) {
				// test the actual distance from the point to the sub-line
				if (x1 == x2 || y1 == y2) {
					// A horizontal or vertical segment fills its padded box, so a point inside the
					// box is close enough.
					return true;
				}
				// use the real segment direction (not the sorted bounds corners)
				long v1x = (long) points[i + 2] - points[i];
				long v1y = (long) points[i + 3] - points[i + 1];
				long v2x = (long) point.x - points[i];
				long v2y = (long) point.y - points[i + 1];
				// This is the cross product of the segment vector and the vector to the point. Its
				// square over the squared segment length is the squared distance to the infinite
				// line. For a segment (0,0)-(4,4) and the point (0,2): numerator -8, denominator
				// 32, and 64/32 gives 2. The long type keeps the products from overflowing.
				long numerator = v2x * v1y - v1x * v2y;
				long denominator = v1x * v1x + v1y * v1y;
				long squareDistance = numerator * numerator / denominator;
				if (squareDistance <= (tolerance + lwo) * (tolerance + lwo)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String longValueString() {
		return new StringBuilder("POINTS = ").append(Arrays.toString(points)).toString();
	}
}
