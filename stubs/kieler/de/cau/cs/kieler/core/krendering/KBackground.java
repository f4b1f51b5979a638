// KIELER stand-in (de.cau.cs.kieler): the fill color style.
package de.cau.cs.kieler.core.krendering;

public interface KBackground extends KColoring<KBackground> {
}
