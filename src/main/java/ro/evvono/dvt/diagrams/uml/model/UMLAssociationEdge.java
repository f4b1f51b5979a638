/*
 * Represents an association between two UML nodes, with an ID built from the source ID, the
 * destination ID and the instance name. It keeps lists of instance names and navigation markers.
 * Equality and hashing add both lists to the base edge's, so two edges with the same ends but
 * different names or markers are not equal.
 */
package ro.evvono.dvt.diagrams.uml.model;

import de.cau.cs.kieler.core.kgraph.KLabel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;

public class UMLAssociationEdge extends UMLAbstractEdge implements IUMLElement, IUMLViewSelectable {
    /**
     * Both lists start with capacity 4. The constructor puts at most one entry in each, and
     * nothing in this class adds more.
     */
    private List<String>  instanceNames   = new ArrayList<String>(4);
    private List<GoToInfo> instanceMarkers = new ArrayList<GoToInfo>(4);
    private KLabel label;

    public UMLAssociationEdge(UMLNode src, UMLNode dest, String instanceName, GoToInfo marker) {
        // ID example: source "A", destination "B" and name "x" give "A -> B : x". A null name is
        // written as the text "null" by StringBuilder.append.
        super(generateID(src.getID(), dest.getID(), instanceName), src, dest);
        // A null name or marker leaves its list empty rather than storing null.
        if (instanceName != null) {
            instanceNames.add(instanceName);
        }

        if(marker != null) {
            instanceMarkers.add(marker);
        }
    }

    private static String generateID(String id1, String id2, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(id1).append(" -> ").append(id2).append(" : ").append(name);
        return sb.toString();
    }

    @Override
    public boolean isAssociation() {
        return true;
    }

    /**
     * If the association has only one marker, then return it
     */
    public GoToInfo getMarker() {
        // Returns null both when there are no markers and when there are several.
        if (instanceMarkers.size() == 1) {
            return instanceMarkers.get(0);
        } else {
            return null;
        }
    }

    public void setKLabel(KLabel label) {
        this.label = label;
    }

    public KLabel getMemberKLabel() {
        return label;
    }

    /**
     * Return the first instance name, or an empty string if there is none
     */
    public String getInstanceName() {
        return instanceNames.isEmpty() ? "" : instanceNames.get(0);
    }

    @Override
    public Collection<GoToInfo> hasGoToSource() {
        // Returns the internal marker list itself, not a copy.
        return instanceMarkers;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ((instanceMarkers == null) ? 0 : instanceMarkers.hashCode());
        result = 31 * result + ((instanceNames == null) ? 0 : instanceNames.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The two lists are compared in order only after the base edge check has passed.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        UMLAssociationEdge other = (UMLAssociationEdge) obj;
        if (instanceMarkers == null) {
            if (other.instanceMarkers != null) {
                return false;
            }
        }
        else if (!instanceMarkers.equals(other.instanceMarkers)) {
            return false;
        }
        if (instanceNames == null) {
            if (other.instanceNames != null) {
                return false;
            }
        }
        else if (!instanceNames.equals(other.instanceNames)) {
            return false;
        }
        return true;
    }
}
