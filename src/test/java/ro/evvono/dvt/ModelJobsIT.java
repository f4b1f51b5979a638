package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.preproc.Diff_Match_Patch;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.statistics.StatisticsPreferenceDialog;
import ro.evvono.dvt.statistics.StatisticsPreferenceModel;
import ro.evvono.dvt.statistics.StatisticsPreferenceParser;
import ro.evvono.dvt.statistics.StatisticsUtilProviderBase;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandler;

/**
 * The model's jobs in the running workbench: the DVT builder on a project, problem waivers read from the
 * project's waivers file, the constraint solver and the preprocessing diff inside the bundle, the project
 * statistics settings, and the model's commands. What needs a language plug-in (elements to build,
 * elaborate, simulate or explore) is left out.
 */
class ModelJobsIT {

	/**
	 * Full build of a DVT project without a language plug-in: the build configuration step stops at the
	 * licence check (the licence client refuses), so nothing is compiled; the builder reports it (a
	 * "Nothing compiled" warning that opens the default build configuration it writes) and ends the build.
	 */
	public static class FullBuild implements Callable<String> {
		@Override
		public String call() throws Exception {
			List<String> done = new ArrayList<>();
			IBuildDoneListener listener = (reason, name) -> done.add(reason + " " + name);
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ModelJobsIT_build");
			project.create(null);
			project.open(null);
			// as the new project wizard does: no warning for the first (automatic) build
			project.setSessionProperty(DVTStartupConstants.QN_DVT_FIRST_BUILD_AFTER_CREATION, true);
			IProjectDescription description = project.getDescription();
			// the power format nature is this bundle's own language nature
			description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature", "ro.evvono.dvt.pfnature" });
			project.setDescription(description, null);
			// Setting the natures starts an automatic build; waiting for it before the listener is
			// added keeps its done event out of the result, which expects the full build alone.
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);

			DVTMixedLangModelManager.getInstance().addBuildDoneListener(listener);
			// The build runs as a job so that, once joined, the job's status stands for the
			// build's outcome.
			Job build = Job.create("full build", monitor -> {
				project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
			});
			build.schedule();
			build.join();
			// Removed only after join, so the full build's event is in, and no later build can add
			// one.
			DVTMixedLangModelManager.getInstance().removeBuildDoneListener(listener);
			// The warning dialog opens on its own, so it is waited for and closed before the
			// editors are inspected.
			String warning = closeShell("Nothing compiled");
			StringBuilder editors = new StringBuilder();
			// Workbench pages and editor references are reached in the UI thread.
			Display.getDefault().syncExec(() -> {
				for (IEditorReference ref : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences()) {
					// Editors are matched by the file they adapt to, so editors of other files
					// stay open.
					if (project.getFile(".dvt/default.build").equals(input(ref).getAdapter(IFile.class))) {
						editors.append(ref.getTitle());
						// false: closed without a save prompt.
						ref.getPage().closeEditors(new IEditorReference[] { ref }, false);
					}
				}
			});
			// Only the "+" lines of the written build configuration are kept, e.g.
			// "[+dvt_init_auto]" in the expected result.
			return build.getResult().isOK() + " " + done + " " + project.getPersistentProperty(IDVTConstants.PROJECT_BUILT)
					+ "\n" + warning + "\n" + new String(project.getFile(".dvt/default.build").getContents().readAllBytes()).lines()
					.filter(l -> l.startsWith("+")).toList() + " " + editors;
		}

		/**
		 * PartInitException is checked and the syncExec runnable cannot throw it, so it is
		 * rethrown unchecked.
		 */
		static IEditorInput input(IEditorReference ref) {
			try {
				return ref.getEditorInput();
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Message of the dialog with that title that names the project, closed; waits for it up to 10 s. */
		static String closeShell(String title) throws InterruptedException {
			StringBuilder text = new StringBuilder();
			// At most 100 tries 100 ms apart, about 10 s; it stops once a message is found and
			// returns "" if the dialog never comes.
			for (int i = 0; i < 100 && text.length() == 0; i++) {
				Thread.sleep(100);
				Display.getDefault().syncExec(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						// JFace windows keep themselves as their shell's data. labels() runs only
						// when title and window match, and only a dialog naming the project is
						// closed.
						if (title.equals(shell.getText()) && shell.getData() instanceof Window && labels(shell, text)) {
							((Window) shell.getData()).close();
						}
					}
				});
			}
			return text.toString();
		}

