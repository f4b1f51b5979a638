/*
 * Implements the rebuildProject command for a single named project. handle resolves the project
 * from the one argument after the command name and, when -build is given, switches it to that
 * build configuration. It then passes the project to the base class rebuildProject, which
 * schedules a clean-then-full rebuild job and waits for it when -blocking is set. Each check
 * throws DVTCliException with one of the messages declared here, and the configuration switch
 * happens before the job is scheduled.
 */
package ro.evvono.dvt.cli;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.resourcefilters.autofilters.BuildConfigParseMode;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.actions.DynamicBuildButtonsContribution;
import ro.evvono.dvt.utils.DVTStringUtil;

public class RebuildProject extends RebuildProjectBase<IProject> {

	/**
	 * Error message used when the project does not have the requested build configuration.
	 */
	public static final String NONEXISTENT_BUILD_CONFIG = "The project ''{0}'' does not have the ''{1}'' build configuration";
	/**
	 * Used when -build is given more than once, e.g. "-build a -build b".
	 */
	public static final String ERROR_MULTIPLE_BUILD_OPTIONS = "Only one -build option is allowed";
	/**
	 * Formatted with MessageFormat, so {0} is replaced by the project name.
	 */
	public static final String NONEXISTENT_PROJECT = "The project to be rebuilt does not exist: {0}";
	private static final String MISSING_PROJECT_ERROR = "A project name must be specified";

	@Override
	public String getCommandName() {
		return "rebuildProject";
	}

	@Override
	public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, CommandLine commandLine)
			throws DVTCliException, CoreException {
		List<String> cliArgs = getCommandArgs(commandLine);

		IProject project2Build = getProjectsToRebuild(cliArgs);
		// The configuration is checked and activated before the rebuild is scheduled, so an
		// unknown name stops the command before any rebuild starts.
		if (commandLine.hasOption("build")) {
			String[] runBuildConfArgs = commandLine.getOptionValues("build");
			handleBuildConfigArgument(project2Build, runBuildConfArgs);
		}

		rebuildProject(project2Build, commandLine.hasOption(RebuildProjectBase.BLOCKING_OPTION));
	}

	@Override
	protected IProject getProjectsToRebuild(List<String> args) throws DVTCliException {
		if (args.isEmpty()) {
			throw new DVTCliException(MISSING_PROJECT_ERROR);
		}

		// The first argument is the project name; removing it leaves only extra arguments, e.g.
		// "rebuildProject p extra" fails naming extra.
		String projectNameToRebuild = args.remove(0);

		if (!args.isEmpty()) {
			throw new DVTCliException(RebuildProjectBase.UNEXPECTED_ARGUMENTS + DVTStringUtil.join(args, ","));
		}

		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject projectToRebuild = workspaceRoot.getProject(projectNameToRebuild);
		// getProject returns a handle even for unknown names, so existence and being open are
		// checked here; a closed project is reported as nonexistent.
		if (!projectToRebuild.exists() || !projectToRebuild.isAccessible()) {
			throw new DVTCliException(MessageFormat.format(NONEXISTENT_PROJECT, projectNameToRebuild));
		}

		return projectToRebuild;
	}

	private void handleBuildConfigArgument(IProject projectToBeRebuilt, String[] buildArgs)
			throws DVTCliException, CoreException {
		// With hasArgs(1) each -build occurrence adds one value, so a length above one means the
		// option was repeated.
		if (buildArgs.length > 1) {
			throw new DVTCliException(ERROR_MULTIPLE_BUILD_OPTIONS);
		}

		String buildConfName = buildArgs[0];
		if (!validateBuildConfig(projectToBeRebuilt, buildConfName)) {
			throw new DVTCliException(
					MessageFormat.format(NONEXISTENT_BUILD_CONFIG, projectToBeRebuilt.getName(), buildConfName));
		}

		// Set on the project before the active configuration is switched, so it is already present
		// when setActiveBuildConfig runs.
		projectToBeRebuilt.setSessionProperty(DVTStartupConstants.QN_DVT_DONT_RESTORE, true);

		DynamicBuildButtonsContribution.INSTANCE.setActiveBuildConfig(projectToBeRebuilt, buildConfName,
				BuildConfigParseMode.FORCE_PARSE);
	}

	private boolean validateBuildConfig(IProject project, String buildConfName) {
		// List.contains matches the name exactly, so it must equal one of the available
		// configuration names, including case.
		List<String> buildConfigs = BuildConfigManager.getAvailableBuildConfigs(project);
		return buildConfigs.contains(buildConfName);
	}

	@Override
	public Options getOptions() {
		// Options
		Options options = new Options();
		// blocking takes no value; hasArgs(1) affects only the following create, because
		// OptionBuilder settings apply to the next create call.
		options.addOption(OptionBuilder.create(BLOCKING_OPTION));

		OptionBuilder.hasArgs(1);
		options.addOption(OptionBuilder.create("build"));
		return options;
	}

}
