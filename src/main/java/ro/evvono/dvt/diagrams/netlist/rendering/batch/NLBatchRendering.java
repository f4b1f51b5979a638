package ro.evvono.dvt.diagrams.netlist.rendering.batch;

import ro.evvono.dvt.diagrams.netlist.rendering.gui.NLGUIRendering;

/**
 * The rendering that is used by the diagrams batch module.
 * 
 */
public class NLBatchRendering extends NLGUIRendering {

}
