/*
 * Implements the createProject command and its createEProject and createSVProject aliases, turning
 * a parsed argument list into a new Eclipse project on disk and in the workspace. handle(List)
 * rewrites the aliases into createProject with a fixed -lang. handle(CommandLine) runs
 * handleInternal and then removes the workspace restore lock file whatever the outcome.
 * handleInternal first validates the options and the target directory, then writes the .dvt build
 * files, removes any old project with the same name or location, creates the description with
 * natures and the mixed-language builder, applies resource filters, opens, refreshes, links
 * folders and builds. The auto filter settings live in three instance fields that
 * computeIncludeArguments and performFSCheck set and handleInternal reads, so the -include parsing
 * must come before performFSCheck.
 */
package ro.evvono.dvt.cli;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.internal.resources.Filter;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.DVTEclipseCDTUtils;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigXml;
import ro.evvono.dvt.linter.ui.ILinterReportInput;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.resourcefilters.ResourceFilters;
import ro.evvono.dvt.resourcefilters.ResourceFilters.CliFilter;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1.ResultBuilder;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.startup.variableresolvers.DVTEnvVariableResolver;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class CreateProject extends CreateImportProjectBase {

	private static final String ERROR_MULTIPLE_BUILD_OPTIONS = "Only one -build option is allowed";

	private static final String PROJECT_REFRESH_CANCELED = "Project refresh was canceled";

	private static final String OPEN_PROJECT_CANCELED = "Open project was canceled";

	private static final String EQUALS = "=";

	private static final String COMMA = ",";

	/**
	 * Constants are spelled exactly like the option names in getOptions, so checkBuildConfigFlags
	 * can pass toString() straight to hasOption.
	 */
	enum BCFlag {
		F, f, top, test, build_config
	};

	/**
	 * Keys that -p4 must give as KEY=value pairs; handleInternal throws a CoreException naming
	 * each one that is absent.
	 */
	private static final List<String> MANDATORY_P4_ARGS = Arrays.asList(new String[] { "P4CLIENT", "P4PORT", "P4USER" });
	/**
	 * Comma separated list of the language kinds that have a nature, shown in every -lang warning
	 * and error.
	 */
	private static final String VALID_LANGS = DVTStringUtil.join(LanguageKind.valuesWithNature(), ", ");
	private static final String AUTOMATICALLY_ADD_INCLUDE_AUTO_INFO = "To avoid slow downs, DVT will automatically create resource filters.";
	private static final String TOO_MANY_RESOURCES_INFO = "The project contains too many resources ";
	private static final String LAUNCHER_WARNING = "The launch files defined under the project might have been filtered.";
	private static final String SLOW_FS_INFO = "The project is located on a slow filesystem ";
	/**
	 * performFSCheck stops counting at this many files, and reaching it turns on the automatic
	 * filters.
	 */
	private static final int THRESHOLD_INCLUDE_AUTO_BY_DEFAULT = 50000;
	/**
	 * Milliseconds allowed for the count in performFSCheck; taking at least this long is treated
	 * as a slow filesystem.
	 */
	private static final int TIMEOUT_INCLUDE_AUTO_BY_DEFAULT = 10000;

	/**
	 * Read once when the class loads; if the variable is set at all, whatever its value, version
	 * control sharing runs right after project creation instead of inside the first full build.
	 */
	public static final boolean DVT_SHARE_PROJECT_SYNCHRONIZED = (System.getenv("DVT_SHARE_PROJECT_SYNCHRONIZED") != null);

	/**
	 * Set by -include auto or auto:<n>, or by performFSCheck; when true, handleInternal runs the
	 * filter helper and adds auto include filters. Cleared at the start of each handleInternal
	 * call.
	 */
	private boolean autoFilterResources;
	/**
	 * Only read while autoFilterResources is true, and every place that sets that flag also sets
	 * this value in the same call, so a threshold left over from an earlier call is not used.
	 */
	private int autoFilterThreshold;
	/**
	 * Set by -include first_level or by performFSCheck; it adds first-level filters and is also
	 * passed to the auto include filters.
	 */
	private boolean autoFiltersFirstLevel;


	/**
	 * The name the aliases are rewritten to in handle(List).
	 */
	public String getCommandName() {
		return "createProject";
	}

	/**
	 * The list is changed in place before the base handler gets it; -lang e or -lang vlog is
	 * appended at the end, so a -lang the caller gave as well also reaches the language loop as a
	 * second value.
	 */
	@Override
	public void handle(final IProgressMonitor monitor, ResultBuilder result, String cwd, List<String> command)
			throws DVTCliException, CoreException {
		if (Objects.equals(command.get(0), "createEProject")) {
			command.remove(0);
			command.add(0, getCommandName());
			command.add("-lang");
			command.add("e");
		} else if (Objects.equals(command.get(0), "createSVProject")) {
			command.remove(0);
			command.add(0, getCommandName());
			command.add("-lang");
			command.add("vlog");
		}
		super.handle(monitor, result, cwd, command);
	}

	/**
	 * The finally block removes dvt_dont_restore from the workspace root after success and after
	 * any exception alike.
	 */
	@Override
	@SuppressWarnings("restriction")
	public void handle(final IProgressMonitor monitor, ResultBuilder result, String cwd, CommandLine commandLine)
			throws DVTCliException, CoreException {
		try {
			handleInternal(monitor, result, cwd, commandLine);
		} finally {
			clearRestoreInhibited();
		}
	}

	/**
	 * Actual createProject/createEProject/createSVProject implementation.
	 */
	@SuppressWarnings({ "restriction", "deprecation", "unchecked", "rawtypes" })
	public void handleInternal(final IProgressMonitor monitor, ResultBuilder result, String cwd, CommandLine commandLine)
			throws DVTCliException, CoreException {
		// The auto filter fields are cleared here so one invocation on this instance does not
		// inherit another's -include settings.
		boolean force = false;
		boolean closeOthers = false;
		autoFilterResources = false;
		autoFiltersFirstLevel = false;

		StopWatch.reset("[DVT-CLI]  checkfiles").start();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// getArgs holds the non-option tokens: the command name first, then the project location;
		// any further tokens are not read.
		List<String> args = new ArrayList<String>(Arrays.asList(commandLine.getArgs()));
		// remove the command itself
		args.remove(0);

		// project directory is also first in the list
		if (args.isEmpty()) {
			throw new DVTCliException("You did not specify the project location. It has to be the first parameter.");
		}

		// Project location
		String location = args.remove(0);
		// A relative location resolves against the caller's cwd, not the process's; canonicalising
		// removes '.', '..' and symbolic links, e.g. cwd /home/u with location ../p gives /home/p.
		File projectDir = new File(location);
		try {
			if (!projectDir.isAbsolute()) {
				projectDir = new File(cwd, location).getCanonicalFile();
			} else {
				projectDir = projectDir.getCanonicalFile();
			}
		} catch (IOException e1) {
			throw new DVTCliException("Invalid project location.");
		}

		// -build_config option
		StringBuilderMap buildFiles = new StringBuilderMap();

		// Each -build_config occurrence carries two values, a file name under .dvt and its
		// content; commons-cli flattens all occurrences, so names sit at even indexes and contents
		// at odd ones. With an odd total count nothing is recorded.
		if (commandLine.hasOption("build_config")) {
			String[] mapElements = commandLine.getOptionValues("build_config");
			if (mapElements.length % 2 == 0) {
				for (int i = 0; i < mapElements.length; i += 2) {
					buildFiles.get(mapElements[i]).append(mapElements[i + 1]);
				} // for mapElements
			}
		}

		// -build option
		if (commandLine.hasOption("build")) {
			String[] buildConfigs = commandLine.getOptionValues("build");
			// Only one -build value is allowed; it becomes build.config.xml naming the active
			// build configuration.
			if (buildConfigs.length > 1) {
				throw new DVTCliException(ERROR_MULTIPLE_BUILD_OPTIONS);
			}

			BuildConfigXml xml = new BuildConfigXml();
			xml.setActiveBuildConfigName(commandLine.getOptionValue("build"));
			buildFiles.get("build.config.xml").append(xml.toXmlString());
		}

		// -name option
		String projectName = commandLine.hasOption("name") ? commandLine.getOptionValue("name") : projectDir.getName();

		// Insertion order is kept and duplicates collapse; this order becomes the nature order in
		// the description.
		Set<LanguageKind> selectedLangs = new LinkedHashSet<LanguageKind>();
		// -force option
		if (commandLine.hasOption("force")) {
			force = true;
		}

		// -close_others option
		if (commandLine.hasOption("close_others")) {
			closeOthers = true;
		}

		// -include option for automatically adding auto filter
		if (commandLine.hasOption("include")) {
			// Sets the auto filter fields before performFSCheck reads them; a malformed auto value
			// throws here.
			this.computeIncludeArguments(commandLine.getOptionValues("include"));
		}
		// -p4 option
		if (commandLine.hasOption("p4")) {
			// Each comma token counts only if splitting on '=' gives two or more parts, e.g.
			// P4CLIENT=c,P4PORT=p:1666,P4USER= leaves P4USER missing, because split drops the
			// trailing empty part, and the CoreException names it.
			Set<String> missingArguments = new HashSet<String>(MANDATORY_P4_ARGS);
			for (String token : commandLine.getOptionValue("p4").split(COMMA)) {
				String[] auxTokens = token.split(EQUALS);
				if (auxTokens.length >= 2) {
					missingArguments.remove(auxTokens[0]);
				}
			}
			if (!missingArguments.isEmpty()) {
				throw new CoreException(new Status(Status.ERROR, "ro.evvono.dvt",
						"You did not specify the following mandatory P4 arguments: "
								+ DVTStringUtil.join(missingArguments, ", ")));
			}
		}
		// Run the check before writing the build-config XML on disk
		checkBuildConfigFlags(commandLine);

		// -f options are used to create a default build-configuration
		if (commandLine.hasOption("f")) {
			// -f and -F each become a line of .dvt/default.build, e.g. -f files.f writes the line
			// '-f files.f'; checkBuildConfigFlags has already refused both together.
			buildFiles.get("default.build").append("-f ").append(commandLine.getOptionValue("f")).append("\n");
		}

		// -F options are used to create a default build-configuration
		if (commandLine.hasOption("F")) {
			buildFiles.get("default.build").append("-F ").append(commandLine.getOptionValue("F")).append("\n");
		}

		// -top options are used to create a default build-configuration
		if (commandLine.hasOption("top")) {
			// Each -top value is written as a bare line of default.build.
			for (String top : commandLine.getOptionValues("top")) {
				buildFiles.get("default.build").append(top).append("\n");
			}
		}

		// -test options are used to create a default build-configuration
		if (commandLine.hasOption("test")) {
			// Each -test value becomes a line such as +dvt_test+my_test.
			for (String test : commandLine.getOptionValues("test")) {
				buildFiles.get("default.build").append("+dvt_test+").append(test).append("\n");
			}
		}

		// -map option
		Map<String, String> sourceMap = new HashMap<String, String>();
		// -map pairs a folder name in the project with a target path; as with -build_config, an
		// odd total count drops every mapping, and a repeated name keeps its last target.
		if (commandLine.hasOption("map")) {
			String[] mapElements = commandLine.getOptionValues("map");
			if (mapElements.length % 2 == 0) {
				for (int i = 0; i < mapElements.length; i += 2) {
					sourceMap.put(mapElements[i], mapElements[i + 1]);
				}
			}
		}

		// -lang option
		if (commandLine.hasOption("lang")) {
			// Values are upper-cased before matching the enum, so vlog and VLOG both pick VLOG;
			// unknown names, kinds without a nature and C++ kinds without the C++ contributor give
			// warnings, not errors.
			for (String lang : commandLine.getOptionValues("lang")) {
				try {
					LanguageKind lk = LanguageKind.valueOf(lang.toUpperCase());
					if (lk != null && lk.NATURE_ID != null) {
						if ((LanguageKind.CPP.equals(lk) || LanguageKind.CPP_EXT.equals(lk))

								&& NatureContributors.getContributor(LanguageKind.CPP) == null) {
							result.appendWarning(
									"Ignoring -lang CPP, it is valid only if DVT CDT Integration feature is installed.");
						} else {
							selectedLangs.add(lk);
						}
					} else {
						result.appendWarning("Ignoring -lang " + lang + ". Valid are: " + VALID_LANGS);
					}
				} catch (IllegalArgumentException e1) {
					// Unknown language
					result.appendWarning("Ignoring -lang " + lang + ". Valid are: " + VALID_LANGS);
				}
			}
		}
		
		// CPP_EXT brings CPP along, so such a project gets at least two natures and therefore the
		// master nature.
		if(selectedLangs.contains(LanguageKind.CPP_EXT)){
			selectedLangs.add(LanguageKind.CPP);
		}

		// PF without VLOG or VHDL is dropped with a warning; if PF was the only language, the
		// empty check below then throws.
		if (selectedLangs.contains(LanguageKind.PF) && !(selectedLangs.contains(LanguageKind.VLOG))
				&& !(selectedLangs.contains(LanguageKind.VHDL))) {
			result.appendWarning(
					"Ignoring -lang PF is valid only in combination with at least one of VLOG or VHDL.");
			selectedLangs.remove(LanguageKind.PF);
		}

		if (selectedLangs.isEmpty()) {
			throw new DVTCliException("No valid language kind specified, at least one expected. Valid are: "
					+ VALID_LANGS);
		}
		// CLI include/exclude filters are computed now so performFSCheck can take them into
		// account while counting; auto filters are appended to this same list later.
		ArrayList<CliFilter> filters = ResourceFilters.computeFiltersFor(commandLine, result);

		File dotProject = new File(projectDir, ".project");
		File dotDvt = new File(projectDir, ".dvt");

		if (workspace == null) {
			throw new DVTCliException("Internal error: workspace is null");
		}

		IPath projectPath = new Path(projectDir.getAbsolutePath());
		IPath workspacePath = workspace.getRoot().getLocation();

		// Neither directory may contain the other, e.g. workspace /ws with project /ws/p fails the
		// first test, and project /ws with workspace /ws/meta fails the second.
		if (workspacePath.isPrefixOf(projectPath)) {
			throw new DVTCliException("Workspace location cannot be a parent the project");
		}

		if (projectPath.isPrefixOf(workspacePath)) {
			throw new DVTCliException("Project location cannot be a parent the workspace");
		}

		// If mkdirs fails, canWrite returns false for the still missing directory and the next
		// check throws.
		if (!projectDir.exists()) {
			result.appendInfo("Project directory " + projectDir.getAbsolutePath()
					+ " does not exist, creating new one");
			projectDir.mkdirs();
		}
		if (!projectDir.canWrite()) {
			throw new DVTCliException("Project directory is not writable");
		}

		// An existing .project needs -force and write permission; it is deleted from disk later,
		// after the .dvt files are written.
		if (dotProject.exists()) {
			if (!force) {
				throw new DVTCliException("Project description file " + dotProject.getAbsolutePath()
						+ " already exists. " + "Specify -force flag to overwrite.");
			} else if (!dotProject.canWrite()) {
				throw new DVTCliException("No permissions to write " + dotProject.getAbsolutePath());
			} else {
				result.appendWarning("Overwriting " + dotProject.getAbsolutePath() + " (-force specified)");
			}
		}

		// Build files are checked before any workspace project is touched, so a refusal here
		// leaves the existing projects in place.
		analyzeBuildFiles(result, force, buildFiles, dotDvt);

		IProject project = workspace.getRoot().getProject(projectName);
		// findMember returns null when no resource of that name exists, so projectExists is then
		// false; the old project itself is only removed further down.
		boolean projectExists = (project == workspace.getRoot().findMember(projectName));
		if (projectExists) {
			if (!force) {
				throw new DVTCliException("Project with name " + projectName + " already exists and is located here: "
						+ project.getLocation().toOSString() + ". Use -force to overwrite.");
			} else {
				result.appendWarning("Overwriting Eclipse project " + projectName + " " + "located here: "
						+ project.getLocation().toOSString());
			}
		}

		// Filled by closeResources for each removal below and drained by the build-done listener,
		// which reopens the recorded editors.
		Map<IWorkbenchPage, Map<IEditorInput, List<String>>> editorsToBeRestored = new HashMap<>();

		// A project under another name at this location is removed from the workspace right away
		// under -force; delete(false, ...) leaves its files on disk.
		IProject sameLocationProject = computeSameLocationProject(workspace, projectPath);
		if (sameLocationProject != null) {
			if (!force) {
				throw new DVTCliException("The project located here: '" + projectPath + "' "
						+ "already exists in this workspace under a different name."
						+ " Specify -force flag to overwrite.");
			} else {
				result.appendWarning("Overwriting Eclipse project " + sameLocationProject.getName() + " "
						+ "located here: " + projectPath);

				closeResources(sameLocationProject, editorsToBeRestored);
				sameLocationProject.delete(false, true, monitor);
			}
		}

		// Each -map name becomes a linked folder at that path, so it must not already exist in the
		// project directory; this runs after the same-location project may already have been
		// removed.
		for (String name : sourceMap.keySet()) {
			if (new File(projectDir, name).exists()) {
				throw new DVTCliException(
						"A file or directory with same name as " + name + " already exists in the project directory."
								+ " Please review the mappings.");
			}
		}

		DVTLogger.INSTANCE.logInfo(
				String.format("[DVT-CLI] Argument validation time = %d ms", StopWatch.stop("[DVT-CLI]  checkfiles").timeMillis()));

		StopWatch.reset("[DVT-CLI]  createbuildfiles").start();
		result.appendInfo("Writing DVT configuration files");

		// Only the .dvt directory itself is created here; projectDir exists by now.
		if (!dotDvt.exists()) {
			dotDvt.mkdir();
		}
		for (String buildFileName : buildFiles.keySet()) {
			File buildFile = new File(dotDvt, buildFileName);
			if (!buildFile.exists() || force) {
				// -force is not particularly helpful in this situation
				// but we keep the same implementation of force write-over for
				// all build configuration files
				DVTFileUtils.getInstance().writeStringToFile(buildFile, buildFiles.get(buildFileName).toString(), false);
			}
		}

		DVTLogger.INSTANCE.logInfo(String.format("[DVT-CLI] Create DVT build files time = %d ms",
				StopWatch.stop("[DVT-CLI]  createbuildfiles").timeMillis()));

		StopWatch.reset("[DVT-CLI]  deleteoldprojectfiles").start();
		// Clear old project if exists.
		if (projectExists) {
			// The same-name project is removed only after its editors are recorded and closed;
			// delete(false, ...) keeps its directory, including the .dvt files just written.
			result.appendInfo("Deleting old project");
			closeResources(project, editorsToBeRestored);
			project.delete(false, true, monitor);
		}
		// The old .project is removed from disk before a new description is created at this
		// location.
		if (dotProject.exists()) {
			dotProject.delete();
		}

		// Other projects are closed after the old project is gone and before the new one is
		// created.
		if (closeOthers) {
			closeOtherProjects(monitor, projectName, result);
		}

		DVTLogger.INSTANCE
				.logInfo(String.format("[DVT-CLI] Delete old project time = %d ms",
						StopWatch.stop("[DVT-CLI]  deleteoldprojectfiles").timeMillis()));

		StopWatch.reset("[DVT-CLI]  createdotproject").start();
		// Create new project
		result.appendInfo("Creating project");

		/* Flush the pending saves */
		ResourcesPlugin.getWorkspace().checkpoint(false);

		// The project is created at projectDir rather than under the workspace root; the prefix
		// checks above keep the two apart.
		IProjectDescription projectDescription = ResourcesPlugin.getWorkspace().newProjectDescription(projectName);
		projectDescription.setLocation(new Path(projectDir.getAbsolutePath()));

		/*
		 * One nature per selected language. If multiple natures result, the
		 * DVT master nature is also added.
		 */

		List<String> natureIds = new ArrayList<String>();
		// Example: VLOG alone gives one nature and no master nature; VLOG with PF gives the VLOG
		// nature, the PF nature and the Tcl nature, so the master nature is put first, four in
		// total.
		for (LanguageKind lk : selectedLangs) {
			natureIds.add(lk.NATURE_ID);

			if (lk == LanguageKind.PF) {
				natureIds.add("org.eclipse.dltk.tcl.core.nature");
			}
		}
		if (natureIds.size() > 1) {
			// Add DVT master nature
			natureIds.add(0, "ro.evvono.dvt.dvtnature");
		}
		projectDescription.setNatureIds(natureIds.toArray(new String[natureIds.size()]));

		// The build spec holds only the mixed-language builder, whatever languages were chosen.
		ICommand buildCommand = projectDescription.newCommand();
		buildCommand.setBuilderName("ro.evvono.dvt.MixedLangBuilder");
		projectDescription.setBuildSpec(new ICommand[] { buildCommand });

		// create leaves the project closed; filters, open and refresh follow in that order.
		project.create(projectDescription, monitor);
		DVTLogger.INSTANCE.logInfo(String.format("[DVT-CLI] Create new .project file time = %d ms",
				StopWatch.stop("[DVT-CLI]  createdotproject").timeMillis()));

		// Runs after create because the active build configuration is computed from the project;
		// the returned file name is handed to the filter helper.
		String buildConfigFileName = createBuildFileIfNotExists(projectPath,
				BuildConfigManager.computeActiveBuildConfig(project));

		// The performFSCheck method controls the selection of the
		// autoFilterResources and autoFiltersFirstLevel flags
		boolean isBuildConfigAuto = false;
		// With -disable_fs_check the count is skipped, so auto filters then come only from
		// -include.
		if(!commandLine.hasOption("disable_fs_check")){
			StopWatch.reset("[DVT-CLI]  fscheck").start();
			performFSCheck(project, result, filters);
			DVTLogger.INSTANCE.logInfo(String.format("[DVT-CLI] Filesystem check time = %d ms",
					StopWatch.stop("[DVT-CLI]  fscheck").timeMillis()));
		}

		StopWatch.reset("[DVT-CLI]  computeincludeautofilters").start();
		// The method considers the autoFilterResources and
		// autoFiltersFirstLevel flags
		if (autoFilterResources) {
			// invoke helper main
			JSONObject cliOutput = ResourceFilterUtils.runAutoFiltersHelperMain(projectPath, buildConfigFileName,
					natureIds, result);
			List<String> resourceFilters = new ArrayList<String>();
			try {
				// The helper's JSON says whether the build configuration is of the automatic kind
				// and lists paths for the auto include filters; a JSONException is only logged,
				// keeping whatever was read before it and leaving isBuildConfigAuto false if the
				// failure came first.
				isBuildConfigAuto = cliOutput.getBoolean("IS_BUILD_CONFIG_KIND_AUTO_KEY");
				
				JSONArray jsonArr = (JSONArray) cliOutput.get("RESOURCE_FILTERS_KEY");
				
				for(int i = 0; i < jsonArr.length(); i++){
					resourceFilters.add((String) jsonArr.get(i));
				}
			} catch (JSONException e1) {
				DVTLogger.INSTANCE.logError(e1);
			}
			// The threshold is 500 for -include auto or a filesystem check that fired, and n for
			// -include auto:n.
			filters.addAll(ResourceFilters.getAutoIncludeFilters(autoFilterThreshold, projectPath, resourceFilters,
					autoFiltersFirstLevel));
		}

		// Applies whether first_level came from -include or from performFSCheck.
		if (autoFiltersFirstLevel) {
			filters.addAll(ResourceFilters.computeFirstLevelFilters(project));
		}

		DVTLogger.INSTANCE.logInfo(String.format("[DVT-CLI] Compute -include auto filters time = %d ms.",
				StopWatch.stop("[DVT-CLI]  computeincludeautofilters").timeMillis()));

		// Add the project directory as a resource filter if
		// openResourceFilterDialog option is set
		if (commandLine.hasOption("openResourceFilterDialog")) {
			// The project directory filters are added last, after the CLI, auto and first-level
			// filters.
			ResourceFilters.addProjectDirectoryFilters(projectPath.toOSString(), projectName, filters);
		}

		// Filters are attached while the project is still closed, so they are in place before the
		// open and the first recursive refresh.
		StopWatch.reset("[DVT-CLI]  applyfilters").start();
		// Apply resource filters
		ResourceFilters.applyFilters(project, filters, monitor);

		DVTLogger.INSTANCE.logInfo(
				String.format("[DVT-CLI] Apply filters time = %d ms",
						StopWatch.stop("[DVT-CLI]  applyfilters").timeMillis()));

		StopWatch.reset("[DVT-CLI]  openproject").start();
		// Each next phase's stopwatch starts inside the try, right after the previous phase is
		// logged; a cancellation becomes a DVTCliException.
		try {
			project.open(monitor);
			DVTLogger.INSTANCE.logInfo(
					String.format("[DVT-CLI] Open project time = %d ms",
							StopWatch.stop("[DVT-CLI]  openproject").timeMillis()));
			StopWatch.reset("[DVT-CLI]  refreshproject").start();
		} catch (OperationCanceledException ce) {
			throw new DVTCliException(OPEN_PROJECT_CANCELED);
		}

		// Session properties are set only after open, since Eclipse refuses them on a closed
		// project; the autoconfig flag is set only when the helper ran and reported an automatic
		// build configuration.
		if (autoFilterResources && isBuildConfigAuto) {
			project.setSessionProperty(DVTStartupConstants.QN_DVT_DONT_RUN_AUTOCONFIG, true);
		}

		project.setSessionProperty(DVTStartupConstants.QN_DVT_DONT_RESTORE, true);

		try {
			// Refresh to make sure the local copy exists
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			DVTLogger.INSTANCE.logInfo(
					String.format("[DVT-CLI] Project refresh time = %d ms",
							StopWatch.stop("[DVT-CLI]  refreshproject").timeMillis()));
			StopWatch.reset("[DVT-CLI]  createlinkresources").start();
		} catch (OperationCanceledException ce) {
			throw new DVTCliException(PROJECT_REFRESH_CANCELED);
		}

		// DVT CDT integration specific: keep a backup of the .cproject file
		if (DVTEclipseCDTUtils.INSTANCE.checkNoCPPProjectNature(project)) {
			DVTEclipseCDTUtils.INSTANCE.backupDotCProjectFile(project, monitor);
		}

		if (commandLine.hasOption("lint")) {
			project.setSessionProperty(DVTStartupConstants.QN_DVT_START_LINTING, commandLine.getOptionValue("lint"));
		}

		BuildConfigManager.updateActiveBuildConfig(project);

		// Export source folders as linked resources
		result.appendInfo("Creating linked resources");

		// Example: target ../../shared/lib has two '..' segments, so processed becomes shared/lib/
		// and then ${PARENT-2-PROJECT_LOC}/shared/lib/; an absolute /data/lib becomes /data/lib/
		// with no PARENT prefix.
		for (Entry<String, String> entry : sourceMap.entrySet()) {
			String folderName = entry.getKey();
			IFolder linkedFolder = project.getFolder(new Path(folderName));

			// The mapping is from project-root to Path
			IPath path = Path.fromOSString(DVTEnvVariableResolver.toDvtEnvVariables(entry.getValue()));

			DVTStringBuilder processed = new DVTStringBuilder();
			int nofUpdirs = 0;

			// Every '..' is counted wherever it occurs and left out of processed, while the other
			// segments keep their order.
			for (String segment : path.segments()) {
				if (!segment.equals("..")) {
					processed.append(segment).append("/");
				} else {
					nofUpdirs++;
				}
			}

			if (nofUpdirs != 0) {
				processed.prepend("${PARENT-" + nofUpdirs + "-PROJECT_LOC}/");
			}
			if (path.isAbsolute()) {
				processed.prepend("/");
			}

			// ALLOW_MISSING_LOCAL lets the link be created even when its target does not exist
			// yet.
			linkedFolder.createLink(new Path(processed.toString()), IResource.ALLOW_MISSING_LOCAL, monitor);
		}

		DVTLogger.INSTANCE.logInfo(
				String.format("[DVT-CLI] Create link resources time = %d ms",
						StopWatch.stop("[DVT-CLI]  createlinkresources").timeMillis()));

		LanguageKind firstLanguageKind = null;
		// A perspective is passed only when exactly one language remains, e.g. VLOG alone; VLOG
		// with VHDL, or CPP_EXT with its added CPP, pass null.
		if (selectedLangs.size() == 1) {
			firstLanguageKind = selectedLangs.iterator().next();
		}
		handlePerspectiveSwitch(commandLine, firstLanguageKind == null ? null : firstLanguageKind.PERSPECTIVE_ID);

		// Acts only on a full, non-canceled build. If another project reaches that first, the
		// listener removes itself and drops the recorded editors without reopening them; otherwise
		// it reopens them, shares the project if that has not happened yet, and then removes
		// itself.
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(new IBuildDoneListener() {

			@Override
			public void buildDone(BuildFinishReason buildFinishReason, String projectName) {
				if (IBuildDoneListener.BuildFinishReason.isFullBuild(buildFinishReason) && !BuildFinishReason.isCanceled(buildFinishReason)) {
					if (!projectName.equals(project.getName())) {
						DVTMixedLangModelManager.getInstance().removeBuildDoneListener(this);
						editorsToBeRestored.clear();
						return;
					}

					// syncExec runs the reopening on the display thread and waits for it; one
					// failure is logged and skips the editors not yet reopened.
					PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
						try {

							for (Entry<IWorkbenchPage, Map<IEditorInput, List<String>>> pageEntry : editorsToBeRestored
									.entrySet()) {
								IWorkbenchPage workbenchPage = pageEntry.getKey();
								Map<IEditorInput, List<String>> editorsToBeRestoredEntryValue = pageEntry
										.getValue();
								for (Entry<IEditorInput, List<String>> editorEntry : editorsToBeRestoredEntryValue
										.entrySet()) {
									IEditorInput editorInput = editorEntry.getKey();
									for (String editorId : editorEntry.getValue()) {
										if (editorInput.exists()) {
											// MATCH_ID | MATCH_INPUT reuses an editor already open
											// on the same input with the same id instead of
											// opening a second one.
											workbenchPage.openEditor(editorInput, editorId, true,
													IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
										}
									}
								}
							}
						} catch (Exception e) {
							DVTLogger.INSTANCE.logError(e);
						}
					});

					if (!DVT_SHARE_PROJECT_SYNCHRONIZED) {
						CreateProject.this.shareProject(result, commandLine, project);
					}

					DVTMixedLangModelManager.getInstance().removeBuildDoneListener(this);
					editorsToBeRestored.clear();
				}

			}
		});

		// With -workingset, the selection goes to the window returned by
		// handleWorkingSetNewWindow, which also receives -newwindow.
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (commandLine.hasOption("workingset")) {
			window = handleWorkingSetNewWindow(project, commandLine.hasOption("newwindow"), result);
		}
		handleSelection(window, project);

		if (DVT_SHARE_PROJECT_SYNCHRONIZED) {
			shareProject(result, commandLine, project);
		}

		// CPP projects get their nature activated; other projects are built
		// directly
		INatureContributor cppNatureContributor = NatureContributors.getContributor(LanguageKind.CPP);
		// Only one branch runs: projects with the C++ contributor's nature have it activated, all
		// others get an AUTO_BUILD, and a canceled build becomes a DVTCliException.
		if (cppNatureContributor != null && cppNatureContributor.hasNature(project)) {
			cppNatureContributor.activateNature(project);
		} else {
			try {
				project.build(IncrementalProjectBuilder.AUTO_BUILD, monitor);
			} catch (OperationCanceledException ce) {
				throw new DVTCliException("Project build was canceled");
			}
		}
	}

	/**
	 * First asks the workspace which container maps to the location; if that is not a project,
	 * compares each project's location, hidden ones included. A project without a location never
	 * matches, and null means none matched.
	 */
	private IProject computeSameLocationProject(IWorkspace workspace, IPath projectPath) {
		IContainer container = workspace.getRoot().getContainerForLocation(projectPath);
		if (container != null && container instanceof IProject) {
			return (IProject) container;
		}

		// Fall back to comparing the locations of all projects
		for (IProject project : workspace.getRoot().getProjects(IContainer.INCLUDE_HIDDEN)) {
			if (projectPath.equals(project.getLocation())) {
				return project;
			}
		}

		return null;
	}

	/**
	 * Requested systems are tried in the order clearcase, svn, p4, git; the first exception is
	 * logged and skips the rest, so sharing never fails project creation.
	 */
	private void shareProject(ResultBuilder result, CommandLine commandLine, IProject project) {
		try {
			if (commandLine.hasOption("clearcase")) {
				handleShareWithClearcase(project, result);
			}

			if (commandLine.hasOption("svn")) {
				handleShareWithSVN(project, commandLine.getOptionValue("svn"), result);
			}

			if (commandLine.hasOption("p4")) {
				handleShareWithPerforce(project, commandLine.getOptionValue("p4"), result);
			}

			if (commandLine.hasOption("git")) {
				handleGitRepos(project, commandLine.getOptionValue("git"), result);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * A workspace without a location is skipped, and a failed delete is only logged.
	 */
	private void clearRestoreInhibited() {
		IPath workspaceIPath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		if (workspaceIPath == null)
			return;
		File dontRestoreFile = workspaceIPath.append("dvt_dont_restore").toFile();
		if (dontRestoreFile.exists()) {
			if (!dontRestoreFile.delete()) {
				DVTLogger.INSTANCE.logInfo("Failed to remove restore lock file '" + dontRestoreFile.getAbsolutePath() + "'");
			}
		}
	}

	/**
	 * Example: values first_level and auto:2000 set first-level filters and threshold 2000; among
	 * several auto values the last one seen before both kinds are found is used.
	 */
	private void computeIncludeArguments(String[] optionValue) throws DVTCliException {
		String autoValue = null;
		for (int i = 0; i < optionValue.length; i++) {
			// find the auto option
			if (optionValue[i].startsWith("auto")) {
				autoValue = optionValue[i];
			}

			// find if there is first_level option available
			if (optionValue[i].equals("first_level")) {
				autoFiltersFirstLevel = true;
			}
			// leave the loop
			if (autoValue != null && autoFiltersFirstLevel) {
				break;
			}
		}

		if (autoValue == null) {
			return;
		}

		// Plain auto uses threshold 500.
		if (autoValue.equals("auto")) {
			
			autoFilterResources = true;
			autoFilterThreshold = 500;
			return;
		}

		// Anything else beginning with auto must be auto:<digits>, so automatic or auto: throw;
		// the text after 'auto:' is parsed, and digits beyond int range make parseInt throw
		// NumberFormatException.
		if (!autoValue.matches("auto:\\d+")) {
			throw new DVTCliException("Invalid -include " + autoValue + ", should be -include auto:<threshold>");
		}

		// try extract int
		autoFilterThreshold = Integer.parseInt(autoValue.substring("auto".length() + 1));
		// has auto filters available
		autoFilterResources = true;
		return;
	}

	/**
	 * Validation only, nothing is written: each planned .dvt file that already exists needs -force
	 * and write permission, and each overwrite is reported as a warning.
	 */
	private void analyzeBuildFiles(ResultBuilder result, boolean force, StringBuilderMap buildFiles, File dotDvt)
			throws DVTCliException {
		for (String buildFileName : buildFiles.keySet()) {
			File buildFile = new File(dotDvt, buildFileName);
			if (buildFile.exists()) {
				if (!force) {
					throw new DVTCliException("Build config file '" + buildFile.getAbsolutePath() + "' already exists. "
							+ "Specify -force flag to overwrite.");
				} else if (!buildFile.canWrite()) {
					throw new DVTCliException("No permissions to write " + buildFile.getAbsolutePath());
				} else {
					result.appendWarning("Overwriting " + buildFile.getAbsolutePath() + " (-force specified)");
				}
			}
		}

		//report about potential configurations may be lost
		File defaultBuildFile = new File(dotDvt, "default.build");
		// Tells the user that an existing default.build is kept when no option rewrites it.
		if (!buildFiles.contains("default.build") && defaultBuildFile.exists()) {
			result.appendInfo("Reusing existing: " + defaultBuildFile.getAbsolutePath()
					+ " because none of -f, -F, -top or -test was specified and no build configuration content specified.");
		}

	}

	/**
	 * Example: -f with -top and -build_config throws, and the message lists [f, top]; -f with -F
	 * throws even without -build_config.
	 */
	private void checkBuildConfigFlags(CommandLine commandLine) throws DVTCliException {
		// Consistency checks
		Collection<BCFlag> flags = EnumSet.noneOf(BCFlag.class);
		for (BCFlag f : BCFlag.values()) {
			if (commandLine.hasOption(f.toString())) {
				flags.add(f);
			}
		}

		Collection<BCFlag> oldFlags = new ArrayList<BCFlag>(
				Arrays.asList(new BCFlag[] { BCFlag.f, BCFlag.F, BCFlag.top, BCFlag.test }));
		oldFlags.retainAll(flags);
		// -build does not appear in BCFlag, so only -build_config triggers this check.
		if (flags.contains(BCFlag.build_config) && !oldFlags.isEmpty()) {
			throw new DVTCliException(
					"It is not allowed to mix -" + oldFlags + " with -build or -<name>.build");
		}

		// After this, oldFlags holds only the f and F flags that were given, so a size of 2 means
		// both.
		oldFlags.retainAll(Arrays.asList(new BCFlag[] { BCFlag.F, BCFlag.f }));
		if (oldFlags.size() == 2) {
			throw new DVTCliException("-f and -F are mutually exclusive");
		}
	}

	/**
	 * Closes all open editors (except linter reports) and records them in
	 * editorsToBeRestored so they can be reopened after the build.
	 */
	private void closeResources(final IProject project, Map<IWorkbenchPage, Map<IEditorInput, List<String>>> editorsToBeRestored) {
		// Editors are collected on the calling thread and closed later in one syncExec on the
		// display thread; the local map carries them into the runnable.
		final Map<IWorkbenchPage, List<IEditorReference>> editorsToBeClosed = new HashMap<>();
		IWorkbench workbench = PlatformUI.getWorkbench();
		for (IWorkbenchWindow workbenchWindow : workbench.getWorkbenchWindows()) {
			for (IWorkbenchPage workbenchPage : workbenchWindow.getPages()) {
				for (IEditorReference editorReference : workbenchPage.getEditorReferences()) {
					IEditorInput editorInput;
					try {
						editorInput = editorReference.getEditorInput();
						// Null inputs and linter reports are neither closed nor recorded for
						// reopening.
						if (editorInput == null) {
							continue;
						}
						if(editorInput instanceof ILinterReportInput) {
							continue;
						}

						List<IEditorReference> pageEditors = editorsToBeClosed.get(editorReference.getPage());
						if (pageEditors == null) {
							pageEditors = new ArrayList<>();
							editorsToBeClosed.put(editorReference.getPage(), pageEditors);
						}
						pageEditors.add(editorReference);

						Map<IEditorInput, List<String>> map = editorsToBeRestored.get(editorReference.getPage());
						if (map == null) {
							map = new HashMap<>();
							editorsToBeRestored.put(editorReference.getPage(), map);
						}
						// One input can be open in several editors of a page, so each editor id is
						// kept and the listener reopens each one.
						List<String> idList = map.get(editorInput);
						if (idList == null) {
							idList = new ArrayList<>();
							map.put(editorInput, idList);
						}
						idList.add(editorReference.getId());
					} catch (Exception e) {
						// A failure for one editor is logged and the scan continues with the next.
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		}

		// closeEditors has to happen inside a runnable but, at the same time,
		// we need editorsToBeClosed so we moved the list to an outside local
		// field
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				for (Iterator<IWorkbenchPage> iterator = editorsToBeClosed.keySet().iterator(); iterator.hasNext();) {
					IWorkbenchPage page = iterator.next();
					List<IEditorReference> editors = editorsToBeClosed.get(page);
					IEditorReference[] editorRefs = editors.toArray(new IEditorReference[editors.size()]);
					// closeEditors with save set to false closes without saving, so unsaved
					// changes are dropped.
					page.closeEditors(editorRefs, false);
				}
			}
		});
	}

	/**
	 * Accepts the command name and both aliases, the same three names handle(List) checks for.
	 */
	public boolean matches(String command) {
		if (Objects.equals(command, "createProject")) {
			return true;
		} else if (Objects.equals(command, "createEProject")) {
			return true;
		} else if (Objects.equals(command, "createSVProject")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * -lang is required, so even plain createProject needs it; -map and -build_config read two
	 * values per occurrence, -p4, -git and -build one.
	 */
	@Override
	@SuppressWarnings("static-access")
	public Options getOptions() {
		Options options = new Options();
		options.addOption(OptionBuilder.hasArg().create("perspective"));
		options.addOption(OptionBuilder.create("workingset"));
		options.addOption(OptionBuilder.create("newwindow"));
		options.addOption(OptionBuilder.create("force"));

		options.addOption(OptionBuilder.hasArg().create("f"));
		options.addOption(OptionBuilder.hasArg().create("F"));

		options.addOption(OptionBuilder.hasArgs(2).create("map"));
		options.addOption(OptionBuilder.hasArg().create("name"));

		options.addOption(OptionBuilder.hasArg().create("exclude"));
		options.addOption(OptionBuilder.hasArg().create("include"));

		options.addOption(OptionBuilder.isRequired().hasArg().create("lang"));
		options.addOption(OptionBuilder.hasArg().create("top"));
		options.addOption(OptionBuilder.hasArg().create("test"));

		options.addOption(OptionBuilder.create("clearcase"));
		options.addOption(OptionBuilder.hasArg().create("svn"));
		options.addOption(OptionBuilder.hasArgs(1).create("p4"));

		options.addOption(OptionBuilder.hasArgs(1).create("git"));

		options.addOption(OptionBuilder.hasArgs(2).create("build_config"));
		options.addOption(OptionBuilder.hasArgs(1).create("build"));

		options.addOption(OptionBuilder.create("close_others"));
		options.addOption(OptionBuilder.hasArg().create("lint"));
		options.addOption(OptionBuilder.create("openResourceFilterDialog"));	
		options.addOption(OptionBuilder.create("disable_fs_check"));
		return options;
	}

	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}
	
	/*
	 * Counts the project files (bounded by a threshold and a timeout). If
	 * listing takes too long (slow filesystem) or there are too many
	 * resources, 'include auto' with threshold 500 and 'include first_level'
	 * are enabled automatically, and warnings are printed so .launch files
	 * can be manually modified if needed.
	 * 
	 * Skipped when the user already specified auto filters.
	 */
	private void performFSCheck(IProject project, ResultBuilder result, ArrayList<CliFilter> filters) {	
	
		// return if auto filters already specified by the user
		if(this.autoFilterResources || this.autoFiltersFirstLevel){
			return;
		}
	
		// A project without a local location is not checked.
		IPath location = project.getLocation();
		if (location == null)
			return;
		File projectDir = location.toFile();
		
		// The CLI filters are expanded into these structures and passed to the counter along with
		// the threshold and timeout.
		Map<IContainer, List<Filter>> computedFilters = new LinkedHashMap<>();
		Set<Pattern> excludedProjectRelativePath = new LinkedHashSet<>();
		Set<Pattern> includedProjectRelativePath = new LinkedHashSet<>();
		
		ResourceFilters.computeFiltersFromCLI(project, filters, computedFilters, includedProjectRelativePath,
				excludedProjectRelativePath);
		
		long startTimeMillis = System.currentTimeMillis();
		StringBuilder info = new StringBuilder();

		// counts the project files, bounded by the threshold and the timeout
		int nrOfFiles = ResourceFilterUtils.countChildrenRecursively(projectDir, THRESHOLD_INCLUDE_AUTO_BY_DEFAULT,
				TIMEOUT_INCLUDE_AUTO_BY_DEFAULT, false, computedFilters, excludedProjectRelativePath,
				includedProjectRelativePath);
		
		// Elapsed time is tested first, so a slow listing is reported as a slow filesystem even if
		// it also hit the file limit; e.g. 12000 ms for 30000 files enables the filters as slow
		// filesystem.
		if ((System.currentTimeMillis() - startTimeMillis) >= TIMEOUT_INCLUDE_AUTO_BY_DEFAULT) {
			this.autoFilterThreshold = 500;
			this.autoFilterResources = true;
			this.autoFiltersFirstLevel = true;
			
			info.append(SLOW_FS_INFO);
			info.append("(It takes more than 10000 ms to list all files). ");
			// the project directory is on a slow filesystem
		} else if (nrOfFiles >= THRESHOLD_INCLUDE_AUTO_BY_DEFAULT) {
			this.autoFilterThreshold = 500;
			this.autoFilterResources = true;
			this.autoFiltersFirstLevel = true;

			info.append(TOO_MANY_RESOURCES_INFO);
			info.append("(more than 50000 children). ");
			// the number of resources in the project directory is too high
		}

		// Non-empty only when one branch fired; the info and the launch-file warning are then both
		// reported.
		if (!info.toString().isEmpty()) {
			info.append(AUTOMATICALLY_ADD_INCLUDE_AUTO_INFO);
			result.appendInfo(info.toString());
			result.appendWarning(LAUNCHER_WARNING);
		}
	}
}
