/*
 * Draws a design module as a plain or rounded rectangle, lined and filled from its properties. It
 * can also add a section rectangle that spans from the module's top edge down to the PD_LINE_Y
 * coordinate and has its own fill color. A URL property set after create is passed to the
 * rectangle that create builds. newInstance chooses between the plain module and a selectable
 * subclass, which swaps colors and line width on both rectangles when selected and reports them as
 * its selected objects.
 */
package ro.evvono.dvt.draw.obj.design;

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
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class DModule extends DDesignObject {

	public static final DProperties.Key<Boolean> ROUNDED = new DProperties.Key<Boolean>("DModule.ROUNDED");

	public static final DProperties.Key<Integer> PD_LINE_Y = new DProperties.Key<Integer>("DModule.SECTION_YPOSITIONS");

	public static final DProperties.Key<RGBV> PD_FILL_COLOR = new DProperties.Key<RGBV>("DModule.PD_FILL_COLOR");

	public static final DProperties.Key<String> URL = new DProperties.Key<String>("DModule.URL");

	protected DShape rectangle;
	protected DShape pdRectangle;

	public void create() {
		Rectangle rect = getProperty(LAYOUT);

		// add rectangle
		if (getProperty(ROUNDED).booleanValue()) {
			rectangle = new DRoundRectangle(rect.x, rect.y, rect.width, rect.height, 10);
		} else {
			rectangle = new DRectangle(rect.x, rect.y, rect.width, rect.height);
		}
		rectangle.setLineStyle(getProperty(LINE_STYLE));
		rectangle.setLineWidth(getProperty(LINE_WIDTH));
		rectangle.setLineColor(getProperty(LINE_COLOR));
		rectangle.setFillColor(getProperty(FILL_COLOR));
		rectangle.setLineCap(SWT.CAP_FLAT);
		rectangle.setLineAutoScale(true);
		addChild(rectangle);
		// upper section rectangle, from the top of the module down to PD_LINE_Y
		Integer pdLineY = getProperty(PD_LINE_Y);
		// The section is drawn only when both the boundary and its fill color are set. PD_LINE_Y
		// is an absolute y, so with rect.y 20 and PD_LINE_Y 50 the section is 30 high.
		if (pdLineY != null && getProperty(PD_FILL_COLOR) != null) {
			pdRectangle = new DRectangle(rect.x, rect.y, rect.width, pdLineY - rect.y);
			pdRectangle.setFillColor(getProperty(PD_FILL_COLOR));
			pdRectangle.setLineStyle(getProperty(LINE_STYLE));
			pdRectangle.setLineWidth(getProperty(LINE_WIDTH));
			pdRectangle.setLineColor(getProperty(LINE_COLOR));
			pdRectangle.setLineCap(SWT.CAP_FLAT);
			pdRectangle.setLineAutoScale(true);
			addChild(pdRectangle);
		}

	}

	@Override
	public <T> void setProperty(DProperties.Key<T> key, T property) {
		super.setProperty(key, property);
		// Identity comparison works because keys are shared static constants.
		if (key == URL) {
			rectangle.setURL((String) property);
		}
	}

	/**
	 * Reachable only through newInstance, since the class is private.
	 */
	private static class DSModule extends DModule implements DSelectable {
		private boolean isTop;

		public DSModule(boolean isTop) {
			this.isTop = isTop;
		}

		public void select(boolean select, String selectionTool) {
			rectangle.setLineColor((select) ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
			// the top module keeps its fill color when selected
			rectangle.setFillColor(select && !isTop ? getProperty(SELECTED_FILL_COLOR) : getProperty(FILL_COLOR));
			rectangle.setLineWidth((select) ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
			if (pdRectangle != null) {
				pdRectangle.setLineColor((select) ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
				// Unlike the main rectangle, the section takes the selected fill even on the top
				// module, and on deselection it returns to PD_FILL_COLOR rather than FILL_COLOR.
				pdRectangle.setFillColor((select) ? getProperty(SELECTED_FILL_COLOR) : getProperty(PD_FILL_COLOR));
				pdRectangle.setLineWidth((select) ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
			}

		}

		/**
		 * Lists the main rectangle, plus the section rectangle when create made one.
		 */
		public List<DObject> getSelectedObjects() {
			List<DObject> selectedObjects = new ArrayList<DObject>();
			selectedObjects.add(rectangle);
			if (pdRectangle != null) {
				selectedObjects.add(pdRectangle);
			}
			return selectedObjects;
		}
	}

	/**
	 * With selectionTool true this returns the selectable DSModule, where isTop decides whether
	 * selection changes the main fill. Otherwise it returns a plain DModule, which ignores isTop.
	 */
	public static DModule newInstance(boolean selectionTool, boolean isTop) {
		if (selectionTool) {
			return new DSModule(isTop);
		} else {
			return new DModule();
		}
	}
}
