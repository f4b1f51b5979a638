/*
 * Integration tests that run small probe classes inside a running workbench and compare the text
 * each probe returns. Each test hands a nested Callable class to RunningWorkbench.get().inBundle,
 * with a flag for the UI thread, and asserts on the answer string. Results that appear
 * asynchronously go through await, which calls the probe again until its answer matches or a
 * minute passes. The probes share the workspace and the plug-in preference store, and name what
 * they create with PREFIX. CrowdedDirectory builds its project only on its first call, so later
 * polls only read the result.
 */
package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.dvtcommand.OpenPredefinedProjectUtils;
import ro.evvono.dvt.model.floatingwidgets.FMonitorNotificationTracker;
import ro.evvono.dvt.resourcemonitor.preferences.ResourceMonitorPreferencePage;
import ro.evvono.dvt.settings.DVTSConstants;
import ro.evvono.dvt.settings.DVTSManagedCommonTab;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.actions.DynamicBuildButtonsContribution;

/** The plug-in's own start-up jobs, the settings project, the DVT_ENV paths and the resource monitor. */
class FoundationJobsIT {

	/**
	 * Prefix of the projects and the launch configuration the probes create, so they do not clash
	 * with the workspace's own content.
	 */
	private static final String PREFIX = "FoundationJobsIT_";

	/** Waits (outside the UI thread) until the probe answers the expected text; returns the last answer. */
	private static String await(Class<? extends Callable<String>> probe, boolean uiThread, String expected) throws Exception {
		// Returned as it is when the deadline passes, so a failed assertion shows the last answer
		// rather than a bare timeout.
		String answer = null;
		// The 500 ms sleep is the loop's update step, so it runs only after an unmatched answer; a
		// 60 s deadline gives about 120 tries.
		for (long deadline = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < deadline; Thread.sleep(500)) {
			// Each try is a fresh probe call, so a probe polled here must stand being called many
			// times.
			answer = RunningWorkbench.get().inBundle(probe, uiThread);
			if (expected.equals(answer)) {
				break;
			}
		}
		return answer;
	}

	/**
	 * The UI part of the start ran to its end: the tool bar it fills is there, and the status bar shows the version
	 * beside the licence state.
	 */
	public static class StartedUi implements Callable<String> {
		@Override
		public String call() {
			IToolBarManager build = DVTUiUtils.getToolbarManager(DynamicBuildButtonsContribution.TOOLBAR_ID);
			// Three space-separated parts: whether initialization is done, whether the build tool
			// bar holds more than one item, and the version label text; a missing label gives
			// "null", which never matches.
			return DVTPlugin.getDefault().isPluginInitializationDone() + " " + (build != null && build.getItems().length > 1)
					+ " " + versionLabel(DVTUiUtils.getTrimToolbarParent(DVTUiUtils.getActiveWorkbenchShell()));
		}

