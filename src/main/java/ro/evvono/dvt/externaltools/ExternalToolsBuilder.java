/*
 * Eclipse project builder that runs each configured external tool as a process and waits for it to
 * finish. build filters on workbench state, a "justClean" flag and an optional newline-separated
 * "configurations" list, then launches each chosen configuration. clean clears problems and
 * waivers and launches every configuration with CLEAN_BUILD. launchWithProjectVariablesSet gates
 * incremental and auto runs on a changed file and builds the command line and environment. It then
 * starts the process, registers it as a launch with a console, and polls until it ends. The static
 * fIncrementalFile and fWindowListener are shared across builder instances.
 */
package ro.evvono.dvt.externaltools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleListener;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTExceptionHandler;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

/**
 * An "External Tool Builder" builder.
 */
public class ExternalToolsBuilder extends IncrementalProjectBuilder {

	/**
	 * Also used by the window listener to look up the launch configuration type whose running
	 * launches trigger the exit warning.
	 */
	public static final String BUILDER_ID = "ro.evvono.dvt.DVTExternBuilder";

	/**
	 * Static and created lazily on the first launch, so it is registered with the workbench at
	 * most once.
	 */
	private static IWindowListener fWindowListener;

	/**
	 * Assigned from the console manager callback and read by the polling loop in
	 * launchWithProjectVariablesSet.
	 */
	protected ConsoleTerminatedListener fConsoleListener;

	/**
	 * Holds the changed file only during an incremental or auto run; it is reset to null before
	 * each launch's checks and again in the finally block, and stays null for full and clean
	 * builds.
	 */
	public static IFile fIncrementalFile;

	/**
	 * Lister that ensures that if a program launched from a builder after the
	 * user closes the workbench, it gives a warning
	 */
	private class ProgramLaunchWindowListener implements IWindowListener {
		/**
		 * @see IWindowListener#windowActivated(IWorkbenchWindow)
		 */
		public void windowActivated(IWorkbenchWindow window) {
		}

		/**
		 * @see IWindowListener#windowDeactivated(IWorkbenchWindow)
		 */
		public void windowDeactivated(IWorkbenchWindow window) {
		}

		/**
		 * @see IWindowListener#windowClosed(IWorkbenchWindow)
		 */
		public void windowClosed(IWorkbenchWindow window) {
			// Only look for builder launches when the last page is being shut
			// down
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			// While more than one window is open, the workbench is not exiting, so there is
			// nothing to check.
			if (windows.length > 1) {
				return;
			}

			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationType programType = manager.getLaunchConfigurationType(BUILDER_ID);
			if (programType == null) {
				return;
			}
			ILaunch[] launches = manager.getLaunches();
			for (int i = 0; i < launches.length; i++) {
				try {
					ILaunchConfiguration config = launches[i].getLaunchConfiguration();
					if (config == null) {
						continue;
					}
					ILaunchConfigurationType configType = config.getType();
					// Only launches of this builder's type count, and the break limits the warning
					// to one dialog however many are still running.
					if (configType.equals(programType)) {
						if (!launches[i].isTerminated()) {
							MessageDialog.openWarning(window.getShell(),
									ExternalToolsMessages.ProgramLaunchDelegate_Workbench_Closing_1,
									ExternalToolsMessages.ProgramLaunchDelegate_The_workbench_is_exiting);
							break;
						}
					}
				} catch (CoreException e) {
				}
			}
		}

		/**
		 * @see IWindowListener#windowOpened(IWorkbenchWindow)
		 */
		public void windowOpened(IWorkbenchWindow window) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IncrementalProjectBuilder#build(int,
	 * java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		// Builds requested while the workbench is absent or still starting are ignored; returning
		// null means no other projects are of interest.
		if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isStarting()) {
			return null;

		}
		// Only the exact value "true" for "justClean" skips the run.
		if (args != null && args.containsKey("justClean") && args.get("justClean").equals("true")) {
			// skip here in clean case
			return null;
		}
		IProject project = getProject();
		if (project == null) {
			return null;
		}
		List<String> selectedConfigsNames = new ArrayList<String>();
		// Example: "a\nb" gives [a, b]; "a" gives [a]; "" gives an empty list, which later means
		// every configuration runs.
		if (args != null && args.containsKey("configurations") && args.get("configurations") instanceof String) {
			String selectedConfigs = (String) args.get("configurations");
			if (selectedConfigs.contains("\n")) {
				String[] tmpArr = selectedConfigs.split("\n");
				selectedConfigsNames.addAll(Arrays.asList(tmpArr));
			} else {
				if (!selectedConfigs.isEmpty()) {
					selectedConfigsNames.add(selectedConfigs);
				}
			}
		}

