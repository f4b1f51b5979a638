package ro.evvono.dvt.cli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Base class providing the building blocks needed to implement a project
 * rebuilding command line command.
 */
public abstract class RebuildProjectBase<T> extends AbstractCliHandlerDelegate {

	/**
	 * The error message printed when extra (not required) arguments are
	 * specified.
	 */
	protected static final String UNEXPECTED_ARGUMENTS = "Unexpected arguments: ";

	/**
	 * The blocking option used in rebuild commands.
	 */
	protected static final String BLOCKING_OPTION = "blocking";

	/**
	 * A job that rebuilds a project: it removes the project's build console,
	 * then runs a clean build followed by a full build.
	 */
	protected static class RebuildJob extends Job {
		/**
		 * The name prefix to be used as the job name.
		 */
		private static final String REBUILDING_JOB_NAME = "Rebuilding_";
		private IProject project;

		protected RebuildJob(IProject project) {
			super(REBUILDING_JOB_NAME + project.getName());
			this.project = project;
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			// The project's build console is removed before building.
			DVTBuildConsoleRegistry.removeConsole(project);
			try {
				// A clean build runs first, then a full build; a failure in either stops the job
				// and returns its status after logging it.
				project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);			
				project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);				
				return e.getStatus();
			}
			// Cancellation is reported only after both builds have returned.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Retrieves the arguments (non option args) in the command.
	 * 
	 * @param commandLine
	 *            the command line to retrieve the args from
	 * @return a list containing the non-option arguments
	 */
	protected List<String> getCommandArgs(CommandLine commandLine) {
		// A copy is taken because the list returned by Arrays.asList cannot shrink; element 0, the
		// command name, is then dropped.
		List<String> cliArgs = new ArrayList<>(Arrays.asList(commandLine.getArgs()));
		cliArgs.remove(0);
		return cliArgs;
	}

	/**
	 * Executes the rebuild of a project.
	 * 
	 * @param projectToRebuild
	 *            the project to be rebuilt
	 * @param waitForBuild
	 *            if a blocking variant is needed
	 * @throws DVTCliException
	 */
	protected void rebuildProject(IProject projectToRebuild, boolean waitForBuild) throws DVTCliException {

		RebuildJob buildJob = new RebuildJob(projectToRebuild);
		// The workspace root rule makes rebuild jobs run one at a time and excludes other jobs
		// holding workspace rules.
		buildJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
		buildJob.schedule();

		if (waitForBuild) {
			try {
				// join waits until the job ends; an interrupt is turned into a CLI error, and the
				// job may still be running.
				buildJob.join();
			} catch (InterruptedException e) {
				throw new DVTCliException(e.getMessage());
			}
		}
	}

	/**
	 * Retrieves the projects in the workspace that have to be rebuilt.
	 * 
	 * @param args
	 *            the constraining arguments
	 * @return the projects to be rebuilt
	 * @throws DVTCliException
	 */
	protected abstract T getProjectsToRebuild(List<String> args) throws DVTCliException;

	@Override
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}
}
