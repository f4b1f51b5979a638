package ro.evvono.dvt.diagrams.ch.draw.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * Diagram object that draws a text label.
 */
public class CHDLabel extends CHDObject implements DSearchable {

	/**
	 * A {@link Key} to differentiate that this label contains the font to be
	 * used for drawing
	 */
	public static final DProperties.Key<FontData> FONT = new DProperties.Key<FontData>("CHDLabel.FONT");

	/**
	 * A {@link Key} to differentiate that this label contains the text to be
	 * drawn
	 */
	public static final DProperties.Key<String> TEXT = new DProperties.Key<String>("CHDLabel.TEXT");

	/**
	 * This {@link DText} contains the drawable {@link Text} of this label
	 */
	protected DText text;

	/**
	 * An extended label.
	 */
	public static class CHDSelectableLabel extends CHDLabel implements
			DSelectable {

		/**
		 * The edge to which this label is attached.
		 */
		private CHDEdge edge;

		/**
		 * The port to which this label is attached.
		 */
		private CHDPort port;

		/**
		 * The set of labels associated with this label.
		 */
		private Set<CHDLabel.CHDSelectableLabel> associatedLabels;

		public void setEdge(CHDEdge edge) {
			this.edge = edge;
		}

		public CHDEdge getEdge() {
			return edge;
		}

		public void setPort(CHDPort port) {
			this.port = port;
		}

		public CHDPort getPort() {
			return port;
		}

		public Set<CHDLabel.CHDSelectableLabel> getAssociatedLabels() {
			return associatedLabels;
		}

		public void setAssociatedLabels(Set<CHDLabel.CHDSelectableLabel> associated) {
			this.associatedLabels = associated;
		}

		@Override
		public void select(boolean selection, String channel) {
			RGBV color = selection ? getProperty(SELECTED_LINE_COLOR)
					: getProperty(LINE_COLOR);
			// Only the text color changes on selection; the label has no fill or width to update.
			text.setTextColor(color);
		}

		@Override
		public List<DObject> getSelectedObjects() {
			List<DObject> selectedObjects = new ArrayList<DObject>();
			selectedObjects.add(text);
			return selectedObjects;
		}
	}

	/**
	 * Sets the value of this label to the value of the attribute text
	 */
	@Override
	public void forge() {
		Rectangle layout = getProperty(LAYOUT);
		text = new DText(getProperty(TEXT), layout.x, layout.y, layout.width,
				layout.height, getProperty(FONT));
		text.setTextColor(getProperty(LINE_COLOR));

		addChild(text);
	}

	@Override
	public String getSearchText() {
		return getProperty(TEXT);
	}

	@Override
	public void highlightSearchMatch(DSearchable.Highlight highlight) {
		// Assumes the text is the first child, which holds when forge added it first.
		DText text = (DText) getChildren().get(0);
		if (highlight == DSearchable.Highlight.NONE) {
			// A range of -1 to -1 clears any highlight.
			text.setHighlight(-1, -1);
		} else {
			text.setHighlightColor(highlight.getColor());
			// The highlight skips the first and last character. For text "abc" the range is 1 to
			// 2; text shorter than two characters gives an end before the start.
			text.setHighlight(
					1,
					getProperty(TEXT).length() - 1);
		}
	}

	@Override
	public String shortValueString() {
		return getProperty(TEXT);
	}
}
