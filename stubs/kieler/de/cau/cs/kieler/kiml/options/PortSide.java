// KIELER stand-in (de.cau.cs.kieler): the side of a node a port sits on.
package de.cau.cs.kieler.kiml.options;

public enum PortSide {
    UNDEFINED, NORTH, EAST, SOUTH, WEST;

    /** The side across the node; undefined stays undefined. */
    public PortSide opposed() {
        switch (this) {
        case NORTH:
            return SOUTH;
        case EAST:
            return WEST;
        case SOUTH:
            return NORTH;
        case WEST:
            return EAST;
        default:
            return UNDEFINED;
        }
    }
}
