/*
 * Draws a transition as a spline through its BENDING_POINTS, with a closed arrowhead at the last
 * point, and recolours both parts together when a selection changes. forge builds the two children
 * and then applies the unselected style, so select and getSelectedObjects depend on forge having
 * run first.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DSpline;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class FSMDEdge extends FSMDObject implements DSelectable {
  public static final DProperties.Key<List<Point>> BENDING_POINTS = new DProperties.Key<List<Point>>("FSMDEdge.BENDING_POINTS");
  public static final DProperties.Key<Integer> ARROW_SIZE = new DProperties.Key<Integer>("FSMDEdge.ARROW_SIZE");

  private DSpline spline;
  private DHeadClosedArrow arrowHead;

  @Override
  public void forge() {
    // At least two bending points are needed, since the arrow direction comes from the last two.
    List<Point> bendingPoints = getProperty(BENDING_POINTS);
    spline = new DSpline(bendingPoints);
    spline.setLineWidth(getProperty(LINE_WIDTH));
    spline.setLineStyle(getProperty(LINE_STYLE));
    spline.setLineCap(SWT.CAP_SQUARE);
    addChild(spline);
    // x1,y1 is the second-to-last point and x2,y2 the tip. Example: from (10, 0) to (10, 20) the
    // segment is vertical, so the tip becomes (10, 23). From (0, 5) to (-8, 5) it is horizontal,
    // so the tip becomes (-11, 5). Diagonal segments keep the tip where it is.
    int x2 = bendingPoints.get(bendingPoints.size() - 1).x;
    int y2 = bendingPoints.get(bendingPoints.size() - 1).y;
    int x1 = bendingPoints.get(bendingPoints.size() - 2).x;
    int y1 = bendingPoints.get(bendingPoints.size() - 2).y;
    // on axis-aligned segments the arrow tip is pushed 3 pixels further along the segment
    if (x2 - x1 == 0)
      arrowHead = new DHeadClosedArrow(getProperty(ARROW_SIZE), x2, y2 + 3 * Integer.signum(y2 - y1), x1, y1);
    else
      if (y2 - y1 == 0)
        arrowHead = new DHeadClosedArrow(getProperty(ARROW_SIZE), x2 + 3 * Integer.signum(x2 - x1), y2, x1, y1);
      else
        arrowHead = new DHeadClosedArrow(getProperty(ARROW_SIZE), x2, y2, x1, y1);
    addChild(arrowHead);

    // Applies the base LINE_COLOR and LINE_WIDTH to both children; before this call the arrowhead
    // has no colour set at all.
    select(false, "MAIN_SELECTION");
  }

  @Override
  public void select(boolean selected, String selectionName) {
  	// Colour and width are chosen once and given to the spline and the arrowhead alike. The
  	// arrowhead fill takes the line colour too, so it is drawn solid in that colour.
  	RGBV lineColor = null;
  	int lineWidth = 0;
  	
    if ("MAIN_SELECTION".equals(selectionName)) {
    	lineColor = selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR);
    	lineWidth = selected ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH);			
    } else 	if (DRIVER.equals(selectionName)) {
			lineColor = selected ? getProperty(SELECTED_DRIVER_LINE_COLOR) : getProperty(LINE_COLOR);
			lineWidth = selected ? getProperty(SELECTED_DRIVER_LINE_WIDTH) : getProperty(LINE_WIDTH);			
		} else if (LOAD.equals(selectionName)) {
			lineColor = selected ? getProperty(SELECTED_LOAD_LINE_COLOR) : getProperty(LINE_COLOR);
			lineWidth = selected ? getProperty(SELECTED_LOAD_LINE_WIDTH) : getProperty(LINE_WIDTH);			
		} else if (DRIVER_AND_LOAD.equals(selectionName)) {
			lineColor = selected ? getProperty(SELECTED_DRIVER_AND_LOAD_LINE_COLOR) : getProperty(LINE_COLOR);
			lineWidth = selected ? getProperty(SELECTED_DRIVER_AND_LOAD_LINE_WIDTH) : getProperty(LINE_WIDTH);
		} 
   
    spline.setLineColor(lineColor);		
    spline.setLineWidth(lineWidth);
    
    arrowHead.setLineColor(lineColor);		
    arrowHead.setFillColor(lineColor);		
    arrowHead.setLineWidth(lineWidth);
  }

  @Override
  public List<DObject> getSelectedObjects() {
    List<DObject> selectedObjects = new ArrayList<DObject>();
    selectedObjects.add(spline);
    selectedObjects.add(arrowHead);
    return selectedObjects;
  }
}
