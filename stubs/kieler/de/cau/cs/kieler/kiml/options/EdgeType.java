// KIELER stand-in (de.cau.cs.kieler): the kind of an edge (drawn arrow heads follow it).
package de.cau.cs.kieler.kiml.options;

public enum EdgeType {
    NONE, DIRECTED, UNDIRECTED, ASSOCIATION, GENERALIZATION
}
