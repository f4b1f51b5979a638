/*
 * Tests a running Eclipse workbench by sending it probes and checking what they answer. Each
 * public static nested Callable is a probe that RunningWorkbench.get().inBundle runs inside the
 * workbench, on the UI thread when its boolean is true. The probe sums up what it saw as one
 * String, and the @Test methods compare that String with an expected text. Answers that depend on
 * asynchronous work are polled, either with await or with a local deadline loop. Probes and tests
 * share state through workspace projects named with PREFIX and through the system properties
 * UiViewsJobsIT.decorate and UiViewsJobsIT.current, which a test sets before it calls the probe
 * that reads them.
 */
package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.problems.DVTProblemWaiversXMLParser;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.actions.DynamicBuildButtonsContribution;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.decorators.DifferentColorsDecorator;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.RenameFileStatusContextViewer;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.guifilters.DVTMarkerGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet.ViewName;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.namechecker.ConventionStoreUtil;
import ro.evvono.dvt.ui.perspectives.DVTPerspective;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.problems.DVTProblemDecorator;
import ro.evvono.dvt.ui.projectcolors.CalculateNewColorForProjectCommand;
import ro.evvono.dvt.ui.properties.NamingConventionsPrefPage;
import ro.evvono.dvt.ui.reportissue.DVTHeapHistogramCollector;
import ro.evvono.dvt.ui.reportissue.ThreadDumpCollectorConstants;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarInfoNotification;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarNotificationManager;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesMembersView;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesView;
import ro.evvono.dvt.ui.views.trace.connections.ITraceConnectionsContributor;

/** The views, perspectives, tool bar, filters, conventions, colours, problems, report-issue and terminal jobs of the UI. */
class UiViewsJobsIT {

	/**
	 * Every project the probes create is named with this prefix, for example PREFIX + "build"
	 * gives "UiViewsJobsIT_build". The tests can therefore name the same project the probe made,
	 * and probes don't collide with each other's projects.
	 */
	private static final String PREFIX = "UiViewsJobsIT_";

	/** Waits (outside the UI thread) until the probe answers the expected text; returns the last answer. */
	private static String await(Class<? extends Callable<String>> probe, boolean uiThread, String expected) throws Exception {
		// This stays null only if no round ran; the loop makes its first call at once because the
		// deadline lies 60 s ahead.
		String answer = null;
		// Polls every 500 ms for up to 60 s, so about 120 rounds at most. The sleep sits in the
		// update clause, so it only runs after a mismatch; the break skips it once the answer
		// matches.
		for (long deadline = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < deadline; Thread.sleep(500)) {
			// Each round asks the workbench to run the probe class again, on the UI thread when
			// uiThread is true.
			answer = RunningWorkbench.get().inBundle(probe, uiThread);
			// Calling equals on expected rather than on answer tolerates a probe that answers
			// null. On time-out the last mismatched answer is returned, so the caller's
			// assertEquals shows what was actually seen.
			if (expected.equals(answer)) {
				break;
			}
		}
		return answer;
	}

	/**
	 * Answers "true" once the plugin reports that its initialization is done. Several tests poll
	 * this first with await, off the UI thread, before they touch plugin state.
	 */
	public static class Started implements Callable<String> {
		@Override
		public String call() {
			// String.valueOf turns the boolean into "true" or "false", the exact text await
			// compares against.
			return String.valueOf(DVTPlugin.getDefault().isPluginInitializationDone());
		}
	}

	/** The labels of the build buttons the DVT tool bar shows, in the DVT and in the DVT Slim perspective. */
	public static class BuildButtons implements Callable<String> {
		@Override
		public String call() throws Exception {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// Shows the DVT perspective first so that shown reads its tool bar, then the Slim one,
			// and finally the DVT one again so that later probes find it active.
			PlatformUI.getWorkbench().showPerspective(DVTPerspective.ID, window);
			String dvt = shown(window);
			PlatformUI.getWorkbench().showPerspective("ro.evvono.dvt.ui.perspectives.DVTSlimPerspective", window);
			String slim = shown(window);
			PlatformUI.getWorkbench().showPerspective(DVTPerspective.ID, window);
			return dvt + " | " + slim;
		}

		/**
		 * Reads the tool bar twice: whether its model element is visible, and the tooltips of the
		 * SWT items it currently renders. A sample result is "true [Set Current Build
		 * Configuration, Rebuild Project]".
		 */
		private static String shown(IWorkbenchWindow window) {
			// Looks the tool bar up in the window's application model by TOOLBAR_ID under the
			// window's MWindow. The cast assumes the element found is a tool bar.
			MToolBar model = (MToolBar) window.getService(EModelService.class).find(DynamicBuildButtonsContribution.TOOLBAR_ID,
					window.getService(MWindow.class));
			// The manager gives the SWT items as actually rendered. Tooltips are read rather than
			// item text because the first item's text carries the configuration name (see
			// BuildConfigurationButton).
			ToolBarManager manager = (ToolBarManager) DVTUiUtils.getToolbarManager(window, DynamicBuildButtonsContribution.TOOLBAR_ID);
			List<String> items = new ArrayList<>();
			for (ToolItem item : manager.getControl().getItems()) {
				items.add(item.getToolTipText());
			}
			// The format is the visibility flag, a space, then the list's toString of the
			// tooltips.
			return model.isVisible() + " " + items;
		}
	}

