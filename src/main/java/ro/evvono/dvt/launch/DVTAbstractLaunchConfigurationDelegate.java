/*
 * Base for launch delegates that run an external tool against a workspace project.
 * associateIProject must run first: it fills fProjectName and project, which the environment,
 * variable-setup and build helpers then read. A subclass supplies the pre-process hook, the
 * process run and the post-process hook. The cancel and skip paths both call the post-process hook
 * with one of the state codes declared here.
 */
package ro.evvono.dvt.launch;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ExternalToolsColorManager;
import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.IExternalToolsConstants;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTExceptionHandler;

public abstract class DVTAbstractLaunchConfigurationDelegate extends DVTAbstractLaunchConfigurationDelegateCommon {

  private static final String DVT_PVLOG_G_PATH = "DVT_PVERILOG_G_FILE"; //$NON-NLS-1$
  private static final String DVT_PVLOG_P_PATH = "DVT_PVERILOG_P_FILE"; //$NON-NLS-1$
  public static final String KEY_EXIT_VALUE = "ro.evvono.dvt.launch.DVTLaunchConfigurationDelegate.ExitValue"; //$NON-NLS-1$
  protected static final String NO_PROJECT_IN_WORKSPACE = "No project in the current workspace"; //$NON-NLS-1$
  protected static final String EMPTY_STRING = ""; //$NON-NLS-1$

  /**
   * Both fields are filled by associateIProject and stay empty until it has run.
   */
  protected String fProjectName;
  protected IProject project;

  /**
   * State codes that the cancel and skip paths pass to postProcessExecution.
   */
  protected static final int PROCESS_EXECUTE = 0;
  protected static final int PROCESS_SKIP = 1;
  protected static final int PROCESS_CANCEL = 2;

