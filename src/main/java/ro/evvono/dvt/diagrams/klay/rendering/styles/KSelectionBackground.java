package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Background coloring applied to selected elements.
 */
public interface KSelectionBackground extends KColoring<KSelectionBackground> {
}
