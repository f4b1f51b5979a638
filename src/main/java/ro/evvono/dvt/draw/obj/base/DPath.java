package ro.evvono.dvt.draw.obj.base;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.ColorFactory;

/**
 * Represents some path points connected by lines with given properties.
 * 
 */
public abstract class DPath extends DPrimitive {

    private RGB lineColor = ColorFactory.getInstance().getRGB(0, 0, 0);
    private int lineWidth = 1;
    private int lineCap = SWT.CAP_ROUND;
    private int lineJoin = SWT.JOIN_ROUND;
    private int lineStyle = SWT.LINE_SOLID;
    private boolean lineVisible = true;
    private boolean lineAutoScale = false;
    private double lineAutoScaleThreshold = 0.5d;

    // =========================================================================

    public void setLineColor(RGB color) {
        // Color and style do not affect bounds, so these setters leave the cache alone.
        this.lineColor = color;
    }

    /**
     * The line width widens the bounding box through the overflow, so the cached bounds must be
     * recomputed.
     */
    public void setLineWidth(int width) {
        this.lineWidth = width;
        setDirtyBounds();
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineCap(int cap) {
        this.lineCap = cap;
    }

    public void setLineJoin(int join) {
        this.lineJoin = join;
    }

    public void setLineStyle(int style) {
        this.lineStyle = style;
    }

    public void setLineVisible(boolean visible) {
        this.lineVisible = visible;
    }

    public boolean isLineVisible() {
        return lineVisible;
    }

    public void setLineAutoScale(boolean autoScale) {
        this.lineAutoScale = autoScale;
    }

    /**
     * Sets the color and the visibility together from one RGBV value.
     */
    public void setLineColor(RGBV color) {
        this.lineColor = color.getRGB();
        this.lineVisible = color.isVisible();
    }

    // =========================================================================

    @Override
    public void paint(DContext dc) {
        if (!lineVisible) {
            return;
        }
        // Without auto-scaling, a path that is too thin at the current scale is skipped by the
        // quality setting.
        if (!lineAutoScale && !dc.getQuality().isPathVisible(dc.getExpScale(), getLineWidth())) {
            return;
        }
        dc.setForeground(lineColor);
        // With auto-scaling below the threshold, the width grows as the zoom shrinks to stay
        // readable; e.g. width 2, threshold 0.5, scale 0.25 gives (int)(2*0.5/0.25) = 4.
        dc.setLineWidth(lineAutoScale && dc.getExpScale() < lineAutoScaleThreshold ? (int) (lineWidth * lineAutoScaleThreshold / dc.getExpScale()) : lineWidth);
        dc.setLineCap(lineCap);
        dc.setLineJoin(lineJoin);
        dc.setLineStyle(lineStyle);
        paintPath(dc);
    }

    /**
     * Paints only the path of the object (without anything else like fill color).
     */
    abstract protected void paintPath(DContext dc);

    // =========================================================================

    /**
     * Used to create the bounding box by widening the path line width before and after.
     */
    protected Rectangle computeBoundsWithLineWidthOverflow(int x, int y, int width, int height) {
        int lwo = getLineWidthOverflow();
        // Grows each side by the overflow; e.g. width 3 gives overflow 2, so a 10x10 box at (5,5)
        // becomes 14x14 at (3,3).
        return new Rectangle(x - lwo, y - lwo, width + 2 * lwo, height + 2 * lwo);
    }

    /**
     * Returns how many pixels the line width overflows the path from the center. If the line width is 1, the overflow is 1.
     */
    protected int getLineWidthOverflow() {
        // Rounds half the width up: width 1 gives 1, width 2 gives 1, width 3 gives 2.
        return (lineWidth + 1) / 2;
    }

}
