package ro.evvono.dvt.resourcefilters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.internal.resources.Filter;
import org.eclipse.core.internal.resources.FilterDescription;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersManager;
import ro.evvono.dvt.resourcefilters.autofilters.BuildConfigParseMode;
import ro.evvono.dvt.resourcefilters.autofilters.DbOutOfSyncDialogStatus;
import ro.evvono.dvt.resourcefilters.lazyfilters.FirstLevelFiltersManager;
import ro.evvono.dvt.resourcefilters.lazyfilters.LazyResourcesModelManager;
import ro.evvono.dvt.resourcemonitor.DVTResourceMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum ResourceFiltersManager {
	INSTANCE;

	public enum FiltersSelectionType {NONE, FIRST_LEVEL, AUTO, BOTH};

	private static final Map<IProject, Object> FILTER_LOCKS = new ConcurrentHashMap<>();

	//Get a lock for a specific selected project
	public Object getFilterLock(IProject project) {
		// One lock object per project, created on first request and never removed from the map.
		return FILTER_LOCKS.computeIfAbsent(project, p -> new Object());
	}


	/**
	 * Apply project filters selection (none | first-level | auto | both).
	 * <p>
	 * Deactivates the previous filters, computes the new filters selection, applies it
	 * and refreshes the resources affected by the change.
	 *
	 * @param project -           project for which changes are made
	 * @param filtersSelection -  none | first-level | auto | both)
	 * @param parseMode -         refresh or force parse (when doing the initial project parse)
	 *
	 * @return status of the apply filters action
	 */
	public DbOutOfSyncDialogStatus  applyFiltersSelection(IProject project, FiltersSelectionType filtersSelection,
			BuildConfigParseMode parseMode) {

		if (project == null) {
			return DbOutOfSyncDialogStatus.OK;
		}

		ProjectDescription projectDescription = ((Project) project).internalGetDescription();
		if (projectDescription == null) {
			// we have no project description, no point in continuing
			return DbOutOfSyncDialogStatus.OK;
		}

		DbOutOfSyncDialogStatus resultKind = DbOutOfSyncDialogStatus.OK;

		// A forced parse is the initial project parse, so auto-link bookkeeping is skipped in
		// every branch and only the filters themselves are applied.
		boolean updateAutoLinks = parseMode != BuildConfigParseMode.FORCE_PARSE;

		List<ResourceFilters.CliFilter>      allFilters  = new ArrayList<>();
		List<ResourceFilters.CliFilter>      autoFilters  = new ArrayList<>();

		IFiltersManager autoManager = FiltersManagerFactory.INSTANCE.createManager(FiltersSelectionType.AUTO);
		IFiltersManager firstLevelManager = FiltersManagerFactory.INSTANCE.createManager(FiltersSelectionType.FIRST_LEVEL);

		//Save old data for later use in refresh.
		FiltersSelectionType oldFiltersSelection = getActiveFiltersSelection(project);
		// Captured before any deactivation so the refresh step can diff the filters before the
		// change against those after it.
		Map<IPath, List<FilterDescription>> oldAutoFilters = ResourceFilterUtils.getActiveFilters(project, FiltersSelectionType.BOTH);

		try {
			switch(filtersSelection) {
			case NONE:
				//Deactivate all active filters
				autoManager.deactivateFilters(project, oldFiltersSelection, true);
				firstLevelManager.deactivateFilters(project, oldFiltersSelection, true);
				if(updateAutoLinks) {
					firstLevelManager.updateAutoLinkAfterDeactivateFilters(project, true);								
				}
				break;

			case FIRST_LEVEL:
				{
					//Deactivate active filters
					autoManager.deactivateFilters(project, FiltersSelectionType.AUTO, true);
					firstLevelManager.deactivateFilters(project, oldFiltersSelection, true);
					//add all first level filters
					allFilters.addAll(firstLevelManager.computeFirstLevelFilters(project, Collections.emptyList()));
					if(updateAutoLinks) {
						if(oldFiltersSelection == FiltersSelectionType.BOTH) {
							Map<IContainer, List<Filter>> filtersMap = new HashMap<>(ResourceFilterUtils.getFiltersFromProject(project));
							addFiltersToMap(project, allFilters, filtersMap);
							firstLevelManager.restoreAutoLink(project, filtersMap);	
						} else {
							firstLevelManager.updateAutoLinkAfterComputeFilters(project, allFilters);
						}	
					}
					break;
				}

			case AUTO:
				{
					//Deactivate all filters, then update auto link
					autoManager.deactivateFilters(project, FiltersSelectionType.BOTH, false);
					firstLevelManager.deactivateFilters(project, FiltersSelectionType.BOTH, false);
					if(updateAutoLinks) {
						firstLevelManager.updateAutoLinkAfterDeactivateFilters(project, true);
					}
					//compute the auto filters
					Optional<List<ResourceFilters.CliFilter>> autoFiltersOptional = autoManager.computeAutoFilters(project, false, parseMode);
					// An absent result means auto-filter computation was cancelled. Filters are
					// still applied below, with no auto filters, and the caller gets CANCELLED.
					if (!autoFiltersOptional.isPresent()) {
						resultKind = DbOutOfSyncDialogStatus.CANCELLED;
					} else {
						allFilters.addAll(autoFiltersOptional.get());
					}
					if(updateAutoLinks) {
						Map<IContainer, List<Filter>> filtersMap = new HashMap<>(ResourceFilterUtils.getFiltersFromProject(project));
						boolean hasIncludeFilters = autoManager.hasIncludeFilters(filtersMap);
						if(hasIncludeFilters) {
							autoManager.updateAutoLinkAfterComputeFilters(project, allFilters);
						}
					}
					break;
				}

			case BOTH:
				{
					Optional<List<ResourceFilters.CliFilter>> autoFiltersOptional = autoManager.computeAutoFilters(project, true, parseMode);
					// On cancellation autoFilters stays an empty list, so first-level filters are
					// computed as if no auto filters existed.
					if (!autoFiltersOptional.isPresent()) {
						resultKind = DbOutOfSyncDialogStatus.CANCELLED;
					} else {
						autoFilters = autoFiltersOptional.get();
					}
					allFilters.addAll(autoFilters);
					// first-level filters are computed with respect to the auto filters
					allFilters.addAll(firstLevelManager.computeFirstLevelFilters(project, autoFilters));
					// Must run after both filter lists are computed, so that auto filters which
					// are not lazy filters get their extra type flags in the project description.
					updateFilterTypes(projectDescription, filtersSelection);
					if(updateAutoLinks) {
						// Moving from FIRST_LEVEL to BOTH leaves the existing first-level filters
						// in place, so only the newly added auto filters are merged in before
						// marking the affected resources dirty.
						if(oldFiltersSelection == FiltersSelectionType.FIRST_LEVEL) {
							Map<IContainer, List<Filter>> activeFilters = ResourceFilterUtils.getFiltersFromProject(project);
							addFiltersToMap(project, autoFilters, activeFilters);
							firstLevelManager.dirtyFilteredResourcesAutoLink(project, activeFilters, true);
						} else {
							firstLevelManager.updateAutoLinkAfterComputeFilters(project, allFilters);	
						}
					}
					break;
				}
			}
			// Nothing is applied or refreshed only when the selection is unchanged and no filters
			// were computed. A switch to NONE still applies an empty list so the old filters are
			// removed.
			if(!allFilters.isEmpty() || oldFiltersSelection != filtersSelection) {

				//Apply all selected filters
				Map<IPath, List<FilterDescription>> newAutoFilters = ResourceFilters.applyFilters(project, allFilters , new NullProgressMonitor(), FiltersSelectionType.BOTH);
				//Now finally refresh all affected resources
				if (project.isAccessible()) {
					// Refreshing is skipped for a closed or missing project, since its resources
					// cannot be visited.
					INSTANCE.refreshChangedResources(project, oldAutoFilters, newAutoFilters);
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return resultKind;
	}



	/**
	 * Collects the active filters selection for the argument project.
	 *
	 * @param project - project for which filter selection is fetched
	 * @return active filter selection for the argument project
	 */
	public FiltersSelectionType getActiveFiltersSelection(IProject project) {

		boolean hasFirstLevelFilters = FirstLevelFiltersManager.INSTANCE.hasFirstLevelFilters(project);
		boolean hasAutoFilters       = AutoFiltersManager.INSTANCE.hasAutoFilters(project);
		if (hasFirstLevelFilters && hasAutoFilters) {
			return FiltersSelectionType.BOTH;
		}
		if (hasFirstLevelFilters) {
			return FiltersSelectionType.FIRST_LEVEL;
		}
		if (hasAutoFilters) {
			return FiltersSelectionType.AUTO;
		}
		return FiltersSelectionType.NONE;
	}

	/**
	 * Only the BOTH selection changes filter types. Every other selection leaves the description
	 * untouched.
	 */
	private void updateFilterTypes(ProjectDescription projectDescription, FiltersSelectionType newFiltersType) {
		if (projectDescription == null) {
			return;
		}
		HashMap<IPath, LinkedList<FilterDescription>> filters = projectDescription.getFilters();
		if (filters == null) {
			return;
		}

		// apply lazy and auto flags for both filtering
		filters.entrySet().forEach(filter -> {
			LinkedList<FilterDescription> filterDescriptions = filter.getValue();
			if (filterDescriptions == null) {
				return;
			}

			filterDescriptions.forEach(filterDescription -> {
				int updatedFilterType = filterDescription.getType();

				switch (newFiltersType) {
				case BOTH:
					if (!LazyResourcesModelManager.INSTANCE.isLazyFilter(filterDescription)
							&& AutoFiltersManager.INSTANCE.isAutoFilter(filterDescription)) {
						// Both flag bits are OR-ed into the existing type, so other type bits stay
						// as they are and repeated calls change nothing further.
						updatedFilterType |= LazyResourcesModelManager.LAZY_RESOURCES_FILTER_TYPE;
						updatedFilterType |= AutoFiltersManager.AUTO_RESOURCES_FILTER_TYPE;
						filterDescription.setType(updatedFilterType);
					}
					break;
				case FIRST_LEVEL:
				case AUTO:
				case NONE:
				default:
					break;
				}


			});
		});


	}



	/**
	 * Adds {@link FilterDescription}s identified by DVT to argument filtersMap
	 *
	 * @param project - argument project
	 * @param filters - list of filters created by DVT
	 * @param filtersMap - map of active filters to be added to
	 */
	protected static void addFiltersToMap(IProject project, List<ResourceFilters.CliFilter> filters,  Map<IContainer, List<Filter>> filtersMap) {

		if (filters == null || filters.isEmpty()) {
			return;
		}

		for (ResourceFilters.CliFilter filter : filters) {
			if(filter.fimDescription == null) {
				continue;
			}
			try {
				for (IPath rootPath : filter.roots) {
					// A null or empty root means the filter belongs on the project itself rather
					// than on a folder.
					IResource rootResource = rootPath == null || rootPath.isEmpty() ? project : project.getFolder(rootPath);
					// validate the root path as a folder or project path
					((Resource) rootResource).checkValidPath(rootResource.getFullPath(), IResource.FOLDER | IResource.PROJECT, true);
					FilterDescription newFilter = new FilterDescription(rootResource, filter.getFlags(), filter.fimDescription);
					// set a "unique" filter ID
					newFilter.setId(System.currentTimeMillis());
					// Only containers can hold filters. A root that resolves to a plain file is
					// skipped after validation.
					if (!(rootResource instanceof IContainer container)) {
						continue;
					}
					if (!filtersMap.containsKey(container)) {
						filtersMap.put(container, new ArrayList<>());
					}
					filtersMap.get(container).add(new Filter(project, newFilter));
				}
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}


	public void refreshResource(IProject project, IResource resource, boolean refreshRecursively) {
		// The refresh runs in a job scheduled on the workspace root rule, and the caller then
		// blocks on join. That makes refreshChangedResources refresh resources one at a time, in
		// sequence.
		Job job = new Job("Refresh resource") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IWorkspace workspace = ResourcesPlugin.getWorkspace();

				try {
					workspace.run(pm -> {
						((Project) project).writeDescription(IResource.NONE);
						resource.refreshLocal(refreshRecursively ? IResource.DEPTH_INFINITE : IResource.DEPTH_ONE, monitor);
					}, project, IWorkspace.AVOID_UPDATE, monitor);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
					// A failed refresh ends the job without signalling DVTResourceMonitor.
					return Status.CANCEL_STATUS;
				}
				DVTResourceMonitor.resourceFiltersUpdated(true);
				return Status.OK_STATUS;
			}
		};

		job.setRule(ResourcesPlugin.getWorkspace().getRoot());

		job.schedule();

		try {
			job.join();
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	/**
	 * Compute and refresh the project resources that are modified due to changing the filters.
	 * To preserve correct performance, a set of distinct ancestor resources is computed and only those are refreshed.
	 * Using a recursive refresh on those ancestors insures all required changes.
	 */
	public <T> void refreshChangedResources(IProject project, T oldFilters, T newFilters) {
		//Collect resources to be refreshed.
		Set<IResource> resourcesToBeRefreshed = computeResourcesToRefresh(project, oldFilters, newFilters);

		//Refresh collected resources one-by-one
		resourcesToBeRefreshed.forEach(res -> {
			refreshResource(project, res, true);
		});
	}

	private <T> Set<IPath> computeFilterDifferences(T filterCollection1, T filterCollection2){

		// Paths are ordered by their OS string, so a parent path always sorts right before its
		// descendants; computeResourcesToRefresh relies on this order to skip nested paths with a
		// single "last top path".
		Set<IPath> differences = new TreeSet<>((path1, path2) -> path1.toOSString().compareTo(path2.toOSString()));

		//Differences for Map<IPath, List<FilterDescription>>
		if(filterCollection1 instanceof Map && filterCollection2 instanceof Map) {
			// These casts are unchecked. Callers must pass two maps whose keys are IPath and whose
			// values are FilterDescription lists, as applyFiltersSelection does.
			Map<IPath, List<FilterDescription>> filterMap1 = (Map<IPath, List<FilterDescription>>) filterCollection1;
			Map<IPath, List<FilterDescription>> filterMap2 = (Map<IPath, List<FilterDescription>>) filterCollection2;

			for(Map.Entry<IPath, List<FilterDescription>> entry : filterMap1.entrySet()) {
				IPath path = entry.getKey();

				if(differences.contains(path)) {
					continue;
				}

				if(!filterMap2.containsKey(path)) {
					//Key path is not present in filterMap2
					differences.add(path);
					continue;
				}

				List<FilterDescription> oldFilters = entry.getValue();
				List<FilterDescription> newFilters = filterMap2.get(path);
				// Filter lists for the same path count as different when either one is null, or
				// when they differ in size or in order.
				if(!sameFilterCollection(oldFilters, newFilters)) {
					differences.add(path);
				}
			}
			for(IPath path : filterMap2.keySet()) {
				if(differences.contains(path)) {
					//If a difference has been added previously then skip to the next path
					continue;
				}

				// If the path is present in filterMap1, it has been verified in the previous loop
				if(!filterMap1.containsKey(path)) {
					//If filterMap2 contains a key path not present in filterMap1 then this results in a difference
					differences.add(path);
				}
			}

			return differences;
		}

		//Differences for Set<FilterDescription>
		if(filterCollection1 instanceof Set && filterCollection2 instanceof Set) {
			Set<FilterDescription> filterSet1 = (Set<FilterDescription>) filterCollection1;
			Set<FilterDescription> filterSet2 = (Set<FilterDescription>) filterCollection2;

			if(!sameFilterCollection(filterSet1, filterSet2)) {
				//If filter lists are different, add an empty Path to indicate full project refresh
				differences.add(Path.EMPTY);
			}
		}

		// Arguments of mixed or other types produce no differences, so nothing gets refreshed.
		return differences;
	}


	private boolean sameFilterCollection(Collection<FilterDescription> filterList1, Collection<FilterDescription> filterList2) {

		if(filterList1 == null || filterList2 == null) {
			return false;
		}

		if(filterList1.size() != filterList2.size()) {
			return false;
		}

		Iterator<FilterDescription> iterator1 = filterList1.iterator();
		Iterator<FilterDescription> iterator2 = filterList2.iterator();
		// Comparison is by position, so the same filters in a different order count as a change
		// and trigger a refresh.
		while(iterator1.hasNext() && iterator2.hasNext()) {
			FilterDescription filter1 = iterator1.next();
			FilterDescription filter2 = iterator2.next();
			if(!sameFilter(filter1, filter2)) {
				return false;
			}
		}

		return true;
	}

	protected boolean sameFilter(FilterDescription filter1, FilterDescription filter2) {
		// Filter IDs are not compared, so filters rebuilt with new timestamp IDs still match the
		// old ones.
		if(	Objects.equals(filter1.getResource(), filter2.getResource()) &&
				Objects.equals(filter1.getFileInfoMatcherDescription(), filter2.getFileInfoMatcherDescription()) &&
				Objects.equals(filter1.getType(), filter2.getType())	){
			return true;
		}

		return false;
	}


	private Set<IResource> computeResourcesToRefresh(IProject project, Object oldFilters, Object newFilters) {

		Set<IResource> resourcesToRefresh = new HashSet<>();

		//Compute the Paths to be refreshed using oldFilters and newFilters
		//But ignore the next top path whose prefix already exists
		Set<IPath> pathsToRefresh = new HashSet<>();
		IPath lastTopPath = null; //Updates as distinct Paths found
		Set<IPath> updatedPaths = computeFilterDifferences(oldFilters, newFilters);
		for(IPath path : updatedPaths) {
			// Only the most recent kept path is compared, which is enough because the sorted order
			// puts every descendant of a kept path directly after it. For example "a", "a/b",
			// "a/c", "b" keeps "a" and "b".
			if(lastTopPath != null && lastTopPath.isPrefixOf(path)) {
				continue;
			}
			lastTopPath = path;
			pathsToRefresh.add(path);
		}

		//Wrap project fullPath as an immutable final variable
		final IPath projectFullPath = project.getFullPath();

		//Collect top resources until a refresh Path is detected
		IResourceProxyVisitor refreshResourceVisitor = new IResourceProxyVisitor() {
			@Override
			public boolean visit(IResourceProxy proxy) throws CoreException {
				IPath resourcePath = proxy.requestFullPath();
				// Filter paths are relative to the project, so each visited resource's full path
				// is made relative to the project before lookup.
				IPath pathRelativeToProject = resourcePath.makeRelativeTo(projectFullPath);
				if(pathsToRefresh.contains(pathRelativeToProject)) {
					resourcesToRefresh.add(proxy.requestResource());
					// Returning false stops the descent. Children are covered by the recursive
					// refresh of this resource.
					return false;
				}
				return true;
			}
		};

		try {
			// Team-private members are visited as well, so filters on them are refreshed too.
			project.accept(refreshResourceVisitor, IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return resourcesToRefresh;
	}

}
