package ro.evvono.dvt.draw.obj.primitive;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Polygon outline shape defined by at least three points.<br>
 * Paint the given path and fill the inside.
 * @see ro.evvono.dvt.draw.obj.base.DShape DShape
 */
public class DPolygon extends DShape {
	/**
	 * Points are stored as x, y pairs. An odd-length int[] is not rejected by this constructor.
	 */
	protected final int[] points;

	/**
	 * @param points
	 *            (x, y) pairs of points in the polygon outline
	 */
	public DPolygon(int[] points) {
		if (points == null || points.length < 6) {
			throw new IllegalArgumentException("DPolygon must contain at least 3 points!");
		}
		this.points = points;
	}

	/**
	 * @param points
	 *            the list of points (SWT format) in the polygon outline
	 */
	public DPolygon(List<Point> points) {
		if (points == null || points.size() < 3) {
			throw new IllegalArgumentException("DPolygon must contain at least 3 points!");
		}
		int size = points.size();
		this.points = new int[size * 2];
		for (int i = 0; i < size; i++) {
			this.points[i * 2] = points.get(i).x;
			this.points[i * 2 + 1] = points.get(i).y;
		}
	}

	@Override
	protected void paintFill(DContext dc) {
		dc.fillPolygon(points);
	}

	@Override
	protected void paintPath(DContext dc) {
		dc.drawPolygon(points);
	}

	@Override
	public Rectangle computeBounds() {
		// figure out extents
		int minX = points[0];
		int minY = points[1];
		int maxX = points[0];
		int maxY = points[1];
		for (int i = 2; i < points.length; i += 2) {
			minX = Math.min(minX, points[i]);
			minY = Math.min(minY, points[i + 1]);
			maxX = Math.max(maxX, points[i]);
			maxY = Math.max(maxY, points[i + 1]);
		}
		// Unlike DLine, no hit tolerance is added, only the stroke overflow.
		return computeBoundsWithLineWidthOverflow(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public boolean contains(Point point) {
		if (!super.contains(point)) {
			return false;
		}
		// count how many edges of the polygon are crossed by a ray from the point
		boolean isOdd = false;
		int n = points.length;
		// The previous vertex starts as the last point, so the first edge checked is the closing
		// edge from the last point back to the first.
		int px = points[n - 2];
		int py = points[n - 1];
		for (int i = 0, cx, cy; i < n; px = cx, py = cy) {
			cx = points[i++];
			cy = points[i++];
			// the edge must span the Y coordinate of the point
			if ((point.y < py && point.y < cy) || (point.y > py && point.y > cy)) {
				continue;
			}
			// side of the point relative to the edge
			int crossProduct = (cx - point.x) * (py - point.y) - (cy - point.y) * (px - point.x);
			if (crossProduct == 0) {
				// on this segment
				if (!((point.x < px && point.x < cx) || (point.x > px && point.x > cx))) {
					return true;
				}
			} else if ((py <= point.y && point.y < cy && crossProduct > 0) || (cy <= point.y && point.y < py && crossProduct < 0)) {
				// another intercept
				isOdd = !isOdd;
			}
		}
		// if odd, the point is inside
		return isOdd;
	}

	@Override
	public String longValueString() {
		return new StringBuilder("POINTS = ").append(Arrays.toString(points)).toString();
	}
}
