/*
 * Builds a diagram box from its stored properties and splits it into horizontal sections with
 * full-width divider lines, then recolours those shapes when selection changes. forge reads
 * LAYOUT, ROUNDED and SECTION_YPOSITIONS, creates the rectangle and the lines as children, and
 * keeps them in fields. select and getSelectedObjects work only on those kept shapes, so forge
 * must run first. setProperty keeps the URL of an already built rectangle in step with the stored
 * property.
 */
package ro.evvono.dvt.diagrams.uml.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DRoundRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties;

public class DUMLContainer extends DUMLObject implements DSelectable {

	public static final DProperties.Key<Boolean> ROUNDED = new DProperties.Key<>("DUMLContainer.ROUNDED");
	/**
	 * Each entry is an offset from the top of LAYOUT, not an absolute y.
	 */
	public static final DProperties.Key<List<Integer>> SECTION_YPOSITIONS = new DProperties.Key<>("DUMLContainer.SECTION_YPOSITIONS");

	/**
	 * Null until forge runs; select and getSelectedObjects use it without a check.
	 */
	private DShape rectangle;
	private final List<DLine> lines = new ArrayList<>();

	@Override
	public void forge() {
		Rectangle layout = getProperty(LAYOUT);

		if (getProperty(ROUNDED)) {
			// The last argument, 10, is the corner rounding passed to the rounded shape.
			rectangle = new DRoundRectangle(layout.x, layout.y, layout.width, layout.height, 10);
		} else {
			rectangle = new DRectangle(layout.x, layout.y, layout.width, layout.height);
		}
		rectangle.setLineStyle(getProperty(LINE_STYLE));
		rectangle.setLineWidth(getProperty(LINE_WIDTH));
		rectangle.setLineColor(getProperty(LINE_COLOR));
		rectangle.setFillColor(getProperty(FILL_COLOR));
		rectangle.setURL(getProperty(URL));
		rectangle.setLineCap(SWT.CAP_FLAT);
		rectangle.setLineAutoScale(true);
		addChild(rectangle);

		List<Integer> areaYPositions = getProperty(SECTION_YPOSITIONS);
		for (Integer areaYPos : areaYPositions) {
			// With layout y=50, width=120 and an entry of 30, this draws a line from (x, 80) to
			// (x+120, 80), spanning the box's full width.
			DLine line = new DLine(
					new int[] { layout.x, layout.y + areaYPos, layout.x + layout.width, layout.y + areaYPos });
			line.setLineStyle(getProperty(LINE_STYLE));
			line.setLineWidth(getProperty(LINE_WIDTH));
			line.setLineColor(getProperty(LINE_COLOR));
			line.setLineCap(SWT.CAP_FLAT);
			line.setLineAutoScale(true);
			// The lines are kept so select can recolour them later; unlike the rectangle they get
			// no fill colour.
			lines.add(line);
			addChild(line);
		}
	}

	@Override
	public void select(boolean selected, String type) {
		rectangle.setLineColor(selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
		rectangle.setFillColor(selected ? getProperty(SELECTED_FILL_COLOR) : getProperty(FILL_COLOR));
		rectangle.setLineWidth(selected ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));

		// Dividers follow the border's colour and width so the box and its sections change
		// together.
		for (DLine line : lines) {
			line.setLineColor(selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
			line.setLineWidth(selected ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
		}
	}

	@Override
	public List<DObject> getSelectedObjects() {

		List<DObject> selectedObjects = new ArrayList<>();

		// The border comes first, followed by the dividers in SECTION_YPOSITIONS order.
		selectedObjects.add(rectangle);
		selectedObjects.addAll(lines);

		return selectedObjects;
	}

	@Override
	public <T> void setProperty(DProperties.Key<T> key, T value) {
		super.setProperty(key, value);
		// Before forge there is no rectangle to update, so only the stored value changes, and
		// forge picks it up later.
		if (key == URL && rectangle != null) {
			rectangle.setURL((String) value);
		}
	}

}
