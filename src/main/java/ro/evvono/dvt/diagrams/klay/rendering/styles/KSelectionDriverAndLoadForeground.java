package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Foreground coloring applied to selected driver and load elements.
 */
public interface KSelectionDriverAndLoadForeground extends KColoring<KSelectionDriverAndLoadForeground> {
}
