/*
 * Integration tests that run their jobs inside the workbench bundle through
 * RunningWorkbench.get().inBundle and compare the strings each job returns with an expected list.
 * The project jobs (parse, nature and builder, autoconfig, Quartus, Xilinx) run once, in order, in
 * a single call, and their results are cached in a static map that every project test reads by job
 * name. Editor, TclLines and Preferences each run as their own Callable for one test. Projects are
 * made by writing .project and the sources straight to disk under the workspace root and only then
 * creating and opening the project, so the workspace takes the description and files already
 * there.
 */
package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.keys.IBindingService;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.buildconfig.BuildConfigBuilder;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import tcl.lang.TclObject;

/**
 * The build configuration jobs: a project's .dvt/default.build parsed into its invocations with problem markers, the
 * DVT nature and builder, autoconfig and the Quartus and Xilinx imports writing a build configuration, the .build editor, the Tcl
 * file and line tracking, the preference page.
 */
class BuildConfigJobsIT {

	/**
	 * Null until the first project test runs the jobs; it then holds every job's lines for the
	 * rest of the run.
	 */
	private static Map<String, List<String>> projectJobs;

	/** The jobs on projects, run once: each gives the lines it is checked by. */
	private static synchronized Map<String, List<String>> projectJobs() throws Exception {
		// Only the first caller runs ProjectJobs, and the method is synchronized so concurrent
		// tests wait for it. If the run throws, the field stays null and the next test runs the
		// jobs again.
		if (projectJobs == null) {
			projectJobs = RunningWorkbench.get().inBundle(ProjectJobs.class, false);
		}
		return projectJobs;
	}

	public static class ProjectJobs implements Callable<Map<String, List<String>>> {

		/**
		 * Nature elements, pasted as they are into the natures element of a written .project;
		 * DVT_VLOG names the DVT nature followed by the Verilog one.
		 */
		private static final String VLOG = "<nature>ro.evvono.vlogdt.VlogNature</nature>";
		private static final String DVT_VLOG = "<nature>ro.evvono.dvt.dvtnature</nature>" + VLOG;

