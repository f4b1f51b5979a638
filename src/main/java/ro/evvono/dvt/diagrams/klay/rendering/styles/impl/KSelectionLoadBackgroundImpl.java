/*
 * Coloring for selected load backgrounds; every behavior is inherited unchanged from the
 * KRendering coloring base class.
 */
package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadBackground;

public class KSelectionLoadBackgroundImpl extends KColoringImpl<KSelectionLoadBackground>
        implements KSelectionLoadBackground {
}
