// KIELER stand-in (de.cau.cs.kieler): a port of a node.
package de.cau.cs.kieler.core.kgraph.impl;

import org.eclipse.emf.common.util.EList;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;

public class KPortImpl extends KLabeledGraphElementImpl implements KPort {

    public KPortImpl() {
        super(KGraphPackageImpl.KPORT);
    }

    @Override
    public KNode getNode() {
        return (KNode) eGet(KGraphPackageImpl.KPORT__NODE);
    }

    @Override
    public void setNode(KNode node) {
        eSet(KGraphPackageImpl.KPORT__NODE, node);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<KEdge> getEdges() {
        return (EList<KEdge>) eGet(KGraphPackageImpl.KPORT__EDGES);
    }
}
