/*
 * Singleton filter manager that contributes project first-level filters only while the project has
 * none. computeFirstLevelFilters and deactivateFilters both check hasFirstLevelFilters first, so
 * computing yields filters only before they exist and deactivating acts only once they do. That
 * check scans every path's filter list in the project description for lazy filters. Auto filters
 * are never produced here.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.internal.resources.FilterDescription;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.resourcefilters.IFiltersManager;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.resourcefilters.ResourceFilters;
import ro.evvono.dvt.resourcefilters.ResourceFiltersManager;
import ro.evvono.dvt.resourcefilters.autofilters.BuildConfigParseMode;

/**
 * Singleton class that acts as a filter manager for first level filters.<br>
 * This manager is responsible for:
 * <ul>
 * <li> - computing new filters</li>
 * <li> - deactivating any existing first level filters</li>
 * </ul>
 */
public enum FirstLevelFiltersManager implements IFiltersManager {
	INSTANCE;

	/** {@inheritDoc} */
	@Override
	public List<ResourceFilters.CliFilter> computeFirstLevelFilters(IProject project,
			List<ResourceFilters.CliFilter> autoFilters) {
		// Once lazy filters exist an empty list is returned, so no second set is computed on top
		// of them; the autoFilters argument plays no part.
		if (INSTANCE.hasFirstLevelFilters(project)) {
			return Collections.emptyList();
		}
		return ResourceFilters.computeFirstLevelFilters(project);
	}

	/** {@inheritDoc} */
	@Override
	public Optional<List<ResourceFilters.CliFilter>> computeAutoFilters(IProject project, boolean autoFiltersFirstLevel,
			BuildConfigParseMode parseMode) {
		// A present Optional holding an empty list, so callers get a result with no auto filters
		// rather than an absent one.
		return Optional.of(Collections.emptyList());
	}

	/** {@inheritDoc} */
	@Override
	public void deactivateFilters(IProject project, ResourceFiltersManager.FiltersSelectionType filterType,
			boolean updateAutoLinked) {
		if (!INSTANCE.hasFirstLevelFilters(project)) {
			return;
		}
		// Always removes the FIRST_LEVEL selection, whatever filterType was passed.
		removeProjectDescriptionFilters(project, ResourceFiltersManager.FiltersSelectionType.FIRST_LEVEL);
	}

	/**
	 * Check if the specified project has first level filters
	 * @param project
	 * @return - true/false
	 */
	public boolean hasFirstLevelFilters(IProject project) {
		if (project == null) {
			return false;
		}
		// The cast assumes the workspace's internal Project. When the in-memory description is
		// null it is read through ResourceFilterUtils instead.
		ProjectDescription projectDescription = ((Project) project).internalGetDescription();
		if (projectDescription == null) {
			projectDescription = ResourceFilterUtils.getProjectDescription(project);
		}
		if (projectDescription == null) {
			return false;
		}

		HashMap<IPath, LinkedList<FilterDescription>> projectFilters = projectDescription.getFilters();
		if (projectFilters == null) {
			return false;
		}
		// True as soon as any one path's filter list holds a lazy filter.
		return projectFilters.values().stream().anyMatch(filterDescription -> LazyResourcesModelManager.INSTANCE.hasLazyFilters(filterDescription));
	}

}
