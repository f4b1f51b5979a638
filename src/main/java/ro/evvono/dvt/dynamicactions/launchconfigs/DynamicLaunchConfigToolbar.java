/*
 * Singleton that owns the dynamic toolbar of launch-configuration buttons and keeps their key
 * bindings in step with the launch configurations. init registers the shared binding listener and
 * a window listener, then refreshes; window activation, window opening and binding changes all
 * lead back to refresh through asyncRefresh. refresh gathers the matching configurations in
 * toolbar order and queues a UI-thread pass that syncs bindings against fNameLaunchConfigMap. It
 * then rebuilds the toolbar with one RunAction per configuration flagged for a tool item. The map
 * is shared with DVTBindingManagerListener, which does nothing while the map is empty.
 */
package ro.evvono.dvt.dynamicactions.launchconfigs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.startup.core.EclipseUtils;

public enum DynamicLaunchConfigToolbar implements IWindowListener {
    /**
     * An enum with one constant gives the single shared instance used by the listener and handler.
     */
    INSTANCE;

    public static final String TOOLBAR_ID = "ro.evvono.dvt.dynamicactions";

    /**
     * Toolbar button for one configuration. Its id is the configuration name, and its tooltip adds
     * the stored binding when a key binding is requested, e.g. "Build (Ctrl+Alt+B)". Running it
     * goes through DynamicCommandHandler.launch, so button and shortcut choose the mode the same
     * way.
     */
    private class RunAction extends Action {
        private final ILaunchConfiguration fConfiguration;

        public RunAction(ILaunchConfiguration configuration) {
            fConfiguration = configuration;
            setId(configuration.getName());
            String shortcutTooltip = "";
            if (DynamicLaunchConfigUtils.shouldCreateKeyBinding(configuration)) { // check if configuration should create key-binding
                shortcutTooltip = " (" + DynamicLaunchConfigUtils.getActionBinding(configuration) + ")";
            }
            setToolTipText(configuration.getName() + shortcutTooltip);
            Image image = DynamicLaunchConfigUtils.getImage(configuration);
            // Configurations without an image get a button with no icon descriptor.
            if (image != null) {
                setImageDescriptor(ImageDescriptor.createFromImage(image));
            }
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        public boolean isHandled() {
            return true;
        }

        @Override
        public void run() {
            DynamicCommandHandler.launch(fConfiguration);
        }

    }

    /**
     * One listener instance is registered in init; DVTBindingManagerListener reads this enum's
     * state, so both must see the same map.
     */
    public final DVTBindingManagerListener fGlobalBindingManagerListener = new DVTBindingManagerListener();

    /**
     * Maps a configuration name to a working copy of it as of the last binding sync. It is written
     * by refresh's queued runnable and by DVTBindingManagerListener. Empty means the first sync
     * has not run yet.
     */
    public final ConcurrentHashMap<String, ILaunchConfigurationWorkingCopy> fNameLaunchConfigMap = new ConcurrentHashMap<String, ILaunchConfigurationWorkingCopy>();

    private IBindingService fBindingService;

    /**
     * The binding listener is registered before the first refresh, but it ignores events until
     * refresh's queued runnable has filled the map.
     */
    public void init() {
        fBindingService = PlatformUI.getWorkbench().getService(IBindingService.class);

        fBindingService.addBindingManagerListener(fGlobalBindingManagerListener);
        PlatformUI.getWorkbench().addWindowListener(this);
        refresh();
    }

