package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * The width of a line.
 */
public interface KSelectionLoadLineWidth extends KStyle {

    /**
     * Line width used to draw elements selected as loads.
     */
    float getLineWidth();

    void setLineWidth(float lineWidth);
}
