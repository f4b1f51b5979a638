// KIELER stand-in (de.cau.cs.kieler): how nodes are put into layers.
package de.cau.cs.kieler.klay.layered.p2layers;

public enum LayeringStrategy {
    /**
     * This stub offers only NETWORK_SIMPLEX; KIELER also has LONGEST_PATH.
     */
    NETWORK_SIMPLEX
}
