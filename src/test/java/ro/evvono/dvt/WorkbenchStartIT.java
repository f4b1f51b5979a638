package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** The start: a real workbench comes up with the ro.evvono.dvt bundle installed, resolved and started. */
class WorkbenchStartIT {

	@Test
	void workbenchOpensWithTheBundleResolved() throws Exception {
		// The bundle is looked up inside the running workbench, so a missing bundle shows as null
		// rather than as an exception.
		RunningWorkbench eclipse = RunningWorkbench.get();
		Bundle dvt = eclipse.bundle("ro.evvono.dvt");
		assertNotNull(dvt, "ro.evvono.dvt is not installed");
		// Any OSGi state past INSTALLED (RESOLVED, STARTING, ACTIVE) means the bundle's imports
		// were wired.
		assertNotEquals(Bundle.INSTALLED, dvt.getState(), "ro.evvono.dvt did not resolve");
	}

	/** The activator ran, and the licence checks it makes stay in force: the licence client refuses, the state shown is "not set". */
	public static class StartedAndUnlicensed implements Callable<String> {
		@Override
		public String call() {
			DVTSplash licence = DVTPlugin.getDefault().collect();
			// The three values are joined by single spaces in this order: licensed, licence
			// available, global state. The expected string in the test depends on that order.
			return licence.isLicensed() + " " + licence.isLicenseAvailable() + " " + DVTSplashInfo.INSTANCE.computeGlobalState();
		}
	}

	@Test
	void thePluginStartsAndItsLicenceChecksRefuse() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		assertEquals("false false LICENSE_NOT_SET", eclipse.inBundle(StartedAndUnlicensed.class, true));
		// OSGi sets ACTIVE only after the activator's start returned without throwing.
		assertEquals(Bundle.ACTIVE, eclipse.bundle("ro.evvono.dvt").getState());
	}

	/** A DVT project with a SystemVerilog file in the workspace, saved as a quit saves it; answers the workspace folder. */
	public static class SavedDVTProject implements Callable<String> {
		@Override
		public String call() throws Exception {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject project = workspace.getRoot().getProject("WorkbenchStartIT-reopened");
			project.create(null);
			// getDescription requires an open project, so the project is opened before its
			// description is read.
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature" });
			project.setDescription(description, null);
			project.getFile("top.sv").create(new ByteArrayInputStream("module top;\nendmodule\n".getBytes(StandardCharsets.UTF_8)), true, null);
			// A full save writes the workspace tree and metadata to disk, so the copy below holds
			// the project as a second start would find it.
			workspace.save(true, null);
			return workspace.getRoot().getLocation().toOSString();
		}
	}

	/** Started again on a workspace that holds a DVT project, the plug-in starts and its command line answers. */
	@Test
	void thePluginStartsWhenItsWorkspaceIsOpenedAgain() throws Exception {
		Path saved = Path.of(RunningWorkbench.get().inBundle(SavedDVTProject.class, true));
		Path workspace = Files.createTempDirectory("dvt-reopened");
		try (Stream<Path> files = Files.walk(saved)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// The running workbench holds .lock. Leaving it out lets the second instance take
				// the copied workspace as not in use.
				if (!file.getFileName().toString().equals(".lock")) {
					// Files.walk yields a directory before its contents, so each folder exists
					// before its files are copied. The first path walked is the root itself, and
					// it already exists from createTempDirectory. Without REPLACE_EXISTING that
					// copy would throw.
					Files.copy(file, workspace.resolve(saved.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// as scripts/start-eclipse.sh starts it, on the laid out platform that this JVM's workbench runs on
		Path layout = Path.of("target", "eclipse").toAbsolutePath();
		Path launcher;
		try (Stream<Path> plugins = Files.list(layout.resolve("plugins"))) {
			// Fails with NoSuchElementException if the laid out platform has no launcher jar.
			launcher = plugins.filter(p -> p.getFileName().toString().startsWith("org.eclipse.equinox.launcher_")).findFirst().orElseThrow();
		}
		// Output is discarded so that no unread pipe can fill and stall the child process. The
		// port property lets the status call below reach this instance.
		ProcessBuilder start = new ProcessBuilder("java", "-Dro.evvono.dvt.cli.port=" + REOPENED_PORT, "-jar", launcher.toString(),
				"-configuration", layout.resolve("configuration").toString(), "-data", workspace.toString(), "-application",
				"org.eclipse.ui.ide.workbench", "-nosplash").redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD);
		Process eclipse = start.start();
		try {
			assertEquals("0\nrunning\n", CliCommandIT.status(REOPENED_PORT));
			Path log = workspace.resolve(".metadata/.log");
			// The log exists only once something was logged. The check fails only when the log
			// exists and holds that message.
			assertFalse(Files.exists(log) && Files.readString(log).contains("Workbench has not been created yet"));
		} finally {
			eclipse.destroy();
			// Bounded so that a child which ignores destroy holds the test for at most 60 seconds.
			eclipse.waitFor(60, TimeUnit.SECONDS);
		}
	}

	/**
	 * A fixed port, so it must be free on the machine running the test.
	 */
	private static final String REOPENED_PORT = "45722";
}
