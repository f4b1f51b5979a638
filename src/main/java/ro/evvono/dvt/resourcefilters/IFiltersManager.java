package ro.evvono.dvt.resourcefilters;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.internal.resources.Filter;
import org.eclipse.core.internal.resources.FilterDescription;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersManager;
import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersUtils;
import ro.evvono.dvt.resourcefilters.autofilters.BuildConfigParseMode;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A manager of one kind of DVT resource filters (first level or auto): it computes the filters of
 * a project, removes them from the project description and keeps the DVT Auto-Linked folder in
 * step with what the filters hide.
 * <p>
 * A file the build needs but the filters hide is auto-linked by the next build. When the filters
 * change, every auto-linked file whose target the project shows again is marked dirty, so the next
 * build removes it.
 */
public interface IFiltersManager {

	String AUTO_LINKED_FOLDER = "DVT Auto-Linked"; //$NON-NLS-1$

	/**
	 * Computes the first level filters of the project, with respect to the given auto filters.
	 */
	List<ResourceFilters.CliFilter> computeFirstLevelFilters(IProject project, List<ResourceFilters.CliFilter> autoFilters);

	/**
	 * Computes the auto filters of the project; an empty optional when the user cancelled.
	 */
	Optional<List<ResourceFilters.CliFilter>> computeAutoFilters(IProject project, boolean autoFiltersFirstLevel,
			BuildConfigParseMode parseMode);

	/**
	 * Removes the filters this manager is responsible for from the project.
	 */
	void deactivateFilters(IProject project, ResourceFiltersManager.FiltersSelectionType filterType, boolean updateAutoLinked);

	/**
	 * Removes from the project description the filters of the given type (first level filters are
	 * the lazy ones).
	 */
	default void removeProjectDescriptionFilters(IProject project, ResourceFiltersManager.FiltersSelectionType filterType) {
		ProjectDescription projectDescription = ResourceFilterUtils.getProjectDescription(project);
		if (projectDescription == null) {
			return;
		}
		HashMap<IPath, LinkedList<FilterDescription>> filters = projectDescription.getFilters();
		if (filters == null) {
			return;
		}
		// The filters to drop come from getActiveFilters. The description's own map is read only
		// for the null check.
		Map<IPath, List<FilterDescription>> toRemove = ResourceFilterUtils.getActiveFilters(project, filterType);
		for (Map.Entry<IPath, List<FilterDescription>> entry : toRemove.entrySet()) {
			// Walks a copy, in case this list is the one that removeFilter shrinks.
			for (FilterDescription filterDescription : new ArrayList<>(entry.getValue())) {
				projectDescription.removeFilter(entry.getKey(), filterDescription);
			}
		}
	}

	/**
	 * After filters were removed the project shows more of its files; the auto-links to them are
	 * marked dirty.
	 */
	default void updateAutoLinkAfterDeactivateFilters(IProject project, boolean updateAutoLinked) {
		dirtyFilteredResourcesAutoLink(project, ResourceFilterUtils.getFiltersFromProject(project), updateAutoLinked);
	}

	/**
	 * The given filters are about to be applied on top of the project's filters; the auto-links to
	 * files the project shows anyway are marked dirty.
	 */
	default void updateAutoLinkAfterComputeFilters(IProject project, List<ResourceFilters.CliFilter> filters) {
		// A copy, so that adding the new filters leaves the map returned by getFiltersFromProject
		// unchanged.
		Map<IContainer, List<Filter>> filtersMap = new HashMap<>(ResourceFilterUtils.getFiltersFromProject(project));
		ResourceFiltersManager.addFiltersToMap(project, filters, filtersMap);
		dirtyFilteredResourcesAutoLink(project, filtersMap, true);
	}

	/**
	 * Brings the auto-links back in step with the given filters and keeps the files the user opened
	 * through an auto-link.
	 */
	default void restoreAutoLink(IProject project, Map<IContainer, List<Filter>> filtersMap) {
		dirtyFilteredResourcesAutoLink(project, filtersMap, true);
		DVTAutoLinkManager.getInstance().restoreUserLinked(project, false);
	}