    /**
     * Rebuilds the 'Dynamic Toolbar contents' and syncs key bindings
     */
    public void refresh() {
        try {

            // Passing false keeps read-only configurations, so they still get buttons and
            // bindings.
            final List<ILaunchConfiguration> currentLaunchConfigurations = getLaunchConfigList(DebugUIPlugin.getDefault().getPreferenceStore().getBoolean("org.eclipse.debug.ui.PREF_FILTER_WORKING_SETS"), false);

            // The binding sync is queued for the UI thread. When refresh itself runs on the UI
            // thread, as from asyncRefresh, the toolbar rebuild below finishes before this
            // runnable starts.
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
                    try {
                        // This set is changed in place by removeBinding and addBinding and saved
                        // once at the end if any call reported a change.
                        Set<Binding> bindings = DynamicLaunchConfigUtils.getBindings();
                        boolean bindingsChanged = false;
                        // On the first pass each configuration's binding is removed and then added
                        // again, and a snapshot of every configuration is stored for later
                        // comparison.
                        if (fNameLaunchConfigMap.isEmpty()) {
                            // first refresh: populate the initial shortcuts
                            for (ILaunchConfiguration iLaunchConfiguration : currentLaunchConfigurations) {
                                try {
                                    if (!iLaunchConfiguration.exists()) {
                                        continue;
                                    }
                                    // remove then add shortcut
                                    bindingsChanged = bindingsChanged | DynamicLaunchConfigUtils.removeBinding(iLaunchConfiguration, bindings);
                                    // The non-short-circuit | makes addBinding run even after an
                                    // earlier call already reported a change.
                                    bindingsChanged = bindingsChanged | DynamicLaunchConfigUtils.addBinding(iLaunchConfiguration, bindings);
                                    fNameLaunchConfigMap.put(iLaunchConfiguration.getName(), iLaunchConfiguration.getWorkingCopy());
                                } catch (DebugException e) {
                                    DVTLogger.INSTANCE.logError(e);
                                }
                            }
                        } else {
                            for (ILaunchConfiguration iLaunchConfiguration : currentLaunchConfigurations) {
                                try {
                                    if (!iLaunchConfiguration.exists()) {
                                        continue;
                                    }
                                    // Configurations are matched to their snapshot by name.
                                    ILaunchConfiguration storedConfig = fNameLaunchConfigMap.get(iLaunchConfiguration.getName());
                                    if (storedConfig == null) {
                                        // new launch configuration created - nothing to do
                                        continue;
                                    }
                                    // The stored copy and the current one are both passed to
                                    // removeBinding, so what was bound for either state is cleared
                                    // before the current state's binding is added.
                                    if (!DynamicLaunchConfigUtils.areConfigsEqual(storedConfig, iLaunchConfiguration)) {
                                        // existing launch configuration changed
                                        // remove, sync and add binding
                                        bindingsChanged = bindingsChanged | DynamicLaunchConfigUtils.removeBinding(storedConfig, bindings);
                                        bindingsChanged = bindingsChanged | DynamicLaunchConfigUtils.removeBinding(iLaunchConfiguration, bindings);
                                        bindingsChanged = bindingsChanged | DynamicLaunchConfigUtils.addBinding(iLaunchConfiguration, bindings);
                                        // replace the old launch config in our list
                                        fNameLaunchConfigMap.put(iLaunchConfiguration.getName(), iLaunchConfiguration.getWorkingCopy());
                                    }
                                } catch (DebugException e) {
                                    DVTLogger.INSTANCE.logError(e);
                                }
                            }
                        }
                        // Bindings are persisted once for the whole pass and not at all when
                        // nothing changed.
                        if (bindingsChanged) {
                            // save the bindings if they were changed
                            DynamicLaunchConfigUtils.saveBindings(bindings);
                        }
                    } catch (Exception e) {
                        DVTLogger.INSTANCE.logError(e);
                    }
                }

            });

            IToolBarManager toolbarManager = DVTUiUtils.getToolbarManager(TOOLBAR_ID);
            // Without the toolbar the rebuild is skipped, but the binding sync queued above still
            // runs.
            if (toolbarManager == null) {
                return;
            }

            // The old items are captured before removeAll so that cleanE4Model can still look up
            // their model elements.
            IContributionItem[] items = toolbarManager.getItems();

            // remove everything from toolbar
            toolbarManager.removeAll();

            // On Eclipse 4.x the model elements behind the removed items are detached as well.
            if (EclipseUtils.isEclipse4x()) {
                cleanE4Model(items);
            }

