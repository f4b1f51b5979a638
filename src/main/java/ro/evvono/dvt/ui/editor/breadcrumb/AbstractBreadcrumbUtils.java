package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

/**
 * Utility class that defines the common functionality between the breadcrumb bars 
 * 
 */
public abstract class AbstractBreadcrumbUtils implements AbstractBreadcrumbUtilsCommon  {
	
	/**
	 * Breadcrumb dropdown search filter text
	 */
	public final static String DROP_DOWN_FILTER_STRING = "Filter by: name (* = any string, ? = any character)"; //$NON-NLS-1$
	
	/**
	 * Breadcrumb in read-only mode message
	 */
	public final static String READ_ONLY_BC = "Setting read-only Breadcrumbs..."; //$NON-NLS-1$
	
	/**
	 * Upcoming breadcrumb change message
	 */
	public final static String UPDATE_BC = "Updating Breadcrumbs..."; //$NON-NLS-1$
	
	/**
	 * Update delay for the breadcrumb jobs
	 */
	public final static int UPDATE_DELAY = 300;
	
	/**
	 * Get the breadcrumb viewer's current input
	 * 
	 * @param breadcrumbType the breadcrumb viewer's type
	 * @param breadcrumbHost editor hosting the breadcrumb viewer
	 * @return object input
	 */
	public static BreadcrumbInput getBreadcrumbInput(final Class<?> breadcrumbType, final IDVTBreadcrumbHost breadcrumbHost) {
		// Returns null when the host has no viewer of the requested type.
		final AbstractBreadcrumbViewer test = breadcrumbHost.getBreadcrumbViewer(breadcrumbType);
		
		if(test == null) {
			return null;
		}
		
		return test.getInput();
	}
	
	/**
	 * Orders the breadcrumb bars inside the top container: the DH and VH breadcrumbs
	 * are moved to the top, the scope and FS breadcrumbs to the bottom.
	 * 
	 * @param topContainer The top level container that holds all the breadcrumbs
	 * @param breadcrumbHost The caller editor
	 */
	public static void orderBreadcrumbs(final Composite topContainer, final IDVTBreadcrumbHost breadcrumbHost) {
		
		// Returns when the container is absent, empty or disposed. getChildren is called before
		// isDisposed is checked, so a disposed container must be excluded before this method is
		// called.
		if(topContainer == null || topContainer.getChildren() == null 
				|| topContainer.getChildren().length < 1	|| topContainer.isDisposed()) {
			
			return;
		}
		
		AbstractBreadcrumbViewer viewer;
		
		viewer= breadcrumbHost.getBreadcrumbViewer(DHBreadcrumbViewer.class);
		if (viewer != null 
				&& viewer.fTopComposite != null 
				&& !viewer.fTopComposite.isDisposed()) {
			
			// Moving above the current first child each time means the later move wins: VH ends up
			// first with DH just below it.
			viewer.fTopComposite.moveAbove(topContainer.getChildren()[0]);
		}
		
		viewer= breadcrumbHost.getBreadcrumbViewer(VHBreadcrumbViewer.class);
		if (viewer != null 
				&& viewer.fTopComposite != null 
				&& !viewer.fTopComposite.isDisposed()) {
			
			// Child order is reread on every step because each move changes it.
			viewer.fTopComposite.moveAbove(topContainer.getChildren()[0]);
		}
		
		viewer= breadcrumbHost.getBreadcrumbViewer(ScopeBreadcrumbViewer.class);
		if (viewer != null 
				&& viewer.fTopComposite != null 
				&& !viewer.fTopComposite.isDisposed()) {
			
			// Likewise at the bottom, FS is moved last and ends up at the very end, just after
			// Scope.
			viewer.fTopComposite.moveBelow(topContainer.getChildren()[topContainer.getChildren().length - 1]);
		}
		
		viewer= breadcrumbHost.getBreadcrumbViewer(FSBreadcrumbViewer.class);
		if (viewer != null 
				&& viewer.fTopComposite != null 
				&& !viewer.fTopComposite.isDisposed()) {
			
			viewer.fTopComposite.moveBelow(topContainer.getChildren()[topContainer.getChildren().length - 1]);
		}
	}
	
}
