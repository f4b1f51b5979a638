// KIELER stand-in (de.cau.cs.kieler): computes the layout of a graph.
package de.cau.cs.kieler.kiml;

import de.cau.cs.kieler.core.alg.IKielerProgressMonitor;
import de.cau.cs.kieler.core.kgraph.KNode;

public interface IGraphLayoutEngine {

    void layout(KNode layoutGraph, IKielerProgressMonitor progressMonitor);
}
