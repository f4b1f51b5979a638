/*
 * Adapts the DGraphics drawing interface, which takes SWT types, to the AWT-style DSVGGraphics2D
 * canvas. The font, line and color setters only store converted AWT values in public fields.
 * Nothing reaches the canvas until updateState is called with the matching state bits, so callers
 * set state, call updateState, and then draw. Drawing calls are forwarded to the canvas, and
 * getSVGDocument serializes it at the end. When id marking is on, filled rectangles and text are
 * tagged with "rect_" plus the current counter so they can be matched in the output.
 */
package ro.evvono.dvt.draw.render.svg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DGraphics;
import ro.evvono.dvt.draw.render.DQuality;
import ro.evvono.dvt.draw.utils.AWTUtils;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Implementation of a {@link DGraphics} object for generating SVG images
 */
public class DSVGGraphics implements DGraphics {
  /**
   * Returned by getBounds; its width and height also set the SVG canvas size.
   */
  private final Rectangle bounds;

  /**
   * Only callers move this counter, through incrementRectangleID, setRectangleID or resetMarkerID;
   * drawing never changes it.
   */
  private int rectangleID = 0;
  
  /**
   * When false, fillRectangle and drawText pass a null id and no id attribute is written.
   */
  private boolean markRectanglesWithID;
  
  /**
   * When true, getSVGDocument embeds the font CSS in the SVG instead of returning it as a second
   * string.
   */
  private final boolean embedFonts;

  private final DSVGGraphics2D gc;

  public DSVGGraphics(Rectangle bounds, boolean embedFonts, boolean registerId) {
    this.bounds = bounds;
    this.embedFonts = embedFonts;

    gc = new DSVGGraphics2D();
    gc.setSVGCanvasSize(new Dimension(this.bounds.width, this.bounds.height));
    this.markRectanglesWithID = registerId;
  }
  
  /** increments the current rectangle id */
  public void incrementRectangleID() {
    // Wraps before overflow: at Integer.MAX_VALUE the id becomes 0 and then 1, so incremented ids
    // stay within 1..Integer.MAX_VALUE.
    if (rectangleID == Integer.MAX_VALUE) {
      rectangleID = 0;
    }
    rectangleID++;
  }
  
  /** resets the rectangle id maker */
  public void resetMarkerID() {
    rectangleID = 0;
  }
  
  /** @param rectangleID sets the new rectangle as the one passed as parameter*/
  public void setRectangleID(int rectangleID) {
    this.rectangleID = rectangleID;
  }
  
  /** @return the current rectangle id*/
  public int getRectangleID() {
    return rectangleID;
  }
  //+-----------------------------------------------
  // implement DGraphics
  //+-----------------------------------------------

  @Override
  public Rectangle getBounds() {
    return bounds;
  }

  /**
   * Clipping is ignored, so shapes outside the requested clip still appear in the SVG.
   */
  @Override
  public void setClipping(int x, int y, int width, int height) {
    // nothing
  }

  // text
  public int fontAscent;
  public Font font;

  @Override
  public void setFont(FontData fontData) {
    // The ascent is kept so drawText can move text from its top edge to the baseline.
    fontAscent = FontFactory.getInstance().fontAscent(fontData);
    font = FontFactory.getInstance().getAWTFont(fontData);
  }

  // line
  public int lineWidth;
  public int lineCap;
  public int lineJoin;
  public float[] lineStyle;

  @Override
  public void setLineWidth(int width) {
    lineWidth = width;
  }

  @Override
  public void setLineCap(int cap) {
    // Stored as the AWT constant, which is what the BasicStroke built in updateState expects.
    lineCap = AWTUtils.convertSWTLineCapToAWTLineCap(cap);
  }

  @Override
  public void setLineJoin(int join) {
    lineJoin = AWTUtils.convertSWTLineJoinToAWTLineJoin(join);
  }

  @Override
  public void setLineStyle(int style) {
    // Stored as a dash array for BasicStroke, which draws a solid line when the array is null.
    lineStyle = AWTUtils.convertSWTLineStyleToAWTDashPattern(style);
  }

  // colors
  public Color foreground;
  public Color background;

  @Override
  public void setForeground(RGB v) {
    foreground = AWTUtils.convertSWTRGBToAWTColor(v);
  }

  @Override
  public void setBackground(RGB v) {
    background = AWTUtils.convertSWTRGBToAWTColor(v);
  }

  @Override
  public void drawLine(int x1, int y1, int x2, int y2) {
    gc.drawLine(x1, y1, x2, y2);
  }

  @Override
  public void drawPolyline(int[] points) {
    AWTUtils.CoorinateArrays result = AWTUtils.convertToCoorinateArrays(points);
    gc.drawPolyline(result.getXCoordinates(), result.getYCoordinates(), result.getSize());
  }

