/*
 * Implements the rebuildAllProjects command, which takes no arguments and rebuilds the open
 * workspace projects except one named DVT-Settings. getProjectsToRebuild builds the project list,
 * and each project is then passed to the base class rebuildProject. That method schedules a
 * clean-then-full rebuild job for each project and, with -blocking, waits for it.
 */
package ro.evvono.dvt.cli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Class providing the "rebuildAllProjects" command to DVT command line.
 */
public class RebuildAllProjects extends RebuildProjectBase<List<IProject>> {

	@Override
	public String getCommandName() {
		return "rebuildAllProjects";
	}

	@Override
	public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, CommandLine commandLine)
			throws DVTCliException, CoreException {
		List<String> cliArgs = getCommandArgs(commandLine);

		List<IProject> projectsToRebuild = getProjectsToRebuild(cliArgs);
		// When no project qualifies, the command ends without scheduling anything or writing
		// output.
		if (projectsToRebuild.isEmpty()) {
			return;
		}

		boolean blocking = commandLine.hasOption(RebuildProjectBase.BLOCKING_OPTION);
		// With -blocking, rebuildProject joins each job before the next is scheduled, so projects
		// rebuild one after another and handle returns after the last; without it all jobs are
		// scheduled and handle returns at once.
		for (IProject project2Rebuild : projectsToRebuild) {
			rebuildProject(project2Rebuild, blocking);
		}
	}

	@Override
	protected List<IProject> getProjectsToRebuild(List<String> args) throws DVTCliException {
		// Any argument after the command name is an error, e.g. "rebuildAllProjects foo bar" fails
		// with a message naming foo and bar.
		if (!args.isEmpty()) {
			throw new DVTCliException(RebuildProjectBase.UNEXPECTED_ARGUMENTS + DVTStringUtil.join(args, ","));
		}

		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] allProjects = workspaceRoot.getProjects();

		List<IProject> projectsToRebuild = new ArrayList<>( Arrays.asList( allProjects ) );
		// Keeps non-null projects that exist and are open (isAccessible), and drops the project
		// named DVT-Settings.
		projectsToRebuild = projectsToRebuild.stream()
				.filter( project-> 
				java.util.Objects.nonNull(project) &&
				project.exists() && 
				project.isAccessible() &&
				!"DVT-Settings".equals(project.getName()))
				.collect(Collectors.toList());

		return projectsToRebuild;
	}

	@Override
	public Options getOptions() {
		// Options
		Options options = new Options();
		// blocking is a flag without a value, since no hasArg call precedes this create.
		options.addOption(OptionBuilder.create(BLOCKING_OPTION));
		return options;
	}

}
