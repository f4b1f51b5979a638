/*
 * Draws a property-supplied string as one text primitive inside its layout box and supports search
 * by exposing and highlighting that string. The nested selectable variant recolours the text on
 * selection and can be tied to an edge and flagged as a package label. forge creates the text
 * child, and select, getSelectedObjects and highlightSearchMatch all act on it, so forge must come
 * first.
 */
package ro.evvono.dvt.diagrams.uml.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class DUMLLabel extends DUMLObject implements DSearchable {

	public static final DProperties.Key<FontData> FONT = new DProperties.Key<>("DUMLLabel.FONT");
	public static final DProperties.Key<String> TEXT = new DProperties.Key<>("DUMLLabel.TEXT");

	/**
	 * Adds selection to a label; the edge link and package flag are only stored and returned.
	 */
	public static class DUMLSelectableLabel extends DUMLLabel implements DSelectable {

		private DUMLEdge edge;
		private boolean isPackageLabel;

		public DUMLSelectableLabel(boolean isPackageLabel) {
			this.isPackageLabel = isPackageLabel;
		}

		public void setEdge(DUMLEdge edge) {
			this.edge = edge;
		}

		public DUMLEdge getEdge() {
			return edge;
		}

		public boolean isPackageLabel() {
			return isPackageLabel;
		}

		@Override
		public void select(boolean selected, String type) {
			// Only the text colour changes; selection width and fill properties are not used for
			// labels.
			RGBV lineColor = selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR);

			text.setTextColor(lineColor);

		}

		@Override
		public List<DObject> getSelectedObjects() {
			List<DObject> selectedObjects = new ArrayList<>();
			selectedObjects.add(text);
			return selectedObjects;
		}

	}

	/**
	 * Protected so the nested subclass can reach it; null until forge runs.
	 */
	protected DText text;

	@Override
	public void forge() {
		Rectangle layout = getProperty(LAYOUT);

		text = new DText(getProperty(TEXT), layout.x, layout.y, layout.width, layout.height, getProperty(FONT));
		text.setTextColor(getProperty(LINE_COLOR));

		addChild(text);
		// The selectable variant takes its initial colour through select(false, ...), which
		// resolves to the same LINE_COLOR.
		if (this instanceof DUMLSelectableLabel) {
			((DUMLSelectableLabel) this).select(false, "MAIN_SELECTION");
		}
	}

	@Override
	public String getSearchText() {
		return getProperty(TEXT);
	}

	@Override
	public void highlightSearchMatch(DSearchable.Highlight highlight) {
		// Relies on the text being the first child, which is the child forge adds.
		DText text = (DText) getChildren().get(0);

		if (highlight == DSearchable.Highlight.NONE) {
			// A range of (-1, -1) is passed to clear the highlight.
			text.setHighlight(-1, -1);
		} else {
			text.setHighlightColor(highlight.getColor());
			// The range always starts at 1 and ends at length - 1, so for a text of length 6 it is
			// (1, 5) and the first character is never included.
			text.setHighlight(1, getProperty(TEXT).length() - 1);
		}
	}

	@Override
	public String shortValueString() {
		return getProperty(TEXT);
	}

}
