package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Background coloring applied to selected driver elements.
 */
public interface KSelectionDriverBackground extends KColoring<KSelectionDriverBackground> {
}
