package ro.evvono.dvt.draw.render.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;

import ro.evvono.dvt.draw.render.DGraphics;
import ro.evvono.dvt.draw.render.DQuality;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.draw.utils.GCFactory;

/**
 * Implementation of a {@link DGraphics} object painting with an SWT {@link GC} into an image.<br>
 * Coordinates are those of the diagram; the transform matrix (scale and translation of the
 * viewport) maps them onto the image.
 */
public class DSWTGraphics implements DGraphics {

	private final Image image;
	private final GC gc;
	/**
	 * The part of the diagram that is visible, in diagram coordinates.
	 */
	private final Rectangle bounds;
	private final boolean invertColors;
	private final Transform transform;
	private final DQuality quality;

	/**
	 * @param image           the image painted into
	 * @param gc              the GC of the image; disposed with this graphics
	 * @param transformMatrix the viewport transform (m11, m12, m21, m22, dx, dy), or null for none
	 * @param bounds          the visible part of the diagram, in diagram coordinates
	 * @param invertColors    whether every color is painted inverted
	 */
	public DSWTGraphics(Image image, GC gc, float[] transformMatrix, Rectangle bounds, boolean invertColors) {
		this.image = image;
		this.gc = gc;
		this.bounds = bounds;
		this.invertColors = invertColors;
		// getQuality reports whatever this call set on the GC.
		this.quality = GCFactory.INSTANCE.setMaxQuality(gc);
		if (transformMatrix != null) {
			// Kept in a field because an SWT Transform holds an OS resource that dispose has to
			// free.
			transform = new Transform(image.getDevice(), transformMatrix);
			gc.setTransform(transform);
		} else {
			transform = null;
		}
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void setClipping(int x, int y, int width, int height) {
		gc.setClipping(x, y, width, height);
	}

	@Override
	public void setFont(FontData font) {
		gc.setFont(FontFactory.getInstance().getSWTFont(font));
	}

	@Override
	public void setLineWidth(int lineWidth) {
		gc.setLineWidth(lineWidth);
	}

	@Override
	public void setLineCap(int lineCap) {
		gc.setLineCap(lineCap);
	}

	@Override
	public void setLineJoin(int lineJoin) {
		gc.setLineJoin(lineJoin);
	}

	@Override
	public void setLineStyle(int lineStyle) {
		gc.setLineStyle(lineStyle);
	}

	@Override
	public void setForeground(RGB foreground) {
		// Colors come from the shared factory and are never disposed here.
		gc.setForeground(ColorFactory.getInstance().getColor(color(foreground)));
	}

	@Override
	public void setBackground(RGB background) {
		gc.setBackground(ColorFactory.getInstance().getColor(color(background)));
	}

	private RGB color(RGB rgb) {
		// Inversion applies to foreground and background alike.
		return invertColors ? ColorFactory.getInstance().invertRGB(rgb) : rgb;
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		gc.drawLine(x1, y1, x2, y2);
	}

	@Override
	public void drawPolyline(int[] points) {
		gc.drawPolyline(points);
	}

	/**
	 * After the start point, 6 values make a cubic curve, else 4 a quadratic one, else 2 a line.
	 */
	@Override
	public void drawPath(int[] points) {
		// A Path holds an OS resource, so the finally block disposes it even when drawing throws.
		Path path = new Path(image.getDevice());
		try {
			// Fewer than two values throw ArrayIndexOutOfBoundsException before anything is drawn.
			path.moveTo(points[0], points[1]);
			int i = 2;
			while (i < points.length) {
				// Cubic segments are taken first while 6 values remain. With 12 values the path is
				// start, cubic, then line. With 9 values it is start, cubic, and one value left
				// over.
				if (points.length - i >= 6) {
					path.cubicTo(points[i], points[i + 1], points[i + 2], points[i + 3], points[i + 4], points[i + 5]);
					i += 6;
				} else if (points.length - i >= 4) {
					path.quadTo(points[i], points[i + 1], points[i + 2], points[i + 3]);
					i += 4;
				} else if (points.length - i >= 2) {
					path.lineTo(points[i], points[i + 1]);
					i += 2;
				} else {
					// A single leftover value is ignored.
					break;
				}
			}
			gc.drawPath(path);
		} finally {
			path.dispose();
		}
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		gc.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void drawPolygon(int[] points) {
		gc.drawPolygon(points);
	}

	@Override
	public void fillPolygon(int[] points) {
		gc.fillPolygon(points);
	}

	@Override
	public void drawRectangle(int x, int y, int width, int height) {
		gc.drawRectangle(x, y, width, height);
	}

	/**
	 * The url is a link target for exported documents; there is none in an image.
	 */
	@Override
	public void fillRectangle(int x, int y, int width, int height, String url) {
		gc.fillRectangle(x, y, width, height);
	}

	@Override
	public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		gc.drawRoundRectangle(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		gc.fillRoundRectangle(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		gc.drawOval(x, y, width, height);
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		gc.fillOval(x, y, width, height);
	}

	/**
	 * The text is drawn from its top left corner, over what lies beneath.
	 */
	@Override
	public void drawText(String text, int x, int y, int width, int height) {
		// The width and height are ignored, so the text is neither clipped nor wrapped to them.
		gc.drawText(text, x, y, SWT.DRAW_TRANSPARENT);
	}

	/**
	 * The GC keeps the foreground and background apart, so there is nothing to switch.
	 */
	@Override
	public void updateState(int stateFlags) {
		// nothing
	}

	@Override
	public DQuality getQuality() {
		return quality;
	}

	/**
	 * The GC may have been disposed already by the renderer that created it.
	 */
	@Override
	public void dispose() {
		if (!gc.isDisposed()) {
			// The transform is cleared from the GC before the GC is disposed, and the transform is
			// disposed after it, so the GC never holds a disposed transform.
			gc.setTransform(null);
			gc.dispose();
		}
		// The transform is null when there was no matrix. The isDisposed checks make a second
		// dispose call harmless.
		if (transform != null && !transform.isDisposed()) {
			transform.dispose();
		}
	}
}
