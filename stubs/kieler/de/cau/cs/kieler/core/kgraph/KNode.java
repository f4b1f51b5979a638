// KIELER stand-in (de.cau.cs.kieler): a node; holds its children, ports and outgoing edges.
package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.common.util.EList;

public interface KNode extends KLabeledGraphElement {

    EList<KNode> getChildren();

    KNode getParent();

    void setParent(KNode parent);

    EList<KPort> getPorts();

    EList<KEdge> getOutgoingEdges();

    EList<KEdge> getIncomingEdges();
}
