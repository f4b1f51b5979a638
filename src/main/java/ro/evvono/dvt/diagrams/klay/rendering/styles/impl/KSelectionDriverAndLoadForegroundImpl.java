/*
 * Coloring for selected driver-and-load foregrounds; every behavior is inherited unchanged from
 * the KRendering coloring base class.
 */
package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadForeground;

public class KSelectionDriverAndLoadForegroundImpl extends KColoringImpl<KSelectionDriverAndLoadForeground>
        implements KSelectionDriverAndLoadForeground {
}
