package ro.evvono.dvt.diagrams;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * A diagram of a design element, named after it ("Block of top", "FSM of state").
 */
public abstract class DNamedElementDiagram implements DDiagram {
	private final IRfNamedElement namedElement;
	/**
	 * Project of the element, or null when the element belongs to none
	 */
	protected final IProject project;
	protected final String name;
	/**
	 * Name with the qualified name of the element; subclasses may refine it
	 */
	protected String fullName;

	/**
	 * @param namedElement the element of the diagram; not null
	 * @param namePrefix   put before the element name, such as "Block of "
	 * @param topPath      the instance path of the element, or null; the name always uses the
	 *                     element name
	 */
	protected DNamedElementDiagram(IRfNamedElement namedElement, String namePrefix, ElementPath topPath) {
		this.namedElement = namedElement;
		IRfSingleLangProject rfProject = namedElement.getRfProject();
		// The project is null when the element has no single-language project.
		this.project = rfProject != null ? rfProject.getProject() : null;
		// A null prefix counts as empty. For example, prefix "Block of " and element "top" give
		// the name "Block of top".
		String prefix = namePrefix != null ? namePrefix : "";
		this.name = prefix + namedElement.getName();
		this.fullName = prefix + namedElement.getQualifiedName();
	}

	public IRfNamedElement getNamedElement() {
		return namedElement;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	/**
	 * @return the name of the element
	 */
	@Override
	public String getTitle() {
		// The title has no prefix, e.g. "top" for the diagram named "Block of top".
		return namedElement.getName();
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public int hashCode() {
		// Identity is the element plus the prefixed name, so two kinds of diagram of one element
		// differ. fullName is left out because subclasses may change it after construction.
		return Objects.hash(namedElement, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DNamedElementDiagram other = (DNamedElementDiagram) obj;
		return Objects.equals(namedElement, other.namedElement) && Objects.equals(name, other.name);
	}
}
