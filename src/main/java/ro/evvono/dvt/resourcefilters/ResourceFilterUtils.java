package ro.evvono.dvt.resourcefilters;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.internal.resources.Filter;
import org.eclipse.core.internal.resources.FilterDescription;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.cli.CreateProject;
import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersManager;
import ro.evvono.dvt.resourcefilters.autofilters.BuildConfigParseMode;
import ro.evvono.dvt.resourcefilters.autofilters.DbOutOfSyncDialogStatus;
import ro.evvono.dvt.resourcefilters.lazyfilters.LazyResourcesModelManager;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.variableresolvers.DVTEnvVariableResolver;
import ro.evvono.dvt.utils.DVTProcessRunner;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.JarUtils;

/**
 * Utility class for {@link Filter}s.
 * 
 */
public class ResourceFilterUtils {

	/** The prefix of the filters registered with DVT */
	public static final String DVT_FILTER_DESCRIPTION = "1.0-projectRelativePath-matches-true-false-";

	/**
	 * The maximum number of files allowed in project directory
	 */
	public static final int MAX_NUMBER_OF_CHILDREN_IN_FOLDER = 50000;

	/**
	 * The timeout (in milliseconds) for listing the files in a 'slow` project.
	 */
	public static final int TIMEOUT = 10000;

	/**
	 * The dots in the jar name are not escaped, so they match any character.
	 */
	private static final Pattern BATCH_JAR_PATTERN = Pattern.compile("ro.evvono.dvt.batch-\\S+\\.jar");

	/**
	 * List of paths that should be interpreted differently
	 */
	public static final List<String> RESTRICTED_PATHS_LIST = new ArrayList<String>() {
		// A double-brace initializer creates an anonymous ArrayList subclass, so it declares its
		// own serial version.
		private static final long serialVersionUID = 1L;

		{
			// These names are the entries treated specially by path handling.
			add("DVT Auto-Linked");
			add(".project");
			add(".dvt");
		}
	};

	/**
	 * @return true if the indicated {@link FilterDescription} is a DVT filter
	 */
	protected static boolean isDVTFilter(FilterDescription filterDescription) {
		// A DVT filter needs both the multiFilter matcher id and String arguments that start with
		// the DVT prefix.
		if (!filterDescription.getFileInfoMatcherDescription().getId().equals("ro.evvono.dvt.multiFilter")) {
			return false;
		}
		Object args = filterDescription.getFileInfoMatcherDescription().getArguments();
		if (!(args instanceof String)) {
			return false;
		}

		String strArgs = (String) args;
		return strArgs.startsWith(DVT_FILTER_DESCRIPTION);
	}

	/**
	 * Returns a set of paths filtered from the indicated project. Fetches all filters for the project and filters
	 * out all non DVT paths.
	 * 
	 * @return a set containing all the resources DVT filters paths.
	 */
	public static Set<String> getFilteredPathsFromProject(String projectPath) {
		Set<String> paths = new HashSet<String>();
		Collection<LinkedList<FilterDescription>> allFilters = getAllFilters(projectPath, new NullProgressMonitor());
		for (LinkedList<FilterDescription> filters : allFilters) {
			if (filters == null) {
				continue;
			}
			for (FilterDescription filterDescription : filters) {
				// Only DVT exclusion filters give paths here. Include-only filters are skipped
				// even when they carry the DVT prefix.
				if (!isDVTFilter(filterDescription)
					|| (filterDescription.getType() & IResourceFilterDescription.INCLUDE_ONLY) != 0) {
					continue;
				}
				Object args = filterDescription.getFileInfoMatcherDescription().getArguments();
				if (!(args instanceof String)) {
					continue;
				}

				String strArgs = (String) args;
				if (!strArgs.contains("-")) {
					continue;
				}

				// The DVT prefix has five dash-separated fields, so the path starts at index 5.
				// The remaining pieces are joined back with "-" so that paths containing dashes
				// survive. For example, "1.0-projectRelativePath-matches-true-false-a-b" yields
				// "a-b".
				String[] arrArgs = strArgs.split("-");
				StringBuilder pathBuffer = new StringBuilder();
				for (int i = 5; i < arrArgs.length; i++) {
					if (i == arrArgs.length - 1) {
						pathBuffer.append(arrArgs[i]);
					} else {
						pathBuffer.append(arrArgs[i] + "-");
					}
				}
				paths.add(pathBuffer.toString());
			}
		}
		return paths;
	}