		List<IExternalToolsConfiguration> configurations = ExternalToolsModelManager.getInstance()
				.getBuilderConfigsWorkingCopy(project, true);
		if (configurations == null || configurations.isEmpty()) {
			return null;
		}
		// Colors, waivers and the waiver reload are set up once per build, before any
		// configuration is launched.
		ExternalToolsColorManager.getInstance().init(project);
		DVTProblemManager.getInstance().clearWaivers(project);
		CompileWaiversManager.INSTANCE.loadWaivers(project);
		for (IExternalToolsConfiguration config : configurations) {
			// An empty name list applies no filter.
			if (!selectedConfigsNames.isEmpty()) {
				if (!selectedConfigsNames.contains(config.getName())) {
					continue;
				}
			}
			launch(kind, project, monitor, config);
		}
		return null;
	}

	private boolean checkLicAvailable(IProject project) {
		// A false result makes launchWithProjectVariablesSet return without running the tool; it
		// is checked at entry and again before the command line is built.
		return DVTPlugin.getDefault().collect().c(project, "F636F7265");
	}

	private void launch(int kind, IProject project, IProgressMonitor monitor, IExternalToolsConfiguration config) {
		// Project variables exist only around this one launch, so resolution inside it sees this
		// project.
		ExternalToolsUtil.setVariables(project, null, true);
		launchWithProjectVariablesSet(kind, project, monitor, config);
		ExternalToolsUtil.removeVariables();
	}

	static class ConsoleTerminatedListener implements IPropertyChangeListener {
		private IConsole fConsole;
		private boolean fIsTerminated;

		public ConsoleTerminatedListener(IConsole console) {
			fConsole = console;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Fires once: on output completion it detaches itself and sets the flag the polling
			// loop reads.
			if (event.getProperty().equals(IConsoleConstants.P_CONSOLE_OUTPUT_COMPLETE)) {
				fConsole.removePropertyChangeListener(this);
				fIsTerminated = true;
			}
		}

		public boolean isTerminated() {
			return fIsTerminated;
		}
	}

	private void launchWithProjectVariablesSet(int kind, IProject project, IProgressMonitor monitor,
			IExternalToolsConfiguration config) {
		Process process = null;
		IConsoleListener consoleListener = null;
		try {
			if (!checkLicAvailable(project)) {
				return;
			}
			if (monitor.isCanceled()) {
				return;
			}
			if (project == null || !project.isAccessible() || project.getLocation() == null) {
				return;
			}

			IPath workingDirectoryPath = ExternalToolsUtil.getWorkingDirectory(config);
			if (monitor.isCanceled()) {
				return;
			}
			if (monitor.isCanceled()) {
				return;
			}

			// Defaults to the project location; a working directory from the configuration
			// overrides it.
			File workingDirectory = project.getLocation().toFile();
			if (workingDirectoryPath != null) {
				workingDirectory = workingDirectoryPath.toFile();
			}

			if (monitor.isCanceled()) {
				return;
			}
			if (fWindowListener == null) {
				// Listen for the workbench to close, so that we can give a
				// warning if the user will lose info
				// if a builder is still running when the workbench is closed.
				fWindowListener = new ProgramLaunchWindowListener();
				PlatformUI.getWorkbench().addWindowListener(fWindowListener);
			}

			fIncrementalFile = null;
			String autoFile = null;
			// Full and clean builds always run. Incremental and auto builds run only if
			// "resource_loc" resolves to an existing file of a relevant content type that appears
			// in this project's delta. Any other kind returns.
			if (kind == IncrementalProjectBuilder.FULL_BUILD || kind == IncrementalProjectBuilder.CLEAN_BUILD) {
				// no resource check needed
			} else if (kind == IncrementalProjectBuilder.INCREMENTAL_BUILD
					|| kind == IncrementalProjectBuilder.AUTO_BUILD) {
				// check resource
				autoFile = ExternalToolsUtil.silentGetDynamicVariable("resource_loc");
				if (autoFile == null) {
					return;
				}
				IFile file = ExternalToolsUtil.delegateResolveResource(project, autoFile);

				if (file == null || !file.exists()) {
					return;
				}

				if (!ExternalToolsUtil.delegateHasRelevantContentType(file)) {
					return;
				}

				IResourceDelta delta = getDelta(project);
				IResourceDelta changed = delta.findMember(file.getProjectRelativePath());
				if (changed == null) {
					return;
				}

				// Before the rerun, earlier output for this file and configuration is cleared:
				// markers via clean and EXTERNALTOOLS problems keyed by the file's canonical path
				// and the configuration name.
				ExternalToolsUtil.clean(file, config.getName());
				DVTProblemManager.getInstance().removeProblems(file.getProject(), DVTProblemCategories.EXTERNALTOOLS,
						Utils.canonicPath(file.getLocation()), config.getName());
				fIncrementalFile = file;
			} else {
				return;
			}

			if (!checkLicAvailable(project)) {
				return;
			}

			// build launch objects
			String[] commandLine = ExternalToolsUtil.getCommandLine(project, config, kind);
			if (commandLine == null || commandLine.length == 0) {
				return;
			}

			// The configuration's variables default to none, and appending to the inherited
			// environment defaults to true.
			List<String> envpForProcess = ExternalToolsUtil.getEnvironment(project,
					config.getAttribute("ATTR_ENVIRONMENT_VARIABLES", (Map) null),
					config.getAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES", true));
			ExternalToolsUtil.addCustomEnv(envpForProcess, project);

			process = DebugPlugin.exec(commandLine, workingDirectory,
					envpForProcess.toArray(new String[envpForProcess.size()]));

			IProcess runtimeProcess = null;
			// Each run gets a fresh working copy with a unique name, run in RUN_MODE.
			ILaunchConfigurationWorkingCopy launchConfig = createConfiguration();
			ILaunch launch = new Launch(launchConfig, ILaunchManager.RUN_MODE, null);
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();

			if (process != null) {
				monitor.beginTask(NLS.bind(ExternalToolsMessages.ProgramLaunchDelegate_3,
						new String[] { config.getName() }), -1);
				Map<String, String> attributes = new HashMap<String, String>();
				// These attributes are handed to newProcess along with the process.
				attributes.put("ro.evvono.dvt.launch.GENERIC_COMMAND_ATTR",
						ExternalToolsUtil.commandToString(commandLine));
				attributes.put("ro.evvono.dvt.launch.WORKING_DIRECTORY",
						workingDirectory.getAbsolutePath());
				attributes.put("ro.evvono.dvt.launch.PROJECT_LOCATION_ATTR",
						project.getLocation().toOSString());
				runtimeProcess = DebugPlugin.newProcess(launch, process, config.getName(), attributes);
			}

			// If the process could not be wrapped, the started process is destroyed and the
			// CoreException below is reported through the catch block.
			if (process == null || runtimeProcess == null) {
				if (process != null) {
					process.destroy();
				}
				throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", IExternalToolsConstants.ERR_INTERNAL_ERROR,
						ExternalToolsMessages.ProgramLaunchDelegate_4, null));
			}

			// Example label: project " core " and configuration "lint" give "[core] [lint]", since
			// only the project name is trimmed.
			runtimeProcess.setAttribute(IProcess.ATTR_CMDLINE, generateCommandLine(commandLine));
			// Add console
			runtimeProcess.setAttribute(IProcess.ATTR_PROCESS_LABEL,
					new StringBuilder("[").append(project.getName().trim()).append("] ").append("[")
							.append(config.getName()).append("]").toString());
			final IProcess finalProcess = runtimeProcess;
			// The console appears asynchronously after addLaunch, so the listener is attached
			// first to catch it. fConsoleListener is reset for each launch, and the listener
			// is removed from the manager when the launch ends.
			fConsoleListener = null;
			consoleListener = new IConsoleListener() {
				@Override
				public void consolesRemoved(IConsole[] consoles) {
				}

				@Override
				public void consolesAdded(IConsole[] consoles) {
					for (IConsole console : consoles) {
						if (console == DebugUITools.getConsole(finalProcess)) {
							fConsoleListener = new ConsoleTerminatedListener(console);
							console.addPropertyChangeListener(fConsoleListener);
						}
					}
				}
			};
			ConsolePlugin.getDefault().getConsoleManager().addConsoleListener(consoleListener);

			launch.addProcess(runtimeProcess);
			launchManager.addLaunch(launch);

			// The console found here is recorded with the launch context so later handling can
			// find it by project, configuration and file.
			IConsole console = DVTJobsUtils.waitForConsole(runtimeProcess, monitor);

			ExternalToolsModelManager.getInstance().setProcessConsole(console, project, config, autoFile,
					IExternalToolsConstants.BUILD_KIND, workingDirectory.getAbsolutePath());

			// Polls every 100 ms until the process ends, the console reports output complete, or
			// the monitor is cancelled. If no matching console was added, fConsoleListener stays
			// null and the loop exits at once.
			while (!runtimeProcess.isTerminated() && fConsoleListener != null && !fConsoleListener.isTerminated()) {
				if (monitor.isCanceled()) {
					break;
				}
				try {
					Thread.sleep(100); // wait 1/10 second
				} catch (InterruptedException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			// A cancel, or console completion before the process exits, leaves it running, so it
			// is terminated here.
			if (!runtimeProcess.isTerminated()) {
				runtimeProcess.terminate();
			}
		} catch (final CoreException e) {
			IWorkbench wb = PlatformUI.getWorkbench();
			wb.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					DVTExceptionHandler.handle(e, config.getName(), "DVT External Builder Error");
				}
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Runs on every exit path, including the early returns. The console listener is
			// removed and, when a process was started, its three streams are closed and it is
			// destroyed. fIncrementalFile is cleared.
			if (consoleListener != null) {
				ConsolePlugin.getDefault().getConsoleManager().removeConsoleListener(consoleListener);
			}
			if (process != null) {
				DVTUtilsCommon.INSTANCE.closeClosable(process.getOutputStream());
				DVTUtilsCommon.INSTANCE.closeClosable(process.getInputStream());
				DVTUtilsCommon.INSTANCE.closeClosable(process.getErrorStream());
				process.destroy();
			}
			monitor.done();
			fIncrementalFile = null;
		}
	}

	/**
	 * Returns a new launch configuration of the DVT external tools launch
	 * configuration type.
	 */
	protected ILaunchConfigurationWorkingCopy createConfiguration() throws CoreException {
		ILaunchConfigurationWorkingCopy wc = null;
		ILaunchConfigurationType configType = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("ro.evvono.dvt.launch.ExternalToolsConfigurationDelegateType");
		// The null container gives a working copy that is not stored in the workspace, and the
		// name is made unique against existing configurations.
		wc = configType.newInstance(null, DebugPlugin.getDefault().getLaunchManager()
				.generateUniqueLaunchConfigurationNameFrom("External Tools"));
		// Sets the process factory attribute on the new configuration.
		wc.setAttribute("process_factory_id", "ro.evvono.dvt.launch.DVTProcessFactory");
		return wc;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IncrementalProjectBuilder#clean(org.eclipse
	 * .core.runtime.IProgressMonitor)
	 */
	protected void clean(IProgressMonitor monitor) throws CoreException {
		// Clears everything the builder produced for the whole project: markers for all
		// configurations, waivers and EXTERNALTOOLS problems. It then launches each configuration
		// with CLEAN_BUILD and no name filter.
		super.clean(monitor);
		IProject project = getProject();
		if (project == null) {
			return;
		}
		ExternalToolsUtil.clean(project, null);
		DVTProblemManager.getInstance().clearWaivers(project);
		DVTProblemManager.getInstance().removeProblemsWithCategory(project, DVTProblemCategories.EXTERNALTOOLS);
		List<IExternalToolsConfiguration> configurations = ExternalToolsModelManager.getInstance()
				.getBuilderConfigsWorkingCopy(project, true);
		if (configurations == null || configurations.isEmpty()) {
			return;
		}
		for (IExternalToolsConfiguration config : configurations) {
			launch(IncrementalProjectBuilder.CLEAN_BUILD, project, monitor, config);
		}
	}

	/**
	 * Returns a single String of all arguments in <code>commandLine</code>
	 * delimited by a single space character.
	 * 
	 * @param commandLine
	 *            array of String
	 * @return String
	 */
	private String generateCommandLine(String[] commandLine) {
		// Each argument is preceded by a space, so any non-empty result starts with one. Double
		// quotes get a backslash, and an argument containing a space is wrapped in quotes.
		// Example: ["echo", "a b", "x\"y"] gives ` echo "a b" x\"y`.
		if (commandLine.length < 1) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < commandLine.length; i++) {
			buf.append(' ');
			char[] characters = commandLine[i].toCharArray();
			StringBuilder command = new StringBuilder();
			boolean containsSpace = false;
			for (int j = 0; j < characters.length; j++) {
				char character = characters[j];
				if (character == '\"') {
					command.append('\\');
				} else if (character == ' ') {
					containsSpace = true;
				}
				command.append(character);
			}
			if (containsSpace) {
				buf.append('\"');
				buf.append(command);
				buf.append('\"');
			} else {
				buf.append(command);
			}
		}
		return buf.toString();
	}
}
