package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Foreground coloring applied to selected elements.
 */
public interface KSelectionForeground extends KColoring<KSelectionForeground> {
}
