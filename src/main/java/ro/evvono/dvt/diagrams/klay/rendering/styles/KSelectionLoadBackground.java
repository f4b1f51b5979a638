package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Background coloring applied to selected load elements.
 */
public interface KSelectionLoadBackground extends KColoring<KSelectionLoadBackground> {
}