	/** A DVT project with a build configuration file, selected in the Project Explorer; answers the selected project. */
	public static class SelectBuildProject implements Callable<String> {
		@Override
		public String call() throws Exception {
			// The project outlives the call. The existence check lets await call this probe again
			// and again, and lets the report-issue test select the same project later.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "build");
			if (!project.exists()) {
				project.create(null);
				project.open(null);
				IProjectDescription description = project.getDescription();
				// Giving the project the DVT nature id is what makes it a DVT project for the
				// plug-in.
				description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature" });
				project.setDescription(description, null);
				// The .dvt folder has to exist before the file inside it can be created.
				project.getFolder(".dvt").create(true, true, null);
				// With this single build file present, the test expects the first build button to
				// read " default " once this project is the selected one.
				project.getFile(".dvt/default.build").create(new ByteArrayInputStream("+incdir+.\n".getBytes()), true, null);
			}
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Selecting the project in the Project Explorer is what the plugin's selection manager
			// records. The update may not be immediate, which is why the test polls this probe.
			IViewPart explorer = page.showView(org.eclipse.ui.IPageLayout.ID_PROJECT_EXPLORER);
			((org.eclipse.ui.part.ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
			IProject selected = DVTPlugin.getSelectionManager().getLastSelectedProject();
			// Answers null while no project has been recorded yet, so await keeps polling.
			return selected == null ? null : selected.getName();
		}
	}

	/** The text of the first build button: the active build configuration of the selected project. */
	public static class BuildConfigurationButton implements Callable<String> {
		@Override
		public String call() {
			// Unlike shown, this looks the manager up without passing a window.
			ToolBarManager manager = (ToolBarManager) DVTUiUtils.getToolbarManager(DynamicBuildButtonsContribution.TOOLBAR_ID);
			// Item 0 is the first build button; the expected text includes the spaces around the
			// configuration name.
			return manager.getControl().getItem(0).getText();
		}
	}

	/**
	 * The DVT perspective is expected to show four build buttons and the Slim perspective two,
	 * with both tool bars visible. The selected project then sets the first button's text.
	 */
	@Test
	void theBuildButtonsShowInTheMainToolBar() throws Exception {
		// The wait runs off the UI thread (false), which leaves the UI thread free to finish
		// startup.
		assertEquals("true", await(Started.class, false, "true"));
		RunningWorkbench eclipse = RunningWorkbench.get();
		assertEquals("true [Set Current Build Configuration, Rebuild Project, Rebuild Project (Internal Builder), Rebuild Project (External Builders)]"
				+ " | true [Set Current Build Configuration, Rebuild Project]", eclipse.inBundle(BuildButtons.class, true));
		assertEquals(PREFIX + "build", await(SelectBuildProject.class, true, PREFIX + "build"));
		// Polled, because the button text follows the selection only after the selection manager
		// has seen it.
		assertEquals(" default ", await(BuildConfigurationButton.class, true, " default "));
	}

	/**
	 * Opens each view of the part: the view class that opens and the hints its empty filter boxes show. (The Design
	 * Hierarchy view is left out: on a DVT project that no full build has reached it fails with RestoreFailedException,
	 * see the ui-views report.)
	 */
	public static class ViewHints implements Callable<String> {
		@Override
		public String call() throws Exception {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			StringBuilder out = new StringBuilder();
			// Each id is appended to "ro.evvono.dvt.ui.views.". Every view is opened, inspected
			// and hidden before the next one, so only one of them is open at a time.
			for (String id : new String[] { "TypeHierarchyView", "TypesView", "CompileOrderView", "MacrosView", "UVMComponentsHierarchyView", "UVMSequenceTreeView", "CallHierarchyView", "LayersView", "ChecksView", "CoverageView",
					"InspectView", "PowerDomainView", "RefactoringConnectView", "templates.CodeTemplatesView", "DVTDebugView" }) {
				IViewPart view = page.showView("ro.evvono.dvt.ui.views." + id);
				// A TreeSet both sorts and drops duplicate hints. For example, "Filter by:
				// hierarchical name .port" comes before "Filter by: name" in the expected text.
				java.util.Set<String> hints = new java.util.TreeSet<>();
				// The MPart widget is the root control of the view, so walking down from it
				// reaches every filter box the view holds.
				hints((Control) view.getSite().getService(org.eclipse.e4.ui.model.application.ui.basic.MPart.class).getWidget(), hints);
				// The simple class name can differ from the id. The expected text shows
				// UVMComponentsHierarchyView opening as XVMBrowserView, and
				// "templates.CodeTemplatesView" as CodeTemplatesView.
				out.append(view.getClass().getSimpleName()).append(" ").append(hints).append('\n');
				page.hideView(view);
			}
			return out.toString();
		}

		/**
		 * Walks the control tree depth-first and keeps the message of each Text whose message is
		 * not empty. A view with no such box yields [].
		 */
		private static void hints(Control control, java.util.Set<String> hints) {
			if (control instanceof Text && !((Text) control).getMessage().isEmpty()) {
				hints.add(((Text) control).getMessage());
			}
			// A control that is not a Composite contributes an empty array, which ends the
			// recursion at leaves.
			for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
				hints(child, hints);
			}
		}
	}

	@Test
	void theViewsOpenWithTheirFilterHints() throws Exception {
		assertEquals("true", await(Started.class, false, "true"));
		assertEquals("TypeHierarchyView [Filter by: name]\nTypesView [Filter by: hierarchical name .port, Filter by: name]\n"
				+ "CompileOrderView [Filter by: hierarchical name]\nMacrosView [Filter by: name]\n"
				+ "XVMBrowserView [Filter by: name]\nUVMSequenceTreeView [Filter by: hierarchical name]\nCallHierarchyView []\n"
				+ "LayersView [Filter by: name]\nChecksView [Filter by: hierarchical name]\nCoverageView [Filter by: hierarchical name]\n"
				+ "InspectView []\nPowerDomainView [Filter by: hierarchical name]\nRefactoringConnectView [e.g. 7 downto 0, e.g. 7:0]\n"
				+ "CodeTemplatesView [Filter by: name]\nDVTDebugView []\n", RunningWorkbench.get().inBundle(ViewHints.class, true));
	}

	/**
	 * The views that show what a language plug-in contributes open as error parts here: their contributors are
	 * missing (no language plug-in is installed).
	 */
	public static class LanguageViews implements Callable<String> {
		@Override
		public String call() throws Exception {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			List<String> out = new ArrayList<>();
			// Each of these views is expected to open as ErrorViewPart in this workbench; the
			// class name is recorded next to the id.
			for (String id : new String[] { "VerificationHierarchyView", "TraceConnectionsView", "FactoryOverridesView", "ConfigDBView",
					"RegistersView" }) {
				IViewPart view = page.showView("ro.evvono.dvt.ui.views." + id);
				out.add(id + " " + view.getClass().getSimpleName());
				page.hideView(view);
			}
			// Wraps the three XViewsUtils lookups as Callables so one loop can run them all. A
			// contributor that is found is printed through String.valueOf, and a thrown
			// IllegalStateException is recorded by its message.
			for (Callable<?> lookup : List.<Callable<?>>of(XViewsUtils::getXVHContributor, XViewsUtils::getXFactoryOverridesViewContributor,
					XViewsUtils::getXConfigDBViewContributor)) {
				try {
					out.add(String.valueOf(lookup.call()));
				} catch (IllegalStateException e) {
					out.add(e.getMessage());
				}
			}
			// Both generic contributor lookups for VLOG are expected to give null, printed
			// together as "null null".
			out.add(DVTViewContributors.getInstance().getViewContributor(LanguageKind.VLOG, ITraceConnectionsContributor.class) + " "
					+ DVTViewContributors.getInstance().getViewContributor(LanguageKind.VLOG, IRegistersViewContributor.class));
			return String.join("\n", out);
		}
	}

	@Test
	void theLanguageViewsNeedTheirLanguagePlugin() throws Exception {
		assertEquals("VerificationHierarchyView ErrorViewPart\nTraceConnectionsView ErrorViewPart\nFactoryOverridesView ErrorViewPart\n"
				+ "ConfigDBView ErrorViewPart\nRegistersView ErrorViewPart\nVLOG XVH contributor not found\n"
				+ "VLOG Factory Overrides contributor not found!\nVLOG Config DB contributor not found!\nnull null",
				RunningWorkbench.get().inBundle(LanguageViews.class, true));
	}

	/** The DVT and DVT Slim perspectives lay out their views (after a reset, as the user gets them first). */
	public static class Perspectives implements Callable<String> {
		@Override
		public String call() throws Exception {
			// Slim is laid out first and DVT last, so the DVT perspective is the one left active
			// for later probes.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			String slim = layout(window, "ro.evvono.dvt.ui.perspectives.DVTSlimPerspective");
			return slim + " | " + layout(window, DVTPerspective.ID);
		}

