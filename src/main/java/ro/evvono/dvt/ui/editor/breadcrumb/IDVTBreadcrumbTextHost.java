package ro.evvono.dvt.ui.editor.breadcrumb;

import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;

/** 
 * Host of the breadcrumb viewer with text-to-design integration
 */
public interface IDVTBreadcrumbTextHost extends IDVTBreadcrumbHost{
	
	/**
	 * @return the design path provider to be used for the breadcrumb UI, or null if none
	 */
	public default IDesignPathProvider getDesignPathProvider() {
		// Default is null, meaning no text-to-design integration.
		return null;
	}
	
}
