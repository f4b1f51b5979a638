/*
 * Runs a user-defined external command or script for a DVT project as an Eclipse launch and
 * attaches its console output to the DVT model. The launch framework calls preLaunchCheck first,
 * which binds the project and records in the setProjectVariables field whether project variables
 * were set. launch then builds an ExternalToolsConfiguration, computes the working directory and
 * environment, and hands off to performExecuteProcess, which spawns the process, registers its
 * console and blocks until the process ends. After that, a background job refreshes resources once
 * builds are idle, and the finally block terminates the launch and removes the project variables
 * that preLaunchCheck set.
 */
package ro.evvono.dvt.launch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.RefreshUtil;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.IAccumulatingValueReturningVariableResolver;
import ro.evvono.dvt.externaltools.IExternalToolsConstants;
import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.launch.ui.DVTLaunchMainTab;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTExceptionHandler;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * The class used for creating, executing and managing launch configurations for an external
 * application ("External Tools").
 */
@SuppressWarnings("restriction")
public class DVTLaunchConfigurationDelegate extends DVTAbstractLaunchConfigurationDelegate {

	/**
	 * Written by preLaunchCheck and read later by launch, which passes it to performExecuteProcess
	 * and uses it in its finally block to decide whether to remove the project variables; being an
	 * instance field, it carries state from preLaunchCheck to launch on the same delegate.
	 */
	private boolean setProjectVariables;
	/**
	 * Name shown for the job that launch schedules to refresh resources after the process step.
	 */
	private final String REFRESH_RESOURCES_JOB_NAME = "Refresh resources";

