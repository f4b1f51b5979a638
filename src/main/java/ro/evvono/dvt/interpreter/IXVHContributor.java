/*
 * Contributor that is both a verification-hierarchy view contributor and an IXContributor. It can
 * save a diagram to a project, report whether its database is ready, and reset its view content,
 * which does nothing by default.
 */
package ro.evvono.dvt.interpreter;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;

public interface IXVHContributor extends IVHViewContributor, IXContributor {

	void saveCHDDiagram(IProject toProject, String saveCurrentUpLevelTestbenchModelPath);

	boolean isXVMDatabaseReady();
	
	public default void resetViewContent() {
		
	}
	
	

}
