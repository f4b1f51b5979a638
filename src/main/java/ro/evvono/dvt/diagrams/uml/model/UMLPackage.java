/*
 * Holds a package of the UML diagram, told apart by its ID and shown by its name.
 */
package ro.evvono.dvt.diagrams.uml.model;

/**
 * A package grouping UML nodes. Equality and hashing use only ID.
 */
public class UMLPackage implements IUMLElement {
	private final String ID;
	private final String name;

	public UMLPackage(String ID, String name) {
		this.ID = ID;
		this.name = name;
	}

	@Override
	public String getID() {
		return ID;
	}

	public String getName() {
		return name;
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
		// An instance of a subclass never equals one of this class, even with the same ID.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		UMLPackage other = (UMLPackage) obj;
		return ID == null ? other.ID == null : ID.equals(other.ID);
	}

	/**
	 * Packages with different IDs can share a name and so print alike.
	 */
	@Override
	public String toString() {
		return name;
	}
}
