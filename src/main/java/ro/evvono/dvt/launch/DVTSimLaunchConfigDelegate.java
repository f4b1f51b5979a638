/*
 * Starts the DVT interpreter simulation ("DVT Run All") for a project in a background job, in run
 * or debug mode. launch binds the project, records the mode in a static flag that isLaunchRunMode
 * exposes, and schedules a job that calls runSim; cancelling the job terminates the interpreter
 * debug target of the launch cached in DVTRunLaunchCache. runSim resolves the build-phase
 * arguments, possibly through a custom dialog, and passes them to startXSim. The inherited
 * process-execution hooks are stubs, and this class's launch does not call them.
 */
package ro.evvono.dvt.launch;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.RunProjectContributorsProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTExceptionHandler;

public class DVTSimLaunchConfigDelegate extends DVTAbstractLaunchConfigurationDelegate {

    /**
     * Static, so every instance shares it; each launch overwrites it with whether it was started
     * outside debug mode.
     */
    private static boolean isLaunchRunMode;
    private static final String DVT_SIM = "DVT Run All";

    @Override
    public void launch(final ILaunchConfiguration config, final String mode, ILaunch launch,
        final IProgressMonitor monitor) throws CoreException {

        // When this XUtils flag is off, launch returns before the try block, so the finally block
        // does not run and the launch is not removed.
        if (!XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
            return;
        }

        try {

            associateIProject(config);
            setProjectNameAndLocation(config, true);

            final boolean isDebugMode = "debug".equals(mode);
            setLaunchRunMode(!isDebugMode);

            // Project should be already identified.
            if (project == null) {
                throw new IllegalStateException("Unable to identify project while starting launch configuration");
            }

            // The simulation runs in a job, so launch returns right after scheduling it; the job
            // name gets a 'Debug ' prefix in debug mode, for example 'Debug DVT Run All'.
            Job runSimJob = new Job((isDebugMode ? "Debug " : "") + DVT_SIM) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        runSim(config, isDebugMode, project, monitor);
                    } catch (Exception e) {
                        DVTLogger.INSTANCE.logError(e);
                        // Any failure in runSim is logged, and the job then ends with
                        // CANCEL_STATUS.
                        return Status.CANCEL_STATUS;
                    }

                    return Status.OK_STATUS;
                }

                @Override
                protected void canceling() {
                    // canceling acts only when a run launch was cached and its debug target is an
                    // IntrpDebugTarget.
                    ILaunch runLaunch = DVTRunLaunchCache.getInstance().getLaunch();
                    if (runLaunch == null) {
                        // hasn't run DVT Run All.
                        return;
                    }
                    IDebugTarget debugTarget = runLaunch.getDebugTarget();
                    if (debugTarget instanceof IntrpDebugTarget) {
                        ((IntrpDebugTarget) debugTarget).terminate();
                    }
                }
            };

            runSimJob.schedule();
        } catch (CoreException e) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(
				() -> DVTExceptionHandler.handle(e, config.getName(), " [DVT Run All] Command Process Error")
			);
        } catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
        } finally {
            // The launch is removed from the launch manager as soon as the job is scheduled or
            // setup fails, without waiting for the simulation.
            DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
        }
    }

    /**
     * Public and static, so it runs without a delegate instance; the project is passed in rather
     * than read from a field.
     */
    public static void runSim(ILaunchConfiguration config, boolean isDebugMode, IProject project,
        IProgressMonitor monitor) throws Exception {
        String arguments = config.getAttribute("ro.evvono.dvt.launch.ARGUMENTS_BUILD_PHASE_ATTR", "");
        boolean isArgumentsInCustomDialog = false;
        boolean isRunMode = !isDebugMode;

        if (arguments != null && arguments.contains("${dvt_dialog_prompt")) {
            isArgumentsInCustomDialog = true;
            // When the arguments contain a dialog prompt, the RunAllDefaultCustomDialog.swtxml
            // dialog file is fetched or created before the command line is resolved.
            DVTXRunBuildPhaseUtils.getOrCreateFileCustomDialog("RunAllDefaultCustomDialog.swtxml");
        }

        final String[] commandLine = getCommandLineWithCancelStatus(arguments, true);

        // A single IStatus.CANCEL entry marks a cancelled command line
        if ((commandLine != null) && (commandLine.length == 1)
            && Integer.toString(IStatus.CANCEL).equals(commandLine[0])) {
            // A result holding only Integer.toString(IStatus.CANCEL), which is "8", ends the run
            // without starting the simulation.
            return;
        }

        if (isArgumentsInCustomDialog) {
            // With a dialog, the mode comes from the dialog output rather than from the launch
            // mode: a debug launch whose resolved arguments include +dvt_sim_run_mode still starts
            // in run mode. This does not update the static isLaunchRunMode flag.
            isRunMode = (commandLine != null) && Arrays.asList(commandLine).contains("+dvt_sim_run_mode");
        }

        RunProjectContributorsProxy.INSTNACE.startXSim(project, commandLine, isRunMode);
    }

    @Override
    protected int preProcessExecution(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor,
        IProject project, ExternalToolsConfiguration configuration) throws CoreException {
        return PROCESS_EXECUTE;
    }

    @Override
    protected void postProcessExecution(ILaunchConfiguration config, String mode, ILaunch launch,
        IProgressMonitor monitor, IProject project, ExternalToolsConfiguration configuration,
        int processState) throws CoreException {
    }

    @Override
    protected IStatus performExecuteProcess(ILaunchConfiguration config, String mode, ILaunch launch,
        IProgressMonitor monitor, boolean setProjectVariables, ExternalToolsConfiguration configuration,
        IPath workingDirectoryPath, List<String> envpForProcess) throws CoreException {

        // Spawns nothing; launch here starts the simulation through runSim instead.
        return Status.CANCEL_STATUS;
    }

    public static boolean isLaunchRunMode() {
        return isLaunchRunMode;
    }

    public static void setLaunchRunMode(boolean isLaunchRunMode) {
        DVTSimLaunchConfigDelegate.isLaunchRunMode = isLaunchRunMode;
    }

}
