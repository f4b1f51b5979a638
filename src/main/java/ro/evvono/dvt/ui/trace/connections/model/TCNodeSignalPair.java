/*
 * Pairs a Trace Connections node with one hot signal and that signal's end-point kind, so the
 * pairs can be sorted by kind.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsBatch;

/**
 * The signal which appears in the current node as it belongs to more than one sub-node interface.
 */
public class TCNodeSignalPair implements Comparable<TCNodeSignalPair> {
    
    public final IRfNamedElement hotSignal; 
    public final TCNode node;
    public final TCViewUtilsBatch.TCEndPointKind endPointKind;

    public TCNodeSignalPair(TCNode node, IRfNamedElement hotSignal, TCViewUtilsBatch.TCEndPointKind signalEndPointKind) {
        this.node = node;
        this.hotSignal = hotSignal;
        this.endPointKind = signalEndPointKind;
    }

    /**
     * Only the end-point kind's declared enum order is compared, so a kind declared earlier sorts
     * first; pairs with the same kind compare as 0 even when their nodes or signals differ.
     */
    @Override
    public int compareTo(TCNodeSignalPair other) {
        if(this.endPointKind.ordinal() < other.endPointKind.ordinal())
            return -1;
        if(this.endPointKind.ordinal() > other.endPointKind.ordinal())
            return 1;
        return 0;
    }
    
}
