/*
 * Draws a text label from its TEXT, FONT and LAYOUT properties and supports search highlighting on
 * that text. Its selectable subclass is what FSMDrawUtils collects from transition edges. forge
 * creates the text child that every other method then works on.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class FSMDLabel extends FSMDObject implements DSearchable {
  public static final DProperties.Key<FontData> FONT = new DProperties.Key<FontData>("FSMDLabel.FONT");
  public static final DProperties.Key<String> TEXT = new DProperties.Key<String>("FSMDLabel.TEXT");

  protected DText text;

  public static class FSMDSelectableLabel extends FSMDLabel implements DSelectable {
    @Override
    public void select(boolean selected, String selectionName) {
      // The selection name is ignored: any selection uses SELECTED_LINE_COLOR and deselection
      // restores LINE_COLOR. Only the text colour changes.
      RGBV lineColor = selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR);
      text.setTextColor(lineColor);
    }

    @Override
    public List<DObject> getSelectedObjects() {
      List<DObject> selectedObjects = new ArrayList<DObject>();
      selectedObjects.add(text);
      return selectedObjects;
    }
  }

  @Override
  public void forge() {
	  Rectangle layout = getProperty(LAYOUT);
	  
    text = new DText(getProperty(TEXT), layout.x, layout.y, layout.width, layout.height, getProperty(FONT));
    text.setTextColor(getProperty(LINE_COLOR));
    addChild(text);
  }

  @Override
  public String getSearchText() {
    return getProperty(TEXT);
  }

  @Override
  public void highlightSearchMatch(Highlight highlight) {
    if (highlight == Highlight.NONE) {
      text.setHighlight(-1, -1);
    } else {
      text.setHighlightColor(highlight.getColor());
      // Any highlight other than NONE marks the range from index 2 to one before the end of TEXT,
      // in the highlight's colour.
      text.setHighlight(2, getProperty(TEXT).length() - 1);
    }
  }

  @Override
  public String shortValueString() {
    String result = getProperty(TEXT);
    // When the label stands for a condition whose formula has a marker, that marker is put on a
    // line above the text.
    FSMCondition object = FSMDrawUtils.getFSMObjectFromFSMDObject(this, FSMCondition.class);
    if (object != null) {
      GoToInfo marker = object.getFormula().getMarker();
      if (marker != null) {
        result = marker + "\n" + result;
      }
    }
    return result;
  }
}
