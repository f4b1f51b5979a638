/*
 * Batch rendering that keeps every default GUI style unchanged.
 */
package ro.evvono.dvt.diagrams.fsm.rendering.batch;

import ro.evvono.dvt.diagrams.fsm.rendering.gui.FSMDefaultGUIRendering;

public class FSMDefaultBatchRendering extends FSMDefaultGUIRendering {
}
