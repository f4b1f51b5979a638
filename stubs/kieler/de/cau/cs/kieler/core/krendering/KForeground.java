// KIELER stand-in (de.cau.cs.kieler): the line color style.
package de.cau.cs.kieler.core.krendering;

public interface KForeground extends KColoring<KForeground> {
}