		/**
		 * Depth first. Only the first matching label's text is appended; a composite holding it
		 * appends nothing more and stops the search.
		 */
		private static boolean labels(org.eclipse.swt.widgets.Composite parent, StringBuilder text) {
			for (Control c : parent.getChildren()) {
				// && binds tighter than ||: a matching label, or a composite that holds one.
				if (c instanceof org.eclipse.swt.widgets.Label && ((org.eclipse.swt.widgets.Label) c).getText().contains("[ModelJobsIT_build]")
						|| c instanceof org.eclipse.swt.widgets.Composite && labels((org.eclipse.swt.widgets.Composite) c, text)) {
					text.append(c instanceof org.eclipse.swt.widgets.Label ? ((org.eclipse.swt.widgets.Label) c).getText() : "");
					return true;
				}
			}
			return false;
		}
	}

	@Test
	void fullBuildOfADvtProjectStopsAtTheLicenceAndReportsNothingCompiled() throws Exception {
		assertEquals("true [FULL_BUILD_SUCCESS ModelJobsIT_build] PROJECT_BUILT\nNo source files were compiled for project [ModelJobsIT_build]\n[+dvt_init_auto] default.build",
				RunningWorkbench.get().inBundle(FullBuild.class, false));
	}

	/**
	 * Problem waivers: the project's .dvt/waivers.xml, read when the user reapplies the waivers, changes
	 * the severity of the problems it matches (INFO, or DISABLED: no marker) and leaves the others; a
	 * malformed file is refused and the problems get their own severities back.
	 */
	public static class Waivers implements Callable<String> {
		@Override
		public String call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ModelJobsIT_waivers");
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature" });
			project.setDescription(description, null);
			project.getFolder("rtl").create(true, true, null);
			IFile top = project.getFile("rtl/top.sv");
			top.create(new ByteArrayInputStream("module top;\nendmodule\n".getBytes()), true, null);
			// problems as a build reports them (the build configuration parser, here refused by the licence)
			String path = top.getLocation().toOSString();
			DVTProblemManager problems = DVTProblemManager.getInstance();
			problems.reportProblem(new DVTProblem(project, DVTProblemKinds.BUILDCONFIG_WARNING, path, true, 1, "unused signal clk"));
			problems.reportProblem(new DVTProblem(project, DVTProblemKinds.BUILDCONFIG_WARNING, path, true, 1, "unused signal rst"));
			problems.reportProblem(new DVTProblem(project, DVTProblemKinds.BUILDCONFIG_ERROR, path, true, 2, "missing port data"));
			// The problems become markers only when the category's UI updater runs.
			DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.BUILDCONFIG.getId()).update(project);
			String before = markers(top, 3);

			project.getFolder(".dvt").create(true, true, null);
			IFile waivers = project.getFile(".dvt/waivers.xml");
			// "clk" matches by path and message and becomes INFO; "ports" is DISABLED, so "missing
			// port data" loses its marker; "unused signal rst" matches neither.
			waivers.create(new ByteArrayInputStream(("<?xml version=\"1.0\"?>\n<waivers>\n"
					+ "\t<waiver name=\"clk\" severity=\"INFO\">\n\t\t<match path=\"*/rtl/*\" message=\"*clk*\"/>\n\t</waiver>\n"
					+ "\t<waiver name=\"ports\" severity=\"DISABLED\">\n\t\t<match message=\"*port*\"/>\n\t</waiver>\n"
					+ "</waivers>\n").getBytes()), true, null);
			reapply(project);
			// Two, not three: a DISABLED problem has no marker.
			String after = markers(top, 2);

			// The <waiver> element is never closed, so the file is not well formed.
			waivers.setContents(new ByteArrayInputStream("<waivers>\n<waiver severity=\"INFO\">\n</waivers>\n".getBytes()), true, false, null);
			reapply(project);
			// This dialog is matched by title only, and the title is what is returned.
			String invalid = closeShell("Invalid Compile Waivers");
			return before + "\n" + after + "\n" + invalid + "\n" + markers(top, 3);
		}

		private static void reapply(IProject project) throws InterruptedException {
			// The handler runs in the UI thread; the loop then waits up to 10 s while a "Reapply
			// Waivers" job is known.
			Display.getDefault().syncExec(() -> ReapplyWaiversHandler.reapplyWaivers(project));
			for (int i = 0; i < 100 && java.util.Arrays.stream(Job.getJobManager().find(null)).anyMatch(j -> j.getName().equals("Reapply Waivers")); i++) {
				Thread.sleep(100);
			}
		}

		/** Line, severity and message of the markers of the file, once there are that many (10 s at most). */
		private static String markers(IFile file, int count) throws Exception {
			// Keyed by message and sorted, so the string does not depend on marker order; two
			// markers with one message would show as one.
			TreeMap<String, String> found = new TreeMap<>();
			// Cleared on every try so removed markers do not linger; after 10 s what was found is
			// returned, and the assertion shows the mismatch.
			for (int i = 0; i < 100; i++) {
				found.clear();
				for (IMarker m : file.findMarkers("ro.evvono.dvt.ProblemMarker", true, IResource.DEPTH_ZERO)) {
					// Defaults "", 0 and -1 stand for a missing attribute.
					found.put(m.getAttribute(IMarker.MESSAGE, ""), m.getAttribute(IMarker.LINE_NUMBER, 0) + ":"
							+ m.getAttribute(IMarker.SEVERITY, -1));
				}
				if (found.size() == count) {
					break;
				}
				Thread.sleep(100);
			}
			return found.toString();
		}

		static String closeShell(String title) throws InterruptedException {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 100 && text.length() == 0; i++) {
				Thread.sleep(100);
				Display.getDefault().syncExec(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						if (title.equals(shell.getText()) && shell.getData() instanceof Window) {
							text.append(title);
							((Window) shell.getData()).close();
						}
					}
				});
			}
			return text.toString();
		}
	}

	@Test
	void waiversOfTheProjectFileChangeTheSeverityOfTheProblemsTheyMatch() throws Exception {
		String[] lines = RunningWorkbench.get().inBundle(Waivers.class, false).split("\n");
		// IMarker severities: 0 info, 1 warning, 2 error
		assertEquals("{missing port data=2:2, unused signal clk=1:1, unused signal rst=1:1}", lines[0]);
		assertEquals("{unused signal clk=1:0, unused signal rst=1:1}", lines[1]);
		assertEquals("Invalid Compile Waivers", lines[2]);
		assertEquals(lines[0], lines[3]);
	}

	/**
	 * The randomisation constraints are solved by the constraint solver library, and the preprocessing diff
	 * by the diff library, both inside the bundle (on its class path, as the interpreter and the editors use
	 * them).
	 */
	public static class SolverAndDiff implements Callable<String> {
		@Override
		public String call() throws Exception {
			XCModel model = new XCModel(() -> false, null);
			// Both are 8-bit, range 0..255.
			IntVariable x = model.intVar("x", false, 8, BigInteger.ZERO, BigInteger.valueOf(255));
			IntVariable y = model.intVar("y", false, 8, BigInteger.ZERO, BigInteger.valueOf(255));
			// 300 needs 9 bits (256 <= 300 < 512); with x, y <= 255 a solution is e.g. 45 + 255.
			x.add(y).eq(model.getCachedConstant(false, 9, BigInteger.valueOf(300))).post();
			// Rules out 150 + 150.
			x.ne(y).post();
			boolean solved = model.getSolver().solve();
			// Summed as int, so 300 does not wrap.
			int sum = x.value().intValue() + y.value().intValue();
			boolean differ = !x.value().equals(y.value());
			Diff_Match_Patch diff = new Diff_Match_Patch();
			// Each distinct line becomes one character, so the diff below works line by line;
			// diff_charsToLines turns it back into lines.
			Diff_Match_Patch.LinesToCharsResult lines = diff.diff_linesToChars("a\nb\nc\n", "a\nc\nd\n");
			List<Diff_Match_Patch.Diff> diffs = diff.diff_main(lines.chars1, lines.chars2, false);
			diff.diff_charsToLines(diffs, lines.lineArray);
			return solved + " " + sum + " " + differ + " " + diffs;
		}
	}

	@Test
	void constraintsAreSolvedAndTextsDiffedInsideTheBundle() throws Exception {
		assertEquals("true 300 true [Diff(EQUAL,\"a\n\"), Diff(DELETE,\"b\n\"), Diff(EQUAL,\"c\n\"), Diff(INSERT,\"d\n\")]",
				RunningWorkbench.get().inBundle(SolverAndDiff.class, false));
	}

	/**
	 * The statistics settings of a project (asked by the Project Statistics command before it collects):
	 * a path filter that does not exist keeps OK disabled; OK saves the settings in the project's
	 * .dvt/.project_statistics, read back by the parser, and the common statistics name the project.
	 */
	public static class StatisticsSettings implements Callable<String> {
		@Override
		public String call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ModelJobsIT_statistics");
			project.create(null);
			project.open(null);
			project.getFolder(".dvt").create(true, true, null);
			project.getFolder("gen").create(true, true, null);
			java.io.File file = project.getLocation().append(".dvt").append(".project_statistics").toFile();
			StatisticsPreferenceDialog dialog = new StatisticsPreferenceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), file, null);
			// open() then returns at once and the test can drive the widgets itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The path filter is the only multi-line text field.
			Text paths = find(dialog.getShell(), Text.class, t -> (t.getStyle() & org.eclipse.swt.SWT.MULTI) != 0);
			Button ok = find(dialog.getShell(), Button.class, b -> b.getText().equals("OK"));
			// setText fires the modify listeners at once, so the OK state read next already
			// reflects the new path.
			paths.setText(project.getLocation().append("nosuch").toOSString());
			boolean refused = ok.isEnabled();
			// gen exists; the trailing newline leaves an empty last line, which is still accepted.
			paths.setText(project.getLocation().append("gen").toOSString() + "\n");
			boolean accepted = ok.isEnabled();
			find(dialog.getShell(), Button.class, b -> b.getText().startsWith("Collect system information")).setSelection(false);
			// A Selection event stands in for a click; the return code then is 0, Window.OK.
			ok.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			StatisticsPreferenceModel saved = StatisticsPreferenceParser.newParser(file, true).load();
			String common = StatisticsUtilProviderBase.getCommonStatistics(project, saved);
			return refused + " " + accepted + " " + dialog.getReturnCode() + " " + saved.isCollectSystemInfo() + " "
					+ saved.isFiltered(project.getLocation().append("gen/a.sv").toOSString()) + " "
					+ saved.isFiltered(project.getLocation().append("rtl/a.sv").toOSString()) + "\n"
					+ common.split("\n")[3];
		}

		/**
		 * First match, depth first, or null.
		 */
		static <T extends Control> T find(org.eclipse.swt.widgets.Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
			for (Control c : parent.getChildren()) {
				if (type.isInstance(c) && test.test(type.cast(c))) {
					return type.cast(c);
				}
				if (c instanceof org.eclipse.swt.widgets.Composite) {
					T found = find((org.eclipse.swt.widgets.Composite) c, type, test);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}

	@Test
	void statisticsSettingsAreValidatedSavedAndReadBack() throws Exception {
		assertEquals("false true 0 false true false\nProject name : \"ModelJobsIT_statistics\"",
				RunningWorkbench.get().inBundle(StatisticsSettings.class, true));
	}

	/**
	 * The model's commands on the selected project: Run Full Elaboration runs its job (elaborating nothing
	 * without a language plug-in); Performance Exploration opens its dialog (the exploration itself needs the
	 * language plug-ins' contributors). Generate DPI-C Headers needs the VLOG elaboration starter (a language
	 * plug-in): it does nothing here.
	 */
	public static class Commands implements Callable<String> {
		@Override
		public String call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ModelJobsIT_commands");
			project.create(null);
			project.open(null);
			// The commands act on the last selected resource.
			DVTPlugin.getSelectionManager().setLastSelectedResource(project);
			// done() is called on job threads while this thread reads the list.
			List<String> jobs = new java.util.concurrent.CopyOnWriteArrayList<>();
			org.eclipse.core.runtime.jobs.IJobChangeListener listener = new org.eclipse.core.runtime.jobs.JobChangeAdapter() {
				@Override
				public void done(org.eclipse.core.runtime.jobs.IJobChangeEvent event) {
					// System jobs are left out of the result.
					if (!event.getJob().isSystem()) {
						// Severity 0 is IStatus.OK.
						jobs.add(event.getJob().getName() + " " + event.getResult().getSeverity());
					}
				}
			};
			Job.getJobManager().addJobChangeListener(listener);
			run("ro.evvono.dvt.elaboration.FullElabNotificationHandler", false);
			run("ro.evvono.dvt.interpreter.dpi.XVlogGenerateDPICHandler", false);
			// Waits up to 10 s for the elaboration job to end.
			for (int i = 0; i < 100 && jobs.stream().noneMatch(j -> j.startsWith("DVT: Performing")); i++) {
				Thread.sleep(100);
			}
			// Removed before the exploration, so its jobs are not recorded.
			Job.getJobManager().removeJobChangeListener(listener);
			// Asynchronous because the dialog would hold the UI thread in a synchronous call, and
			// closeShell() needs this thread free.
			run("ro.evvono.dvt.exploratory.PerformanceExplorationHandler", true);
			String exploration = closeShell("Performance Exploration");
			// An empty DPI-C part confirms that command scheduled no job.
			return jobs.stream().filter(j -> j.startsWith("DVT: Performing") || j.startsWith("Generate DPI-C")).toList() + " " + exploration;
		}

		static String closeShell(String title) throws InterruptedException {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 100 && text.length() == 0; i++) {
				Thread.sleep(100);
				Display.getDefault().syncExec(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						if (title.equals(shell.getText()) && shell.getData() instanceof Window) {
							text.append(title);
							((Window) shell.getData()).close();
						}
					}
				});
			}
			return text.toString();
		}

		private static void run(String command, boolean async) {
			Runnable r = () -> {
				try {
					ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
					Command c = commands.getCommand(command);
					PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(new ParameterizedCommand(c, null), null);
				} catch (Exception e) {
					throw new IllegalStateException(command, e);
				}
			};
			if (async) {
				Display.getDefault().asyncExec(r);
			} else {
				Display.getDefault().syncExec(r);
			}
		}
	}

	@Test
	void modelCommandsRunOnTheSelectedProject() throws Exception {
		assertEquals("[DVT: Performing full design elaboration... 0] Performance Exploration",
				RunningWorkbench.get().inBundle(Commands.class, false));
	}
}
