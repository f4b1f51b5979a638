// KIELER stand-in (de.cau.cs.kieler): where edge labels go along the edge.
package de.cau.cs.kieler.kiml.options;

public enum EdgeLabelPlacement {
    /**
     * KIELER also has TAIL; this stub has only CENTER and HEAD.
     */
    CENTER, HEAD
}
