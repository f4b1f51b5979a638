/*
 * Base for single-color symbols drawn on a grid of square cells. The constructor fixes the cell
 * size and the centered grid once. paint sets foreground and background to the symbol color and
 * hands off to paintSymbol. The bounds are the grid plus a one-pixel margin.
 */
package ro.evvono.dvt.draw.obj.base;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.ColorFactory;

/**
 * Represents an object painted in a single color (foreground and background), fitted on a grid of square cells centered
 * inside the given area.
 * 
 */
public abstract class DSymbol extends DPrimitive {

    private RGB symbolColor = ColorFactory.getInstance().getRGB(0, 0, 0);
    private boolean symbolVisible = true;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    // size of one grid cell
    protected final int m;

    protected DSymbol(int cols, int rows, int x, int y, int width, int height) {
        // Largest cell that lets cols by rows cells fit inside the area less one pixel per side.
        // For example, cols 3, rows 2 and an area of 20 by 12 give min(18/3, 10/2) = 5, a 15 by 10
        // grid, and offsets round(2.5) = 3 and round(1.0) = 1. Integer division makes m 0 when no
        // cell fits.
        this.m = Math.min((width - 2) / cols, (height - 2) / rows);
        this.width = m * cols;
        this.height = m * rows;
        this.x = x + Math.round((width - this.width) / 2.0f);
        this.y = y + Math.round((height - this.height) / 2.0f);
    }

    // =========================================================================

    public void setSymbolColor(RGB color) {
        this.symbolColor = color;
    }

    public void setSymbolVisible(boolean visible) {
        this.symbolVisible = visible;
    }

    public boolean isSymbolVisible() {
        return symbolVisible;
    }

    public void setSymbolColor(RGBV color) {
        this.symbolColor = color.getRGB();
        this.symbolVisible = color.isVisible();
    }

    // =========================================================================

    @Override
    public void paint(DContext dc) {
        if (!symbolVisible) {
            return;
        }
        if (!dc.getQuality().isShapeVisible(dc.getExpScale(), getBounds())) {
            return;
        }
        dc.setForeground(symbolColor);
        dc.setBackground(symbolColor);
        paintSymbol(dc);
    }

    protected abstract void paintSymbol(DContext dc);

    @Override
    public Rectangle computeBounds() {
        return new Rectangle(x - 1, y - 1, width + 2, height + 2);
    }

}
