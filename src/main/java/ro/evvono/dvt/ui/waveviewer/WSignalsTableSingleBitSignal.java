package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * This represents a single bit signal found in the wave viewer.
 *
 */
public class WSignalsTableSingleBitSignal extends WSignalsTableSignal {

    /**
     * @param id - Signal Id
     * @param name - The Name of the signal
     * @param treePath - The tree path of the signal
     * @param vcdId - The VCD id of the signal/wrapper
     * @param vcdPath - The VCD path of the signal/wrapper
     * @param type - vcd signal type: wire, reg, etc
     */
    public WSignalsTableSingleBitSignal(int id, String name, TreePath treePath, String vcdId,
            WSignalElementPath vcdPath, String type) {
        super(id, name, treePath, vcdId, vcdPath, type);
    }
    
    /**
     * Copy constructor
     * @param signal
     */
    public WSignalsTableSingleBitSignal(WSignalsTableSingleBitSignal signal) {
        super(signal);
    }

    /**
     * Creates a new instance of this object starting from a VCD wrapper in the wave viewer
     * 
     * @param id - signal Id
     * @param signalWrapper - the wrapper providing the VCD id, path and type
     * @return the new single bit signal, without a tree path
     */
    public static WSignalsTableSingleBitSignal of(int id, AbstractDVTWaveformSignalWrapper signalWrapper) {
        // The display name includes the dimension taken from the VCD path.
        var vcdId = signalWrapper.getVarID();
        var path = signalWrapper.getPath();
        var name = path.getNameWithDimension();
        var type = signalWrapper.getType();

        // The tree path is left null, so callers must set it before any tree lookup.
        return new WSignalsTableSingleBitSignal(id, name, null, vcdId, path, type);
    }
    
    @Override
    public String getValueAtCursor() {
        // Values are shown in upper case; this throws NullPointerException if no value at the
        // cursor has been set yet.
        return this.valueAtCursor.toUpperCase();
    }
}
