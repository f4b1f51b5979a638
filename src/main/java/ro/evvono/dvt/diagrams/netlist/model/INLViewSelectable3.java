package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

/**
 * Implementors should have canTraceConnection return true before traceConnection is called,
 * because the trace step repeats the lookups without their null checks.
 */
public interface INLViewSelectable3 {

    /**
     * Checks if connection trace can be started
     * 
     * @return true, if successful
     */
    boolean canTraceConnection();

    /**
     * Runs the trace connection search
     * 
     * @param operation
     */
    void traceConnection(TCOperation operation);

}
