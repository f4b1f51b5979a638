/*
 * Prepares and finishes a debug launch that talks to a simulator through a socket file named
 * dvt_debug.socket in the external tool's working directory. preProcessExecution first settles
 * which project nature the debug target uses, then inspects any existing socket file and returns
 * PROCESS_EXECUTE, PROCESS_SKIP or PROCESS_CANCEL. postProcessExecution, in debug mode, waits for
 * the socket file, reads its host and port, and attaches a fresh DebugTarget to the launch. Both
 * methods read the file through parseSocketFile and look up live targets for the same launch, host
 * and port through getExistingTarget.
 */
package ro.evvono.dvt.debug.core.launching;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.launch.DVTLaunchConfigurationDelegate;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTSystemVariables;

@SuppressWarnings("restriction")
public class DVTDebugLaunchConfigurationDelegate extends DVTLaunchConfigurationDelegate {

	private static final Pattern HOST_PATTERN = Pattern.compile("^\\s*host:\\s*(\\S+)");
	private static final Pattern PORT_PATTERN = Pattern.compile("^\\s*port:\\s*(\\d+)");
	/**
	 * Written inside the Runnable run on the UI thread and read afterwards by the launching
	 * thread, which is why it is a field rather than a local.
	 */
	private int fSocketFileExistsDialogReturnCode;
	/**
	 * Target built by the latest postProcessExecution; it replaces any older live target for the
	 * same host and port.
	 */
	private DebugTarget fDebugTarget;

	private static final String DVT_DEBUG_LAUNCH_TYPE_ID = "ro.evvono.dvt.launch.DVTGenericLaunchConfigurationType";

