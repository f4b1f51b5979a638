// KIELER stand-in (de.cau.cs.kieler): whether port labels go inside or outside the node.
package de.cau.cs.kieler.kiml.options;

public enum PortLabelPlacement {
    OUTSIDE, INSIDE
}
