/*
 * Paints a closed shape in two passes: the interior is drawn through paintFill with the fill color
 * as background, then the outline through DPath.paint and paintPath. Because of that order the
 * line lies over the fill edge. Subclasses supply both paint methods.
 */
package ro.evvono.dvt.draw.obj.base;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.ColorFactory;

/**
 * DPath that has an inner and outer part.
 * 
 */
public abstract class DShape extends DPath {

    private RGB fillColor = ColorFactory.getInstance().getRGB(255, 255, 255);
    private boolean fillVisible = true;

    // =========================================================================

    public void setFillColor(RGB color) {
        this.fillColor = color;
    }

    public void setFillVisible(boolean visible) {
        this.fillVisible = visible;
    }

    public boolean isFillVisible() {
        return fillVisible;
    }

    /**
     * A null argument leaves both color and visibility as they were; otherwise both are replaced
     * together, so an invisible RGBV turns the fill off.
     */
    public void setFillColor(RGBV color) {
        if (color == null) {
            return;
        }
        this.fillColor = color.getRGB();
        this.fillVisible = color.isVisible();
    }

    // =========================================================================

    @Override
    public void paint(DContext dc) {
        if (fillVisible && dc.getQuality().isShapeVisible(dc.getExpScale(), getBounds())) {
            dc.setBackground(fillColor);
            paintFill(dc);
        }
        super.paint(dc);
    }

    /**
     * Paints only the inner part of the object (without the path).
     */
    abstract protected void paintFill(DContext dc);

}
