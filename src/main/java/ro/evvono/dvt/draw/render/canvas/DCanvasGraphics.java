/*
 * Records drawing calls as a JSON array of instruction objects, each naming its operation under
 * the "instruction" key, so another side can replay them on its own canvas. Setters for font,
 * colours, line width, cap and join only store state; each later shape instruction copies the
 * state current at the time of its call. The order of calls therefore matters: state must be set
 * before the shapes that use it. setClipping and setLineStyle behave differently and append their
 * own instructions at once, so their position in the array carries their meaning. Nothing is
 * rendered here; getInstructions hands out the accumulated array.
 */
package ro.evvono.dvt.draw.render.canvas;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.render.DGraphics;
import ro.evvono.dvt.draw.render.DQuality;
import ro.evvono.dvt.draw.utils.AWTUtils;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

public class DCanvasGraphics implements DGraphics {

    /**
     * Key names of the emitted JSON objects; the replaying side reads these exact strings.
     */
    private static final String INSTR = "instruction";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String X1 = "x1";
    private static final String Y1 = "y1";
    private static final String X2 = "x2";
    private static final String Y2 = "y2";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String STROKE_COLOR = "strokeColor";
    private static final String FILL_COLOR = "fillColor";
    private static final String POINTS = "points";
    private static final String CAP = "lineCap";
    private static final String JOIN = "lineJoin";
    private static final String LINE_WIDTH = "lineWidth";
    private static final String LINE_STYLE = "lineStyle";
    private static final String ARC_ANGLE = "arcAngle";
    private static final String ARC_WIDTH = "arcWidth";
    private static final String ARC_HEIGHT = "arcHeight";
    private static final String START_ANGLE = "startAngle";
    private static final String TEXT = "text";
    private static final String FONT_NAME = "fontName";
    private static final String FONT_WEIGHT = "fontWeight";
    /**
     * Values for cap, join and weight, spelled as the HTML canvas 2D context spells its lineCap,
     * lineJoin and font weight values.
     */
    private static final String CAP_BUTT = "butt";
    private static final String CAP_ROUND = "round";
    private static final String CAP_SQUARE = "square";
    private static final String JOIN_BEVEL = "bevel";
    private static final String JOIN_MITER = "miter";
    private static final String JOIN_ROUND = "round";
    private static final String FONT_NORMAL = "normal";
    private static final String FONT_BOLD = "bold";

    private final Rectangle bounds;
    /**
     * Grows by one object per recording call and is never cleared, so every instruction from the
     * object's lifetime stays in order.
     */
    private JsonArray instructions = new JsonArray();

    /**
     * Drawing state copied into later instructions; string fields that were never set are written
     * as JSON null by Gson, and lineWidth starts at 0.
     */
    private int fontAscent;
    private int lineWidth;
    private String fontName;
    private String fontWeight;
    private String foreground;
    private String background;
    private String lineCap;
    private String lineJoin;

