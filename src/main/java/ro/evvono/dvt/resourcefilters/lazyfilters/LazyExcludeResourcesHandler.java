/*
 * Command handler that, in a background job, undoes lazy loading for the folder last selected in
 * the workspace. The job cancels when nothing is selected, the selection is not a folder, or it
 * has no project. Otherwise it restores the folder's auto link, removes its filter and clears the
 * LAZY_RESOURCES objection.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;

public class LazyExcludeResourcesHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Job job = new Job("Remove Resources") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IResource resource = DVTPlugin.getSelectionManager().getLastSelectedResource();
				if (resource == null) {
					return Status.CANCEL_STATUS;
				}
				if (!(resource instanceof IFolder)) {
					return Status.CANCEL_STATUS;
				}
				IProject project = resource.getProject();
				if (project == null) {
					return Status.CANCEL_STATUS;
				}
				LazyResourcesModelManager.INSTANCE.restoreAutoLink((IFolder) resource, project);
				LazyResourcesModelManager.INSTANCE.removeFilter(project, resource, true);
				
				ObjectionManager.getInstance().clear(Objection.LAZY_RESOURCES);
				return Status.OK_STATUS;
			}
		};
		// execute returns null at once and the folder work runs later on the job's thread, so the
		// selection is read when the job runs, not when the command fires.
		job.schedule();
		return null;
	}


}
