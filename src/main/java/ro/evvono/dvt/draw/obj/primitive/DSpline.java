package ro.evvono.dvt.draw.obj.primitive;

import java.util.List;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.render.DContext;

/**
 * Spline (open poly-path) defined by at least two points.<br>
 * Paint the given path with the appropriate colors and line width; contains uses an increased tolerance.
 * @see ro.evvono.dvt.draw.obj.primitive.DLine DLine
 */
public class DSpline extends DLine {
	public DSpline(int[] points) {
		super(points);
		// The tolerance is raised after super(), which set it to 2. Bounds and hit testing both
		// read it.
		tolerance = 4;
	}

	public DSpline(List<Point> points) {
		super(points);
		tolerance = 4;
	}

	@Override
	protected void paintPath(DContext context) {
		// drawPath draws a curve through the points, but contains still tests the straight
		// segments, which is why the tolerance is larger here.
		context.drawPath(points);
	}

	@Override
	public boolean contains(Point point) {
		// This only delegates. Hit testing is the DLine segment test with the tolerance of 4.
		return super.contains(point);
	}
}
