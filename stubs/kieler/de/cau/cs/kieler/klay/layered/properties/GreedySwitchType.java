// KIELER stand-in (de.cau.cs.kieler): the greedy switch crossing reduction.
package de.cau.cs.kieler.klay.layered.properties;

public enum GreedySwitchType {
    TWO_SIDED, TWO_SIDED_BEST_OF_UP_OR_DOWN
}
