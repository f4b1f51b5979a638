package ro.evvono.dvt.resourcefilters.lazyfilters;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.internal.resources.FilterDescription;
import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.resources.ProjectExplorer;

import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.model.floatingwidgets.FLazyResourcesNotificationTracker;
import ro.evvono.dvt.resourcefilters.ResourceFiltersManager;
import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.settings.DVTSConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This class is a singleton containing the structure with all lazy resources for all projects.
 * 
 */
public enum LazyResourcesModelManager {
	/** Singleton instance */
	INSTANCE;

	
	/** The type for filters */
	public static final int LAZY_RESOURCES_FILTER_TYPE = 32;

	/** This is a special type of filters */
	public static final String FIRST_LEVEL_FILTER = "projectRelativePath_regex=[^" + File.separator + "]+,lazy";
	public static final String NEXT_LEVEL_FILTER_PREFIX = "  -include *,applies=fd,lazy,root=";
	public static final String RECURSIVE_LEVEL_FILTER_PREFIX = "  -include *,lazy,root=";

	public static final String LAZY_RESOURCE_FILTER_DESCRIPTION = "1.0-name-matches-true-false-*";
	public static final String LAZY_FILTER_PROPERTY = ",lazy";

	public static final String ALL_BUILD_CONFIGS = "All";
	public static final String BUILD_CONFIG_SUFFIX = ":";

	private static final Pattern BUILD_CONFIG_LINE = Pattern.compile("(?m)^(.+):");

	public static final int NEW_LINE_LENGTH = DVTStringUtil.LINE_SEPARATOR.length();
	/**
	 * Offset of the first filter in a freshly created file, just past the leading "All:" header
	 * and its line separator; with a one-character separator this is 3 + 1 + 1 = 5.
	 */
	public static final int START_OFFSET = ALL_BUILD_CONFIGS.length() + BUILD_CONFIG_SUFFIX.length() + NEW_LINE_LENGTH;

	public static final String LAZY_RESOURCES_DIRECTORY = "lazy_resources";
	private static final String CONFIG_EXTENSION = "_config.yaml";

	private static final int USER_SETTINGS_REFRESH_DEPTH = 2;
	
	/**
	 * The cache lazyResourceFiltersCache holds a LazyResourcesModel, for each opened project. For all build
	 * configurations, from the DVT workspace settings residing in the user directory (DVT User Settings), and the ones
	 * residing in the common directory (DVT Common Settings), we collect all lazy resources defined, and create a
	 * LazyResourcesModel. Each model stores, for every build configuration, a list with corresponding filters.
	 */
	private Map<IProject, LazyResourcesModel> lazyResourceFiltersCache = new LinkedHashMap<>();

	protected static final String APPLIES_RECURSIVE = "r";
	private static final String LOG_VIEWER_DIRECTORY_FILTER = ".dvt.*";
	private static final Pattern LOG_VIEWER_DIRECTORY_PATTERN = Pattern.compile("\\.dvt\\..*");

	/**
	 * Called when the project is open. Creates the filter file in the user settings if needed and reads all the
	 * existing filters from the user dvt settings and from all root directories of the common settings available.
	 */
	public void initProject(IProject project) {
		FLazyResourcesNotificationTracker.INSTANCE.init(project);

		// The model must be in the cache before initFilterFile and readFilters run, because both
		// look it up by project.
		LazyResourcesModel lazyResourceModel = new LazyResourcesModel(BuildConfigManager.getAvailableBuildConfigs(project));
		lazyResourceFiltersCache.put(project, lazyResourceModel);
		initFilterFile(project);
		// The file is set again after initFilterFile, because initFilterFile returns early without
		// setting it when the file already exists.
		lazyResourceModel.setFile(getConfigurationFile(project));
		readFilters(project);
	}

