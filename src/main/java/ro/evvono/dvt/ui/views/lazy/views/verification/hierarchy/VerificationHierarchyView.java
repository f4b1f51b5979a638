/*
 * Shows a lazily built tree of a verification hierarchy rooted at a selected top HistoryItem, with
 * an optional ports pane placed below or to the right of the tree. update(BuildEvents) is the main
 * path: it resolves the project and top, restoring the top from the build config, a test name or a
 * single candidate if needed. It then picks a contributor, decides from the event whether to reset
 * the selection, model and top, and builds either a LazyVHModel or an XVHViewModel. That model
 * goes to the LazyTree through an UPDATE_VIEW action, with listeners that refresh class hierarchy
 * diagrams and the filter label afterwards. The top lives in dataContainer's history item and is
 * shared with currentContributor and verificationHierarchyModel. The labels and sash forms come
 * from createViewSpecificPartControl, while setInput, clean and history use the toolbar actions
 * built in createToolBar.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IDVTXModelManager;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.IXVHContributor;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.logviewer.LogViewerContributorUtils;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IXvmFactoryInitListener;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.DVTInfoPopup;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTHelpListener;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.SortKind;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyViewListener;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.CollapseAllAction;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.ExpandAllAction;

/**
 * View that displays the verification hierarchy tree.
 */
