package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Foreground coloring applied to selected driver elements.
 */
public interface KSelectionDriverForeground extends KColoring<KSelectionDriverForeground> {
}
