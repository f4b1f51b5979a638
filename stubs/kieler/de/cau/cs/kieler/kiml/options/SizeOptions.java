// KIELER stand-in (de.cau.cs.kieler): how node sizes are worked out.
package de.cau.cs.kieler.kiml.options;

public enum SizeOptions {
    DEFAULT_MINIMUM_SIZE, COMPUTE_INSETS, APPLY_ADDITIONAL_INSETS
}