	@Override
	protected int preProcessExecution(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor, IProject project, ExternalToolsConfiguration configuration)
			throws CoreException {
		final ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();

		final String beforeNature = workingCopy.getAttribute("debug target use", "NA");

		// Only the six listed DVT natures become candidates, kept in the project's nature order;
		// any other nature id is ignored.
		final List<String> naturesToChose = new ArrayList<String>(3);
		if (project != null && project.getDescription() != null) {
			String[] natures = project.getDescription().getNatureIds();
			if (natures != null) {
				for (String nature : natures) {
					if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.edt.enature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.slndt.slnnature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.pssdt.pssnature")) {
						naturesToChose.add(nature);

					}
				}
			}
		}
		// One candidate is taken without asking; with zero or several the user picks in a modal
		// dialog, which writes its choice into the working copy on OK.
		if (naturesToChose.size() == 1) {
			workingCopy.setAttribute("debug target use", naturesToChose.get(0));
		} else {
			// Single-element array so the Runnable run through syncExec can report cancellation
			// back to this thread.
			final boolean[] cancelled = new boolean[1];
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					DVTDebugNatureDialog dialog = new DVTDebugNatureDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Chose Debug Target Nature",
							workingCopy, naturesToChose, beforeNature);
					cancelled[0] = dialog.open() == Window.CANCEL;
				}
			});
			if (cancelled[0]) {
				throw new OperationCanceledException();
			}

		}

		final String afterNature = workingCopy.getAttribute("debug target use", "NA");

		// Cancelling the dialog cancels the whole launch above; a chosen value that is not a
		// candidate, including the "NA" default, cancels it too.
		if (!naturesToChose.contains(afterNature)) {
			throw new OperationCanceledException();
		}
		// Saves only when the selection changed, so an unchanged configuration is not rewritten on
		// every launch.
		if (!beforeNature.equals(afterNature)) {
			workingCopy.doSave();
		}

		final File socketFile = getSocketFile(configuration);

		final File debuggerLogFile = DVTSystemVariables.getFile("DVT_DEBUGGER_REPLAY_LOG");

		// When DVT_DEBUGGER_REPLAY_LOG resolves to a file, the socket file is overwritten with a
		// fixed local endpoint and PROCESS_SKIP is returned; if writing fails, the error is logged
		// and the checks below continue.
		if (debuggerLogFile != null) {
			try (BufferedWriter out = new BufferedWriter(new FileWriter(socketFile));) {
				out.write("host:127.0.0.1\n");
				out.write("port:27000\n");
				return PROCESS_SKIP;
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		// Without a usable socket file there is no simulation to reuse, so the tool is executed.
		if (socketFile == null || !socketFile.exists() || !socketFile.canWrite()) {
			return PROCESS_EXECUTE;
		}

		HostPort hostPort = parseSocketFile(socketFile);

		// A file lacking either entry is deleted, so waitForSocketFile in postProcessExecution
		// cannot find it at once and only sees a file the new run writes.
		if (hostPort.getHost() == null || hostPort.getPort() == null) {
			socketFile.delete();
			return PROCESS_EXECUTE;
		}

		// A live matching target means the simulation is already attached; otherwise a throwaway
		// connection probes the endpoint. Any failure, including a port such as "99999999999" that
		// Integer.parseInt rejects, counts as a dead socket: the file is deleted and the tool
		// executed.
		try {
			DebugTarget existingTarget = getExistingTarget(launch, hostPort.getHost(), hostPort.getPort());
			if (existingTarget == null || existingTarget.isDisconnected() || existingTarget.isTerminated()) {
				// check to see if the socket is a real one (this is testing the socket)
				Socket testSocket = new Socket(hostPort.getHost(), Integer.parseInt(hostPort.getPort()));
				testSocket.close();
			}
		} catch (Exception e) {
			socketFile.delete();
			return PROCESS_EXECUTE;
		}

		// In test mode the button index comes from TestHelper instead of a dialog.
		if (TestHelper.isTestMode()) {
			return TestHelper.fSocketFileExistsDialogReturnCode;
		}

		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Found a Socket File!", null,
						"A socket file was found in the working directory, maybe from an existing simulation.\nWould you like to connect to existing simulation or start a new one?",
						MessageDialog.QUESTION, new String[] { "Connect", "Start New" }, 0);
				fSocketFileExistsDialogReturnCode = dialog.open();
			}
		});
		// Button 0 "Connect" equals MessageDialog.OK and returns PROCESS_SKIP; button 1 "Start
		// New" equals MessageDialog.CANCEL, so the old file is deleted before executing; any other
		// return code gives PROCESS_CANCEL.
		if (fSocketFileExistsDialogReturnCode == MessageDialog.OK) {
			return PROCESS_SKIP;
		} else if (fSocketFileExistsDialogReturnCode == MessageDialog.CANCEL) {
			socketFile.delete();
			return PROCESS_EXECUTE;
		} else {
			return PROCESS_CANCEL;
		}
	}

	/**
	 * Immutable host/port pair as read from the socket file; either value is null when its line
	 * was not found.
	 */
	static class HostPort {
		private String fHost;
		private String fPort;

		public HostPort(String host, String port) {
			fHost = host;
			fPort = port;
		}

		public String getHost() {
			return fHost;
		}

		public String getPort() {
			return fPort;
		}
	}

	/**
	 * Reads the whole file and keeps the first match of each pattern, so later host or port lines
	 * are ignored. A missing or unreadable file yields a pair of nulls.
	 */
	private HostPort parseSocketFile(File socketFile) {
		String host = null;
		String port = null;

		BufferedReader socketFileBR = null;
		try {
			socketFileBR = new BufferedReader(new FileReader(socketFile));
		} catch (FileNotFoundException e) {
			//ignore
		}

		// populate the host and port fields from the file
		if (socketFileBR != null) {
			try {
				String nextLine = null;
				while ((nextLine = socketFileBR.readLine()) != null) {
					if (host == null) {
						Matcher m = HOST_PATTERN.matcher(nextLine);
						if (m.find()) {
							host = m.group(1);
						}
					}
					if (port == null) {
						Matcher m = PORT_PATTERN.matcher(nextLine);
						if (m.find()) {
							port = m.group(1);
						}
					}
				}
			} catch (IOException e) {
				//ignore
			}
			try {
				socketFileBR.close();
			} catch (IOException e) {
				//ignore;
			}
		}

		return new HostPort(host, port);
	}

	@Override
	public void postProcessExecution(final ILaunchConfiguration config, String mode, final ILaunch launch, IProgressMonitor monitor, IProject project, ExternalToolsConfiguration configuration,
			int processState) throws CoreException {
		// Outside debug mode nothing is done; in debug mode each failed precondition terminates
		// the launch rather than leaving it without a target.
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			final ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
			if (launchConfiguration == null) {
				launch.terminate();
				return;
			}

			ILaunchConfigurationType launchConfigurationType = launchConfiguration.getType();
			if (launchConfigurationType == null) {
				launch.terminate();
				return;
			}

			// Only configurations of the generic DVT launch type get a socket-based target.
			if (!DVT_DEBUG_LAUNCH_TYPE_ID.equals(launchConfigurationType.getIdentifier())) {
				launch.terminate();
				return;
			}

			final File socketFile = getSocketFile(configuration);
			if (socketFile == null) {
				launch.terminate();
				return;
			}

			// processState PROCESS_CANCEL skips waiting and builds a target that is terminated
			// right away.
			final boolean startDebug = (processState != PROCESS_CANCEL);
			if (startDebug) {
				// User-visible job that polls for the socket file; its result is read as soon as
				// scheduleAndJoin returns, and anything but OK_STATUS, such as a cancelled monitor
				// or a launch that ended first, terminates the launch.
				Job sendJob = new Job("Connect to Debug Target (simulator)") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						IStatus result = waitForSocketFile(launch, socketFile, monitor);

						monitor.done();
						return result;
					}
				};

				sendJob.setSystem(false);
				sendJob.setUser(true);

				DVTJobsUtils.scheduleAndJoin(sendJob);
				if (sendJob.getResult() != Status.OK_STATUS) {
					launch.terminate();
					return;
				}
			}

			if (launch.isTerminated()) {
				launch.terminate();
				return;
			}

			if (!socketFile.exists()) {
				launch.terminate();
				return;
			}

			// The file is parsed even when startDebug is false, because the immediately terminated
			// target built below still takes the host and port.
			HostPort hostPort = parseSocketFile(socketFile);
			if (startDebug) {
				DebugLaunchUtils.switchToDebugPerspective();
			}
			// An older live target for the same endpoint is terminated before the replacement is
			// built, so only one target stays attached to it.
			fDebugTarget = getExistingTarget(launch, hostPort.getHost(), hostPort.getPort());

			if (fDebugTarget != null) {
				fDebugTarget.terminateInternal(true);
			}

			fDebugTarget = new DebugTarget(launch, hostPort.getHost(), hostPort.getPort(), monitor, startDebug);
			if (!startDebug) {
				fDebugTarget.terminateInternal(false);
			}
			launch.addDebugTarget(fDebugTarget);
			// A target that could not connect is already terminated or disconnected; firing its
			// terminate event and terminating the launch closes the launch out.
			if (fDebugTarget.isTerminated() || fDebugTarget.isDisconnected()) {
				fDebugTarget.fireTerminateEvent();
				launch.terminate();
			}
		}
	}

	/**
	 * @return the DebugTarget for the same simulation if it already exists or null otherwise
	 */
	private DebugTarget getExistingTarget(ILaunch launch, String host, String port) {
		// Skips terminated targets and targets that are not DebugTarget instances, and returns the
		// first whose isSameDebugTargetAs matches the launch, host and port.
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		if (debugTargets == null || debugTargets.length == 0) {
			return null;
		}
		for (IDebugTarget debugTarget : debugTargets) {
			if (debugTarget.isTerminated()) {
				continue;
			}
			if (debugTarget instanceof DebugTarget) {
				if (((DebugTarget) debugTarget).isSameDebugTargetAs(launch, host, port)) {
					return (DebugTarget) debugTarget;
				}
			}
		}
		return null;
	}

	/**
	 * Both pre- and post-processing resolve the file the same way, so they always look at the same
	 * path.
	 */
	private File getSocketFile(ExternalToolsConfiguration configuration) throws CoreException {
		IPath workingDirectoryPath = ExternalToolsUtil.getWorkingDirectory(configuration);
		return workingDirectoryPath.append("dvt_debug.socket").toFile();
	}

	/**
	 * Polls every 200 ms until the file appears, the monitor is cancelled or the launch
	 * terminates; interrupts are swallowed and polling goes on. OK_STATUS is returned only when
	 * the file exists and the monitor was not cancelled, so a launch that ends before the file
	 * appears yields CANCEL_STATUS.
	 */
	private IStatus waitForSocketFile(final ILaunch launch, File file, IProgressMonitor monitor) {

		monitor.beginTask("Scanning for sockets file...", IProgressMonitor.UNKNOWN);

		while ((!file.exists()) && (!monitor.isCanceled())) {
			if (launch.isTerminated()) {
				break;
			}
			try {
				Thread.sleep(200);
				// The task total is UNKNOWN, so these units only keep the progress indicator
				// moving.
				monitor.worked(200);
			} catch (InterruptedException e) {
				// ignore interruptions
			}
		}

		if (file.exists() && (!monitor.isCanceled())) {
			return Status.OK_STATUS;
		} else {
			return Status.CANCEL_STATUS;
		}
	}
}
