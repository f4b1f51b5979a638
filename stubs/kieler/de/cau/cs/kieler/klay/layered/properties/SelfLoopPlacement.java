// KIELER stand-in (de.cau.cs.kieler): where self loops go around their node.
package de.cau.cs.kieler.klay.layered.properties;

public enum SelfLoopPlacement {
    EQUALLY_DISTRIBUTED
}
