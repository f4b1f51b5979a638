// KIELER stand-in (de.cau.cs.kieler): the main direction of a layout.
package de.cau.cs.kieler.kiml.options;

public enum Direction {
    UNDEFINED, RIGHT, LEFT, DOWN, UP
}
