package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * One element of a breadcrumb bar: an elaborated path (design breadcrumb), a named element or
 * component (verification and scope breadcrumbs) or a resource wrapper (file system breadcrumb).
 */
public class BreadcrumbSegment {

	private final IRfBreadcrumbElement fElement;

	public BreadcrumbSegment(IRfBreadcrumbElement element) {
		fElement = element;
	}

	public IRfBreadcrumbElement getElement() {
		return fElement;
	}

	/**
	 * @return the design this segment stands for: for an elaborated path the design bound to the
	 *         instance at that path in the project's elaboration, for a named element its design;
	 *         null when none is known
	 */
	public IRfDesignElement getDesignElement(IProject project) {
		// Only an elaborated path or a named element can lead to a design. Any other element gives
		// null.
		if (fElement instanceof ElementPath) {
			// The elaboration memory is searched with the elaboration form of the path. An empty
			// path, or no project, gives null.
			ElementPath path = ((ElementPath) fElement).toElaborationForm();
			if (path.isEmpty() || project == null) {
				return null;
			}
			ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
			// Without an elaboration manager or its memory no instance can be found, so there is
			// no design.
			if (elManager == null || elManager.getMemory() == null) {
				return null;
			}
			ELInstance instance = elManager.getMemory().instanceFor(path);
			if (instance == null) {
				return null;
			}
			// The instance's own binding is used when it is a design. Otherwise the design is
			// looked up from the instance's description.
			IRfNamedElement binding = instance.getBinding(false);
			if (binding instanceof IRfDesignElement) {
				return (IRfDesignElement) binding;
			}
			return DesignUtils.getDesign(DesignUtils.DesignRequest.of(instance.getDescription()));
		}
		if (fElement instanceof IRfNamedElement) {
			return DesignUtils.getDesign(DesignUtils.DesignRequest.of((IRfNamedElement) fElement));
		}
		return null;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(fElement);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BreadcrumbSegment)) {
			return false;
		}
		return Objects.equals(fElement, ((BreadcrumbSegment) obj).fElement);
	}

	@Override
	public String toString() {
		return String.valueOf(fElement);
	}
}
