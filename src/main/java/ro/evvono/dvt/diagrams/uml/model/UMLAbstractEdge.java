/*
 * Holds an edge of the UML diagram: its ID, the two nodes it joins and the KEdges that draw it,
 * which are added one at a time through addKEdge while the graph is built and read back through
 * getKEdges. Both kind tests answer false here, and each concrete subclass must supply its source
 * locations.
 */
package ro.evvono.dvt.diagrams.uml.model;

import de.cau.cs.kieler.core.kgraph.KEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * An edge between two UML nodes. Equality and hashing use only ID.
 */
public abstract class UMLAbstractEdge implements IUMLElement {
	private final String ID;
	private final UMLNode source;
	private final UMLNode destination;
	/**
	 * The edges drawing this edge; an edge between packages is drawn in several pieces
	 */
	private final List<KEdge> kEdges = new ArrayList<>(1);

	protected UMLAbstractEdge(String ID, UMLNode source, UMLNode destination) {
		this.ID = ID;
		this.source = source;
		this.destination = destination;
	}

	@Override
	public String getID() {
		return ID;
	}

	public UMLNode getSource() {
		return source;
	}

	public UMLNode getDestination() {
		return destination;
	}

	public boolean isAssociation() {
		return false;
	}

	public boolean isInheritance() {
		return false;
	}

	public abstract Collection<GoToInfo> hasGoToSource();

	public void addKEdge(KEdge kEdge) {
		kEdges.add(kEdge);
	}

	/**
	 * Returns the list itself, not a copy, so callers also see pieces added later.
	 */
	public List<KEdge> getKEdges() {
		return kEdges;
	}

	@Override
	public int hashCode() {
		return ID == null ? 0 : ID.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing classes rather than using instanceof keeps edges of different subclasses apart
		// even when they share an ID.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		UMLAbstractEdge other = (UMLAbstractEdge) obj;
		return ID == null ? other.ID == null : ID.equals(other.ID);
	}

	@Override
	public String toString() {
		return ID;
	}
}
