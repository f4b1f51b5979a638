package ro.evvono.dvt.test;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.BindingManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.decorators.DecoratorDefinition;
import org.eclipse.ui.internal.decorators.DecoratorManager;
import org.eclipse.ui.internal.decorators.DecoratorRegistryReader;
import org.eclipse.ui.internal.keys.BindingService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.dynamicactions.launchconfigs.DynamicLaunchConfigToolbar;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyView;
import ro.evvono.dvt.ui.views.checks.ChecksView;
import ro.evvono.dvt.ui.views.coverage.CoverageView;
import ro.evvono.dvt.ui.views.layers.LayersView;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosView;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesMembersView;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.ui.views.typehierarchy.TypeHierarchyView;
import ro.evvono.dvt.ui.views.uvm.hierarchy.XVMBrowserView;
import ro.evvono.dvt.utils.DVTFileUtils;

@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon {

    public enum WindowMode {
        MAXIMIZE_WINDOW, MINIMIZE_WINDOW, DEFAULT_WINDOW
    }

    public static IProject project = null;

    /**
     * Returns false and does nothing when there is no active workbench shell.
     */
    public static boolean setWindowMode(WindowMode mode) {
        final Shell shell = DVTUiUtils.getActiveWorkbenchShell();
        if (shell == null) {
            return false;
        }
        switch (mode) {
        case MAXIMIZE_WINDOW: {
            shell.setMaximized(true);
            shell.setMinimized(false);
            break;
        }
        case MINIMIZE_WINDOW: {
            shell.setMaximized(false);
            shell.setMinimized(true);
            break;
        }
        case DEFAULT_WINDOW: {
            shell.setMaximized(false);
            shell.setMinimized(false);
            break;
        }
        }
        return true;
    }

    public static void maximizePage(IWorkbenchPage page) {
        page.setPartState(page.getActivePartReference(), IWorkbenchPage.STATE_MAXIMIZED);
    }

    /**
     * Imports the project found in the given directory for performance checking.
     * The project is created and opened in the workspace, then the given
     * objections are awaited together with the TYPES, COMPILEORDER, MACROS,
     * CHECKS, COVERAGE and UVM_BROWSER objections.
     */
    public static IProject importProjectForPerformance(String path, Objection... additionalObjections)
            throws Exception {
        try {
            File dotProjectFile = new File(path + "/.project");
            // The static field is reset first, so a failure before getProject leaves it null
            // instead of pointing at an earlier project.
            project = null;

            // get project data from file
            IProjectDescription pd = ResourcesPlugin.getWorkspace()
                                                    .loadProjectDescription(new Path(dotProjectFile.getPath()));
            if (pd != null) {
                // Create the project in the worksapce
                IWorkspace ws = ResourcesPlugin.getWorkspace();
                project = ws.getRoot().getProject(pd.getName());
                // The project is created from the loaded description and opened before any wait,
                // because the objections come from work that starts when the project opens.
                if (project != null) {
                    // Create the workpsace project
                    project.create(pd, null);
                    project.open(null);

                    // wait for tasks
                    List<Objection> list = new ArrayList<Objection>();
                    // The extra objections come before the fixed six; a null or empty varargs
                    // array adds nothing.
                    if (additionalObjections != null && additionalObjections.length > 0) {
                        list.addAll(Arrays.asList(additionalObjections));
                    }
                    // added: types, compileorder, macros, checks, coverage, uvm browser
                    list.add(Objection.TYPES);
                    list.add(Objection.COMPILEORDER);
                    list.add(Objection.MACROS);
                    list.add(Objection.CHECKS);
                    list.add(Objection.COVERAGE);
                    list.add(Objection.UVM_BROWSER);
                    ObjectionManager.getInstance()
                                    .waitFor(list.toArray(new Objection[list.size()]));
                }
            }

            // return just the created project
            return project;
        }
        catch (SWTException e) {
            ObjectionManager.getInstance().setWaiting(false);
            throw e;
        }
    }

    /**
     * Shows all views in the DVT IDE.
     *
     * @throws PartInitException
     *             if an exception occurs while creating (initializing) the
     *             view.
     */
    public static void showAllViews() throws PartInitException {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        for (String view : VIEW_IDS) {
            page.showView(view);
        }
    }

    /**
     * Checks if a view (given by its id) is currently visible
     *
     * @param id
     *            the id of the view to be tested
     *
     * @return <code>true</code> is the view is visible,
     *         <code>false</code> otherwise
     */
    @Override
    public boolean isViewVisible(String id) {
        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(id);
        if (view != null && ViewsUtils.isViewVisible(view)) {
            return true;
        }
        return false;
    }

    /**
     * Show a view.
     *
     * @param id
     *            the id of the view to be shown
     * @return the view, opened and visible
     * @throws UnckeckedPartInitException
     *             if an error occurs while creating the view
     */
    @Override
    public IViewPart showView(String id) throws UnckeckedPartInitException {
        try {
            return PlatformUI.getWorkbench()
                             .getActiveWorkbenchWindow()
                             .getActivePage()
                             .showView(id);
        }
        catch (PartInitException e) {
            throw new UnckeckedPartInitException(e);
        }
    }

    /**
     * Hide a view.
     *
     * @param id
     *            the id of the view to be hidden
     */
    public static void closeView(String id) {
        IViewReference view = PlatformUI.getWorkbench()
                                        .getActiveWorkbenchWindow()
                                        .getActivePage()
                                        .findViewReference(id);
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);
    }

    /**
     * Selects and reveals the given project in the Project Explorer.
     *
     * @param project
     * @throws PartInitException
     */
    @Override
    public void selectProject(final IProject project) throws PartInitException {
        // The static project field is set before the UI work, so it is already updated even if
        // that work fails.
        TestHelper.project = project;
        RunnableWithException<PartInitException> r = new RunnableWithException<PartInitException>() {
            @Override
            public void unsafeRun() throws PartInitException {
                // 1. set last selected resource
                DVTPlugin.getSelectionManager().setLastSelectedResource(project);
                // 2. show the Project Explorer and select the project in it
                ProjectExplorer view = (ProjectExplorer) PlatformUI.getWorkbench()
                                                                   .getActiveWorkbenchWindow()
                                                                   .getActivePage()
                                                                   .showView(IPageLayout.ID_PROJECT_EXPLORER);
                view.selectReveal(new StructuredSelection(project));
                // 3. select and reveal the project in the workbench window
                BasicNewProjectResourceWizard.selectAndReveal(project,
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            }
        };
        // The body runs on the UI thread through syncExec, and any exception it threw there is
        // thrown again here, on the calling thread.
        Display.getDefault().syncExec(r);
        r.checkException();
    }

    /**
     * Closes all the open views.
     *
     * @return the list of the closed views
     */
    @Override
    public List<String> closeAllViews() {
        // The returned list is the one read before any view was closed, so the caller can open the
        // same views again later.
        List<String> openedViews = TestHelper.getInstance().getVisibleViews();
        for (String view : openedViews) {
            TestHelper.closeView(view);
        }
        return openedViews;
    }

    /**
     * Closes all open editors without saving them.
     */
    @Override
    public void closeAllEditors() {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
    }

    /**
     * Sets the auto build in prefs.
     *
     */
    public static void setAutoBuild(boolean value) {
        // This writes the workspace auto-build flag straight into the instance preference node of
        // org.eclipse.core.resources; the node is not flushed here.
        Platform.getPreferencesService()
                .getRootNode()
                .node("instance")
                .node("org.eclipse.core.resources")
                .putBoolean("description.autobuilding", value);
    }

    /**
     * Returns the auto build value from prefs.
     *
     */
    public static boolean getAutoBuild() {
        return Platform.getPreferencesService()
                       .getRootNode()
                       .node("instance")
                       .node("org.eclipse.core.resources")
                       .getBoolean("description.autobuilding", true);
    }

    /**
     * Disables all the decorators of Eclipse.
     */
    @Override
    public void disableDecorators() {
        try {
            DecoratorManager decoratorManager = (DecoratorManager) WorkbenchPlugin.getDefault()
                                                                                 .getDecoratorManager();
            DecoratorRegistryReader reader = new DecoratorRegistryReader();
            // get DecoratorDefinitions
            Method m = reader.getClass().getDeclaredMethod("readRegistry",
                    new Class[] { IExtensionRegistry.class });
            m.setAccessible(true);
            @SuppressWarnings("unchecked")
            Collection<?> definitions = (Collection<DecoratorDefinition>) m.invoke(reader,
                    Platform.getExtensionRegistry());

            // disable all decorators
            Iterator<?> i = definitions.iterator();
            while (i.hasNext()) {
                DecoratorDefinition decor = (DecoratorDefinition) i.next();
                decoratorManager.setEnabled(decor.getId(), false);
            }
            // update manager
            decoratorManager.clearCaches();
            decoratorManager.updateForEnablementChange();

        }
        catch (Exception e) {
            // Any reflection or manager failure is wrapped, so this method throws no checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    public static void waitForBuildDone(IProject project, BuildType buildType, boolean addProblemObjections,
            Objection... additionalTaskObjections) {
        // A null varargs array is passed on as a null collection, and the overload below treats
        // that as "no additional objections".
        waitForBuildDone(project, buildType, addProblemObjections,
                additionalTaskObjections == null ? null : Arrays.asList(additionalTaskObjections));
    }

    /**
     * Wait for the end of the build. If addProblemObjections is set, the
     * objections for problems are added depending on the natures of the
     * project:
     * <tt>LanguageKind.SLN.NATURE_ID</tt>
     * => PROBLEMS_SLN_SM, PROBLEMS_SLN_NC,
     * PROBLEMS_SLN_ST <br/>
     * <tt>LanguageKind.E.NATURE_ID</tt> =>
     * PROBLEMS_E_SM, PROBLEMS_E_NC,
     * PROBLEMS_E_ST<br/>
     * <tt>LanguageKind.VLOG.NATURE_ID</tt>
     * =>
     * PROBLEMS_SV_SM, PROBLEMS_SV_ST<br/>
     * <tt>LanguageKind.VHDL.NATURE_ID</tt>
     * =>
     * PROBLEMS_VHDL_SM, PROBLEMS_VHDL_ST
     *
     * @param project
     *            to wait for
     * @param buildtype
     *            kind of the build to be done. Is used to know which objections
     *            to listen for.
     * @param addProblemObjections
     *            whether to wait for the objections of the problems
     * @param additionalTaskObjections
     *            list of additional objections to wait for.
     */
    public static void waitForBuildDone(IProject project, BuildType buildType, boolean addProblemObjections,
            java.util.Collection<Objection> additionalTaskObjections) {
        waitForBuildDone(project, null, buildType, addProblemObjections, additionalTaskObjections);
    }

    /**
     * fileChanged may be null, and then the language problem objections follow only the project
     * natures.
     */
    public static void waitForBuildDone(IProject project, IFile fileChanged, BuildType buildType, boolean addProblemObjections,
            java.util.Collection<Objection> additionalTaskObjections) {
        List<Objection> list = new ArrayList<Objection>();
        // build has ben done
        list.add(BuildType.RESTORE == buildType ? Objection.RESTORE_DONE : Objection.BUILD_DONE);

        if (addProblemObjections) {
            // compilation error objections
            if (!(BuildType.PRECOMPILE_LOAD_FAIL == buildType)) {
                if (shouldAddLangProblemsObjections(project, LanguageKind.E, fileChanged, buildType)) {
                    list.add(Objection.PROBLEMS_E_NC);
                    list.add(Objection.PROBLEMS_E_SM);
                    list.add(Objection.PROBLEMS_E_ST);
                }
                if (shouldAddLangProblemsObjections(project, LanguageKind.SLN, fileChanged, buildType)) {
                    list.add(Objection.PROBLEMS_SLN_NC);
                    list.add(Objection.PROBLEMS_SLN_SM);
                    list.add(Objection.PROBLEMS_SLN_ST);
                }
                if (shouldAddLangProblemsObjections(project, LanguageKind.VLOG, fileChanged, buildType)) {
                    list.add(Objection.PROBLEMS_SV_SM);
                    list.add(Objection.PROBLEMS_SV_ST);
                    // Each of these two objections is added three times; waitFor receives every
                    // repeat, so any change to how duplicates are counted will affect this branch.
                    list.add(Objection.PROBLEMS_SV_SM);
                    list.add(Objection.PROBLEMS_SV_ST);
                    list.add(Objection.PROBLEMS_SV_SM);
                    list.add(Objection.PROBLEMS_SV_ST);
                }
                if (shouldAddLangProblemsObjections(project, LanguageKind.VHDL, fileChanged, buildType)) {
                    list.add(Objection.PROBLEMS_VHDL_SM);
                    list.add(Objection.PROBLEMS_VHDL_ST);
                    // The two VHDL objections are added three times each, the same way as the
                    // Verilog ones above.
                    list.add(Objection.PROBLEMS_VHDL_SM);
                    list.add(Objection.PROBLEMS_VHDL_ST);
                    list.add(Objection.PROBLEMS_VHDL_SM);
                    list.add(Objection.PROBLEMS_VHDL_ST);
                }
            }
        }

        // behavioral check objections
        if (BuildType.INCREMENTAL_NON_TOP_FILE_BUILD != buildType
                && BuildType.RESTORE != buildType
                && !(BuildType.PRECOMPILE_LOAD_FAIL == buildType)) {
            list.add(Objection.PROBLEMS_BC);
        }

        // types view
        IViewPart view = PlatformUI.getWorkbench()
                                   .getActiveWorkbenchWindow()
                                   .getActivePage()
                                   .findView("ro.evvono.dvt.ui.views.TypesView");
        // TYPES is awaited only while the Types view is open and visible, because a hidden view
        // produces no such objection.
        if (view != null && ViewsUtils.isViewVisible(view)) {
            list.add(Objection.TYPES);
        }
        // compile order
        view = PlatformUI.getWorkbench()
                         .getActiveWorkbenchWindow()
                         .getActivePage()
                         .findView("ro.evvono.dvt.ui.views.CompileOrderView");
        // COMPILEORDER also needs the view to be visible, and it is skipped for
        // PRECOMPILE_LOAD_FAIL.
        if (view != null && ViewsUtils.isViewVisible(view) && !(BuildType.PRECOMPILE_LOAD_FAIL == buildType)) {
            list.add(Objection.COMPILEORDER);
        }
        // type hierarchy
        shouldWaitForTypeHierarchy(list);
        // additional wait for something else
        if (additionalTaskObjections != null) {
            list.addAll(additionalTaskObjections);
        }

        // wait for the build (or the restore) to start
        if (BuildType.RESTORE == buildType) {
            ObjectionManager.getInstance().waitFor(Objection.RESTORE_START);
        }
        else {
            ObjectionManager.getInstance().waitFor(Objection.BUILD);
        }
        ObjectionManager.getInstance().waitFor(list.toArray(new Objection[list.size()]));
    }

    /**
     * Returns the objections for problems matching the natures of the given
     * project.
     *
     * @throws CoreException
     */
    public static List<Objection> getProblemsObjections(IProject project) throws CoreException {
        List<Objection> list = new ArrayList<Objection>();
        if (project.hasNature(LanguageKind.E.NATURE_ID)) {
            list.add(Objection.PROBLEMS_E_NC);
            list.add(Objection.PROBLEMS_E_SM);
            list.add(Objection.PROBLEMS_E_ST);
        }
        if (project.hasNature(LanguageKind.SLN.NATURE_ID)) {
            list.add(Objection.PROBLEMS_SLN_NC);
            list.add(Objection.PROBLEMS_SLN_SM);
            list.add(Objection.PROBLEMS_SLN_ST);
        }
        // Unlike waitForBuildDone, each Verilog and VHDL objection appears here exactly once.
        if (project.hasNature(LanguageKind.VLOG.NATURE_ID)) {
            list.add(Objection.PROBLEMS_SV_SM);
            list.add(Objection.PROBLEMS_SV_ST);
        }
        if (project.hasNature(LanguageKind.VHDL.NATURE_ID)) {
            list.add(Objection.PROBLEMS_VHDL_SM);
            list.add(Objection.PROBLEMS_VHDL_ST);
        }
        return list;
    }

    /**
     * Decides whether the problem objections for one language kind must be awaited for the given
     * project, changed file and build type.
     */
    private static boolean shouldAddLangProblemsObjections(IProject project, LanguageKind languageKind, IFile file,
            BuildType buildType) {
        boolean hasProjectTypeOfInterest = false;
        try {
            hasProjectTypeOfInterest = project.hasNature(languageKind.NATURE_ID);
        }
        catch (CoreException e1) {
            e1.printStackTrace(err);
        }
        // If either the build type or the file is null, the file's editor cannot narrow the
        // choice, so only the project nature decides.
        if (buildType == null || file == null) {
            // no build type or no specific file: just consider the nature
            return hasProjectTypeOfInterest;
        }
        // check only if the file saved is of interest for this language kind.
        // if not, obviously there can be no such problem markers.
        if (BuildType.INCREMENTAL_BUILD == buildType || BuildType.INCREMENTAL_NON_TOP_FILE_BUILD == buildType) {
            String savedFileEditorId = DVTFileUtils.getInstance().getEditorIDForFile(file);
            switch (languageKind) {
            case SLN:
                return hasProjectTypeOfInterest && (languageKind.EDITOR_ID.equals(savedFileEditorId));
            case E:
                return hasProjectTypeOfInterest && (languageKind.EDITOR_ID.equals(savedFileEditorId));
            // VLOG and VHDL count as one group: a file opened by either editor makes both kinds of
            // objection apply when the project has the matching nature.
            case VLOG:
            case VHDL:
                return hasProjectTypeOfInterest && (LanguageKind.VLOG.EDITOR_ID.equals(savedFileEditorId)
                        || LanguageKind.VHDL.EDITOR_ID.equals(savedFileEditorId));

            default:
                return hasProjectTypeOfInterest && languageKind.EDITOR_ID.equals(savedFileEditorId);
            }
        }
        else {
            // full build... just consider the nature
            return hasProjectTypeOfInterest;
        }
    }

    /**
     * Adds TYPE_HIERARCHY to the list only when the Type Hierarchy view exists, is visible, and
     * its "htree" tree already holds a first root that is not a BasicElementWrapper; otherwise the
     * list is left unchanged.
     */
    public static void shouldWaitForTypeHierarchy(List<Objection> list) {

        // if the Type Hierarchy view is visible and has contents, then wait
        // for the hierarchy objection
        TypeHierarchyView hierarchyView = (TypeHierarchyView) PlatformUI.getWorkbench()
                                                                        .getActiveWorkbenchWindow()
                                                                        .getActivePage()
                                                                        .findView("ro.evvono.dvt.ui.views.TypeHierarchyView");
        if (hierarchyView == null) {
            return;
        }
        // found, check if it's visible
        if (!ViewsUtils.isViewVisible((IDVTView) hierarchyView)) {
            return;
        }
        // found and visible, check if it will actually perform some hierarchical search
        Tree hierTree = hierarchyView.getTree("htree");
        if (hierTree == null) {
            return;
        }
        // found the tree, check if it has any root
        Object rootContent = hierTree.getData();
        if (rootContent == null) {
            return;
        }
        // The tree data is cast without checking; any non-null value that is not an ArrayList
        // throws ClassCastException.
        ArrayList<IDVTElementWrapper> roots = (ArrayList<IDVTElementWrapper>) rootContent;
        // add the objection only if the first root is not a basic element wrapper
        if (roots.size() > 0
                && !(roots.get(0) instanceof BasicElementWrapper)) {
            list.add(Objection.TYPE_HIERARCHY);
        }
    }

    /**
     * Runnable whose body may throw a checked exception: run() catches any Throwable and stores
     * it, and checkException() throws it later on the calling thread.
     */
    public static abstract class RunnableWithException<E extends Throwable> implements Runnable {
        private E exception;

        public abstract void unsafeRun() throws E;

        @Override
        public void run() {
            try {
                unsafeRun();
            }
            catch (Throwable e) {
                // This is an unchecked cast; a runtime exception or error of another type is
                // stored too and thrown later from checkException under the type E.
                exception = (E) e;
            }
        }

        public void checkException() throws E {
            if (exception != null) {
                throw exception;
            }
        }

        public E getException() {
            return exception;
        }
    };

    /*****************************************************************************************************************/
    /*****************************************************************************************************************/
    /**************************************** Dynamic Actions related stuff ****************************************/
    /*****************************************************************************************************************/
    /*****************************************************************************************************************/

    /**
     * Returns the toolbar manager
     *
     * @return
     */
    public static IToolBarManager dynamicShortcutsGetToolbarManager() {
        return DVTUiUtils.getToolbarManager("ro.evvono.dvt.dynamicactions");
    }

    /**
     * Gets all the bindings of the application indexed by command ID
     *
     * @return
     */
    public static Map<String, String> dynamicShortcutsGetAllBindings() {
        Map<String, String> bindingsMap = new HashMap<String, String>();

        BindingService bs = (BindingService) PlatformUI.getWorkbench().getService(IBindingService.class);
        BindingManager bm = bs.getBindingManager();

        Binding[] bindings = bm.getBindings();
        for (Binding b : bindings) {
            // Bindings that have no command are skipped. When several bindings share a command id,
            // the one processed last wins.
            if (b.getParameterizedCommand() != null && b.getParameterizedCommand().getCommand() != null) {
                bindingsMap.put(b.getParameterizedCommand().getCommand().getId(), b.getTriggerSequence().toString());
            }
        }

        return bindingsMap;
    }

    /**
     * Populates the dynamic actions toolbar
     */
    public static void dynamicShortcutsPopulateToolbar() {
        DynamicLaunchConfigToolbar.INSTANCE.refresh();
    }

    /**
     * Return the launch manager
     *
     * @return
     */
    public static ILaunchManager dynamicShortcutsGetLaunchManager() {
        return DebugPlugin.getDefault().getLaunchManager();
    }

    /**
     * Creates a launch config based on the arguments given
     */
    public static ILaunchConfiguration dynamicShortcutsCreateLaunchConfig(String name,
            String shortcutIconLetter,
            String shortcutIconBGcolor,
            String shortcutIconPath,
            String shortcutToolbarOrder,
            String shortcutBinding,
            boolean createShortcutButton,
            boolean createKeyboardShortcut)
            throws CoreException {

        ILaunchManager lManager = dynamicShortcutsGetLaunchManager();
        // The configuration is created as a generic DVT launch with no container, so doSave stores
        // it in the workspace's local metadata.
        ILaunchConfigurationType lConfigType = lManager.getLaunchConfigurationType("ro.evvono.dvt.launch.DVTGenericLaunchConfigurationType");

        // Generic launch configuration

        ILaunchConfigurationWorkingCopy launchConfig = lConfigType.newInstance(null, name);

        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_PATH", shortcutIconPath);
        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_BGCOLOR", shortcutIconBGcolor);
        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_LETTER", shortcutIconLetter);

        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_TOOLBAR_ORDER", shortcutToolbarOrder);
        launchConfig.setAttribute("ro.evvono.dvt.launch.SHORTCUT_BINDING", shortcutBinding);

        launchConfig.setAttribute("ro.evvono.dvt.launch.CREATE_SHORTCUT", createShortcutButton);
        launchConfig.setAttribute("ro.evvono.dvt.launch.CREATE_ACCELERATOR", createKeyboardShortcut);

        return launchConfig.doSave();
    }

    /**
     * Returns the top-level elements of one of the supported views, and throws
     * IllegalArgumentException for any other view, including null.
     */
    public static List<IDVTElementWrapper> getViewRoot(IViewPart view) {
        if (view instanceof TypesView) {
            TypesView typesView = (TypesView) view;
            return typesView.getLazyTreeTestUtils().getTreeRoots();
        }
        if (view instanceof MacrosView) {
            MacrosView macrosView = (MacrosView) view;
            return (List) macrosView.getLazyTreeTestUtils().getTreeRootElement("default-tree");
        }
        if (view instanceof CoverageView) {
            CoverageView coverageView = (CoverageView) view;
            return (List) coverageView.getTreeRootElement("default-tree");
        }
        if (view instanceof XVMBrowserView) {
            XVMBrowserView xvmView = (XVMBrowserView) view;
            return (List) xvmView.getTreeRootElement("default-tree");
        }
        if (view instanceof ChecksView) {
            ChecksView checksView = (ChecksView) view;
            return (List) checksView.getTreeRootElement("default-tree");
        }
        if (view instanceof LayersView) {
            LayersView layersView = (LayersView) view;
            return (List) layersView.getTreeRootElement("default-tree");
        }
        if (view instanceof VerificationHierarchyView) {
            VerificationHierarchyView vhView = (VerificationHierarchyView) view;
            // Passing null asks for the elements under the tree root.
            return (List) vhView.getLazyTreeTestUtils().getTreeElementsForRoot(null);
        }
        if (view instanceof TypeHierarchyView) {
            TypeHierarchyView thView = (TypeHierarchyView) view;
            return (List) thView.getTreeRootElement("default-tree");
        }
        if (view instanceof CallHierarchyView) {
            CallHierarchyView chView = (CallHierarchyView) view;
            return (List) chView.getTreeRootElement("default-tree");
        }
        if (view instanceof TypesMembersView) {
            TypesMembersView typesMembersView = (TypesMembersView) view;
            return (List) typesMembersView.getTreeRootElement("default-tree");
        }
        if (view instanceof CompileOrderView) {
            CompileOrderView compileOrderView = (CompileOrderView) view;
            return compileOrderView.getLazyTreeTestUtils()
                                   .getViewContent()
                                   .stream()
                                   .map(TreePath::getElement)
                                   .map(IDVTElementWrapper.class::cast)
                                   .collect(Collectors.toList());
        }
        // Each element is wrapped, and when the element is a TreePath that path is also stored as
        // the TREE_PATH attribute.
        if (view instanceof LazyDesignHierarchyView) {
            LazyDesignHierarchyView lazyDesignHierarchyView = (LazyDesignHierarchyView) view;
            return lazyDesignHierarchyView.getLazyTreeTestUtils()
                                   .getViewContent()
                                   .stream()
                                   .map(rfElement -> new DVTTreeElementWrapper(rfElement))
                                   .peek(wrapped -> {
                                       if (wrapped.getRfElement() instanceof TreePath) {
                                           wrapped.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, (TreePath) wrapped.getRfElement());
                                       }
                                   })
                                   .collect(Collectors.toList());
        }

        throw new IllegalArgumentException(
                "TestHelper.getViewRoot(IViewPart view) does not support " + view + "!\n");
    }

}
