package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.buildconfig.DVTPowerFormatKind;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.debug.core.model.DebugUtils;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.ui.breakpoints.ToggleLineBreakpointAdapter;
import ro.evvono.dvt.debug.ui.model.DebugModelPresentation;
import ro.evvono.dvt.dynamicactions.launchconfigs.DynamicLaunchConfigToolbar;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.defaults.QuestaBuilderConfigurationVlog;
import ro.evvono.dvt.launch.ui.DVTLaunchPatternsTab;
import ro.evvono.dvt.memorymonitor.MemoryMonitorPreferencePage;
import ro.evvono.dvt.model.reflection.DummyDesignElement;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFInterp;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.guifilters.DVTMarkerGUIFilterMatcher;
import ro.evvono.dvt.ui.refactor.universal.changes.FileDeletion;
import ro.evvono.dvt.wizards.newproject.NewProjectWizard;

/**
 * The jobs of the tools part in the running workbench: run configurations and external builders (both stop at
 * the licence check), the launch session runner, resource filters, the new project, file and folder wizards, the GUI filters file,
 * breakpoints, the memory monitor preferences, the power format reader and the file deletion of a refactoring.
 */
class ToolsJobsIT {

	/** The result of one job, run inside the running bundle (in its UI thread when asked). */
	private static String job(String name, boolean uiThread) throws Exception {
		System.setProperty("ro.evvono.dvt.ToolsJobsIT.job", name);
		return RunningWorkbench.get().inBundle(Job.class, uiThread);
	}

	/** Runs the job named by the system property ro.evvono.dvt.ToolsJobsIT.job inside the running bundle. */
	public static class Job implements Callable<String> {
		@Override
		public String call() throws Exception {
			return switch (System.getProperty("ro.evvono.dvt.ToolsJobsIT.job")) {
			case "run" -> run();
			case "builder" -> builder();
			case "session" -> session();
			case "toolbar" -> toolbar();
			case "filters" -> filters();
			case "newProject" -> newProject();
			case "newFileAndFolder" -> newFileAndFolder();
			case "breakpoint" -> breakpoint();
			case "memoryMonitorPage" -> memoryMonitorPage();
			case "powerFormat" -> powerFormat();
			case "newGuiFiltersFile" -> newGuiFiltersFile();
			case "fileDeletion" -> fileDeletion();
			default -> throw new IllegalArgumentException();
			};
		}

		/** A stand-in compiler run (stubs/tools/bin/vlog), as the run configuration and the external builder start it. */
		private static final String VLOG = Path.of("stubs/tools/bin/vlog").toAbsolutePath().toString();

