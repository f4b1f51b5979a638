// KIELER stand-in (de.cau.cs.kieler): an ellipse figure.
package de.cau.cs.kieler.core.krendering;

public interface KEllipse extends KRendering {
}