		/**
		 * A project with the given files (path, text, path, text...) whose .project names the given natures, as a project
		 * made where the Verilog language plug-in is installed (here it is not, so its nature is only named).
		 */
		static IProject project(String name, String natures, String... files) throws Exception {
			// The project handle exists before any resource does; the disk folder under the
			// workspace root is made by hand.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			java.nio.file.Path dir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve(name);
			Files.createDirectories(dir);
			// The .project is written before create(null), so create takes this description from
			// disk, natures included, rather than writing a fresh one.
			Files.writeString(dir.resolve(".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>" + name
					+ "</name><natures>" + natures + "</natures></projectDescription>\n");
			// The files come in path/text pairs, so i steps by 2; ("a.sv", "", "inc/x.svh", "")
			// writes two files and makes the inc folder first.
			for (int i = 0; i < files.length; i += 2) {
				java.nio.file.Path file = dir.resolve(files[i]);
				Files.createDirectories(file.getParent());
				Files.writeString(file, files[i + 1]);
			}
			project.create(null);
			project.open(null);
			return project;
		}

		/**
		 * Keeps the text after the last slash, with backslashes counted as slashes;
		 * "C:\\p\\files.f" gives "files.f", and text with no slash is kept whole because
		 * lastIndexOf gives -1.
		 */
		private static String name(Object path) {
			String text = String.valueOf(path);
			return text.substring(text.replace('\\', '/').lastIndexOf('/') + 1);
		}

		private static List<String> markers(IProject project, String type) throws CoreException {
			List<String> result = new ArrayList<>();
			for (IMarker marker : project.findMarkers(type, true, IResource.DEPTH_INFINITE)) {
				// Each marker reads "resource:line: message"; a marker with no line shows -1, and
				// the project location is cut from the message so the text does not depend on
				// where the workspace lives.
				result.add(marker.getResource().getName() + ":" + marker.getAttribute(IMarker.LINE_NUMBER, -1) + ": "
						+ marker.getAttribute(IMarker.MESSAGE, "").replace(project.getLocation() + "/", ""));
			}
			// Sorted, so the result does not depend on the order the markers were made in.
			result.sort(null);
			return result;
		}

		/** The parse of .dvt/default.build: invocations with their files, incdirs, defines; problems as markers. */
		private static List<String> parse() throws Exception {
			IProject project = project("bcjobs-parse", DVT_VLOG,
					".dvt/default.build", "+dvt_init+dvt\n" + "-f files.f\n" + "+incdir+inc\n" + "+define+WIDTH=8\n"
							+ "-y libdir +libext+.v\n" + "top.sv\n" + "-f self.f\n" + "-f missing.f\n" + "+dvt_no_such_directive\n"
							+ "+dvt_init+dvt\n" + "-work lib2 second.sv\n",
					"files.f", "a.sv\n+incdir+inc2\n", "self.f", "-f self.f\nb.sv\n", "top.sv", "", "a.sv", "", "b.sv", "",
					"second.sv", "", "inc/x.svh", "", "inc2/y.svh", "", "libdir/c.v", "");
			// The invocations are read right after this call, while the problem markers appear
			// later, from a job.
			BuildConfigManager.parse(project, true);
			BuildConfigBuilder.reportProblems(project, false);
			List<String> result = new ArrayList<>();
			for (Invocation invocation : BuildConfigManager.getInvocations(project)) {
				StringBuilder line = new StringBuilder(invocation.getLine() + " " + invocation.getLibName() + ":");
				for (BuildConfigProperty p : invocation.getProperties()) {
					// Only some property kinds are printed: those up to LIBDIR and argument file
					// calls; the expected list shows them as 0 (file), 1 (define), 2 (incdir), 3
					// (libext), 4 (libdir) and 12 (argument file).
					if (p.getKind() <= BuildConfigProperty.LIBDIR || p.getKind() == BuildConfigProperty.CMD_FILE_CALL) {
						// A define prints name/value, so +define+WIDTH=8 gives "1=WIDTH/8"; every
						// other kind prints only the last segment of its value.
						line.append(' ').append(p.getKind()).append('=')
								.append(p.getKind() == BuildConfigProperty.DEFINE ? p.getName() + "/" + p.getValue() : name(p.getValue()));
					}
				}
				result.add(line.toString());
			}
			// the markers are made by a job
			for (int i = 0; i < 40 && markers(project, "ro.evvono.dvt.BuildConfigProblemMarker").isEmpty(); i++) {
				// Polls every 250 ms, at most 40 times (10 s), and goes on with whatever markers
				// exist, possibly none.
				Thread.sleep(250);
			}
			result.addAll(markers(project, "ro.evvono.dvt.BuildConfigProblemMarker"));
			return result;
		}

		/**
		 * The DVT nature puts the DVT builder on the project; its build clears the build configuration markers and stops at
		 * the licence check, before the parse.
		 */
		private static List<String> natureAndBuilder() throws Exception {
			// The project starts with the Verilog nature alone; adding the DVT nature through
			// setDescription is what puts the builder into the build spec read just below.
			IProject project = project("bcjobs-build", VLOG, ".dvt/default.build", "+dvt_bad\n");
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { "ro.evvono.vlogdt.VlogNature", "ro.evvono.dvt.dvtnature" });
			project.setDescription(description, null);
			List<String> result = new ArrayList<>();
			for (ICommand command : project.getDescription().getBuildSpec()) {
				result.add(command.getBuilderName());
			}
			// A marker made before the build; the expected "[]" shows the build removed it, and
			// the null invocations show the build never parsed.
			project.createMarker("ro.evvono.dvt.BuildConfigProblemMarker");
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			result.add(markers(project, "ro.evvono.dvt.BuildConfigProblemMarker") + " " + BuildConfigManager.getInvocations(project));
			// the power format nature is one of the language natures a user switches on
			IProject pf = ResourcesPlugin.getWorkspace().getRoot().getProject("bcjobs-pf");
			pf.create(null);
			pf.open(null);
			// The nature is switched on through its contributor rather than by a written .project.
			NatureContributors.getContributor(LanguageKind.PF).activateNature(pf);
			// Prints the nature ids, the number of builders and whether .project on disk matches
			// the workspace after the change.
			result.add(Arrays.toString(pf.getDescription().getNatureIds()) + " " + pf.getDescription().getBuildSpec().length + " "
					+ pf.getFile(".project").isSynchronized(IResource.DEPTH_ZERO));
			return result;
		}

