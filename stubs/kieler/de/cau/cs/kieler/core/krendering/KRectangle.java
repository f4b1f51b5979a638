// KIELER stand-in (de.cau.cs.kieler): a rectangle figure.
package de.cau.cs.kieler.core.krendering;

public interface KRectangle extends KRendering {
}
