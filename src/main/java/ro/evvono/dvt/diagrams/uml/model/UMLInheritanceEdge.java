/*
 * Models a child-to-parent type relation, with the child as the edge source and the parent as the
 * destination, and an ID of the form "child -> parent". It marks the edge as an implementation
 * when a non-interface child points to an interface parent. It holds an optional label text and
 * navigates through the child's marker.
 */
package ro.evvono.dvt.diagrams.uml.model;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.GoToInfo;

public class UMLInheritanceEdge extends UMLAbstractEdge implements IUMLElement, IUMLInspectViewSelectable {
    private String  replacedParams;
    private boolean isImplements;

    public UMLInheritanceEdge(UMLNode child, UMLNode parent) {
        super(generateID(child.getID(), parent.getID()), child, parent);
        // A class child with an interface parent gives true. An interface extending an interface,
        // or a class extending a class, gives false.
        this.isImplements = !(child.isInterface()) && parent.isInterface();
    }

    public UMLNode getParent() {
        return super.getDestination();
    }

    public UMLNode getChild() {
        return super.getSource();
    }

    private static String generateID(String id1, String id2) {
        StringBuilder sb = new StringBuilder();
        sb.append(id1).append(" -> ").append(id2);
        return sb.toString();
    }

    @Override
    public boolean isInheritance() {
        return true;
    }

    public void setReplacedParams(String params) {
        this.replacedParams = params;
    }

    public boolean isImplements() {
        return isImplements;
    }

    /**
     * Returns whatever setReplacedParams stored, which is null until it is called.
     */
    public String getEdgeLabel() {
        return replacedParams;
    }

    @Override
    public Collection<GoToInfo> hasGoToSource() {
        UMLNode child = getChild();
        // A null child yields an empty list instead of null.
        return child != null ? child.hasGoToSource() : Collections.<GoToInfo> emptyList();
    }
}