		/**
		 * The full parse of a project whose build configuration is +dvt_init_auto: the lines of the build configuration
		 * autoconfig wrote (comments left out), then the library and name of each file the parse took from it.
		 */
		private static List<String> autoconfig(IProject project) throws Exception {
			// The parse runs autoconfig because the build file holds only +dvt_init_auto;
			// autoconfig writes its result to .dvt/default.build.auto.1, read below.
			BuildConfigManager.parse(project, true);
			// The canonical location with a trailing separator is cut from each line so the
			// written paths read relative to the project, as in "rtl/top.sv".
			String location = project.getLocation().toFile().getCanonicalPath() + File.separator;
			List<String> result = new ArrayList<>();
			for (String line : Files.readAllLines(project.getLocation().append(".dvt/default.build.auto.1").toFile().toPath())) {
				// Blank lines and lines starting with # or // are skipped, so only directives and
				// file names are compared.
				if (!line.isBlank() && !line.startsWith("#") && !line.startsWith("//")) {
					result.add(line.replace(location, ""));
				}
			}
			for (Invocation invocation : BuildConfigManager.getInvocations(project)) {
				for (BuildConfigProperty p : invocation.getProperties()) {
					// Only file properties are listed, each as library and file name, as in "work
					// top.sv".
					if (p.getKind() == BuildConfigProperty.PATH) {
						result.add(invocation.getLibName() + " " + name(p.getValue()));
					}
				}
			}
			return result;
		}

		/** Autoconfig scans a folder of sources. */
		private static List<String> autoconfig() throws Exception {
			// tb/pkg.sv includes defs.svh, which lives in tb/inc; the expected list shows
			// autoconfig adding +incdir+tb/inc for it.
			return autoconfig(project("bcjobs-auto", DVT_VLOG, ".dvt/default.build", "+dvt_init_auto\n",
					"rtl/top.sv", "module top; sub u(); endmodule\n", "rtl/sub.sv", "module sub; endmodule\n",
					"tb/pkg.sv", "package pkg; `include \"defs.svh\"\nendpackage\n", "tb/inc/defs.svh", "`define X 1\n"));
		}

		/** A Quartus project at the compilation root: its settings files are read through Tcl. */
		private static List<String> quartus() throws Exception {
			// The .qip names its file through [file join $::quartus(qip_path) "ip.sv"], so Tcl has
			// to evaluate it for ip/ip.sv to appear; the VHDL file is given library lib1, which
			// shows up as its own -work section.
			return autoconfig(project("bcjobs-quartus", DVT_VLOG, ".dvt/default.build", "+dvt_init_auto\n",
					"top.qpf", "PROJECT_REVISION = \"top\"\n",
					"top.qsf", "set_global_assignment -name TOP_LEVEL_ENTITY top\n"
							+ "set_global_assignment -name VERILOG_FILE rtl/top.v\n"
							+ "set_global_assignment -name VHDL_FILE -library lib1 rtl/e.vhd\n"
							+ "set_global_assignment -name QIP_FILE ip/ip.qip\n",
					"ip/ip.qip", "set_global_assignment -name SYSTEMVERILOG_FILE [file join $::quartus(qip_path) \"ip.sv\"]\n",
					"rtl/top.v", "module top; endmodule\n", "rtl/e.vhd", "entity e is end;\n", "ip/ip.sv", "module ip; endmodule\n"));
		}

