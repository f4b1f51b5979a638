package ro.evvono.dvt.diagrams.ch.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DRoundRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties;

/**
 * Class that represents a container diagram object.
 */

public class CHDContainer extends CHDObject implements DSelectable {

	/**
	 * Key whether container corners should be rounded or not.
	 */
	public static final DProperties.Key<Boolean> ROUNDED = new DProperties.Key<Boolean>(
			"CHDContainer.ROUNDED");

	/**
	 * The rectangle attribute that represents the object.
	 */
	protected DShape rectangle;

	/**
	 * Creates the rectangle that represents the container and add it as a child
	 */
	@Override
	public void forge() {
		// LAYOUT must be set before forge is called; a missing layout fails here on the first
		// field access.
		Rectangle layout = getProperty(LAYOUT);

		// ROUNDED is read as a Boolean and unboxed, so it must be set explicitly; a null value
		// throws rather than defaulting to square corners.
		if (getProperty(ROUNDED)) {
			rectangle = new DRoundRectangle(layout.x, layout.y, layout.width,
					layout.height, 10);
		} else {
			rectangle = new DRectangle(layout.x, layout.y, layout.width,
					layout.height);
		}

		rectangle.setLineStyle(getProperty(LINE_STYLE));
		rectangle.setLineWidth(getProperty(LINE_WIDTH));
		rectangle.setLineColor(getProperty(LINE_COLOR));
		rectangle.setFillColor(getProperty(FILL_COLOR));
		// The container uses SWT.CAP_FLAT while edges use SWT.CAP_SQUARE.
		rectangle.setLineCap(SWT.CAP_FLAT);
		rectangle.setLineAutoScale(true);

		// The rectangle is the only child, so selection and hit lists below refer to this one
		// shape.
		addChild(rectangle);
	}

	/**
	 * Changes the color of the drawn rectangle when it is selected.
	 */
	@Override
	public void select(boolean selection, String channel) {
		// Selection swaps line color, fill color and width together; deselecting restores all
		// three from the unselected properties.
		rectangle.setLineColor(selection ? getProperty(SELECTED_LINE_COLOR)
				: getProperty(LINE_COLOR));
		rectangle.setFillColor(selection ? getProperty(SELECTED_FILL_COLOR)
				: getProperty(FILL_COLOR));
		// The casts unbox the Integer properties; both widths must be set or selection throws.
		rectangle.setLineWidth(selection ? (Integer) getProperty(SELECTED_LINE_WIDTH)
				: (Integer) getProperty(LINE_WIDTH));
	}

	@Override
	public List<DObject> getSelectedObjects() {
		// Calling this before forge yields a list holding a single null entry.
		List<DObject> selectedObjects = new ArrayList<DObject>();
		selectedObjects.add(rectangle);
		return selectedObjects;
	}
}
