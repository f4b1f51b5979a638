// KIELER stand-in (de.cau.cs.kieler): a spline figure.
package de.cau.cs.kieler.core.krendering;

public interface KSpline extends KPolyline {
}
