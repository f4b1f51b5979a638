// KIELER stand-in (de.cau.cs.kieler): a chain of vectors, such as the points of an edge route.
package de.cau.cs.kieler.core.math;

import java.util.LinkedList;

public class KVectorChain extends LinkedList<KVector> {

    private static final long serialVersionUID = 1L;
}
