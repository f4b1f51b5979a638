/*
 * Background job that brings a project's lazy filters in line with a newly active build
 * configuration. Under the project's filter lock it stops unless the project is an accessible DVT
 * project whose root carries lazy filters. It then compares the active-configuration lazy resource
 * lists of the old and new configurations. Filters found only in the old list are removed from
 * their root resource, and filters found only in the new list are added with a depth read from the
 * filter text. Filters present in both lists are left alone. Every exit returns OK.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.resourcefilters.ResourceFiltersManager;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class LazyResourcesBuildConfigChangeJob extends Job {
	private final IProject project;
    private final String oldConfigName;
    private final String newConfigName;

    LazyResourcesBuildConfigChangeJob(IProject project, String oldConfigName, String newConfigName) {
    	super("Update Lazy Filters after Build Configuration Change");
		this.project = project;
		this.oldConfigName = oldConfigName;
		this.newConfigName = newConfigName;
		
    }

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (!Utils.isAccessibleDVTProject(project)) {
			return Status.OK_STATUS;
		}
		Object filterLock = ResourceFiltersManager.INSTANCE.getFilterLock(project);
		// Holding the per-project lock keeps the description check, the removals and the additions
		// from interleaving with other code that synchronizes on the same lock.
		synchronized (filterLock) {
			ProjectDescription projectDescription = ((Project) project)
					.internalGetDescription();
			if (projectDescription == null) {
				return Status.OK_STATUS;
			}
			if (!LazyResourcesModelManager.INSTANCE
					.hasLazyFilters(projectDescription.getFilter(project.getProjectRelativePath()))) {
				return Status.OK_STATUS;
			}
			LazyResourcesModelManager.INSTANCE.initProject(project);

			List<String> oldBCLazyResources = LazyResourcesModelManager.INSTANCE.getLazyResources(project, oldConfigName,
					LazyResourcesType.ACTIVE_BC);
			List<String> newBCLazyResources = LazyResourcesModelManager.INSTANCE.getLazyResources(project, newConfigName,
					LazyResourcesType.ACTIVE_BC);

			// sort the new list so that shorter filters are processed first
			Collections.sort(newBCLazyResources, Comparator.comparing(filter -> filter.length()));
			for (String filter : oldBCLazyResources) {
				if (newBCLazyResources.contains(filter)) {
					continue;
				}
				// we have a filter to remove
				String root = filter.substring(filter.indexOf("root=") + "root=".length());
				IResource resource = project.findMember(root);
				if (resource == null) {
					continue;
				}
				LazyResourcesModelManager.INSTANCE.removeFilter(project, resource, false);
			}

			for (String filter : newBCLazyResources) {
				if (oldBCLazyResources.contains(filter)) {
					continue;
				}
				String root = filter.substring(filter.indexOf("root=") + "root=".length());
				IResource resource = project.findMember(root);
				if (resource == null) {
					continue;
				}
				// we have a filter to add
				LazyResourcesModelManager.INSTANCE.addFilter(project, resource, false, expandType(filter));
			}
			ObjectionManager.getInstance().clear(Objection.LAZY_RESOURCES);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Reads the depth from the text after "applies=" up to the first comma. With no "applies=" the
	 * result is ALL. "applies=fr,x" gives "fr", which contains r, so ALL. "applies=f" gives
	 * SINGLE.
	 */
	private LBRLevel expandType(String filter) {
		if (!filter.contains("applies=")) {
			return LBRLevel.ALL;
		}
		String appliesStrategy = filter.substring(filter.indexOf("applies=") + "applies=".length());
		appliesStrategy = DVTStringUtil.split(DVTStringUtil.COMMA, appliesStrategy)[0];
		if (appliesStrategy.contains("r")) {
			return LBRLevel.ALL;
		}
		return LBRLevel.SINGLE;
	}
	
	
}
