// KIELER stand-in (de.cau.cs.kieler): whether wide nodes may span several layers.
package de.cau.cs.kieler.klay.layered.properties;

public enum WideNodesStrategy {
    OFF
}
