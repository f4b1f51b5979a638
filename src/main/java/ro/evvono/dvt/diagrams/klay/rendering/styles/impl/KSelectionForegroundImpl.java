/*
 * Selection foreground coloring; its whole behavior comes from the inherited KRendering coloring
 * implementation.
 */
package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;

public class KSelectionForegroundImpl extends KColoringImpl<KSelectionForeground> implements KSelectionForeground {
}
