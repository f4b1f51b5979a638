/*
 * A GUI rendering reused for batch output with no overrides.
 */
package ro.evvono.dvt.diagrams.fsm.rendering.batch;

import ro.evvono.dvt.diagrams.fsm.rendering.gui.FSMGUIRendering;

public class FSMBatchRendering extends FSMGUIRendering {
}
