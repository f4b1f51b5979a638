/*
 * Command handler that, in a background job, adds a lazy filter for the last selected resource at
 * the depth fixed at construction, then clears the LAZY_RESOURCES objection. The job's status is
 * whatever addLazyFilter returns.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;

public class LazyIncludeResourcesHandler extends AbstractHandler {

	/**
	 * Depth handed to addLazyFilter; set once by the constructor.
	 */
	private LBRLevel expandLevelType;

	public LazyIncludeResourcesHandler(LBRLevel expandLevelType) {
		this.expandLevelType = expandLevelType;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Job job = new Job("Bring-up Resource") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// There is no null or type check here: whatever is selected, including null, goes
				// straight to addLazyFilter.
				IResource resource = DVTPlugin.getSelectionManager().getLastSelectedResource();
				IStatus status = LazyResourcesModelManager.INSTANCE.addLazyFilter(resource, expandLevelType);
				ObjectionManager.getInstance().clear(Objection.LAZY_RESOURCES);
				return status;
			}
		};
		job.schedule();
		return null;
	}

}
