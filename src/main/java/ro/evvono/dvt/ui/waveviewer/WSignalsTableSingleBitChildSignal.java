package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Represents a single bit child signal
 */
public class WSignalsTableSingleBitChildSignal extends WSignalsTableSingleBitSignal
        implements ISignalsTableHierarchialElement {
    int index;
    private WSignalsTableMultiBitSignal parentElement;

    /**
     * @param id - signal Id
     * @param name - The Name of the signal
     * @param treePath - The tree path of the signal
     * @param vcdId - The VCD id of the signal/wrapper
     * @param vcdPath - The VCD path of the signal/wrapper
     * @param type - vcd signal type: wire, reg, etc
     * @param index - signal index in relation to parent signal
     * @param parentElement - the parent signal
     */
    public WSignalsTableSingleBitChildSignal(int id, String name, TreePath treePath, String vcdId,
            WSignalElementPath vcdPath, String type, int index, WSignalsTableMultiBitSignal parentElement) {
        super(id, name, treePath, vcdId, vcdPath, type);
        this.index = index;
        this.parentElement = parentElement;
        // Colors are copied from the parent only at construction; later parent color changes reach
        // this child only through another call to inheritParentAttributes.
        if(parentElement != null) {
            inheritParentAttributes();
        }
    }
    
    /**
     * Copy constructor
     * @param signal
     */
    public WSignalsTableSingleBitChildSignal(WSignalsTableSingleBitChildSignal signal) {
        // The parent reference is not copied, so the copy starts detached and getParent returns
        // null until setParent is called.
        super(signal);
        this.index = signal.index;
    }

    /**
     * @return signal index in relation to parent signal
     */
    public int getIndex() {
        return this.index;
    }
    
    @Override
    public WSignalsTableMultiBitSignal getParent() {
        return this.parentElement;
    }
    
    @Override
    public void setParent(ISignalsTableExpandableElement parent) {
        // The cast throws ClassCastException if the parent is not a WSignalsTableMultiBitSignal.
        this.parentElement = (WSignalsTableMultiBitSignal)parent;
    }

    @Override
    public boolean removeFromParent() {
        if(parentElement == null) {
            return false;
        }
        // The parent link is cleared only when the parent's child list really held this element,
        // so a failed removal leaves the object unchanged.
        boolean isRemoved = parentElement.getChildElements().remove(this);
        
        if(!isRemoved) {
            return false;    
        } else {
            parentElement = null;
            return true;
        }
    }

    @Override
    public boolean isChildElement() {
        return true;
    }

    @Override
    public void inheritParentAttributes() {
        if (parentElement == null) {
            return;
        }
        this.setBackgroundColor(parentElement.getBackgroundColor());
        this.setWaveColor(parentElement.getWaveColor());
    }
    
    @Override
    public String getCompleteName() {
        if (parentElement == null) {
            return this.name;
        }
        // Bit children of a plain multi-bit signal show the parent's full name followed by their
        // own name, while struct members show only their own name.
        if (!(parentElement instanceof WSignalsTableStructSignal)) {
            return parentElement.getCompleteName() + this.name;
        }
        return this.name;
    }
}