            for (ILaunchConfiguration configuration : currentLaunchConfigurations) {
                if (!configuration.exists()) {
                    continue;
                }

                // Configurations not flagged for a tool item get neither a command nor a button
                // here.
                if (DynamicLaunchConfigUtils.shouldCreateToolItem(configuration)) {
                    // create the command
                    Command command = DynamicLaunchConfigUtils.getCommand(configuration, true);

                    // leave the command's handler disabled
                    command.setEnabled(null);

                    // add action in the toolbar
                    toolbarManager.add(new RunAction(configuration));
                }
            }
            // redraw the toolbar contents
            DVTUiUtils.redrawToolbarInCoolbar(DynamicLaunchConfigToolbar.TOOLBAR_ID);
        } catch (Exception e) {
            // A failure anywhere in the rebuild is logged and leaves the toolbar as far as it got.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Listeners call this so that refresh runs later on the UI thread, outside the callback that
     * triggered it.
     */
    public void asyncRefresh() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                refresh();
            }

        });
    }

    /**
     * Set after the first reflective failure and never reset, so E4 cleanup is skipped for the
     * rest of the session.
     */
    private boolean cleanE4ModelDisabled = false;

    /**
     * Walks the window's rendererFactory field to its toolbarRenderer by field name. For each old
     * item it finds the model element, removes it from its parent's children list and clears the
     * renderer's mapping for it.
     */
    private void cleanE4Model(IContributionItem[] items) {
        if (cleanE4ModelDisabled) {
            // a previous reflective lookup failed, skip
            return;
        }
        try {
            // reach the E4 toolbar renderer of the active window through reflection
            IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();

            Field rendererFactoryF = window.getClass().getDeclaredField("rendererFactory");
            rendererFactoryF.setAccessible(true);
            Object rendererFactoryO = rendererFactoryF.get(window);

            Field toolbarRendererF = rendererFactoryO.getClass().getDeclaredField("toolbarRenderer");
            toolbarRendererF.setAccessible(true);
            Object toolbarRendererO = toolbarRendererF.get(rendererFactoryO);

            // A missing method throws NoSuchMethodException, which disables this cleanup through
            // the handler below.
            Method getToolElementM = toolbarRendererO.getClass().getMethod("getToolElement", IContributionItem.class);

            Method clearModelToContributionM = null;

            // find clearModelToContribution by name
            for (Method m : toolbarRendererO.getClass().getMethods()) {
                if (m.getName().equals("clearModelToContribution")) {
                    clearModelToContributionM = m;
                    break;
                }
            }
            
            // A missing method returns quietly without setting the disable flag, so the lookup
            // repeats on each refresh.
            if (clearModelToContributionM == null) {
                return;
            }
            
            for (IContributionItem item : items) {
                Object elemO = getToolElementM.invoke(toolbarRendererO, item);
                if (elemO != null) {
                    // remove from the children list
                    Method getParentM = elemO.getClass().getMethod("getParent");

                    Object parentO = getParentM.invoke(elemO);
                    // Elements without a parent are left in place, and their renderer mapping is
                    // not cleared.
                    if (parentO != null) {
                        Method getChildrenM = parentO.getClass().getMethod("getChildren");
                        Object childrenO = getChildrenM.invoke(parentO);
                        if (childrenO != null && childrenO instanceof List<?>) {
                            ((List<?>) childrenO).remove(elemO);
                        }

                        // clear the renderer's references to the tool item
                        clearModelToContributionM.invoke(toolbarRendererO, elemO, item);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException also covers exceptions thrown inside the invoked
            // methods, so any of those turns the cleanup off too.
            DVTLogger.INSTANCE.logError(e);
            cleanE4ModelDisabled = true;
        } catch (Throwable e) {
            // Other errors, such as a null active window, are logged but leave the cleanup enabled
            // for the next refresh.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Returns the calling thread's display, or the default display when the thread has none.
     */
    private Display getDisplay() {
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        return display;
    }

    /**
     * Returns existing configurations that support run or linter mode and whose project is open or
     * absent. With applyWorkingSet, they are also narrowed to the projects in the active page's
     * working sets. The result is in toolbar order. It is empty when there is no active window or
     * page, or when listing fails.
     */
    public List<ILaunchConfiguration> getLaunchConfigList(boolean applyWorkingSet, boolean filterReadOnly) {
        try {
            ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();

            ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();

            if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() == null) {
                return new ArrayList<ILaunchConfiguration>();
            }

            IWorkingSet[] workingSets = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getWorkingSets();

            List<IAdaptable> elems = new ArrayList<IAdaptable>();
            for (IWorkingSet iWorkingSet : workingSets) {
                elems.addAll(Arrays.asList(iWorkingSet.getElements()));
            }

            Set<String> wsProjectNames = new HashSet<String>();
            Set<IProject> wsProjects = new HashSet<IProject>();
            for (IAdaptable iAdaptable : elems) {
                // Working-set elements that do not adapt to a resource contribute no project.
                IResource res = iAdaptable.getAdapter(IResource.class);
                if (res == null) {
                    continue;
                }
                IProject project = res.getProject();
                if (project == null) {
                    continue;
                }
                wsProjects.add(project);
            }
            for (IProject iProject : wsProjects) {
                wsProjectNames.add(iProject.getName());
            }

            List<ILaunchConfiguration> runModeLaunchConfigurations = new LinkedList<ILaunchConfiguration>();

            for (ILaunchConfiguration launchConfiguration : launchConfigurations) {
                if (!launchConfiguration.exists()) {
                    continue;
                }
                if (launchConfiguration.supportsMode(ILaunchManager.RUN_MODE) || launchConfiguration.supportsMode("ro.evvono.dvt.linter.launch.mode")) {
                    IProject proj = DynamicLaunchConfigUtils.getProject(launchConfiguration);
                    if (proj != null) {
                        if (!proj.isAccessible()) {
                            // project is closed
                            continue;
                        }
                    }

                    // filter by working set
                    if (!wsProjectNames.isEmpty() && applyWorkingSet && proj != null) {
                        String projectName = proj.getName();

                        if (wsProjectNames.contains(projectName)) {
                            runModeLaunchConfigurations.add(launchConfiguration);
                        }
                    } else {
                        runModeLaunchConfigurations.add(launchConfiguration);
                    }
                }
            }
            if (filterReadOnly) {
                // Read-only filtering happens before ordering, so the order applies only to what
                // is left.
                return orderLaunchConfigsToolbarPosition(filterReadOnlyLaunchConfig(runModeLaunchConfigurations));
            }
            return orderLaunchConfigsToolbarPosition(runModeLaunchConfigurations);
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return new ArrayList<ILaunchConfiguration>();
    }

    private List<ILaunchConfiguration> filterReadOnlyLaunchConfig(List<ILaunchConfiguration> configs) {
        List<ILaunchConfiguration> result = new ArrayList<ILaunchConfiguration>();

        for (ILaunchConfiguration iLaunchConfiguration : configs) {
            if (!iLaunchConfiguration.isReadOnly()) {
                result.add(iLaunchConfiguration);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private List<ILaunchConfiguration> orderLaunchConfigsToolbarPosition(List<ILaunchConfiguration> configs) {
        Map<Integer, List<ILaunchConfiguration>> orderedConfigsMap = new LinkedHashMap<Integer, List<ILaunchConfiguration>>();

        for (ILaunchConfiguration configuration : configs) {

            try {
                String orderStr = (String) configuration.getAttributes().get("ro.evvono.dvt.launch.SHORTCUT_TOOLBAR_ORDER");
                Integer order = 0;
                if (orderStr != null) {
                    order = Integer.parseInt(orderStr);
                    if (order < 0) {
                        order = 0;
                    }
                }

                if (!orderedConfigsMap.containsKey(order)) {
                    orderedConfigsMap.put(order, new LinkedList<ILaunchConfiguration>());
                }
                List<ILaunchConfiguration> mapConfigs = orderedConfigsMap.get(order);
                mapConfigs.add(configuration);
                orderedConfigsMap.put(order, mapConfigs);

            } catch (Exception e) {

                if (!orderedConfigsMap.containsKey(0)) {
                    orderedConfigsMap.put(0, new LinkedList<ILaunchConfiguration>());
                }
                List<ILaunchConfiguration> mapConfigs = orderedConfigsMap.get(0);
                mapConfigs.add(configuration);
                orderedConfigsMap.put(0, mapConfigs);

            }
        }
        List<ILaunchConfiguration> orderedList = new LinkedList<ILaunchConfiguration>();

        List<Integer> keys = new LinkedList<Integer>(orderedConfigsMap.keySet());
        // Sorting the keys is what orders the groups; the LinkedHashMap only keeps insertion
        // order.
        Collections.sort(keys);

        for (Integer k : keys) {
            List<ILaunchConfiguration> values = orderedConfigsMap.get(k);
            if (values.size() > 1) {
                Collections.sort(values, new Comparator<ILaunchConfiguration>() {
                    @Override
                    public int compare(ILaunchConfiguration o1, ILaunchConfiguration o2) {
                        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                        return o1.getName().compareTo(o2.getName());
                    }

                });
            }
            orderedList.addAll(values);
        }
        return orderedList;
    }

    @Override
    public void windowActivated(IWorkbenchWindow window) {
        // Activating a window rebuilds the toolbar and resyncs bindings, picking up configurations
        // edited since the last refresh.
        asyncRefresh();
    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {
    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {
        asyncRefresh();
    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
    }
}
