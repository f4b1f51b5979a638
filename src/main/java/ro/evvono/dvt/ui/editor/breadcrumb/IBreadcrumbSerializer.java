package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;

/**
 * Serializer for breadcrumb segments
 */
public abstract class IBreadcrumbSerializer {
	/** Compute serialization object for Breadcrumb Segment model */
	public abstract Object computeSerializationObject(List<BreadcrumbSegment> segments);
	
	/** Generate Breadcrumb Segment model from serialized object */
	public abstract List<BreadcrumbSegment> restoreBreadcrumbSegments(Object path, IProject prj);
	
	/** Check if input segments are consistent with the one rendered in Breadcrumb UI */
	public boolean isDirtyInput(List<BreadcrumbSegment> inputSegments) {
		// Default treats any input as consistent, so subclasses that never override this never
		// report dirty input.
		return false;
	}
	
	/** Try to get predefined element when selected element is predefined element */
	public IRfBreadcrumbElement getPredefinedElement(IRfVHBreadcrumbElement upToElement, IRfVHBreadcrumbElement element) {
		// Default means no predefined element is ever found unless a subclass overrides this.
		return null;
	}
}