	/**
	 * Create the filter file in the user settings, if it does not exist yet.
	 */
	private void initFilterFile(IProject project) {
		// Without user settings there is nowhere to keep the filter file, so the model keeps no
		// file and the lookups that need one return empty.
		if (DVTSConstants.DVT_USER_SETTINGS == null) { return; }
		//make sure we have user folder "lazy resources" and create the file if needed
		File filtersDir = new File(DVTSConstants.DVT_USER_SETTINGS, LAZY_RESOURCES_DIRECTORY);
		// If the directory is missing and cannot be created, no file is written and the model
		// stays without a stored length or offset.
		if (!filtersDir.exists() && !filtersDir.mkdir()) { return; }
		File filtersFile = new File(filtersDir, getConfigurationFileName(project)); //All Project lazy filters found in user settings
		if (filtersFile.exists()) { return; }

		//file does not exist, let's create it
		LazyResourcesModel lazyResourcesModel = lazyResourceFiltersCache.get(project);
		StringBuilder buffer = new StringBuilder();
		Set<String> availableBuildConfigs = lazyResourcesModel.getAvailableBuildConfigs();
		for (String buildConfigName : availableBuildConfigs) {
			buffer.append(buildConfigName).append(BUILD_CONFIG_SUFFIX);
			buffer.append(DVTStringUtil.LINE_SEPARATOR).append(DVTStringUtil.LINE_SEPARATOR);
		}
		DVTFileUtils.getInstance().writeStringToFile(filtersFile, buffer.toString(), false);
		// The length is taken from the buffer written here; for N build configs it is N times the
		// header length plus two separators each.
		lazyResourcesModel.setFileLength(buffer.length());
		lazyResourcesModel.setOffset(START_OFFSET);
		lazyResourcesModel.setFile(getConfigurationFile(project));
	}
	
	/**
	 * Restore settings for both root user directories: 
	 * 		user where the plugin is installed
	 * 		common where the DVT Common Settings is located.
	 */
	private void readFilters(IProject project) {
		// Common settings are read only when user settings exist, and always after the user file,
		// so the user file's offsets are computed first.
		if (DVTSConstants.DVT_USER_SETTINGS == null) { return; }
		readFiltersFromFile(project, DVTSConstants.DVT_USER_SETTINGS, true);
		if (DVTSConstants.DVT_COMMON_SETTINGS == null) { return; }
		for (String directory : DVTSConstants.DVT_COMMON_SETTINGS) {
			readFiltersFromFile(project, directory, false);
		}
	}

	/**
	 * @param addOffset
	 *            true only for the user settings file, whose filters keep their offset in the file.
	 */
	private void readFiltersFromFile(IProject project, String settingsRoot, boolean addOffset) {
		File filterRoot = new File(settingsRoot, LAZY_RESOURCES_DIRECTORY);
		if (!filterRoot.exists()) { return; }
		File filtersFile = new File(filterRoot, INSTANCE.getConfigurationFileName(project)); //contains all lazy filters found in this settings root
		if (!filtersFile.exists()) { return; }
		LazyResourcesModel lazyResourcesModel = lazyResourceFiltersCache.get(project);
		Set<String> availableBuildConfigs = lazyResourcesModel.getAvailableBuildConfigs();
		// Filters read from the common settings get offset -1, which marks them as having no
		// position in the user file.
		int offset = addOffset ? 0 : -1;
		String settingsAsString = DVTFileUtils.getInstance().readFileContent(filtersFile);

		String buildConfig = ALL_BUILD_CONFIGS;
		String[] lines = DVTStringUtil.split(DVTStringUtil.LINE_SEPARATOR, settingsAsString);
		for (String line : lines) {
			// A header is any line ending in ':' that has at least one character before it, so a
			// filter line that ends in ':' would also be taken as a header.
			if (DVTStringUtil.matches(BUILD_CONFIG_LINE, line)) {
				// Every ':' is removed, not only the trailing one, so a config name containing ':'
				// is read back shortened.
				buildConfig = line.replace(BUILD_CONFIG_SUFFIX, "");//store the build config for subsequenct lines
				// A build config found in the file is removed from the available set, so only the
				// configs absent from every file read are added as new, empty configs below. The
				// set is taken from the model, so this may also change the model's own set.
				availableBuildConfigs.remove(buildConfig);
			} else if (line.trim().startsWith("-include")) lazyResourcesModel.addFilter(buildConfig, line, offset);
			// Offsets are counted only for the user settings file, as the running sum of line
			// lengths plus one separator per line; e.g. lines "All:" and "  -include x" with a
			// one-character separator give offsets 0 and 5. This assumes the file uses
			// DVTStringUtil.LINE_SEPARATOR.
			if (addOffset) offset += (line.length() + NEW_LINE_LENGTH);
		}
		//This is the filter file length from the user or common settings for a specified path
		lazyResourcesModel.setFileLength(settingsAsString.length());
		for (String buildConfigName : availableBuildConfigs) {
			lazyResourcesModel.addNewBuildConfig(buildConfigName);
		}
	}

	
	/**
	 * Remove the lazy filters of the given resource from the project model.
	 */
	private void removeLazyResources(IProject project, IResource fromResource) {
		if (project == null || fromResource == null) { return; }
		IPath filePath = fromResource.getProjectRelativePath();
		String filePathString = filePath.toPortableString();
		// The project is initialised on demand, so removing a filter works even before initProject
		// was called for it.
		if (!lazyResourceFiltersCache.containsKey(project)) initProject(project);

		LazyResourcesModel lazyResourcesModel = lazyResourceFiltersCache.get(project);
		IFile configFile = lazyResourcesModel.getFile();
		// A null file means there are no user settings or no DVT-Settings project, and nothing can
		// be persisted.
		if (configFile == null) { return; }
		if (!configFile.exists()) {
			// The file may have been deleted on disk after startup; it is recreated with empty
			// headers before filters are changed.
			initFilterFile(project);
		}
		String buildConfigName = BuildConfigManager.getActiveBuildConfigName(project);
		// ALL is passed so that filters of every kind on this path are removed, for the active
		// build config only.
		LazyResourcesType lazyResourcesType = LazyResourcesType.ALL;
		lazyResourcesModel.removeFilters(buildConfigName, filePathString, lazyResourcesType);
		FLazyResourcesNotificationTracker.INSTANCE.removeDirtyResource(project, fromResource);
	}
	
