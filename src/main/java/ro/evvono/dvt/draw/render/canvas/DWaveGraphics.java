/*
 * Turns each DGraphics call into Instruction builders appended to one Instructions builder,
 * instead of painting. The font, width, cap, join and color setters only update fields. Each
 * drawing call then copies the current fields into its own instruction through stroke and fill, so
 * a setter affects only drawings made after it. Clipping and line style are the exceptions: each
 * is recorded at once as an instruction of its own, in call order. Callers read the result through
 * getInstructions.
 */
package ro.evvono.dvt.draw.render.canvas;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.render.DGraphics;
import ro.evvono.dvt.draw.render.DQuality;
import ro.evvono.dvt.draw.utils.AWTUtils;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Records drawing calls of the waveform viewer as an ordered list of {@link Instruction} messages
 * instead of painting pixels; the instructions are the ones {@link DCanvasGraphics} writes as
 * JSON. Attributes not known yet (no font or cap set) are left out of the message.
 */
public class DWaveGraphics implements DGraphics {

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
     * One builder for the whole lifetime of this object; every recorded instruction is appended
     * here in call order.
     */
    private final Instructions.Builder instructions = Instructions.newBuilder();

    /**
     * Added to the y of every drawText so the emitted y is the text baseline.
     */
    private int fontAscent;
    /**
     * Stays 0 until setLineWidth is called, and that 0 is still written into stroked instructions.
     */
    private int lineWidth;
    /**
     * These stay null until first set, and a null attribute is left out of the instruction rather
     * than written.
     */
    private String fontName;
    private String fontWeight;
    private String foreground;
    private String background;
    private String lineCap;
    private String lineJoin;

    public DWaveGraphics(Rectangle bounds) {
        this.bounds = bounds;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public void setClipping(int x, int y, int width, int height) {
        // Recorded immediately under the name setContentBounds, unlike the font, width, cap, join
        // and color setters, which only change fields.
        instructions.addInstruction(Instruction.newBuilder().setInstruction("setContentBounds").setX(x).setY(y)
                .setWidth(width).setHeight(height));
    }

    @Override
    public void setFont(FontData fontData) {
        // Only a style of exactly NORMAL or BOLD changes the weight; any other style, such as
        // ITALIC or BOLD|ITALIC, keeps the weight from the previous call, or null if there was
        // none.
        int style = fontData.getStyle();
        if (style == SWT.NORMAL) {
            fontWeight = FONT_NORMAL;
        } else if (style == SWT.BOLD) {
            fontWeight = FONT_BOLD;
        }
        fontName = fontData.getName();
        // Measured now, with SWT on the UI thread or AWT elsewhere, and added to the y of each
        // later drawText.
        fontAscent = FontFactory.getInstance().fontAscent(fontData);
    }

    @Override
    public void setLineWidth(int width) {
        lineWidth = width;
    }

    @Override
    public void setLineCap(int cap) {
        // A cap value outside the three SWT constants leaves the previous cap in place; SWT's flat
        // cap is written as butt.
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
        // As with caps, an unknown join value keeps the previous one.
        if (join == SWT.JOIN_MITER) {
            lineJoin = JOIN_MITER;
        } else if (join == SWT.JOIN_ROUND) {
            lineJoin = JOIN_ROUND;
        } else if (join == SWT.JOIN_BEVEL) {
            lineJoin = JOIN_BEVEL;
        }
    }

    /**
     * The dash pattern becomes its own instruction, such as "[4, 2]"; "[]" is a solid line.
     */
    @Override
    public void setLineStyle(int style) {
        float[] floatValues = AWTUtils.convertSWTLineStyleToAWTDashPattern(style);
        // A null pattern gives an empty array, written as "[]"; each dash length is truncated to
        // int, so 4.5 becomes 4.
        int[] lineStyle = new int[floatValues != null ? floatValues.length : 0];
        for (int i = 0; i < lineStyle.length; i++) {
            lineStyle[i] = (int) floatValues[i];
        }
        instructions.addInstruction(
                Instruction.newBuilder().setInstruction("setLineStyle").setLineStyle(Arrays.toString(lineStyle)));
    }

    @Override
    public void setForeground(RGB rgb) {
        // Lower-case hex with two digits per channel, e.g. RGB(255, 128, 0) gives "#ff8000".
        foreground = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    @Override
    public void setBackground(RGB rgb) {
        background = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // The instruction name here is "d"; the stroke state is copied in, but no fill color.
        add(stroke(Instruction.newBuilder().setInstruction("d").setX1(x1).setY1(y1).setX2(x2).setY2(y2)));
    }

    @Override
    public void drawPolyline(int[] points) {
        add(stroke(Instruction.newBuilder().setInstruction("drawPolyline").setPoints(Arrays.toString(points))));
    }

    @Override
    public void drawPath(int[] points) {
        add(stroke(Instruction.newBuilder().setInstruction("drawPath").setPoints(Arrays.toString(points))));
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        add(stroke(Instruction.newBuilder().setInstruction("drawArc").setX(x).setY(y).setWidth(width).setHeight(height)
                .setStartAngle(startAngle).setArcAngle(arcAngle)));
    }

    @Override
    public void drawPolygon(int[] points) {
        // drawPolygon and fillPolygon both carry stroke and fill colors, so only the instruction
        // name tells them apart.
        add(fill(stroke(Instruction.newBuilder().setInstruction("drawPolygon").setPoints(Arrays.toString(points)))));
    }

    @Override
    public void fillPolygon(int[] points) {
        add(fill(stroke(Instruction.newBuilder().setInstruction("fillPolygon").setPoints(Arrays.toString(points)))));
    }

    @Override
    public void drawRectangle(int x, int y, int width, int height) {
        add(fill(stroke(box("drawRectangle", x, y, width, height))));
    }

    @Override
    public void fillRectangle(int x, int y, int width, int height, String url) {
        // The url parameter is not recorded.
        add(fill(stroke(box("fillRectangle", x, y, width, height))));
    }

    @Override
    public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        add(fill(stroke(box("drawRoundRectangle", x, y, width, height).setArcWidth(arcWidth).setArcHeight(arcHeight))));
    }

    @Override
    public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        add(fill(stroke(box("fillRoundRectangle", x, y, width, height).setArcWidth(arcWidth).setArcHeight(arcHeight))));
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        add(fill(stroke(box("drawOval", x, y, width, height))));
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        add(fill(stroke(box("fillOval", x, y, width, height))));
    }

