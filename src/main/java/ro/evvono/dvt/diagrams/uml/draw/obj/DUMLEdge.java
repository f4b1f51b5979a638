/*
 * Draws a connection as a straight polyline or a spline through its bend points, with an optional
 * closed arrowhead at the last point that follows the direction of the last segment. forge builds
 * the shapes from BENDING_POINTS, SPLINE and EDGE_TYPE. It then calls select(false, ...), so the
 * first colours come from the unselected properties. select and getSelectedObjects use the line
 * and arrowhead fields that forge sets. arrowHead stays null when EDGE_TYPE is NONE. The label is
 * only stored and returned here.
 */
package ro.evvono.dvt.diagrams.uml.draw.obj;

import de.cau.cs.kieler.kiml.options.EdgeType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DSpline;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class DUMLEdge extends DUMLObject implements DSelectable {
	/**
	 * forge reads the last two entries, so the list needs at least two points or get(size - 2)
	 * throws.
	 */
	public static final DProperties.Key<List<Point>> BENDING_POINTS = new DProperties.Key<>("DUMLEdge.BENDING_POINTS");
	public static final DProperties.Key<Integer> ARROW_SIZE = new DProperties.Key<>("DUMLEdge.ARROW_SIZE");
	public static final DProperties.Key<Boolean> SPLINE = new DProperties.Key<>("DUMLEdge.SPLINE");
	public static final DProperties.Key<EdgeType> EDGE_TYPE = new DProperties.Key<>("DUMLEdge.EDGE_TYPE");

	public DUMLEdge() {
		super();
	}

	private DLine line;
	/**
	 * Kept only as a link to the edge's label; this class neither draws nor recolours it.
	 */
	private DUMLLabel.DUMLSelectableLabel label;
	private DHeadClosedArrow arrowHead;

	public void setLabel(DUMLLabel.DUMLSelectableLabel label) {
		this.label = label;
	}

	public DUMLLabel.DUMLSelectableLabel getLabel() {
		return label;
	}

	@Override
	public void forge() {
		List<Point> bendingPoints = getProperty(BENDING_POINTS);
		if (getProperty(SPLINE)) {
			line = new DSpline(bendingPoints);
		} else {
			line = new DLine(bendingPoints);
		}

		// No colour is set here; the select call at the end of forge applies it.
		line.setLineWidth(getProperty(LINE_WIDTH));
		line.setLineStyle(getProperty(LINE_STYLE));
		line.setLineCap(SWT.CAP_FLAT);
		addChild(line);

		// get the last two points (arrow and point before arrow)
		int x1 = bendingPoints.get(bendingPoints.size() - 1).x;
		// (x1, y1) is the end point where the arrow sits and (x2, y2) is the point before it.
		int y1 = bendingPoints.get(bendingPoints.size() - 1).y;
		int x2 = bendingPoints.get(bendingPoints.size() - 2).x;
		int y2 = bendingPoints.get(bendingPoints.size() - 2).y;

		// When the type is NONE, no arrowhead is created and arrowHead stays null.
		if (getProperty(EDGE_TYPE) != EdgeType.NONE) {
			// Each forge overwrites ARROW_SIZE with 10, so any earlier value is replaced.
			setProperty(ARROW_SIZE, Math.round(10f));

			// if line has a vertical or horizontal direction, move the end
			// point, so that the arrow will be shown
			if (x1 - x2 == 0) {
				// vertical
				arrowHead = new DHeadClosedArrow(getProperty(ARROW_SIZE), x1, y1 + (3 * Integer.signum(y1 - y2)), x2, y2);
			} else if (y1 - y2 == 0) {
				// horizontal
				arrowHead = new DHeadClosedArrow(getProperty(ARROW_SIZE), x1 + (3 * Integer.signum(x1 - x2)), y1, x2, y2);
			} else {
				// Diagonal segments keep the exact end point; only axis-aligned ends are pushed 3
				// units further along the segment. For example, (100, 50) to (100, 200) gives
				// signum = 1, so the tip moves to (100, 203).
				arrowHead = new DHeadClosedArrow(getProperty(ARROW_SIZE), x1, y1, x2, y2);
			}
			addChild(arrowHead);
		}
		// The type string is ignored by select; this call only applies the unselected colours and
		// width.
		select(false, "MAIN_SELECTION");
	}

	@Override
	public void select(boolean selected, String type) {

		RGBV lineColor = selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR);
		RGBV fillColor = selected ? getProperty(SELECTED_FILL_COLOR) : getProperty(FILL_COLOR);
		int lineWidth = selected ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH);

		line.setLineColor(lineColor);
		line.setLineWidth(lineWidth);
		// Edges without an arrowhead stop here, after recolouring only the line.
		if (arrowHead == null) {
			return;
		}
		arrowHead.setLineWidth(lineWidth);
		arrowHead.setLineColor(lineColor);
		arrowHead.setFillColor(fillColor);

	}

	@Override
	public List<DObject> getSelectedObjects() {

		List<DObject> selectedObjects = new ArrayList<>();

		selectedObjects.add(line);
		selectedObjects.add(arrowHead);

		return selectedObjects;
	}

	/**
	 * Returns null when EDGE_TYPE is NONE or before forge has run.
	 */
	public DHeadClosedArrow getArrowHead() {
		return arrowHead;
	}

	public DLine getLine() {
		return line;
	}

}