  @Override
  public void drawPath(int[] points) {
    Path2D path = new GeneralPath();
    
    // Needs at least two values; the first pair is the start point.
    path.moveTo(points[0], points[1]);
    
    // Remaining values are consumed greedily: six make a cubic curve, four a quadratic and two a
    // line. For 12 values that is a move with 0-1, a cubic with 2-7 and a quadratic with 8-11.
    // With 9 values the cubic uses 2-7 and the single trailing value is dropped by the break.
    int i=2;
    while ( i < points.length) {
      if (points.length - i >= 6) {
        path.curveTo(points[i], points[i+1], points[i+2], points[i+3], points[i+4], points[i+5]);
        i+=6;
      } else if (points.length - i >= 4) {
          path.quadTo(points[i], points[i+1], points[i+2], points[i+3]);
          i+=4;
      } else if (points.length - i >= 2) {
          path.lineTo(points[i], points[i+1]);
          i+=2;
      } else {
        break;
      }
          
    }
    
    gc.draw(path);
  }

  @Override
  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    gc.drawArc(x, y, width, height, startAngle, arcAngle);
  }

  @Override
  public void drawPolygon(int[] points) {
    AWTUtils.CoorinateArrays result = AWTUtils.convertToCoorinateArrays(points);
    gc.drawPolygon(result.getXCoordinates(), result.getYCoordinates(), result.getSize());
  }

  @Override
  public void fillPolygon(int[] points) {
    AWTUtils.CoorinateArrays result = AWTUtils.convertToCoorinateArrays(points);
    gc.fillPolygon(result.getXCoordinates(), result.getYCoordinates(), result.getSize());
  }

  @Override
  public void drawRectangle(int x, int y, int width, int height) {
    gc.drawRect(x, y, width, height);
  }

  @Override
  public void fillRectangle(int x, int y, int width, int height, String url) {
    // The same tag is used by drawText, so a filled rectangle and the text drawn while the counter
    // is unchanged carry the same id.
    gc.fillRect(x, y, width, height, url, markRectanglesWithID ? "rect_" + String.valueOf(rectangleID) : null);
  }

  @Override
  public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    gc.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  @Override
  public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    gc.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  @Override
  public void drawOval(int x, int y, int width, int height) {
    gc.drawOval(x, y, width, height);
  }

  @Override
  public void fillOval(int x, int y, int width, int height) {
    gc.fillOval(x, y, width, height);
  }

  @Override
  public void drawText(String s, int x, int y, int width, int height) {
    // SVG places text by its baseline, so the ascent is added: y 10 with ascent 12 puts the
    // baseline at 22. setFont must have run first, because drawString reads the font's name.
    gc.drawString(s, x, y + fontAscent , width, height, font, markRectanglesWithID ? "rect_" + String.valueOf(rectangleID) : null);
  }

  /**
   * State bits: S_LINE applies the line stroke and foreground, S_FILL selects the background for
   * fills, S_TEXT the foreground for text. When S_FILL and S_TEXT are both set, foreground wins
   * because it is applied last.
   */
  @Override
  public void updateState(int state) {
    // line
    if ((DContext.S_LINE & state) != 0) {
      // Rebuilds the stroke on every call, keeping the current miter limit and using a dash phase
      // of 0; the cast assumes the canvas stroke is a BasicStroke.
      gc.setPaint(foreground);
      BasicStroke oldStroke = (BasicStroke) gc.getStroke();
      BasicStroke basicStroke = new BasicStroke(lineWidth, lineCap, lineJoin, oldStroke.getMiterLimit(),
          lineStyle, 0);
      gc.setStroke(basicStroke);
    }
    // fill
    if ((DContext.S_FILL & state) != 0) {
      gc.setPaint(background);
    }
    // font/foreground
    if ((DContext.S_TEXT & state) != 0) {
      gc.setPaint(foreground);
    }
  }
  
  @Override
  public DQuality getQuality() {
    return DQuality.SUPER;
  }

  @Override
  public void dispose() {
    // nothing
  }
  
  /** @return The final SVG Document of this graphics */
  public String[] getSVGDocument() {
    // A fonts writer exists only when fonts are not embedded; passing null tells stream to embed
    // the CSS instead.
    Writer out = new StringWriter();
    Writer fontsOut = null;
    if (!embedFonts) {
      fontsOut = new StringWriter();
    }
    
    try {
      gc.stream(out, fontsOut);
    } catch (IOException e) {
      // On failure the error is logged and whatever was written so far is still returned.
      DVTLogger.INSTANCE.logError(e);
    }
    
    // Returns one element when fonts are embedded, and two (the SVG, then the font CSS) otherwise.
    return fontsOut != null ?
        new String[]{out.toString(), fontsOut.toString()} : new String[]{out.toString()};
  }

}
