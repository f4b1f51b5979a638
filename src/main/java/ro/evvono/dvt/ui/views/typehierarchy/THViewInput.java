package ro.evvono.dvt.ui.views.typehierarchy;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Container for output data for Type Hierarchy View, which is passed from a Type Hierarchy
 * contributor to the View that displays this data
 */
public class THViewInput {
	/**
	 * May be null when there is no element to describe.
	 */
	private final Object fNamedElement;

	private final List<IDVTElementWrapper> fHierarchyElements;

	private final List<IDVTElementWrapper> fMemberElements;

	/**
	 * When true, the view should not filter the member list again.
	 */
	private final boolean fHasGUIFilteredMembers;

	/**
	 * Constructor of the Type Hierarchy View Input
	 * @param namedElement     the element for which the information is displayed (may be null)
	 * @param hierarchyElements the hierarchy information (super/subtypes)
	 * @param memberElements    the member elements
	 * @param hasGUIFilteredMembers if true, then the contributor has filtered memberElements itself
	 */
	public THViewInput(Object namedElement, List<IDVTElementWrapper> hierarchyElements,
			List<IDVTElementWrapper> memberElements, boolean hasGUIFilteredMembers) {
		this.fNamedElement = namedElement;
		// The lists are stored as given, not copied, so later changes by the caller show through.
		this.fHierarchyElements = hierarchyElements;
		this.fMemberElements = memberElements;
		this.fHasGUIFilteredMembers = hasGUIFilteredMembers;
	}

	/**
	 * Getter for the element for which the type hierarchy is displayed (may be null)
	 * @return the element for which the information is displayed 
	 */
	public Object getNamedElement() {
		return fNamedElement;
	}

	/**
	 * Getter for the hierarchy elements used by each contributor to pass the Type Hierarchy information
	 * to the Type Hierarchy View
	 * @return the hierarchy elements which contain the hierarchy information (super/subtypes)
	 */
	public List<IDVTElementWrapper> getHierarchyElements() {
		return fHierarchyElements;
	}

	/** Getter for the member elements
	 * @return the member elements
	 */
	public List<IDVTElementWrapper> getMemberElements() {
		return fMemberElements;
	}
	
	/**
	 * Return true if the member elements were already filtered by the contributor.
	 * Otherwise return false.
	 */
	public boolean hasGUIFilteredMembers() {
		return fHasGUIFilteredMembers;
	}
}
