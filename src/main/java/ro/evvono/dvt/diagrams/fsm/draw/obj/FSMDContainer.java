/*
 * A selectable node drawing. When forged, it turns its LAYOUT rectangle and style properties into
 * a single shape child, then recolours that shape as selections named by FSMDObject are switched
 * on and off. forge must run before select or getSelectedObjects, since both use the shape field
 * that forge sets.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.primitive.DRoundRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties;

public class FSMDContainer extends FSMDObject implements DSelectable {
  public static enum Shape {
    ELLIPSE, ROUNDED_RECTANGLE
  }

  public static final DProperties.Key<Shape> SHAPE = new DProperties.Key<Shape>("FSMDContainer.SHAPE");

  protected DShape shape;

  @Override
  public void forge() {
	  Rectangle layout = getProperty(LAYOUT);
	  
    // Only an explicit ELLIPSE gives an oval; ROUNDED_RECTANGLE or an unset SHAPE both fall
    // through to the rounded rectangle with corner value 20.
    if (getProperty(SHAPE) == Shape.ELLIPSE) {
      shape = new DOval(layout.x, layout.y, layout.width, layout.height);
    } else {
      shape = new DRoundRectangle(layout.x, layout.y, layout.width, layout.height, 20);
    }
    shape.setLineStyle(getProperty(LINE_STYLE));
    shape.setLineWidth(getProperty(LINE_WIDTH));
    shape.setLineColor(getProperty(LINE_COLOR));
    shape.setFillColor(getProperty(FILL_COLOR));
    shape.setLineCap(SWT.CAP_FLAT);
    shape.setLineAutoScale(true);
    addChild(shape);
  }

  @Override
  public void select(boolean selected, String selectionName) {
    // Each known selection name picks its own selected line colour, fill colour and width.
    // Deselecting under any of them restores the base LINE_COLOR, FILL_COLOR and LINE_WIDTH, and a
    // name matching none of the branches changes nothing.
    if ("MAIN_SELECTION".equals(selectionName)) {
      shape.setLineColor(selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
      shape.setFillColor(selected ? getProperty(SELECTED_FILL_COLOR) : getProperty(FILL_COLOR));
      shape.setLineWidth(selected ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
    } else 	if (DRIVER.equals(selectionName)) {
      shape.setLineColor(selected ? getProperty(SELECTED_DRIVER_LINE_COLOR) : getProperty(LINE_COLOR));
      shape.setFillColor(selected ? getProperty(SELECTED_DRIVER_FILL_COLOR) : getProperty(FILL_COLOR));
      shape.setLineWidth(selected ? getProperty(SELECTED_DRIVER_LINE_WIDTH) : getProperty(LINE_WIDTH));    			
  	} else if (LOAD.equals(selectionName)) {
      shape.setLineColor(selected ? getProperty(SELECTED_LOAD_LINE_COLOR) : getProperty(LINE_COLOR));
      shape.setFillColor(selected ? getProperty(SELECTED_LOAD_FILL_COLOR) : getProperty(FILL_COLOR));
      shape.setLineWidth(selected ? getProperty(SELECTED_LOAD_LINE_WIDTH) : getProperty(LINE_WIDTH));    			
  	} else if (DRIVER_AND_LOAD.equals(selectionName)) {
      shape.setLineColor(selected ? getProperty(SELECTED_DRIVER_AND_LOAD_LINE_COLOR) : getProperty(LINE_COLOR));
      shape.setFillColor(selected ? getProperty(SELECTED_DRIVER_AND_LOAD_FILL_COLOR) : getProperty(FILL_COLOR));
      shape.setLineWidth(selected ? getProperty(SELECTED_DRIVER_AND_LOAD_LINE_WIDTH) : getProperty(LINE_WIDTH));
  	}
  }

  @Override
  public List<DObject> getSelectedObjects() {
    List<DObject> selectedObjects = new ArrayList<DObject>();
    // Only the shape child is reported, not the container group itself.
    selectedObjects.add(shape);
    return selectedObjects;
  }

  @Override
  public String shortValueString() {
    FSMState object = FSMDrawUtils.getFSMObjectFromFSMDObject(this, FSMState.class);
    // Puts the model state's text above the FSM name that the base class gives, joined by a
    // newline.
    return object.toString() + "\n" + super.shortValueString();
  }
}
