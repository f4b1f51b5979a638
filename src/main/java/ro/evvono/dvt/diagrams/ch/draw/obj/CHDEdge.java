package ro.evvono.dvt.diagrams.ch.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * Class which represents a line.
 */
public class CHDEdge extends CHDObject implements DSelectable {

	/**
	 * Enumeration for the type of the element.
	 */
	public enum Type {
		NONE, DIRECTED, UNDIRECTED;
	}

	/**
	 * A {@link Key} to differentiate that this line contains the bending points
	 * which the line consists.
	 */
	public static final DProperties.Key<List<Point>> BENDING_POINTS = new DProperties.Key<List<Point>>(
			"CHDEdge.BENDING_POINTS");

	/**
	 * A {@link Key} to differentiate that this line contains the junction
	 * points which the line consists.
	 */
	public static final DProperties.Key<List<Point>> JUNCTION_POINTS = new DProperties.Key<List<Point>>(
			"CHDEdge.JUNCTION_POINTS");

	/**
	 * A {@link Key} to differentiate that this line has an arrow head at it's
	 * source if type undirected is specified
	 */
	public static final DProperties.Key<Integer> SOURCE_ARROW_SIZE = new DProperties.Key<Integer>(
			"CHDEdge.SOURCE_ARROW_SIZE");

	/**
	 * A {@link Key} to differentiate that this line has an arrow head at it's
	 * target if type directed or undirected is specified.
	 */
	public static final DProperties.Key<Integer> TARGET_ARROW_SIZE = new DProperties.Key<Integer>(
			"CHDEdge.TARGET_ARROW_SIZE");

	/**
	 * A {@link Key} to designate the type of the edge.
	 */
	public static final DProperties.Key<Type> TYPE = new DProperties.Key<Type>(
			"CHDEdge.TYPE");

	/**
	 * The size of the bullet junctions.
	 */
	private static final int JUNCTION_SIZE = 4;

	/**
	 * The drawable line.
	 */
	private DLine line;

	/**
	 * The arrow heads.
	 */
	private List<DHeadClosedArrow> arrowHeads;

	/**
	 * The junctions circles.
	 */
	private List<DOval> junctionCircles;

	/**
	 * The label attached to the edge.
	 */
	private CHDLabel.CHDSelectableLabel label;

	public void setLabel(CHDLabel.CHDSelectableLabel label) {
		this.label = label;
	}

	public CHDLabel.CHDSelectableLabel getLabel() {
		return label;
	}

	@Override
	public void forge() {
		List<Point> bendingPoints = getProperty(BENDING_POINTS);

		/* build the figure */
		line = new DLine(bendingPoints);

		/* set the properties of the line */
		line.setLineWidth(getProperty(LINE_WIDTH));
		line.setLineStyle(getProperty(LINE_STYLE));
		line.setLineCap(SWT.CAP_SQUARE);

		addChild(line);

		arrowHeads = new ArrayList<DHeadClosedArrow>();
		Type type = getProperty(TYPE);
		// Arrows need at least two bending points; with fewer, the index arithmetic below goes out
		// of range.
		if (type == Type.DIRECTED || type == Type.UNDIRECTED) {
			/* add the target arrow */
			int x1 = bendingPoints.get(bendingPoints.size() - 1).x;
			int y1 = bendingPoints.get(bendingPoints.size() - 1).y;
			int x2 = bendingPoints.get(bendingPoints.size() - 2).x;
			int y2 = bendingPoints.get(bendingPoints.size() - 2).y;

			// The tip is pushed three units past the last point along x only, toward the side away
			// from the previous point. For example, end (100,50) after (40,50) gives a tip x of
			// 103; a vertical final segment leaves x unchanged.
			arrowHeads.add(new DHeadClosedArrow(getProperty(TARGET_ARROW_SIZE),
					x1 + 3 * Integer.signum(x1 - x2), y1, x2, y2));
		}
		// An undirected edge gets arrows at both ends, so it ends up with two heads while a
		// directed edge gets one.
		if (type == Type.UNDIRECTED) {
			/* add the source arrow */
			int x1 = bendingPoints.get(0).x;
			int y1 = bendingPoints.get(0).y;
			int x2 = bendingPoints.get(1).x;
			int y2 = bendingPoints.get(1).y;

			// The source arrow mirrors the target one, pointing from the second point back toward
			// the first.
			arrowHeads.add(new DHeadClosedArrow(getProperty(SOURCE_ARROW_SIZE),
					x1 + 3 * Integer.signum(x1 - x2), y1, x2, y2));
		}
		addChildren(arrowHeads);

		/* add junction points to the line. */
		junctionCircles = new ArrayList<DOval>();
		// JUNCTION_POINTS must be set, even to an empty list; a null list fails in the loop.
		List<Point> junctionPoints = getProperty(JUNCTION_POINTS);
		for (Point junctionPoint : junctionPoints) {
			junctionCircles.add(new DOval(JUNCTION_SIZE, junctionPoint));
		}
		addChildren(junctionCircles);

		// Applies the unselected colors here, because line color and the arrow and junction colors
		// are only ever set through select.
		select(false, "MAIN_SELECTION");
	}

	@Override
	public void select(boolean selection, String channel) {
		RGBV color = selection ? getProperty(SELECTED_LINE_COLOR)
				: getProperty(LINE_COLOR);
		int width = selection ? (Integer) getProperty(SELECTED_LINE_WIDTH)
				: (Integer) getProperty(LINE_WIDTH);
		line.setLineColor(color);
		line.setLineWidth(width);

		// Arrow heads and junctions are filled with the line color, so they match the edge in
		// either state.
		for (DHeadClosedArrow arrowHead : arrowHeads) {
			arrowHead.setLineColor(color);
			arrowHead.setFillColor(color);
			arrowHead.setLineWidth(width);
		}
		for (DOval junctionCircle : junctionCircles) {
			junctionCircle.setLineColor(color);
			junctionCircle.setFillColor(color);
			junctionCircle.setLineWidth(width);
		}
	}

	/**
	 * Lists the line, then the arrows, then the junctions; an empty arrow or junction list simply
	 * adds nothing.
	 */
	@Override
	public List<DObject> getSelectedObjects() {
		List<DObject> selectedObjects = new ArrayList<DObject>();
		selectedObjects.add(line);
		selectedObjects.addAll(arrowHeads);
		selectedObjects.addAll(junctionCircles);
		return selectedObjects;
	}
}