		/** A Xilinx ISE project at the compilation root: its project file is read. */
		private static List<String> xilinx() throws Exception {
			// The .xise lists one Verilog file and a top instance path of /top, which the expected
			// list shows as "-top top".
			return autoconfig(project("bcjobs-xilinx", DVT_VLOG, ".dvt/default.build", "+dvt_init_auto\n",
					"proj.xise", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<project xmlns=\"http://www.xilinx.com/XMLSchema\" xmlns:xil_pn=\"http://www.xilinx.com/XMLSchema\">\n"
							+ " <files><file xil_pn:name=\"src/top.v\" xil_pn:type=\"FILE_VERILOG\"/></files>\n"
							+ " <properties><property xil_pn:name=\"Implementation Top Instance Path\" xil_pn:value=\"/top\"/></properties>\n"
							+ "</project>\n",
					"src/top.v", "module top; endmodule\n"));
		}

		@Override
		public Map<String, List<String>> call() throws Exception {
			// as in the workbench's own threads, Jacl (the Quartus import) finds its classes through the context class loader
			ClassLoader context = Thread.currentThread().getContextClassLoader();
			// The loader is set for the whole run and put back in finally, so the calling thread
			// gets its own loader back even when a job throws.
			Thread.currentThread().setContextClassLoader(DVTTclInterp.class.getClassLoader());
			try {
				// Insertion order keeps the jobs in the order they ran; each job uses its own
				// project name, so none sees another's files.
				Map<String, List<String>> jobs = new LinkedHashMap<>();
				jobs.put("parse", parse());
				jobs.put("natureAndBuilder", natureAndBuilder());
				jobs.put("autoconfig", autoconfig());
				jobs.put("quartus", quartus());
				jobs.put("xilinx", xilinx());
				return jobs;
			} finally {
				Thread.currentThread().setContextClassLoader(context);
			}
		}
	}

	@Test
	void aProjectsBuildFileIsParsedWithProblemMarkers() throws Exception {
		// The expected defines wrealZState and wrealXState appear in each invocation though the
		// build file never names them.
		assertEquals(List.of("1 work: 12=default.build",
				"1 work: 12=files.f 0=a.sv 2=inc2 2=inc 1=WIDTH/8 4=libdir 3=v 0=top.sv 12=self.f 0=b.sv 1=wrealZState/0 1=wrealXState/0",
				"10 lib2: 0=second.sv 1=wrealZState/0 1=wrealXState/0",
				"default.build:8: BUILD_CONFIG: The specified location does not exist: missing.f",
				"default.build:9: BUILD_CONFIG: Unknown directive: +dvt_no_such_directive",
				"self.f:1: BUILD_CONFIG: Argument file self.f already specified at line 7 in file .dvt/default.build",
				"self.f:1: BUILD_CONFIG: Infinite Recursion Detected"), projectJobs().get("parse"));
	}

	@Test
	void theDvtNatureAddsTheBuilderWhoseBuildStopsAtTheLicenceCheck() throws Exception {
		// Three entries: the builder the DVT nature adds, the cleared markers with no invocations,
		// and the power format project's natures, builder count and sync state.
		assertEquals(List.of("ro.evvono.dvt.MixedLangBuilder", "[] null", "[ro.evvono.dvt.pfnature, org.eclipse.dltk.tcl.core.nature] 1 true"),
				projectJobs().get("natureAndBuilder"));
	}

	@Test
	void autoconfigWritesTheBuildConfigurationOfAFolder() throws Exception {
		assertEquals(List.of("+dvt_init", "+incdir+tb/inc", "rtl/sub.sv", "rtl/top.sv", "tb/pkg.sv", "work sub.sv", "work top.sv",
				"work pkg.sv"), projectJobs().get("autoconfig"));
	}

