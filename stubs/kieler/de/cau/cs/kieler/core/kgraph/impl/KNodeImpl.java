// KIELER stand-in (de.cau.cs.kieler): a node of the graph.
package de.cau.cs.kieler.core.kgraph.impl;

import org.eclipse.emf.common.util.EList;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;

@SuppressWarnings("unchecked")
public class KNodeImpl extends KLabeledGraphElementImpl implements KNode {

    public KNodeImpl() {
        super(KGraphPackageImpl.KNODE);
    }

    @Override
    public EList<KNode> getChildren() {
        return (EList<KNode>) eGet(KGraphPackageImpl.KNODE__CHILDREN);
    }

    @Override
    public KNode getParent() {
        return (KNode) eGet(KGraphPackageImpl.KNODE__PARENT);
    }

    @Override
    public void setParent(KNode parent) {
        eSet(KGraphPackageImpl.KNODE__PARENT, parent);
    }

    @Override
    public EList<KPort> getPorts() {
        return (EList<KPort>) eGet(KGraphPackageImpl.KNODE__PORTS);
    }

    @Override
    public EList<KEdge> getOutgoingEdges() {
        return (EList<KEdge>) eGet(KGraphPackageImpl.KNODE__OUTGOING_EDGES);
    }

    @Override
    public EList<KEdge> getIncomingEdges() {
        return (EList<KEdge>) eGet(KGraphPackageImpl.KNODE__INCOMING_EDGES);
    }
}