    public DCanvasGraphics(Rectangle bounds) {
        this.bounds = bounds;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public void setClipping(int x, int y, int width, int height) {
        // Clipping is not applied here but recorded as a setContentBounds instruction in sequence,
        // so only the instructions after it are meant to be affected.
        JsonObject setContentBounds = new JsonObject();
        setContentBounds.addProperty(INSTR, "setContentBounds");
        setContentBounds.addProperty(X, x);
        setContentBounds.addProperty(Y, y);
        setContentBounds.addProperty(WIDTH, width);
        setContentBounds.addProperty(HEIGHT, height);
        instructions.add(setContentBounds);
    }

    @Override
    public void setFont(FontData fontData) {
        int style = fontData.getStyle();
        // Only an exact NORMAL or BOLD style changes the weight; a combined style such as BOLD
        // with ITALIC matches neither and keeps the previous weight, or null if none was set.
        if (style == SWT.NORMAL) {
            fontWeight = FONT_NORMAL;
        } else if (style == SWT.BOLD) {
            fontWeight = FONT_BOLD;
        }
        fontName = fontData.getName();
        // The ascent is kept so that drawText can turn a top-left y into a baseline y.
        fontAscent = FontFactory.getInstance().fontAscent(fontData);
    }

    @Override
    public void setLineWidth(int width) {
        lineWidth = width;
    }

    @Override
    public void setLineCap(int cap) {
        // SWT's flat cap maps to the canvas name "butt"; a value that matches none of the three
        // cases leaves the previous cap in place.
        if (cap == SWT.CAP_FLAT) {
            lineCap = CAP_BUTT;
        } else if (cap == SWT.CAP_ROUND) {
            lineCap = CAP_ROUND;
        } else if (cap == SWT.CAP_SQUARE) {
            lineCap = CAP_SQUARE;
        }
    }

    @Override
    public void setLineJoin(int join) {
        // A value that matches none of the three cases leaves the previous join in place.
        if (join == SWT.JOIN_MITER) {
            lineJoin = JOIN_MITER;
        } else if (join == SWT.JOIN_ROUND) {
            lineJoin = JOIN_ROUND;
        } else if (join == SWT.JOIN_BEVEL) {
            lineJoin = JOIN_BEVEL;
        }
    }

    @Override
    public void setLineStyle(int style) {
        // The SWT style becomes an AWT dash pattern whose float lengths are cast to int, which
        // truncates, so 3.7 becomes 3.
        float[] floatValues = AWTUtils.convertSWTLineStyleToAWTDashPattern(style);
        int[] lineStyle;
        if (floatValues != null) {
            lineStyle = new int[floatValues.length];
            for (int i = 0; i < floatValues.length; i++) {
                lineStyle[i] = (int) floatValues[i];
            }
        } else {
            // No pattern becomes an empty array, which is written as "[]", meaning a solid line.
            lineStyle = new int[]{};
        }
        JsonObject setLineStyle = new JsonObject();
        setLineStyle.addProperty(INSTR, "setLineStyle");
        // The pattern is stored as a string such as "[6, 2]", not as a JSON array, so the reader
        // has to parse it.
        setLineStyle.addProperty(LINE_STYLE, Arrays.toString(lineStyle));
        instructions.add(setLineStyle);
    }

    @Override
    public void setForeground(RGB rgb) {
        // Produces lowercase two-digit hex, so red 255, green 128, blue 0 becomes "#ff8000".
        foreground = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    @Override
    public void setBackground(RGB rgb) {
        // The hex string is built from the rgb fields as they stand after the invertRGB call.
        ColorFactory.getInstance().invertRGB(rgb);
        background = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        JsonObject drawLine = new JsonObject();
        // A line is recorded under the short instruction name "d", with its two endpoints and the
        // current stroke attributes.
        drawLine.addProperty(INSTR, "d");
        drawLine.addProperty(X1, x1);
        drawLine.addProperty(Y1, y1);
        drawLine.addProperty(X2, x2);
        drawLine.addProperty(Y2, y2);
        setStrokeAttrs(drawLine);
        instructions.add(drawLine);
    }

    @Override
    public void drawPolyline(int[] points) {
        JsonObject drawPolyline = new JsonObject();
        drawPolyline.addProperty(INSTR, "drawPolyline");
        // Points are written with Arrays.toString, for example "[0, 0, 10, 5]" for two x,y pairs,
        // and a null array becomes the string "null".
        drawPolyline.addProperty(POINTS, Arrays.toString(points));
        setStrokeAttrs(drawPolyline);
        instructions.add(drawPolyline);
    }

    @Override
    public void drawPath(int[] points) {
        JsonObject drawPath = new JsonObject();
        drawPath.addProperty(INSTR, "drawPath");
        drawPath.addProperty(POINTS, Arrays.toString(points));
        setStrokeAttrs(drawPath);
        instructions.add(drawPath);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Only geometry and angles are recorded, in the units the caller gives; unlike the other
        // shapes, no colour or stroke keys are added.
        JsonObject drawArc = new JsonObject();
        drawArc.addProperty(INSTR, "drawArc");
        drawArc.addProperty(X, x);
        drawArc.addProperty(Y, y);
        drawArc.addProperty(WIDTH, width);
        drawArc.addProperty(HEIGHT, height);
        drawArc.addProperty(START_ANGLE, startAngle);
        drawArc.addProperty(ARC_ANGLE, arcAngle);
        instructions.add(drawArc);
    }

    @Override
    public void drawPolygon(int[] points) {
        JsonObject drawPolygon = new JsonObject();
        drawPolygon.addProperty(INSTR, "drawPolygon");
        drawPolygon.addProperty(POINTS, Arrays.toString(points));
        // Outlined shapes carry the current background as fillColor as well as the stroke
        // attributes, the same as their fill variants.
        drawPolygon.addProperty(FILL_COLOR, background);
        setStrokeAttrs(drawPolygon);
        instructions.add(drawPolygon);
    }

    @Override
    public void fillPolygon(int[] points) {
        JsonObject fillPolygon = new JsonObject();
        fillPolygon.addProperty(INSTR, "fillPolygon");
        fillPolygon.addProperty(POINTS, Arrays.toString(points));
        fillPolygon.addProperty(FILL_COLOR, background);
        setStrokeAttrs(fillPolygon);
        instructions.add(fillPolygon);
    }

    @Override
    public void drawRectangle(int x, int y, int width, int height) {
        JsonObject drawRectangle = new JsonObject();
        drawRectangle.addProperty(INSTR, "drawRectangle");
        drawRectangle.addProperty(X, x);
        drawRectangle.addProperty(Y, y);
        drawRectangle.addProperty(WIDTH, width);
        drawRectangle.addProperty(HEIGHT, height);
        drawRectangle.addProperty(FILL_COLOR, background);
        setStrokeAttrs(drawRectangle);
        instructions.add(drawRectangle);
    }

    @Override
    public void fillRectangle(int x, int y, int width, int height, String id) {
        // Records the rectangle with the current background as fill and the current stroke
        // attributes.
        JsonObject fillRectangle = new JsonObject();
        fillRectangle.addProperty(INSTR, "fillRectangle");
        fillRectangle.addProperty(X, x);
        fillRectangle.addProperty(Y, y);
        fillRectangle.addProperty(WIDTH, width);
        fillRectangle.addProperty(HEIGHT, height);
        fillRectangle.addProperty(FILL_COLOR, background);
        setStrokeAttrs(fillRectangle);
        instructions.add(fillRectangle);
    }

    @Override
    public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        JsonObject drawRoundRectangle = new JsonObject();
        drawRoundRectangle.addProperty(INSTR, "drawRoundRectangle");
        drawRoundRectangle.addProperty(X, x);
        drawRoundRectangle.addProperty(Y, y);
        drawRoundRectangle.addProperty(WIDTH, width);
        drawRoundRectangle.addProperty(HEIGHT, height);
        drawRoundRectangle.addProperty(ARC_WIDTH, arcWidth);
        drawRoundRectangle.addProperty(ARC_HEIGHT, arcHeight);
        drawRoundRectangle.addProperty(FILL_COLOR, background);
        setStrokeAttrs(drawRoundRectangle);
        instructions.add(drawRoundRectangle);
    }

    @Override
    public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        JsonObject fillRoundRectangle = new JsonObject();
        fillRoundRectangle.addProperty(INSTR, "fillRoundRectangle");
        fillRoundRectangle.addProperty(X, x);
        fillRoundRectangle.addProperty(Y, y);
        fillRoundRectangle.addProperty(WIDTH, width);
        fillRoundRectangle.addProperty(HEIGHT, height);
        fillRoundRectangle.addProperty(ARC_WIDTH, arcWidth);
        fillRoundRectangle.addProperty(ARC_HEIGHT, arcHeight);
        fillRoundRectangle.addProperty(FILL_COLOR, background);
        setStrokeAttrs(fillRoundRectangle);
        instructions.add(fillRoundRectangle);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        JsonObject drawOval = new JsonObject();
        drawOval.addProperty(INSTR, "drawOval");
        drawOval.addProperty(X, x);
        drawOval.addProperty(Y, y);
        drawOval.addProperty(WIDTH, width);
        drawOval.addProperty(HEIGHT, height);
        drawOval.addProperty(FILL_COLOR, background);
        setStrokeAttrs(drawOval);
        instructions.add(drawOval);
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        JsonObject fillOval = new JsonObject();
        fillOval.addProperty(INSTR, "fillOval");
        fillOval.addProperty(X, x);
        fillOval.addProperty(Y, y);
        fillOval.addProperty(WIDTH, width);
        fillOval.addProperty(HEIGHT, height);
        fillOval.addProperty(FILL_COLOR, background);
        setStrokeAttrs(fillOval);
        instructions.add(fillOval);
    }