	@Test
	void aQuartusProjectIsImportedThroughTcl() throws Exception {
		assertEquals(List.of("-top top", "+dvt_prepend_init", "+dvt_ext_map+VHDL_93+.vhd+.vhdl",
				"+dvt_ext_map+SystemVerilog+.v+.vh+.vp+.vs+.vsh+.v95+.v95p+.sv+.svh+.svp+.svi+.sva", "+libext+.v+.sv",
				"-y $QUARTUS_ROOTDIR/eda/sim_lib", "+dvt_init -work work", "rtl/top.v", "+dvt_init -work lib1", "rtl/e.vhd",
				"+dvt_init -work work", "ip/ip.sv", "work top.v", "lib1 e.vhd", "work ip.sv"), projectJobs().get("quartus"));
	}

	@Test
	void aXilinxProjectIsImported() throws Exception {
		assertEquals(List.of("-top top", "+dvt_init+questa.vlog -work work", "+dvt_ext_unmap_all",
				"+dvt_ext_unmapped_syntax+Verilog_2001", "src/top.v", "work top.v"), projectJobs().get("xilinx"));
	}

	/**
	 * The .build editor: highlighting, the help of a directive on hover, Ctrl+/ toggling a comment, content assist, Open
	 * File on an argument file, the quick reference help.
	 */
	public static class Editor implements Callable<List<String>> {
		@Override
		public List<String> call() throws Exception {
			// The editor project is written to disk before create, like the project jobs'
			// projects.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bcjobs-editor");
			java.nio.file.Path dir = project.getWorkspace().getRoot().getLocation().toFile().toPath().resolve("bcjobs-editor");
			// The last line, +dvt_init_a, has no newline, so content assist at the end of the
			// document completes that prefix; the expected proposals are +dvt_init_altera and
			// +dvt_init_auto.
			String text = "# a comment\n+incdir+inc\n-f files.f\n+dvt_init_a";
			Files.createDirectories(dir.resolve(".dvt"));
			Files.writeString(dir.resolve(".dvt/default.build"), text);
			Files.writeString(dir.resolve("files.f"), "top.sv\n");
			project.create(null);
			project.open(null);
			// Parses the build configuration before the editor opens it.
			BuildConfigManager.parse(project, false);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart part = IDE.openEditor(page, project.getFile(".dvt/default.build"));
			List<String> result = new ArrayList<>();
			result.add(part.getClass().getSimpleName());
			BCEditor editor = (BCEditor) part;
			StyledText widget = editor.testGetSourceViewer().getTextWidget();
			// Offset 2 is inside "# a comment"; the check passes only if the comment has its own
			// colour, different from the directive's.
			StyleRange comment = widget.getStyleRangeAtOffset(2);
			StyleRange directive = widget.getStyleRangeAtOffset(text.indexOf("+incdir"));
			result.add("highlighted " + (comment != null && directive != null && comment.foreground != null
					&& !comment.foreground.equals(directive.foreground)));

			org.eclipse.jface.text.ITextHover hover = editor.testGetTextHover(IDocument.DEFAULT_CONTENT_TYPE);
			// The hover region is asked for at the start of "incdir", and its help must mention
			// "include".
			String help = hover.getHoverInfo(editor.testGetSourceViewer(), hover.getHoverRegion(editor.testGetSourceViewer(), text.indexOf("incdir")));
			result.add("hover " + (help != null && help.contains("include")));

			IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			IBindingService bindings = PlatformUI.getWorkbench().getService(IBindingService.class);
			result.add(bindings.getBestActiveBindingFormattedFor(BCEditor.TOGGLE_COMMENT));
			IHandlerService handlers = editor.getSite().getService(IHandlerService.class);
			editor.getSelectionProvider().setSelection(new TextSelection(document, text.indexOf("+incdir"), 0));
			handlers.executeCommand(BCEditor.TOGGLE_COMMENT, null);
			result.add(document.get(document.getLineOffset(1), document.getLineLength(1)).trim());
			handlers.executeCommand(BCEditor.TOGGLE_COMMENT, null);
			result.add(document.get(document.getLineOffset(1), document.getLineLength(1)).trim());

			ICompletionProposal[] proposals = editor.testGetContentAssistant().getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE)
					.computeCompletionProposals(editor.testGetSourceViewer(), document.getLength());
			for (ICompletionProposal proposal : proposals) {
				result.add(proposal.getDisplayString());
			}
			// Open File on an argument file name opens it in the .build editor too
			editor.getSelectionProvider().setSelection(new TextSelection(document, text.indexOf("files.f") + 2, 0));
			handlers.executeCommand(BCEditor.OPEN_FILE, null);
			IEditorPart opened = page.getActiveEditor();
			result.add(opened.getClass().getSimpleName() + " " + opened.getEditorInput().getName());
			// Closed without saving so the .build editor becomes active again below.
			page.closeEditor(opened, false);
			// the quick reference link writes the help of the active build configuration and opens it
			page.activate(editor);
			// The event's text "HELP" is what a click on the link's HELP anchor carries.
			Event click = new Event();
			click.text = "HELP";
			helpLink(widget.getShell()).notifyListeners(SWT.Selection, click);
			IEditorPart helpEditor = page.getActiveEditor();
			result.add(helpEditor.getEditorInput().getName() + " " + ((BCEditor) helpEditor).getDocumentProvider()
					.getDocument(helpEditor.getEditorInput()).get().contains("+dvt_init_auto"));
			page.closeEditor(helpEditor, false);
			page.closeEditor(editor, false);
			return result;
		}

