package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * The width of a line.
 */
public interface KSelectionDriverLineWidth extends KStyle {

    /**
     * Line width used to draw elements selected as drivers.
     */
    float getLineWidth();

    void setLineWidth(float lineWidth);
}
