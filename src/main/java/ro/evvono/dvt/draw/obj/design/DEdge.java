/*
 * Builds an edge drawing from its properties: create() reads the bending points, type, arrow
 * sizes, junction points and line styling, and adds a DLine, closed arrowheads and junction
 * circles as children. DSelectableEdge adds selection by recoloring and rewidthing all those parts
 * from either the plain or the SELECTED_ properties. For implicit-signal connections with labels
 * it draws only a short horizontal line under each label. Properties must be set before create(),
 * and select needs the line that create() makes.
 */
package ro.evvono.dvt.draw.obj.design;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.rendering.NLDefaultRenderingConstants;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DLabel.DSelectableLabel;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class DEdge extends DDesignObject {

    /**
     * NONE draws the bare line, DIRECTED adds one arrowhead at the last bending point, and
     * UNDIRECTED adds a second one at the first point.
     */
    public enum Type {
        NONE, DIRECTED, UNDIRECTED
    }

    // KIELER-specific properties:

    public static final DProperties.Key<List<Point>> BENDING_POINTS = new DProperties.Key<List<Point>>("DEdge.BENDING_POINTS");
    public static final DProperties.Key<List<Point>> JUNCTION_POINTS = new DProperties.Key<List<Point>>("DEdge.JUNCTION_POINTS");
    public static final DProperties.Key<Integer> SOURCE_ARROW_SIZE = new DProperties.Key<Integer>("DEdge.SOURCE_ARROW_SIZE");
    public static final DProperties.Key<Integer> TARGET_ARROW_SIZE = new DProperties.Key<Integer>("DEdge.TARGET_ARROW_SIZE");
    public static final DProperties.Key<Type> TYPE = new DProperties.Key<Type>("DEdge.TYPE");

    private DLine line;
    private List<DHeadClosedArrow> arrowHeads;
    private List<DOval> junctionCircles;

    // =========================================================================

    // KIELER-specific fields
    private static final int JUNCTION_SIZE = 4;

    public static class DSelectableEdge extends DEdge implements DSelectable {

        /**
         * Pixels per label character, used to estimate the label's width; a 10-character label
         * gives a 48.5-pixel line.
         */
        private static final double IMPLICIT_EDGE_LENGTH_MULTIPLIER = 4.85;
        private List<DSelectableLabel> labels;

        @Override
        public void select(boolean select, String focus) {
            RGBV lineColor = select ? getProperty(DDesignObject.SELECTED_LINE_COLOR) : getProperty(DDesignObject.LINE_COLOR);
            int lineWidth = select ? getProperty(DDesignObject.SELECTED_LINE_WIDTH) : getProperty(DDesignObject.LINE_WIDTH);
            super.line.setLineColor(lineColor);
            super.line.setLineWidth(lineWidth);
            // The lists are null when create() took the implicit-signal path, which builds only
            // the line.
            if (super.arrowHeads != null)
                for (DHeadClosedArrow arrowHead : super.arrowHeads) {
                    arrowHead.setLineColor(lineColor);
                    arrowHead.setFillColor(lineColor);
                    arrowHead.setLineWidth(lineWidth);
                }
            if (super.junctionCircles != null)
                for (DOval junctionCircle : super.junctionCircles) {
                    junctionCircle.setLineColor(lineColor);
                    junctionCircle.setFillColor(lineColor);
                    junctionCircle.setLineWidth(lineWidth);
                }
        }

        @Override
        public List<DObject> getSelectedObjects() {
            // A fresh list each call, holding the line and any arrowheads and circles; labels are
            // not included.
            List<DObject> selectedObjects = new ArrayList<DObject>();
            selectedObjects.add(super.line);
            if (super.arrowHeads != null)
                selectedObjects.addAll(super.arrowHeads);
            if (super.junctionCircles != null)
                selectedObjects.addAll(super.junctionCircles);
            return selectedObjects;
        }

        @Override
        public void create() {
            NLAbstractBase nlObject = KLayDrawUtils.getNLObject(this);
            // labels is only non-null after addLabel or getLabels was called, so this path needs
            // the labels attached before create(); with an empty list no child is added.
            if (nlObject instanceof NLConnection && ((NLConnection)nlObject).isImplicitSignal() && labels != null){
                // Special case of not drawing the edge itself for implicit signals, as we already have the label text;
                // an underlying line is used to support selection and to show tooltip in case of mouse-over
                for (DSelectableLabel label : labels) {
                    addLabelUnderlyingLine(label);
                }
            } else {
                super.create();
                // super.create() colors only the line, so this unselected pass is what gives
                // arrowheads and circles the line color, fill and width.
                select(false,"MAIN_SELECTION");
            }                      
        }

        public List<DSelectableLabel> getLabels() {
            if (labels == null) {
                labels = new ArrayList<DSelectableLabel>();
            }
            return labels;
        }

        public void addLabel(DSelectableLabel label) {
            if (labels == null) {
                labels = new ArrayList<DSelectableLabel>();
            }
            labels.add(label);
        }
        
        private void addLabelUnderlyingLine(DSelectableLabel label) {

            List<Point> bendingPoints = getProperty(DEdge.BENDING_POINTS);
            
            // Construct a horizontal underlying line starting at the last bending point, as wide as the label
            Point lastPoint = bendingPoints.get(bendingPoints.size() - 1);
            // Needs at least two bending points. For example, last point (100, 50), previous (60,
            // 50) and label "clk" give deltaX 40 and shift 3 × 4.85 = 14.55, so the line runs from
            // x 100 back to (int) 85.45 = 85. A vertical last segment gives shift 0 and a
            // zero-length line.
            int deltaX = lastPoint.x - bendingPoints.get(bendingPoints.size() - 2).x;
            // Width estimated from the label length, shifted on x against the direction of the last segment
            double shift = IMPLICIT_EDGE_LENGTH_MULTIPLIER * label.getSearchText().length() * Integer.signum(deltaX);
            Point startPoint = new Point(lastPoint.x, lastPoint.y);
            Point endPoint = new Point((int)(startPoint.x - shift), startPoint.y);
            bendingPoints = Arrays.asList(startPoint, endPoint);
            
            // Each label adds another child line, and the field keeps only the latest one, which
            // is the one select and getSelectedObjects act on.
            super.line = new DLine(bendingPoints);            
            super.line.setLineWidth(getProperty(DDesignObject.LINE_WIDTH));
            super.line.setLineStyle(getProperty(DDesignObject.LINE_WIDTH));
            // This black is overwritten by LINE_COLOR when select(false) runs below.
            super.line.setLineColor(new RGBV(NLDefaultRenderingConstants.BLACK, true));
            super.line.setLineCap(SWT.CAP_SQUARE);
            addChild(super.line);
            select(false,"MAIN_SELECTION");
        }        
    }

    // =========================================================================

    @Override
    public void create() {
        // Requires BENDING_POINTS and JUNCTION_POINTS to be set; DIRECTED and UNDIRECTED also need
        // at least two bending points and the matching arrow-size properties.
        List<Point> bendingPoints = getProperty(BENDING_POINTS);
        line = new DLine(bendingPoints);
        line.setLineWidth(getProperty(DDesignObject.LINE_WIDTH));
        line.setLineStyle(getProperty(DDesignObject.LINE_STYLE));
        line.setLineColor(getProperty(DDesignObject.LINE_COLOR));
        line.setLineCap(SWT.CAP_SQUARE);
        addChild(line);
        arrowHeads = new ArrayList<DHeadClosedArrow>();
        Type type = getProperty(TYPE);
        if (type == Type.DIRECTED || type == Type.UNDIRECTED) {
            // The tip is the last point and the direction comes from the point before it. Only x
            // is shifted, so with last (100, 50) and previous (60, 50) the tip sits at (103, 50),
            // and a vertical segment gets no shift.
            int x1 = bendingPoints.get(bendingPoints.size() - 1).x;
            int y1 = bendingPoints.get(bendingPoints.size() - 1).y;
            int x2 = bendingPoints.get(bendingPoints.size() - 2).x;
            int y2 = bendingPoints.get(bendingPoints.size() - 2).y;
            // Move the arrow tip 3 pixels further along the direction of the last segment
            arrowHeads.add(new DHeadClosedArrow(getProperty(TARGET_ARROW_SIZE), x1 + 3 * Integer.signum(x1 - x2), y1, x2, y2));
        }
        if (type == Type.UNDIRECTED) {
            int x1 = bendingPoints.get(0).x;
            int y1 = bendingPoints.get(0).y;
            int x2 = bendingPoints.get(1).x;
            int y2 = bendingPoints.get(1).y;
            // Move the arrow tip 3 pixels further along the direction of the first segment, towards the source
            arrowHeads.add(new DHeadClosedArrow(getProperty(SOURCE_ARROW_SIZE), x1 + 3 * Integer.signum(x1 - x2), y1, x2, y2));
        }
        // addChild and addChildren mark bounds dirty, so the group's cached bounds are recomputed
        // to cover the arrowheads and circles on the next getBounds.
        addChildren(arrowHeads);
        junctionCircles = new ArrayList<DOval>();
        List<Point> junctionPoints = getProperty(JUNCTION_POINTS);
        for (Point junctionPoint : junctionPoints) {
            // Each junction point gets a circle of JUNCTION_SIZE; an empty list adds none.
            junctionCircles.add(new DOval(JUNCTION_SIZE, junctionPoint));
        }
        addChildren(junctionCircles);
    }

}
