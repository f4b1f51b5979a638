/*
 * Answers tree-structure questions about breadcrumb input segments. hasChildren defers to the
 * element wrapper that the VHBreadcrumbViewer caches for a segment, and getParent finds the
 * previous segment in the inherited bcInput. Failures are logged and answered with false or null.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCInputContentProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class VHBCInputContentProvider extends BCInputContentProvider {

	private VHBreadcrumbViewer breadcrumbViewer;
	
	public VHBCInputContentProvider(VHBreadcrumbViewer viewer) {
		breadcrumbViewer = viewer;
	}
	
	
	@Override
	public boolean hasChildren(Object element) {
		try {
			if(!(element instanceof IRfVHBreadcrumbElement))
				return false;
			
			// Only segments that already have a cached wrapper can report children.
			IDVTElementWrapper dhElementWrapperCache = breadcrumbViewer.getCachedElementWrapper((IRfVHBreadcrumbElement) element);
			
			if(dhElementWrapperCache == null)
				return false;// nothing cached, nothing to display
			
			return dhElementWrapperCache.hasChildren();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return false;
		}
	}
	
	@Override
	public Object getParent(Object element) {
		try {
			if(!(element instanceof IRfVHBreadcrumbElement))
				return null;
			
			// No input set yet means no segment can have a parent.
			if(bcInput == null)
				return null;
			
			int indexof = bcInput.indexOfSegment((IRfVHBreadcrumbElement) element);
			
			// The parent is the segment just before this one: index 3 yields segment 2, while any
			// index of 0 or below, such as the first segment, yields null.
			return (indexof <= 0) ? null: bcInput.getSegment(indexof - 1);
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
	}
}
