/*
 * Selection line-width style; the width getter and setter come from the inherited KRendering
 * class.
 */
package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KLineWidthImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;

public class KSelectionLineWidthImpl extends KLineWidthImpl implements KSelectionLineWidth {
}
