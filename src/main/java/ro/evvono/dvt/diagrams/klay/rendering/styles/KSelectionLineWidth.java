package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * The width of a line.
 */
public interface KSelectionLineWidth extends KStyle {

    /**
     * Line width used to draw selected elements.
     */
    float getLineWidth();

    void setLineWidth(float lineWidth);
}
