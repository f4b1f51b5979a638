// KIELER stand-in (de.cau.cs.kieler): how freely ports may be placed.
package de.cau.cs.kieler.kiml.options;

public enum PortConstraints {
    /**
     * KIELER also has UNDEFINED, FIXED_RATIO and FIXED_POS, which this stub lacks.
     */
    FREE, FIXED_SIDE, FIXED_ORDER
}
