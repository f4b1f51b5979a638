/*
 * Builds the drawing for a design label from its properties. create reads LAYOUT and TYPE and adds
 * one child sized to the layout rectangle: either a DText holding the TEXT property or a
 * sequential, combinational or power-switch symbol. The DText is also kept in the text field,
 * which the selectable subclass recolors on selection; search highlighting reaches it as the first
 * child. Only TEXT labels return search text, and shortValueString gives either that text or a
 * fixed name for the symbol type.
 */
package ro.evvono.dvt.draw.obj.design;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DLogicCombinationalSym;
import ro.evvono.dvt.draw.obj.primitive.DLogicSequentialSym;
import ro.evvono.dvt.draw.obj.primitive.DPDSwitchSym;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class DLabel extends DDesignObject implements DSearchable {

	public static enum Type {
		TEXT, SEQUENTIAL, COMBINATIONAL, POWER_SWITCH
	}

	public static final DProperties.Key<Type> TYPE = new DProperties.Key<Type>("DLabel.TYPE");
	public static final DProperties.Key<FontData> FONT = new DProperties.Key<FontData>("DLabel.FONT");
	public static final DProperties.Key<String> TEXT = new DProperties.Key<String>("DLabel.TEXT");
	protected DText text;

	/**
	 * Label variant that shows selection by switching its text between the selected and normal
	 * line colors. It reports the text child as its only selected object and keeps the design
	 * object given at construction.
	 */
	public static class DSelectableLabel extends DLabel implements DSelectable {

		private DDesignObject connectedDesignObject;

		public DSelectableLabel(DDesignObject connectedDesignObject) {
			super();
			this.connectedDesignObject = connectedDesignObject;
		}

		public DDesignObject getConnectedDesignObject() {
			return connectedDesignObject;
		}

		public void select(boolean select, String selectionTool) {
			RGBV lineColor = (select) ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR);
			text.setTextColor(lineColor);
		}

		public List<DObject> getSelectedObjects() {
			List<DObject> selectedObjects = new ArrayList<DObject>();
			selectedObjects.add(text);
			return selectedObjects;
		}
	}

	public void create() {
		Rectangle rect = getProperty(LAYOUT);
		Type type = getProperty(TYPE);
		if (type == Type.TEXT) {
			// add text object
			text = new DText(getProperty(TEXT), rect.x, rect.y, rect.width, rect.height, getProperty(FONT));
			// The text starts in the normal line color, the same color select(false) restores.
			text.setTextColor(getProperty(LINE_COLOR));
			addChild(text);
		} else if (type == Type.SEQUENTIAL) {
			DLogicSequentialSym logicSequentialSym = new DLogicSequentialSym(rect.x, rect.y, rect.width, rect.height);

			addChild(logicSequentialSym);

		} else if (type == Type.COMBINATIONAL) {
			DLogicCombinationalSym logicCombinationalSym = new DLogicCombinationalSym(rect.x, rect.y, rect.width,
					rect.height);

			addChild(logicCombinationalSym);
		} else if (type == Type.POWER_SWITCH) {
			DPDSwitchSym pow = new DPDSwitchSym(rect.x, rect.y, rect.width, rect.height);
			addChild(pow);
		}
	}

	public String getSearchText() {
		// Non-text labels return null, so only labels that show text take part in search.
		return getProperty(TYPE) == Type.TEXT ? getProperty(TEXT) : null;
	}

	public void highlightSearchMatch(Highlight highlight) {
		// Reads the DText from the first child, which create adds for TEXT labels.
		DText text = (DText) getChildren().get(0);
		if (highlight == Highlight.NONE) {
			text.setHighlight(-1, -1);
		} else {
			text.setHighlightColor(highlight.getColor());
			// skip the first and last character of the text
			text.setHighlight(1, getProperty(TEXT).length() - 1);
		}
	}

	public String shortValueString() {
		Type type = getProperty(TYPE);
		if (type == Type.TEXT) {
			return getProperty(TEXT);
		} else if (type == Type.SEQUENTIAL) {
			return "SEQUENTIAL";
		} else if (type == Type.COMBINATIONAL) {
			return "COMBINATIONAL";
		} else if (type == Type.POWER_SWITCH) {
			return "PDSWITCH";
		}
		// Reached only when TYPE is unset, since every enum constant is handled above.
		return null;
	}
}
