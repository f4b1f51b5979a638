// KIELER stand-in (de.cau.cs.kieler): an edge, contained in its source node.
package de.cau.cs.kieler.core.kgraph;

public interface KEdge extends KLabeledGraphElement {

    KNode getSource();

    void setSource(KNode source);

    KNode getTarget();

    void setTarget(KNode target);

    KPort getSourcePort();

    void setSourcePort(KPort port);

    KPort getTargetPort();

    void setTargetPort(KPort port);
}
