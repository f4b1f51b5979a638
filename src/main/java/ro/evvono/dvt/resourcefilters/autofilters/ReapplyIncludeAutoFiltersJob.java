/*
 * Reapplies a project's auto-include filters as a background Eclipse job. Under the project's
 * filter lock, it first returns if the project has no auto filters. Otherwise it records the
 * active auto filters, deactivates them, computes new ones using the stored parse mode, and
 * applies them. Resources that differ between the old and new filter maps are then refreshed.
 * Holding the lock across the whole sequence keeps other holders of the same lock from running
 * between removal and reapplication.
 */
package ro.evvono.dvt.resourcefilters.autofilters;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.internal.resources.FilterDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.resourcefilters.FiltersManagerFactory;
import ro.evvono.dvt.resourcefilters.IFiltersManager;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.resourcefilters.ResourceFilters;
import ro.evvono.dvt.resourcefilters.ResourceFiltersManager;
import ro.evvono.dvt.resourcefilters.lazyfilters.FirstLevelFiltersManager;
import ro.evvono.dvt.startup.core.DVTLogger;

public class ReapplyIncludeAutoFiltersJob extends Job {

    private final IProject project;
    /**
     * The parse mode is passed unchanged to computeAutoFilters and decides whether the build
     * config is reparsed.
     */
    private BuildConfigParseMode parseMode;


    public ReapplyIncludeAutoFiltersJob(IProject project, BuildConfigParseMode parseMode) {
        super("Reapply Include Auto Filter");

        this.project = project;
        this.parseMode = parseMode;
    }

    protected IStatus run(IProgressMonitor monitor) {
        Object filterLock = ResourceFiltersManager.INSTANCE.getFilterLock(project);
        synchronized (filterLock) {
            // Only projects that already use auto filters are reapplied; others are left
            // unchanged.
            if (!AutoFiltersManager.INSTANCE.hasAutoFilters(project)) {
                return Status.OK_STATUS;
            }
            // The snapshot must be taken before deactivation so the refresh can compare old
            // against new.
            Map<IPath, List<FilterDescription>> oldAutoFilters = ResourceFilterUtils.getActiveFilters(project, ResourceFiltersManager.FiltersSelectionType.AUTO);

            IFiltersManager autoManager = FiltersManagerFactory.INSTANCE.createManager(ResourceFiltersManager.FiltersSelectionType.AUTO);
            // Deactivating first is required because computeAutoFilters returns nothing while auto
            // filters are still present.
            autoManager.deactivateFilters(project, ResourceFiltersManager.FiltersSelectionType.AUTO, true);

            // Whether first-level filters are active is passed through so the new filters match
            // them.
            boolean firstLevel = FirstLevelFiltersManager.INSTANCE.hasFirstLevelFilters(project);
            Optional<List<ResourceFilters.CliFilter>> autoFiltersOptional = autoManager.computeAutoFilters(project, firstLevel, parseMode);
            // An empty Optional from a declined rebuild becomes an empty list, so applyFilters
            // still runs with no filters after the old ones were removed.
            List<ResourceFilters.CliFilter> filters = autoFiltersOptional.isPresent() ? autoFiltersOptional.get() : Collections.emptyList();
            try {
                Map<IPath, List<FilterDescription>> newAutoFilters = ResourceFilters.applyFilters(project, filters, monitor, ResourceFiltersManager.FiltersSelectionType.AUTO);
                ResourceFiltersManager.INSTANCE.refreshChangedResources(project, oldAutoFilters, newAutoFilters);
            } catch (CoreException e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        return Status.OK_STATUS;
    }
}
