// KIELER stand-in (de.cau.cs.kieler): a text label of a node, port or edge.
package de.cau.cs.kieler.core.kgraph;

public interface KLabel extends KGraphElement {

    String getText();

    void setText(String text);

    KLabeledGraphElement getParent();

    void setParent(KLabeledGraphElement parent);
}
