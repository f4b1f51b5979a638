/*
 * Decides which design hierarchy breadcrumb segments can expand and which segment comes before a
 * given one. For the root path, hasChildren depends on whether the project has multiple top-level
 * instances. For any other path, hasChildren asks the project's elaboration memory for the subtree
 * under that path. getParent first checks that the trimmed parent path has children, then takes
 * the previous segment of the inherited breadcrumb input bcInput. Failures are logged and give
 * false or null.
 */
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCInputContentProvider;

/**
 * The content provider for the input viewer in the design hierarchy breadcrumb
 *
 */
public class DHBCInputContentProvider extends BCInputContentProvider {
	/** The breadcrumb viewer */
	private DHBreadcrumbViewer breadcrumbViewer;

	/**
	 * Constructor
	 * 
	 * @param viewer The breadcrumb viewer
	 */
	public DHBCInputContentProvider(DHBreadcrumbViewer viewer) {
		this.breadcrumbViewer = viewer;
	}
 
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		try {
			if (!(element instanceof ElementPath)) {
				return false;
			}
			// get the project
			IProject project = breadcrumbViewer.getEditor().getProject();
			if (project == null) {
				return false;
			}
			if (ElementPath.$ROOT_NAME_PATH.equals(element)) {
				// The root segment is expandable only when hasMultipleTops returns true for the
				// project.
				return DHBreadcrumbUtils.hasMultipleTops(project);
			}
	
			IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
			if (memory == null) {
				return false;
			}
			
			// Calls subtreeOf on the elaboration form with false as its second argument; a null
			// map and an empty map both mean no children.
			Map<ElementPath, ELInstance> childrenElements = memory.subtreeOf(((ElementPath)element).toElaborationForm(), false);
			if (childrenElements == null) {
				return false;
			}
			
			return !childrenElements.isEmpty();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		try {
			if (!(element instanceof ElementPath)) {
				return null;
			}
			if (ElementPath.$ROOT_NAME_PATH.equals(element)) {
				return null;
			}
			ElementPath parentEl = ((ElementPath)element);
			// For a path with segments a, b, c this gives a, b; if that shorter path has no
			// children, no parent is returned.
			parentEl = parentEl.removeLastSegment();
			if (!hasChildren(parentEl)) {
				return null;
			}
			if (bcInput == null) {
				return null;
			}
			// The parent returned is the previous segment of the breadcrumb input, not the trimmed
			// path above; the first segment, at index 0, has no parent.
			int indexof = bcInput.indexOfSegment((IRfBreadcrumbElement) element);
			return indexof == 0 ? null : bcInput.getSegment(indexof - 1);
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
	}
}
