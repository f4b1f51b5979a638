// KIELER stand-in (de.cau.cs.kieler): a node's forced layer.
package de.cau.cs.kieler.klay.layered.properties;

public enum LayerConstraint {
    /**
     * KIELER also has FIRST and LAST, which this stub lacks.
     */
    NONE, FIRST_SEPARATE, LAST_SEPARATE
}