		private static String layout(IWorkbenchWindow window, String id) throws Exception {
			IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(id, window);
			// Resetting drops any change made to the layout earlier, so the listed views are the
			// perspective's initial ones.
			page.resetPerspective();
			List<String> views = new ArrayList<>();
			for (org.eclipse.ui.IViewReference reference : page.getViewReferences()) {
				// Shortens the ids. First the "ro.evvono.dvt.ui.views." prefix is removed; then a
				// leading "org.eclipse.ui." is dropped along with an optional "views.",
				// "navigator." or "console.". For example, "org.eclipse.ui.views.ProblemView"
				// becomes "ProblemView" and "org.eclipse.ui.navigator.ProjectExplorer" becomes
				// "ProjectExplorer". Ids from other namespaces stay whole, such as
				// "ro.evvono.dvt.ai.eclipse.AIChat".
				views.add(reference.getId().replace("ro.evvono.dvt.ui.views.", "").replaceAll("^org\\.eclipse\\.ui\\.(views\\.|navigator\\.|console\\.)?", ""));
			}
			// Sorting makes the answer independent of the order in which the page lists its
			// references.
			java.util.Collections.sort(views);
			return page.getPerspective().getLabel() + " " + views;
		}
	}

	@Test
	void theDvtPerspectivesLayOutTheirViews() throws Exception {
		assertEquals("DVT Slim [CallHierarchyView, ChecksView, CompileOrderView, ConsoleView, ContentOutline, CoverageView, InspectView, LayersView, "
				+ "LazyDesignHierarchyView, MacrosView, ProblemView, ProjectExplorer, RefactoringConnectView, TaskList, TraceConnectionsView, "
				+ "TypeHierarchyView, TypesView, UVMComponentsHierarchyView, UVMSequenceTreeView, VerificationHierarchyView, "
				+ "templates.CodeTemplatesView] | DVT [CallHierarchyView, ChecksView, CompileOrderView, ConfigDBView, ConsoleView, ContentOutline, "
				+ "CoverageView, FactoryOverridesView, InspectView, LayersView, LazyDesignHierarchyView, MacrosView, PowerDomainView, ProblemView, "
				+ "ProjectExplorer, RefactoringConnectView, RegistersView, TaskList, TraceConnectionsView, TypeHierarchyView, TypesView, "
				+ "UVMComponentsHierarchyView, UVMSequenceTreeView, VerificationHierarchyView, ro.evvono.dvt.ai.eclipse.AIChat, "
				+ "templates.CodeTemplatesView]", RunningWorkbench.get().inBundle(Perspectives.class, true));
	}

	/**
	 * The project's .dvt/content_filters.xml, once the GUI filters are turned on, hides from the Problems view the
	 * problems of the files it names and keeps the others.
	 */
	public static class GuiFilters implements Callable<String> {
		@Override
		public String call() throws Exception {
			// The project is created without an existence check, so this probe expects a workspace
			// that does not hold it yet.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "filters");
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature" });
			project.setDescription(description, null);
			project.getFolder("gen").create(true, true, null);
			project.getFolder("src").create(true, true, null);
			IFile generated = project.getFile("gen/a.sv");
			generated.create(new ByteArrayInputStream("module a;\nendmodule\n".getBytes()), true, null);
			IFile source = project.getFile("src/b.sv");
			source.create(new ByteArrayInputStream("module b;\nendmodule\n".getBytes()), true, null);
			IMarker hidden = generated.createMarker(IMarker.PROBLEM);
			hidden.setAttribute(IMarker.MESSAGE, "unused signal x");
			IMarker kept = source.createMarker(IMarker.PROBLEM);
			kept.setAttribute(IMarker.MESSAGE, "unused signal y");

			// A syncExec Runnable cannot throw checked exceptions, so a failure of the command is
			// stored here and appended to the answer instead.
			AtomicReference<Exception> failure = new AtomicReference<>();
			// The same toggle runs once to turn the GUI filters on and once more in finally to
			// turn them back off. This assumes filtering starts off, which the expected "true"
			// after the first toggle confirms.
			Runnable toggle = () -> {
				try {
					PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(GUIFiltersHandler.COMMAND_ID, null);
				} catch (Exception e) {
					failure.set(e);
				}
			};
			// Runs the command on the UI thread and waits for it; the probe itself runs off the UI
			// thread.
			Display.getDefault().syncExec(toggle);
			boolean on = GUIFiltersHandler.isFilteringEnabled();
			try {
				project.getFolder(".dvt").create(true, true, null);
				project.getFile(".dvt/content_filters.xml").create(new ByteArrayInputStream(("<?xml version=\"1.0\"?>\n<filters>\n"
						+ "  <filter name=\"generated code\">\n    <views><view name=\"problems\"/></views>\n"
						+ "    <paths><path_pattern>*/gen/*</path_pattern></paths>\n  </filter>\n</filters>\n").getBytes()), true, null);
				// Polls for up to 100 × 100 ms = 10 s until the project's problems-view filters
				// are loaded. On time-out it goes on anyway, and the answers below show the
				// result.
				for (int i = 0; i < 100 && DVTViewManager.getGuiFilters(project, ViewName.PROBLEMS).isEmpty(); i++) {
					Thread.sleep(100);
				}
				// The marker on the gen file is expected to give USER_DEFINED and the one on src
				// to give NOT_FILTERED. A failure is appended only when there is one, which makes
				// the assertion fail with its text.
				return on + " " + DVTMarkerGUIFilterMatcher.filterElement(hidden) + " " + DVTMarkerGUIFilterMatcher.filterElement(kept)
						+ (failure.get() == null ? "" : " " + failure.get());
			} finally {
				// Turning filtering back off in finally leaves the workbench as the other tests
				// expect it, even when this probe fails.
				Display.getDefault().syncExec(toggle);
			}
		}
	}

	@Test
	void theGuiFiltersFileHidesTheProblemsOfTheFilesItNames() throws Exception {
		// Runs off the UI thread (false) because the probe sleeps while it polls and uses syncExec
		// for its own UI work.
		assertEquals("true USER_DEFINED NOT_FILTERED", RunningWorkbench.get().inBundle(GuiFilters.class, false));
	}

	/**
	 * Naming conventions: the project property page lists the default conventions of the project's languages;
	 * checking one and pressing OK saves it in .dvt/naming_conventions.xml and asks for a rebuild.
	 */
	public static class NamingConventions implements Callable<String> {
		@Override
		public String call() throws Exception {
			// a VHDL project, as made where the VHDL language plug-in is installed (here its nature is only named)
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "names");
			// The .project file is written into the project's folder under the workspace root
			// before create, so the project comes up listing both natures.
			java.nio.file.Path dir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve(project.getName());
			java.nio.file.Files.createDirectories(dir.resolve(".dvt"));
			java.nio.file.Files.writeString(dir.resolve(".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>"
					+ project.getName() + "</name><natures><nature>ro.evvono.dvt.dvtnature</nature><nature>ro.evvono.vhdldt.VhdlNature</nature>"
					+ "</natures></projectDescription>\n");
			project.create(null);
			project.open(null);

			// The preference page is made directly, bound to the project through setElement, and
			// rendered into a throwaway Shell that finally disposes.
			NamingConventionsPrefPage page = new NamingConventionsPrefPage();
			page.setElement(project);
			Shell shell = new Shell();
			try {
				page.createControl(shell);
				Table table = find(shell, Table.class);
				TableItem item = table.getItem(0);
				// setChecked changes only the widget. The Selection event with detail CHECK then
				// delivers the change to the page's listeners the way a user's click would.
				item.setChecked(true);
				Event click = new Event();
				click.item = item;
				click.detail = SWT.CHECK;
				table.notifyListeners(SWT.Selection, click);
				// The expected "12 VHDL" means twelve rows, with "VHDL" in the first column of the
				// first row.
				String rows = table.getItemCount() + " " + item.getText(0);
				// Pressing OK should write .dvt/naming_conventions.xml and raise the rebuild
				// prompt that CloseRebuildPrompt later closes.
				page.performOk();
				List<Convention> saved = new ArrayList<>();
				// Reads back what was saved for this project; only the enabled conventions are
				// kept, each as language:name.
				ConventionStoreUtil.loadLocal(saved, project);
				List<String> enabled = new ArrayList<>();
				for (Convention convention : saved) {
					if (convention.getEnabled()) {
						enabled.add(convention.getLanguage() + ":" + convention.getName());
					}
				}
				return rows + " " + project.getFile(".dvt/naming_conventions.xml").exists() + " " + enabled;
			} finally {
				shell.dispose();
			}
		}