	/**
	 * @param projectPath - the path of the indicated project
	 * @return true if the indicated project has other (non DVT) filters defined, false otherwise
	 */
	protected static boolean hasOtherFiltersDefined(String projectPath) {
		Collection<LinkedList<FilterDescription>> allFilters = getAllFilters(projectPath, new NullProgressMonitor());
		for (LinkedList<FilterDescription> filters : allFilters) {
			if (filters == null) {
				continue;
			}
			for (FilterDescription filterDescription : filters) {
				// A single filter without the DVT prefix is enough to return true.
				if (!isDVTFilter(filterDescription)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static Collection<LinkedList<FilterDescription>> getAllFilters(String projectPath,
		IProgressMonitor monitor) {
		// A folder without a .project file, or one that fails to load, yields no filters instead
		// of an error.
		File f = new File(projectPath, ".project");
		if (!f.exists()) {
			return Collections.emptyList();
		}

		IProjectDescription description = null;
		IPath path = new Path(f.getPath());
		try {
			description = ResourcesPlugin.getWorkspace().loadProjectDescription(path);
		} catch (Exception e) {
			return Collections.emptyList();
		}

		// Cancellation is checked between steps, and a cancelled call returns an empty collection.
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}

		ProjectDescription projectDescription = (ProjectDescription) description;
		Map<IPath, LinkedList<FilterDescription>> filterMap = projectDescription.getFilters();

		if (filterMap == null) {
			return Collections.emptyList();
		}

		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}
		// The returned collection is a live view of the description's map values, and its lists
		// may be null.
		Collection<LinkedList<FilterDescription>> allFilters = filterMap.values();

		return allFilters;
	}

	/**
	 * Method used to retrieve the project description from the {@link IProject}. If the project has no cached
	 * description, the description is loaded from its .project file.
	 * 
	 * @param project - the specified project
	 * @return the description of the specified project or null
	 */
	public static ProjectDescription getProjectDescription(IProject project) {
		if (project == null) {
			return null;
		}
		// The cached description is read through the internal Project class, which assumes the
		// workspace implementation. The .project file is read only when nothing is cached.
		ProjectDescription projectDescription = ((Project) project).internalGetDescription();
		if (projectDescription == null) {
			projectDescription = internalGetProjectDescription(project);
		}
		return projectDescription;
	}

	private static ProjectDescription internalGetProjectDescription(IProject project) {
		IPath location = project.getLocation();
		if (location == null) {
			return null;
		}

		String projectPath = location.toOSString();
		File f = new File(projectPath, ".project");
		if (!f.exists()) {
			return null;
		}

		IProjectDescription description = null;
		IPath path = new Path(f.getPath());
		try {
			description = ResourcesPlugin.getWorkspace().loadProjectDescription(path);
		} catch (Exception e) {
			return null;
		}

		ProjectDescription pd = (ProjectDescription) description;
		return pd;
	}

	public static ProjectDescription getProjectDescription(String projectPath) {

		File f = new File(projectPath, ".project");
		if (!f.exists()) {
			return null;
		}

		IProjectDescription description = null;
		IPath path = new Path(f.getPath());
		try {
			description = ResourcesPlugin.getWorkspace().loadProjectDescription(path);
		} catch (Exception e) {
			return null;
		}

		ProjectDescription pd = (ProjectDescription) description;
		return pd;
	}

	/**
	 * Method used to apply the paths from the indicated {@link Set} as filters for the indicated {@link IProject}
	 * 
	 * @param project - the project
	 */
	public static void applyDvtFilters(IProject project, Set<String> filteredPaths, boolean updateResourceMonitor) {
		ApplyDVTResourceFiltersJob job = new ApplyDVTResourceFiltersJob(project, filteredPaths, updateResourceMonitor);
		// The job is marked as a user job so its progress is shown to the user.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Merges DVT and existing resource filters
	 * 
	 * @param project - the Eclipse's {@link IProject}
	 * @param filteredPaths - the {@link Set} containing the paths that should be filtered
	 */
	public static void appendDvtFilters(IProject project, Set<String> filteredPaths, boolean startResourceMonitor) {
		// An empty set returns without scheduling a job, so existing filters stay untouched.
		if (filteredPaths.isEmpty()) {
			return;
		}

		// Existing DVT paths are merged in so that applying the new set does not drop them.
		Set<String> existingPaths = ResourceFilterUtils.getFilteredPathsFromProject(project.getLocation().toOSString());
		existingPaths.addAll(filteredPaths);
		ResourceFilterUtils.applyDvtFilters(project, existingPaths, startResourceMonitor);
	}

	/**
	 * Custom implementation used to get the children of a directory.
	 * Stops when maxSize children have been retrieved or when the timeout expires.
	 * 
	 * @param dir - the specified directory
	 * @param maxSize - the maximum no of children that should be retrieved from the specified directory
	 * @param timeout - the timeout (in milliseconds) of this operation
	 * @return a list containing the children of the specified directory
	 */
	protected static List<File> customOptListFiles(File dir, final int maxSize, final long timeout) {
		long start = System.currentTimeMillis();
		// This one exception object is created up front and thrown from the listFiles filter to
		// break out of the listing. It is never reported as a real null dereference.
		NullPointerException exception = new NullPointerException("Directory has more than " + maxSize + " files.");
		List<File> result = new ArrayList<>();
		try {
			result = getChilden(dir, maxSize, 0, timeout, start, exception);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	private static List<File> getChilden(File dir, final int maxSize, final int currNofFiles, final long timeout,
		final long start, NullPointerException exception) {
		List<File> result = new ArrayList<>();
		try {

			// The filter throws the given exception to stop listing once the
			// limit or the timeout is reached.
			dir.listFiles(pathname -> {
				// The limit or the timeout is checked before each entry is added, and a hit throws
				// the shared exception to abort the listing. The entries already collected still
				// count, so the caller sees maxSize instead of a partial total.
				if (result.size() + currNofFiles >= maxSize || System.currentTimeMillis() - start >= timeout) {
					throw exception;
				}
				result.add(pathname);
				return false;
			});
		} catch (NullPointerException e) {
			return result;
		}
		return result;
	}

	/**
	 * Counts the children of the given directory recursively.
	 * 
	 * @param dir - the specified root directory
	 * @param maxSize - the maximum no of children that should be counted
	 * @param timeout - the timeout (in milliseconds) of this operation
	 * @param withProgressMonitor - whether a progress dialog is shown while counting
	 * @return the number of children of the given directory (at most maxSize)
	 */
	public static int countChildrenRecursively(File dir, final int maxSize, final long timeout,
		boolean withProgressMonitor) {
		return countChildrenRecursively(dir, maxSize, timeout, withProgressMonitor, Collections.emptyMap(),
			Collections.emptySet(), Collections.emptySet());
	}

	/**
	 * Counts the children of the given directory recursively, skipping the filtered and excluded ones.
	 * 
	 * @param root - the specified root directory
	 * @param maxSize - the maximum no of children that should be counted
	 * @param timeout - the timeout (in milliseconds) of this operation
	 * @param withProgressMonitor - whether a progress dialog is shown while counting
	 * @return the number of children of the given directory (at most maxSize)
	 */
	public static int countChildrenRecursively(File root, final int maxSize, final long timeout,
		boolean withProgressMonitor, final Map<IContainer, List<Filter>> filters, Set<Pattern> excludedFiles,
		Set<Pattern> includedFiles) {

		long start = System.currentTimeMillis();
		NullPointerException exception = new NullPointerException("Directory has more than " + maxSize + " files.");

		// Total number of children files and folders found.
		AtomicInteger count = new AtomicInteger(0);

		// Include-only filters change the meaning of "not matched" into "filtered", so this is
		// computed once for the whole walk.
		boolean hasIncludeFilters = !includedFiles.isEmpty() || filters.values().stream().anyMatch(
			filterList -> filterList.stream().anyMatch(filter -> filter.isIncludeOnly()));

		if (!withProgressMonitor) {
			return intCountChildrenRecursively(root, maxSize, 0, timeout, start, exception, hasIncludeFilters, filters,
				excludedFiles, includedFiles);
		}

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
			.getShell());
		try {
			// The task runs forked and cannot be cancelled. The count goes through an
			// AtomicInteger because the lambda cannot assign a local.
			dialog.run(true, false, monitor -> {
				monitor.beginTask("Checking directory...", IProgressMonitor.UNKNOWN);
				count.set(intCountChildrenRecursively(root, maxSize, 0, timeout, start, exception, hasIncludeFilters,
					filters, excludedFiles, includedFiles));
				monitor.done();
			});
			dialog.close();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return count.get();
	}

	/**
	 * The return value is the running total including currNofFiles, capped at maxSize.
	 */
	private static int intCountChildrenRecursively(File dir, final int maxSize, int currNofFiles, final long timeout,
		final long start, NullPointerException exception, boolean hasIncludeFilters,
		Map<IContainer, List<Filter>> filters, Set<Pattern> excludedFiles, Set<Pattern> includedFiles) {
		List<File> result = new LinkedList<>();
		int tmpNrOfFiles = currNofFiles;

		try {

			// The filter throws the given exception to stop listing once the
			// limit or the timeout is reached.
			dir.listFiles(pathname -> {
				if (result.size() + tmpNrOfFiles >= maxSize || System.currentTimeMillis() - start >= timeout) {
					throw exception;
				}

				String absolutePath = pathname.getAbsolutePath();
				// Excluded patterns are checked first, and they also match when the absolute path
				// equals the pattern text literally.
				if (excludedFiles.stream().anyMatch(filter -> {
					return DVTStringUtil.matches(filter, absolutePath) || absolutePath.equals(filter.toString());
				})) {
					return false;
				}

				// An explicitly included path is added here and then still goes through the
				// resource filters below.
				if (includedFiles.stream().anyMatch(filter -> {
					return DVTStringUtil.matches(filter, absolutePath) || absolutePath.equals(filter.toString());
				})) {
					result.add(pathname);
				}

				if (isFiltered(pathname, filters, hasIncludeFilters, result)) {
					return false;
				}
				result.add(pathname);
				return false;
			});
		} catch (NullPointerException e) {
			// Aborting on the limit or the timeout reports the cap itself, so the caller cannot
			// tell the two cases apart by the returned number.
			return maxSize;
		}

		// currNofFiles carries the running total across the whole recursion. The children of this
		// directory are added before descending into them.
		currNofFiles += result.size();
		if (currNofFiles >= maxSize) {
			return maxSize;
		}

		for (File child : result) {
			if (child.isDirectory()) {
				currNofFiles = intCountChildrenRecursively(child, maxSize, currNofFiles, timeout, start, exception,
					hasIncludeFilters, filters, excludedFiles, includedFiles);
				if (currNofFiles >= maxSize) {
					return maxSize;
				}
			}
		}

		return currNofFiles;
	}

	/**
	 * Converts environment variable references to their corresponding DVT env variables.
	 * 
	 */
	public static String toDvtEnvVars(String input) {
		try {
			IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
			// Eclipse string variables are expanded first, with undefined ones left as they are.
			// Any failure keeps the original input.
			input = manager.performStringSubstitution(input, false /*reportUndefinedVariables*/);
		} catch (Exception e) {
			// Fall through
		}

		Pattern pattern =
			Pattern.compile("((\\$\\{?[a-zA-Z_][a-zA-Z0-9_]*\\}?)|(%[a-zA-Z_][a-zA-Z0-9_]*%))", Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(input);
		String result = input;
		// The map collapses repeated occurrences of a variable, so each reference is resolved only
		// once.
		Map<String, String> replaceMap = new HashMap<>();

		while (matcher.find()) {
			String variable = matcher.group(1);
			if (variable == null) {
				continue;
			}

			// Matches with an unbalanced "${" or a single "%" are not treated as variable
			// references.
			if (variable.contains("{") && !variable.endsWith("}")) {
				continue;
			}

			if (variable.contains("%") && !variable.endsWith("%")) {
				continue;
			}

			String value = DVTEnvVariableResolver.toDvtEnvVariables(variable);
			if (value != null) {
				replaceMap.put(variable, value);
			}
		}

		for (Entry<String, String> entry : replaceMap.entrySet()) {
			String key = entry.getKey();
			while (result.contains(key)) {
				result = result.replace(key, entry.getValue());
			}
		}

		return result;
	}

	/**
	 * Transforms ${DVT_ENV-HDL_MODELS} into ${HDL_MODELS}'s value
	 * 
	 */
	public static String expandDvtEnvVars(String input) {
		// Group 1 is the whole "${DVT_ENV-NAME}" reference to replace, and group 2 is the
		// "DVT_ENV-NAME" key passed to the resolver.
		Pattern pattern = Pattern.compile("(\\$\\{(DVT_ENV\\-[a-zA-Z_][a-zA-Z0-9_]*)\\})", Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(input);
		String result = input;
		Map<String, String> replaceMap = new HashMap<>();
		DVTEnvVariableResolver resolver = new DVTEnvVariableResolver();

		while (matcher.find()) {
			String variable = matcher.group(1);
			if (variable == null) {
				continue;
			}

			String varName = matcher.group(2);
			if (varName == null) {
				continue;
			}

			URI uri = null;
			try {
				String value = resolver.getValue(varName, null);
				if (value != null) {
					// A trailing separator is dropped so the expanded path can be joined with
					// following path segments without producing a doubled separator.
					if (value.endsWith(File.separator)) {
						value = value.substring(0, value.length() - 1);
					}
					uri = new URI(value);
				}
			} catch (URISyntaxException e) {
				// Continue
			}

			if (uri != null) {
				// The value is read as a URI and turned into an OS path. Values that are not valid
				// URIs leave the reference unexpanded.
				replaceMap.put(variable, URIUtil.toPath(uri).toOSString());
			}
		}

		for (Entry<String, String> entry : replaceMap.entrySet()) {
			String key = entry.getKey();
			while (result.contains(key)) {
				result = result.replace(key, entry.getValue());
			}
		}

		return result;
	}

	/** Returns true if the given file is a symbolic link */
	protected static boolean isSymlink(File file) {
		try {
			File canon;
			// Only the parent is canonicalized, so a file counts as a symlink only when its last
			// component is the link. Links higher up the path resolve the same way on both sides.
			if (file.getParent() == null) {
				canon = file;
			} else {
				File canonDir = file.getParentFile().getCanonicalFile();
				canon = new File(canonDir, file.getName());
			}
			File canonicalFile = canon.getCanonicalFile();
			canon = canon.getAbsoluteFile();
			return !canonicalFile.equals(canon);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Opens a dialog if the number of children of the project directory reaches
	 * {@value #MAX_NUMBER_OF_CHILDREN_IN_FOLDER} or if listing them takes longer than {@value #TIMEOUT} ms. The user
	 * must choose if automatically excluded resources and DVT lazy loading mechanism should apply to the current
	 * project or not.
	 * 
	 * @param projectDirectory - the specified directory
	 * @param projectName - the specified project name
	 * @return an instance of {@link NewProjectResourceFiltersWrapper} object containing the filters' information
	 */
	public static NewProjectResourceFiltersWrapper checkProjectDirectory(String projectDirectory, String projectName) {
		return checkProjectDirectory(projectDirectory, projectName, Collections.emptySet());
	}

	/**
	 * Opens a dialog if the number of children of the project directory reaches
	 * {@value #MAX_NUMBER_OF_CHILDREN_IN_FOLDER} or if listing them takes longer than {@value #TIMEOUT} ms. The user
	 * must choose if automatically excluded resources and DVT lazy loading mechanism should apply to the current
	 * project or not.
	 * 
	 * @param projectDirectory - the specified directory
	 * @param projectName - the specified project name
	 * @param predefinedPaths - the paths passed to the filters dialog
	 * @return an instance of {@link NewProjectResourceFiltersWrapper} object containing the filters' information, or
	 * null if the dialog was cancelled
	 */
	protected static NewProjectResourceFiltersWrapper checkProjectDirectory(String projectDirectory,
		String projectName, Set<String> predefinedPaths) {
		File dir = new File(projectDirectory);
		long start = System.currentTimeMillis();
		Set<String> paths = new HashSet<>();
		// A one-element array lets the UI-thread lambdas pass the selection back, since captured
		// locals must be effectively final.
		final ResourceFiltersManager.FiltersSelectionType[] filtersType = new ResourceFiltersManager.FiltersSelectionType[] {
			ResourceFiltersManager.FiltersSelectionType.NONE };
		int nrOfFiles =
			ResourceFilterUtils.countChildrenRecursively(dir, ResourceFilterUtils.MAX_NUMBER_OF_CHILDREN_IN_FOLDER,
				ResourceFilterUtils.TIMEOUT, false);
		IProject project = null;

		if (projectName != null) {
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		}
		final IProject project2 = project;
		AtomicBoolean cancelPressed = new AtomicBoolean(false);

		// Slow project dir
		if (System.currentTimeMillis() - start >= TIMEOUT) {
			Display.getDefault().syncExec(() -> {
				ResourceFilterMessageDialog messageDialog =
					new ResourceFilterMessageDialog("The project directory seems to be located on a slow filesystem (It takes more than "
						+ ResourceFilterUtils.TIMEOUT + " ms to list all files). ", dir.getAbsolutePath(),
						project2 != null ? project2 : null, false, true, predefinedPaths);
				NewProjectResourceFiltersWrapper resourceFilterWrapper = messageDialog.openCustom();
				if (!messageDialog.isCancelled()) {
					filtersType[0] = resourceFilterWrapper.getFiltersSelection();
				}
				// A null excluded-paths set from the dialog means Cancel, and the whole method
				// then returns null.
				if (resourceFilterWrapper.getExcludedPaths() != null) {
					paths.addAll(resourceFilterWrapper.getExcludedPaths());
				} else {
					// Cancel pressed
					cancelPressed.set(true);
				}
			});
		} else if (nrOfFiles >= ResourceFilterUtils.MAX_NUMBER_OF_CHILDREN_IN_FOLDER) {
			Display.getDefault().syncExec(() -> {
				ResourceFilterMessageDialog messageDialog =
					new ResourceFilterMessageDialog("The project directory contains more than "
						+ ResourceFilterUtils.MAX_NUMBER_OF_CHILDREN_IN_FOLDER + " children and this may slow down the platform.",
						dir.getAbsolutePath(), project2 != null ? project2 : null, false, true, predefinedPaths);
				NewProjectResourceFiltersWrapper resourceFilterWrapper = messageDialog.openCustom();
				if (!messageDialog.isCancelled()) {
					filtersType[0] = resourceFilterWrapper.getFiltersSelection();
				}
				if (resourceFilterWrapper.getExcludedPaths() != null) {
					paths.addAll(resourceFilterWrapper.getExcludedPaths());
				} else {
					// Cancel pressed
					cancelPressed.set(true);
				}
			});
		}
		if (cancelPressed.get()) {
			return null;
		}
		// When neither threshold is reached, no dialog opens and the result has empty paths and
		// NONE.
		return new NewProjectResourceFiltersWrapper(paths, filtersType[0]);
	}

	/**
	 * @return true if the given file matches some of the filters, false otherwise
	 */
	public static boolean isFiltered(File pathname, Map<IContainer, List<Filter>> filters, boolean hasIncludeFilters) {
		return isFiltered(pathname, FileType.UNRESOLVED, filters, hasIncludeFilters, Collections.emptyList());
	}

	/**
	 * @return true if the given file matches some of the filters, false otherwise
	 */
	public static boolean isFiltered(File pathname, Map<IContainer, List<Filter>> filters, boolean hasIncludeFilters,
		List<File> result) {
		return isFiltered(pathname, FileType.UNRESOLVED, filters, hasIncludeFilters, result);
	}

	/**
	 * @return true if the given file matches some of the filters.<br>
	 * If resource filters are set to be included but this file is not included, it means it is filtered, so this method
	 * will also return true.<br>
	 * False in all other cases.
	 */
	public static boolean isFiltered(File file, FileType fileType, Map<IContainer, List<Filter>> filters,
		boolean hasIncludeFilters) {
		return isFiltered(file, fileType, filters, hasIncludeFilters, Collections.emptyList());
	}

	/**
	 * @return true if the given file matches some of the filters.<br>
	 * If resource filters are set to be included but this file is not included, it means it is filtered, so this method
	 * will also return true.<br>
	 * False in all other cases.
	 */
	private static boolean isFiltered(File file, FileType fileType, Map<IContainer, List<Filter>> filters,
		boolean hasIncludeFilters, List<File> result) {
		if (file == null) {
			return false;
		}

		if (filters == null) {
			return false;
		}

		String fileParent = file.getParent();
		if (fileParent == null) {
			return false;
		}

		FileInfo fileInfo = new FileInfo(file.getName());
		IPath parentPath = new Path(fileParent);

		// Resolving the type here costs a filesystem access, so callers that already know the type
		// pass it in.
		if (fileType == FileType.UNRESOLVED) {
			fileType = file.isDirectory() ? FileType.DIRECTORY : FileType.FILE;
		}

		boolean isInFilterMap = false;
		for (Entry<IContainer, List<Filter>> entry : filters.entrySet()) {
			IContainer container = entry.getKey();
			IPath location = container.getLocation();
			if (location == null) {
				continue;
			}
			if (!location.isPrefixOf(parentPath)) {
				continue;
			}
			IPath ppPath = parentPath.makeRelativeTo(location);
			if (ppPath == null) {
				continue;
			}

			IContainer parent = container;
			String locationPath = location.toOSString();
			// For deeper files, the filter is matched against the folder that actually contains
			// the file, resolved relative to the container.
			if (!fileParent.equals(locationPath)) {
				parent = container.getFolder(ppPath);
			}

			/* got container */

			for (Filter filter : entry.getValue()) {
				try {
					int type = filter.getType();
					if (fileType == FileType.FILE && (type & IResourceFilterDescription.FILES) == 0) {
						continue;
					}
					if (fileType == FileType.DIRECTORY && (type & IResourceFilterDescription.FOLDERS) == 0) {
						continue;
					}

					// if the filter is not inheritable and if this is
					// not the direct child
					if ((type & IResourceFilterDescription.INHERITABLE) == 0 && !fileParent.equals(locationPath)) {
						continue;
					}

					if (filter.match(parent, fileInfo)) {
						// Later on, we will check if the given file is included
						if (filter.isIncludeOnly()) {
							isInFilterMap = true;
							continue;
						}
						// An exclusion match wins over an earlier include match, so the file is
						// taken back out of the caller's list in case the included-patterns step
						// already added it.
						result.remove(file);
						return true;
					}
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
					// A filter that cannot be evaluated makes the file count as filtered.
					return true;
				}
			}
		}

		// Include filters exist, but none of them matched the current file
		if (hasIncludeFilters && !isInFilterMap) {
			return true;
		}

		return false;
	}

	/**
	 * Returns a map of all the filters for the given project
	 * 
	 * @param project to use
	 * @return a map of all the filters for the given project, otherwise
	 * an emptyMap
	 */
	public static Map<IContainer, List<Filter>> getFiltersFromProject(IProject project) {
		ProjectDescription description = getProjectDescription(project);
		if (description == null) {
			return Collections.emptyMap();
		}
		HashMap<IPath, LinkedList<FilterDescription>> descriptionFilters = description.getFilters();

		if (descriptionFilters == null || descriptionFilters.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<IContainer, List<Filter>> projectFilters = new HashMap<>();
		for (Entry<IPath, LinkedList<FilterDescription>> entry : descriptionFilters.entrySet()) {
			IPath path = entry.getKey();
			if (path == null) {
				continue;
			}
			IResource resource = null;
			// This compares a String with an IPath. Project-level filters are therefore resolved
			// through findMember on the next branch.
			if ("".equals(path)) {
				resource = project;
			} else if (path instanceof IPath) {
				resource = project.findMember(path);
			}

			// Filters whose target is missing or is not a container are left out.
			if (!(resource instanceof IContainer)) {
				continue;
			}

			IContainer container = (IContainer) resource;
			ArrayList<Filter> containerFilters = new ArrayList<>();
			entry.getValue().forEach(filterDesc -> containerFilters.add(new Filter(project, filterDesc)));
			projectFilters.put(container, containerFilters);
		}
		return projectFilters;
	}

	public static void applyFiltersSelection(IProject project,
		ResourceFiltersManager.FiltersSelectionType filtersSelection, BuildConfigParseMode parseMode) {
		ResourceFiltersManager.INSTANCE.applyFiltersSelection(project, filtersSelection, parseMode);
	}

	protected static DbOutOfSyncDialogStatus applyFilters(IProject project,
		ResourceFilterControlGroupIO fResourceControl) {
		if (project == null) {
			return DbOutOfSyncDialogStatus.OK;
		}
		DbOutOfSyncDialogStatus resultKind =
			ResourceFiltersManager.INSTANCE.applyFiltersSelection(project, ResourceFilterUtils
				.getFiltersSelection(fResourceControl), BuildConfigParseMode.CHECK_DIRTY_PROJECT);
		// The selection is applied before the checked paths are written as DVT filters. The status
		// comes from the selection step.
		applyDvtFilters(project, fResourceControl.getCheckedPaths(), true);

		return resultKind;
	}

	protected static ResourceFiltersManager.FiltersSelectionType getFiltersSelection(
		ResourceFilterControlGroupIO fResourceControl) {
		ResourceFiltersManager.FiltersSelectionType selection = ResourceFiltersManager.FiltersSelectionType.NONE;
		// Both checkboxes give BOTH, one alone gives its own type, and none gives NONE.
		if (fResourceControl.getFirstLevelFilterCheckbox().getSelection()
			&& fResourceControl.getAutoFilterCheckbox().getSelection()) {
			selection = ResourceFiltersManager.FiltersSelectionType.BOTH;
		} else if (fResourceControl.getFirstLevelFilterCheckbox().getSelection()) {
			selection = ResourceFiltersManager.FiltersSelectionType.FIRST_LEVEL;
		} else if (fResourceControl.getAutoFilterCheckbox().getSelection()) {
			selection = ResourceFiltersManager.FiltersSelectionType.AUTO;
		}

		return selection;
	}

	public static Map<IPath, List<FilterDescription>> getActiveFilters(IProject project,
		ResourceFiltersManager.FiltersSelectionType filtersType) {
		ProjectDescription projectDescription = ResourceFilterUtils.getProjectDescription(project);
		if (projectDescription == null) {
			return Collections.emptyMap();
		}
		HashMap<IPath, LinkedList<FilterDescription>> filters = projectDescription.getFilters();
		if (filters == null) {
			return Collections.emptyMap();
		}

		Map<IPath, List<FilterDescription>> projectFilters = new HashMap<>();
		for (Entry<IPath, LinkedList<FilterDescription>> entry : filters.entrySet()) {
			IPath targetFolderPath = entry.getKey();
			for (FilterDescription filterDescription : entry.getValue()) {
				addTypeDependentFilter(projectFilters, targetFolderPath, filterDescription, filtersType);
			}
		}

		return projectFilters;
	}

	/**
	 * Add the filter {@code filterDescription} for the corresponding {@code filterType} type to the
	 * {@code resourcePath} in the {@code filterMap}
	 */
	protected static void addTypeDependentFilter(final Map<IPath, List<FilterDescription>> filterMap,
		final IPath resourcePath, final FilterDescription filterDescription,
		ResourceFiltersManager.FiltersSelectionType filterType) {
		if (!isFilterType(filterDescription, filterType)) {
			return;
		}

		// Each target folder gets its list on its first filter, so folders without any matching
		// filters never appear in the map.
		if (!filterMap.containsKey(resourcePath)) {
			List<FilterDescription> filters = new LinkedList<FilterDescription>();
			filterMap.put(resourcePath, filters);
		}
		filterMap.get(resourcePath).add(filterDescription);
	}

	private static boolean isFilterType(FilterDescription filterDescription,
		ResourceFiltersManager.FiltersSelectionType filtersType) {
		switch (filtersType) {

			case NONE:
				return false;

			case FIRST_LEVEL:
				return LazyResourcesModelManager.INSTANCE.isLazyFilter(filterDescription);

			case AUTO:
				return AutoFiltersManager.INSTANCE.isAutoFilter(filterDescription);

			// Both checks are combined for BOTH. A filter matching neither falls through to the
			// false below.
			case BOTH:
				if (AutoFiltersManager.INSTANCE.isAutoFilter(filterDescription)
					|| LazyResourcesModelManager.INSTANCE.isLazyFilter(filterDescription)) {
					return true;
				}
		}

		return false;
	}

	public static JSONObject runAutoFiltersHelperMain(IPath projectLocation, String buildConfigFileName,
		List<String> natureIds, DVTCliHandlerV1.ResultBuilder result) throws DVTCliException {
		List<String> args = new ArrayList<String>();
		/* Compute the java path */
		args.add(computeJavaPath());

		/* Compute the class path */
		args.add("-cp");
		args.add(computeClassPath());

		/* Predefined DVT class */
		args.add("ro.evvono.dvt.main.autoFilters.helper.AutoFiltersHelperMain");

		/* '.build' file with the new filters information */
		args.add("-cmd");
		// The build file is looked up under the project's .dvt folder as "<name>.build".
		String buildConfigFile = projectLocation + "/.dvt/" + buildConfigFileName + ".build";
		args.add(buildConfigFile);

		/**
		 * Add the DVT natures
		 */
		for (String natureId : natureIds) {
			args.add("-lang");
			args.add(natureId);
		}

		/**
		 * Config step flag
		 */
		args.add("-print_bc_dirs");

		/* Specify the working directory for the auto filters helper */
		args.add("-working_dir");
		args.add(projectLocation.toOSString());

		DVTProcessRunner dvtProcessRunner = new DVTProcessRunner(args);

		try {
			IProgressMonitor monitor = new NullProgressMonitor();
			monitor.setTaskName("Parsing build config for auto-including resources...");
			dvtProcessRunner.run(monitor);
		} catch (IOException e1) {
			DVTLogger.INSTANCE.logError(e1);
			result.appendError("Auto-include failed while parsing '" + buildConfigFile + "':\n" + e1.getMessage()
				+ "\nOnly the .dvt directory will be auto-included.");
			// When the helper cannot run, the project falls back to the default data, which
			// auto-includes just the project location.
			return getDefaultDataFromAutoFiltersHelperMain(projectLocation);
		}

		/* Read the console output and get the json message */
		String standardOutput = dvtProcessRunner.getStandardOutput();
		// Only the text after the last marker is parsed, so any output the helper prints before
		// its JSON is ignored.
		int markerIndex = standardOutput.lastIndexOf("### CLI_JSON_DATA ###");
		if (markerIndex < 0) {
			return getDefaultDataFromAutoFiltersHelperMain(projectLocation);
		}
		String jsonData = standardOutput.substring(markerIndex + "### CLI_JSON_DATA ###".length());

		JSONObject data = null;

		try {
			data = new JSONObject(jsonData);
		} catch (JSONException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Output that is not a JSON object is handled the same way as a process failure.
		return data == null ? getDefaultDataFromAutoFiltersHelperMain(projectLocation) : data;
	}

	/**
	 * In case the AutoFiltersHelperMain doesnt return any json data- this method is used in order to add
	 * the project resource to the default included resources (and also mark that the project
	 * is not of AUTO type).
	 */
	private static JSONObject getDefaultDataFromAutoFiltersHelperMain(IPath projectLocation) {
		JSONObject defaultData = new JSONObject();
		try {
			defaultData.put("IS_BUILD_CONFIG_KIND_AUTO_KEY", false);
			defaultData.put("RESOURCE_FILTERS_KEY",
				new ArrayList(Arrays.asList(projectLocation.toOSString())));

		} catch (JSONException e2) {
			DVTLogger.INSTANCE.logError(e2);
		}
		return defaultData;
	}

	private static String computeJavaPath() {
		return System.getProperty("java.home") + File.separator + "bin" + File.separator
			+ ("win32".equals(Platform.getOS()) ? "javaw.exe" : "java");
	}

	private static String computeClassPath() throws DVTCliException {

		java.nio.file.Path location = JarUtils.getCodeSourcePath(CreateProject.class);
		// When the code is not running from a jar, the class path is assembled from the batch
		// plug-in folder that sits next to it.
		if (!location.getFileName().toString().endsWith(".jar")) {
			// Not packaged as a jar: build the class path from the batch plug-in folder.
			File batchFolder = location.resolveSibling(Paths.get("ro.evvono.dvt.batch")).toFile();
			if (!batchFolder.canRead()) {
				throw new DVTCliException("Unable to read ro.evvono.dvt.batch!");
			}
			File batchLibsFolder = new File(batchFolder, "libs");
			if (!batchLibsFolder.canRead()) {
				throw new DVTCliException("Unable to read ro.evvono.dvt.batch/libs!");
			}

			File batchBinFolder = new File(batchFolder, "bin");
			if (!batchBinFolder.canRead()) {
				throw new DVTCliException("Unable to read ro.evvono.dvt.batch/bin!");
			}

			// The class path takes the jars from the subfolders of libs, one level deep, followed
			// by the bin folder. Entries are joined with ":".
			String classPath =
				Arrays.stream(batchLibsFolder.listFiles()).filter(File::isDirectory).flatMap(
					folder -> Arrays.stream(folder.listFiles())).filter(
						file -> file.getName().endsWith(".jar") && file.isFile()).map(File::getAbsolutePath).collect(
							Collectors.joining(":"));

			classPath += ":" + batchBinFolder;
			return classPath;
		}

		String dvtHome = System.getenv("DVT_HOME");
		if (dvtHome == null) {
			throw new DVTCliException("$DVT_HOME environment variable not set.");
		}
		File batchDirFile = Path.fromOSString(dvtHome).append("batch").toFile();

		if (!batchDirFile.exists()) {
			throw new DVTCliException("Unable to find DVT batch jar file in $DVT_HOME/batch.");
		}

		String[] matched = batchDirFile.list((dir, name) -> DVTStringUtil.matches(BATCH_JAR_PATTERN, name));

		if (matched.length == 0) {
			throw new DVTCliException("Unable to find DVT batch jar file in $DVT_HOME/batch.");
		}

		// When several jars match the pattern, the first name returned by the listing is used, and
		// that order is not defined.
		return new File(batchDirFile, matched[0]).getAbsolutePath();
	}
}
