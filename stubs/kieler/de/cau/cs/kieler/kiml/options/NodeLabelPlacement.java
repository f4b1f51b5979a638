// KIELER stand-in (de.cau.cs.kieler): where node labels go; a placement is a set of these.
package de.cau.cs.kieler.kiml.options;

import java.util.EnumSet;

public enum NodeLabelPlacement {
    /**
     * Unlike KIELER, this stub has no H_RIGHT.
     */
    H_LEFT, H_CENTER, V_TOP, V_CENTER, V_BOTTOM, INSIDE, OUTSIDE;

    public static EnumSet<NodeLabelPlacement> insideCenter() {
        return EnumSet.of(INSIDE, H_CENTER, V_CENTER);
    }

    public static EnumSet<NodeLabelPlacement> insideTopCenter() {
        return EnumSet.of(INSIDE, H_CENTER, V_TOP);
    }

    public static EnumSet<NodeLabelPlacement> insideTopLeft() {
        return EnumSet.of(INSIDE, H_LEFT, V_TOP);
    }

    public static EnumSet<NodeLabelPlacement> outsideBottomCenter() {
        return EnumSet.of(OUTSIDE, H_CENTER, V_BOTTOM);
    }

    public static EnumSet<NodeLabelPlacement> outsideTopCenter() {
        return EnumSet.of(OUTSIDE, H_CENTER, V_TOP);
    }
}