    @Override
    public void drawText(String text, int x, int y, int width, int height) {
        // The text is recorded with the current font name, font weight and foreground colour.
        JsonObject drawText = new JsonObject();
        drawText.addProperty(INSTR, "drawText");
        drawText.addProperty(TEXT, text);
        drawText.addProperty(X, x);
        // The caller's y is the top of the text box; adding the ascent gives the baseline, so y 10
        // with ascent 12 is emitted as 22.
        drawText.addProperty(Y, y + fontAscent);
        drawText.addProperty(WIDTH, width);
        drawText.addProperty(FONT_WEIGHT, fontWeight);
        drawText.addProperty(HEIGHT, height);
        drawText.addProperty(FONT_NAME, fontName);
        // Text uses the foreground colour as its fill and gets no stroke attributes.
        drawText.addProperty(FILL_COLOR, foreground);
        instructions.add(drawText);
    }

    @Override
    public void updateState(int iState) {

    }

    @Override
    public DQuality getQuality() {
        // Always reports the highest quality level, whatever state has been set.
        return DQuality.SUPER;
    }

    @Override
    public void dispose() {

    }

    /**
     * Returns the live array itself, so instructions recorded afterwards also appear in the array
     * already handed out.
     */
    public JsonArray getInstructions() {
        return instructions;
    }

    /**
     * Adds the stroke keys shared by the outlined and filled shapes, using the state current at
     * this call, so changing state later does not alter instructions already recorded.
     */
    private void setStrokeAttrs(JsonObject obj) {
        obj.addProperty(STROKE_COLOR, foreground);
        obj.addProperty(CAP, lineCap);
        obj.addProperty(JOIN, lineJoin);
        obj.addProperty(LINE_WIDTH, lineWidth);
    }

}