    /**
     * Returns false, which stops the launch, when the superclass check fails, when the collect
     * check below fails, or when the configured launch mode does not allow the requested mode.
     * Otherwise it binds the project and sets its name and location, and returns true even if that
     * step threw, after reporting the error.
     */
    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {

        boolean preCheck = super.preLaunchCheck(configuration, mode, monitor);

        if (!preCheck) {
        	return false;
        }

        try {
            // no need to spend time in preLaunchCheck if collect is not complete.
            if (!DVTPlugin.getDefault().collect().c()) {
                return false;
            }

            // Verify if launch configuration can be run in the current launch mode
        	DVTLaunchMainTab.LaunchMode supportedLaunchMode = DVTLaunchMainTab.LaunchMode.getLaunchMode(configuration);

        	// fModes lists the modes that the configuration's main-tab launch mode allows; for
        	// example, a configuration that allows only run, launched in debug, gets the error
        	// dialog and a false result.
        	if (!supportedLaunchMode.fModes.contains(mode)) {

				// The dialog is posted with asyncExec so that it opens on the UI thread without
				// blocking this check, whichever thread the check runs on.
				PlatformUI.getWorkbench().getDisplay().asyncExec(
					() -> MessageDialog.openError(DVTUiUtils.getActiveWorkbenchShell(), "Unsupported Launch Mode", "Unsupported launch mode: " + mode +
						"\nLaunch configuration '" + configuration.getName() + "' supports only " +
						DVTStringUtil.join(supportedLaunchMode.fModes, ", ") + " mode.")
				);

				return false;
        	}

            // 1. Associates the IProject with the configuration
            setProjectVariables = associateIProject(configuration);

            // 2. Set the Project Name and Location
            setProjectNameAndLocation(configuration, setProjectVariables);

        } catch (CoreException e) {
			// Errors here are only reported, asynchronously on the UI thread, and the method still
			// falls through to return true, so the launch goes ahead with whatever project state
			// was set before the failure.
			PlatformUI.getWorkbench().getDisplay().asyncExec(
				() -> DVTExceptionHandler.handle(e, configuration.getName(), " [DVT Generic] Command Process Error")
			);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return true;
    }

    /**
     * Runs steps 0 and 3 to 7 after preLaunchCheck's steps 1 and 2, and relies on the project and
     * setProjectVariables values that preLaunchCheck left behind. Every exit path, including the
     * early return and caught exceptions, reaches the finally block, which terminates the launch.
     */
    @Override
	public void launch(ILaunchConfiguration config, String mode, final ILaunch launch, final IProgressMonitor monitor) throws CoreException {

		try {

            // 0. Build the overall 'ExternalConfiguration' object
            ExternalToolsConfiguration configuration = new ExternalToolsConfigurationBuilder(config, project)
                .withName(" [DVT Generic] Command Process")
                .associateWorkingDirectory()
                .associateFilterKinds()
                .associateWSLink()
                .associatePatterns()
                .build();

            // 3. Create proper environment for eventual process spawns
            IPath workingDirectoryPath = computeWorkingDirectoryPath(configuration);
            List<String> envpForProcess = computeEnvProcessVariables(config, mode,
                workingDirectoryPath);

            checkPreProcessBuildRequests(config);

            // 4. Hook for pre process execution
            int doProcess = preProcessExecution(config, mode, launch, monitor, project, configuration);

            // preProcessExecution returns PROCESS_EXECUTE, PROCESS_SKIP or PROCESS_CANCEL; only PROCESS_EXECUTE runs the
            // process, and only a CANCEL_STATUS from it skips the refresh and post-build steps.
            if (doProcess == PROCESS_CANCEL) {
                // If Cancel is clicked in the Custom Dialog from the Main Tab of Launch Configuration
                this.performCancelProcess(config, mode, launch, monitor, configuration);
            }

            // The cancel and skip branches take effect only when an override of
            // preProcessExecution returns those values, because this class's version always
            // returns PROCESS_EXECUTE; in both cases the refresh job and the post-build check
            // below still run.
            if (doProcess == PROCESS_SKIP) {
                // If the 'skip' option is clicked in the Custom Dialog from the Main Tab of Launch Configuration
                this.performSkipProcess(config, mode, launch, monitor, configuration);
            }

            // Standard process execution
            if (doProcess == PROCESS_EXECUTE) {
                // 5. Perform execution of main process logic
                final IStatus executeProcessStatement = this.performExecuteProcess(config, mode, launch, monitor, setProjectVariables,
                    configuration, workingDirectoryPath, envpForProcess);

                // Cancelled or not executed: the launch must be terminated
                if ( executeProcessStatement == Status.CANCEL_STATUS) {
                    // Returning here skips the refresh job and the post-build check, but the
                    // finally block still terminates the launch and removes the project variables.
                    return;
                }
            }

            // The job runs asynchronously and launch does not wait for it, so the post-build check
            // and the finally block can run before the refresh has happened.
            Job refreshResources = new Job(REFRESH_RESOURCES_JOB_NAME) {

                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        IJobManager jobManager = Job.getJobManager();
                        // Polls every 50 ms until no automatic or manual build job is waiting or
                        // running, so that the refresh sees the output of the build; the run
                        // method's monitor parameter shadows the launch monitor and is the one
                        // passed to the refresh.
                        while ((jobManager.find(ResourcesPlugin.FAMILY_AUTO_BUILD).length > 0) ||
                            (jobManager.find(ResourcesPlugin.FAMILY_MANUAL_BUILD).length > 0)) {
                            Thread.sleep(50);
                        }

                        // 6. Refresh resources once no build is running
                        RefreshUtil.refreshResources(config, monitor);
                    } catch (CoreException | InterruptedException e) {
                        DVTLogger.INSTANCE.logError(e);
                    }
                    // Refresh errors are logged, and the job still reports OK.
                    return Status.OK_STATUS;
                }

            };

            refreshResources.schedule();

			checkPostProcessBuildRequests(config);

		} catch (CoreException e) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(
				() -> DVTExceptionHandler.handle(e, config.getName(), " [DVT Generic] Command Process Error")
			);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// performExecuteProcess has already waited for the spawned process at this point,
			// unless it returned early or threw.
			launch.terminate();

