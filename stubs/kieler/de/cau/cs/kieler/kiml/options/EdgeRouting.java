// KIELER stand-in (de.cau.cs.kieler): how edges are routed.
package de.cau.cs.kieler.kiml.options;

public enum EdgeRouting {
    /**
     * KIELER also has POLYLINE, which this stub lacks.
     */
    UNDEFINED, ORTHOGONAL, SPLINES
}
