// KIELER stand-in (de.cau.cs.kieler): a rectangle figure with rounded corners.
package de.cau.cs.kieler.core.krendering;

public interface KRoundedRectangle extends KRendering {
}
