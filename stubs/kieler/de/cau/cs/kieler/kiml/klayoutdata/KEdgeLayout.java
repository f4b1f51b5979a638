// KIELER stand-in (de.cau.cs.kieler): the route of an edge.
package de.cau.cs.kieler.kiml.klayoutdata;

import org.eclipse.emf.common.util.EList;

import de.cau.cs.kieler.core.kgraph.KGraphData;
import de.cau.cs.kieler.core.math.KVectorChain;

public interface KEdgeLayout extends KGraphData {

    KPoint getSourcePoint();

    KPoint getTargetPoint();

    EList<KPoint> getBendPoints();

    /** The route as one chain: source point, bend points, target point. */
    KVectorChain createVectorChain();
}