  /**
   * Resolves the project in this order: the configuration attribute, the last selected project,
   * then a selection dialog. It falls back to DVT-Settings if the name is empty or names no
   * existing project. Returns false, after queuing an error dialog, only when even that fallback
   * does not exist.
   */
  protected boolean associateIProject(ILaunchConfiguration config)
      throws CoreException {

    fProjectName = config.getAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$
    if ((fProjectName == null) || (fProjectName.trim().length() == 0)) {
      IProject lastSelectedProject = DVTPlugin.getSelectionManager().getLastSelectedProject();
      if (lastSelectedProject != null) {
        fProjectName = lastSelectedProject.getName();
      }
    }

    if ((fProjectName == null) || (fProjectName.trim().length() == 0)) {
      // syncExec blocks this thread until the user closes the dialog; cancelling leaves the name
      // empty, so the fallback below applies.
      PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
        IProject selectedProject = ProjectSelectionDialog.selectProject();
        if (selectedProject == null) {
          return;
        }
        fProjectName = selectedProject.getName();
      });
    }

    if ((fProjectName != null) && (fProjectName.trim().length() != 0)) {
      project = ResourcesPlugin.getWorkspace().getRoot().getProject(fProjectName.trim());
    }

    // fall back to the DVT-Settings project
    if ((project == null) || !project.exists()) {
      fProjectName = "DVT-Settings"; //$NON-NLS-1$
      project = ResourcesPlugin.getWorkspace().getRoot().getProject(fProjectName.trim());
    }
    // terminate early if project does not exist
    if ((project == null) || !project.exists()) {
      // Whenever this block runs, the name has just been set to DVT-Settings, so the message reads
      // " Project 'DVT-Settings' does not exist."
      final String errorMessage = ((fProjectName != null) && (fProjectName.trim().length() != 0))
          ? " Project '" + fProjectName + "' does not exist." //$NON-NLS-1$ //$NON-NLS-2$
          : NO_PROJECT_IN_WORKSPACE; //$NON-NLS-1$
      // asyncExec only queues the dialog, so false is returned without waiting for the user.
      PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
        CoreException e1 = new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt",
            IExternalToolsConstants.ERR_INTERNAL_ERROR, errorMessage, null));
        DVTExceptionHandler.handle(e1, EMPTY_STRING, "DVT Launch Error"); //$NON-NLS-1$
      });
      return false;
    }

    return true;
  }

  /**
   * Depends on project having been set by associateIProject.
   */
  protected void setProjectNameAndLocation(ILaunchConfiguration config, boolean setProjectVariables) {

    ExternalToolsUtil.setVariables(project, config, setProjectVariables);
    ExternalToolsColorManager.getInstance().init(project);
  }

  /**
   * A null working directory is turned into an error that quotes the configured directory text.
   */
  protected IPath computeWorkingDirectoryPath(ExternalToolsConfiguration configuration) throws CoreException {
    // Get the working directory
    IPath workingDirectoryPath = ExternalToolsUtil.getWorkingDirectory(configuration);
    if (workingDirectoryPath == null) {
      throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt",
          IExternalToolsConstants.ERR_INTERNAL_ERROR, "Working directory '" + configuration.getWorkingDir() //$NON-NLS-1$ //$NON-NLS-2$
              + "' does not exist.", null)); //$NON-NLS-1$
    }
    return workingDirectoryPath;
  }

  /**
   * The base environment comes from the launch configuration: the user-defined map, and whether it
   * is appended to the native environment (default true). Project custom entries are added after
   * it.
   */
  protected List<String> computeEnvProcessVariables(ILaunchConfiguration config, String mode, IPath workingDirectoryPath)
      throws CoreException {
    // Setup the environment variables
    List<String> envpForProcess = ExternalToolsUtil.getEnvironment(project,
        config.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map<String, String>) null),
        config.getAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true));

    ExternalToolsUtil.addCustomEnv(envpForProcess, project);

    // Add debugger variables
    if (ILaunchManager.DEBUG_MODE.equals(mode)) {
      envpForProcess.add("DVT_LAUNCH_MODE=generic_debug"); //$NON-NLS-1$
      envpForProcess.add(new StringBuilder("DVT_DEBUGGER_WORKING_DIRECTORY=").append(workingDirectoryPath.toOSString())
          .toString()); //$NON-NLS-1$
    }


    return envpForProcess;

  }

  /**
   * The two flags are read separately and both default to false. When both are set, the internal
   * build runs before the external one.
   */
  protected void checkPreProcessBuildRequests(ILaunchConfiguration config)
      throws CoreException {
    // Project is compiled (internal Verilog) just BEFORE the launching
    boolean internalBuildBeforeLaunch = config
        .getAttribute("ro.evvono.dvt.launch.INTERNAL_BUILD_BEFORE_RUN", false);
    if (internalBuildBeforeLaunch) {
      DVTBuildUtils.runInternalBuilder(project, true);
    }

    // Project is compiled (external Verilog) just BEFORE the launching
    boolean externalBuildBeforeLaunch = config
        .getAttribute("ro.evvono.dvt.launch.EXTERNAL_BUILD_BEFORE_RUN", false);
    if (externalBuildBeforeLaunch) {
      DVTBuildUtils.externalBuildWithProgress(project, true);
    }
  }

  /**
   * Same as the pre-launch checks but with the AFTER_RUN attributes.
   */
  protected void checkPostProcessBuildRequests(ILaunchConfiguration config)
      throws CoreException {
    // Project is compiled (internal Verilog) just AFTER the launching
    boolean internalBuildAfterLaunch = config
        .getAttribute("ro.evvono.dvt.launch.INTERNAL_BUILD_AFTER_RUN", false);
    if (internalBuildAfterLaunch) {
      DVTBuildUtils.runInternalBuilder(project, true);
    }

    // Project is compiled (external Verilog) just AFTER the launching
    boolean externalBuildAfterLaunch = config
        .getAttribute("ro.evvono.dvt.launch.EXTERNAL_BUILD_AFTER_RUN", false);
    if (externalBuildAfterLaunch) {
      DVTBuildUtils.externalBuildWithProgress(project, true);
    }

  }

  protected abstract int preProcessExecution(ILaunchConfiguration config, String mode, ILaunch launch,
      IProgressMonitor monitor, IProject project, ExternalToolsConfiguration configuration)
      throws CoreException;

  /**
   * processState receives PROCESS_CANCEL from performCancelProcess and PROCESS_SKIP from
   * performSkipProcess.
   */
  protected abstract void postProcessExecution(ILaunchConfiguration config, String mode, ILaunch launch,
      IProgressMonitor monitor, IProject project, ExternalToolsConfiguration configuration, int processState)
      throws CoreException;

  protected abstract IStatus performExecuteProcess(final ILaunchConfiguration config, final String mode,
      final ILaunch launch, final IProgressMonitor monitor, final boolean waitForTermination,
      ExternalToolsConfiguration configuration, IPath workingDirectoryPath, List<String> envpForProcess)
      throws CoreException;

  /**
   * Runs the post-process hook first, then always throws, so the caller's launch ends with a
   * "Cancelled." error.
   */
  protected void performCancelProcess(ILaunchConfiguration config, String mode, ILaunch launch,
      IProgressMonitor monitor, ExternalToolsConfiguration configuration) throws CoreException {
    // Cancelled
    postProcessExecution(config, mode, launch, monitor, project, configuration, PROCESS_CANCEL);
    throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", IExternalToolsConstants.ERR_INTERNAL_ERROR, "Cancelled.", null)); //$NON-NLS-1$
  }


  /**
   * After the hook, polls every 50 ms until the monitor is cancelled or a debug target exists and
   * has terminated. A missing target keeps the loop waiting.
   */
  protected void performSkipProcess(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor,
      ExternalToolsConfiguration configuration) throws CoreException {
    postProcessExecution(config, mode, launch, monitor, project, configuration, PROCESS_SKIP);
    IDebugTarget debugTarget = launch.getDebugTarget();
    while (!monitor.isCanceled() && ((debugTarget == null) || !debugTarget.isTerminated())) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
      debugTarget = launch.getDebugTarget();
    }
  }

  /**
   * Wraps the message and the cause of e, not e itself, in an error status and shows it on the UI
   * thread. The call returns before the dialog appears.
   */
  protected static void handleException(Exception e) {
    final Exception ex = e;
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      CoreException e1 = new CoreException(
          new Status(IStatus.ERROR,
              "ro.evvono.dvt",
              IExternalToolsConstants.ERR_INTERNAL_ERROR,
              ex.getMessage(),
              ex.getCause())
      );
      DVTExceptionHandler.handle(e1, EMPTY_STRING, "DVT Launch Error");
    });
  }
}
