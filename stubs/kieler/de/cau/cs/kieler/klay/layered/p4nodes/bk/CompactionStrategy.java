// KIELER stand-in (de.cau.cs.kieler): how the Brandes-Koepf placer compacts.
package de.cau.cs.kieler.klay.layered.p4nodes.bk;

public enum CompactionStrategy {
    IMPROVE_STRAIGHTNESS
}
