// KIELER stand-in (de.cau.cs.kieler): a port of a node; knows the edges attached to it.
package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.common.util.EList;

public interface KPort extends KLabeledGraphElement {

    KNode getNode();

    void setNode(KNode node);

    EList<KEdge> getEdges();
}