		/**
		 * Returns the control itself when it has the wanted type, otherwise the first match found
		 * depth-first among its children, or null when there is none.
		 */
		static <T> T find(Control control, Class<T> type) {
			if (type.isInstance(control)) {
				return type.cast(control);
			}
			for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}

	/** Closes the shell with the given title once it is open; answers its title. */
	public static class CloseRebuildPrompt implements Callable<String> {
		@Override
		public String call() {
			// Only a visible shell with this exact title counts; the first one found is closed.
			// Answering "none" lets await try again.
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && "Naming conventions changed!".equals(shell.getText())) {
					shell.close();
					return "closed";
				}
			}
			return "none";
		}
	}

	@Test
	void aCheckedNamingConventionIsSavedInTheProject() throws Exception {
		assertEquals("12 VHDL true [VHDL:ARCHITECTURE_UPPERCASE_START]", RunningWorkbench.get().inBundle(NamingConventions.class, true));
		// Polled, because the prompt may not be open yet when the probe above returns.
		assertEquals("closed", await(CloseRebuildPrompt.class, true, "closed"));
	}

	/**
	 * The decorations the lightweight decorator named by the system property UiViewsJobsIT.decorate ("id|path,path...")
	 * adds to those resources; "none" until the workbench has created the decorator (on its first decoration).
	 */
	public static class Decorated implements Callable<String> {
		@Override
		public String call() {
			// The property has the form "id|path,path". The "|" is escaped because split takes a
			// regular expression; what[0] is the decorator id and what[1] the comma-separated
			// workspace paths.
			String[] what = System.getProperty("UiViewsJobsIT.decorate").split("\\|");
			org.eclipse.ui.IDecoratorManager decorators = PlatformUI.getWorkbench().getDecoratorManager();
			// This gives null until the workbench has created the decorator; the cast assumes a
			// lightweight decorator.
			org.eclipse.jface.viewers.ILightweightLabelDecorator decorator = (org.eclipse.jface.viewers.ILightweightLabelDecorator) decorators
					.getBaseLabelProvider(what[0]);
			List<String> out = new ArrayList<>();
			for (String path : what[1].split(",")) {
				org.eclipse.core.resources.IResource element = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
				// While the decorator doesn't exist, decorating the first element through the
				// workbench's label decorator gets it created. Answering "none" makes await call
				// this probe again.
				if (decorator == null) {
					decorators.getLabelDecorator().decorateText(element.getName(), element);
					return "none";
				}
				List<String> added = new ArrayList<>();
				// A Proxy stands in for IDecoration and records each call. getDecorationContext is
				// answered with the default context, and every other method returns null.
				decorator.decorate(element, (IDecoration) java.lang.reflect.Proxy.newProxyInstance(IDecoration.class.getClassLoader(),
						new Class<?>[] { IDecoration.class }, (proxy, method, args) -> {
							if (method.getName().equals("getDecorationContext")) {
								return org.eclipse.jface.viewers.DecorationContext.DEFAULT_CONTEXT;
							}
							// Records the method name, then " " plus the second argument when
							// there is more than one argument, then the RGB for setForegroundColor
							// with a Color. For example, addOverlay(descriptor, 2) gives
							// "addOverlay 2", and a black foreground gives "setForegroundColor RGB
							// {0, 0, 0}".
							added.add(method.getName() + (args.length > 1 ? " " + args[1] : "")
									+ (args[0] instanceof Color && method.getName().equals("setForegroundColor") ? " " + ((Color) args[0]).getRGB() : ""));
							return null;
						}));
				// Produces one bracketed list per path, joined with spaces, for example
				// "[addOverlay 2] [addOverlay 2] []".
				out.add(added.toString());
			}
			return String.join(" ", out);
		}
	}