	/**
	 * Retrieves the lazy resources as string from the cached structure (lazyResourceFiltersCache)
	 * regarding the given type.
	 * If the given type is ALL, we will return the lazy resources for: 
	 * 		-active build config
	 * 		-all build config
	 * 		-default exceptions
	 * Else for other types we will return the lazy resources only for the active build config.
	 */
	public List<String> getLazyResources(IProject project, String buildConfigName, LazyResourcesType type) {
		// For ALL the order is: default exceptions, then the given build config, then the "All"
		// config, and duplicates are kept.
		if (LazyResourcesType.ALL.equals(type)) {
			//we filter result based on active build config and ALL which includes exceptions and ALL
			List<String> lazyResources = new LinkedList<String>();
			//compute resources exceptions
			lazyResources.addAll(computeExceptions(project.getLocation(), LAZY_FILTER_PROPERTY));
			lazyResources.addAll(getLazyResources(project, buildConfigName));
			lazyResources.addAll(getLazyResources(project, ALL_BUILD_CONFIGS));
			return lazyResources;
		} else {
			return getLazyResources(project, buildConfigName);
		}
	}
	
	/**
	 * Retrieves for a given build configuration, a list of all lazy resources.
	 */
	private List<String> getLazyResources(IProject project, String buildConfig) {
		if (!lazyResourceFiltersCache.containsKey(project)) return Collections.emptyList();
		IFile configFile = lazyResourceFiltersCache.get(project).getFile();
		if (configFile == null) { return Collections.emptyList(); }
		if (!configFile.exists()) {
			initFilterFile(project);
		}
		
		return lazyResourceFiltersCache.get(project).getFilters(buildConfig).stream()
				.map(row -> row.getFilter().trim().substring("-include".length()).trim()).collect(Collectors.toList());
	}
	
	/**
	 * Retrieve from the user settings, for the project given as parameter, the file containing all lazy filters.
	 */
	public IFile getConfigurationFile(IProject project) {
		if (DVTSConstants.DVT_USER_SETTINGS == null) { return null; }
		if (project == null) return null;
		IProject dvtSettingscProject = ResourcesPlugin.getWorkspace().getRoot().getProject("DVT-Settings");
		if (dvtSettingscProject == null) { return null; }
		IFolder userSettingsDir = dvtSettingscProject.getFolder("user");
		if (userSettingsDir == null) { return null; }
		try {
			userSettingsDir.refreshLocal(USER_SETTINGS_REFRESH_DEPTH, new NullProgressMonitor());
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		IFolder lazyFiltersDir = userSettingsDir.getFolder(LAZY_RESOURCES_DIRECTORY);
		if (lazyFiltersDir == null) { return null; }
		return lazyFiltersDir.getFile(getConfigurationFileName(project));
	}

	/**
	 * Get String containing the name for the yaml file containing the information for this project
	 * from the user settings.
	 */
	public String getConfigurationFileName(IProject project) {
		// For a null project the name is empty, so callers would resolve the settings directory
		// itself rather than a project file.
		if (project == null) return "";
		return project.getName() + CONFIG_EXTENSION;
	}

	/**
	 * Expands or collapses the node of the given resource in the Project Explorer.
	 */
	private void expandNode(final IResource resourceToBeExpanded, final boolean expand) {
		IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) return;

		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) return;

