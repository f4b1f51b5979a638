// KIELER stand-in (de.cau.cs.kieler): how edge crossings are reduced.
package de.cau.cs.kieler.klay.layered.p3order;

public enum CrossingMinimizationStrategy {
    LAYER_SWEEP, INTERACTIVE
}
