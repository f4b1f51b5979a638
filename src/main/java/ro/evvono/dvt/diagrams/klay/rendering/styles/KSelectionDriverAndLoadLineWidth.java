package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * The width of a line.
 */
public interface KSelectionDriverAndLoadLineWidth extends KStyle {

    /**
     * Line width used to draw elements selected as both driver and load.
     */
    float getLineWidth();

    void setLineWidth(float lineWidth);
}
