package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The command line: scripts/dvt-cli sends a command to the running workbench on the loopback port
 * (default 45721) and prints the answer.
 */
class CliCommandIT {

	/** The commands that need the licensed core feature; the licence client refuses it. */
	private static final List<String> LICENSED = List.of("closeFile", "compareFiles", "createEProject", "createProject",
			"createProjectFromTemplate", "createSVProject", "importProject", "launchRunConfig", "listCompiledFiles",
			"openFile", "openPerspective", "openUrl", "printActiveEditorFile", "rebuildAllProjects", "rebuildProject",
			"refreshProject", "runProject", "runXpl");

	@Test
	void theClientGetsTheAnswerOfACommandOrTheError() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		// The first line of every answer is the client's exit status. status() waits up to a
		// minute for the listener, so later calls can expect an answer at once.
		assertEquals("0\nrunning\n", status("45721"));
		String version = eclipse.bundle("ro.evvono.dvt").getHeaders().get("Bundle-Version");
		assertEquals("0\n" + version + "\n", cli("version"));
		// An unknown command is refused whatever arguments follow it. The list is in alphabetical
		// order and also holds quit, status and version, which LICENSED leaves out.
		assertEquals("1\nUnknown command 'nosuchcommand'. Valid are: closeFile, compareFiles, createEProject, createProject, "
				+ "createProjectFromTemplate, createSVProject, importProject, launchRunConfig, listCompiledFiles, openFile, "
				+ "openPerspective, openUrl, printActiveEditorFile, quit, rebuildAllProjects, rebuildProject, refreshProject, "
				+ "runProject, runXpl, status, version\n", cli("nosuchcommand", "-x"));
		for (String command : LICENSED) {
			// Each licensed command is refused with exit status 1, even when it is given an
			// argument.
			assertEquals("1\nThe command '" + command + "' is not available.\n", cli(command, "x"));
		}
	}

	/** Vetoes the next shutdown of the workbench (within a minute), so that quit is answered. */
	public static class VetoNextShutdown implements Callable<String> {
		@Override
		public String call() {
			// The veto holds only within a minute. After that preShutdown returns true and the
			// shutdown goes ahead.
			long until = System.currentTimeMillis() + 60_000;
			IWorkbench workbench = PlatformUI.getWorkbench();
			workbench.addWorkbenchListener(new IWorkbenchListener() {
				@Override
				public boolean preShutdown(IWorkbench w, boolean forced) {
					// The listener removes itself on its first call, so only the next shutdown is
					// vetoed.
					workbench.removeWorkbenchListener(this);
					return System.currentTimeMillis() > until;
				}

				@Override
				public void postShutdown(IWorkbench w) {
				}
			});
			return "vetoing";
		}
	}

	@Test
	void quitAsksTheWorkbenchToClose() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		// The veto is installed only after the listener answers, so quit reaches a workbench that
		// is ready.
		status("45721");
		eclipse.inBundle(VetoNextShutdown.class, true);
		// quit exits with 0 even when the workbench refuses to close; the refusal comes back as
		// text.
		assertEquals("0\nFailed to shutdown the Workbench\n", cli("quit"));
		assertEquals("0\nrunning\n", cli("status"));
	}

	/** The answer to status from the workbench on a port, once the listener that the bundle starts when it is activated answers. */
	static String status(String port) throws Exception {
		String status = cliOn(port, "status");
		// Asks again once a second for up to 60 s. The last answer is returned even if it never
		// starts with "0".
		for (long deadline = System.currentTimeMillis() + 60_000; !status.startsWith("0") && System.currentTimeMillis() < deadline;) {
			Thread.sleep(1000);
			status = cliOn(port, "status");
		}
		return status;
	}

	/** Exit status and output (standard output and error) of scripts/dvt-cli, sent to the default port. */
	private static String cli(String... command) throws Exception {
		return cliOn("45721", command);
	}

	/** Exit status and output of scripts/dvt-cli, sent to the workbench on a port. */
	private static String cliOn(String port, String... command) throws Exception {
		String[] line = new String[command.length + 2];
		line[0] = "python3";
		line[1] = "scripts/dvt-cli";
		System.arraycopy(command, 0, line, 2, command.length);
		// Error output is merged into the answer. All of it is read before waitFor, so a full pipe
		// cannot block the client.
		ProcessBuilder client = new ProcessBuilder(line).redirectErrorStream(true);
		client.environment().put("DVT_CLI_PORT", port);
		Process process = client.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// For example "0\nrunning\n": the exit status, a newline, then the output.
		return process.waitFor() + "\n" + output;
	}
}
