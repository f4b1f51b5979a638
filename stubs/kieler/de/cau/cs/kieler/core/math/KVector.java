// KIELER stand-in (de.cau.cs.kieler): a two-dimensional vector.
package de.cau.cs.kieler.core.math;

/**
 * Equality here is identity, because equals and hashCode are not overridden; KIELER's KVector
 * compares x and y.
 */
public class KVector {

    public double x;
    public double y;

    public KVector() {
    }

    public KVector(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