		/**
		 * Depth-first search for the label whose tooltip is "DVT Version"; returns the first one
		 * found, or null.
		 */
		private static String versionLabel(Control control) {
			if (control instanceof Label && "DVT Version".equals(control.getToolTipText())) {
				return ((Label) control).getText();
			}
			// A control that is not a Composite has no children, so the empty array ends the
			// recursion there.
			for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
				String text = versionLabel(child);
				if (text != null) {
					return text;
				}
			}
			return null;
		}
	}

	@Test
	void theStartSequenceRunsToItsEnd() throws Exception {
		// The version part must equal the string form of the bundle's version.
		String expected = "true true " + RunningWorkbench.get().bundle("ro.evvono.dvt").getVersion();
		// Run in the UI thread because the probe reads widgets.
		assertEquals(expected, await(StartedUi.class, true, expected));
	}

	/** The DVT-Settings project shows the user settings directory as its linked folder "user". */
	public static class SettingsProject implements Callable<String> {
		@Override
		public String call() {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DVT-Settings");
			IFolder user = project.getFolder("user");
			// The last part is null when the folder has no location, so the answer cannot match
			// "true true true".
			return project.isOpen() + " " + user.isLinked() + " "
					+ (user.getLocation() == null ? null : user.getLocation().toFile().equals(new File(DVTSConstants.DVT_USER_SETTINGS)));
		}
	}

	/** A new launch configuration of DVT is kept in the user settings, through the DVT-Settings project. */
	public static class ManagedLaunchConfiguration implements Callable<String> {
		@Override
		public String call() throws Exception {
			// A configuration with no container; where it is stored is left to setDefaults, and
			// the test expects the user folder of the settings project.
			ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("ro.evvono.dvt.launch.DVTGenericLaunchConfigurationType")
					.newInstance(null, PREFIX + "launch");
			new DVTSManagedCommonTab().setDefaults(configuration);
			ILaunchConfiguration saved = configuration.doSave();
			try {
				// The workspace path and the file on disk must both point into the user settings,
				// which holds only if the link works.
				return saved.getFile().getFullPath() + " " + new File(DVTSConstants.DVT_USER_SETTINGS, PREFIX + "launch.launch").isFile();
			} finally {
				// Deleted in finally so no configuration is left behind, even when the check
				// throws.
				saved.delete();
			}
		}
	}

	@Test
	void theSettingsProjectLinksTheUserSettings() throws Exception {
		// Polled first; the launch check runs only once the settings project answers as expected.
		assertEquals("true true true", await(SettingsProject.class, false, "true true true"));
		assertEquals("/DVT-Settings/user/" + PREFIX + "launch.launch true",
				RunningWorkbench.get().inBundle(ManagedLaunchConfiguration.class, false));
	}

	/** A folder linked below ${DVT_ENV-HOME} lies in the directory of the environment variable HOME. */
	public static class EnvLinkedFolder implements Callable<String> {
		@Override
		public String call() throws Exception {
			// create throws if the project already exists, so this probe runs once per workspace.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "env");
			project.create(null);
			project.open(null);
			IFolder home = project.getFolder("home");
			// The link target is the path variable DVT_ENV-HOME; the test expects it to resolve to
			// the directory in the HOME environment variable.
			home.createLink(new Path("DVT_ENV-HOME"), IResource.NONE, null);
			return home.getLocation() + " " + home.exists();
		}
	}

	@Test
	void aLinkedFolderResolvesTheEnvironmentVariable() throws Exception {
		assertEquals(new File(System.getenv("HOME")).getAbsolutePath() + " true",
				RunningWorkbench.get().inBundle(EnvLinkedFolder.class, false));
	}

	/** The start-up importer opens a project that was put into the (new) workspace directory from outside. */
	public static class ImportAtStart implements Callable<String> {
		@Override
		public String call() throws Exception {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			String name = PREFIX + "imported";
			// The project directory is written with java.io straight into the workspace location,
			// so the workspace learns of it only through the importer.
			File directory = new File(workspace.getRoot().getLocation().toFile(), name);
			directory.mkdirs();
			// The description is only used for its name, which is looked up after the importer
			// ran.
			IProjectDescription description = workspace.newProjectDescription(name);
			Files.writeString(new File(directory, ".project").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<projectDescription><name>" + name + "</name><comment></comment><projects></projects>"
					+ "<buildSpec></buildSpec><natures></natures></projectDescription>\n");
			// Calls earlyStartup on each start-up extension contributed by the ro.evvono.dvt
			// bundle, which runs the importer now.
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
				if ("ro.evvono.dvt".equals(element.getContributor().getName())) {
					((IStartup) element.createExecutableExtension("class")).earlyStartup();
				}
			}
			IProject project = workspace.getRoot().getProject(description.getName());
			return project.isOpen() + " " + project.getLocation().toFile().equals(directory);
		}
	}

	@Test
	void theImporterOpensAProjectFoundInTheWorkspaceDirectory() throws Exception {
		assertEquals("true true", RunningWorkbench.get().inBundle(ImportAtStart.class, false));
	}

	/** A predefined project is copied to its target folder, opened as a project, and its file opened in an editor. */
	public static class OpenPredefinedProject implements Callable<String> {
		@Override
		public String call() throws Exception {
			String name = PREFIX + "predefined";
			// Source and target lie in two separate temporary directories, so the last check shows
			// the project lives at the copy, not at the source.
			File source = Files.createTempDirectory("predefined").resolve(name).toFile();
			source.mkdirs();
			Files.writeString(new File(source, ".project").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<projectDescription><name>" + name + "</name><comment></comment><projects></projects>"
					+ "<buildSpec></buildSpec><natures></natures></projectDescription>\n");
			Files.writeString(new File(source, "readme.txt").toPath(), "an example\n");
			File target = new File(Files.createTempDirectory("target").toFile(), name);
			boolean done = OpenPredefinedProjectUtils.performFinishWithNoWizard(target.getPath(), source.getPath(), false, "readme.txt", null);
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			return done + " " + project.isOpen() + " " + project.getLocation().toFile().equals(target) + " "
					+ DVTUiUtils.getActivePage().getActiveEditor().getTitle();
		}
	}

	@Test
	void aPredefinedProjectIsCopiedAndOpened() throws Exception {
		// The UI thread is needed because the probe reads the active editor.
		assertEquals("true true true readme.txt", RunningWorkbench.get().inBundle(OpenPredefinedProject.class, true));
	}

	/** The resource monitor flags a directory of a DVT project that holds more entries than its threshold. */
	public static class CrowdedDirectory implements Callable<String> {
		@Override
		public String call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "monitor");
			// Setup runs only on the first call; later polls only read the count the monitor
			// produced.
			if (!project.exists()) {
				project.create(null);
				project.open(null);
				IFolder crowded = project.getFolder("crowded");
				crowded.create(true, true, null);
				// Five files against a threshold of 3 make one crowded folder, hence the expected
				// count of 1.
				for (int i = 0; i < 5; i++) {
					Files.createFile(new File(crowded.getLocation().toFile(), "f" + i + ".v").toPath());
				}
				// The files were made through java.io, so a refresh is needed before the workspace
				// lists them.
				crowded.refreshLocal(IResource.DEPTH_ONE, null);
				IProjectDescription description = project.getDescription();
				// These natures make the project one that the monitor looks at.
				description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature", "ro.evvono.dvt.pfnature" });
				project.setDescription(description, null);
				// the monitor scans again when its settings change
				IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
				store.setValue("ro.evvono.dvt.RESOURCE_MONITOR_ENABLE", true);
				store.setValue("ro.evvono.dvt.RESOURCE_MONITOR_THRESHOLD", 3);
			}
			return String.valueOf(FMonitorNotificationTracker.INSTANCE.getDirtyResources(project).size());
		}
	}

	@Test
	void theResourceMonitorFlagsACrowdedDirectory() throws Exception {
		// Polled because the monitor's scan does not finish at once.
		assertEquals("1", await(CrowdedDirectory.class, false, "1"));
	}

	/**
	 * A target breakpoint not bound to a line matches a workbench breakpoint only when all attributes agree; one the
	 * target leaves out matches the workbench default.
	 */
	public static class BreakpointMatch implements Callable<String> {
		@Override
		public String call() throws Exception {
			// Attribute names, matched by position with the values given to createXMLMessage.
			String[] any = { "kind", "src_line", "src_path" };
			// Line -1 and an empty path describe a breakpoint not bound to a line.
			XMLMessage noCommand = XMLMessage.createXMLMessage("breakpoint", "", any, new String[] { "b_any", "-1", "" });
			noCommand.addAttribute("condition", "a == 1");
			XMLMessage noSuspend = XMLMessage.createXMLMessage("breakpoint", "", any, new String[] { "b_any", "-1", "" });
			noSuspend.addAttribute("command", "stop at x");
			noSuspend.addAttribute("condition", "a == 1");
			noSuspend.addAttribute("evaluate", "");
			noSuspend.addAttribute("condition_enabled", "false");
			// The expected answer pairs the first constructor argument with the command attribute
			// and the second with the condition.
			LineBreakpoint other = new LineBreakpoint("", "b == 2", null);
			LineBreakpoint same = new LineBreakpoint("", "a == 1", null);
			LineBreakpoint stop = new LineBreakpoint("stop at x", "a == 1", null);
			try {
				// Expected "false true true": other differs in its condition, same matches a
				// message with no command, and stop matches one with an empty evaluate and
				// condition_enabled false.
				return other.equals(noCommand) + " " + same.equals(noCommand) + " " + stop.equals(noSuspend);
			} finally {
				// Deleted in finally so the created breakpoints do not stay behind.
				other.delete();
				same.delete();
				stop.delete();
			}
		}
	}

	@Test
	void aTargetBreakpointMatchesOnlyAnEqualBreakpoint() throws Exception {
		assertEquals("false true true", RunningWorkbench.get().inBundle(BreakpointMatch.class, false));
	}

	/**
	 * The resource monitor's preference page with text that is no number in one combo, then a valid number typed in
	 * the other: answers whether the page is valid and its error, for each order.
	 */
	public static class MonitorPageWithAnInvalidCombo implements Callable<String> {
		@Override
		public String call() {
			StringBuilder out = new StringBuilder();
			// Round 0 puts "ab" in the first combo and "5" in the second; round 1 swaps them, so
			// the valid entry comes in each position in turn.
			for (int invalid = 0; invalid < 2; invalid++) {
				// A new shell and page each round keep the first round's state out of the second;
				// the shell is disposed at the end of the round.
				Shell shell = new Shell();
				ResourceMonitorPreferencePage page = new ResourceMonitorPreferencePage();
				page.init(null);
				page.createControl(shell);
				List<Combo> combos = combos(page.getControl(), new ArrayList<>());
				combos.get(invalid).setText("ab");
				combos.get(1 - invalid).setText("5");
				// Appends "isValid error;" for the round, e.g. "false 'ab' is not a valid
				// number!;".
				out.append(page.isValid()).append(' ').append(page.getErrorMessage()).append(';');
				shell.dispose();
			}
			return out.toString();
		}

		/**
		 * Collects combos depth-first in creation order; the caller reads indexes 0 and 1, so the
		 * page must hold at least two.
		 */
		private static List<Combo> combos(Control control, List<Combo> into) {
			if (control instanceof Combo) {
				into.add((Combo) control);
			}
			for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
				combos(child, into);
			}
			return into;
		}
	}

	@Test
	void theMonitorPageStaysInvalidWhileACombosTextIsNoNumber() throws Exception {
		// Both rounds must stay invalid with the same error, whichever combo holds the text that
		// is no number.
		assertEquals("false 'ab' is not a valid number!;false 'ab' is not a valid number!;",
				RunningWorkbench.get().inBundle(MonitorPageWithAnInvalidCombo.class, true));
	}
}
