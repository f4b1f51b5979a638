/*
 * Holds a float height and width as KGraph data.
 */
package ro.evvono.dvt.diagrams.klay.model;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

public class KLaySize extends KGraphDataImpl {

    public float height;
    public float width;

    private KLaySize(final float height, final float width) {
        this.height = height;
        this.width = width;
    }

    public static KLaySize of(final float height, final float width) {
        return new KLaySize(height, width);
    }

    @Override
    public String toString() {
        // Prints width before height, so of(10, 20) prints "(20.0 | 10.0)".
        return "(" + this.width + " | " + this.height + ")";
    }

}
