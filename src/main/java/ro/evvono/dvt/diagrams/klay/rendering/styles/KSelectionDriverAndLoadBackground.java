package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Background coloring applied to selected driver and load elements.
 */
public interface KSelectionDriverAndLoadBackground extends KColoring<KSelectionDriverAndLoadBackground> {
}
