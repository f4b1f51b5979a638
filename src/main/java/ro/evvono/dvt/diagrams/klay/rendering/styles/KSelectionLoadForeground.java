package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Foreground coloring applied to selected load elements.
 */
public interface KSelectionLoadForeground extends KColoring<KSelectionLoadForeground> {
}
