package ro.evvono.dvt.model.reflection;

import java.io.Serializable;

import org.eclipse.core.resources.IProject;

/**
 * An element path together with the project it is resolved in.
 */
public class RfElementPathInProject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final RfElementPathBase fPath;

	/**
	 * Not serialized, so after deserialization the project is null. An RfElementPath then resolves
	 * to null.
	 */
	private final transient IProject fProject;

	public RfElementPathInProject(RfElementPathBase path, IProject project) {
		fPath = path;
		fProject = project;
	}

	/**
	 * @return the element the path points to, or null when it no longer exists or the path does not
	 *         point to a named element
	 */
	public IRfNamedElement toNamedElement() {
		// Path kinds other than these two give null.
		if (fPath instanceof RfElementPath) {
			return ((RfElementPath) fPath).toNamedElement(fProject);
		}
		if (fPath instanceof RfDefElementPath) {
			IRfBreadcrumbElement defElement = ((RfDefElementPath) fPath).toDefElement(fProject);
			return defElement instanceof IRfNamedElement ? (IRfNamedElement) defElement : null;
		}
		return null;
	}

	@Override
	public String toString() {
		return fPath + (fProject == null ? "" : " in " + fProject.getName());
	}
}
