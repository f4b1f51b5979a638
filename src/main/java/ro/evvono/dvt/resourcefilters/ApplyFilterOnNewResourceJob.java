package ro.evvono.dvt.resourcefilters;

import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.Filter;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Keeps a newly created file or folder visible in a project that uses the DVT auto or lazy
 * bring-up filters: when those filters would hide it, the filters are extended to include it.
 */
@SuppressWarnings("restriction")
public class ApplyFilterOnNewResourceJob extends Job {

	private final IResource fResource;

	private ApplyFilterOnNewResourceJob(IResource resource) {
		super("Apply Resource Filters on " + resource.getName());
		fResource = resource;
		// no scheduling rule: applying the filters refreshes the folder in a job of its own
		setSystem(true);
	}

	/**
	 * @param resource the new file or folder
	 * @param waitForCompletion return only once the filters are updated (for callers that refresh
	 *            the resource right after)
	 */
	public static void runJob(IResource resource, boolean waitForCompletion) {
		// A resource with no project, such as the workspace root, is ignored.
		if (resource == null || resource.getProject() == null) {
			return;
		}
		ApplyFilterOnNewResourceJob job = new ApplyFilterOnNewResourceJob(resource);
		job.schedule();
		if (waitForCompletion) {
			try {
				// Waits for the job to finish. An interrupt ends the wait early and sets the
				// thread's interrupt flag again.
				job.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IProject project = fResource.getProject();
		IContainer parent = fResource.getParent();
		IPath location = fResource.getLocation();
		IPath projectLocation = project.getLocation();
		if (parent == null || location == null || projectLocation == null || !project.isAccessible()) {
			return Status.OK_STATUS;
		}
		// With no DVT filters selection active, there are no filters to extend.
		if (ResourceFiltersManager.INSTANCE.getActiveFiltersSelection(project) == ResourceFiltersManager.FiltersSelectionType.NONE) {
			return Status.OK_STATUS;
		}
		try {
			Map<IContainer, List<Filter>> filters = ResourceFilterUtils.getFiltersFromProject(project);
			// Only a resource that the current project filters hide leads to new filters.
			if (IFiltersManager.isHidden(projectLocation, location.toFile(), filters, IFiltersManager.containsIncludeFilters(filters))) {
				ResourceFilters.applyAutoFiltersForResource(parent, location, true);
			}
		} catch (RuntimeException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return Status.OK_STATUS;
	}
}