			// Variables are removed only when preLaunchCheck reported that it set them.
			if (setProjectVariables) {
                ExternalToolsUtil.removeVariables();
            }
		}
	}

	/**
	 * Override point between environment setup and execution; an override that returns
	 * PROCESS_SKIP or PROCESS_CANCEL routes launch to performSkipProcess or performCancelProcess
	 * instead of spawning the process.
	 */
	@Override
	protected int preProcessExecution(ILaunchConfiguration config, String mode, ILaunch launch,
	                                  IProgressMonitor monitor, IProject project,
	                                  ExternalToolsConfiguration configuration) throws CoreException {
		return PROCESS_EXECUTE;
	}

	/**
	 * Called by performExecuteProcess after the console is registered and before it waits for the
	 * process to end, always with PROCESS_EXECUTE; it does nothing here.
	 */
	@Override
	protected void postProcessExecution(ILaunchConfiguration config, String mode, ILaunch launch,
	                                    IProgressMonitor monitor, IProject project,
	                                    ExternalToolsConfiguration configuration,
	                                    int processState) throws CoreException {
	}

    /**
     * Builds the command line from the configuration, spawns it through DebugPlugin, labels and
     * registers its console, then blocks until the process ends or the monitor is cancelled.
     * Returns CANCEL_STATUS without spawning anything when a non-blocking dialog prompt is used in
     * a foreground launch, when substitution yields null in script mode, or when the command line
     * is null or empty; a script that cannot be written raises a CoreException.
     */
    @Override
    protected IStatus performExecuteProcess(ILaunchConfiguration config, String mode, ILaunch launch,
                                            IProgressMonitor monitor,
                                            boolean setProjectVariables,
                                            ExternalToolsConfiguration configuration,
                                            IPath workingDirectoryPath,
                                            List<String> envpForProcess) throws CoreException {

        String genericCommand = config.getAttribute("ro.evvono.dvt.launch.GENERIC_COMMAND_ATTR", "");
        String[] commandAsArguments = null;
        String scriptPath = null;

        // If there is a Custom Dialog input scheduled (via ${dvt_dialog_prompt:non-blocking:details}),
        //  let's check that this feature has been linked to a background launch.
        //  Otherwise, consider it an Invalid Launch Configuration.
        if (genericCommand.contains("dvt_dialog_prompt:non-blocking:")) {

            // The error is shown on the UI thread, and the CANCEL_STATUS returned makes launch
            // skip the refresh and post-build steps.
            if (!CommonTab.isLaunchInBackground(config)) {

                PlatformUI.getWorkbench().getDisplay().asyncExec(
                    () -> MessageDialog.openError(DVTUiUtils.getActiveWorkbenchShell(),
                        "Invalid Run Configuration", "Invalid Run Configuration: '"
                            + config.getName() +
                            "' uses ${dvt_dialog_prompt:non-blocking} and is " +
                            "configured to run in foreground.\n\n" +
                            "Consider removing the 'non-blocking' option from the" +
                            " 'Main' tab or checking 'Launch in background' on the " +
                            "'Common' tab.")
                );

                return Status.CANCEL_STATUS;
            }
        }

        // Clears title contributions left by an earlier launch before this launch's variable
        // substitution runs, so that the console title read later comes from this launch.
        IAccumulatingValueReturningVariableResolver.AccumulatingValueReturningVariableResolverRepo.reset("ro.evvono.dvt.DVTCustomDialog.titleContribution");

        // we will first generate the command line to execute
        if ("script".equals(config.getAttribute("ro.evvono.dvt.launch.RUN_AS", "command"))) {

            // In script mode the whole command text is expanded first and then written to a
            // temporary script; a null result from substitution is treated as cancellation.
            final String expandedCommand = performStringSubstitution(genericCommand,
                false);

            if (expandedCommand == null) {
                return Status.CANCEL_STATUS;
            }

            // The script file is deleted once the process has been waited for, further below.
            scriptPath = ExternalToolsUtil.createScript(config.getName(), expandedCommand);

            if (scriptPath == null) {
                throw new CoreException(
                    new Status(Status.ERROR, "ro.evvono.dvt", IExternalToolsConstants.ERR_INTERNAL_ERROR, "Could not create script from content (see the log for detailed errors)!", null));
            }

            // On Windows, a script that starts with #!/bin/sh runs through sh of the
            // DISTRO_BUSYBOX executable when one is set, for example {busybox, sh, script}; any
            // other script runs via cmd /c. On other systems the script path itself is the
            // command.
            if (ExternalToolsUtil.IS_WINDOWS) {

                if ((ExternalToolsUtil.DISTRO_BUSYBOX != null) && expandedCommand.startsWith("#!/bin/sh")) {
                    commandAsArguments = new String[]{ExternalToolsUtil.DISTRO_BUSYBOX, "sh", scriptPath};
                } else {
                    commandAsArguments = new String[]{"cmd", "/c", scriptPath};
                }

            } else {
                commandAsArguments = new String[]{scriptPath};
            }

        } else {
            // In command mode, the superclass's getCommandLine turns the raw command string into
            // the argument array.
            commandAsArguments = getCommandLine(genericCommand);
        }

        if ((commandAsArguments != null) && (commandAsArguments.length != 0)) {
            // Let's add extra information for the 'runner' script if needed.
            String[] executableCommandAsArguments = commandAsArguments;

            if (!ExternalToolsUtil.IS_WINDOWS) {
                // resolve launch session mode
                String session = config.getAttribute("ro.evvono.dvt.launch.LAUNCH_SESSION", "same");

                // A runner script wraps the command only outside Windows, and only when the
                // requested session type (new session or xterm) is supported; otherwise the
                // command runs as it is.
                if (("new".equals(session) && ExternalToolsUtil.HAS_SESSION_SUPPORT)
                    || ("xterm".equals(session) && ExternalToolsUtil.HAS_XTERM_SUPPORT)) {

                    final String runnerScript = ExternalToolsUtil.createRunnerScript();

                    if (runnerScript == null) {
                        DVTLogger.INSTANCE.logError("Error when trying to create runner script, launching without it!");
                    } else {
                        final ArrayList<String> newArguments = new ArrayList<>();

                        newArguments.add(runnerScript);

                        // Flags in order: --terminate-on-exit (on unless disabled), then for xterm
                        // --use-xterm-session, an optional --hold-xterm-window, and
                        // --redirect-xterm-out only when session support also exists. For example,
                        // xterm with default settings yields runner, --terminate-on-exit and
                        // --use-xterm-session, which prependArguments combines with the command.
                        if (config.getAttribute("ro.evvono.dvt.launch.SESSION_TERMINATE_ON_EXIT", true)) {
                            newArguments.add("--terminate-on-exit");
                        }

                        if ("xterm".equals(session)) {
                            // must start a XTERM session
                            newArguments.add("--use-xterm-session");

                            if (config.getAttribute("ro.evvono.dvt.launch.XTERM_HOLD", false)) {
                                newArguments.add("--hold-xterm-window");
                            }

                            if (config.getAttribute("ro.evvono.dvt.launch.XTERM_REDIRECT", false) && ExternalToolsUtil.HAS_SESSION_SUPPORT) {
                                newArguments.add("--redirect-xterm-out");
                            }
                        }

                        executableCommandAsArguments = ExternalToolsUtil.prependArguments(commandAsArguments, newArguments);
                    }
                }
            }

            // Execute the external process
			Process process = DebugPlugin.exec(executableCommandAsArguments, workingDirectoryPath.toFile(),
            		envpForProcess.toArray(new String[envpForProcess.size()]));

            // The project location is empty when preLaunchCheck did not set project variables.
            String projectLocation = setProjectVariables ? project.getLocation().toOSString() : "";

            // Extend the default console title with custom text coming from ${dvt_dialog_prompt}
            String consoleTitle = IAccumulatingValueReturningVariableResolver.AccumulatingValueReturningVariableResolverRepo.get("ro.evvono.dvt.DVTCustomDialog.titleContribution");

            Map<String, String> attributes = new HashMap<>();

            // The recorded command is commandAsArguments, not the runner-wrapped array, so this
            // console attribute shows the user's command.
            attributes.put("ro.evvono.dvt.launch.GENERIC_COMMAND_ATTR", ExternalToolsUtil.commandToString(commandAsArguments));
            attributes.put("ro.evvono.dvt.launch.WORKING_DIRECTORY", workingDirectoryPath.toOSString());
            attributes.put("ro.evvono.dvt.launch.PROJECT_LOCATION_ATTR", projectLocation);

            // Keep the original console title in a DIFFERENT console attribute
            String originalConsoleTitle = "[" + fProjectName.trim() + "] " + "[" + config.getName() + "] ";

            // The process label is passed with the attributes used to create the IProcess
            attributes.put(IProcess.ATTR_PROCESS_LABEL, originalConsoleTitle + consoleTitle);

            // The label combines the project and configuration names with any dialog title
            // contribution; for example, project 'p', configuration 'run' and contribution 'X'
            // give '[p] [run] X'.
            IProcess runtimeProcess = DebugPlugin.newProcess(launch, process, "Command Process", attributes);

            // Grab the console associated with spawned process
            IConsole console = DVTJobsUtils.waitForConsole(runtimeProcess, monitor);

            // The label without the dialog contribution is kept on the console as a separate
            // attribute, and the console is also handed to TestHelper.
            if (console instanceof TextConsole) {
                ((TextConsole) console).setAttribute("ro.evvono.dvt.launch.ORIGINAL_CONSOLE_TITLE", originalConsoleTitle);
				TestHelper.setTextConsole((TextConsole) console);
            }

            // 7. Send the newly retrieved console for proper collection by Model Manager
            ExternalToolsModelManager.getInstance().setProcessConsole(console, project, configuration, null, IExternalToolsConstants.LAUNCH_KIND,
                getExpandedWorkingDirectory(configuration));

            // When enabled, this turns on the global debug UI preference that removes old
            // launches; nothing here turns it back off.
            if (config.getAttribute("ro.evvono.dvt.launchENABLE_AUTO_REMOVE_OLD_LAUNCHES", false)) {
                DebugUIPlugin.getDefault().getPreferenceStore().
                    setValue("org.eclipse.debug.ui.auto_remove_old_launches", true);
            }

            postProcessExecution(config, mode, launch, monitor, project, configuration, PROCESS_EXECUTE);

            /*
             * wait for the process to terminate. We don't know how long the process
             * will take and there is no notion of time out in the shell tools.
             */
            while (!runtimeProcess.isTerminated()) {
                try {

                    // Polls every 50 ms; on cancellation the process is terminated and waiting
                    // stops, while an interrupt is ignored and waiting continues.
                    if (monitor.isCanceled()) {

                        runtimeProcess.terminate();
                        break;
                    }

                    Thread.sleep(50L); // wait
                } catch (InterruptedException e) {
                }
            }

            // The exit code is published as a JVM-wide system property, which each launch that
            // reaches this point overwrites.
            System.setProperty("ro.evvono.dvt.launch.DVTLaunchConfigurationDelegate.ExitValue",
                Integer.toString(process.exitValue()));

            // The temporary script exists only in script mode.
            if (scriptPath != null) {
                // Delete the temporary file now
                new File(scriptPath).delete();
            }

            return Status.OK_STATUS;

        } else {
            return Status.CANCEL_STATUS;
        }
    }

    /**
     * Expands variables in the configured working directory and calls abort when a non-empty
     * result is not a directory. Any exception is only logged: the result is null if substitution
     * failed, or the expanded path even when the directory check failed.
     */
    private String getExpandedWorkingDirectory(ExternalToolsConfiguration configuration) {
        String expandedWorkingDirectory = null;
        try {
            expandedWorkingDirectory = ExternalToolsUtil.getStringVariableManager().performStringSubstitution(configuration.getWorkingDir());

            if (expandedWorkingDirectory.length() > 0) {
                File path = new File(expandedWorkingDirectory);

                if (!path.isDirectory()) {
                    String msg = NLS
                        .bind(ExternalToolsMessages.ExternalToolsUtil_invalidDirectory__0_, new Object[]{expandedWorkingDirectory, configuration.getName()});
                    ExternalToolsUtil.abort(msg, null, 0);
                }
            }
        } catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
        }

        return expandedWorkingDirectory;
    }

    /**
     * Returning true lets a configuration named DVT_CHECKOUT_HOOK, in any letter case, launch
     * without the superclass's save handling.
     */
    @Override
    protected boolean saveBeforeLaunch(ILaunchConfiguration configuration,
        String mode, IProgressMonitor monitor)
        throws CoreException {

        // Do not save before the checkout hook launch
        if ("DVT_CHECKOUT_HOOK".equalsIgnoreCase(configuration.getName())) {
            return true;
        }

        return super.saveBeforeLaunch(configuration, mode, monitor);
    }

    // Accepts only ro.evvono.* and org.eclipse.cdt types of markers
    @Override
    protected boolean isLaunchProblem(IMarker problemMarker) throws CoreException {
        // A marker must pass the superclass test and also be an ro.evvono or org.eclipse.cdt type.
        if (!super.isLaunchProblem(problemMarker)) {
            return false;
        }

        // For example, org.eclipse.cdt.core.problem passes, while org.eclipse.jdt.core.problem is
        // rejected.
        if (!problemMarker.getType().startsWith("ro.evvono.") && !problemMarker.getType().startsWith("org.eclipse.cdt")) {
            return false;
        }

        return true;
    }

    /**
     * Returns the project only when it has a DVT nature. It returns null otherwise, including when
     * no project was associated, and then no projects are searched for problem markers.
     */
    protected IProject[] getProjectsForProblemSearch(ILaunchConfiguration configuration, String mode) throws CoreException {

        if (project == null) {
            return null;
        }

        // Check that the Current Project has any DVT nature enabled
        if (DVTNature.hasAnyDVTNatureEnabled(project)) {
            return new IProject[]{project};
        }

        return null;
    }

}
