/*
 * Implements the refreshProject command, which syncs a workspace project, or a member under it,
 * with the file system. handle reads the project name as the only argument after the command name,
 * plus the optional -subpath, -depth and -blocking options, and checks each. It wraps the chosen
 * resource and depth in a RefreshJob. With -blocking the job's run method is called directly with
 * the command's monitor, and a failed status becomes a DVTCliException; otherwise the job is
 * scheduled and handle returns at once.
 */
package ro.evvono.dvt.cli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * ICliHandler which is designed to refresh a workspace project(similar to the
 * F5 key in ui). It refreshes the given resource and all its children looking
 * for changes.
 */
public class RefreshProject extends AbstractCliHandlerDelegate {

	@Override
	public String getCommandName() {
		return "refreshProject";
	}

	@Override
	public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, CommandLine commandLine)
			throws DVTCliException, CoreException {

		List<String> cliArgs = new ArrayList<>(Arrays.asList(commandLine.getArgs()));
		// Drops the command name; the following remove(0) takes the project name, so at least one
		// argument after the command is required.
		cliArgs.remove(0);
		// now, the project name should be the first element
		String projectNameToRefresh = cliArgs.remove(0);
		if (!cliArgs.isEmpty()) {
			throw new DVTCliException("Unexpected arguments: " + DVTStringUtil.join(cliArgs, ","));
		}

		// An empty subpath means the project itself is refreshed.
		String subpath = "";
		if (commandLine.hasOption("subpath")) {
			subpath = commandLine.getOptionValue("subpath");
		}

		boolean blocking = commandLine.hasOption("blocking");

		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject projectToRefresh = workspaceRoot.getProject(projectNameToRefresh);

		// getProject returns a handle for any name, so a missing or closed project is rejected
		// here.
		if (!projectToRefresh.exists() || !projectToRefresh.isAccessible()) {
			throw new DVTCliException("The project to be refreshed does not exist: " + projectNameToRefresh);
		}

		IResource resourceToRefresh = projectToRefresh;
		if (!subpath.isEmpty()) {
			// findMember resolves subpath relative to the project and gives null when no such
			// resource exists, e.g. "-subpath src/missing".
			resourceToRefresh = projectToRefresh.findMember(subpath);
			if (resourceToRefresh == null) {
				throw new DVTCliException(
						"The resource to be refreshed does not exist in the project: " + subpath);
			}
		}

		// Without -depth, the resource and all its descendants are refreshed.
		int depth = IResource.DEPTH_INFINITE;
		if (commandLine.hasOption("depth")) {
			try {
				depth = Integer.parseInt(commandLine.getOptionValue("depth"));
				List<Integer> valid = Arrays.asList(IResource.DEPTH_INFINITE, IResource.DEPTH_ONE,
						IResource.DEPTH_ZERO);
				// Values other than the three IResource depth constants go through the same catch
				// as unparsable text, so "-depth 5" and "-depth x" both get the message listing
				// the valid values.
				if (!valid.contains(depth)) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				throw new DVTCliException("Invalid depth '" + commandLine.getOptionValue("depth")
						+ "' specified. Valid are: " + IResource.DEPTH_INFINITE
						+ "(the resource and its direct and indirect members at any depth), "
						+ IResource.DEPTH_ONE + "(the resource and its direct members), "
						+ IResource.DEPTH_ZERO + "(the resource, but not any of its members)");
			}
		}

		final RefreshJob refreshJob = new RefreshJob(resourceToRefresh, depth, monitor);
		if (blocking) {
			// Calling run directly skips job scheduling, so the refresh happens on the calling
			// thread and its status is checked before handle returns.
			IStatus status = refreshJob.run();
			if (!status.isOK()) {
				throw new DVTCliException(
						"A problem occured during refresh:\n" + status.getMessage());
			}
		} else {
			// A scheduled job is run by the job manager with a monitor it supplies, not the one
			// stored in the job.
			refreshJob.schedule();
		}
	}

	/**
	 * An inner class used to refresh a resource found at some fullPath in the
	 * workspace.
	 */
	private static class RefreshJob extends Job {
		IResource resource;
		int depth;
		IProgressMonitor monitor;

		public RefreshJob(IResource resource, int depth, IProgressMonitor monitor) {
			super("Refreshing " + resource.getFullPath().toOSString());
			this.resource = resource;
			this.depth = depth;
			this.monitor = monitor;
			// Marks the job as user-initiated for the platform's progress reporting.
			setUser(true);
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			try {
				// A CoreException from refreshLocal is returned as the job status rather than
				// thrown; the blocking path turns a non-OK status into a DVTCliException.
				resource.refreshLocal(depth, monitor);
			} catch (CoreException e) {
				return e.getStatus();
			}
			return Status.OK_STATUS;
		}

		public IStatus run() {
			// Uses the monitor stored at construction, which handle sets to the command's monitor.
			return run(this.monitor);
		}
	}

	@Override
	public Options getOptions() {
		// Options
		Options options = new Options();
		options.addOption(OptionBuilder.create("blocking"));
		// OptionBuilder settings apply only to the next create call, so hasArg is repeated for
		// subpath and depth, while blocking, created first, takes no value.
		OptionBuilder.hasArg();
		options.addOption(OptionBuilder.create("subpath"));
		OptionBuilder.hasArg();
		options.addOption(OptionBuilder.create("depth"));
		return options;
	}

	@Override
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}
}
