/*
 * Rewrites a project's DVT exclusion filters in one job. Under the project's filter lock and
 * inside a workspace operation, it removes the existing DVT filters that are not include-only. It
 * then adds one exclude filter on the project root for each given path, writes the description and
 * refreshes the project. Only after the lock is released may it ask the resource monitor to scan
 * again.
 */
package ro.evvono.dvt.resourcefilters;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.resources.FilterDescription;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.resourcemonitor.DVTResourceMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Replaces the DVT exclusion filters of a project (the excluded project relative paths that the
 * resource filters dialog manages) with the given paths, writes the project description and
 * refreshes the project.
 */
@SuppressWarnings("restriction")
public class ApplyDVTResourceFiltersJob extends Job {

	/**
	 * Excluded files and folders, at any depth, matched by their project relative path.
	 */
	static final int DVT_EXCLUDE_FILTER_TYPE = IResourceFilterDescription.EXCLUDE_ALL | IResourceFilterDescription.FILES
			| IResourceFilterDescription.FOLDERS | IResourceFilterDescription.INHERITABLE;

	private final IProject fProject;
	private final Set<String> fFilteredPaths;
	private final boolean fUpdateResourceMonitor;

	/**
	 * @param filteredPaths the paths to exclude, relative to the project location
	 * @param updateResourceMonitor let the resource monitor scan again once the filters are applied
	 */
	public ApplyDVTResourceFiltersJob(IProject project, Set<String> filteredPaths, boolean updateResourceMonitor) {
		super("Apply DVT Resource Filters");
		fProject = project;
		fFilteredPaths = filteredPaths;
		fUpdateResourceMonitor = updateResourceMonitor;
		// The workspace root rule keeps other rule-holding jobs out while the description is
		// changed and the whole project refreshed.
		setRule(ResourcesPlugin.getWorkspace().getRoot());
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// A null or inaccessible project, or a null path set, ends the job with no change; an
		// empty set still removes every DVT exclusion filter.
		if (fProject == null || !fProject.isAccessible() || fFilteredPaths == null) {
			return Status.OK_STATUS;
		}
		// The per-project lock from ResourceFiltersManager makes this rewrite wait for other code
		// that synchronizes on the same project's filters.
		synchronized (ResourceFiltersManager.INSTANCE.getFilterLock(fProject)) {
			try {
				ResourcesPlugin.getWorkspace().run(pm -> {
					ProjectDescription description = ((Project) fProject).internalGetDescription();
					if (description == null) {
						return;
					}
					Map<IPath, LinkedList<FilterDescription>> filters = description.getFilters();
					if (filters != null) {
						// Both the entry set and each list are copied, because removeFilter
						// changes the map and lists being walked.
						for (Map.Entry<IPath, LinkedList<FilterDescription>> entry : new ArrayList<>(filters.entrySet())) {
							for (FilterDescription filter : new ArrayList<>(entry.getValue())) {
								// Include-only DVT filters stay; only the DVT exclusion filters
								// are replaced.
								if (ResourceFilterUtils.isDVTFilter(filter)
										&& (filter.getType() & IResourceFilterDescription.INCLUDE_ONLY) == 0) {
									description.removeFilter(entry.getKey(), filter);
								}
							}
						}
					}
					// Ids start at the current time and rise by one per filter, so filters added
					// in one run get distinct ids: three paths at time T get T, T+1 and T+2.
					long id = System.currentTimeMillis();
					for (String path : fFilteredPaths) {
						// The matcher argument is the DVT filter description prefix followed by
						// the path in portable form.
						FileInfoMatcherDescription matcher = new FileInfoMatcherDescription("ro.evvono.dvt.multiFilter", //$NON-NLS-1$
								ResourceFilterUtils.DVT_FILTER_DESCRIPTION + new Path(path).toPortableString());
						FilterDescription filter = new FilterDescription(fProject, DVT_EXCLUDE_FILTER_TYPE, matcher);
						filter.setId(id++);
						description.addFilter(Path.EMPTY, filter);
					}
					((Project) fProject).writeDescription(IResource.NONE);
					fProject.refreshLocal(IResource.DEPTH_INFINITE, pm);
				}, fProject, IWorkspace.AVOID_UPDATE, monitor);
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
				// On failure the error is logged and the job returns early, so the resource
				// monitor is not asked to rescan.
				return Status.CANCEL_STATUS;
			}
		}
		// Runs outside the lock and the workspace operation, once the refresh has finished.
		if (fUpdateResourceMonitor) {
			DVTResourceMonitor.resourceFiltersUpdated(true);
		}
		return Status.OK_STATUS;
	}
}