		/** A new open project of this workspace holding the given files (path, content pairs). */
		static IProject project(String name, String... files) throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			project.create(null);
			project.open(null);
			for (int i = 0; i < files.length; i += 2) {
				IFile file = project.getFile(files[i]);
				for (int segments = 1; segments < file.getProjectRelativePath().segmentCount(); segments++) {
					IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(segments));
					if (!folder.exists()) {
						folder.create(true, true, null);
					}
				}
				file.create(new ByteArrayInputStream(files[i + 1].getBytes(StandardCharsets.UTF_8)), true, null);
			}
			return project;
		}

		/** All the controls of the given kind under a control, in creation order. */
		static <T extends Control> List<T> controls(Control root, Class<T> kind) {
			List<T> found = new ArrayList<>();
			if (kind.isInstance(root)) {
				found.add(kind.cast(root));
			}
			if (root instanceof Composite composite) {
				for (Control child : composite.getChildren()) {
					found.addAll(controls(child, kind));
				}
			}
			return found;
		}

		/**
		 * The licence stand-in refuses the core feature, so the launch stops in its pre-launch check. (Past the check,
		 * the Questa patterns would link the file and line of each message in the console of the launch.)
		 */
		static String run() throws Exception {
			IProject project = project("ToolsJobsIT-run", "top.sv", "module top;\nendpackage\n", "files.f", "top.sv\n");
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationWorkingCopy config = manager
					.getLaunchConfigurationType("ro.evvono.dvt.launch.DVTGenericLaunchConfigurationType").newInstance(null, "ToolsJobsIT vlog");
			config.setAttribute("ro.evvono.dvt.launch.GENERIC_COMMAND_ATTR", VLOG + " -f files.f");
			config.setAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", project.getName());
			// the Questa patterns ticked on the Filters tab of the run configuration dialog
			Display.getDefault().syncExec(() -> {
				Shell shell = new Shell();
				try {
					DVTLaunchPatternsTab tab = new DVTLaunchPatternsTab();
					tab.setLaunchConfigurationDialog((ILaunchConfigurationDialog) Proxy.newProxyInstance(Job.class.getClassLoader(),
							new Class<?>[] { ILaunchConfigurationDialog.class }, (proxy, method, args) -> null));
					tab.createControl(shell);
					tab.initializeFrom(config);
					Button questa = controls(shell, Button.class).stream().filter(b -> b.getText().equals("Questa")).findFirst().orElseThrow();
					questa.setSelection(true);
					questa.notifyListeners(SWT.Selection, new Event());
					tab.performApply(config);
				} finally {
					shell.dispose();
				}
			});
			String filters = config.getAttribute("ro.evvono.dvt.launch.FILTERS_KIND", "");
			ILaunch launch = config.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
			return "filters " + filters + ", licensed " + DVTPlugin.getDefault().collect().c() + ", processes " + launch.getProcesses().length;
		}

		/** The external builder is added to the project with its configuration, and its build stops at the licence check. */
		static String builder() throws Exception {
			IProject project = project("ToolsJobsIT-builder", ".dvt/default.build", "", "top.sv", "module top;\nendpackage\n", "files.f", "top.sv\n");
			IExternalToolsConfiguration questa = new QuestaBuilderConfigurationVlog();
			questa.setName("ToolsJobsIT vlog");
			questa.setFullCommand(VLOG + " -f files.f");
			questa.setWorkingDir(project.getLocation().toOSString());
			ExternalToolsModelManager.getInstance().saveBuilderConfigs(project, new ArrayList<>(List.of(questa)), List.of());
			boolean added = Arrays.stream(project.getDescription().getBuildSpec())
					.anyMatch(c -> c.getBuilderName().equals("ro.evvono.dvt.DVTExternBuilder"));
			List<IExternalToolsConfiguration> stored = ExternalToolsModelManager.getInstance().getBuilderConfigsWorkingCopy(project, true);
			int launches = DebugPlugin.getDefault().getLaunchManager().getLaunches().length;
			project.build(IncrementalProjectBuilder.FULL_BUILD, "ro.evvono.dvt.DVTExternBuilder", null, new NullProgressMonitor());
			int markers = project.findMarkers("ro.evvono.dvt.ExternalToolsProblemMarker", true, IResource.DEPTH_INFINITE).length;
			return "builder " + added + ", stored " + stored.get(0).getName() + " " + stored.get(0).getFullCommand().endsWith(" -f files.f")
					+ ", new launches " + (DebugPlugin.getDefault().getLaunchManager().getLaunches().length - launches) + ", markers " + markers;
		}

		/** The runner of the "new session" launches is copied out of the plug-in, and its answer to --test is read. */
		static String session() throws Exception {
			for (long deadline = System.currentTimeMillis() + 20_000; !ExternalToolsUtil.HAS_SESSION_SUPPORT
					&& System.currentTimeMillis() < deadline;) {
				Thread.sleep(200);
			}
			String script = ExternalToolsUtil.createRunnerScript();
			return "session " + ExternalToolsUtil.HAS_SESSION_SUPPORT + ", runner "
					+ (script != null && Files.isExecutable(Path.of(script)) && script.endsWith("dvt_launch_session.sh"));
		}

		/** Whether the DVT Run Configurations tool bar shows a button for the named configuration, once the UI settled. */
		private static boolean toolbarShows(String name, boolean expected) throws InterruptedException {
			Display display = Display.getCurrent();
			for (long deadline = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < deadline;) {
				while (display.readAndDispatch()) {
					// run what the launch configuration listener posted
				}
				IToolBarManager toolbar = DVTUiUtils.getToolbarManager(DynamicLaunchConfigToolbar.TOOLBAR_ID);
				if ((toolbar != null && toolbar.find(name) != null) == expected) {
					break;
				}
				Thread.sleep(50);
			}
			IToolBarManager toolbar = DVTUiUtils.getToolbarManager(DynamicLaunchConfigToolbar.TOOLBAR_ID);
			return toolbar != null && toolbar.find(name) != null;
		}

		/** A run configuration saved with "show in tool bar" gets its button, which goes away with the configuration. */
		static String toolbar() throws Exception {
			ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("ro.evvono.dvt.launch.DVTGenericLaunchConfigurationType").newInstance(null, "ToolsJobsIT button");
			config.setAttribute("ro.evvono.dvt.launch.GENERIC_COMMAND_ATTR", VLOG + " -f files.f");
			config.setAttribute("ro.evvono.dvt.launch.CREATE_SHORTCUT", true);
			ILaunchConfiguration saved = config.doSave();
			boolean shown = toolbarShows("ToolsJobsIT button", true);
			saved.delete();
			return "shown " + shown + ", after delete " + toolbarShows("ToolsJobsIT button", false);
		}

		/** DVT resource filters exclude the given project relative paths, and are read back from the project. */
		static String filters() throws Exception {
			IProject project = project("ToolsJobsIT-filters", "sim/work/lib.sv", "", "sim/tb.sv", "", "rtl/top.sv", "");
			ResourceFilterUtils.applyDvtFilters(project, Set.of("sim/work"), false);
			IFolder work = project.getFolder("sim/work");
			for (long deadline = System.currentTimeMillis() + 20_000; work.exists() && System.currentTimeMillis() < deadline;) {
				Thread.sleep(100);
			}
			String filtered = "work " + work.exists() + ", tb " + project.getFile("sim/tb.sv").exists() + ", paths "
					+ ResourceFilterUtils.getFilteredPathsFromProject(project.getLocation().toOSString());
			ResourceFilterUtils.applyDvtFilters(project, Set.of(), false);
			for (long deadline = System.currentTimeMillis() + 20_000; !work.exists() && System.currentTimeMillis() < deadline;) {
				Thread.sleep(100);
			}
			return filtered + "; removed: work " + work.exists() + ", lib " + project.getFile("sim/work/lib.sv").exists();
		}

		/** The New DVT Project wizard, filled in as a user does: a new directory, two language natures. */
		static String newProject() throws Exception {
			Path directory = Files.createTempDirectory("tools-jobs").resolve("ToolsJobsIT-new");
			NewProjectWizard wizard = new NewProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			try {
				Control page = wizard.getPages()[0].getControl();
				controls(page, Text.class).get(0).setText(directory.toString());
				Table natures = controls(page, Table.class).get(0);
				for (TableItem item : natures.getItems()) {
					if (item.getText().equals("Verilog/SystemVerilog Language") || item.getText().equals("UPF/CPF Language")) {
						item.setChecked(true);
						Event check = new Event();
						check.detail = SWT.CHECK;
						check.item = item;
						natures.notifyListeners(SWT.Selection, check);
					}
				}
				Display display = Display.getCurrent();
				for (long until = System.currentTimeMillis() + 1500; System.currentTimeMillis() < until;) {
					if (!display.readAndDispatch()) {
						Thread.sleep(20);
					}
				}
				if (!wizard.canFinish() || !wizard.performFinish()) {
					return "not finished: " + wizard.getPages()[0].getErrorMessage() + " " + wizard.getPages()[0].getMessage();
				}
			} finally {
				dialog.close();
			}
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ToolsJobsIT-new");
			return "open " + project.isOpen() + ", natures " + Arrays.toString(project.getDescription().getNatureIds())
					+ ", builders " + Arrays.stream(project.getDescription().getBuildSpec()).map(c -> c.getBuilderName()).toList()
					+ ", default.build " + project.getFile(".dvt/default.build").exists() + ", location "
					+ project.getLocation().toFile().toPath().equals(directory);
		}

		/** The New File and New Folder commands open their wizards on the selected folder. */
		private static String execute(String command, IResource selected, Runnable inDialog) throws Exception {
			Display display = Display.getCurrent();
			display.timerExec(500, inDialog);
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			IEvaluationContext context = handlers.createContextSnapshot(true);
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(selected));
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			handlers.executeCommandInContext(ParameterizedCommand.generateCommand(commands.getCommand(command), null), null, context);
			return command.substring(command.lastIndexOf('.') + 1);
		}

		private static WizardDialog openWizard() {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.getData() instanceof WizardDialog dialog) {
					return dialog;
				}
			}
			throw new IllegalStateException("no wizard dialog open");
		}

		static String newFileAndFolder() throws Exception {
			IProject project = project("ToolsJobsIT-newfile", "rtl/top.sv", "module top;\nendmodule\n");
			List<String> seen = new ArrayList<>();
			execute("ro.evvono.dvt.wizards.NewFileCommandHandler", project.getFolder("rtl"), () -> {
				WizardDialog dialog = openWizard();
				WizardNewFileCreationPage page = (WizardNewFileCreationPage) dialog.getCurrentPage();
				seen.add("file in " + page.getContainerFullPath());
				page.setFileName("notes.txt");
				press(dialog.getShell(), "Finish");
			});
			execute("ro.evvono.dvt.wizards.NewFolderFileCommandHandler", project.getFolder("rtl"), () -> {
				WizardDialog dialog = openWizard();
				seen.add("folder wizard " + dialog.getCurrentPage().getName());
				dialog.close();
			});
			return String.join(", ", seen) + ", created " + project.getFile("rtl/notes.txt").exists();
		}

		/**
		 * A line breakpoint is set and listed, and deleted again. (Toggling it from the ruler needs the editor of a language
		 * plug-in: ToggleLineBreakpointAdapter works on DVT language editors only.)
		 */
		static String breakpoint() throws Exception {
			IProject project = project("ToolsJobsIT-debug", "top.sv", "module top;\n  initial $display(\"hi\");\nendmodule\n");
			IFile file = project.getFile("top.sv");
			ToggleLineBreakpointAdapter.setBreakpoint(new LineBreakpoint(file, null, null, 2));
			List<String> listed = new ArrayList<>();
			for (IBreakpoint bp : DebugUtils.getAllEBreakpoints()) {
				listed.add(new DebugModelPresentation().getText(bp) + " @" + bp.getMarker().getAttribute("lineNumber", -1));
			}
			boolean deleted = ToggleLineBreakpointAdapter.deleteBreakpoint(file, 2);
			return listed + ", deleted " + deleted + ", left " + DebugUtils.getAllEBreakpoints().length;
		}

		/** The memory monitor preference page stores the warning popup choice, and restores the default. */
		static String memoryMonitorPage() {
			String key = "ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP";
			Shell shell = new Shell();
			try {
				MemoryMonitorPreferencePage page = new MemoryMonitorPreferencePage();
				page.init(PlatformUI.getWorkbench());
				page.createControl(shell);
				Button popup = controls(shell, Button.class).stream().filter(b -> b.getText().equals("Display Memory Warning Popup"))
						.findFirst().orElseThrow();
				boolean initially = popup.getSelection();
				popup.setSelection(false);
				page.performOk();
				boolean stored = DVTPlugin.getDefault().getPreferenceStore().getBoolean(key);
				controls(shell, Button.class).stream().filter(b -> b.getText().contains("Defaults")).findFirst().orElseThrow()
						.notifyListeners(SWT.Selection, new Event());
				page.performOk();
				return initially + " " + stored + " " + DVTPlugin.getDefault().getPreferenceStore().getBoolean(key);
			} finally {
				shell.dispose();
			}
		}

		/**
		 * The UPF reader fills the power format model from a small file. In a build the design tops come from a
		 * language plug-in (the selected tops of the project); here the placeholder design element stands for it, so
		 * the file holds no power domain: a domain's elements are looked up in the elaborated design.
		 */
		static String powerFormat() throws Exception {
			IProject project = project("ToolsJobsIT-upf", "top.upf", String.join("\n",
					"upf_version 2.0",
					"create_supply_port VDD",
					"create_supply_port VSS",
					"create_supply_net VDD",
					"create_supply_net VSS",
					"connect_supply_net VDD -ports VDD", ""));
			String path = project.getFile("top.upf").getLocation().toOSString();
			DVTPFModel model = new DVTPFModel(path, List.of(new DummyDesignElement()), DVTPowerFormatKind.UPF,
					IncrementalProjectBuilder.FULL_BUILD);
			new DVTUPFInterp(model, new NullProgressMonitor()).evalDVTScript(path, project.getLocation().toOSString(), project);
			// the placeholder top has no project, so the reader's console messages went to a build console of no project
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(DVTBuildConsoleRegistry.getConsole(null));
			DVTBuildConsoleRegistry.removeConsole(null);
			List<String> nets = model.getAllSupplyNetInfo().stream().map(DVTPFSupplyNetInfo::getName).sorted().toList();
			return "nets " + nets + ", ports "
					+ (model.getSupplyPortInfo("VDD") != null) + ", version " + model.getUPFVersion();
		}

		/**
		 * New GUI Filters File writes the selected project's .dvt/content_filters.xml and opens it; a second run keeps the
		 * file and says so; with nothing selected the project is picked in the chooser. The file, edited to name a file,
		 * hides that file's problems once the GUI filters are on.
		 */
		static String newGuiFiltersFile() throws Exception {
			// DVT projects, as the new project wizard makes them
			IProject selected = project("ToolsJobsIT-guifilters", ".dvt/default.build", "", "gen/a.sv", "module a;\nendmodule\n");
			IProject chosen = project("ToolsJobsIT-guifilters-chosen", ".dvt/default.build", "");
			for (IProject project : List.of(selected, chosen)) {
				IProjectDescription description = project.getDescription();
				description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature" });
				project.setDescription(description, null);
			}
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			String command = "ro.evvono.dvt.wizards.guifilters.NewGUIFiltersXMLLaunch";
			List<String> seen = new ArrayList<>();
			Runnable finish = () -> whenOpen(shell -> shell.getData() instanceof WizardDialog dialog && dialog.getCurrentPage() == null,
					shell -> press(shell, "Finish"));
			Runnable editor = () -> seen.add("editor " + window.getActivePage().getActiveEditor().getEditorInput().getName()
					+ " of " + window.getActivePage().getActiveEditor().getEditorInput().getAdapter(IFile.class).getProject().getName());
			DVTPlugin.getSelectionManager().setLastSelectedResource(window, selected);
			execute(command, selected, finish);
			editor.run();
			whenOpen(shell -> shell.getText().equals("Content Filters XML File already exists"), shell -> {
				seen.add(shell.getText());
				press(shell, "OK");
			});
			execute(command, selected, finish);
			DVTPlugin.getSelectionManager().resetLastSelectedResource(window);
			whenOpen(shell -> shell.getText().equals("Select Workspace Project") && controls(shell, Table.class).stream()
					.flatMap(table -> Arrays.stream(table.getItems())).anyMatch(item -> item.getText().equals(chosen.getName())), shell -> {
				Table projects = controls(shell, Table.class).get(0);
				projects.setSelection(Arrays.stream(projects.getItems()).map(TableItem::getText).toList().indexOf(chosen.getName()));
				projects.notifyListeners(SWT.Selection, new Event());
				press(shell, "OK");
			});
			execute(command, chosen, finish);
			editor.run();
			window.getActivePage().closeAllEditors(false);

			IFile written = selected.getFile(".dvt/content_filters.xml");
			String text = new String(written.getContents().readAllBytes(), StandardCharsets.UTF_8);
			written.setContents(new ByteArrayInputStream(text.replace("<paths>", "<paths><path_pattern>*/gen/*</path_pattern>")
					.getBytes(StandardCharsets.UTF_8)), true, false, null);
			IMarker problem = selected.getFile("gen/a.sv").createMarker(IMarker.PROBLEM);
			problem.setAttribute(IMarker.MESSAGE, "unused signal x");
			DVTPlugin.getSelectionManager().setLastSelectedResource(window, selected.getFile("gen/a.sv"));
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			handlers.executeCommand(GUIFiltersHandler.COMMAND_ID, null);
			try {
				seen.add("problem " + DVTMarkerGUIFilterMatcher.filterElement(problem));
			} finally {
				handlers.executeCommand(GUIFiltersHandler.COMMAND_ID, null);
			}
			return String.join(", ", seen) + ", written " + chosen.getFile(".dvt/content_filters.xml").exists();
		}

		/** A file deletion whose file is gone when it is performed fails, rather than passing with no undo. */
		static String fileDeletion() throws Exception {
			Path file = Files.writeString(Files.createTempDirectory("tools-jobs").resolve("gone.sv"), "module gone;\nendmodule\n");
			FileDeletion deletion = new FileDeletion(file.toString(), 0);
			Files.delete(file);
			try {
				return "undo " + deletion.perform(new NullProgressMonitor());
			} catch (CoreException e) {
				return "failed " + (e.getStatus().getSeverity() == IStatus.ERROR);
			}
		}

		/** Acts on the shell that the test picks as soon as it is open (a dialog opened by what runs next). */
		private static void whenOpen(Predicate<Shell> which, Consumer<Shell> action) {
			Display display = Display.getCurrent();
			display.timerExec(200, new Runnable() {
				int tries;

				@Override
				public void run() {
					Shell shell = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && which.test(s)).findFirst().orElse(null);
					if (shell != null) {
						action.accept(shell);
					} else if (tries++ < 100) {
						display.timerExec(200, this);
					}
				}
			});
		}

		private static void press(Shell shell, String button) {
			controls(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(button)).findFirst().orElseThrow()
					.notifyListeners(SWT.Selection, new Event());
		}
	}

	@Test
	void aGenericRunConfigurationStopsAtTheLicenceCheck() throws Exception {
		assertEquals("filters Questa,, licensed false, processes 0",
				job("run", false));
	}

	@Test
	void anExternalBuilderIsAddedAndItsBuildStopsAtTheLicenceCheck() throws Exception {
		assertEquals("builder true, stored ToolsJobsIT vlog true, new launches 0, markers 0",
				job("builder", false));
	}

	@Test
	void theLaunchSessionRunnerIsFoundAndAnswers() throws Exception {
		assertEquals("session true, runner true", job("session", false));
	}

	@Test
	void aRunConfigurationShownInTheToolBarGetsItsButton() throws Exception {
		assertEquals("shown true, after delete false", job("toolbar", true));
	}

	@Test
	void resourceFiltersAreAppliedToAProject() throws Exception {
		assertEquals("work false, tb true, paths [sim/work]; removed: work true, lib true",
				job("filters", false));
	}

	@Test
	void theNewProjectWizardCreatesAProjectWithTheDvtNature() throws Exception {
		assertEquals("open true, natures [ro.evvono.dvt.dvtnature, ro.evvono.vlogdt.VlogNature, ro.evvono.dvt.pfnature, "
				+ "org.eclipse.dltk.tcl.core.nature], builders [ro.evvono.dvt.MixedLangBuilder], default.build true, location true",
				job("newProject", true));
	}

	@Test
	void theNewFileAndFolderCommandsOpenTheirWizards() throws Exception {
		assertEquals("file in /ToolsJobsIT-newfile/rtl, folder wizard newFolderPage1, created true",
				job("newFileAndFolder", true));
	}

	@Test
	void aBreakpointIsSetAndListed() throws Exception {
		assertEquals("[break on line 2 in @top.sv - initial $display(\"hi\"); @2], deleted true, left 0", job("breakpoint", true));
	}

	@Test
	void theMemoryMonitorPreferencePageStoresTheWarningChoice() throws Exception {
		assertEquals("true false true", job("memoryMonitorPage", true));
	}

	/**
	 * In the UI thread: Jacl loads its commands through the thread's context class loader, which the framework sets
	 * to its context finder there (the test thread's is the test class path, which holds another Jacl).
	 */
	@Test
	void theUpfReaderFillsThePowerFormatModel() throws Exception {
		assertEquals("nets [VDD, VSS], ports true, version v2_0", job("powerFormat", true));
	}

	@Test
	void theNewGuiFiltersFileCommandWritesAndOpensTheFiltersFile() throws Exception {
		assertEquals("editor content_filters.xml of ToolsJobsIT-guifilters, Content Filters XML File already exists, "
				+ "editor content_filters.xml of ToolsJobsIT-guifilters-chosen, problem USER_DEFINED, written true",
				job("newGuiFiltersFile", true));
	}

	@Test
	void aFileDeletionWhoseFileIsGoneFails() throws Exception {
		assertEquals("failed true", job("fileDeletion", false));
	}
}
