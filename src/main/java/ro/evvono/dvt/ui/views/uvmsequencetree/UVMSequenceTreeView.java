/*
 * Shows, for the current history item, a tree of sequences in an Eclipse view, with a project info
 * line, a content-filter indicator icon and a text filter above it. Each refresh enters through
 * update(), which checks the view state and the project, shows a waiting placeholder, then cancels
 * and reschedules fUpdateJob with this view as its implementation. updateNonGuiPart asks the
 * contributor registered for the item's language for the elements and stores them in fElements,
 * fHasGUIFilteredRoots and fBulkDataInfo. updateGuiPart reads those three fields to set the tree
 * input and the info label. The history action, the prepend-package toggle and filter changes all
 * refresh by calling update(null).
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.BooleanPropertyAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.history.HistoryAction;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * Filtered view implementation to display UVM Sequence Tree for the currently displayed file.
 *
 */

public class UVMSequenceTreeView extends UVMSequenceTreeViewCommon implements IUpdateJobImpl {

    /** All contributors for this view known at registration time. */
    private static final List<IUVMSequenceTreeViewContributor> fAllUVMSequenceTreeContributors =
        DVTViewContributors.getInstance().getAllInstanceOf(IUVMSequenceTreeViewContributor.class);

    /** Helper mapping to get the contributor of the current language. */
    private final Map<LanguageKind, IUVMSequenceTreeViewContributor> fAllUVMSTContributorsByLanguageKind =
        new EnumMap<LanguageKind, IUVMSequenceTreeViewContributor>(LanguageKind.class);

    /** Job for refreshing the view in background. */
    private final UpdateJob fUpdateJob;

    /**
     * Keyed by "default-tree", the same tree id used by the key listener and by
     * gotoSelectedElement; it is passed to the content provider, which uses it to label the tree
     * items.
     */
    private DVTLabelProviderProxy<IUVMSequenceTreeViewContributor> fLabelProvider =
        new DVTLabelProviderProxy<IUVMSequenceTreeViewContributor>(IUVMSequenceTreeViewContributor.class, "default-tree");

    /**
     * Holds "[project] bulk info" on one line; its parent row takes the project background colour,
     * and the label itself takes the foreground colour.
     */
    private Label fInfo;

    /** Label showing whether content filters matched */
    private Label fContentFiltersLabel;

    /** Info string about bulk data (number of classes, vars, etc) */
    private String fBulkDataInfo;

    /** Widget where the tree with the source structure is drawn. */
    private Tree fTree;

    /** Content provider for the tree view. */
    private TreeViewContentProvider fLazyContentProvider;

