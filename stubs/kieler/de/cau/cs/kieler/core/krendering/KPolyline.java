// KIELER stand-in (de.cau.cs.kieler): a polyline figure.
package de.cau.cs.kieler.core.krendering;

public interface KPolyline extends KRendering {
}