	/**
	 * Project colours: "Next Project Color" on a selected project is disabled while the preference is off; with it
	 * on, it gives the project a colour (kept in the preferences) that the project decorator paints, and "Restore
	 * Project Color" takes it back.
	 */
	public static class ProjectColors implements Callable<String> {
		@Override
		public String call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "colors");
			IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			// A context snapshot with the project as the current selection lets the commands see
			// the project selected without touching the UI selection.
			IEvaluationContext context = handlers.createContextSnapshot(false);
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project));
			// The probe has two phases, chosen by whether the project exists. The first call
			// creates the project and gives it a colour; the next call restores it.
			if (!project.exists()) {
				project.create(null);
				project.open(null);
				IProjectDescription description = project.getDescription();
				description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature", "ro.evvono.dvt.pfnature" });
				project.setDescription(description, null);
				// With the perProjectColors preference off, the command is expected to throw
				// NotEnabledException. If it runs anyway, the probe answers "ran" and the test
				// fails.
				try {
					handlers.executeCommandInContext(ParameterizedCommand.generateCommand(
							commands.getCommand(CalculateNewColorForProjectCommand.COMMAND_ID), null), null, context);
					return "ran";
				} catch (NotEnabledException e) {
					// Turns the preference on and runs the command again. The answer says whether
					// the project's name is now a key of the custom colour map, so the expected
					// answer is "disabled true".
					store.setValue("perProjectColors", true);
					handlers.executeCommandInContext(ParameterizedCommand.generateCommand(
							commands.getCommand(CalculateNewColorForProjectCommand.COMMAND_ID), null), null, context);
					return "disabled " + PrefConst.getAllCustomColorsForProjects().containsKey(project.getName());
				}
			}
			try {
				handlers.executeCommandInContext(ParameterizedCommand.generateCommand(commands.getCommand("ro.evvono.dvt.ui.RestoreColorToDefaultCommand"),
						null), null, context);
				// The negation gives true once the project's name is gone from the map.
				return "restored " + !PrefConst.getAllCustomColorsForProjects().containsKey(project.getName());
			} finally {
				// The preference is reset only in the second phase. The first phase leaves it on,
				// so the decorator can paint the colour between the two calls.
				store.setToDefault("perProjectColors");
			}
		}
	}

	@Test
	void projectColoursAreGivenPaintedAndRestored() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		assertEquals("disabled true", eclipse.inBundle(ProjectColors.class, true));
		// The leading "/" makes the path resolve from the workspace root in findMember.
		System.setProperty("UiViewsJobsIT.decorate", DifferentColorsDecorator.ID + "|/" + PREFIX + "colors");
		assertEquals("[setBackgroundColor, setForegroundColor RGB {0, 0, 0}]", await(Decorated.class, true, "[setBackgroundColor, setForegroundColor RGB {0, 0, 0}]"));
		// The project exists now, so this second call takes the restore branch.
		assertEquals("restored true", eclipse.inBundle(ProjectColors.class, true));
	}

	/**
	 * Problems: the problem decorator marks a file with an error and its folder and project; "Edit Waivers..."
	 * creates the project's .dvt/waivers.xml from its template (a waivers file without waivers) and opens it.
	 */
	public static class ProblemsAndWaivers implements Callable<String> {
		@Override
		public String call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "problems");
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature" });
			project.setDescription(description, null);
			project.getFolder("rtl").create(true, true, null);
			IFile file = project.getFile("rtl/top.sv");
			file.create(new ByteArrayInputStream("module top;\nendmodule\n".getBytes()), true, null);
			// Only the file gets an error marker. The test expects its folder to be marked as
			// well, and the .project file to get nothing.
			IMarker marker = file.createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);

			List<String> out = new ArrayList<>();

			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			IFile waivers = project.getFile(".dvt/waivers.xml");
			// The .dvt folder is created here, but waivers.xml is not; the command is expected to
			// create it.
			project.getFolder(".dvt").create(true, true, null);
			// The filePath parameter is the waivers file's full workspace path, for example
			// "/UiViewsJobsIT_problems/.dvt/waivers.xml".
			handlers.executeCommand(ParameterizedCommand.generateCommand(commands.getCommand("org.eclipse.ui.views.problems.editDVTProblemWaivers"),
					java.util.Map.of("filePath", waivers.getFullPath().toString())), null);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// The name of the active editor's input should be "waivers.xml"; null means no editor
			// opened.
			out.add(page.getActiveEditor() == null ? null : page.getActiveEditor().getEditorInput().getName());
			// The parser reads the file from its file-system location. A file with no waivers
			// gives "0 waivers".
			out.add(DVTProblemWaiversXMLParser.newParser(project, waivers.getLocation().toFile(), false).load().size() + " waivers");
			// Closing without saving leaves no editor open for the probes that follow.
			page.closeAllEditors(false);
			return String.join(" ", out);
		}

	}

	@Test
	void problemsAreDecoratedAndTheWaiversFileIsCreated() throws Exception {
		assertEquals("waivers.xml 0 waivers", RunningWorkbench.get().inBundle(ProblemsAndWaivers.class, true));
		String path = "/" + PREFIX + "problems/";
		// Passes three paths: the file, its folder, and the project's .project file, which serves
		// as an element that is expected to get no decoration.
		System.setProperty("UiViewsJobsIT.decorate", DVTProblemDecorator.ID + "|" + path + "rtl/top.sv," + path + "rtl," + path + ".project");
		assertEquals("[addOverlay 2] [addOverlay 2] []", await(Decorated.class, true, "[addOverlay 2] [addOverlay 2] []"));
	}

	/** The report-issue collectors: a heap histogram, then a thread dump, each kept in its own zip file. */
	public static class Collectors implements Callable<String> {
		@Override
		public String call() throws Exception {
			// The current project is taken before the collectors run. Its name is the first line
			// of the answer, and the test later uses it to pick out project attachments.
			IProject current = ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils.getCurrentProject();
			File histograms = new File(DVTHeapHistogramCollector.getSaveToLocation("memory_monitor"));
			// The names present before the run let the loop below recognise the new histogram as
			// the one not already listed.
			List<String> before = Arrays.asList(histograms.list());
			run("ro.evvono.dvt.ui.DVTHeapHistogramCollector");
			File histogram = null;
			// Polls for up to 100 × 100 ms. A new file is accepted only while the collector
			// reports that no session is in progress, and the last such file seen is kept.
			for (int i = 0; i < 100 && histogram == null; i++) {
				Thread.sleep(100);
				for (File f : histograms.listFiles()) {
					if (!before.contains(f.getName()) && !DVTHeapHistogramCollector.getInstance().isSessionInProgress()) {
						histogram = f;
					}
				}
			}
			Thread.sleep(500);
			List<String> out = new ArrayList<>();
			out.add(current == null ? null : current.getName());
			// Every digit becomes 9, so time-stamped names compare equal from run to run, for
			// example "x_12-34.zip" becomes "x_99-99.zip".
			out.add(histogram == null ? "no histogram" : histogram.getName().replaceAll("[0-9]", "9") + " " + entries(histogram));

			File dumps = new File(ThreadDumpCollectorConstants.getOutputDirectory());
			// The dump folder may not exist before the first dump, so an empty list stands for "no
			// earlier files".
			List<String> dumpsBefore = dumps.exists() ? Arrays.asList(dumps.list()) : List.of();
			// Starts the thread dump collector, lets it run for 1.5 s, then stops it.
			run("ro.evvono.dvt.ui.StartThreadDumpCollector");
			Thread.sleep(1500);
			run("ro.evvono.dvt.ui.StopThreadDumpCollector");
			// The active editor has to be read on the UI thread. Here digit runs collapse to a
			// single 9, unlike the per-digit replacement used for file names.
			Display.getDefault().syncExec(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				out.add(page.getActiveEditor() == null ? "no editor" : "editor " + page.getActiveEditor().getEditorInput().getName().replaceAll("[0-9]+", "9"));
				page.closeAllEditors(false);
			});
			// Only zip files that were not there before the run are reported.
			for (File f : dumps.listFiles()) {
				if (!dumpsBefore.contains(f.getName()) && f.getName().endsWith(".zip")) {
					out.add(f.getName().replaceAll("[0-9]", "9") + " " + entries(f));
				}
			}
			// Lines are joined with "\n", and the project name comes first; the test splits with
			// limit 2 to separate it from the rest.
			return String.join("\n", out);
		}

		/**
		 * Executes the command on the UI thread and waits. A captured exception is rethrown here,
		 * so a failing command fails the probe.
		 */
		private static void run(String id) throws Exception {
			AtomicReference<Exception> failure = new AtomicReference<>();
			Display.getDefault().syncExec(() -> {
				try {
					PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
				} catch (Exception e) {
					failure.set(e);
				}
			});
			if (failure.get() != null) {
				throw failure.get();
			}
		}

		/**
		 * Lists the zip's entries. Runs of digits and dots become 9, so "thread_dumps.log" becomes
		 * "thread_dumps9log", and " empty" is added when the size is not positive, which includes
		 * the -1 of an unknown size.
		 */
		private static String entries(File zip) throws Exception {
			List<String> names = new ArrayList<>();
			try (ZipFile file = new ZipFile(zip)) {
				file.stream().forEach(e -> names.add(e.getName().replaceAll("[0-9.]+", "9") + (e.getSize() > 0 ? "" : " empty")));
			}
			return names.toString();
		}
	}

	/** Opens the report-issue dialog. */
	public static class ReportIssue implements Callable<String> {
		@Override
		public String call() throws Exception {
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("ro.evvono.dvt.ui.ReportIssueDelegate", null);
			// The empty answer carries nothing; the test then polls Attachments until it finds the
			// dialog.
			return "";
		}
	}

	/** Once the report-issue dialog is open: the attachments it lists (the workbench files and those of the project); closes it. */
	public static class Attachments implements Callable<String> {
		@Override
		public String call() {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && "Report an Issue in DVT".equals(shell.getText())) {
					// Takes the first table found depth-first under the dialog's shell.
					Table table = Tables.find(shell);
					java.util.Set<String> rows = new java.util.TreeSet<>();
					for (TableItem item : table.getItems()) {
						String name = item.getText(1);
						// The test sets UiViewsJobsIT.current to the project name from Collectors.
						// Only rows that start with "Eclipse" or end with " (that name)" are kept.
						String project = " (" + System.getProperty("UiViewsJobsIT.current") + ")";
						if (name.startsWith("Eclipse") || name.endsWith(project)) {
							// The project name becomes "(project)", and any stretch from a digit
							// to a digit made of digits and _ . - becomes 9. For example, "Thread
							// dump 12_34.5 (x)" becomes "Thread dump 9 (project)". The TreeSet
							// sorts the rows, which is why the leading-space row comes first.
							rows.add(name.replace(project, " (project)").replaceAll("[0-9][0-9_.-]*[0-9]", "9"));
						}
					}
					// Closes the dialog before answering, so later tests find no leftover shell;
					// "none" tells the test's loop to try again.
					shell.close();
					return rows.toString();
				}
			}
			return "none";
		}

		static class Tables {
			/**
			 * Depth-first search that returns the first Table under the control, or null when
			 * there is none.
			 */
			static Table find(Control control) {
				if (control instanceof Table) {
					return (Table) control;
				}
				for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
					Table found = find(child);
					if (found != null) {
						return found;
					}
				}
				return null;
			}
		}
	}

	@Test
	void theReportIssueCollectorsSaveTheirFilesAndTheDialogAttachesThem() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		// Selecting the build project first gives the collectors a current project to report.
		assertEquals(PREFIX + "build", await(SelectBuildProject.class, true, PREFIX + "build"));
		// Runs off the UI thread because Collectors sleeps and uses syncExec itself. The limit of
		// 2 keeps the rest of the lines together in collected[1].
		String[] collected = eclipse.inBundle(Collectors.class, false).split("\n", 2);
		assertEquals("dvt_heap_histo_9999-99-99_99-99-99.999.zip [9_9MB9log]\neditor 9-9-9_9-9-9.9.thread_dump.zip\n"
				+ "9999-99-99_99-99-99.999.thread_dump.zip [thread_dumps9log]", collected[1]);
		// Passes the current project's name to Attachments through a system property, read inside
		// the workbench.
		System.setProperty("UiViewsJobsIT.current", collected[0]);
		eclipse.inBundle(ReportIssue.class, true);
		String attachments = "none";
		// Polls every 500 ms for up to 60 s until Attachments finds the dialog.
		for (long deadline = System.currentTimeMillis() + 60_000; "none".equals(attachments) && System.currentTimeMillis() < deadline; Thread.sleep(500)) {
			attachments = eclipse.inBundle(Attachments.class, true);
		}
		assertEquals("[ Thread dump 9 (project), Eclipse info, Eclipse log, Heap histogram 9 (project)]", attachments);
	}

	/**
	 * Status bar notifications: a notification shows in its own shell, goes to the history when it times out
	 * (which enables the status bar button) and comes back with "Show Notifications".
	 */
	public static class Notifications implements Callable<String> {
		/**
		 * The same text is both the notification's message and the Label text that contains looks
		 * for.
		 */
		static final String MESSAGE = "UiViewsJobsIT notice";

		@Override
		public String call() throws Exception {
			Display display = Display.getDefault();
			List<String> out = new ArrayList<>();
			// The first entry is whether the status bar button exists at all; "true" is expected.
			display.syncExec(() -> out.add(String.valueOf(!"no button".equals(button()))));
			StatusBarNotificationManager.INSTANCE.showNotification(new StatusBarInfoNotification(MESSAGE, 300, new LinkedList<>()));
			// Shortly after showing, exactly one visible shell should hold the message.
			Thread.sleep(200);
			display.syncExec(() -> out.add(shown()));
			// About a second later the notification should have timed out, leaving no shell with
			// the message and the button enabled as "Show Notifications/true".
			Thread.sleep(1000);
			display.syncExec(() -> out.add(shown() + " " + button()));
			AtomicReference<Exception> failure = new AtomicReference<>();
			// The show command runs on the UI thread, and any failure is appended to the answer.
			display.syncExec(() -> {
				try {
					PlatformUI.getWorkbench().getService(IHandlerService.class)
							.executeCommand("ro.evvono.dvt.ui.statusbarnotifications.ShowStatusBarNotificationsHandler", null);
				} catch (Exception e) {
					failure.set(e);
				}
			});
			Thread.sleep(200);
			// After the command, the notification should be back in one visible shell.
			display.syncExec(() -> out.add(shown()));
			return String.join(" ", out) + (failure.get() == null ? "" : " " + failure.get());
		}

		/**
		 * Searches the trim tool bar of the active workbench shell for the notifications button,
		 * and answers its tooltip and enabled state joined by "/".
		 */
		private static String button() {
			Composite trim = DVTUiUtils.getTrimToolbarParent(DVTUiUtils.getActiveWorkbenchShell());
			Button button = find(trim);
			return button == null ? "no button" : button.getToolTipText() + "/" + button.isEnabled();
		}

		private static Button find(Control control) {
			// String.valueOf turns a null tooltip into "null", so controls without a tooltip are
			// skipped without an exception.
			if (control instanceof Button && String.valueOf(control.getToolTipText()).contains("Notifications")) {
				return (Button) control;
			}
			for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
				Button found = find(child);
				if (found != null) {
					return found;
				}
			}
			return null;
		}

		/**
		 * Counts the visible shells whose control tree holds a Label showing MESSAGE.
		 */
		private static String shown() {
			int count = 0;
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && contains(shell)) {
					count++;
				}
			}
			return "shown:" + count;
		}

		/**
		 * Depth-first search for a Label showing MESSAGE; it stops at the first one found.
		 */
		private static boolean contains(Control control) {
			if (control instanceof Label && MESSAGE.equals(((Label) control).getText())) {
				return true;
			}
			for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
				if (contains(child)) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	void notificationsTimeOutIntoTheHistoryAndComeBack() throws Exception {
		assertEquals("true", await(Started.class, false, "true"));
		assertEquals("true shown:1 shown:0 Show Notifications/true shown:1", RunningWorkbench.get().inBundle(Notifications.class, false));
	}

	/**
	 * "Open Terminal Here" run as the DVT menu runs it, on a project and then on one of its files (through the TM
	 * terminal stand-in, which opens the system's terminal); answers the project's folder.
	 */
	public static class OpenTerminalHere implements Callable<String> {
		@Override
		public String call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "terminal");
			project.create(null);
			project.open(null);
			project.getFolder("rtl").create(true, true, null);
			IFile file = project.getFile("rtl/top.sv");
			file.create(new ByteArrayInputStream("module top;\nendmodule\n".getBytes()), true, null);
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			// Runs the command twice, with the project selected and then the file, each time in
			// its own context snapshot so the two selections stay apart.
			for (Object selected : new Object[] { project, file }) {
				IEvaluationContext context = handlers.createContextSnapshot(false);
				context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(selected));
				handlers.executeCommandInContext(ParameterizedCommand.generateCommand(
						commands.getCommand("ro.evvono.dvt.ui.actions.OpenTerminalHereHandler"), null), null, context);
			}
			// The test resolves this path to its real form, because the working directories read
			// from /proc are resolved paths.
			return project.getLocation().toOSString();
		}
	}

	private static boolean isTerminal(ProcessHandle process) {
		// A process counts as a terminal only when its command path ends with "/xterm"; a process
		// whose command is unknown does not count.
		return process.info().command().map(command -> command.endsWith("/xterm")).orElse(false);
	}

	/** The working directories of the terminals (xterm) started from this JVM, read from /proc. */
	private static List<String> terminals() {
		// Looks only at descendants of this JVM and reads each one's working directory from the
		// /proc/<pid>/cwd link. An IOException is kept as text so that a mismatch shows it.
		return ProcessHandle.current().descendants().filter(UiViewsJobsIT::isTerminal).map(process -> {
			try {
				return Files.readSymbolicLink(Path.of("/proc", String.valueOf(process.pid()), "cwd")).toString();
			} catch (IOException e) {
				return e.toString();
			}
		}).sorted().toList();
	}

	@Test
	void openTerminalHereOpensATerminalInTheProjectsFolderAndInTheFilesFolder() throws Exception {
		assertEquals("true", await(Started.class, false, "true"));
		// toRealPath resolves links in the path so it compares equal to the /proc working
		// directories.
		String folder = Path.of(RunningWorkbench.get().inBundle(OpenTerminalHere.class, true)).toRealPath().toString();
		List<String> expected = List.of(folder, folder + File.separator + "rtl");
		List<String> opened = List.of();
		try {
			// Polls every 200 ms for up to 30 s until both terminals are open in the expected
			// folders.
			for (long deadline = System.currentTimeMillis() + 30_000; !expected.equals(opened) && System.currentTimeMillis() < deadline; Thread.sleep(200)) {
				opened = terminals();
			}
		} finally {
			// Destroys the terminals started from this JVM whether or not the assertion passes.
			ProcessHandle.current().descendants().filter(UiViewsJobsIT::isTerminal).forEach(ProcessHandle::destroy);
		}
		assertEquals(expected, opened);
	}

	/**
	 * A closed project listed before a DVT project: answers whether the DVT project is among the workspace's DVT
	 * projects that lack a nature no project has.
	 */
	public static class DVTProjectsWithoutANature implements Callable<String> {
		@Override
		public String call() throws Exception {
			// The leading "0" and "1" put the closed project before the DVT project when projects
			// are ordered by name.
			IProject closed = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "0closed");
			IProject dvt = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "1dvt");
			// The first project is created but never opened, so it stays closed.
			closed.create(null);
			dvt.create(null);
			dvt.open(null);
			IProjectDescription description = dvt.getDescription();
			description.setNatureIds(new String[] { "ro.evvono.dvt.dvtnature", "ro.evvono.dvt.pfnature" });
			dvt.setDescription(description, null);
			// Waits until auto-builds triggered by the nature change have finished before asking
			// for the project list.
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			try {
				// No project has the nature "ro.evvono.dvt.none". The expected "false true" means
				// the closed project stayed closed and the DVT project is still listed.
				return closed.isOpen() + " " + ProjectSelectionDialog.getDVTProjectsFromWorkspace("ro.evvono.dvt.none").contains(dvt);
			} finally {
				// Only the closed project is deleted here; the DVT project is kept.
				closed.delete(true, null);
			}
		}
	}

	@Test
	void aClosedProjectDoesNotHideTheDvtProjectsAfterItWhenANatureIsFilteredOut() throws Exception {
		assertEquals("true", await(Started.class, false, "true"));
		assertEquals("false true", RunningWorkbench.get().inBundle(DVTProjectsWithoutANature.class, false));
	}

	/** The refactoring status viewer shows a context with two regions of one file: answers the ranges it selects. */
	public static class StatusContextRegions implements Callable<String> {
		@Override
		public String call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "status");
			if (!project.exists()) {
				project.create(null);
				project.open(null);
				// The first line, "set_scope top\n", is 14 characters long. So Region(0, 9) covers
				// the first "set_scope" and Region(14, 9) covers the second one.
				project.getFile("top.upf").create(new ByteArrayInputStream("set_scope top\nset_scope sub\n".getBytes()), true, null);
			}
			// This context configures the viewer for the PF language with no editor, no
			// partitioner, no formatting strategies, and a setup participant that does nothing.
			DVTFileStatusContext context = new DVTFileStatusContext() {
				@Override
				public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
					return new DVTSourceViewerConfiguration(null) {
						@Override
						public LanguageKind getLanguageKind() {
							return LanguageKind.PF;
						}

						@Override
						public DVTEditor getEditor() {
							return null;
						}

						@Override
						public void setupDocumentPartitioner(IDocument document) {
						}

						@Override
						public DVTBaseFormattingStrategy getSLCommentFormattingStrategy() {
							return null;
						}

						@Override
						public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() {
							return null;
						}
					};
				}

				@Override
				public IDocumentSetupParticipant getDocumentSetupParticipant() {
					return document -> {
					};
				}
			};
			// Both regions belong to the same file and are added one after the other.
			context.addFileRegions(project.getFile("top.upf"), new Region(0, 9));
			context.addFileRegions(project.getFile("top.upf"), new Region(14, 9));
			Shell shell = new Shell(Display.getDefault());
			try {
				RenameFileStatusContextViewer viewer = new RenameFileStatusContextViewer();
				viewer.createControl(shell);
				viewer.setInput(context);
				// The viewer's control is a ViewForm whose content is the StyledText. Its
				// selection ranges come as offset, length pairs, so the expected answer is [0, 9,
				// 14, 9].
				return Arrays.toString(((StyledText) ((ViewForm) viewer.getControl()).getContent()).getSelectionRanges());
			} finally {
				shell.dispose();
			}
		}
	}

	@Test
	void theRefactoringStatusViewerSelectsEachRegionOfTheContext() throws Exception {
		assertEquals("true", await(Started.class, false, "true"));
		assertEquals("[0, 9, 14, 9]", RunningWorkbench.get().inBundle(StatusContextRegions.class, true));
	}

	/**
	 * A DVT project selected in the Project Explorer, then the Registers view opened (an error part here, its
	 * contributor is missing), its first column widened and the UI left to run for 5 s: answers whether the
	 * workbench still runs, and whether the view's message text failed at most 5 times meanwhile.
	 */
	public static class RegistersViewOnADvtProject implements Callable<String> {
		@Override
		public String call() throws Exception {
			// The Verilog and VHDL natures belong to the language plug-ins, so the project is read from its files.
			Path folder = Files.createTempDirectory("registers");
			Files.writeString(folder.resolve(".project"), "<projectDescription><name>" + PREFIX + "registers</name><natures>"
					+ "<nature>ro.evvono.dvt.dvtnature</nature><nature>" + LanguageKind.VLOG.NATURE_ID + "</nature><nature>"
					+ LanguageKind.VHDL.NATURE_ID + "</nature></natures></projectDescription>");
			Files.writeString(folder.resolve("top.sv"), "module top;\nendmodule\n");
			Files.writeString(folder.resolve("e.vhd"), "entity e is\nend e;\n");
			IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(
					new org.eclipse.core.runtime.Path(folder.resolve(".project").toString()));
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
			project.create(description, null);
			project.open(null);
			// Waits until the auto-build triggered by the new project has finished before the view
			// opens.
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			AtomicInteger failures = new AtomicInteger();
			// Counts each NullPointerException in a logged status's cause chain whose stack passes
			// through getMessageText of a class whose name ends with RegistersView.
			ILogListener listener = (status, plugin) -> {
				for (Throwable t = status.getException(); t != null; t = t.getCause()) {
					if (t instanceof NullPointerException && Arrays.stream(t.getStackTrace()).anyMatch(
							frame -> frame.getMethodName().equals("getMessageText") && frame.getClassName().endsWith("RegistersView"))) {
						failures.incrementAndGet();
					}
				}
			};
			// The listener is added before the view opens and removed in finally, so it counts
			// only failures from this probe.
			Platform.addLogListener(listener);
			AtomicReference<IViewPart> registers = new AtomicReference<>();
			try {
				// The UI steps run in syncExec, and checked exceptions are wrapped in
				// IllegalStateException so they can leave the Runnable.
				Display.getDefault().syncExec(() -> {
					try {
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						IViewPart explorer = page.showView("org.eclipse.ui.navigator.ProjectExplorer");
						((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
						registers.set(page.showView("ro.evvono.dvt.ui.views.RegistersView"));
						// the user widens the first column of the view's header table
						TableColumn name = registersTable(page.getWorkbenchWindow().getShell()).getColumn(0);
						name.setWidth(name.getWidth() + 40);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
				// Gives the UI five seconds to run with the view open.
				Thread.sleep(5_000);
				// Answers whether the workbench is still running and whether five or fewer such
				// failures were logged.
				return PlatformUI.isWorkbenchRunning() + " " + (failures.get() <= 5);
			} finally {
				Platform.removeLogListener(listener);
				// Hides the view and deletes the project together with its contents, even when the
				// probe fails.
				Display.getDefault().syncExec(() -> registers.get().getSite().getPage().hideView(registers.get()));
				project.delete(true, null);
			}
		}

		/**
		 * Depth-first search for the first Table with a column headed "Rights", or null when there
		 * is none.
		 */
		private static Table registersTable(Control control) {
			if (control instanceof Table && Arrays.stream(((Table) control).getColumns()).anyMatch(column -> "Rights".equals(column.getText()))) {
				return (Table) control;
			}
			for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
				Table table = registersTable(child);
				if (table != null) {
					return table;
				}
			}
			return null;
		}
	}

	@Test
	void theRegistersViewOnADvtProjectLeavesTheWorkbenchRunning() throws Exception {
		assertEquals("true", await(Started.class, false, "true"));
		assertEquals("true true", RunningWorkbench.get().inBundle(RegistersViewOnADvtProject.class, false));
	}

	/**
	 * The Types view's members table of a project whose language contributor (a stand-in: each element has one member,
	 * named after it) gives the members: a wrapped element is selected, then a bare one; answers the member shown each
	 * time.
	 */
	public static class TypesMembersOfABareElement implements Callable<String> {
		/**
		 * Builds a Proxy that forwards every call to answers. A null answer for a method returning
		 * primitive boolean becomes false, since a Proxy returning null there would throw
		 * NullPointerException.
		 */
		private static <T> T stub(Class<T> type, InvocationHandler answers) {
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
				Object answer = answers.invoke(proxy, method, args);
				if (answer != null || method.getReturnType() != boolean.class) {
					return answer;
				}
				return false;
			}));
		}

		/**
		 * Builds an IRfNamedElement named name. equals is by identity and hashCode by name,
		 * default methods run their own bodies, and every other method answers null or false.
		 */
		private static IRfNamedElement element(String name) {
			return stub(IRfNamedElement.class, (proxy, method, args) -> switch (method.getName()) {
			case "getName", "toString" -> name;
			case "getLanguageKind" -> LanguageKind.VLOG;
			case "equals" -> proxy == args[0];
			case "hashCode" -> name.hashCode();
			default -> method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : null;
			});
		}

		/**
		 * Builds a TreePath with one segment at index 0 and attaches the element to it.
		 */
		private static TreePath path(String segment, Object element) {
			TreePath path = TreePath.of(null, new String[] { segment }, new int[] { 0 });
			path.setElement(element);
			return path;
		}

		@SuppressWarnings("unchecked")
		@Override
		public String call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PREFIX + "types");
			project.create(null);
			project.open(null);
			// The contributor is enabled only for this project and has the VLOG nature. Its
			// members input holds one wrapper named "member of " plus the name of the wrapped
			// element, reading args[0] as an IDVTElementWrapper.
			IReflectionContributor contributor = stub(IReflectionContributor.class, (proxy, method, args) -> switch (method.getName()) {
			case "isEnabled" -> project.equals(args[0]);
			case "getNature" -> LanguageKind.VLOG.NATURE_ID;
			case "getMembersInput" -> new MembersViewInput(new ArrayList<>(List.of(
					new BasicElementWrapper("member of " + ((IRfNamedElement) ((IDVTElementWrapper) args[0]).getRfElement()).getName()))), false);
			case "equals" -> proxy == args[0];
			case "hashCode" -> 0;
			default -> method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : null;
			});
			// Reaches the private static contributor list by reflection. The contributor is added
			// only once the view is shown and is removed in finally.
			Field field = RfMixedLangManager.class.getDeclaredField("fReflectionContributors");
			field.setAccessible(true);
			List<IReflectionContributor> contributors = (List<IReflectionContributor>) field.get(null);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			TypesView view = (TypesView) page.showView(TypesView.ID);
			contributors.add(contributor);
			try {
				view.setInput(new ViewDataContainer(project, null));
				TypesMembersView members = view.getMembersView();
				// The first path carries the element wrapped in a DVTTreeElementWrapper. The
				// second path carries the bare element, which the contributor can still read only
				// if the view wraps it before the call.
				members.updatePortsUsingTreePath(path("a", new DVTTreeElementWrapper(element("a"))), null);
				String first = ((Table) members.getTable()).getItem(0).getText();
				members.updatePortsUsingTreePath(path("b", element("b")), null);
				// Answers the first member row for each selection, expected "member of a, member
				// of b".
				return first + ", " + ((Table) members.getTable()).getItem(0).getText();
			} finally {
				contributors.remove(contributor);
				page.hideView(view);
				project.delete(true, null);
			}
		}
	}

	@Test
	void theTypesMembersTableFollowsABareElement() throws Exception {
		assertEquals("member of a, member of b", RunningWorkbench.get().inBundle(TypesMembersOfABareElement.class, true));
	}
}
