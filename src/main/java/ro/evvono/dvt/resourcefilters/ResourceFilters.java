/*
 * Turns -exclude/-include option values and computed rules into Eclipse resource filters and
 * writes them into a project's description. computeFiltersFor wraps each option value in a
 * CliFilter, and setFiltersProperties parses its comma-separated pieces into roots, flags and a
 * FileInfoMatcherDescription. The applyFilters overloads then add those descriptions inside a
 * workspace operation on the workspace root and save the project description. Other methods derive
 * filters from a directory tree on disk, split parsed filters into path regexes and per-container
 * Filter objects, read lazy filters from the .dvt file, and build "auto" include filters for
 * resources under a file-count threshold. CliFilter fields are filled in place by
 * setFiltersProperties, so it must run before anything reads fimDescription, roots or flags.
 */
package ro.evvono.dvt.resourcefilters;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.eclipse.core.internal.resources.Filter;
import org.eclipse.core.internal.resources.FilterDescription;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersManager;
import ro.evvono.dvt.resourcefilters.lazyfilters.LBRLevel;
import ro.evvono.dvt.resourcefilters.lazyfilters.LazyResourcesModelManager;
import ro.evvono.dvt.resourcefilters.lazyfilters.LazyResourcesType;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

@SuppressWarnings("restriction")
public class ResourceFilters {

	/**
	 * File-count threshold that applyAutoFiltersForResource passes to
	 * computeAutoFiltersForResources.
	 */
	public static final int AUTO_FILTER_DEFAULT_THRESHOLD = 500;
	public static final String EXCLUDE = "exclude";
	public static final String INCLUDE = "include";

	/**
	 * Group 2 is the criterion (name when absent), group 3 marks a regex and group 4 is the
	 * pattern; "location_regex=.*tmp" gives "location", "_regex", ".*tmp", while "*.bak" gives
	 * null, null, "*.bak". Because the prefix is optional and group 4 is (.*), any single-line
	 * rule matches.
	 */
	private static final Pattern CLI_FILTER_PATTERN = Pattern
			.compile("^((name|location|projectRelativePath|symlink)(_regex)?=)?(.*)$");
	private static final String PROJECT_RELATIVE_PATH = "projectRelativePath";
	/**
	 * ROOT and APPLIES are piece prefixes; their remainder is stored in rootString and
	 * appliesString.
	 */
	public static final String ROOT = "root=";
	public static final String APPLIES = "applies=";
	private static final String LAZY = "lazy";
	private static final String AUTO = "auto";
	private static final String SYMLINK = "symlink";
	/**
	 * Used to turn a simple wildcard into a regex by replacing each * with .*.
	 */
	private static final Pattern STAR = Pattern.compile("\\*");

	/**
	 * Fragments joined by createIncludeAutoFilter; the applies value "fd" selects files and
	 * folders but not INHERITABLE, so such a filter acts only on direct children of its root.
	 */
	public static final String AUTO_FILTERS_ROOT = ","+ROOT;
	public static final String AUTO_FILTERS_APPLIES = ","+APPLIES+"fd";
	private static final String AUTO_FILTERS_NAME = "name=*";
	private static final String AUTO_FILTERS_LAZY = AUTO_FILTERS_NAME + "," + LAZY;
	/**
	 * Prefix of a projectRelativePath regex rule, used for the project file exception filters.
	 */
	public static final String PROJECT_RELATIVE_PATH_REGEX = PROJECT_RELATIVE_PATH + "_regex=";

	/**
	 * One filter string plus its IResourceFilterDescription flags; only string and flags are set
	 * by the constructor, and the rest is filled by setFiltersProperties. fimDescription stays
	 * null when parsing rejects the filter, and every consumer skips such filters.
	 */
	public static class CliFilter {
		private String string;
		private int flags;
		public String rootString;
		public String appliesString;
		public String matchRuleString;
		private boolean isLazyResource;
		private boolean isAutoResource;
		public FileInfoMatcherDescription fimDescription;
		/**
		 * Project-relative roots the filter is attached to; an empty path stands for the project
		 * itself.
		 */
		public Set<IPath> roots = new HashSet<IPath>();

		/**
		 * flag is EXCLUDE_ALL or INCLUDE_ONLY, possibly ORed with the lazy or auto marker bits;
		 * parsing adds the FILES, FOLDERS and INHERITABLE bits.
		 */
		public CliFilter(String s, int flag) {
			this.flags = flag;
			this.string = s;
		}

