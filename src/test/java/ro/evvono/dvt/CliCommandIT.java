package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The command line: scripts/dvt-cli sends a command to the running workbench on the loopback port
 * (default 45721) and prints the answer.
 */
class CliCommandIT {

	@Test
	void theClientGetsTheAnswerOfACommandOrTheError() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		// the bundle starts its listener when it is activated, at the early start-up
		String status = cli("status");
		for (long deadline = System.currentTimeMillis() + 60_000; !status.startsWith("0") && System.currentTimeMillis() < deadline;) {
			Thread.sleep(1000);
			status = cli("status");
		}
		assertEquals("0\nrunning\n", status);
		String version = eclipse.bundle("ro.evvono.dvt").getHeaders().get("Bundle-Version");
		assertEquals("0\n" + version + "\n", cli("version"));
		String unknown = cli("nosuchcommand");
		assertTrue(unknown.startsWith("1\nUnknown command 'nosuchcommand'. Valid are: "), unknown);
	}

	/** Exit status and output (standard output and error) of scripts/dvt-cli. */
	private static String cli(String... command) throws Exception {
		String[] line = new String[command.length + 2];
		line[0] = "python3";
		line[1] = "scripts/dvt-cli";
		System.arraycopy(command, 0, line, 2, command.length);
		Process client = new ProcessBuilder(line).redirectErrorStream(true).start();
		String output = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return client.waitFor() + "\n" + output;
	}
}
