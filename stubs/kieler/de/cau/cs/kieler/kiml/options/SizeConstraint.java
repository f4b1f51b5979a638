// KIELER stand-in (de.cau.cs.kieler): what a node size must make room for.
package de.cau.cs.kieler.kiml.options;

public enum SizeConstraint {
    PORTS, PORT_LABELS, NODE_LABELS, MINIMUM_SIZE
}