		public int getFlags() {
			return flags;
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			if ((this.flags & IResourceFilterDescription.EXCLUDE_ALL) != 0)
				result.append("EXCLUDE_ALL|");
			if ((this.flags & IResourceFilterDescription.INCLUDE_ONLY) != 0)
				result.append("INCLUDE_ONLY|");
			if ((this.flags & IResourceFilterDescription.FILES) != 0)
				result.append("FILES|");
			if ((this.flags & IResourceFilterDescription.FOLDERS) != 0)
				result.append("FOLDERS|");
			if ((this.flags & IResourceFilterDescription.INHERITABLE) != 0)
				result.append("INHERITABLE|");
			
			for (IPath p : this.roots) {
				result.append(p).append(":");
			}
			result.append(this.fimDescription.getArguments());
			return result.toString();
		}

		/**
		 * Text used in warning messages; EXCLUDE_ALL wins if both bits are set, and "" is returned
		 * when neither is.
		 */
		public String getInclExclString() {
			if ((this.flags & IResourceFilterDescription.EXCLUDE_ALL) != 0) {
				return "-exclude";
			} else if ((this.flags & IResourceFilterDescription.INCLUDE_ONLY) != 0) {
				return "-include";
			}
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static ArrayList<CliFilter> computeFiltersFor(CommandLine commandLine,
			DVTCliHandlerV1.ResultBuilder cliResult) {
		ArrayList<CliFilter> filters = new ArrayList<ResourceFilters.CliFilter>();
		if (commandLine.hasOption(EXCLUDE)) {
			Arrays.asList(commandLine.getOptionValues(EXCLUDE)).forEach(s -> filters.add(new CliFilter(s, IResourceFilterDescription.EXCLUDE_ALL)));
		}
		if (commandLine.hasOption(INCLUDE)) {
			Arrays.asList(commandLine.getOptionValues(INCLUDE)).forEach(s -> {
				// Include values starting with "auto" or equal to "first_level" do not become
				// CliFilters here.
				if (!s.startsWith(AUTO) && !s.equals("first_level")) {
					filters.add(new CliFilter(s, IResourceFilterDescription.INCLUDE_ONLY));
				}
			});
		}
		setFiltersProperties(filters, cliResult);
		return filters;
	}

	@SuppressWarnings("deprecation")
	public static void setFiltersProperties(ArrayList<CliFilter> filters, DVTCliHandlerV1.ResultBuilder cliResult) {
		// With no result builder, a local one collects the warnings, so they are dropped.
		if (cliResult == null) {
			cliResult = new DVTCliHandlerV1.ResultBuilder();
		}
		List<String> unmanagedFilters = new ArrayList<>();
		for (CliFilter filter : filters) {
			for (String piece : filter.string.split(",")) {
				if (piece.isEmpty()) {
					continue;
				}

				// Order of the checks matters: a piece beginning with "lazy" or "auto" is taken as
				// a marker, never as a match rule.
				if (piece.startsWith(ROOT)) {
					filter.rootString = piece.substring(ROOT.length());
				} else if (piece.startsWith(APPLIES)) {
					filter.appliesString = piece.substring(APPLIES.length());
				} else if (piece.startsWith(LAZY)) {
					filter.isLazyResource = true;
				} else if (piece.startsWith(AUTO)) {
					filter.isAutoResource = true;
				} else {
					// Only the first non-keyword piece becomes the match rule; later ones only
					// produce a warning.
					if (filter.matchRuleString != null) {
						cliResult.appendWarning("Ignoring " + filter.getInclExclString() + " matching rule '" + piece
								+ "', already specified '" + filter.matchRuleString + "'.");
					} else {
						filter.matchRuleString = piece;
					}
				}
			}

			// Rejected filters keep a null fimDescription, which makes applyFilters and
			// computeFiltersFromCLI skip them.
			if (filter.matchRuleString == null) {
				cliResult.appendWarning("Unable to parse " + filter.getInclExclString() + " filter: '" + filter.string
						+ "', will be ignored.");
				continue;
			}
			Matcher m = CLI_FILTER_PATTERN.matcher(filter.matchRuleString);
			if (!m.matches()) {
				cliResult.appendWarning("Unable to parse " + filter.getInclExclString() + " match rule: '"
						+ filter.matchRuleString + "', will be ignored.");
				continue;
			}
			String excludeBy = m.group(2) == null ? "name" : m.group(2);
			Boolean isRegex = m.group(3) == null ? false : true;
			String pattern = m.group(4);

			if (pattern == null) {
				cliResult.appendWarning("" + filter.getInclExclString() + " match rule pattern is empty for: '" + filter.matchRuleString
						+ "', will be ignored.");
				continue;
			}
			
			// A symlink rule accepts only the literal patterns true and false.
			if (excludeBy.equals(SYMLINK) && !pattern.equals("true") && !pattern.equals("false")) {
				cliResult.appendWarning("Unable to parse " + filter.getInclExclString() + " match rule: '"+filter.matchRuleString+"', will be ignored.");
				continue;
			}
			
			// get roots
			if (filter.rootString != null) {
				// Roots are colon-separated; without root= the single empty path attaches the
				// filter to the project itself.
				Arrays.asList(filter.rootString.split(":")).forEach(s -> filter.roots.add(Path.fromOSString(s)));
			} else {
				filter.roots.add(Path.fromOSString(""));
			}
			// lazy resource marker
			if (filter.isLazyResource)
				filter.flags |= LazyResourcesModelManager.LAZY_RESOURCES_FILTER_TYPE;
			// auto resource marker
			if (filter.isAutoResource)
				filter.flags |= AutoFiltersManager.AUTO_RESOURCES_FILTER_TYPE;

			// get flags (f/d/r)
			if (filter.appliesString != null) {

				// The letters may appear anywhere and in any order, e.g. "rf" gives
				// FILES|INHERITABLE.
				boolean isFiles = filter.appliesString.indexOf('f')!=-1;
				boolean isFolders = filter.appliesString.indexOf('d')!=-1;
				boolean isRecursive = filter.appliesString.indexOf('r')!=-1;

				// check to make sure we will do something - we must work on either
				// files or directories
				if (!isFiles && !isFolders) {
					// At this point roots and marker bits are already set, but fimDescription
					// stays null, so the filter is still skipped later.
					cliResult.appendWarning("Skipping " + filter.getInclExclString()
							+ " filter since it applies to neither f(iles) or d(irectories): applies="
							+ filter.appliesString);
					continue;
				}

				if (isFiles)
					filter.flags |= IResourceFilterDescription.FILES;
				if (isFolders)
					filter.flags |= IResourceFilterDescription.FOLDERS;
				if (isRecursive)
					filter.flags |= IResourceFilterDescription.INHERITABLE;

			} else {
				// Without applies=, the filter covers files and folders and is inherited by all
				// descendants.
				filter.flags = filter.flags | IResourceFilterDescription.FILES | IResourceFilterDescription.FOLDERS
						| IResourceFilterDescription.INHERITABLE;
			}

			// prepare the filter
			if ((filter.rootString == null) && (filter.appliesString == null) && excludeBy.equals(PROJECT_RELATIVE_PATH)
					&& !pattern.contains("*") && !pattern.contains("?") && !isRegex) {
				// plain project relative path filter without any wildcards or regular
				// expressions, matched as a path rather than as a pattern
				filter.fimDescription = new FileInfoMatcherDescription(
						"ro.evvono.dvt.multiFilter",
						"1.0-projectRelativePath-matches-true-false-" + new Path(pattern).toPortableString()); //$NON-NLS-1$
			} else {
				// Lazy and auto filters use the custom matcher with case sensitivity always "true"
				// and the regex flag taken from the rule.
				if (filter.isLazyResource || filter.isAutoResource) {
					filter.fimDescription = new FileInfoMatcherDescription(
							"ro.evvono.dvt.multiFilter",
							"1.0-" + excludeBy + "-matches-true-" + isRegex.toString()+"-"
									+ new Path(pattern).toPortableString());
				} else {
					// Every remaining filter is reported in the warning below; its pattern is
					// passed through unchanged.
					unmanagedFilters.add(filter.string);
					if (excludeBy.equals(SYMLINK)) {
						// For symlink=true this produces "1.0-isSymLink-equals-false-false-true",
						// as a symlink rule never carries _regex.
						filter.fimDescription = new FileInfoMatcherDescription(
								"org.eclipse.ui.ide.multiFilter",
								"1.0-isSymLink-equals-"+isRegex.toString()+"-"+isRegex.toString()+"-"+pattern);
					} else {
						// The regex flag is written into both the case-sensitive and regex slots,
						// so wildcard rules are case insensitive and regex rules case sensitive,
						// as getReference describes.
						filter.fimDescription = new FileInfoMatcherDescription(
								"org.eclipse.ui.ide.multiFilter",
								"1.0-" + excludeBy + "-matches-"+isRegex.toString()+"-"+isRegex.toString()+"-" + pattern);
					}

				}
			}
		}
		// One combined warning lists the raw strings of all unmanaged filters.
		if (!unmanagedFilters.isEmpty()) {
			cliResult.appendWarning("The following filter(s): [" + DVTStringUtil.join(unmanagedFilters, ", ")
					+ "] will not be managed by the DVT Resource Filters UI.\n" + //
					"DVT's Resource Filters UI only works for <projectRelativePath> filters that do not contain wildcards or regular expressions.\n" + //
					"However, filtering functionality is not affected, and filters can be managed from the project's properties page.");
		}
	}

	/**
	 * Adds every parsed filter at each of its roots, without checking for duplicates, then saves
	 * the description. Each path after beginOperation ends the operation, including the null
	 * description case and a failing writeDescription via finally.
	 */
	public static void applyFilters(IProject project, List<CliFilter> filters, IProgressMonitor monitor)
			throws CoreException {

		// Only the internal Project type exposes the description and write methods used below;
		// other implementations are left untouched.
		if (!(project instanceof Project))
			return;

		Workspace workspace = (Workspace) project.getWorkspace();
		ISchedulingRule rule = workspace.getRoot();
		// prepareOperation must precede beginOperation, and both lock the whole workspace root.
		workspace.prepareOperation(rule, monitor);
		workspace.beginOperation(true);

		ProjectDescription projectDescription = ((Project) project).internalGetDescription();
		// This return happens after beginOperation, so the operation is ended before returning.
		if (projectDescription == null) {
			workSpaceEndOperationWithReflection(workspace, rule, monitor);
			return;
		}

		for (CliFilter filter : filters) {
			if (filter.fimDescription == null)
				continue;
			// String root could be "" or "abcd"
			for (IPath rootPath : filter.roots) {
				try {
					IResource rootResource;
					// An empty root path means the filter is attached to the project itself.
					if (rootPath.isEmpty()) {
						rootResource = project;
					} else {
						rootResource = project.getFolder(rootPath);
					}

					// check if path is relative to project root
					((Resource) rootResource).checkValidPath(rootResource.getFullPath(),
							IResource.FOLDER | IResource.PROJECT, true);

					// The id comes from the clock, so filters created within the same millisecond
					// share an id.
					FilterDescription newFilter = new FilterDescription(rootResource, filter.flags, filter.fimDescription);
					newFilter.setId(System.currentTimeMillis());

					// addFilter automatically creates folder when required
					projectDescription.addFilter(rootResource.getProjectRelativePath(), newFilter);
				} catch (CoreException e) {
					// A root rejected by checkValidPath is only logged; the other roots and
					// filters are still processed.
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		// write the description while inside the workspace operation
		try {
			((Project) project).writeDescription(IResource.NONE);
		} finally {
			workSpaceEndOperationWithReflection(workspace, rule, monitor);
		}

	}

	/**
	 * Applies the filters to the given project under a workspace operation.
	 * For all the filters that are applied, computes their corresponding
	 * resource the filter is being applied to.
	 * 
	 * @param project
	 *            the project which the filters will be applied to
	 * @param filters
	 *            the filters to be applied
	 * @param monitor
	 *            the progress monitor.
	 * @return
	 *         a filter dependent map matching the resources the filters are
	 *         being applied to.
	 * @throws CoreException
	 */
	public static Map<IPath, List<FilterDescription>> applyFilters(IProject project, List<CliFilter> filters,
			IProgressMonitor monitor, ResourceFiltersManager.FiltersSelectionType filtersType) throws CoreException {
		// Returns an empty map, changing nothing, for projects that are not the internal Project
		// type.
		if (!(project instanceof Project))
			return Collections.emptyMap();

		Workspace workspace = (Workspace) project.getWorkspace();
		ISchedulingRule rule = workspace.getRoot();
		workspace.prepareOperation(rule, monitor);
		workspace.beginOperation(true);

		ProjectDescription projectDescription = ((Project) project).internalGetDescription();
		// The operation started above must be ended before this early return.
		if (projectDescription == null) {
			workSpaceEndOperationWithReflection(workspace, rule, monitor);
			return Collections.emptyMap();
		}

		// Keyed by the filter's root path as written in the CliFilter (empty for the project);
		// grouping depends on filtersType through ResourceFilterUtils.
		Map<IPath, List<FilterDescription>> returnedFilters = new HashMap<>();
		for (CliFilter filter : filters) {
			if (filter.fimDescription == null)
				continue;
			for (IPath rootPath : filter.roots) {
				try {
					// Check if path is relative to project root, and
					// get root resource.
					IResource rootResource;
					if (rootPath.isEmpty()) {
						rootResource = project;
					} else {
						rootResource = project.getFolder(rootPath);
					}
					((Resource) rootResource).checkValidPath(rootResource.getFullPath(),
							IResource.FOLDER | IResource.PROJECT, true);

					// Create new filter.
					FilterDescription newFilter = new FilterDescription(rootResource, filter.flags, filter.fimDescription);
					newFilter.setId(System.currentTimeMillis());

					// Add filter if it does not exist.
					LinkedList<FilterDescription> existingFilters = 
							projectDescription.getFilter(rootResource.getProjectRelativePath());
					// A filter equal to an existing one by sameFilter is neither added nor
					// returned, so repeating the call adds nothing new.
					if (existingFilters == null || 
							existingFilters.stream().noneMatch(
									existingFilter -> ResourceFiltersManager.INSTANCE.sameFilter(existingFilter, newFilter))) {
						projectDescription.addFilter(rootResource.getProjectRelativePath(), newFilter);
					}
					else {
						continue;
					}

					// Add filter to returned filters.
					ResourceFilterUtils.addTypeDependentFilter(returnedFilters, rootPath, newFilter, filtersType);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		// write the description while inside the workspace operation
		try {
			((Project) project).writeDescription(IResource.NONE);
		} finally {
			workSpaceEndOperationWithReflection(workspace, rule, monitor);
		}
		return returnedFilters;
	}

	/**
	 * Ends the workspace operation. EndOperation's method declaration is different in
	 * Eclipse 4.6 than in Eclipse 4.7 so it is called through reflection.
	 */
	private static void workSpaceEndOperationWithReflection(Workspace workspace, ISchedulingRule rule, IProgressMonitor monitor) {
		// Chooses the two-argument or three-argument endOperation according to
		// EclipseUtils.isAtLeastEclipse47; any reflection failure is logged, not rethrown, so
		// callers continue normally.
		try {

			if(EclipseUtils.isAtLeastEclipse47() ) {
				Method endOperationM = workspace.getClass().getMethod("endOperation", ISchedulingRule.class, boolean.class);
				endOperationM.invoke(workspace, rule, true);
			}else{
				Method endOperationM = workspace.getClass().getMethod("endOperation", ISchedulingRule.class, boolean.class, IProgressMonitor.class);
				endOperationM.invoke(workspace, rule, true, monitor);
			}
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}

	/**
	 * Returns the option reference of the -exclude flag.
	 */
	public static String getReference() {
		// Fixed help text appended to the CLI usage output.
		StringBuilder result = new StringBuilder();
		result.append("    -exclude    [optional] exclude from the project resources (files, \n");
		result.append("                           directories) and their children recursively \n");
		result.append("                           by name, location (absolute path) or projectRelativePath.\n");
		result.append("                           For <name|location|projectRelativePath>=<pattern>, \n");
		result.append("                           the pattern is case insensitive and allows simple wildcards (* and ?)\n");
		result.append("                           For <name_regex|location_regex|projectRelativePath_regex>=<pattern>, \n");
		result.append("                           the pattern is case sensitive and allows regular expressions\n");
		result.append("                           If only <pattern> is specified, matching is done \n");
		result.append("                           against the resouce <name> using simple wildcards (* and ?).\n");
		return result.toString();
	}

	/**
	 * Replaces the projectRelativePath filters with exclude filters computed
	 * for the given project directory.
	 */
	public static void addProjectDirectoryFilters(String directoryName, String projectName, ArrayList<CliFilter> cliFilters) {
		// 1 -include
		// 2 -exclude
		Set<Pattern> includedPaths = new HashSet<>();
		// projectRelativePath include rules become regexes and exclude rules become paths, both
		// under directoryName; checkProjectDirectory turns the excludes into the final path set.
		// If it gives no set, the list is left as is; otherwise all projectRelativePath-prefixed
		// filters are replaced by plain EXCLUDE_ALL path filters.
		Set<String> excludedPaths = new HashSet<>();
		for (CliFilter cliFilter : cliFilters) {
			String filter = DVTStringUtil.replaceAll(STAR, cliFilter.string, ".*");
			int startRelativePath = filter.indexOf("=");
			if ((cliFilter.flags & IResourceFilterDescription.INCLUDE_ONLY) != 0) {
				// Lazy and auto includes are left out so that only user path includes decide which
				// entries are kept.
				if (filter.startsWith(PROJECT_RELATIVE_PATH) && !cliFilter.isLazyResource
						&& !cliFilter.isAutoResource) { // projectRelativePath_regex= also starts with projectRelativePath
					// The directory prefix is quoted so its separators and dots match literally;
					// with "/w/p" this gives \Q/w/p/\E followed by src/.* .
					includedPaths.add(Pattern.compile(Pattern.quote(directoryName + File.separator) + filter.substring(startRelativePath + 1)));
				}
			} else if (filter.startsWith(PROJECT_RELATIVE_PATH)) {
				// Excludes stay plain strings, with any * already turned into .*.
				excludedPaths.add(directoryName + File.separator + filter.substring(startRelativePath + 1));
			}
		}

		// Adds every entry on disk that no include pattern matches to excludedPaths.
		addExcludedFiles(directoryName, includedPaths, excludedPaths);

		Set<String> paths = ResourceFilterUtils.checkProjectDirectory(directoryName, projectName, excludedPaths).getExcludedPaths();

		if (paths == null) {
			return;
		}

		// removing old filters
		cliFilters.removeIf(f -> f.string.startsWith((PROJECT_RELATIVE_PATH)));

		for (String path : paths) {
			cliFilters.add(new CliFilter(PROJECT_RELATIVE_PATH + "=" + path, IResourceFilterDescription.EXCLUDE_ALL));
		}

		// Re-parses the whole list with warnings discarded; for filters parsed before, flags are
		// ORed again and roots go into a set, so they stay unchanged.
		ResourceFilters.setFiltersProperties(cliFilters, null);
	}

	/**
	 * Walks the tree depth first: an entry no include pattern matches is excluded as a whole, a
	 * matched directory is descended into, and a matched file is kept. An empty pattern set or an
	 * unreadable directory ends the walk.
	 */
	private static void addExcludedFiles(String directoryPath, Set<Pattern> includedPaths, Set<String> excludedPaths) {
		if (includedPaths.isEmpty()) {
			return;
		}
		File directory = new File(directoryPath);
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (!includedPaths.stream().anyMatch(path -> DVTStringUtil.matches(path, file.getAbsolutePath()))) {
				excludedPaths.add(file.getAbsolutePath());
			} else if (file.isDirectory()) {
				addExcludedFiles(file.getAbsolutePath(), includedPaths, excludedPaths);
			}
		}
	}

	/**
	 * Plain projectRelativePath filters without root or applies go into the include or exclude
	 * regex sets as absolute path patterns; every other parsed filter becomes a Filter stored in a
	 * list per root container. A project without a location yields nothing.
	 */
	public static void computeFiltersFromCLI(IProject project, ArrayList<CliFilter> cliFilters, Map<IContainer, List<Filter>> filters,
			Set<Pattern> includedProjectRelativePath, Set<Pattern> excludedProjectRelativePath) {

		IPath location = project.getLocation();
		if (location == null) {
			return;
		}
		String projectPath = location.toOSString();

		for (CliFilter cliFilter : cliFilters) {
			if (cliFilter.fimDescription == null)
				continue;
			if (cliFilter.string.startsWith(PROJECT_RELATIVE_PATH) && cliFilter.appliesString == null
					&& cliFilter.rootString == null) {
				String filter = DVTStringUtil.replaceAll(STAR, cliFilter.string.substring(cliFilter.string.indexOf("=") + 1),
						".*");

				if ((cliFilter.flags & IResourceFilterDescription.INCLUDE_ONLY) == 0) {
					excludedProjectRelativePath.add(Pattern.compile(Pattern.quote(projectPath + File.separator) + filter));
				} else {
					includedProjectRelativePath.add(Pattern.compile(Pattern.quote(projectPath + File.separator) + filter));
				}
			} else {
				for (IPath rootPath : cliFilter.roots) {
					IContainer r;
					if (rootPath.isEmpty()) {
						r = project;
					} else {
						r = project.getFolder(rootPath);
					}
					// Each container gets one list, and filters for it are appended in input
					// order.
					if (!filters.containsKey(r)) {
						filters.put(r, new LinkedList<Filter>());
					}
					filters.get(r).add(
							new Filter(project, new FilterDescription(r, cliFilter.flags, cliFilter.fimDescription)));
				}
			}
		}
	}

	/**
	 * Returns the 'first_level' filter and the filters from the .dvt file in a
	 * List<CliFilter>.
	 */
	public static List<CliFilter> computeFirstLevelFilters(IProject project) {
		// LAZY_RESOURCES_FILTER_TYPE is the lazy marker bit also set in setFiltersProperties. initProject must run
		// before getLazyResources reads the .dvt file. The LinkedHashSet drops duplicates and
		// keeps file order.
		ArrayList<CliFilter> result = new ArrayList<>();
		// the first_level filter, marked as lazy
		result.add(
				new CliFilter(LazyResourcesModelManager.FIRST_LEVEL_FILTER,
						IResourceFilterDescription.INCLUDE_ONLY | LazyResourcesModelManager.LAZY_RESOURCES_FILTER_TYPE));
		// we need to initialize the .dvt file first
		LazyResourcesModelManager.INSTANCE.initProject(project);
		Set<String> readFiltersFromFile = new LinkedHashSet<>();
		readFiltersFromFile.addAll(LazyResourcesModelManager.INSTANCE.getLazyResources(project,
				BuildConfigManager.getActiveBuildConfigName(project), LazyResourcesType.ALL));
		// Filters from the file get only INCLUDE_ONLY here; a "lazy" piece in the string makes
		// parsing add the lazy bit.
		for (String filter : readFiltersFromFile) {
			result.add(new CliFilter(filter, IResourceFilterDescription.INCLUDE_ONLY));
		}
		// Parsing fills the first_level filter as well as the read filters.
		setFiltersProperties(result, null);
		return result;
	}

	/**
	 * Counts the project's descendants, counting at most threshold + 1; a count below the
	 * threshold means no auto filters, so with 500 a count of 499 returns nothing and 500 goes on.
	 */
	public static List<CliFilter> getAutoIncludeFilters(int threshold, IPath projectLocation, List<String> resources, boolean autoFiltersFirstLevel) {
		Set<String> cliFiltersNameList = new LinkedHashSet<>();// No need to create a CliFilter and add to a list, for
																// instance, the .project
		int noOfChildren = ResourceFilterUtils.countChildrenRecursively(projectLocation.toFile(), threshold + 1, 10000L, false);
		if (noOfChildren < threshold) {
			return new ArrayList<>();
		}
		if (resources == null || resources.isEmpty()) {
			// no relevant directories were obtained from the build config file
			DVTLogger.INSTANCE.logError("No relevant directories parsed from the build config file.");
			return new ArrayList<>();
		}
		if (!autoFiltersFirstLevel) {
			// Unless the first level filter is used, the .project, .cproject, .classpath
			// etc files and lazy resources should not be exluded
			addExceptionsToFiltersList(projectLocation, cliFiltersNameList);
			// "name=*,applies=f,auto" has no root and no r, so it keeps every file directly in the
			// project folder.
			cliFiltersNameList.add(AUTO_FILTERS_NAME + "," + APPLIES + "f," + AUTO);
		}
		return computeAutoFiltersForResources(projectLocation, resources, cliFiltersNameList, threshold, autoFiltersFirstLevel);
	}

	/**
	 * FIRST_LEVEL and BOTH add a lazy filter for the folder; AUTO computes and applies auto
	 * filters for this one resource and refreshes the folder; other selections do nothing. Any
	 * exception is logged.
	 */
	public static void applyAutoFiltersForResource(IContainer folder, IPath resourceLocation, boolean serializeFilter) {
		if (folder == null)
			return;
		IProject project = folder.getProject();
		if (project == null)
			return;
		IPath projectLocation = project.getLocation();
		// project must be imported and resource location not null
		if (projectLocation == null || resourceLocation == null)
			return;
		ResourceFiltersManager.FiltersSelectionType activeFilterSelection = ResourceFiltersManager.INSTANCE.getActiveFiltersSelection(project);
		try {
			// Always false here, so AUTO filters use real segment names instead of the lazy name=*
			// form.
			boolean autoFiltersFirstLevel = false;
			switch (activeFilterSelection) {
				case FIRST_LEVEL:
				case BOTH:
					LazyResourcesModelManager.INSTANCE.addLazyFilter(folder, LBRLevel.SINGLE, serializeFilter);
					break;
				case AUTO:
					// The empty name set means no project file exceptions are added, only the path
					// chain of this resource.
					List<CliFilter> autoFilter = ResourceFilters.computeAutoFiltersForResources(projectLocation,
							Collections.singletonList(resourceLocation.toOSString()),
							new HashSet<>(), ResourceFilters.AUTO_FILTER_DEFAULT_THRESHOLD, autoFiltersFirstLevel);
					ResourceFilters.applyFilters(project, autoFilter, new NullProgressMonitor(), activeFilterSelection);
					// refresh resource
					ResourceFiltersManager.INSTANCE.refreshResource(project, folder, false);
					break;
				default:
					break;
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Reduces the resources to project-relative paths sorted by string, then drops .dvt, paths
	 * with more than threshold descendants, and paths whose direct parent is also kept. A parent
	 * sorts before its children, so when a too-large parent is dropped its children can stay. Only
	 * the direct parent is checked.
	 */
	protected static List<CliFilter> computeAutoFiltersForResources(IPath projectLocation, List<String> resources, Set<String> cliFiltersNameList, int threshold, boolean autoFiltersFirstLevel) {
		Set<IPath> relativeFilterPaths = sanitizePaths(projectLocation, resources);
		for (Iterator<IPath> i = relativeFilterPaths.iterator(); i.hasNext();) {
			IPath filterPath = i.next();
			if (filterPath.toOSString().equals(".dvt")) {
				i.remove(); // we do not want to exclude the .dvt file
				continue;
			}
			File file = projectLocation.append(filterPath).toFile();
			int noOfChildren = ResourceFilterUtils.countChildrenRecursively(file, threshold + 1, 10000L, false);
			// Such a folder is too large to include whole; among the resources, only its listed
			// children can be.
			if (noOfChildren > threshold) {// This means we are to add only filters for the child(ren)
				i.remove();
				continue;
			}
			// if one parent is to be filtered, its children should not be filtered
			if (relativeFilterPaths.contains(filterPath.removeLastSegments(1))) {
				// the parent path is already a filter, so the current child is ignored
				i.remove();
			}
		}
		// For "a/b" this adds "a,applies=fd,auto", "b,applies=fd,root=a/,auto" and
		// "name=*,root=a/b/,auto"; the set merges prefixes shared by several paths.
		for (IPath filterPath : relativeFilterPaths) {
			StringBuilder pathFromSegments = new StringBuilder();
			for (int i = 0; i < filterPath.segmentCount(); i++) {
				cliFiltersNameList.add(createIncludeAutoFilter(pathFromSegments.toString(), filterPath.segment(i), autoFiltersFirstLevel,
						!pathFromSegments.toString().isEmpty(), false));
				pathFromSegments.append(filterPath.segment(i)).append("/");
			}
			cliFiltersNameList.add(createIncludeAutoFilter(pathFromSegments.toString(), AUTO_FILTERS_NAME, autoFiltersFirstLevel, true, true));
		}
		ArrayList<CliFilter> cliAutoFilterList = new ArrayList<>();
		for (String filter : cliFiltersNameList) {
			// include filter marked as auto
			cliAutoFilterList.add(new CliFilter(filter, IResourceFilterDescription.INCLUDE_ONLY | AutoFiltersManager.AUTO_RESOURCES_FILTER_TYPE));
		}
		// Every string, including the exceptions passed in, becomes an INCLUDE_ONLY filter with
		// the auto bit, and all are parsed together.
		setFiltersProperties(cliAutoFilterList, null);
		return cliAutoFilterList;
	}

	/**
	 * With autoFiltersFirstLevel, the name is replaced by "name=*,lazy", so the filter also gets
	 * the lazy bit; non-recursive filters get applies=fd, and recursive ones have no applies
	 * piece, which means files, folders and inheritance.
	 */
	private static String createIncludeAutoFilter(String root, String name, boolean autoFiltersFirstLevel, boolean shouldAddRoot, boolean recursive) {
		StringBuilder result = new StringBuilder();
		if (autoFiltersFirstLevel) {
			result.append(AUTO_FILTERS_LAZY);
		} else {
			result.append(name);
		}
		if (!recursive) {
			result.append(ResourceFilters.AUTO_FILTERS_APPLIES);
		}
		if (shouldAddRoot) {
			result.append(AUTO_FILTERS_ROOT).append(root);
		}
		result.append(",").append(ResourceFilters.AUTO);
		return result.toString();
	}

	/**
	 * Computes the exception filters (lazy resources, .project, .cproject etc files).
	 */
	private static void addExceptionsToFiltersList(IPath projectLocation, Set<String> cliFiltersNameList) {
		// Every exception string ends in ",auto" so it is parsed as an auto filter; the project
		// files below use applies=f so they match only files at the project root.
		cliFiltersNameList.addAll(LazyResourcesModelManager.INSTANCE.computeExceptions(projectLocation, "," + AUTO));
		// .project
		cliFiltersNameList.add(PROJECT_RELATIVE_PATH_REGEX + ".project" + "," + APPLIES + "f," + AUTO);
		// .cproject
		cliFiltersNameList.add(PROJECT_RELATIVE_PATH_REGEX + ".cproject" + "," + APPLIES + "f," + AUTO);
		// .pydevproject
		cliFiltersNameList.add(PROJECT_RELATIVE_PATH_REGEX + ".pydevproject" + "," + APPLIES + "f," + AUTO);
		// .classpath
		cliFiltersNameList.add(PROJECT_RELATIVE_PATH_REGEX + ".classpath"
				+ "," + APPLIES + "f," + AUTO);
		//.buildpath
		cliFiltersNameList.add(PROJECT_RELATIVE_PATH_REGEX + ".buildpath" + "," + APPLIES + "f," + AUTO);
	}

	/**
	 * The pieces in {@code resourceFilters} can be file paths. The method also handles
	 * directory paths relative to project location.
	 */
	private static Set<IPath> sanitizePaths(IPath projectLocation, List<String> resourceFilters) {
		// The comparator orders by OS string, and paths with equal strings count as one entry.
		Set<IPath> relativeFilterPaths = new TreeSet<>((a, b) -> a.toOSString().compareTo(b.toOSString()));
		IPath relativePath;
		for (String resourceFilter : resourceFilters) {
			// Tried first as given and, if that fails, as a canonical path; strings that are
			// outside the project either way are skipped, and IO errors are logged.
			relativePath = pathRelativeToProject(resourceFilter, projectLocation);
			if (relativePath == null) {
				// maybe the filter specified is not relative to project. It can be an absolute
				// path so check as such
				try {
					relativePath = pathRelativeToProject(new File(resourceFilter).getCanonicalPath(), projectLocation);
					if (relativePath == null) {// this is the only negative case. All subsequent cases ar added to the
												// set
						continue;
					}
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
					continue;
				}
			}
			relativeFilterPaths.add(relativePath);
		}
		return relativeFilterPaths;
	}

	private static IPath pathRelativeToProject(String path, IPath projectLocation) {
		IPath resourcePath = Path.fromOSString(path);
		// Example: project /w/p gives "src" for "/w/p/src/", but "../q" for "/w/q", and the empty
		// path for "/w/p"; the last two return null.
		IPath relativePath = resourcePath.makeRelativeTo(projectLocation).removeTrailingSeparator();
		if (relativePath.equals(Path.EMPTY) || relativePath.toOSString().contains("..")) {
			// This happens when the path is the project path itself or the path provided is
			// not in the same hierarchy as the project
			return null;
		}
		return relativePath;
	}

}
