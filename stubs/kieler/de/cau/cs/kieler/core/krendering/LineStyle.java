// KIELER stand-in (de.cau.cs.kieler): the dash pattern of a line.
package de.cau.cs.kieler.core.krendering;

public enum LineStyle {
    SOLID, DASH, DOT, DASHDOT, DASHDOTDOT
}