    /**
     * Text is filled with the foreground and carries no stroke.
     */
    @Override
    public void drawText(String text, int x, int y, int width, int height) {
        // With y = 20 and an ascent of 11 the emitted y is 31; before any setFont the ascent is 0
        // and y passes unchanged.
        Instruction.Builder drawText = box("drawText", x, y + fontAscent, width, height).setText(text);
        if (fontWeight != null) {
            drawText.setFontWeight(fontWeight);
        }
        if (fontName != null) {
            drawText.setFontName(fontName);
        }
        // The foreground is written as the fill color, and no line width, cap or join is added.
        if (foreground != null) {
            drawText.setFillColor(foreground);
        }
        add(drawText);
    }

    @Override
    public void updateState(int stateFlags) {
        // nothing
    }

    @Override
    public DQuality getQuality() {
        // Reports SUPER regardless of any target, since no pixels are painted here.
        return DQuality.SUPER;
    }

    @Override
    public void dispose() {
        // nothing
    }

    /**
     * @return the recorded instructions; later drawing calls still add to it
     */
    public Instructions.Builder getInstructions() {
        return instructions;
    }

    private void add(Instruction.Builder instruction) {
        instructions.addInstruction(instruction);
    }

    private static Instruction.Builder box(String name, int x, int y, int width, int height) {
        return Instruction.newBuilder().setInstruction(name).setX(x).setY(y).setWidth(width).setHeight(height);
    }

    private Instruction.Builder fill(Instruction.Builder instruction) {
        // The background is written as the fill color only once one has been set.
        if (background != null) {
            instruction.setFillColor(background);
        }
        return instruction;
    }

    /**
     * Snapshots the current stroke state into the instruction.
     */
    private Instruction.Builder stroke(Instruction.Builder instruction) {
        if (foreground != null) {
            instruction.setStrokeColor(foreground);
        }
        if (lineCap != null) {
            instruction.setCap(lineCap);
        }
        if (lineJoin != null) {
            instruction.setJoin(lineJoin);
        }
        // The line width is set unconditionally, unlike color, cap and join; the builder is
        // returned so calls nest as fill(stroke(...)).
        return instruction.setLineWidth(lineWidth);
    }
}