    /** GUI filters flag */
    private boolean fHasGUIFilteredRoots;
    /** Apply Content Filter small Icon. */
    private Image fContentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);
    /** Disabled Content Filter small Icon. */
    private Image fContentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);

    /** History navigation tool bar. */
    private UVMSequenceTreeHistoryAction fUVMSequenceTreeHistoryAction = new UVMSequenceTreeHistoryAction();

    /**
     * Both columns are created on the first redrawView and then reused; only their widths are set
     * again on each GUI update.
     */
    private TreeColumn fNameColumn = null;
    private TreeColumn fCommentColumn = null;

    /**
     * A fresh list is assigned on each updateNonGuiPart, and it stays null until the first run,
     * which updateGuiPart checks before using it.
     */
    private List<IDVTElementWrapper> fElements;

    /* prepend package name action */
    private PrependPackageAction fPrependPackageAction = new PrependPackageAction();

    /** column width constants */
    public static final int COLUMN_SIZE_NAME = 50;
    /**
     * Both are percentages of the tree width and add up to 100, so with an 800 pixel tree each
     * column gets 400 pixels.
     */
    public static final int COLUMN_SIZE_COMMENT = 50;

    /**
     * Basic constructor.
     */
    public UVMSequenceTreeView() {
        super();
        // Created once and reused: every update() cancels a pending or running run before
        // scheduling it again.
        fUpdateJob = new UpdateJob("Update UVM Sequence Tree View", this);

        // If two contributors report the same language kind, the later one in the list replaces
        // the earlier one, because put overwrites the entry.
        for (IUVMSequenceTreeViewContributor contributor : fAllUVMSequenceTreeContributors) {
            fAllUVMSTContributorsByLanguageKind.put(contributor.getLanguageKind(), contributor);
        }
    }

    @Override
    public void customCreatePartControl(final Composite parent) {
        // Layout manager on the parent
        GridData gridData;
        gridData = new GridData(GridData.FILL_BOTH);
        parent.setLayoutData(gridData);

        GridLayout layout;
        // A single column with no margins or spacing stacks the info row, the text filter and the
        // tree from edge to edge.
        layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        parent.setLayout(layout);

        Composite labelComposite = new Composite(parent, SWT.NONE);
        // Two columns: the filter icon label keeps its natural size, and the info label takes the
        // rest of the width.
        GridLayout labelLayout = new GridLayout(2, false);
        labelComposite.setLayout(labelLayout);
        labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        // Content filters label followed by the project info label
        fContentFiltersLabel = new Label(labelComposite, SWT.NONE);
        // On Eclipse 4.19 or later the icon itself switches between the enabled and disabled
        // images; on older versions the enabled image is always shown and only setEnabled changes.
        // At creation the flag is still false, so the disabled state is shown.
        if(EclipseUtils.isAtLeastEclipse419()) {
            fContentFiltersLabel.setImage(fHasGUIFilteredRoots ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
        } else {
            fContentFiltersLabel.setImage(fContentFiltersEnabledIcon);
        }
        fContentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        fContentFiltersLabel.setToolTipText("Content Filters matched!");
        fContentFiltersLabel.setEnabled(fHasGUIFilteredRoots);
        fInfo = new Label(labelComposite, SWT.LEFT);
        GridData layoutData;
        layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        fInfo.setLayoutData(layoutData);

        // Filter "default-filter" drives tree "default-tree": its segments and strictness go to
        // the contributor in updateNonGuiPart, and its matcher decides between the no-matches and
        // no-data placeholders in updateGuiPart.
        createTextFilter("default-filter", parent, "default-tree", false);
        setTextFilterMessage("default-filter", "Filter by: hierarchical name");

        Composite composite = new Composite(parent, SWT.NONE);
        GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(compositeGridData);
        composite.setLayout(new FillLayout(SWT.HORIZONTAL));

        // Create the tree with the sequence hierarchy
        fTree = new Tree(composite, SWT.VIRTUAL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
        fTree.setHeaderVisible(true);

        // Add a lazy content provider to the tree
        fLazyContentProvider = new TreeViewContentProvider(fTree, fLabelProvider);

        // Add a key listener to filter the entities
        fTree.addKeyListener(getKeyListener("default-filter", "default-tree"));

        // Add a mouse listener to open the selected file
        fTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(final MouseEvent e) {
                gotoSelectedElement("default-tree");
            }

            @Override
            public void mouseDown(final MouseEvent e) {
            }
        });

        // Create the toolbar
        createToolbar(parent);

        // Attach a context menu and a selection listener to the tree with the source elements
        installContextMenuAndSelectionListener(fTree);
    }

    /**
     * Create a tool bar for the view.
     */
    private void createToolbar(final Composite parent) {
        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager tbm = actionBars.getToolBarManager();

        // createToolbar also runs from redrawView on every GUI update, so the toolbar is emptied
        // first; otherwise each refresh would append the same actions again.
        tbm.removeAll();

        tbm.add(fUVMSequenceTreeHistoryAction);
        tbm.add(new Separator());
        tbm.add(fPrependPackageAction);
        tbm.add(new Separator());
        tbm.add(new Separator());
        tbm.add(new CollapseAllAction());
        tbm.add(new ExpandAllAction());
    }

    /**
     * Add the current source object to history.
     */
    private void addToHistory() {
        if (getHistoryItem() == null) {
            return;
        }

        fUVMSequenceTreeHistoryAction.addElement(getHistoryItem());
    }

    @Override
    public void update(final BuildEvents updateEvent) {
        try {
            // Updates that arrive before the part control exists, or after dispose has set fTree
            // to null, are ignored.
            if (fTree == null) {
                return;
            }

            // Return if there is no history item
            if (getHistoryItem() == null) {
                // With no history item, the info text and project colours are cleared and the view
                // shows the INPUT_SEQUENCE_TREE_VIEW placeholder; the job is not scheduled.
                fInfo.setText("");

                ProjectColorUtils.setFgBg(this, null);

                fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(INPUT_SEQUENCE_TREE_VIEW), fExpandLevel);
                return;
            }

            // The history item must be an UpdateViewEvent; any other type throws a
            // ClassCastException, which the catch below logs.
            UpdateViewEvent ev = (UpdateViewEvent) getHistoryItem();

            // Only UPDATE_SEQUENCE_TREE_HISTORY events are recorded in navigation history; other
            // codes refresh the view without adding an entry.
            if (ev.getUpdateHistory() == UpdateViewEvent.UPDATE_SEQUENCE_TREE_HISTORY) {
                addToHistory();
            }

            IProject project = getProject();
            // For a missing, closed or non-DVT project, clean() takes its else branch, because its
            // test is the negation of this one, and shows the "no DVT Project or file selected"
            // prompt.
            if (project == null || !project.isAccessible() || !Utils.hasDvtNature(project)) {
                clean();
                return;
            }

            // If this plugin check on the project returns false, the update stops here, leaving
            // the tree as it was and scheduling no job.
            if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
                return;
            }

            // The waiting placeholder stays visible until updateGuiPart replaces it.
            fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT), fExpandLevel);

            // Reset before each run because updateNonGuiPart ORs into this flag; without the
            // reset, a true value from one update would stick to all later ones.
            fHasGUIFilteredRoots = false;

            fUpdateJob.cancel();
            fUpdateJob.schedule();

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Update the data in the view (non-GUI part).
     *
     * @param updateJob
     *            the job running the update
     */
    @Override
    public void updateNonGuiPart(final UpdateJob updateJob) {
        try {
            // Because the list is replaced before any early return, a missing contributor or a
            // cancelled job leaves it empty, and updateGuiPart then shows a placeholder instead of
            // stale elements.
            fElements = new ArrayList<IDVTElementWrapper>();

            // Get the contentProvider for the history item (language)
            IUVMSequenceTreeViewContributor contentProvider = getViewContributor(getHistoryItem());

            if (contentProvider == null) {
                return;
            }

            // if the job was canceled then stop and return
            if (ViewsUtils.isCanceled(updateJob))
                return;

            IProject project = getProject();
            // Get the elements for refreshing the tree view
            UVMSequenceTreeViewInput input =
                contentProvider.getInput(new UVMSequenceTreeViewInputConfigurator(getHistoryItem(),
                    project,
                    getSearchSegments("default-filter"),
                    getSearchStrictness("default-filter"),
                    ViewsUtils.hasMoreThanOneDVTNature(project),
                    isShowPrependPackage(),
                    updateJob),
                    null);

            List<IDVTElementWrapper> origElems = input.getElements();
            ViewsUtils.selectElement(contentProvider, null, origElems, getHistoryItem());
            fElements.addAll(origElems);

            // Combined with OR into the value reset in update(), so it is true if this input
            // reports roots hidden by GUI content filters.
            fHasGUIFilteredRoots |= input.getHasGUIFilteredRoots();
            // May be null; updateGuiPart replaces null with an empty string before building the
            // info text.
            fBulkDataInfo = input.getBulkDataInfo();

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Update the data in the view (GUI part).
     *
     * @param updateJob
     *            the job running the update
     */
    @Override
    public void updateGuiPart(final UpdateJob updateJob) {
        try {

            IProject project = getProject();

            // Customize the view toolbar and columns
            redrawView();

            // Set tree's input
            if (fLazyContentProvider != null && fElements != null && fInfo != null && project != null) {
                // The expand level is -1 while a filter is active and 2 otherwise, and is passed
                // with every setInput below.
                fExpandLevel = (isFiltered() == true) ? -1 : 2;

                StringMatcher sm = getStringMatcher("default-filter");
                // For an empty result the placeholder is chosen in this order: a non-empty filter
                // pattern gives NO_MATCHES_FOUND, for example pattern "foo" even if content
                // filters also matched; otherwise hidden roots give GUI_FILTERED_EMPTY_CONTENT;
                // otherwise NO_DATA_MESSAGE.
                if (fElements.isEmpty()) {
                    if (((sm != null) && (sm.getPattern().isEmpty() == false))) {
                        // Nothing found after doing actual search
                        fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_MATCHES_FOUND), fExpandLevel);
                    } else {
                        // Nothing found
                        if(fHasGUIFilteredRoots) {
                            fLazyContentProvider
                            .setInput(new ArrayList<IDVTElementWrapper>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
                        } else {
                            fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
                        }
                    }
                } else {
                    // The list is handed over without a copy; the next updateNonGuiPart assigns a
                    // new list instead of changing this one.
                    fLazyContentProvider.setInput(fElements, fExpandLevel);
                }

                if (fBulkDataInfo == null) {
                    fBulkDataInfo = "";
                }

                StringBuilder infoText = new StringBuilder();
                // Newlines are removed so the label stays on one line, while the tooltip keeps the
                // full text: project "core" with info "3 seqs\n2 vars" shows "[core] 3 seqs2
                // vars".
                infoText.append("[").append(project.getName()).append("] ").append(fBulkDataInfo.replaceAll("\n", ""));
                fInfo.setText(infoText.toString());

                // color the bg of the title
                ProjectColorUtils.setFgBg(this, project.getName());
                fInfo.setToolTipText(fBulkDataInfo);
                // The icon and enabled-state rule matches the one used when the label was created.
                if(EclipseUtils.isAtLeastEclipse419()) {
                    fContentFiltersLabel.setImage(fHasGUIFilteredRoots ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
                }
                fContentFiltersLabel.setEnabled(fHasGUIFilteredRoots);
            }

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public void dispose() {
        // Widgets are disposed only if they exist and are not already disposed; the columns are
        // checked only for null.
        if (fTree != null && !fTree.isDisposed()) {
            fTree.dispose();
        }

        if (fInfo != null && !fInfo.isDisposed()) {
            fInfo.dispose();
        }

        if (fContentFiltersLabel != null && !fContentFiltersLabel.isDisposed()) {
            fContentFiltersLabel.dispose();
        }

        if (fNameColumn != null) {
            fNameColumn.dispose();
        }

        if (fCommentColumn != null) {
            fCommentColumn.dispose();
        }

        // Setting fTree to null makes any later update() return at its first check.
        fTree = null;
        fInfo = null;
        fContentFiltersLabel = null;
        fLazyContentProvider = null;
        fInfo = null;

        super.dispose();
    }

    @Override
    public void setFocus() {
        // This assumes customCreatePartControl has already created the tree.
        fTree.setFocus();
    }

    /**
     * Customize the view appearance.
     */
    private void redrawView() {

        // The shell argument is unused, because createToolbar always works on this view site's
        // toolbar manager.
        createToolbar(getViewSite().getShell());

        // get the width of the tree
        int n = fTree.getSize().x;
        // The tree reports a width of 0 before it is laid out, so 1000 is used instead, and each
        // column then starts at 500 pixels.
        if (n == 0)
            n = 1000;

        // create the #1 column
        if (fNameColumn == null) {
            // Index 0 makes the name column the first one.
            fNameColumn = new TreeColumn(fTree, SWT.LEFT, 0);
            fNameColumn.setText("Sequences");
            fNameColumn.setMoveable(true);
        }
        fNameColumn.setWidth(n * COLUMN_SIZE_NAME / 100);

        if (fCommentColumn == null) {
            fCommentColumn = new TreeColumn(fTree, SWT.LEFT);
            fCommentColumn.setText("Comment");
            fCommentColumn.setMoveable(true);
        }
        fCommentColumn.setWidth(n * COLUMN_SIZE_COMMENT / 100);
    }

    /**
     * Get the contributor registered for a particular element.
     *
     * @param wrapper
     *            The element to get the contributor for
     *
     * @return The contributor
     */
    private IUVMSequenceTreeViewContributor getViewContributor(final IDVTElementWrapper wrapper) {
        // Resolves the contributor from the selected wrapper through the DVTViewContributors
        // registry, unlike the HistoryItem overload, which uses the language map.
        return DVTViewContributors.getInstance().getViewContributor(wrapper, IUVMSequenceTreeViewContributor.class);
    }

    /**
     * Get the contributor registered for the language of the current history item.
     *
     * @param historyItem
     *
     * @return The contributor, or <code>null</code> if there is no history item
     */
    private IUVMSequenceTreeViewContributor getViewContributor(final HistoryItem historyItem) {
        // A null item gives null; otherwise the language of getHistoryItem() is looked up in the
        // map, and a language with no contributor also gives null, which makes updateNonGuiPart
        // stop early.
        if (historyItem == null)
            return null;

        return fAllUVMSTContributorsByLanguageKind.get(getHistoryItem().getLanguage());
    }

    @Override
    public void gotoSelectedElement(final String treeId) {

        IDVTElementWrapper selectedWrapper = getSelectedWrapper(treeId);
        // Nothing happens when nothing is selected or when no contributor is registered for the
        // selected wrapper.
        if (selectedWrapper == null || getViewContributor(selectedWrapper) == null) {
            return;
        }
        IUVMSequenceTreeViewContributor view = getViewContributor(selectedWrapper);
        view.gotoElement(getProject(), selectedWrapper);
    }

    @Override
    public void stringMatcherUpdated(final String textFilterId) {

        try {
            // Disable redrawing
            fTree.setRedraw(false);

            // Recompute the tree input (with the elements that pass the filter)
            update(null);

            // Enable tree redrawing
            fTree.setRedraw(true);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public Tree getTree(final String treeId) {
        return fTree;
    }

    /**
     * @return the root element of the tree-view (if empty - returns <code>null</code>)
     */
    @Override
    public Object getTreeRootElement(final String treeId) {
        // Returns whatever data object is attached to the tree widget, which is null if none has
        // been set.
        return fTree.getData();
    }

    public DVTLabelProviderProxy<IUVMSequenceTreeViewContributor> getLabelProvider() {
        return fLabelProvider;
    }

    @Override
    public void refreshSelection(final IResource resource) {
    }

    @Override
    public void clean() {
        fUpdateJob.cancel();
        IProject project = getProject();
        // The same project test as in update(): a usable DVT project shows the no-data message,
        // and anything else falls to the prompt branch.
        if (project != null && (project == null || project.isAccessible()) && Utils.hasDvtNature(project)) {
            fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
            fContentFiltersLabel.setEnabled(false);
            // The info line is rewritten only if an earlier run produced bulk info; otherwise the
            // previous text stays.
            if (fBulkDataInfo != null) {
                StringBuilder infoText = new StringBuilder();
                infoText.append("[").append(project.getName()).append("] ").append(fBulkDataInfo.replaceAll("\n", ""));
                fInfo.setText(infoText.toString());

                ProjectColorUtils.setFgBg(this, project.getName());
                fInfo.setToolTipText(fBulkDataInfo);
            }
        } else {
            fInfo.setText("[no DVT Project or file selected]");
            ProjectColorUtils.setFgBg(this, null);
            fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(INPUT_SELECT_PROJECT_OR_FILE), fExpandLevel);
            fContentFiltersLabel.setEnabled(false);
        }
    }

    /**
     * Tool bar action that handles the functionality of back and forward buttons.
     */
    class UVMSequenceTreeHistoryAction extends HistoryAction {

        @Override
        public void openHistoryItem(final HistoryItem item) {
            // The item must be an UpdateViewEvent, and its project name is resolved to the project
            // used for the new input.
            IProject newProject = Utils.getProject(((UpdateViewEvent) item).getProjectName());

            // The view input is replaced with the stored project and item, then update(null)
            // rebuilds the tree for them.
            UVMSequenceTreeView.this.setInput(new ViewDataContainer(newProject, item));
            UVMSequenceTreeView.this.update(null);
        }

        @Override
        public boolean checkHistoryItem(final HistoryItem item) {
            // Every history item is accepted as openable.
            return true;
        }
    }

    class PrependPackageAction extends BooleanPropertyAction {
        public PrependPackageAction() {
            // Bound to this preference key in the plugin store, but run() is overridden below, so
            // the value is saved through PrefConst.
            super("Prepend Package Name",
                DVTPlugin.getDefault().getPreferenceStore(),
                "sequencetreeview.prependPackage");
            this.setDescription("Prepend Package Name");
            this.setToolTipText("Prepend Package Name");
            this.setImageDescriptor(DVTImages.PREPEND_PACKAGE);
            // The initial checked state comes from the saved preference.
            this.setChecked(PrefConst.getUVMSTViewPrependPackage());
        }

        @Override
        public void run() {
            // The new state is saved first, so the refresh that follows gets it through
            // isShowPrependPackage into the configurator.
            PrefConst.setUVMSTViewPrependPackage(this.isChecked());
            UVMSequenceTreeView.this.update(null);
        }
    }

    public boolean isShowPrependPackage() {
        // While the action is not yet set, the saved preference is used instead.
        if (fPrependPackageAction != null)
            return fPrependPackageAction.isChecked();
        else
            return PrefConst.getUVMSTViewPrependPackage();
    }

    @Override
    public TreeViewContentProvider getExpandableContentProvider() {
        return fLazyContentProvider;
    }

    @Override
    public Control getControlToColorBg() {
        // The two-label row that holds fInfo is the control that gets the project background
        // colour.
        return fInfo.getParent();
    }

    @Override
    public Control getControlToColorFg() {
        return fInfo;
    }

}
