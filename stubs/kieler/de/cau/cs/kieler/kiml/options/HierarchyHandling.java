// KIELER stand-in (de.cau.cs.kieler): whether children are laid out with their parent or apart.
package de.cau.cs.kieler.kiml.options;

public enum HierarchyHandling {
    INHERIT, INCLUDE_CHILDREN, SEPARATE_CHILDREN
}
