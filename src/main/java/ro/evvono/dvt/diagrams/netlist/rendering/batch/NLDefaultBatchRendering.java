package ro.evvono.dvt.diagrams.netlist.rendering.batch;

import ro.evvono.dvt.diagrams.netlist.rendering.gui.NLDefaultGUIRendering;

/**
 * Default Rendering used by batch.
 * 
 */
public class NLDefaultBatchRendering extends NLDefaultGUIRendering {

}