	/**
	 * @return true if some of the filters only include resources
	 */
	default boolean hasIncludeFilters(Map<IContainer, List<Filter>> filtersMap) {
		return IFiltersManager.containsIncludeFilters(filtersMap);
	}

	/**
	 * Marks dirty the auto-linked files whose targets lie in the project and are not hidden by the
	 * given filters: the project shows them, so their auto-links are not needed any more.
	 */
	default void dirtyFilteredResourcesAutoLink(IProject project, Map<IContainer, List<Filter>> filtersMap,
			boolean updateAutoLinked) {
		if (!updateAutoLinked || project == null) {
			return;
		}
		IPath projectLocation = project.getLocation();
		IFolder autoLinkedFolder = project.getFolder(AUTO_LINKED_FOLDER);
		// Nothing to do when the project has no local location or no auto-linked folder.
		if (projectLocation == null || !autoLinkedFolder.exists()) {
			return;
		}
		boolean hasIncludeFilters = hasIncludeFilters(filtersMap);
		try {
			autoLinkedFolder.accept(resource -> {
				if (!(resource instanceof IFile)) {
					return true;
				}
				IPath target = resource.getLocation();
				// Only targets inside the project location can become visible in it. Links to
				// files outside it are never marked.
				if (target != null && projectLocation.isPrefixOf(target)
						&& !isHidden(projectLocation, target.toFile(), filtersMap, hasIncludeFilters)) {
					resource.setSessionProperty(DVTAutoLinkManager.QN_DIRTY_AUTOLINKED_FILE, true);
				}
				// Files have no members to visit. Folders return true above so that they are
				// entered.
				return false;
			});
		} catch (CoreException e) {
			// A failed walk is logged. Auto-links it had not reached yet stay as they were.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The auto filters are out of sync with the build configuration when the project has auto
	 * filters and they hide a directory of the project that the last parsed build configuration
	 * uses (a source, include or library directory, or a compilation root).
	 */
	static boolean isDbOutOfSync(IProject project) {
		// Without auto filters, nothing can be out of sync.
		if (project == null || !AutoFiltersManager.INSTANCE.hasAutoFilters(project)) {
			return false;
		}
		IPath projectLocation = project.getLocation();
		if (projectLocation == null) {
			return false;
		}
		Map<IContainer, List<Filter>> filtersMap = ResourceFilterUtils.getFiltersFromProject(project);
		boolean hasIncludeFilters = containsIncludeFilters(filtersMap);
		for (String directory : AutoFiltersUtils.INSTANCE.getBuildConfigDirs(project)) {
			IPath path = Path.fromOSString(directory);
			// Directories outside the project, and the project directory itself, cannot be hidden
			// by its filters.
			if (!projectLocation.isPrefixOf(path) || projectLocation.equals(path)) {
				continue;
			}
			if (isHidden(projectLocation, path.toFile(), filtersMap, hasIncludeFilters)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the file, or one of its folders below the project location, is filtered
	 */
	static boolean isHidden(IPath projectLocation, File file, Map<IContainer, List<Filter>> filtersMap,
			boolean hasIncludeFilters) {
		// Walks up from the file to the project location, excluding the project location. For
		// <project>/a/b.v it checks a/b.v as a FILE, then a as a DIRECTORY. A path outside the
		// project walks up to the file system root.
		for (File current = file; current != null && !projectLocation.equals(Path.fromOSString(current.getPath()));
				current = current.getParentFile()) {
			// Only the starting path can be a file; every ancestor is a directory. A missing path
			// counts as a file because isDirectory is false for it.
			FileType fileType = current == file && !file.isDirectory() ? FileType.FILE : FileType.DIRECTORY;
			if (ResourceFilterUtils.isFiltered(current, fileType, filtersMap, hasIncludeFilters)) {
				return true;
			}
		}
		return false;
	}

	static boolean containsIncludeFilters(Map<IContainer, List<Filter>> filtersMap) {
		// A null map holds no filters, so it holds no include filters.
		if (filtersMap == null) {
			return false;
		}
		for (List<Filter> filters : filtersMap.values()) {
			for (Filter filter : filters) {
				if (filter.isIncludeOnly()) {
					return true;
				}
			}
		}
		return false;
	}
}
