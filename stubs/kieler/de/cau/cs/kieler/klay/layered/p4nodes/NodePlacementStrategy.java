// KIELER stand-in (de.cau.cs.kieler): how nodes are placed within their layer.
package de.cau.cs.kieler.klay.layered.p4nodes;

public enum NodePlacementStrategy {
    /**
     * KIELER also offers SIMPLE and LINEAR_SEGMENTS, which this stub lacks.
     */
    BRANDES_KOEPF, NETWORK_SIMPLEX
}
