package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Represents a struct signal
 *
 */
public class WSignalsTableStructSignal extends WSignalsTableMultiDimensionalSignal 
        implements ISignalsTableExpandableElement, ISignalsTableHierarchialElement {
    /**
     * @param id - signal Id
     * @param name - The Name of the signal
     * @param treePath - The tree path of the signal
     * @param vcdId - The VCD id of the signal/wrapper
     * @param vcdPath - The VCD path of the signal/wrapper
     * @param bitWidth - the bit width of the signal
     * @param type - vcd signal type
     * @param structMetadata - the struct metadata
     * @param parentSignal - the parent signal
     */
    public WSignalsTableStructSignal(int id, String name, TreePath treePath, String vcdId, WSignalElementPath vcdPath,
            int bitWidth, String type, WMultiDimensionalMetadata structMetadata, ISignalsTableExpandableElement parentSignal) {
        // All construction, including metadata and parent handling, is done by the
        // multi-dimensional base; this class adds only the expandable and hierarchical roles.
        super(id, name, treePath, vcdId, vcdPath, bitWidth, type, structMetadata, parentSignal);
    }
    
    /**
     * Copy constructor
     * @param signal
     */
    public WSignalsTableStructSignal(WSignalsTableStructSignal signal) {
        super(signal);
    }
}