		IViewPart viewPart = activePage.findView("org.eclipse.ui.navigator.ProjectExplorer");
		if (viewPart == null) return;

		if (!(viewPart instanceof ProjectExplorer)) return;

		// Tree viewer changes must run on the UI thread; asyncExec means the expand or collapse
		// happens after this method returns.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {//run on the UI thread
			TreeViewer treeViewer = ((ProjectExplorer) viewPart).getCommonViewer();
			if (treeViewer.isExpandable(resourceToBeExpanded)) {
				treeViewer.setExpandedState(resourceToBeExpanded, expand);//set the node expanded state
			}
		});
	}
	
	/**
	 * Remove a filter from a project description
	 */
	protected void removeFilter(IProject project, IResource fromResource, boolean removeLazyResources) {
		ProjectDescription desc = ((Project) project).internalGetDescription();
		if (desc == null) return;
		FilterDescription existingFilter = getFilter(desc, fromResource);
		if (existingFilter == null) return;//if no filter to remove, no point to continue

		IPath resourcePath = fromResource.getProjectRelativePath();

		// The node is collapsed before the filter is removed and the resource refreshed, so the
		// explorer does not keep showing children that the refresh restores.
		expandNode(fromResource, false);//collapse the tree node

		desc.removeFilter(resourcePath, existingFilter);//remove filter
		ResourceFiltersManager.INSTANCE.refreshResource(project, fromResource, false);//refresh project explorer

		if (removeLazyResources) //remove from lazy file instance
			INSTANCE.removeLazyResources(project, fromResource);
	}
	
	/**
	 * Add a filter to a project description
	 */
	protected void addFilter(IProject project, IResource fromResource, boolean performExpand, LBRLevel expandLevelType) {
		ProjectDescription desc = ((Project) project).internalGetDescription();
		if (desc == null) return;
		FilterDescription existingFilter = getFilter(desc, fromResource);
		// At most one lazy filter is kept per resource, so a second call with another level does
		// not change the existing one.
		if (existingFilter != null) { return; } //if we already have the filter, no need to insert another one

		FileInfoMatcherDescription matcherDesc = new FileInfoMatcherDescription("ro.evvono.dvt.multiFilter", LAZY_RESOURCE_FILTER_DESCRIPTION);
		//when both filter selections are active, the AUTO_RESOURCES_FILTER_TYPE bit is also set
		int type = IResourceFilterDescription.INCLUDE_ONLY | IResourceFilterDescription.FILES | IResourceFilterDescription.FOLDERS | LAZY_RESOURCES_FILTER_TYPE;
		if (ResourceFiltersManager.INSTANCE.getActiveFiltersSelection(project) == ResourceFiltersManager.FiltersSelectionType.BOTH) {
			// AUTO_RESOURCES_FILTER_TYPE is added only when both filter selections are active.
			type = type | AutoFiltersManager.AUTO_RESOURCES_FILTER_TYPE;
		}
		if (LBRLevel.ALL == expandLevelType) {
			type = type | IResourceFilterDescription.INHERITABLE;
		}
		FilterDescription newFilter = new FilterDescription(fromResource, type, matcherDesc);
		// The current time in milliseconds serves as the filter id, so two filters added within
		// the same millisecond on different resources may share an id.
		newFilter.setId(System.currentTimeMillis());
		desc.addFilter(fromResource.getProjectRelativePath(), newFilter);//add the new filter to project description
		// When no expand follows, the refresh is told so through the negated flag.
		ResourceFiltersManager.INSTANCE.refreshResource(project, fromResource, !performExpand);//refresh project explorer

		//add to cache and build config file
		if (performExpand) {
			expandNode(fromResource, true);
			addLazyResource(project, fromResource, expandLevelType);
		}
	}

	/**
	 * Create a lazy filter to be saved to config file and also to model.
	 */
	private void addLazyResource(IProject project, IResource fromResource, LBRLevel expandLevelType) {
		if (project == null || fromResource == null) return;
		if (!lazyResourceFiltersCache.containsKey(project)) initProject(project);

		LazyResourcesModel lazyResourcesModel = lazyResourceFiltersCache.get(project);
		IFile configFile = lazyResourcesModel.getFile();
		if (configFile == null) return;
		if (!configFile.exists()) {
			initFilterFile(project);
		}
		
		//create filter text
		String toResourcePathString = fromResource.getProjectRelativePath().toPortableString();
		// Recursive filters apply to all levels under the root; single-level filters carry
		// "applies=fd" and cover only the next level.
		String filterString = (expandLevelType == LBRLevel.ALL ? RECURSIVE_LEVEL_FILTER_PREFIX : NEXT_LEVEL_FILTER_PREFIX)
				+ toResourcePathString;
		lazyResourcesModel.addFilter(filterString, toResourcePathString);
		FLazyResourcesNotificationTracker.INSTANCE.addDirtyResource(project, fromResource.getLocation().toOSString());
	}
	
	/**
	 * Mark the given resource as lazy.
	 * 
	 * @param fromResource
	 * 	 the ifolder to become lazy
	 * @param applies
	 *   the type of the filter, can be single level or recursive (SLR) on all levels (AllLR)
	 */
	public IStatus addLazyFilter(IResource fromResource, LBRLevel applies) {
		return addLazyFilter(fromResource, applies, true);
	}
	
	/**
	 * Mark the given resource as lazy.
	 * 
	 * @param fromResource
	 *            the ifolder to become lazy
	 * @param applies
	 *            the type of the filter, can be single level or recursive (SLR) on all levels (AllLR)
	 * @param createSaveJob
	 *            true to also expand the node and store the filter in the lazy resources configuration
	 */
	public IStatus addLazyFilter(IResource fromResource, LBRLevel applies, boolean createSaveJob) {
		// Every null case returns CANCEL_STATUS before the project description is touched.
		if (fromResource == null) return org.eclipse.core.runtime.Status.CANCEL_STATUS;
		IPath location = fromResource.getLocation();
		if (location == null) return org.eclipse.core.runtime.Status.CANCEL_STATUS;
		
		IProject project = fromResource.getProject();
		if (project == null) return org.eclipse.core.runtime.Status.CANCEL_STATUS;
		IPath locationPath = project.getLocation();
		if (locationPath == null) return org.eclipse.core.runtime.Status.CANCEL_STATUS;
		
		INSTANCE.addFilter(project, fromResource, createSaveJob, applies);//add the filter to project 
		INSTANCE.dirtyAutoLinkFirstLevel(project, location, applies); //dirty the auto link root
		return Status.OK_STATUS;
	}
	
	/**
	 * Get the lazy filter defined on the given resource, if any.
	 */
	private FilterDescription getFilter(ProjectDescription desc, IResource fromResource) {
		IPath resourcePath = fromResource.getProjectRelativePath();
		List<FilterDescription> filtersToExcludeFromDecoration = desc.getFilter(resourcePath);
		// This local constant hides the field with the same name and value; both must change
		// together.
		final String LAZY_RESOURCE_FILTER_DESCRIPTION = "1.0-name-matches-true-false-*";
		if (filtersToExcludeFromDecoration == null) return null;
		for (FilterDescription filterDescription : filtersToExcludeFromDecoration) {
			// The matcher arguments and the type bit together identify a lazy filter; a filter
			// with the same arguments but without bit 32 is ignored.
			if (LAZY_RESOURCE_FILTER_DESCRIPTION.equals((filterDescription.getFileInfoMatcherDescription().getArguments()))
					&& isLazyFilter(filterDescription)) { return filterDescription; }
		}
		return null;
	}
	
	/**
	 * This look at the type of the filter to see if we are in presence of a lazy filter.
	 * Return true if the type contains LAZY_RESOURCES_FILTER_TYPE and the filter matcher id is the one specific for
	 * lazy resources.
	 */
	public boolean isLazyFilter(FilterDescription filterDescription) {
		//if test filters, and filters matcher are found to be for the lazy resources.
		if ((filterDescription.getType() & LAZY_RESOURCES_FILTER_TYPE) != 0
				&& "ro.evvono.dvt.multiFilter".equals(filterDescription.getFileInfoMatcherDescription().getId())) {
			return true;
		}
		return false;
	}

	/**
	 * Compute the default excluded resources, used when includes lazy resources.
	 * 
	 * @param projectPath
	 *            the full project path
	 * @param autoOrLazyString
	 *            auto or lazy string
	 */
	public Set<String> computeExceptions(IPath projectPath, String autoOrLazyString) {
		Set<String> exceptions = new LinkedHashSet<>();

		// exclusions for the .dvt and .settings folders
		exceptions.add(".dvt,applies=fd" + autoOrLazyString);
		exceptions.add("*,root=.dvt" + autoOrLazyString);
		exceptions.add(".settings,applies=fd" + autoOrLazyString);
		exceptions.add("*,root=.settings" + autoOrLazyString);
		exceptions.add(LOG_VIEWER_DIRECTORY_FILTER + ",applies=fd" + autoOrLazyString); //used for log viewer 

		exceptions.addAll(computeCostumNameExceptions(projectPath, autoOrLazyString));

		return exceptions;
	}

	/**
	 * Compute filter for costum directory in project root. For now, we add exceptions only for log viewer all .dvt.*
	 * folders.
	 * 
	 * @param autoOrLazyString
	 *            auto or lazy string
	 */
	private Set<String> computeCostumNameExceptions(IPath projectPath, String autoOrLazyString) {
		if (projectPath == null) { return Collections.emptySet(); }
		File project = projectPath.toFile();
		// Only the project root is listed, so ".dvt.*" folders deeper in the tree get no
		// exception.
		if (project == null || !project.isDirectory()) { return Collections.emptySet(); }

		Set<String> exceptions = new HashSet<>();
		for (String fileName : project.list()) {
			if (DVTStringUtil.matches(LOG_VIEWER_DIRECTORY_PATTERN, fileName)) {
				exceptions.add("*,root=" + fileName + autoOrLazyString);
			}
		}

		return exceptions;
	}

	/**
	 * A folder can be included only if it is not empty on disk, has no members in the workspace and a lazy filter
	 * exists on the project or on its parent.
	 */
	public boolean canInclude(IResource eventSource) {
		if (eventSource == null) return false;
		if (!(eventSource instanceof IFolder)) return false;
		IPath location = eventSource.getLocation();
		if (location == null) return false;
		File file = location.toFile();
		if (file == null) return false;
		File[] files = file.listFiles();
		// A folder that is empty on disk or cannot be listed has nothing to include.
		if (files == null || files.length == 0) return false;
		try {
			IResource[] resources = ((IFolder) eventSource).members();
			// A folder that already has workspace members is already included.
			if (resources.length > 0) return false;
		} catch (CoreException e) {
			return false;
		}
		return hasNextLevelOfResources(eventSource, false);
	}

	/**
	 * Measures if we have only one resource which is filtered.This means we have somewhere up an inclusion filter. We
	 * check if this resource has at least a single filter on it
	 */
	public boolean canBeClosed(IFolder eventSource) {
		if (eventSource == null) return false;
		return hasNextLevelOfResources(eventSource, true);
	}

	/**
	 * Compute if a resource has a single, next filtered level.
	 * 
	 * @param filterShouldExist
	 *            true if we need a filter to exist for event source
	 */
	private boolean hasNextLevelOfResources(IResource eventSource, boolean filterShouldExist) {
		IProject project = eventSource.getProject();
		if (project == null) return false;
		IContainer parent = eventSource.getParent();
		if (parent == null) return false;
		ProjectDescription desc = ((Project) project).internalGetDescription();
		if (desc == null) return false;
		HashMap<IPath, LinkedList<FilterDescription>> allFilters = desc.getFilters(); //collect all filters for a project
		if (allFilters == null) return false;
		IPath projectPath = project.getProjectRelativePath();
		IPath srcPath = parent.getProjectRelativePath();

		List<FilterDescription> projectFilters = allFilters.get(projectPath);
		List<FilterDescription> srcFilters = allFilters.get(srcPath);
		// A lazy filter must exist on the project or on the direct parent; filters higher up are
		// not checked.
		if (projectFilters == null && srcFilters == null) { return false; }
		if (!hasLazyFilters(projectFilters) && !hasLazyFilters(srcFilters)) { return false; }

		List<FilterDescription> eventSourceFilters = allFilters.get(eventSource.getProjectRelativePath());
		// With filterShouldExist true this returns whether the resource has its own lazy filter;
		// with false it returns the opposite.
		if (hasLazyFilters(eventSourceFilters)) return filterShouldExist;

		return !filterShouldExist;
	}

	public boolean hasLazyFilters(List<FilterDescription> filters) {
		if (filters == null) return false;
		if (filters.stream().anyMatch(filterDesc -> INSTANCE.isLazyFilter(filterDesc))) { return true; }
		return false;
	}

	/**
	 * Recreates the auto-links for the imported files found under the given folder.
	 */
	public void restoreAutoLink(IContainer parentFolder, IProject project) {
		try {
			Map<String, AutoLinkRoot> autoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(project);
			// The workspace operation is started before and ended after the modification, also
			// when modifyWorkspaceOperation throws.
			DVTAutoLinkManager.getInstance().startWorkspaceOperation(project, true);
			final IContainer root = parentFolder;
			DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {
				@Override
				public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
					createAutoLink(root, cachedLinksMap);
				}

				private void createAutoLink(IContainer folder, Map<IPath, LinkDescription> cachedLinksMap)
						throws CoreException {
					IResource[] members = folder.members(true);//include phantom members
					if (members == null) return;
					for (IResource dest : members) {
						IPath location = dest.getLocation();
						if (location == null) continue;
						if (dest instanceof IFile) {
							// Only files with the imported-file session property that are not
							// skipped get an auto-link.
							if (PropertiesManager.getSessionProperty(dest, PropertyTypes.QN_IMPORTED_FILE) == null
									|| BuildConfigManager.isSkip(dest)) continue;
							DVTAutoLinkManager.getInstance().createAutoLink(project, location, autoLinkedRoots, cachedLinksMap,
									false);
						} else if (dest instanceof IFolder) {
							// Folders are walked recursively, including phantom members, so the
							// depth follows the folder tree.
							createAutoLink((IFolder) dest, cachedLinksMap);
						}
					}
				}
			};
			try {
				DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, "Auto Link Manager", op, false);
			} finally {
				DVTAutoLinkManager.getInstance().endWorkspaceOperation(project, false);
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}
	
	/**
	 * Marks as dirty the auto-linked files under the given location: only the direct members for a single level,
	 * all the descendants otherwise.
	 */
	public void dirtyAutoLinkFirstLevel(IProject project, IPath location, LBRLevel applies) {
		//get the current auto link folder
		IFolder parentFolder = project.getFolder("DVT Auto-Linked");
		if (parentFolder == null || !parentFolder.exists()) { return; }
		
		Map<String, AutoLinkRoot> autoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(project);

		//search for al prefix (root) for the folder in AutoLinked
		AutoLinkRoot autoLink = DVTFileUtils.getInstance().autoLinkRootForFile(location, autoLinkedRoots);

		//if we found what is the alias for that folder
		String selectedFolderPath = location.toOSString();
		if (autoLink != null) {//found the location for that resource
			// The expanded root path is replaced by its alias, so the location maps to the
			// matching folder under "DVT Auto-Linked".
			selectedFolderPath = DVTStringUtil.replace(selectedFolderPath, autoLink.getExpandedPath().toOSString(), autoLink.getAlias(), true);
		}
		parentFolder = parentFolder.getFolder(selectedFolderPath);
		if (parentFolder == null || !parentFolder.exists()) { return; }
		try {
			// For SINGLE only direct members are marked; for ALL the visitor also visits the
			// folder itself and every descendant.
			if (applies == LBRLevel.SINGLE) {
				//update only this level
				IResource[] members = parentFolder.members();
				if (members == null) return;
				for (IResource member : members) {
					updateDirtyAutoLinkFile(member);
				}
			} else {
				//update also all the children
				parentFolder.accept(new IResourceVisitor() {
					@Override
					public boolean visit(IResource resource) throws CoreException {
						updateDirtyAutoLinkFile(resource);
						return true;
					}
				});
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Update session property for files to be dirty and remove the file info from cache.
	 * 
	 * @param member
	 *            the member to mark as dirty
	 */
	public void updateDirtyAutoLinkFile(IResource member) throws CoreException {
		if (!(member instanceof IFile)) return; //only files are marked
		// The dirty mark is a session property, so it is not kept after a restart.
		member.setSessionProperty(DVTAutoLinkManager.QN_DIRTY_AUTOLINKED_FILE, Boolean.TRUE); //mark as dirty
		IPath memberLocation = member.getLocation();
		if (memberLocation == null) return;
		DVTAutoLinkManager.getInstance().removeFileInfo(memberLocation);
	}
}
