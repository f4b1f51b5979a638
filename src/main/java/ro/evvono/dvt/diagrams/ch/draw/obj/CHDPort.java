package ro.evvono.dvt.diagrams.ch.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * Class that represents a port diagram object.
 */
public class CHDPort extends CHDObject implements DSelectable {

	/**
	 * Enumeration for all the supported representations.
	 */
	public enum Type {
		CIRCLE, RECTANGLE, BAR, CROSS;
	}

	/**
	 * Enumeration for the flags on this object
	 */
	public enum CHDPortFlags {
		IS_FOCUSED;
	}

	/**
	 * Key specifying the port type.
	 */
	public static final DProperties.Key<Type> TYPE = new DProperties.Key<Type>(
			"CHDPort.TYPE");

	/**
	 * The circle used in representation of the object.
	 */
	private DOval oval;

	/**
	 * The rectangle used in the representation of the object.
	 */
	private DRectangle rectangle;

	/**
	 * The bar used for the representation, this is placed on the rectangle if
	 * the rectangle is used in representation.
	 */
	private DRectangle bar;

	private DLine line1;
	private DLine line2;

	private CHDPortFlags isFocused;

	/**
	 * Creates and initializes all the graphic elements that represent the
	 * object.
	 */
	@Override
	public void forge() {
		/* the layout of the figure */
		Rectangle layout = getProperty(LAYOUT);
		/* the type of the figure */
		Type type = getProperty(TYPE);
		/* check which type is needed */

		if (type == Type.CIRCLE) {
			/* initialize the circle and add it to this object. */
			oval = new DOval(layout.x, layout.y, layout.width, layout.height);
			/* set this objects background and border properties */
			oval.setFillColor(getProperty(FILL_COLOR));
			// Ports set only colors, not width or style, so LINE_WIDTH and LINE_STYLE are not read
			// here.
			oval.setLineColor(getProperty(LINE_COLOR));
			addChild(oval);
		} else {
			/* initialize the rectangle and add it to this object */
			rectangle = new DRectangle(layout.x, layout.y, layout.width,
					layout.height);
			rectangle.setFillColor(getProperty(FILL_COLOR));
			rectangle.setLineColor(getProperty(LINE_COLOR));
			addChild(rectangle);

			// Any type other than CIRCLE draws the rectangle; BAR and CROSS add to it, and
			// RECTANGLE draws it alone. A null type also lands in this branch.
			if (type == Type.BAR) {
				// The bar is one third of the height and is centered vertically. For a height of
				// 10 it is 3 tall, starting 3 down.
				int height = layout.height / 3;
				int distance = (layout.height - height) / 2;
				/* initialize the bar inside the rectangle */
				bar = new DRectangle(layout.x + 1, layout.y + distance,
						layout.width - 2, height);
				bar.setLineColor(getProperty(LINE_COLOR));
				// The bar is filled with the line color so it reads as solid. On selection only
				// its outline changes.
				bar.setFillColor(getProperty(LINE_COLOR));
				addChild(bar);
			} else if (type == Type.CROSS) {
				/*
				 * set diagonal lines inside the rectangle that represent the
				 * object
				 */
				line1 = new DLine(new int[] { layout.x + 1, layout.y + 1,
						layout.x + layout.width - 1,
						layout.y + layout.height - 1, });
				line1.setLineColor(getProperty(LINE_COLOR));
				addChild(line1);

				line2 = new DLine(new int[] { layout.x + layout.width - 1,
						layout.y + 1, layout.x + 1,
						layout.y + layout.height - 1, });
				line2.setLineColor(getProperty(LINE_COLOR));
				addChild(line2);
			}
		}
	}

	/**
	 * Changes the line color for the drawable elements of this object.
	 */
	@Override
	public void select(boolean selection, String channel) {
		/**
		 * check the color which should be set (selected or not selected)
		 */
		RGBV color = selection ? getProperty(SELECTED_LINE_COLOR)
				: getProperty(LINE_COLOR);

		/* according to the type of the port draw the elements accordingly */
		if (oval != null) {
			// Only the shapes created for the current type are non-null, so these checks skip the
			// ones this type never built.
			oval.setLineColor(color);

		}
		if (rectangle != null) {
			rectangle.setLineColor(color);
		}

		if (bar != null) {
			bar.setLineColor(color);
		}

		if (line1 != null) {
			line1.setLineColor(color);
		}

		if (line2 != null) {
			line2.setLineColor(color);
		}
	}

	/**
	 * The list always has five entries, with null placeholders for shapes this type did not
	 * create.
	 */
	@Override
	public List<DObject> getSelectedObjects() {
		List<DObject> selectedObjects = new ArrayList<DObject>();
		selectedObjects.add(oval);
		selectedObjects.add(rectangle);
		selectedObjects.add(bar);
		selectedObjects.add(line1);
		selectedObjects.add(line2);
		return selectedObjects;
	}

	/**
	 * The flag returned here is null when the port is not focused, not a boolean false.
	 */
	public CHDPortFlags isFocused() {
		return isFocused;
	}

	public void setFocused(CHDPortFlags isFocused) {
		this.isFocused = isFocused;
	}

}
