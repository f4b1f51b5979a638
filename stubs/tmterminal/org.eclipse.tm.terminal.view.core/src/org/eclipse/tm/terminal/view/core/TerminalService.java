// Stand-in for the TM terminal plug-in (a host program that Open Terminal Here drives by reflection): its
// terminal service opens the system's terminal (Debian's x-terminal-emulator) instead of a terminal view.
package org.eclipse.tm.terminal.view.core;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;

/**
 * Starts x-terminal-emulator (-T title) in the working directory it is given. A terminal that cannot be
 * started, or that ends with a non-zero status within a second, counts as failed to start.
 */
public class TerminalService implements ITerminalService {

	private static final String PLUGIN_ID = "org.eclipse.tm.terminal.view.core"; //$NON-NLS-1$
	private static final String TERMINAL = "x-terminal-emulator"; //$NON-NLS-1$
	private static final String PROP_WORKINGDIR = "process.working_dir"; //$NON-NLS-1$
	private static final String PROP_TITLE = "title"; //$NON-NLS-1$

	@Override
	public void openConsole(Map<String, Object> properties, Done done) {
		List<String> command = new ArrayList<>(List.of(TERMINAL));
		Object title = properties.get(PROP_TITLE);
		if (title != null) {
			command.add("-T"); //$NON-NLS-1$
			command.add(title.toString());
		}
		ProcessBuilder builder = new ProcessBuilder(command).redirectOutput(Redirect.DISCARD).redirectError(Redirect.INHERIT);
		Object dir = properties.get(PROP_WORKINGDIR);
		if (dir != null) {
			builder.directory(new File(dir.toString()));
		}
		String what = "The terminal " + TERMINAL + (dir == null ? "" : " in " + dir); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			Process process = builder.start();
			process.getOutputStream().close();
			// A terminal still running after one second is reported as started; if it fails after
			// that, nothing is reported.
			process.onExit().completeOnTimeout(null, 1, TimeUnit.SECONDS).thenAccept(ended -> report(done,
					ended == null || ended.exitValue() == 0 ? Status.OK_STATUS
							: new Status(IStatus.ERROR, PLUGIN_ID, what + " ended at once with exit status " + ended.exitValue()))); //$NON-NLS-1$
		} catch (Exception e) {
			report(done, new Status(IStatus.ERROR, PLUGIN_ID, what + " could not be started: " + e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	private static void report(Done done, IStatus status) {
		if (done != null) {
			done.done(status);
		} else if (!status.isOK()) {
			ILog.of(TerminalService.class).log(status);
		}
	}
}
