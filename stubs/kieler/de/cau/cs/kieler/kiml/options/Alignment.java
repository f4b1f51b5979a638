// KIELER stand-in (de.cau.cs.kieler): the alignment of a node in its layer.
package de.cau.cs.kieler.kiml.options;

public enum Alignment {
    /**
     * This stub has only AUTOMATIC and RIGHT; KIELER also has LEFT, CENTER, TOP and BOTTOM.
     */
    AUTOMATIC, RIGHT
}