		/**
		 * Depth-first through the shell's controls; returns the first visible, undisposed Link
		 * whose text contains "HELP", or null when none is found.
		 */
		private static Link helpLink(Composite parent) {
			for (Control child : parent.getChildren()) {
				Link link = child instanceof Link l && l.getText().contains("HELP") ? l
						: child instanceof Composite c ? helpLink(c) : null;
				if (link != null && !link.isDisposed() && link.isVisible()) {
					return link;
				}
			}
			return null;
		}
	}

	@Test
	void theBuildEditorHighlightsTogglesCommentsAndProposes() throws Exception {
		assertEquals(List.of("BCEditor", "highlighted true", "hover true", "Ctrl+/", "//+incdir+inc", "+incdir+inc", "+dvt_init_altera",
				"+dvt_init_auto", "BCEditor files.f", "default.build.help true"), RunningWorkbench.get().inBundle(Editor.class, true));
	}

	/**
	 * Commands of a Tcl script know the file and line they come from (sourced files, procs, continued lines, return);
	 * an error becomes a problem at the file and line of the command that raised it.
	 */
	public static class TclLines implements Callable<List<String>> {

		/**
		 * A Tcl interpreter that records instead of building: each "rec" command and each problem
		 * becomes one line in seen.
		 */
		private static class Interp extends DVTTclInterp {
			final List<String> seen = new ArrayList<>();
			final IProject project;

			Interp(IProject project) {
				// Built with null for the superclass's one argument; the project comes from
				// getProject below.
				super(null);
				this.project = project;
			}

			@Override
			protected boolean validateInitialConditions() {
				// Returning true lets every script be evaluated.
				return true;
			}

			@Override
			protected void addCommands() {
				// "rec" logs the script file, the line DVTTclInterp gives its first word, and all
				// its words; "rec c \\\n  d" gives "top.tcl:5:rec c d".
				createCommand("rec", (i, argv) -> {
					StringBuilder words = new StringBuilder();
					for (TclObject word : argv) {
						words.append(word).append(' ');
					}
					seen.add(new File(scriptFile).getName() + ":" + getLine(argv[0]) + ":" + words.toString().trim());
				});
			}

			@Override
			protected void postEvalScriptActions() {
			}

			@Override
			protected void addTCLProblem(String message, int lineNumber, String fileName) {
				// A problem is recorded with its file name and line, as "problem bad.tcl:2: boom".
				seen.add("problem " + new File(fileName).getName() + ":" + lineNumber + ": " + message);
			}

			@Override
			public IProject getProject() {
				return project;
			}

			@Override
			public int getBuildKind() {
				return 0;
			}

			@Override
			public boolean isDebugMode() {
				return false;
			}

			@Override
			public void handleException(Exception e, String scriptFile, int scriptLine, String command) {
			}
		}

		@Override
		public List<String> call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bcjobs-tcl");
			project.create(null);
			project.open(null);
			java.nio.file.Path dir = project.getLocation().toFile().toPath();
			Files.writeString(dir.resolve("inc.tcl"), "rec inc\n");
			Files.writeString(dir.resolve("top.tcl"), "rec a\n" + "proc p {} {\n" + "  rec b\n" + "}\n" + "rec c \\\n  d\n"
					+ "\n" + "p; source inc.tcl\n" + "return\n" + "rec never\n");
			// error stops the script, so the "rec never" after it is not recorded.
			Files.writeString(dir.resolve("bad.tcl"), "rec x\n\nerror boom\nrec never\n");
			// as in the workbench's own threads, Jacl finds its classes through the context class loader
			ClassLoader context = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(DVTTclInterp.class.getClassLoader());
			try {
				// One interpreter evaluates both scripts in turn, so seen collects the lines of
				// both in order.
				Interp interp = new Interp(project);
				interp.evalDVTScript("top.tcl", dir.toString(), project);
				interp.evalDVTScript("bad.tcl", dir.toString(), project);
				return interp.seen;
			} finally {
				Thread.currentThread().setContextClassLoader(context);
			}
		}
	}

	@Test
	void tclCommandsKnowTheirFileAndLine() throws Exception {
		assertEquals(List.of("top.tcl:1:rec a", "top.tcl:5:rec c d", "top.tcl:8:rec b", "inc.tcl:1:rec inc", "bad.tcl:1:rec x",
				"problem bad.tcl:2: boom"), RunningWorkbench.get().inBundle(TclLines.class, false));
	}

	/** The build preference page: a delay that is not a positive number makes it invalid; OK stores the values. */
	public static class Preferences implements Callable<List<String>> {
		/**
		 * Depth-first; returns the first Combo found, which on this page is the build delay.
		 */
		private static Combo combo(Control control) {
			if (control instanceof Combo) {
				return (Combo) control;
			}
			if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					Combo found = combo(child);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}

		@Override
		public List<String> call() throws Exception {
			PreferenceManager manager = PlatformUI.getWorkbench().getPreferenceManager();
			IPreferenceNode node = null;
			// Walks every node in pre-order to find the page by its id.
			for (IPreferenceNode n : manager.getElements(PreferenceManager.PRE_ORDER)) {
				if (n.getId().equals("ro.evvono.dvt.ui.buildconfig.preferences.BCGeneralPage")) {
					node = n;
				}
			}
			List<String> result = new ArrayList<>();
			// A new Shell serves only as the parent of the page's controls and is disposed at the
			// end.
			Shell shell = new Shell();
			node.createPage();
			org.eclipse.jface.preference.PreferencePage page = (org.eclipse.jface.preference.PreferencePage) node.getPage();
			page.createControl(shell);
			Combo delay = combo(page.getControl());
			// "0" is not positive, so the page turns invalid with its error message.
			delay.setText("0");
			result.add(page.isValid() + " " + page.getErrorMessage());
			// "7" is valid, performOk succeeds, and the expected result shows 7 stored under
			// TRIGGER_AUTOBUILD_VALUE in the plug-in's preference store.
			delay.setText("7");
			result.add(page.isValid() + " " + page.performOk() + " "
					+ DVTPlugin.getDefault().getPreferenceStore().getInt("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE"));
			page.dispose();
			shell.dispose();
			return result;
		}
	}

	@Test
	void thePreferencePageChecksAndStoresTheBuildDelay() throws Exception {
		assertEquals(List.of("false Build automatic time must be valid, positive number!", "true true 7"),
				RunningWorkbench.get().inBundle(Preferences.class, true));
	}
}
