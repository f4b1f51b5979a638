/*
 * A field, method or event of a UML node. It wraps a reflection element with a sort name, a
 * display label, an optional navigation marker and an attached layout edge. Both its ID and its
 * ordering use the name, which is how UMLNode sorts its member lists.
 */
package ro.evvono.dvt.diagrams.uml.model;

import de.cau.cs.kieler.core.kgraph.KEdge;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class UMLNodeMember implements Comparable<UMLNodeMember>, IUMLElement, IUMLViewSelectable {

    private final String      name;
    private final String      nodeLabelName;
    private final GoToInfo    marker;
    public final boolean      isPublic;          //! True if member is public
    public final IRfNamedElement member;
    private KEdge             edge;

    public UMLNodeMember(IRfNamedElement member, String name, String nodeLabelName, GoToInfo marker, boolean isPublic) {
        this.member = member;
        this.name = name;
        this.nodeLabelName = nodeLabelName;
        this.marker = marker;
        this.isPublic = isPublic;
    }

    public GoToInfo getMarker() {
        return marker;
    }

    @Override
    public Collection<GoToInfo> hasGoToSource() {
        // An empty collection is returned when there is no marker, otherwise a single-element one.
        return marker == null ? Collections.<GoToInfo> emptyList() : Collections.singleton(marker);
    }

    @Override
    public String getID() {
        // The name doubles as the ID. There is no equals override, so two members with the same ID
        // are still distinct objects.
        return name;
    }

    public String getMemberName() {
        return nodeLabelName;
    }
    
    @Override
    public int compareTo(UMLNodeMember o) {
        // Uses plain String order, so for example "Zeta" sorts before "alpha". A null name on
        // either side throws NullPointerException.
        return name.compareTo(o.name);
    }

    @Override
    public String toString() {
    	return getID();
    }

	public void setKEdge(KEdge edge) {
		this.edge = edge;
	}
	
	public KEdge getKEdge() {
		return edge;
	}
}
