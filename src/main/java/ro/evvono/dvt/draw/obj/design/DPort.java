/*
 * Draws a port as a small rectangle filled and outlined in LINE_COLOR, then adds a marker in
 * FILL_COLOR chosen by TYPE. DIAMOND and the four directions get a polygon, BAR a vertically
 * centred bar, and CROSS two diagonal lines; NONE adds nothing beyond the rectangle. The
 * innerGatePort flag is fixed at construction and exposed through its getter.
 */
package ro.evvono.dvt.draw.obj.design;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DPolygon;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties;

public class DPort extends DDesignObject {

	public static enum Type {
		NONE, BAR, CROSS, DIAMOND, NORTH, EAST, SOUTH, WEST
	}

	public static final DProperties.Key<Type> TYPE = new DProperties.Key<Type>("DPORT.TYPE");

	private final boolean innerGatePort;

	public boolean isInnerGatePort() {
		return innerGatePort;
	}

	public DPort(boolean innerGatePort) {
		super();
		this.innerGatePort = innerGatePort;
	}

	public void create() {
		Rectangle rect = getProperty(LAYOUT);

		// add a surounding rectangle
		DRectangle rectangle = new DRectangle(rect.x, rect.y, rect.width, rect.height);
		rectangle.setFillColor(getProperty(LINE_COLOR));
		rectangle.setLineColor(getProperty(LINE_COLOR));
		rectangle.setLineAutoScale(true);
		addChild(rectangle);

		Type type = getProperty(TYPE);

		// The test relies on enum declaration order: DIAMOND and every constant after it take the
		// polygon path, while NONE, BAR and CROSS fall through to the branches below.
		if (type.ordinal() >= Type.DIAMOND.ordinal()) {

			DPolygon polygon = null;

			// add port shape
			switch (type) {
			case DIAMOND:
				// The vertices are the edge midpoints, inset by one pixel; for a 10 by 10 rect at
				// the origin they are (5,1), (9,5), (5,9) and (1,5).
				polygon = new DPolygon(new int[] { rect.x + rect.width / 2, rect.y + 1, rect.x + rect.width - 1,
						rect.y + rect.height / 2, rect.x + rect.width / 2, rect.y + rect.height - 1, rect.x + 1,
						rect.y + rect.height / 2 });
				break;
			case BAR:
				// add polygon for bar port
				polygon = new DPolygon(new int[] { rect.x + rect.width + 10, rect.y + 1,
						rect.x + 1, rect.y + rect.height / 2, rect.x + rect.width - 1, rect.y + rect.height - 1 });
				break;
			case NORTH:
				// Each direction is a triangle whose apex sits at the midpoint of the named edge
				// and whose base joins the corners of the opposite edge, all inset by one pixel.
				polygon = new DPolygon(new int[] { rect.x + 1, rect.y + rect.height - 1, rect.x + rect.width / 2, rect.y + 1,
						rect.x + rect.width - 1, rect.y + rect.height - 1 });
				break;
			case EAST:
				polygon = new DPolygon(new int[] { rect.x + 1, rect.y + 1, rect.x + rect.width - 1, rect.y + rect.height / 2, rect.x + 1, rect.y + rect.height - 1 });
				break;
			case SOUTH:
				polygon = new DPolygon(new int[] { rect.x + 1, rect.y + 1, rect.x + rect.width / 2, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y + 1 });
				break;
			case WEST:
				polygon = new DPolygon(new int[] { rect.x + rect.width - 1, rect.y + 1, rect.x + 1, rect.y + rect.height / 2, rect.x + rect.width - 1, rect.y + rect.height - 1 });
				break;
			default:
				break;
			}

			// The null check covers constants that have no case in this switch.
			if (polygon != null) {

				polygon.setLineColor(getProperty(FILL_COLOR));
				polygon.setFillColor(getProperty(FILL_COLOR));

				addChild(polygon);
			}
		} else if (type == Type.BAR) {

			// create a vertically centered bar for bar port
			int rectHeight = rect.height / 3;
			int yInc = (rect.height - rectHeight) / 2;

			DRectangle rectangle1 = new DRectangle(rect.x + 1, rect.y + yInc, rect.width - 2, rectHeight);
			rectangle1.setLineColor(getProperty(FILL_COLOR));
			rectangle1.setFillColor(getProperty(FILL_COLOR));

			addChild(rectangle1);

		} else if (type == Type.CROSS) {
			// The two lines join opposite corners, inset by one pixel, to form an X.
			DLine l1 = new DLine(new int[] { rect.x + 1, rect.y + 1, rect.x + rect.width - 1, rect.y + rect.height - 1 });
			l1.setLineColor(getProperty(FILL_COLOR));

			addChild(l1);

			DLine l2 = new DLine(new int[] { rect.x + rect.width - 1, rect.y + 1, rect.x + 1, rect.y + rect.height - 1 });
			l2.setLineColor(getProperty(FILL_COLOR));

			addChild(l2);

		}
	}
}