public class VerificationHierarchyView extends VerificationHierarchyViewCommon
        implements IXvmFactoryInitListener, IInterpreterViews {
    /**
     * Id under which the top-selection dialog label provider is looked up among IVHViewContributor
     * contributions.
     */
    public static final String TOP_DIALOG_ID = "default-top-dialog";

    /**
     * The three action ids below are matched in addToTreeContextMenu against the ids a contributor
     * returns for the current selection.
     */
    public static final String OPEN_TYPE_DECLARATION_ACTION = "ro.evvono.dvt.ui.views.verification.hierarchy.OpenTypeDeclaration";
    public static final String OPEN_CREATE_CALL_ACTION = "ro.evvono.dvt.ui.views.verification.hierarchy.OpenCreateCall";
    public static final String COPY_HIERARCHY_PATH = "ro.evvono.dvt.ui.views.verification.hierarchy.copyHierarchyPath";

    /**
     * getTopHistoryItemText and getTopHistoryItemImage read history-item labels through this proxy
     * over IVHViewContributor contributions registered under TOP_DIALOG_ID.
     */
    private DVTLabelProviderProxy<IVHViewContributor> topDialogLabelProvider = new DVTLabelProviderProxy<IVHViewContributor>(
            IVHViewContributor.class, TOP_DIALOG_ID);

    /**
     * The parent control of the view, exposed for tests.
     */
    private Composite controlParent;
    /**
     * Outer vertical sash; its font is reused for the ports composite when that composite is
     * created.
     */
    private SashForm mainSashForm;
    /**
     * Holds the tree pane and, when shown, the ports pane; showPortsView and hidePortsView replace
     * it with a new SashForm and reparent the children into it.
     */
    private SashForm upperSashForm;
    private Composite childComposite;
    private Composite sashChildTree;
    private Composite sashChildPorts;
    /**
     * Last known two-pane weights, tree first; {2, 1} gives the tree two thirds of the space. They
     * are copied from the old sash before it is disposed, so the split survives a re-layout.
     */
    private int[] sashWeights = new int[]{2, 1};

    /**
     * The actions through cancelAction are created in createToolBar and stay null until then;
     * getSortKind, isShowComponentsOnly and isShowPrependPackage fall back to preferences while
     * their action is null.
     */
    private SelectVerificationTopAction selectTopAction;
    private Action historyAction;
    private Action prependPackageAction;
    private Action showComponentsOnly;
    private Action alphabeticalSortAction;
    /**
     * Context-menu actions are built once and only added to the menu when the contributor lists
     * their id.
     */
    private Action openTypeDeclarationAction = new VerificationHierarchyActions.OpenTypeDeclarationAction(this);
    private Action openCreateCallAction = new VerificationHierarchyActions.OpenCreateCallAction(this);
    private Action copyInstancePathAction = new VerificationHierarchyActions.CopyHierarchyPath(this);
    private Action cancelAction;

    /**
     * Toolbar action that switches the ports pane mode.
     */
    private VerificationHierarchyActions.PortsViewAction portsViewAction;

    /**
     * noHide is false here, so a disabled "show ports" preference yields HIDE.
     */
    private PortsViewMode portsViewMode = getPortsModeFromPref(false);

    /**
     * Non-null only while the ports pane exists; hidePortsView sets it back to null.
     */
    private VerificationHierarchyPortsView portsView;
    private DVTVHLabelProvider labelProvider = new DVTVHLabelProvider();

    private Label labelInfo;

    private Label contentFiltersLabel;
    private Image contentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);
    private Image contentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);
    /**
     * Recomputed in updateLabelInfo from the current model and used to enable the filter icon in
     * clean and at creation.
     */
    private boolean hasGUIFilteredElements;

    private LazyVerificationHierarchyTestUtils verificationHierarchyTestUtils = new LazyVerificationHierarchyTestUtils(
            this);

    /**
     * One adapter is shared by all updates; update overwrites its build event just before each
     * UPDATE_VIEW, so the event of the latest update wins.
     */
    private final UpdateCHDiagramAdapter updateCHDiagramAdapter = new UpdateCHDiagramAdapter(this);

    private final UpdateContentFiltersLabel updateContentFiltersLabel = new UpdateContentFiltersLabel(this);

    /**
     * The class argument is ignored; the current model is returned, which is null after clean and
     * before the first update.
     */
    @Override
    public IDVTModel getModel(Class<? extends IDVTModel> cls) {
        return verificationHierarchyModel;
    }

    @Override
    public ILabelProvider getLabelProvider() {
        return labelProvider;
    }

    @Override
    public void selectionChanged() {
        updatePortsView();
    }

    @Override
    public LazyTreeIteratorType getIteratorType() {
        return LazyTreeIteratorType.LAZY_VERIFICATION_HIERARCHY;
    }

    @Override
    public Objection getObjection() {
        return Objection.VERIFICATION_HIERARCHY;
    }

    /**
     * Project colors paint the label row's composite; null before the part control exists.
     */
    @Override
    public Control getControlToColorBg() {
        if (labelInfo == null) {
            return null;
        }
        return labelInfo.getParent();
    }

    @Override
    public Control getControlToColorFg() {
        return labelInfo;
    }

    @Override
    public ILabelProvider getTreeLabelProvider() {
        return labelProvider;
    }

    /**
     * Null when there is no data container yet or it has no project; callers use this null as
     * "nothing to show".
     */
    @Override
    public IProject getProject() {
        if (dataContainer == null || dataContainer.getProject() == null) {
            return null;
        }
        return dataContainer.getProject();
    }

    /**
     * Relies on createToolBar having created cancelAction.
     */
    @Override
    public void setCancelActionEnabled(boolean isEnabled) {
        cancelAction.setEnabled(isEnabled);
    }

    /**
     * The ports table's selection wins only if the ports pane exists and currently has focus;
     * otherwise the tree selection from the superclass is returned.
     */
    @Override
    public ISelection getSelection() {
        boolean hasPortsView = hasPortsView();
        boolean focused = false;
        if (hasPortsView) {
            focused = portsView.isFocused();
        }
        if (focused) {
            return portsView.getSelection();
        }
        return super.getSelection();
    }

    public DVTLabelProviderProxy<IVHViewContributor> getTopDialogLabelProvider() {
        return topDialogLabelProvider;
    }

    /**
     * treeId is ignored. Nothing happens without a tree selection or a project, and the
     * contributor gets the breadcrumb data for the element before it is asked to open that same
     * element.
     */
    @Override
    public void gotoSelectedElement(String treeId) {
        TreePath selectedElement = getLazyTree().getSelection();
        if (selectedElement == null) {
            return;
        }
        IProject project = getProject();
        if (project == null) {
            return;
        }

        // update the breadcrumb data before navigating
        currentContributor.setVHBreadcrumbData(selectedElement, project);
        currentContributor.gotoElement(project, selectedElement);

    }

    /**
     * In interpreter mode an XVH history item for the last selected project is preferred. Only
     * when that lookup gives null does the data container's item, the stored top, get used.
     */
    public HistoryItem getHistoryItem() {
        if (IInterpreterViewsCommon.isInterpreterMode()) {
            IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
            HistoryItem xvhHistoryItem = getXVHHistoryItem(project);
            if (xvhHistoryItem != null) {
                return xvhHistoryItem;
            }
        }
        if (dataContainer == null) {
            return null;
        }
        return dataContainer.getHistoryItem();
    }

    /**
     * Reads the stored top without the interpreter lookup; update uses it for
     * INTERPRETER_ACTION_VIEW events.
     */
    public HistoryItem getDataContainerHistoryItem() {
        if (dataContainer == null) {
            return null;
        }
        return dataContainer.getHistoryItem();
    }

    /**
     * Null when the lazy tree has no SWT tree yet.
     */
    public TreeItem[] getTreeItems() {
        Tree tree = getLazyTree().getTree();
        if (tree != null) {
            return tree.getItems();
        }
        return null;
    }

    /**
     * Called back once the XVM factory is ready (the view registers itself as listener at
     * creation). It builds a CUSTOM event that overrides the normal handling and, for each
     * receiving VerificationHierarchyView, runs an INCREMENTAL_BUILD update. The notification to
     * all views with this id is dispatched synchronously on the UI thread.
     */
    @Override
    public void postXvmReadyUpdate() {
        IProject project = getProject();
        if (project == null) {
            return;
        }
        DVTViewEvent event = new DVTViewEvent(DVTViewEvent.EventKind.CUSTOM, null,
                new ViewDataContainer(project, null));
        event.setOverrideView(true);
        event.setCustomImplementation(new DVTViewEvent.CustomEventImplementation() {

            @Override
            public void run() {
                if (!(view instanceof VerificationHierarchyView)) {
                    return;
                }
                ViewsUtilsCommon.updateView((VerificationHierarchyView) view, BuildEvents.INCREMENTAL_BUILD, false);
            }
        });

        Utils.safeRunSynchInUIThread(() -> ViewsUtils.notifyAllViewsById("ro.evvono.dvt.ui.views.VerificationHierarchyView",
                event, false));
    }

    /**
     * Resets the display without touching the stored top. For an accessible DVT project the label
     * shows "[name]" with the project's colors and the filter icon keeps the last computed state;
     * otherwise a no-project message is shown with default colors and the icon is disabled. Needs
     * labelInfo and contentFiltersLabel to exist.
     */
    @Override
    public void clean() {
        IProject project = getProject();
        if (project != null && project.isAccessible() && ro.evvono.dvt.utils.Utils.hasDvtNature(project)) {
            labelInfo.setText(new StringBuilder("[").append(project.getName()).append("]").toString());
            ProjectColorUtils.setFgBg(this, project.getName());
            contentFiltersLabel.setEnabled(hasGUIFilteredElements);
        } else {
            labelInfo.setText(LazyTreeMessageCompositeType.NO_DVT_PROJECT_SELECTED.getMessage());
            ProjectColorUtils.setFgBg(this, null);
            contentFiltersLabel.setEnabled(false);
        }

        // Ports content is first recomputed for a null path and then cleared without the
        // empty-pane message.
        if (hasPortsView()) {
            portsView.updatePortsUsingTreePath(null, getTreeSearchPort(), getCurrentLanguageKind());
        }
        cleanPortsView(false);
        if (getLazyTree() != null) {
            getLazyTree().doAction(LazyTreeAction.CLEAN,
                    new LazyTreeActionArguments(Objection.VERIFICATION_HIERARCHY));
        }
        // Dropping the model forces the next update to build a new one.
        verificationHierarchyModel = null;
    }

    @Override
    public void setInput(ViewDataContainer dataContainer) {
        // The select-top action gets the new project before the superclass stores the container;
        // this needs createToolBar to have run.
        selectTopAction.setIProject(dataContainer.getProject());
        super.setInput(dataContainer);
    }

    /**
     * Refreshes the tree for a build event; a null event means a full reset of selection, model
     * and top. It returns early when there is no usable project or top, when an XVH contributor
     * receives an incremental or workspace-filter event, or while a Verilog project's XVM factory
     * is still being initialized.
     */
    @Override
    public void update(BuildEvents updateEvent) {
        try {
            IProject project = getProject();
            // A missing or closed project leaves nothing to show, so the view is cleaned and
            // nothing else runs.
            if (project == null || !project.isAccessible()) {
                clean();
                return;
            }

            // The build config is consulted only when no top is stored; an existing top is never
            // replaced here.
            if (getHistoryItem() == null) {
                // try to load it from build config
                restoreTop(getProject());
            }

            if (getHistoryItem() == null) {
                clean();
                return;
            }

            // Alphabetical sorting is turned off in interpreter mode and back on outside it;
            // setEnabled is called only when the state actually differs.
            if (IInterpreterViewsCommon.isInterpreterMode()) {
                if (alphabeticalSortAction.isEnabled()) {
                    alphabeticalSortAction.setEnabled(false);
                }
            } else {
                if (!alphabeticalSortAction.isEnabled()) {
                    alphabeticalSortAction.setEnabled(true);
                }
            }

            // For the interpreter-backed contributor, incremental builds and workspace filter
            // changes leave the tree as it is.
            if (currentContributor instanceof IXVHContributor) {
                if (updateEvent == BuildEvents.INCREMENTAL_BUILD || updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE) {
                    return;
                }
            }

            // In interpreter mode any event other than INTERPRETER_ACTION_VIEW wipes the model and
            // view, then continues as INTERPRETER_MODE if the XVM database is ready, or as null, a
            // full reset, if it is not. For example, a FULL_BUILD arriving while the database is
            // not ready proceeds as a null event.
            if (IInterpreterViewsCommon.isInterpreterMode() && updateEvent != BuildEvents.INTERPRETER_ACTION_VIEW) {
                verificationHierarchyModel = null;
                clean();
                if (currentContributor instanceof IXVHContributor
                        && ((IXVHContributor) currentContributor).isXVMDatabaseReady()) {
                    updateEvent = BuildEvents.INTERPRETER_MODE;
                } else {
                    updateEvent = null;
                }
            }

            // For INTERPRETER_ACTION_VIEW the stored top is read directly, skipping the
            // interpreter lookup in getHistoryItem.
            HistoryItem historyItem = updateEvent == BuildEvents.INTERPRETER_ACTION_VIEW
                    ? getDataContainerHistoryItem()
                    : getHistoryItem();
            // As a last resort the contributor derives a top from the project's configured test
            // name.
            if (historyItem == null && currentContributor != null) {
                historyItem = currentContributor.computeHistoryItemFromTestName(project);
            }

            if (historyItem == null) {
                clean();
                return;
            }

            // outside interpreter mode, store a fresh copy of the VLOG history item
            boolean isInterpreterMode = updateEvent == BuildEvents.PRE_INTERPRETER_MODE
                    || updateEvent == BuildEvents.INTERPRETER_MODE
                    || updateEvent == BuildEvents.INTERPRETER_FAILED
                    || updateEvent == BuildEvents.INTERPRETER_ACTION_VIEW;
            // isInterpreterMode comes from the possibly rewritten event, not from the global
            // interpreter flag, so a null event counts as outside interpreter mode and stores the
            // copy.
            if (!isInterpreterMode && historyItem.getLanguage() == LanguageKind.VLOG) {
                dataContainer.setHistoryItem(historyItem.copy(false, false));
            }
            // The contributor is re-chosen only after the top is final, so it matches that top's
            // language and interpreter state.
            resetContributor();
            // The return below skips the tree update; the view is an XVM factory init listener,
            // and its postXvmReadyUpdate callback queues an INCREMENTAL_BUILD update for the
            // project.
            if (project.hasNature("ro.evvono.vlogdt.VlogNature") && currentContributor != null
                    && !currentContributor.isFactoryUpdateDone(project)) {
                // the XVM factory is not initialized yet for this project
                currentContributor.initXVMFactory(project);
                return;
            }

            LazyTree lazyTree = getLazyTree();
            if (lazyTree == null) {
                return;
            }
            // Flags by event: null sets all three resets; INCREMENTAL_BUILD resets only the model;
            // FULL_BUILD resets model and top; INTERPRETER_MODE resets none of them. historyItem
            // is never null at this point, so that test in resetModel does not decide anything.
            boolean resetSelection = (updateEvent == null);
            boolean resetModel = historyItem == null || updateEvent == null
                    || updateEvent == BuildEvents.FULL_BUILD
                    || updateEvent == BuildEvents.INCREMENTAL_BUILD
                    || updateEvent == BuildEvents.GUI_FILTERS_PROJECT
                    || updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE
                    || updateEvent == BuildEvents.INTERPRETER_FAILED
                    || updateEvent == BuildEvents.INTERPRETER_ACTION_VIEW;
            boolean resetTop = updateEvent == null
                    || (updateEvent != BuildEvents.INCREMENTAL_BUILD
                    && updateEvent != BuildEvents.INTERPRETER_FAILED
                    && updateEvent != BuildEvents.INTERPRETER_MODE);
            boolean interpreterFailed = updateEvent == BuildEvents.INTERPRETER_FAILED;
            boolean isPreInterpreterMode = updateEvent == BuildEvents.PRE_INTERPRETER_MODE;

            boolean isInterpreterFinishedEvent = updateEvent == BuildEvents.INTERPRETER_MODE
                    || updateEvent == BuildEvents.INTERPRETER_FAILED;

            // True when the event is outside interpreter mode but the current model is still the
            // interpreter one, that is, on leaving interpreter mode.
            boolean resetVHModel = !isInterpreterMode
                    && verificationHierarchyModel instanceof XVHViewModel;

            if (verificationHierarchyModel == null || resetSelection || resetModel || interpreterFailed
                    || isPreInterpreterMode) {
                labelProvider.setIsInterpreterActive(isInterpreterMode);
                // The interpreter model receives the top only for INTERPRETER_ACTION_VIEW and null
                // otherwise. The normal model also takes the components-only flag, which the
                // interpreter model does not.
                verificationHierarchyModel = isInterpreterMode
                        ? new XVHViewModel(getProject(),
                                updateEvent == BuildEvents.INTERPRETER_ACTION_VIEW ? historyItem : null, this,
                                getSortKind() == SortKind.ALPHABETICAL, isShowPrependPackage())
                        : new LazyVHModel(getProject(), historyItem, this, getSortKind() == SortKind.ALPHABETICAL,
                                isShowPrependPackage(), isShowComponentsOnly());
            }

            // reset the filter
            if (resetTop) {
                // The flag is cleared before the tree update, so updateLabelInfo below shows the
                // icon disabled until UpdateContentFiltersLabel recomputes it after the tree state
                // changes.
                verificationHierarchyModel.setHasGUIFilteredElements(false);
            }
            if (interpreterFailed) {
                verificationHierarchyModel.setHasInterpreterFailed(true);
            }

            // Besides the label text, this reassigns currentContributor from the top and
            // recomputes hasGUIFilteredElements.
            updateLabelInfo();

            // The ports pane is reset to an empty path because the previous tree selection may no
            // longer exist.
            if (hasPortsView()) {
                portsView.updatePortsUsingTreePath(null, getTreeSearchPort(), getCurrentLanguageKind());
            }

            // Finished interpreter runs (INTERPRETER_MODE or INTERPRETER_FAILED) are reported
            // under the interpreted objection; every other event uses the plain one.
            LazyTreeUpdateViewActionArguments actionArg = new LazyTreeUpdateViewActionArguments(this,
                    verificationHierarchyModel, resetSelection, resetTop, resetModel,
                    isInterpreterFinishedEvent ? Objection.VERIFICATION_HIERARCHY_INTERPRETED
                            : Objection.VERIFICATION_HIERARCHY);

            // The event is stored before the listeners are attached, so the diagram refresh
            // triggered by this update sees it.
            updateCHDiagramAdapter.setCurrentBuildEvent(updateEvent);
            actionArg.addUpdateListeners(updateCHDiagramAdapter);
            actionArg.addUpdateListeners(updateContentFiltersLabel);

            lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, actionArg);
            // Log-viewer hyperlinks are refreshed here only outside interpreter mode and when not
            // leaving it; when leaving it, they are refreshed together with the breadcrumbs below.
            if (historyItem != null) {
                updateLogviewerUvmTestName(project, historyItem.getElementName(),
                        !isInterpreterMode && !resetVHModel);
            }

            // Update the Verification Hierarchy Breadcrumb
            if (resetVHModel) {
                // Leaving interpreter mode makes the breadcrumbs in visible editors stale.
                updateVisibleBreadcrumbs();
                updateLogviewerHyperlinks(project);
            }

            // After an interpreter run, the top, which in interpreter mode may be the XVH item, is
            // added to the history and written to the build config.
            if (updateEvent == BuildEvents.INTERPRETER_MODE) {
                // add the current top to history
                addToHistoryAndSave(getHistoryItem());
            }

        } catch (CoreException e) {
            // CoreException comes from the nature checks; it is logged and the view stays in
            // whatever state it reached.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Hands the top's element name to the log viewer as the UVM test name; updateHyperlinks
     * decides whether the log viewer also refreshes its hyperlinks.
     */
    private void updateLogviewerUvmTestName(IProject project, String testName, boolean updateHyperlinks) {
        LogViewerContributorUtils.get().updateLogviewerUvmTestName(project, testName, updateHyperlinks);
    }

    private void updateLogviewerHyperlinks(IProject project) {
        LogViewerContributorUtils.get().updateHyperlinks(project);
    }

    /**
     * Every visible editor that hosts a VH breadcrumb viewer gets that breadcrumb refreshed with
     * null input; other editors and breadcrumb kinds are skipped.
     */
    private void updateVisibleBreadcrumbs() {
        List<IEditorPart> visibleEditors = Utils.computeVisibleEditors();
        for (IEditorPart editor : visibleEditors) {
            if (!(editor instanceof IDVTBreadcrumbHost)) {
                continue;
            }
            IDVTBreadcrumbHost bcHost = (IDVTBreadcrumbHost) editor;
            AbstractBreadcrumbViewer bcViewer = bcHost.getBreadcrumbViewer(VHBreadcrumbViewer.class);
            if (!(bcViewer instanceof VHBreadcrumbViewer)) {
                continue;
            }
            bcHost.updateBreadcrumb(VHBreadcrumbViewer.class, null);
        }
    }

    /**
     * The label text is chosen in this order: a no-project message, "[name]" when there is no top
     * or no contributor for it, then the contributor's text, falling back to "[name]" when that
     * text is empty. For example, a project "soc" whose contributor returns "" shows "[soc]".
     * currentContributor is reassigned from the top as a side effect.
     */
    private void updateLabelInfo() {
        if (labelInfo == null || labelInfo.isDisposed()) {
            return;
        }

        String labelText = "";
        IProject project = getProject();
        if (project == null || !project.isAccessible()) {
            labelInfo.setText("[no DVT Project or file selected]");
            return;
        }
        if (getHistoryItem() == null) {
            labelInfo.setText(new StringBuilder("[").append(project.getName()).append("]").toString());
            return;
        }

        HistoryItem top = getHistoryItem();
        currentContributor = top.isInterpreterActive() ? XViewsUtils.getXVHContributor()
                : VHViewUtils.getViewContributor(top.getLanguage());
        if (currentContributor == null) {
            labelInfo.setText(new StringBuilder("[").append(project.getName()).append("]").toString());
            return;
        }
        labelText = currentContributor.getTreeLabelText(getHistoryItem());
        if (labelText == null || labelText.isEmpty()) {
            if (getProject() == null) {
                return;
            }
            labelText = new StringBuilder("[").append(getProject().getName()).append("]").toString();
        }
        // The two assignments together reduce to the model's own flag, or false when there is no
        // model.
        hasGUIFilteredElements = false;
        hasGUIFilteredElements = hasGUIFilteredElements
                || (verificationHierarchyModel != null && verificationHierarchyModel.hasGUIFilteredElements());

        // The filter icon image is swapped only on Eclipse 4.19 or later; on older versions only
        // its enabled state changes.
        if (EclipseUtils.isAtLeastEclipse419()) {
            contentFiltersLabel.setImage(hasGUIFilteredElements ? contentFiltersEnabledIcon
                    : contentFiltersDisabledIcon);
        }
        contentFiltersLabel.setEnabled(hasGUIFilteredElements);
        labelInfo.setText(labelText);
    }

    /**
     * Message for an empty tree. Without a DVT project it asks the user to select a top. With a
     * model and non-empty filter text it reports GUI_FILTERED when the searched element was hidden
     * by content filters, otherwise NO_MATCHES_FOUND. With empty filter text it checks GUI
     * filters, then interpreter failure, then falls back to NO_DATA.
     */
    @Override
    public String getMessageText() {
        if (getProject() == null || !getProject().isAccessible()
                || !ro.evvono.dvt.utils.Utils.hasDvtNature(getProject())) {
            return "Select a DVT Project or file then click the \"Select Top\" button.";
        }

        if (getModel(IModel.class) != null) {
            if (!getTextFilter("default-filter").getText().isEmpty()) {
                if (getCurrentContributor().isSearchedElementFiltered()) {
                    return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
                }
                return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
            } else if (verificationHierarchyModel.hasGUIFilteredElements()) {
                return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
            } else if (verificationHierarchyModel.hasInterpreterFailed()) {
                return LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
            } else {
                return LazyTreeMessageCompositeType.NO_DATA.getMessage();
            }
        }
        return LazyTreeMessageCompositeType.NO_DATA.getMessage();
    }

    /**
     * The option is hidden when the build config's UVM test name resolves to a top through the
     * current contributor. Otherwise it is shown only for an accessible DVT project that has no
     * top yet. Needs currentContributor to be non-null.
     */
    @Override
    public boolean shouldShowSelectTopOption() {
        boolean isProjectSelected = getProject() != null
                && getProject().isAccessible() && ro.evvono.dvt.utils.Utils.hasDvtNature(getProject());
        String uvmTestname = BuildConfigManager.getUvmTestname(getProject());
        HistoryItem historyItem = getHistoryItem();
        if (uvmTestname != null && !uvmTestname.isEmpty()) {
            HistoryItem testNameHistoryItem = currentContributor.computeHistoryItemFromTestName(getProject());
            if (testNameHistoryItem != null) {
                return false;
            }
        }
        if (isProjectSelected && historyItem == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void selectTop() {
        selectTopAction.run();
    }

    /**
     * The top is looked up from three sources in order. First comes the build config's stored top,
     * when its language's nature is on the project. Next, every contributor's test-name lookup
     * runs, each hit being set and saved so the last one wins. Last, a sole candidate from getTops
     * is set and saved. The last two steps run only when the first gave nothing, and the candidate
     * step replaces a test-name top when exactly one candidate exists.
     */
    protected void restoreTop(IProject project) {
        if (project == null || !project.isAccessible() || !ro.evvono.dvt.utils.Utils.hasDvtNature(project)) {
            clean();
            return;
        }
        // Clearing first means a parse failure below leaves no stale top behind.
        setTop(null);
        LanguageKind lang = BuildConfigManager.getVerificationHierarchyTopLanguage(project);
        try {
            if (lang != null && project.hasNature(lang.NATURE_ID)) {
                String verificationHierarchyTop = BuildConfigManager.getVerificationHierarchyTop(project);
                HistoryItem historyItem = VHViewUtils.getViewContributor(lang).parseHistoryItem(project.getName(),
                        verificationHierarchyTop);
                setTop(historyItem);
                addToHistory(historyItem);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        if (getHistoryItem() != null) {
            return;
        }

        for (IVHViewContributor contributor : getViewContributors()) {
            HistoryItem historyItem = contributor.computeHistoryItemFromTestName(getProject());
            if (historyItem == null) {
                continue;
            }

            setTop(historyItem);
            addToHistoryAndSave(historyItem);
        }

        List<HistoryItem> canditates = getTops();
        if (canditates != null && canditates.size() == 1) {
            setTop(canditates.get(0));
            addToHistoryAndSave(canditates.get(0));
        }
    }

    /**
     * Returns the selected tree node's element, or null when nothing is selected; it feeds the
     * contributor's context-menu id lookup.
     */
    protected Object getSelectedElement() {
        TreePath selection = getLazyTree().getSelection();
        if (selection == null || selection.getElement() == null) {
            return null;
        }

        return selection.getElement();
    }

    /**
     * Sets the top, optionally records and saves it, and asks the Verilog X-model manager, when
     * one is registered, to refresh its VH-dependent views. It then runs update(null), which
     * resets the selection, model and top.
     */
    public void setUpAndUpdate(HistoryItem historyItem, boolean saveInHistory) {
        setTop(historyItem);
        if (saveInHistory) {
            addToHistoryAndSave(historyItem);
        }

        IXUVMElaborationStarter xModelStarter = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
        if (xModelStarter != null) {
            IBuildEventManagerListener xModelEventListener = xModelStarter.getXModelEventListener();
            if (xModelEventListener instanceof IDVTXModelManager) {
                ((IDVTXModelManager) xModelEventListener).refreshVHDependentViews(historyItem.getProject());
            }
        }

        update(null);
    }

    /**
     * Writes the top straight into the data container, which must already be set; a null top
     * clears it.
     */
    public void setTop(HistoryItem top) {
        dataContainer.setHistoryItem(top);

    }

    @Override
    public List<IVHViewContributor> getViewContributors() {
        return DVTViewContributors.getInstance().getAllInstanceOf(IVHViewContributor.class);
    }

    /**
     * An interpreter top selects the XVH contributor; any other top deep-cleans a current XVH
     * contributor before switching to its language's contributor. With no top, an existing
     * contributor is kept and only a missing one defaults to the E contributor.
     */
    private void resetContributor() {
        // make sure the right contributor is set
        HistoryItem top = getHistoryItem();
        if (top != null) {
            if (top.isInterpreterActive()) {
                currentContributor = XViewsUtils.getXVHContributor();
            } else {
                if (currentContributor instanceof IXVHContributor) {
                    ((IXVHContributor) currentContributor).deepClean();
                }
                currentContributor = VHViewUtils.getViewContributor(top.getLanguage());
            }
        } else if (currentContributor == null) {
            currentContributor = VHViewUtils.getViewContributor(LanguageKind.E);
        }
    }

    /**
     * Unregisters the XVM factory listener added in createViewSpecificPartControl before the
     * superclass disposes the view.
     */
    @Override
    public void dispose() {
        DVTMixedLangModelManager.getInstance().removeXvmFactoryInitListeners(this);

        super.dispose();
    }

    /**
     * Filter text is passed through unchanged for every filter id.
     */
    @Override
    public String prepareText(String textFilterId, String text) {
        return text;
    }

    /**
     * Runs whenever the filter text changes. The ports pane is reset only while filtering, and the
     * searched-element flag is cleared before SEARCH so the search can set it again for
     * getMessageText to read.
     */
    @Override
    public void stringMatcherUpdated(String uIJobTextFilterId) {
        updateLabelInfo();
        if (hasPortsView() && isFiltered()) {
            portsView.updatePortsUsingTreePath(null, getTreeSearchPort(), getCurrentLanguageKind());
        }
        getCurrentContributor().setSearchedElementFiltered(false);
        getLazyTree().doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(false,
                Objection.VERIFICATION_HIERARCHY));
    }

    /**
     * Lists the member texts of a node as the ports pane would label them, or null for a null node
     * or no members. It reads the ports pane's label provider, so the pane must exist.
     */
    @Override
    public List<String> getMemberNames(IDVTElementWrapper node) {
        if (node == null) {
            return null;
        }
        IMembersLabelProvider tableLabelProvider = portsView.getCurrentTableLabelProvider();
        List<IDVTElementWrapper> wrappers = RfMixedLangManager.getInstance().getMembersInput(getProject(), node, null, tableLabelProvider, true).getElements();
        if (wrappers == null) {
            return null;
        }
        return wrappers.stream().map(elem -> {
            IMembersLabelProvider elemLabelProvider = portsView.getCurrentTableLabelProvider();
            String text = elemLabelProvider.getText(elem);
            return text;
        }).collect(Collectors.toList());
    }

    /**
     * Unlike shouldShowPortsView, this also needs the pane to have been created.
     */
    public boolean hasPortsView() {
        if (portsView == null || portsViewMode == PortsViewMode.HIDE) {
            return false;
        }
        return true;
    }

    /**
     * Reflects only the mode, even before the pane is built.
     */
    public boolean shouldShowPortsView() {
        if (portsViewMode == PortsViewMode.HIDE) {
            return false;
        }
        return true;
    }

    public PortsViewMode getPortsViewMode() {
        return portsViewMode;
    }

    /**
     * With noHide true the result is always BELOW or RIGHT. For example, a "show ports" preference
     * of false with "below" set gives HIDE for noHide false and BELOW for noHide true.
     */
    public PortsViewMode getPortsModeFromPref(boolean noHide) {
        boolean showPorts = PrefConst.getDHViewShowPorts();
        if (showPorts == false && !noHide) {
            return PortsViewMode.HIDE;
        }
        return PrefConst.getDHViewShowPortsBelow() ? PortsViewMode.BELOW : PortsViewMode.RIGHT;
    }

    /**
     * Changes the ports view mode and stores it in the preferences: whether the
     * ports view is shown and, if shown, whether it is placed below or at the right
     * of the Verification Hierarchy.
     */
    public void setShowPortsView(PortsViewMode mode) {
        portsViewMode = mode;
        PrefConst.setDHViewShowPorts(mode != PortsViewMode.HIDE);
        // The placement preference is written only when the pane is shown, so hiding keeps the
        // last placement for the next show.
        if (mode != PortsViewMode.HIDE) {
            PrefConst.setDHViewShowPortsBelow(mode == PortsViewMode.BELOW);
        }
    }

    /**
     * Fills the ports pane from the current tree selection; with no pane, tree or selection
     * nothing changes.
     */
    private void updatePortsView() {
        if (!hasPortsView()) {
            return;
        }

        LazyTree lazyTree = getLazyTree();
        if (lazyTree == null) {
            return;
        }
        TreePath selection = lazyTree.getSelection();

        if (selection != null && portsView != null) {
            portsView.updatePortsUsingTreePath(selection, getTreeSearchPort(), getCurrentLanguageKind());
            return;
        }
    }

    /**
     * Clears the ports pane if it exists; showEmptyMessage is passed through to the pane.
     */
    public void cleanPortsView(boolean showEmptyMessage) {
        if (hasPortsView()) {
            portsView.cleanView(showEmptyMessage);
        }
    }

    /**
     * The tree pane is reparented into a new sash of the same style before the old sash is
     * disposed, because disposing a composite disposes its children. The weights are saved only
     * when the old sash had exactly two panes.
     */
    void hidePortsView() {
        setShowPortsView(PortsViewMode.HIDE);
        Composite parent = upperSashForm.getParent();
        SashForm oldSash = upperSashForm;
        int[] oldWeights = oldSash.getWeights();
        if (oldWeights != null && oldWeights.length == 2) {
            sashWeights = oldWeights;
        }
        upperSashForm = new SashForm(parent, oldSash.getStyle());
        upperSashForm.setLayout(oldSash.getLayout());
        upperSashForm.setLayoutData(oldSash.getLayoutData());

        sashChildTree.setParent(upperSashForm);
        if (sashChildPorts != null) {
            sashChildPorts.dispose();
        }
        sashChildPorts = null;
        if (portsView != null && !portsView.getControl().isDisposed()) {
            portsView.dispose();
        }
        portsView = null;
        oldSash.dispose();
        parent.layout();
    }

    /**
     * Before the toolbar exists the sort order comes from the preference.
     */
    protected SortKind getSortKind() {
        if (alphabeticalSortAction != null) {
            return alphabeticalSortAction.isChecked() ? SortKind.ALPHABETICAL : SortKind.NONE;
        } else {
            return PrefConst.getVHViewSortAlphabetically() ? SortKind.ALPHABETICAL : SortKind.NONE;
        }
    }

    public boolean isShowComponentsOnly() {
        if (showComponentsOnly != null) {
            return showComponentsOnly.isChecked();
        } else {
            return PrefConst.getVHViewShowComponentsOnly();
        }
    }

    public boolean isShowPrependPackage() {
        if (prependPackageAction != null) {
            return prependPackageAction.isChecked();
        } else {
            return PrefConst.getVHViewPrependPackage();
        }
    }

    /**
     * Builds the widget tree: childComposite holds the vertical mainSashForm, which holds an upper
     * composite with a two-column label row (filter icon, info label) and upperSashForm.
     * upperSashForm holds the tree pane (filter text plus lazy tree) and, if enabled, the ports
     * pane.
     */
    @Override
    protected void createViewSpecificPartControl(Composite parent) {
        controlParent = parent;
        LazyTree lazyTree = new LazyTree(this);
        setLazyTree(lazyTree);

        // The main composite
        childComposite = new Composite(parent, SWT.NONE);
        childComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        childComposite.setLayout(DVTLazyViewUtils.LAYOUT);

        // --- Create new sash form ---
        mainSashForm = new SashForm(childComposite, SWT.VERTICAL);
        mainSashForm.setLayout(DVTLazyViewUtils.LAYOUT);
        mainSashForm.setFont(childComposite.getFont());
        mainSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // --- Create Composite for the SashForm content ---
        Composite fUpperSashFormComposite = new Composite(mainSashForm, SWT.NONE);
        fUpperSashFormComposite.setLayout(DVTLazyViewUtils.LAYOUT);
        fUpperSashFormComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // --- Create Label Info composite ---
        Composite labelComposite = new Composite(fUpperSashFormComposite, SWT.NONE);
        GridLayout labelLayout = new GridLayout(2, false);
        labelComposite.setLayout(labelLayout);
        labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

        contentFiltersLabel = new Label(labelComposite, SWT.NONE);
        contentFiltersLabel.setImage(DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI));
        contentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        contentFiltersLabel.setToolTipText("Content Filters matched!");
        contentFiltersLabel.setEnabled(hasGUIFilteredElements);

        // --- create label info ---
        labelInfo = new Label(labelComposite, SWT.LEFT);
        labelInfo.setFont(labelComposite.getFont());
        labelInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Called as soon as both labels exist, so the label shows the project or top before the
        // tree is built.
        updateLabelInfo();

        // --- Create new sash form ---
        upperSashForm = new SashForm(fUpperSashFormComposite, SWT.VERTICAL);
        upperSashForm.setLayout(DVTLazyViewUtils.TWO_PART_LAYOUT);
        upperSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // --- initialize sashChildTree ---
        sashChildTree = new Composite(upperSashForm, SWT.NONE);
        sashChildTree.setLayout(DVTLazyViewUtils.LAYOUT);
        sashChildTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // --- create text filter and register it in the Lazy View ---
        Text filterText = createNewTextFilter(sashChildTree);
        if (filterText != null) {
            filterText.setMessage("Filter by: hierarchical name .port");
        }

        // "default-filter" is the same filter id that getMessageText and the key listener use.
        TextFilterObject filter = getTextFilterObject("default-filter");
        lazyTree.setSearchBar(filter);

        // --- build lazy tree ---
        lazyTree.setLabelProvider(getLabelProvider(), false);
        lazyTree.install(sashChildTree);
        // Each tree selection, including default selection, refreshes the ports pane.
        lazyTree.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                updatePortsView();

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        addSelectionChangedListener(InspectViewSelectionListener.getInstance());

        // Registers for XVM factory readiness, which drives postXvmReadyUpdate; dispose removes
        // the registration.
        DVTMixedLangModelManager.getInstance().addXvmFactoryInitListeners(this);

        // Picks a contributor for the stored top, or the E default, before any update or context
        // menu needs one.
        resetContributor();

        parent.addHelpListener(DVTHelpListener.getInstance());

        // --- add the keyboard listener ---
        lazyTree.getTree().addKeyListener(getKeyListener("default-filter", "default-tree"));

        // The preference is read again with noHide true, since shouldShowPortsView has already
        // ruled out HIDE.
        if (shouldShowPortsView()) {
            showPortsView(getPortsModeFromPref(true));
        }

    }

    /**
     * Rebuilds the toolbar from scratch. This also creates the actions that setInput,
     * setCancelActionEnabled, update and addToHistory use directly.
     */
    @Override
    public void createToolBar() {
        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        toolBarManager.removeAll();
        if (toolBarManager.getItems().length > 0) {
            toolBarManager.add(new Separator());
        }
        // Cancels running lazy-tree operations and disables itself; setCancelActionEnabled turns
        // it back on.
        cancelAction = new Action("", DVTImages.STOP_CURRENT_BUILD_PROCESS) {
            @Override
            public void run() {
                getLazyTree().cancelOperations();
                setEnabled(false);
            }
        };
        cancelAction.setEnabled(false);
        cancelAction.setToolTipText("Cancel Current Operation");
        toolBarManager.add(cancelAction);

        toolBarManager.add(new Separator());

        // --- select verification/top hierarchy component action ---
        selectTopAction = new SelectVerificationTopAction(DVTPlugin.getSelectionManager().getLastSelectedProject(),
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        toolBarManager.add(selectTopAction);

        historyAction = new VerificationHierarchyActions.VHHistoryAction(this);
        toolBarManager.add(historyAction);
        toolBarManager.add(new Separator());

        portsViewAction = new VerificationHierarchyActions.PortsViewAction(this);
        toolBarManager.add(portsViewAction);
        toolBarManager.add(new Separator());

        showComponentsOnly = new VerificationHierarchyActions.ShowOnlyComponentsAction(this);
        toolBarManager.add(showComponentsOnly);

        prependPackageAction = new VerificationHierarchyActions.PrependPackageAction(this);
        toolBarManager.add(prependPackageAction);

        alphabeticalSortAction = new VerificationHierarchyActions.AlphabeticalSortAction(this);
        toolBarManager.add(alphabeticalSortAction);

        LazyTree lazyTree = getLazyTree();
        toolBarManager.add(new ExpandAllAction(lazyTree));
        toolBarManager.add(new CollapseAllAction(lazyTree));
        toolBarManager.update(true);

    }

    /**
     * The contributor decides, from the selected element, which of the view's extra actions join
     * the tree context menu.
     */
    @Override
    protected void createCustomContextMenu(IMenuManager manager) {
        addToTreeContextMenu(manager, currentContributor.getAdditionalContextMenuActionIds(getSelectedElement()));
    }

    @SuppressWarnings("unused")
    private void xSaveCHDDiagramAction(IMenuManager manager) {
        if (!(getCurrentContributor() instanceof IXVHContributor)) {
            return;
        }

        TreePath selection = getLazyTree().getSelection();
        if (selection == null) {
            return;
        }

        Object selectedElement = selection.getElement();
        if (!(selectedElement instanceof IXXVMComponent)) {
            return;
        }

        IXXVMComponent parent = ((IXXVMComponent) selectedElement).getParent();
        if (parent == null) {
            manager.add(new VerificationHierarchyActions.XModelSaveCHDDiagram(this));
        }

        if (parent != null) {
            if (DVTXRunBuildPhaseUtils.XVM_ROOT.contains(parent.getSanitizedType(LanguageKind.VLOG, false))) {
                manager.add(new VerificationHierarchyActions.XModelSaveCHDDiagram(this));
                return;
            }
        }

    }

    /**
     * Adds actions in the order the ids are given: copy path and open type declaration each come
     * after a separator, open create call is added without one, and unknown ids are ignored. A
     * null or empty list adds nothing.
     */
    private void addToTreeContextMenu(IMenuManager manager, List<String> additionalActions) {
        if (manager == null || additionalActions == null || additionalActions.isEmpty()) {
            return;
        }

        IContributionItem[] items = manager.getItems();
        Set<String> itemsIds = new HashSet<String>();
        for (IContributionItem item : items) {
            itemsIds.add(item.getId());
        }

        for (String actionID : additionalActions) {
            if (COPY_HIERARCHY_PATH.equals(actionID)) {
                manager.add(new Separator());
                manager.add(copyInstancePathAction);
            }

            if (OPEN_TYPE_DECLARATION_ACTION.equals(actionID)) {
                manager.add(new Separator());
                manager.add(openTypeDeclarationAction);
            }

            if (OPEN_CREATE_CALL_ACTION.equals(actionID)) {
                manager.add(openCreateCallAction);
            }
        }

    }

    /**
     * The preference is stored even before the part control exists; with no sash yet the method
     * stops there. Otherwise the sash is rebuilt vertical for BELOW and horizontal for RIGHT.
     */
    public void showPortsView(PortsViewMode mode) {
        setShowPortsView(mode);
        if (upperSashForm == null) {
            return;
        }

        Composite parent = upperSashForm.getParent();
        SashForm oldSash = upperSashForm;
        int[] oldWeights = oldSash.getWeights();
        // Only a two-pane sash has weights worth keeping; a tree-only sash leaves the saved
        // weights, e.g. {2, 1}, in place.
        if (oldWeights != null && oldWeights.length == 2) {
            sashWeights = oldWeights;
        }

        upperSashForm = new SashForm(parent, mode == PortsViewMode.BELOW ? SWT.VERTICAL : SWT.HORIZONTAL);
        upperSashForm.setLayout(oldSash.getLayout());
        upperSashForm.setLayoutData(oldSash.getLayoutData());
        sashChildTree.setParent(upperSashForm);

        // The ports pane is built once, with the saved weights applied; on later mode switches the
        // existing pane is moved into the new sash.
        if (sashChildPorts == null) {
            sashChildPorts = new Composite(upperSashForm, SWT.NONE);
            sashChildPorts.setLayout(DVTLazyViewUtils.LAYOUT);
            sashChildPorts.setFont(mainSashForm.getFont());
            sashChildPorts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            portsView = new VerificationHierarchyPortsView(this);
            portsView.initAndShow(sashChildPorts, "");
            sashChildPorts.layout();
            upperSashForm.setWeights(sashWeights);
        } else {
            sashChildPorts.setParent(upperSashForm);
        }

        // The old sash is disposed only after both panes have moved out of it.
        oldSash.dispose();
        parent.layout();

        // The pane is filled from the tree's current selection right away.
        TreePath selection = getLazyTree().getSelection();
        portsView.updatePortsUsingTreePath(selection, getTreeSearchPort(), getCurrentLanguageKind());
    }

    // -----------------------------------------------------
    // --------------- Testing helpers ---------------------
    // -----------------------------------------------------

    @Override
    public LazyVerificationHierarchyTestUtils getLazyTreeTestUtils() {
        // Test helper object bound to this view at construction.
        return verificationHierarchyTestUtils;
    }

    public VerificationHierarchyPortsView testHelpGetPortsView() {
        return portsView;
    }

    /**
     * Delegates to the current model, which must exist.
     */
    public List<Object> getTreeElementsForRoot(Object root) {
        return verificationHierarchyModel.getTreeElementsForRoot(root);
    }

    public Composite getTestControlParent() {
        return controlParent;
    }

    /**
     * setSelection on an SWT tree sends no selection event, so one is sent by hand to trigger the
     * view's listeners such as the ports update.
     */
    public void testHelpSelectVHViewTreeItem(TreeItem item) {

        Tree tree = getLazyTree().getTree();
        if (tree == null || tree.isDisposed()) {
            return;
        }

        tree.setSelection(item);
        tree.showSelection();

        // notify tree
        tree.notifyListeners(SWT.Selection, new Event());

    }

    /**
     * Wraps the current history item in a list.
     */
    public Object getRoot() {
        // The list holds one entry, which may be null when no top is set.
        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(getHistoryItem());
        return arrayList;
    }

    // ---------------------------------
    // ----------- Histories -----------
    // ---------------------------------

    String getTopHistoryItemText(HistoryItem top) {
        // Text comes from the contributor label provider registered for the top dialog.
        return topDialogLabelProvider.getText(top);
    }

    ImageDescriptor getTopHistoryItemImage(HistoryItem top) {

        // Falls back to the Verilog perspective image when no contributor provides an image.
        Image image = topDialogLabelProvider.getImage(top);

        if (image == null) {
            return DVTImages.VLOG_PERSPECTIVE;
        }
        return ImageDescriptor.createFromImage(image);

    }

    /**
     * Records the top in the history menu, then persists it to the build config.
     */
    public void addToHistoryAndSave(HistoryItem top) {
        addToHistory(top);
        saveToBuildConfig(top);
    }

    /**
     * Null items and items without a project are skipped. When the build config cannot be written,
     * a popup links to the properties page of .dvt/build_config.xml; the link listener is attached
     * after the popup opens.
     */
    private void saveToBuildConfig(HistoryItem historyItem) {
        if (historyItem == null || historyItem.getProject() == null) {
            return;
        }
        if (!BuildConfigManager.setVerificationHierarchyTop(historyItem.getProject(), historyItem.toString(),
                historyItem.getLanguage())) {
            DVTInfoPopup popup = new DVTInfoPopup("Cannot Save Verification Hierarchy Top",
                    "<a>.dvt/build_config.xml</a> is not writable", null);
            popup.open();
            popup.addLinkListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    PreferencesUtil.createPropertyDialogOn(Display.getCurrent().getActiveShell(),
                            historyItem.getProject().getFile(".dvt/build_config.xml"),
                            "org.eclipse.ui.propertypages.info.file", null, null).open();
                }
            });
        }
    }

    /**
     * Null tops are ignored; the history action must already exist, so createToolBar has to have
     * run.
     */
    public void addToHistory(HistoryItem top) {
        if (top == null) {
            return;
        }

        ((VerificationHierarchyActions.VHHistoryAction) historyAction).addElement(top);
    }

    // ***************************************************
    // **************** Inner Classes ********************
    // ***************************************************

    private static class UpdateCHDiagramAdapter implements IDVTLazyViewListener {
        /**
         * Set by update before each tree update; null means the update came from a null event.
         */
        private BuildEvents currentBuildEvent;
        private VerificationHierarchyView view;

        public UpdateCHDiagramAdapter(VerificationHierarchyView view) {
            this.view = view;
        }

        /**
         * Runs after the tree state changes: no refresh happens for null or CLEAN_BUILD events.
         * Otherwise class hierarchy diagrams in the active window are refreshed asynchronously on
         * the UI thread.
         */
        @Override
        public void stateChanged() {
            if (currentBuildEvent == null || currentBuildEvent == BuildEvents.CLEAN_BUILD) {
                return;
            }
            Utils.safeRunAsynchInUIThread(() -> {
                CHEditorFactory.refreshCHDiagrams(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), view);
            });
        }

        public void setCurrentBuildEvent(BuildEvents currentBuildEvent) {
            this.currentBuildEvent = currentBuildEvent;
        }
    }

    /**
     * After the tree state changes, the label and filter icon are recomputed so they reflect the
     * model's filter flag as set during the update.
     */
    private static class UpdateContentFiltersLabel implements IDVTLazyViewListener {
        private VerificationHierarchyView view;

        public UpdateContentFiltersLabel(VerificationHierarchyView view) {
            this.view = view;
        }

        @Override
        public void stateChanged() {
            // Queued to the UI thread because the callback may arrive outside it and
            // updateLabelInfo touches SWT widgets.
            Display.getDefault().asyncExec(() -> {
                view.updateLabelInfo();
            });
        }
    }

}
