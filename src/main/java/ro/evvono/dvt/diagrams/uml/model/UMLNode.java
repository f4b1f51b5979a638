/*
 * Holds one type shown in a UML diagram: its ID, cached element, names, package, layout node,
 * selection and dirty flags, plus three member lists with matching show flags. The toggle methods
 * only flip flags. updateMembers then uses those flags to refill or clear the lists from a
 * UMLModel and sorts them by member name. Equality and hashing use only the ID, so a copy from
 * getCopy equals its original.
 */
package ro.evvono.dvt.diagrams.uml.model;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;

public class UMLNode implements IUMLElement, IUMLViewSelectable, IUMLViewSelectable2 {
	/**
	 * This is the only input to equals and hashCode.
	 */
	private final String ID;

	/**
	 * Passed unchanged to the model's member lookups in updateMembers.
	 */
	private final Object   elementCache;

	private boolean selected;
	private boolean dirty;

	public boolean isExtendedDeterminant;
	public boolean isInterface;
	public boolean shouldGatherChildren;
	private boolean isPredefined;
	private boolean noActions;
	private int distance;

	/**
	 * These lists are public and are replaced wholesale by updateMembers, so a list reference held
	 * elsewhere may no longer be the node's list after an update.
	 */
	public List<UMLNodeMember> methods = new ArrayList<UMLNodeMember>();
	public List<UMLNodeMember> fields  = new ArrayList<UMLNodeMember>();
	public List<UMLNodeMember> events  = new ArrayList<UMLNodeMember>();

	private String name;
	private String fullName;

	final private GoToInfo marker;

	public boolean showMethods;
	public boolean showFields;
	public boolean showEvents;

	private KNode kNode;

	private UMLPackage enclosingPackage;

	public UMLNode(String ID, Object element, boolean isPredefined, GoToInfo marker) {
		this.ID = ID;
		elementCache = element;
		this.isPredefined = isPredefined;
		this.marker = marker;
		this.name = "";
	}

	@Override
	public String getID() {
		return ID;
	}

	public Object getElement() {
		return elementCache;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public String getName() {
		return name;
	}

	public void setPackage(UMLPackage enclosingPackage) {
		this.enclosingPackage = enclosingPackage;
	}

	public UMLPackage getPackage() {
		return enclosingPackage;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isExtendedDeterminant() {
		return isExtendedDeterminant;
	}

	public boolean isInterface() {
		return isInterface;
	}

	public boolean isPredefined() {
		return isPredefined;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}

	public void setSelected(boolean value) {
		selected = value;
	}

	public void deselect() {
		selected = false;
	}

	public void setNode(KNode node) {
		this.kNode = node;
	}

	/**
	 * Does nothing once setNoActions has been called. For each member kind, a true flag replaces
	 * the list with the model's result for this element, filtered by the config's public-only
	 * setting. A false flag clears the current list object. All three lists are then sorted
	 * through UMLNodeMember.compareTo.
	 */
	public void updateMembers(UMLModel model, boolean showFields, boolean showEvents, boolean showMethods) {
		if (noActions) {
			return;
		}

		//update methods
		if(showMethods) {
			methods = model.getMethods(this.getElement(), model.getConfig().getPublicOnly());
		} else {
			methods.clear();
		}


		//update fields
		if(showFields) {
			fields = model.getFields(this.getElement(), model.getConfig().getPublicOnly());
		} else {
			fields.clear();
		}


		//update events
		if(showEvents) {
			events = model.getEvents(this.getElement(), model.getConfig().getPublicOnly());
		} else {
			events.clear();
		}

		// Collections.sort reorders the list objects in place, including those just obtained from
		// the model.
		Collections.sort(methods);
		Collections.sort(fields);
		Collections.sort(events);
	}

	@Override
	public void toggleAll(boolean value) {
		// Sets all three flags to one value instead of flipping them. The member lists change only
		// on the next updateMembers call.
		showEvents = value;
		showFields = value;
		showMethods = value;
	}

	@Override
	public void toggleMethods() {
		showMethods = !showMethods;
	}
	
	@Override
	public void toggleFields() {
		showFields = !showFields;
	}
	
	@Override
	public void toggleEvents() {
		showEvents = !showEvents;
	}
	
	@Override
	public Collection<GoToInfo> hasGoToSource() {
		// Wraps the single marker in a collection. A null marker gives an empty collection.
		return marker == null ? Collections.<GoToInfo> emptyList() : Collections.singleton(marker);
	}

	public GoToInfo getMarker() {
		return marker;
	}

	public KNode getKNode() {
		return kNode;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean value) {
		dirty = value;
	}

	/**
	 * Do not contain fields, methods, events
	 */
	public void setNoActions() {
		noActions=true;
	}

	public boolean noActions() {
		return noActions;
	}

	/**
	 * Copies the identity, names, flags and distance, but not the member lists, KNode or package.
	 * The copy therefore starts with empty lists, no layout node and no package.
	 */
	public UMLNode getCopy() {
		UMLNode copy = new UMLNode(this.ID, this.elementCache, this.isPredefined, this.marker);

		copy.selected = this.selected;
		copy.dirty = this.dirty;

		copy.distance = this.distance;
		copy.fullName = this.fullName;

		copy.isExtendedDeterminant = this.isExtendedDeterminant;
		copy.isInterface = this.isInterface;
		copy.isPredefined = this.isPredefined;
		copy.name = this.name;

		copy.noActions = this.noActions;
		copy.shouldGatherChildren = this.shouldGatherChildren;

		copy.showFields = this.showFields;
		copy.showEvents = this.showEvents;
		copy.showMethods = this.showMethods;

		return copy;

	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ID == null) ? 0 : ID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UMLNode other = (UMLNode) obj;
		if (ID == null) {
			if (other.ID != null)
				return false;
		} else if (!ID.equals(other.ID))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Returns null if setFullName was never called.
		return getFullName();
	}
}
