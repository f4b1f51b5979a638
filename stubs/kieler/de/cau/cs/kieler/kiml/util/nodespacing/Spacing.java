// KIELER stand-in (de.cau.cs.kieler): space around (margins) or inside (insets) a shape.
package de.cau.cs.kieler.kiml.util.nodespacing;

public abstract class Spacing {

    public double top;
    public double right;
    public double bottom;
    public double left;

    protected Spacing() {
    }

    protected Spacing(double top, double right, double bottom, double left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[top=" + top + ",right=" + right + ",bottom=" + bottom + ",left=" + left
                + "]";
    }

    /** Space inside a shape, between its border and its content. */
    public static final class Insets extends Spacing {
        public Insets() {
        }
    }

    /** Space around a shape. */
    public static final class Margins extends Spacing {
        public Margins() {
        }

        public Margins(double top, double right, double bottom, double left) {
            super(top, right, bottom, left);
        }

        /** A copy of the given margins. */
        public Margins(Margins margins) {
            super(margins.top, margins.right, margins.bottom, margins.left);
        }
    }
}
