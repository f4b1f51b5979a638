/*
 * Shows a lazily filled call tree for the current history item, next to an optional inspect panel,
 * and keeps it in step with build events, toolbar toggles and a right-click menu. update runs on
 * the UI thread. It resets the info label and the tree to placeholder input, then reschedules
 * fUpdateJob, which was built with this view as its IUpdateJobImpl. updateNonGuiPart fills
 * fElements, fLabelInfo and fHasGUIFilteredRoots from the contributor registered for the item's
 * language, and updateGuiPart reads them to install the roots, rewrite the info label and adjust
 * which actions are enabled. Expanding a node goes through ComputeChildrenJob, which asks the
 * contributor to compute some number of levels off the UI thread and then resets the tree item's
 * children through syncExec. Build and filter changes only mark the view as needing a refresh;
 * they do not recompute it.
 */
package ro.evvono.dvt.ui.views.callhierarchy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.DVTSpinnerInputDialog;
import ro.evvono.dvt.ui.actions.history.HistoryAction;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewComponent;
import ro.evvono.dvt.ui.views.typehierarchy.GotoDataContainer;
import ro.evvono.dvt.utils.Utils;

/**
 * Call hierarchy view.
 * 
 */
public class CallHierarchyView extends CallHierarchyViewCommon implements IUpdateJobImpl {

	/**
	 * Tells the two ExpandMultipleLevelsAction instances apart. TOOLBAR expands from the first
	 * root item and carries an icon; RIGHT_CLICK expands from the selected item and carries a
	 * tooltip.
	 */
	private enum EXPAND_MULTIPLE_LEVELS_TYPE {
		TOOLBAR, RIGHT_CLICK
	};
	/**
	 * Gathered once from the shared contributor registry when the class loads; each view instance
	 * then indexes these by language kind in its constructor.
	 */
	private final static List<ICallHierarchyViewContributor> fAllCallHierarchyContributors = DVTViewContributors.getInstance().getAllInstanceOf(ICallHierarchyViewContributor.class);

	/**
	 * Holds one contributor per language kind. If two contributors report the same kind, the later
	 * one in the list wins, because put replaces the earlier entry.
	 * getViewContributor(HistoryItem) reads this map.
	 */
	private final Map<LanguageKind, ICallHierarchyViewContributor> fAllUVMSTContributorsByLanguageKind = new EnumMap<>(LanguageKind.class);

	/**
	 * A single job reused across updates; update calls cancel before schedule each time, so a
	 * newer request replaces a pending one.
	 */
	private final UpdateJob fUpdateJob;

	/**
	 * Prefix placed in front of the info label text to mark stale content. updateGuiPart and
	 * setCallHierarchyDirty detect it with startsWith, so the label must begin with exactly this
	 * string.
	 */
	private static final String NEEDS_REFRESH = "[Needs Refresh]";

	/**
	 * These identifiers serve as the getId results of the context-menu actions and as the keys
	 * that createTreeContextMenu collects and addToTreeContextMenu maps back to action instances.
	 */
	public static final String DELETE_NODE = "deleteNode";

	public static final String EXPAND_ALL_CHILDREN = "expandAllChildren";

	public static final String GO_TO_PARENT = "goToParent";

	public static final String GO_TO_DECLARATION = "goToDeclaration";

	private static final String EXPAND_MULTIPLE_LEVELS = "expandNLevels";

	private static final String EXPAND_MULTIPLE_LEVELS_LABEL = "Expand Multiple Levels";

	private static final String DEPTH_DIALOG_DESCRIPTION = "Levels to Expand:";

	// weights of inspect panel and tree within the sash form
	private static final int INSPECT_PANEL_WEIGHT = 33;

	/**
	 * The two weights are given to the horizontal sash in tree-then-panel order, 67 of 100 for the
	 * tree and 33 of 100 for the inspect panel.
	 */
	private static final int TREE_WEIGHT = 67;

	/**
	 * Handed to the TreeViewContentProvider so that labels for the tree with id default-tree come
	 * from call hierarchy contributors; getLabelProvider exposes the same instance.
	 */
	private DVTLabelProviderProxy<ICallHierarchyViewContributor> fLabelProvider = new DVTLabelProviderProxy<ICallHierarchyViewContributor>(
			ICallHierarchyViewContributor.class, "default-tree");

	/**
	 * One-line header label showing the project and input description. Its text also carries the
	 * NEEDS_REFRESH marker, so the text is where the view keeps its stale state.
	 */
	private Label fInfo;

	/**
	 * Small icon beside the info label. Its enabled state, and on Eclipse 4.19 or later its image
	 * as well, follow fHasGUIFilteredRoots.
	 */
	private Label fContentFiltersLabel;

	private Image fContentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);

	private Image fContentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);

	/**
	 * Description from the last contributor input. updateNonGuiPart writes it, and updateGuiPart
	 * and clean read it; newlines are stripped for the label but kept in the tooltip.
	 */
	private String fLabelInfo;

	private Tree fTree;

	/**
	 * Feeds the virtual tree from lists of wrappers; every change of displayed content goes
	 * through setInput together with an expand level.
	 */
	private TreeViewContentProvider fLazyContentProvider;

	/**
	 * Set when the contributor reports roots hidden by GUI filters. update resets it to false
	 * before scheduling, and updateNonGuiPart only ORs into it, so it reflects the latest
	 * computation.
	 */
	private boolean fHasGUIFilteredRoots;

	/**
	 * Mirrors the link-with-editor preference. When true, a plain selection in the tree also
	 * navigates to the element, not only a double click.
	 */
	private boolean fIsLinkedWithEditor;

	/**
	 * When true, an update skips clearing the dirty state and skips updateFilterOptions.
	 * updateGuiPart resets it and puts the NEEDS_REFRESH marker back if the label had it.
	 */
	private boolean fIsQuickSearchUpdate = false;

	/**
	 * Toolbar history dropdown. addToHistory feeds it, and choosing an entry reopens that input
	 * through setInput and update(null).
	 */
	private CallHierarchyHistoryAction fCallHierarchyHistoryAction = new CallHierarchyHistoryAction();

	/* Tree columns. */
	private TreeColumn fNameColumn = null;

	/**
	 * Like fNameColumn, these stay null until the first redrawView. Any null column makes
	 * updateGuiPart call redrawView, which creates the columns at indexes 0 to 3.
	 */
	private TreeColumn fLineColumn = null;

	private TreeColumn fSourceColumn = null;

	private TreeColumn fCommentColumn = null;

	/**
	 * Root wrappers from the last background computation. updateNonGuiPart replaces the list when
	 * it starts, so an early return leaves it empty. setCallHierarchyDirty treats a null or empty
	 * list as nothing to mark stale.
	 */
	private List<IDVTElementWrapper> fElements;

	// toolbar actions
	private PrependPackageAction fPrependPackageAction = new PrependPackageAction();

	private FilterAction fFilterAction = new FilterAction();

	private RefreshAction fRefreshAction = new RefreshAction();

	private LinkWithEditorAction fLinkWithEditorAction = new LinkWithEditorAction();

	// e language specific action
	private EShowAllSimilarLayersModeAction fShowAllSimilarLayersAction = new EShowAllSimilarLayersModeAction();

	private DeleteNodeAction fDeleteNodeAction = new DeleteNodeAction();

	private ExpandAllChildrenAction fExpandAllChildrenAction = new ExpandAllChildrenAction();

	private GoToRecurrenceParentAction fGoToRecurrenceParentAction = new GoToRecurrenceParentAction();

	private GoToDeclarationAction fGoToDeclarationAction = new GoToDeclarationAction();

	/**
	 * The two instances differ only in where the expansion starts and how they are decorated; the
	 * toolbar one is the instance added to the toolbar.
	 */
	private ExpandMultipleLevelsAction fExpandNLevelsRightClickAction = new ExpandMultipleLevelsAction(EXPAND_MULTIPLE_LEVELS_TYPE.RIGHT_CLICK);

	private ExpandMultipleLevelsAction fExpandNLevelsToolbarButtonAction = new ExpandMultipleLevelsAction(EXPAND_MULTIPLE_LEVELS_TYPE.TOOLBAR);

	/**
	 * Radio pair choosing caller or callee computation; both set their initial checked state from
	 * the stored strategy.
	 */
	private CallerHierarchySelectAction fCallerHierarchyAction = new CallerHierarchySelectAction();

	private CalleeHierarchySelectAction fCalleeHierarchyAction = new CalleeHierarchySelectAction();

	// inspect panel toggle action
	private ToggleInspectPanelAction fToggleInspectPanelAction = new ToggleInspectPanelAction();

	private Composite fLabelComposite;

	private PaintListener fPaintInfoLabelListener;

	private InspectViewComponent fInspectComponent;

	/**
	 * Vertical sash holding fCompositeParent, inside which fSashForm splits the tree from the
	 * inspect panel horizontally.
	 */
	private SashForm fSashFormParent;

	private Composite fCompositeParent;

	private SashForm fSashForm;

	/**
	 * Constructs the call hierarchy view and the update job.
	 * 
	 */
	public CallHierarchyView() {
		// setSystem(false) together with setUser(true) makes the hierarchy computation a user job
		// that appears in the platform's progress UI.
		fUpdateJob = new UpdateJob("Update Call Hierarchy View", this);
		fUpdateJob.setSystem(false);
		fUpdateJob.setUser(true);

		// Fills the per-language map used by every language-based contributor lookup in this view.
		for (final ICallHierarchyViewContributor contributor : fAllCallHierarchyContributors) {
			fAllUVMSTContributorsByLanguageKind.put(contributor.getLanguageKind(), contributor);
		}
	}

	/**
	 * Call when creating this view. Creates the control components.
	 * 
	 */
	@Override
	public void customCreatePartControl(final Composite parent) {
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);

		// One-column grid with no margins or spacing, so the header row and the sash sit flush
		// against each other.
		final GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		// Two-column header row: the filter icon sits in the first cell and the info label fills
		// the second.
		fLabelComposite = new Composite(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(2, false);
		fLabelComposite.setLayout(gridLayout);
		fLabelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// On each repaint of the header row, the info label's background is reset to match its
		// parent. The reset is skipped while the label is red, so the stale marking set by
		// setCallHierarchyDirty survives repaints.
		fPaintInfoLabelListener = new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (fInfo == null) {
					return;
				}

				final Color labelColor = fInfo.getBackground();
				if (labelColor.equals(DVTUiUtils.COLOR_RED)) {
					return;
				}

				DVTColorUtil.INSTANCE.setBackground(fInfo, DVTColorUtil.INSTANCE.getBackground(fInfo.getParent()), false);

			}
		};
		fLabelComposite.addPaintListener(fPaintInfoLabelListener);

		fContentFiltersLabel = new Label(fLabelComposite, SWT.NONE);
		// From Eclipse 4.19 the icon switches between an enabled and a disabled image; on older
		// platforms the enabled image stays and only setEnabled changes.
		if (EclipseUtils.isAtLeastEclipse419()) {
			fContentFiltersLabel.setImage(fHasGUIFilteredRoots ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
		} else {
			// what we saw before 4.19
			fContentFiltersLabel.setImage(fContentFiltersEnabledIcon);
		}

		fContentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		fContentFiltersLabel.setToolTipText("Content Filters matched!");

		// fHasGUIFilteredRoots is still false at this point, so the icon starts disabled.
		fContentFiltersLabel.setEnabled(fHasGUIFilteredRoots);

		fInfo = new Label(fLabelComposite, SWT.LEFT);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fInfo.setLayoutData(layoutData);
		// Sash Form parent - to split the Call Hierarchy View from the Inspect View
		fSashFormParent = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fSashFormParent);

		// Composite parents for the sash form
		fCompositeParent = new Composite(fSashFormParent, SWT.NONE);
		// Vertical spacing of 1 pixel between children of the composite that hosts the inner sash.
		GridLayoutFactory.fillDefaults().spacing(0, 1).applyTo(fCompositeParent);
		GridDataFactory.fillDefaults().applyTo(fCompositeParent);

		fSashForm = new SashForm(fCompositeParent, SWT.HORIZONTAL | SWT.SMOOTH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fSashForm);

		// build the tree container

		fTree = new Tree(fSashForm, SWT.VIRTUAL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);

		// The tree is virtual, so items are filled on demand by the content provider; SINGLE
		// selection lets handlers read only selection[0].
		fTree.setHeaderVisible(true);

		fLazyContentProvider = new TreeViewContentProvider(fTree, fLabelProvider);

		// Children are computed lazily. The first native expand of a node whose wrapper is not
		// marked CHILDREN_COMPUTED schedules a one-level job, without a placeholder node. A node
		// that is already computed expands from the data it holds.
		fTree.addListener(SWT.Expand, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				final IDVTElementWrapper wrapper = (IDVTElementWrapper) ((TreeItem) event.item).getData();
				final boolean childrenComputed = (Boolean) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED);
				if (childrenComputed == true) {
					return;
				}
				final ComputeChildrenJob computeChildrenJob = new ComputeChildrenJob(event, 1, false);
				computeChildrenJob.setSystem(true);
				computeChildrenJob.schedule();
			}
		});

		fTree.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Selection alone navigates only in linked mode; otherwise the user must
				// double-click.
				if (!fIsLinkedWithEditor) {
					return;
				}

				if (!(e.item instanceof TreeItem)) {
					return;
				}

				if (!(e.item.getData() instanceof IDVTElementWrapper)) {
					return;
				}

				// Navigating can move focus into an editor; focusing the tree again keeps keyboard
				// navigation in the view.
				gotoSelectedElement("default-tree");
				((TreeItem) e.item).getParent().setFocus();
			}
		});

		fTree.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(final KeyEvent e) {
				// The Delete key removes the selected subnode through the same action the context
				// menu offers.
				if (e.character == SWT.DEL) {
					fDeleteNodeAction.run();
				}

				// The right arrow repeats the Expand listener for keyboard users. Because no
				// native expand event fired, it builds a synthetic Event carrying the selected
				// item and asks for a placeholder node.
				if (e.keyCode == SWT.ARROW_RIGHT) {
					// expand children event
					final TreeItem[] selection = fTree.getSelection();
					if (selection.length == 0) {
						return;
					}
					final Event exapandEvent = new Event();
					exapandEvent.item = selection[0];
					final IDVTElementWrapper wrapper = getSelectedWrapper("default-tree");

					// Returns when there is no wrapper, the wrapper has no children, or its
					// children are computed and it is not collapsed. A collapsed node whose
					// children are already computed is therefore computed again.
					if (wrapper == null || wrapper.hasChildren() == false || wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED).equals(true) && wrapper.getExpanded() != IDVTElementWrapper.COLLAPSED)
						return;

					final ComputeChildrenJob computeChildrenJob = new ComputeChildrenJob(exapandEvent, 1, true);
					computeChildrenJob.setSystem(true);
					computeChildrenJob.schedule();
				}
			}

			@Override
			public void keyReleased(final KeyEvent e) {
			}
		});

		// Adds the shared key handling that ties the tree to the default-filter text filter.
		fTree.addKeyListener(getKeyListener("default-filter", "default-tree"));

		fTree.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(final MouseEvent e) {
				// Double click always navigates, whether or not the view is linked with the
				// editor.
				gotoSelectedElement("default-tree");
			}

			@Override
			public void mouseDown(final MouseEvent e) {

			}

		});

		// create the Inspect panel
		fInspectComponent = new InspectViewComponent(fSashForm, 300L);
		// Panel visibility comes from the stored preference that ToggleInspectPanelAction writes.
		fInspectComponent.setVisible(PrefConst.getCallHierarchyShowInspectPanel());

		// The weights follow child creation order in fSashForm: the tree was added first, then the
		// inspect panel.
		fSashForm.setWeights(new int[] { TREE_WEIGHT, INSPECT_PANEL_WEIGHT });

		createToolbar();

		installContextMenuAndSelectionListener(fTree);

		// Adds view-specific entries to the tree's right-click menu; they are worked out each time
		// the menu opens.
		createTreeContextMenu();

	}

	/**
	 * The superclass is notified first. Only a non-empty structured selection whose first element
	 * is a wrapper is also passed on to the inspect panel.
	 */
	@Override
	protected void fireSelectionChanged(final SelectionChangedEvent event) {
		super.fireSelectionChanged(event);
		final ISelection selection = event.getSelection();
		if (!(selection instanceof StructuredSelection)) {
			return;
		}

		if (selection.isEmpty()) {
			return;
		}

		final Object o = ((StructuredSelection) selection).getFirstElement();

		if (!(o instanceof IDVTElementWrapper)) {
			return;
		}

		final IDVTElementWrapper wrapper = (IDVTElementWrapper) o;

		// The inspect update is posted with asyncExec, so it runs after the current selection
		// event has finished.
		Display.getDefault().asyncExec(() -> fInspectComponent.update(new InspectViewUpdateEvent(wrapper, event)));

	}

	/**
	 * Gets the view's toolbar manager.
	 * 
	 * @return the toolbar manager
	 */
	private IToolBarManager getToolbarManager() {
		final IActionBars actionBars = getViewSite().getActionBars();
		return actionBars.getToolBarManager();
	}

	/**
	 * Creates the toolbar menu for the view.
	 * 
	 */
	private void createToolbar() {
		final IToolBarManager tbm = getToolbarManager();

		// removeAll makes the method repeatable. redrawView calls it again, and without clearing,
		// every action would be added a second time.
		tbm.removeAll();
		tbm.add(fShowAllSimilarLayersAction);
		tbm.add(new Separator());
		tbm.add(fRefreshAction);
		tbm.add(new Separator());
		tbm.add(fCallerHierarchyAction);
		tbm.add(fCalleeHierarchyAction);
		tbm.add(new Separator());
		tbm.add(fLinkWithEditorAction);
		tbm.add(fFilterAction);
		tbm.add(fToggleInspectPanelAction);
		tbm.add(new Separator());

		tbm.add(fCallHierarchyHistoryAction);
		tbm.add(new Separator());

		tbm.add(fPrependPackageAction);
		tbm.add(fExpandNLevelsToolbarButtonAction);

		// The filter action's dropdown is a new CallHierarchyViewMenuCreator that lists the hide
		// options.
		fFilterAction.setMenuCreator(new CallHierarchyViewMenuCreator());

		// Brings the filter action's checked state in line with the stored hide preferences.
		updateActionState();

	}

	/**
	 * Add an history item to History.
	 * 
	 */
	private void addToHistory() {
		// do not add to history if root is null
		if (getHistoryItem() == null) {
			return;
		}

		// add to history
		fCallHierarchyHistoryAction.addElement(getHistoryItem());
	}

	/**
	 * Runs the update job.
	 */
	@Override
	public void update(final BuildEvents updateEvent) {
		// Never show any type of update here if the view is disposed
		try {
			// dispose sets fTree to null, so this is the disposed-view check.
			if (fTree == null) {
				return;
			}

			// Partial update, e.g. project filters changed. Set call hierarchy dirty so that the state of the button indicates that we need a refresh.
			if (updateEvent == BuildEvents.INCREMENTAL_BUILD ||
					updateEvent == BuildEvents.GUI_FILTERS_PROJECT ||
					updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE
			) {

				// Build and GUI-filter changes do not recompute. They only flag the view as stale
				// so the user can choose Refresh, and the flag is ignored when no history item or
				// no elements exist.
				setCallHierarchyDirty(true, true);
				return;
			}

			final HistoryItem historyItem = getHistoryItem();

			// Clears any red stale marking by setting the label back to its parent's background
			// before new content arrives.
			DVTColorUtil.INSTANCE.setBackground(fInfo, DVTColorUtil.INSTANCE.getBackground(fInfo.getParent()), true);

			// Without a history item, the label is emptied, project coloring is removed and the
			// tree shows the default prompt input.
			if (historyItem == null) {
				fInfo.setText("");
				ProjectColorUtils.setFgBg(this, null);
				fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(INPUT_CALL_HIERARCHY_VIEW), fExpandLevel);
				return;
			}

			// An UPDATE_CALL_HIERARCHY_HISTORY event is also recorded in the history. The tree is
			// replaced by the update-in-progress message until the job delivers data.
			if (historyItem instanceof UpdateViewEvent) {
				final UpdateViewEvent ev = (UpdateViewEvent) historyItem;
				// Only events marked UPDATE_CALL_HIERARCHY_HISTORY are recorded in the history;
				// every UpdateViewEvent still swaps the tree to the update-in-progress message.
				if (ev.getUpdateHistory() == UpdateViewEvent.UPDATE_CALL_HIERARCHY_HISTORY) {
					addToHistory();
				}
				// if we have an update data event, make sure we clear the tree
				fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT), fExpandLevel);
			}

			final IProject project = getProject();

			// Without an accessible project that has the DVT nature, clean shows a select-project
			// message and no job is scheduled.
			if (project == null || !project.isAccessible() || !Utils.hasDvtNature(project)) {
				clean();
				return;
			}

			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				return;
			}

			// A regular update disables Refresh until something marks the view dirty again. The
			// label text itself is rewritten later by updateGuiPart.
			if (!fIsQuickSearchUpdate) {
				setCallHierarchyDirty(false, false);
			}

			fHasGUIFilteredRoots = false; // no matter what the input is, the update should pass at least the filter on the roots

			// Cancelling first drops a pending computation before the new one is scheduled.
			fUpdateJob.cancel();
			fUpdateJob.schedule();
		} catch (final Exception e) {
			// Errors are logged, not thrown, so a failed update leaves whatever the tree showed
			// last.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Does all the background work for the job.
	 */
	@Override
	public void updateNonGuiPart(final UpdateJob updateJob) {
		try {
			// A new list on every run. A run that returns early therefore leaves updateGuiPart an
			// empty list, which shows the no-data or filtered placeholder.
			fElements = new ArrayList<IDVTElementWrapper>();

			// The contributor is chosen by the history item's language; without one, no data is
			// produced.
			final ICallHierarchyViewContributor viewContributor = getViewContributor(getHistoryItem());

			if (viewContributor == null) {
				return;
			}

			// update the GUI Filters
			if (!fIsQuickSearchUpdate) {
				// Filter options are reloaded before computing, except during quick-search
				// updates.
				viewContributor.updateFilterOptions();
			}

			// The filter update may be slow, so cancellation is checked again before the main
			// computation.
			if (updateJob == null || ViewsUtils.isCanceled(updateJob)) {
				return;
			}

			final IProject project = getProject();

			// The configurator bundles the history item, the project, the prepend-package flag,
			// this job and the caller or callee strategy preference for the contributor.
			final CallHierarchyViewInput input = viewContributor.getInput(
					new CallHierarchyViewInputConfigurator(getHistoryItem(), project, isShowPrependPackage(), updateJob, PrefConst.getCallHierarchyViewStrategy()));

			final List<IDVTElementWrapper> origElems = input.getElements();

			fElements.addAll(origElems);
			// ORed rather than assigned, so a flag set earlier in this update is never lost.
			fHasGUIFilteredRoots = fHasGUIFilteredRoots || input.getHasGUIFilteredRoots();

			fLabelInfo = input.getLabelInfo();

		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void updateGuiPart(final UpdateJob updateJob) {
		try {
			boolean redrawView = false;
			// A missing column means the tree was never set up, so the first GUI update always
			// redraws.
			if (fSourceColumn == null || fCommentColumn == null || fLineColumn == null || fNameColumn == null) {
				redrawView = true;
			}

			final HistoryItem historyItem = getHistoryItem();

			// Each enable helper returns true when it changed an action's enablement. For example,
			// moving from a VLOG item to an E item disables the filter action and so forces
			// redrawView.
			redrawView = enableFilter(redrawView, historyItem);

			redrawView = enableCallerStrategy(redrawView, historyItem);

			redrawView = enableShowAllLayers(redrawView, historyItem);

			if (redrawView) {
				redrawView();
			}

			final IProject project = getProject();

			if ((fLazyContentProvider == null | fElements == null) || fInfo == null || project == null) {
				return;
			}

			// With no elements, a placeholder list is shown: the filtered-empty message if roots
			// were hidden by GUI filters, the no-data message otherwise. With elements, the list
			// is installed with expand level -1 and focus moves to the tree.
			if (fElements.isEmpty()) {
				// no input
				if (fHasGUIFilteredRoots) {
					// but we have filtered elements
					fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
				} else {
					// no data for this input
					fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
				}
			} else {
				// new data to show
				fLazyContentProvider.setInput(fElements, -1);
				fTree.setFocus();
			}

			if (fLabelInfo == null) {
				fLabelInfo = "";
			}
			// The stale marker is read before the label text is replaced below, so a quick-search
			// update can restore it.
			final boolean dirty = fInfo.getText().startsWith(NEEDS_REFRESH);

			// Update info
			final StringBuilder infoText = new StringBuilder();
			// For project proj and label info "a\nb", the label reads "[proj] ab" while the
			// tooltip keeps the original text with its newline.
			infoText.append("[").append(project.getName()).append("] ").append(fLabelInfo.replaceAll("\n", ""));
			fInfo.setText(infoText.toString());
			fInfo.setToolTipText(fLabelInfo);

			// If the project is colored, color the background
			ProjectColorUtils.setFgBg(this, project.getName());

			// The quick-search flag covers a single update; if the view was stale before it, the
			// marker and the enabled Refresh button come back.
			if (fIsQuickSearchUpdate) {
				fIsQuickSearchUpdate = false;
				if (dirty) {
					setCallHierarchyDirty(true, true);
				}
			}

			if (EclipseUtils.isAtLeastEclipse419()) {
				fContentFiltersLabel.setImage(fHasGUIFilteredRoots ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
			}
			fContentFiltersLabel.setEnabled(fHasGUIFilteredRoots);

			// fExpandLevel goes back to 1 after every completed GUI update, so a different level
			// lasts only until then.
			fExpandLevel = 1;

		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Filtering applies only to VLOG inputs. The action is enabled exactly when the history item's
	 * language is VLOG, and the result reports whether that enablement changed.
	 */
	private boolean enableFilter(boolean redrawView, final HistoryItem historyItem) {
		if (historyItem != null && fFilterAction != null) {
			final boolean enabled = fFilterAction.isEnabled();
			final boolean shouldEnable = historyItem.getLanguage() == LanguageKind.VLOG;
			if (enabled != shouldEnable) {
				fFilterAction.setEnabled(shouldEnable);
				redrawView = true;
			}
		}
		return redrawView;
	}

	/**
	 * Caller mode is also VLOG-only. For other languages, if the stored strategy is CALLER, the
	 * radio pair is switched to show callee as checked; the preference itself is not changed here.
	 */
	private boolean enableCallerStrategy(boolean redrawView, final HistoryItem historyItem) {
		if (historyItem != null && fCalleeHierarchyAction != null && fCallerHierarchyAction != null) {
			final boolean enabled = fCallerHierarchyAction.isEnabled();
			final boolean shouldEnable = historyItem.getLanguage() == LanguageKind.VLOG;
			if (enabled != shouldEnable) {
				fCallerHierarchyAction.setEnabled(shouldEnable);
				redrawView = true;
			}
			if (shouldEnable == false && PrefConst.getCallHierarchyViewStrategy() == CallHierarchyComputeStrategy.CALLER) {
				fCallerHierarchyAction.setChecked(false);
				fCalleeHierarchyAction.setChecked(true);
			}
		}
		return redrawView;
	}

	/**
	 * Show-all-layers is enabled only for E inputs whose contributor also returns true from
	 * enableAllLayers for this history item.
	 */
	private boolean enableShowAllLayers(boolean redrawView, final HistoryItem historyItem) {
		if (historyItem != null && fShowAllSimilarLayersAction != null) {
			final ICallHierarchyViewContributor viewContributor = getViewContributor(historyItem);
			final boolean enabled = fShowAllSimilarLayersAction.isEnabled();
			final boolean shouldEnable = historyItem.getLanguage() == LanguageKind.E && viewContributor.enableAllLayers(historyItem);
			if (enabled != shouldEnable) {
				fShowAllSimilarLayersAction.setEnabled(shouldEnable);
				redrawView = true;
			}

		}
		return redrawView;
	}

	/**
	 * Disposes the owned widgets and removes the header paint listener, then nulls the fields that
	 * update and the paint listener test, so events arriving later find the view disposed.
	 */
	@Override
	public void dispose() {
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

		if (fLineColumn != null) {
			fLineColumn.dispose();
		}

		if (fSourceColumn != null) {
			fSourceColumn.dispose();
		}

		if (fCommentColumn != null) {
			fCommentColumn.dispose();
		}

		if (fLabelComposite != null && !fLabelComposite.isDisposed()) {
			fLabelComposite.removePaintListener(fPaintInfoLabelListener);
			fLabelComposite.dispose();
		}

		fTree = null;
		fInfo = null;
		fContentFiltersLabel = null;
		fLazyContentProvider = null;
		fInfo = null;
		fLabelComposite = null;

		super.dispose();
	}

	@Override
	public void setFocus() {
		fTree.setFocus();
	}

	// -----------------------------------------------------
	// HELPER METHODS
	// -----------------------------------------------------

	/**
	 * Redraws the view.
	 * 
	 */
	private void redrawView() {
		// Rebuilds the toolbar and makes sure the four columns exist. Widths are set on every
		// call, so columns a user resized go back to 400, 100, 150 and 150 pixels whenever an
		// action's enablement changes.
		createToolbar();
		if (fNameColumn == null) {
			// only create if required
			fNameColumn = new TreeColumn(fTree, SWT.LEFT, 0);
			fNameColumn.setText("Calls");
			fNameColumn.setMoveable(true);
		}
		fNameColumn.setWidth(400);

		if (fLineColumn == null) {
			// only create if required
			fLineColumn = new TreeColumn(fTree, SWT.LEFT, 1);
			fLineColumn.setText("Line");
			fLineColumn.setMoveable(true);
		}
		fLineColumn.setWidth(100);

		if (fSourceColumn == null) {
			// only create if required
			fSourceColumn = new TreeColumn(fTree, SWT.LEFT, 2);
			fSourceColumn.setText("Source");
			fSourceColumn.setMoveable(true);
		}
		fSourceColumn.setWidth(150);

		if (fCommentColumn == null) {
			// only create if required
			fCommentColumn = new TreeColumn(fTree, SWT.LEFT, 3);
			fCommentColumn.setText("Comment");
			fCommentColumn.setMoveable(true);
		}
		fCommentColumn.setWidth(150);

	}

	/**
	 * Per-wrapper lookup through the shared registry, used when navigating from a selected node.
	 */
	private ICallHierarchyViewContributor getViewContributor(final IDVTElementWrapper wrapper) {
		return DVTViewContributors.getInstance().getViewContributor(wrapper, ICallHierarchyViewContributor.class);
	}

	/**
	 * Language-based lookup; returns null without a history item or when no contributor is
	 * registered for the language.
	 */
	private ICallHierarchyViewContributor getViewContributor(final HistoryItem historyItem) {
		if (historyItem == null) {
			return null;
		}
		return fAllUVMSTContributorsByLanguageKind.get(getHistoryItem().getLanguage());
	}

	/**
	 * Navigation needs both a selected wrapper and a contributor that claims it, and does nothing
	 * otherwise; the current history item travels along in the GotoDataContainer.
	 */
	@Override
	public void gotoSelectedElement(final String treeId) {
		final IDVTElementWrapper selectedWrapper = getSelectedWrapper(treeId);
		final ICallHierarchyViewContributor viewContributor = getViewContributor(selectedWrapper);
		if (selectedWrapper != null && viewContributor != null) {
			viewContributor.gotoElement(getProject(), new GotoDataContainer(selectedWrapper, getHistoryItem()));
		}
	}

	@Override
	public void stringMatcherUpdated(final String textFilterId) {

	}

	/**
	 * The view has only one tree, so the tree id is ignored.
	 */
	@Override
	public Tree getTree(final String treeId) {
		return fTree;
	}

	/**
	 * Returns the data attached to the Tree widget itself, not to any item.
	 */
	@Override
	public Object getTreeRootElement(final String treeId) {
		return fTree.getData();
	}

	public DVTLabelProviderProxy<ICallHierarchyViewContributor> getLabelProvider() {
		return fLabelProvider;
	}

	@Override
	public void refreshSelection(final IResource resource) {

	}

	/**
	 * Cancels pending computation. For a valid DVT project it shows no-data, keeping any previous
	 * info text behind the project's full path; for project proj that prefix is "[/proj]".
	 * Otherwise it shows a prompt to pick a project or file.
	 */
	@Override
	public void clean() {
		fUpdateJob.cancel();

		final IProject project = getProject();
		if (project != null && project.isAccessible() && Utils.hasDvtNature(project)) {
			fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
			fContentFiltersLabel.setEnabled(false);

			if (fLabelInfo != null) {
				fInfo.setText("[" + project.getFullPath() + "] " + fLabelInfo.replaceAll("\n", ""));
				fInfo.setToolTipText(fLabelInfo);
				ProjectColorUtils.setFgBg(this, project.getName());
			}
		} else {
			fInfo.setText("[no DVT Project or file selected]");
			ProjectColorUtils.setFgBg(this, null);
			fLazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(INPUT_SELECT_PROJECT_OR_FILE), fExpandLevel);
			fContentFiltersLabel.setEnabled(false);
		}
	}

	/**
	 * Background job that asks the contributor to expand a wrapper by a number of levels and then
	 * brings one tree item in line with the result. Tree changes go through syncExec on the
	 * workbench display because the job runs off the UI thread. canceling records cancellation in
	 * jobIsCanceled, which isCanceled exposes through IDVTJob.
	 */
	private final class ComputeChildrenJob extends Job implements IDVTJob {
		/**
		 * the job was canceled
		 */
		private boolean jobIsCanceled;

		private IDVTElementWrapper wrapper;

		private TreeItem item;

		private int levels;

		/**
		 * When true, the item shows a single updating child while the computation runs.
		 */
		private boolean makeSyntheticUpdatingNode;

		private ComputeChildrenJob(final TreeItem treeItem, final int levels, final boolean makeUpdatingNode) {
			super("");
			this.item = treeItem;
			this.levels = levels;
			// The wrapper is captured when the job is built, because the item's data is swapped
			// for a placeholder copy while the job runs.
			this.wrapper = (IDVTElementWrapper) item.getData();
			this.makeSyntheticUpdatingNode = makeUpdatingNode;
			this.setName("Computing Call Hierarchy for " + this.wrapper.getRfElement().toString());
		}

		private ComputeChildrenJob(final Event event, final int levels, final boolean makeUpdatingNode) {
			this((TreeItem) event.item, levels, makeUpdatingNode);
		}

		@Override
		public IStatus run(final IProgressMonitor monitor) {
			// Cleared at the start of each run, so the flag covers only the current run.
			this.jobIsCanceled = false;
			if (wrapper == null) {
				return Status.CANCEL_STATUS;
			}

			final ICallHierarchyViewContributor viewContributor = getViewContributor(getHistoryItem());
			if (viewContributor == null) {
				return Status.CANCEL_STATUS;
			}

			if (makeSyntheticUpdatingNode) {
				DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						item.removeAll();
						// The item's data becomes a contributor-made copy that carries an updating
						// node, and a child count of 1 makes that node visible.
						item.setData(viewContributor.copyWrapperWithUpdatingNode(wrapper));
						item.setItemCount(1);
					}
				});
			}

			// Runs on the job thread; the job is passed in so the contributor can query
			// isCanceled.
			viewContributor.expandXLevels(wrapper, levels, this);

			// Restores the real wrapper on the item and sets the child count from its children,
			// with null counting as zero. Clearing the items first makes the virtual tree fill
			// them again from the updated wrapper.
			DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					item.removeAll();
					item.setData(wrapper);
					final List<IDVTElementWrapper> children = wrapper.getChildren();
					item.setItemCount(children == null ? 0 : children.size());
				}
			});

			// The status follows the monitor, but the tree item has already been updated even when
			// the job was cancelled.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		}

		@Override
		public boolean isCanceled() {
			return this.jobIsCanceled;
		}

		@Override
		protected void canceling() {
			super.canceling();
			this.jobIsCanceled = true;

		}
	}

	/**
	 * Reopens a history entry by resolving its project from the stored name and setting the view
	 * input; checkHistoryItem accepts every entry.
	 */
	class CallHierarchyHistoryAction extends HistoryAction {

		@Override
		public void openHistoryItem(final HistoryItem item) {
			final IProject newProject = Utils.getProject(((UpdateViewEvent) item).getProjectName());
			CallHierarchyView.this.setInput(new ViewDataContainer(newProject, item));
			// null matches none of the build events, so update takes the full recompute path.
			CallHierarchyView.this.update(null);
		}

		@Override
		public boolean checkHistoryItem(final HistoryItem item) {
			return true;
		}
	}

	class PrependPackageAction extends Action {
		private static final String PREPEND_PACKAGE_NAME = "Prepend Package Name";

		public PrependPackageAction() {
			super(PREPEND_PACKAGE_NAME, IAction.AS_CHECK_BOX);

			setDescription(PREPEND_PACKAGE_NAME);
			setToolTipText(PREPEND_PACKAGE_NAME);
			setImageDescriptor(DVTImages.PREPEND_PACKAGE);
			setChecked(PrefConst.getCallHierarchyViewPrependPackage());
		}

		@Override
		public void run() {
			// Only the label text is refreshed; roots already computed are not rebuilt.
			PrefConst.setCallHierarchyViewPrependPackage(isChecked());
			fLazyContentProvider.updateAllLabels(EnumSet.of(TreeViewContentProvider.LabelUpdateKind.TEXT));

		}
	}

	class FilterAction extends Action {
		private static final String FILTERS = "Filters...";

		public FilterAction() {
			super(FILTERS, IAction.AS_CHECK_BOX);

			setDescription(FILTERS);
			setToolTipText(FILTERS);
			setImageDescriptor(DVTImages.FILTER);
		}

		@Override
		public void run() {

			// set checked if at least one filter option is checked
			new CallHierarchyViewMenuCreator().getMenu(getViewSite().getShell()).setVisible(true);
			updateActionState();
		}
	}

	class LinkWithEditorAction extends Action {
		private static final String LINK_WITH_EDITOR = "Link with Editor";

		public LinkWithEditorAction() {
			super(LINK_WITH_EDITOR, IAction.AS_CHECK_BOX);
			setDescription(LINK_WITH_EDITOR);
			setToolTipText(LINK_WITH_EDITOR);
			setImageDescriptor(DVTImages.SYNCED);

			// fIsLinkedWithEditor has no initializer of its own, so the value set here during
			// field initialization is kept.
			fIsLinkedWithEditor = PrefConst.getCallHierarchyViewLinkWithEditor();
			setChecked(fIsLinkedWithEditor);
		}

		@Override
		public void run() {
			PrefConst.setCallHierarchyViewLinkWithEditor(isChecked());
			// Read back from the preferences, so the field always matches what was stored.
			fIsLinkedWithEditor = PrefConst.getCallHierarchyViewLinkWithEditor();
		}
	}

	class RefreshAction extends Action {
		private static final String REFRESH_VIEW = "Refresh View";

		private static final String REFRESH = "Refresh";

		public RefreshAction() {
			super(REFRESH, IAction.AS_PUSH_BUTTON);

			setDescription(REFRESH_VIEW);
			setToolTipText(REFRESH_VIEW);
			setImageDescriptor(DVTImages.REFRESH);
		}

		@Override
		public void run() {
			// Reloads filter options and asks the contributor to refresh from the first root
			// item's wrapper, then recomputes through update(null).
			final ICallHierarchyViewContributor viewContributor = getViewContributor(getHistoryItem());
			if (viewContributor != null) {
				viewContributor.updateFilterOptions();
				viewContributor.triggerRefresh((IDVTElementWrapper) getTree("default-tree").getItems()[0].getData(), true);
			}

			update(null);
		}
	}

	class ToggleInspectPanelAction extends Action {
		private static final String TOGGLE_INSPECT_PANEL = "Toggle Inspect Panel";

		public ToggleInspectPanelAction() {
			super(TOGGLE_INSPECT_PANEL, IAction.AS_CHECK_BOX);

			setDescription(TOGGLE_INSPECT_PANEL);
			setToolTipText(TOGGLE_INSPECT_PANEL);
			setImageDescriptor(DVTImages.INSPECT_LAYOUT);
			setChecked(PrefConst.getCallHierarchyShowInspectPanel());
		}

		@Override
		public void run() {
			PrefConst.setCallHierarchyShowInspectPanel(isChecked());
			fInspectComponent.setVisible(PrefConst.getCallHierarchyShowInspectPanel());
			// layout makes the sash share out space again after the panel's visibility changes.
			fSashForm.layout();
		}
	}

	class CallerHierarchySelectAction extends Action {
		private static final String CALLER_HIERARCHY = "Caller Hierarchy";

		CallerHierarchySelectAction() {
			super(CALLER_HIERARCHY, IAction.AS_RADIO_BUTTON);
			setDescription(CALLER_HIERARCHY);
			setToolTipText(CALLER_HIERARCHY);
			setImageDescriptor(DVTImages.CALLER_HIERARCHY);

			setChecked(PrefConst.getCallHierarchyViewStrategy() == CallHierarchyComputeStrategy.CALLER);
		}

		@Override
		public void run() {
			// Acts only when this button is checked and the stored strategy differs; it then saves
			// CALLER and recomputes.
			if (PrefConst.getCallHierarchyViewStrategy() == CallHierarchyComputeStrategy.CALLER && isChecked()) {
				return;
			}
			if (isChecked()) {
				PrefConst.setCallHierarchyViewStrategy(CallHierarchyComputeStrategy.CALLER);
				update(null);
			}
		}
	}

	
	class CalleeHierarchySelectAction extends Action {
		private static final String CALLEE_HIERARCHY = "Callee Hierarchy";

		CalleeHierarchySelectAction() {
			super(CALLEE_HIERARCHY, IAction.AS_RADIO_BUTTON);
			setDescription(CALLEE_HIERARCHY);
			setToolTipText(CALLEE_HIERARCHY);
			setImageDescriptor(DVTImages.CALLEE_HIERARCHY);
			setChecked(PrefConst.getCallHierarchyViewStrategy() == CallHierarchyComputeStrategy.CALLEE);
		}

		@Override
		public void run() {
			// Mirror of the caller action: saves CALLEE and recomputes only on a real switch to
			// this button.
			if (PrefConst.getCallHierarchyViewStrategy() == CallHierarchyComputeStrategy.CALLEE && isChecked()) {
				return;
			}
			if (isChecked()) {
				PrefConst.setCallHierarchyViewStrategy(CallHierarchyComputeStrategy.CALLEE);
				update(null);
			}
		}
	}

	private class DeleteNodeAction extends Action {

		private static final String REMOVE_FROM_VIEW = "Remove from View";

		private DeleteNodeAction() {
			super(REMOVE_FROM_VIEW);

			setDescription(REMOVE_FROM_VIEW);
			setToolTipText(REMOVE_FROM_VIEW);

		}

		@Override
		public String getId() {
			return DELETE_NODE;
		}

		/**
		 * Removes the selected node from its parent wrapper and rebuilds the parent item's
		 * children. The selection moves to the node now at the same index, to the previous one if
		 * the last child was removed, or to the parent when none remain. Deleting the third of
		 * three children selects index 1; deleting an only child gives -1 and selects the parent.
		 */
		@Override
		public void run() {
			final IDVTElementWrapper selectedWrapper = getSelectedWrapper("default-tree");

			if (selectedWrapper == null) {
				return;
			}

			final TreeItem item = getTree("default-tree").getSelection()[0];
			final IDVTElementWrapper parentWrapper = selectedWrapper.getParent();

			final TreeItem parentItem = item.getParentItem();
			// Root nodes have no parent item and cannot be removed.
			if (parentWrapper == null || parentItem == null) {
				// this is not a subnode
				return;
			}

			int currentIndex = parentWrapper.getChildren().indexOf(selectedWrapper);

			if (currentIndex == parentWrapper.getChildren().size() - 1) {
				currentIndex--;
			}

			parentWrapper.removeChild(selectedWrapper);

			// call hierarchy view changed => needs refresh
			fRefreshAction.setEnabled(true);

			// Clearing and recounting lets the virtual tree re-create the parent's child items
			// from the changed wrapper.
			parentItem.removeAll();
			parentItem.setData(parentWrapper);
			parentItem.setItemCount(parentWrapper.getChildren().size());

			if (currentIndex >= 0) {
				parentItem.getParent().setSelection(parentItem.getItems()[currentIndex]);
			} else {
				parentItem.getParent().setSelection(parentItem);
			}
		}

	}

	private class GoToRecurrenceParentAction extends Action {
		private static final String GO_TO_FIRST_CALL = "Go to First Call";

		private GoToRecurrenceParentAction() {
			super(GO_TO_FIRST_CALL);

			setDescription(GO_TO_FIRST_CALL);
			setToolTipText(GO_TO_FIRST_CALL);
		}

		@Override
		public String getId() {
			return GO_TO_PARENT;
		}

		@Override
		public void run() {
			final ICallHierarchyViewContributor viewContributor = getViewContributor(getHistoryItem());
			if (viewContributor == null) {
				return;
			}
			final IDVTElementWrapper selectedWrapper = getSelectedWrapper("default-tree");
			if (selectedWrapper == null) {
				return;
			}
			// The contributor supplies the wrapper for the first occurrence of the selected call;
			// its tree item becomes the new selection.
			final IDVTElementWrapper recurrenceWrapper = viewContributor.getRecurrenceWrapper(selectedWrapper);

			if (recurrenceWrapper == null) {
				return;
			}

			final TreeItem item = getTree("default-tree").getSelection()[0];

			item.getParent().setSelection((TreeItem) recurrenceWrapper.getItem());
		}
	}

	private class GoToDeclarationAction extends Action {
		private static final String GO_TO_DECLARATION_LABEL = "Go to Declaration";

		private GoToDeclarationAction() {
			super(GO_TO_DECLARATION_LABEL);

			setDescription(GO_TO_DECLARATION_LABEL);
			setToolTipText(GO_TO_DECLARATION_LABEL);
		}

		@Override
		public String getId() {
			return GO_TO_DECLARATION;
		}

		@Override
		public void run() {
			final ICallHierarchyViewContributor viewContributor = getViewContributor(getHistoryItem());
			if (viewContributor == null) {
				return;
			}
			// The selected wrapper is passed as is, together with the project, and the contributor
			// performs the jump.
			viewContributor.goToWrapperDeclaration(getSelectedWrapper("default-tree"), getProject());
		}
	}

	class ExpandMultipleLevelsAction extends Action {

		private EXPAND_MULTIPLE_LEVELS_TYPE type;

		public ExpandMultipleLevelsAction(final EXPAND_MULTIPLE_LEVELS_TYPE type) {
			super(EXPAND_MULTIPLE_LEVELS_LABEL, IAction.AS_PUSH_BUTTON);

			this.type = type;
			setDescription(EXPAND_MULTIPLE_LEVELS_LABEL);
			if (type == EXPAND_MULTIPLE_LEVELS_TYPE.RIGHT_CLICK) {
				setToolTipText(EXPAND_MULTIPLE_LEVELS_LABEL);
			}

			if (type == EXPAND_MULTIPLE_LEVELS_TYPE.TOOLBAR) {
				setImageDescriptor(DVTImages.EXPAND_ALL_ACTION);
			}
		}

		@Override
		public String getId() {
			return EXPAND_MULTIPLE_LEVELS;
		}

		@Override
		public void run() {
			// The depth prompt opens through syncExec on the workbench display, and nothing
			// happens unless the dialog returns OK.
			DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					final DVTSpinnerInputDialog dialog = new DVTSpinnerInputDialog(DVTUiUtils.getActiveWorkbenchShell()
							, "", DEPTH_DIALOG_DESCRIPTION, 5, 1, 20);
					dialog.create();

					if (dialog.open() == Window.OK) {
						final int depth = dialog.getValue();
						TreeItem item;
						// RIGHT_CLICK starts from the selected item and TOOLBAR from the first
						// root item; with depth 3, one job expands three levels below that item
						// and shows a placeholder while it runs.
						if (type == EXPAND_MULTIPLE_LEVELS_TYPE.RIGHT_CLICK) {
							final TreeItem[] rootItems = getTree("default-tree").getSelection();
							if (rootItems.length == 0) {
								return;
							}
							item = rootItems[0];
						} else {
							final TreeItem[] rootItems = getTree("default-tree").getItems();
							if (rootItems.length == 0) {
								return;
							}
							item = rootItems[0];
						}

						if (item == null) {
							return;
						}

						final ComputeChildrenJob computeChildrenJob = new ComputeChildrenJob(item, depth, true);
						// Unlike lazy expansion, a multi-level expansion is a user job, so its
						// progress is visible.
						computeChildrenJob.setSystem(false);
						computeChildrenJob.setUser(true);
						computeChildrenJob.schedule();
					}
				}
			});
		}
	}

	private class ExpandAllChildrenAction extends Action {

		private static final String EXPAND_CHILDREN = "Expand Children";

		private ExpandAllChildrenAction() {
			super(EXPAND_CHILDREN);

			setDescription(EXPAND_CHILDREN);
			setToolTipText(EXPAND_CHILDREN);
		}

		@Override
		public String getId() {
			return EXPAND_ALL_CHILDREN;
		}

		@Override
		public void run() {
			// Expands the selected item two levels in a background system job, with a placeholder
			// child while it runs.
			final TreeItem item = getTree("default-tree").getSelection()[0];

			if (item == null) {
				return;
			}

			final ComputeChildrenJob computeChildrenJob = new ComputeChildrenJob(item, 2, true);
			computeChildrenJob.setSystem(true);
			computeChildrenJob.schedule();

		}
	}

	class EShowAllSimilarLayersModeAction extends Action {
		private static final String ANALYZE_ALL_ROOT_METHOD_EXTENSIONS = "Analyze all root method extensions";

		public EShowAllSimilarLayersModeAction() {
			super(ANALYZE_ALL_ROOT_METHOD_EXTENSIONS, IAction.AS_CHECK_BOX);

			setDescription(ANALYZE_ALL_ROOT_METHOD_EXTENSIONS);
			setToolTipText(ANALYZE_ALL_ROOT_METHOD_EXTENSIONS);
			setImageDescriptor(DVTImages.LAYERS_VIEW);
			setChecked(PrefConst.getCallHierarchyViewAllSimilarLayers());
		}

		@Override
		public void run() {
			// Saves the check state and reads it back, then sets the contributor's state wrapper
			// to null before recomputing through update(null).
			PrefConst.setCallHierarchyViewAllSimilarLayers(isChecked());
			fShowAllSimilarLayersAction.setChecked(PrefConst.getCallHierarchyViewAllSimilarLayers());

			final ICallHierarchyViewContributor viewContributor = getViewContributor(getHistoryItem());
			if (viewContributor == null) {
				return;
			}
			viewContributor.setStateWrapper(null);
			update(null);
		}
	}

	/**
	 * Called from the background update through the input configurator, as well as by other
	 * callers.
	 */
	public boolean isShowPrependPackage() {
		// fPrependPackageAction might be null if it was not initialized yet
		if (fPrependPackageAction != null) {
			return fPrependPackageAction.isChecked();
		}
		// return the value set in the preferences
		return PrefConst.getCallHierarchyViewPrependPackage();
	}

	/**
	 * Builds the filter dropdown anew on each getMenu(Control) call, keeping only the latest menu
	 * in fMenu for dispose. Each item writes its preference, re-syncs the filter action's check
	 * and marks the view stale instead of recomputing. CALLER mode offers only the overrides
	 * option, while CALLEE mode adds conditionals, forks and labeled blocks.
	 */
	class CallHierarchyViewMenuCreator implements IMenuCreator {

		Menu fMenu = null;

		@Override
		public Menu getMenu(final Menu parent) {
			// The filter options exist only as a dropdown, never as a submenu, so this form
			// returns null.
			return null;
		}

		@Override
		public Menu getMenu(final Control parent) {
			// Create the menu. The dispose method is the one that disposes it

			fMenu = new Menu(parent);

			fMenu.setVisible(true);

			final CallHierarchyComputeStrategy currentStrategy = PrefConst.getCallHierarchyViewStrategy();

			final MenuItem virtualMenuItem = new MenuItem(fMenu, SWT.CHECK);

			virtualMenuItem.setText("Hide function overrides");
			virtualMenuItem.setSelection(PrefConst.getCallHierarchyViewHideOverrides());
			virtualMenuItem.setEnabled(true);

			virtualMenuItem.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					if (!(e.widget instanceof MenuItem)) {
						return;
					}

					PrefConst.setCallHierarchyViewHideOverrides(((MenuItem) e.widget).getSelection());
					updateActionState();
					setCallHierarchyDirty(true, true);
				}

				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
					// A default selection is handled exactly like a normal selection.
					widgetSelected(e);
				}
			});

			// Caller hierarchies get only the overrides filter; the statement-level filters below
			// are offered only in callee mode.
			if (currentStrategy == CallHierarchyComputeStrategy.CALLER) {
				return fMenu;
			}

			final MenuItem conditionalsMenuItem = new MenuItem(fMenu, SWT.CHECK);

			conditionalsMenuItem.setText("Hide conditional statments");
			conditionalsMenuItem.setSelection(PrefConst.getCallHierarchyViewHideConditionals());
			conditionalsMenuItem.setEnabled(true);

			conditionalsMenuItem.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					if (!(e.widget instanceof MenuItem)) {
						return;
					}

					PrefConst.setCallHierarchyViewHideConditionals(((MenuItem) e.widget).getSelection());
					updateActionState();
					setCallHierarchyDirty(true, true);
				}

				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
					widgetSelected(e);
				}
			});

			final MenuItem forksMenuItem = new MenuItem(fMenu, SWT.CHECK);

			forksMenuItem.setText("Hide forks");
			forksMenuItem.setSelection(PrefConst.getCallHierarchyViewHideForks());
			forksMenuItem.setEnabled(true);

			forksMenuItem.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					if (!(e.widget instanceof MenuItem)) {
						return;
					}

					PrefConst.setCallHierarchyViewHideForks(((MenuItem) e.widget).getSelection());
					updateActionState();
					setCallHierarchyDirty(true, true);
				}

				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
					widgetSelected(e);
				}
			});

			final MenuItem namedBeginEndMenuItem = new MenuItem(fMenu, SWT.CHECK);

			namedBeginEndMenuItem.setText("Hide labeled blocks");
			namedBeginEndMenuItem.setSelection(PrefConst.getCallHierarchyViewHideNamedBlocks());
			namedBeginEndMenuItem.setEnabled(true);

			namedBeginEndMenuItem.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					if (!(e.widget instanceof MenuItem)) {
						return;
					}

					PrefConst.setCallHierarchyViewHideNamedBlocks(((MenuItem) e.widget).getSelection());
					updateActionState();
					setCallHierarchyDirty(true, true);
				}

				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
					widgetSelected(e);
				}
			});

			return fMenu;
		}

		@Override
		public void dispose() {
			if (fMenu != null) {
				fMenu.dispose();
			}

		}

	};

	/**
	 * The filter action is checked when any of the four hide preferences is on, including the
	 * three the menu leaves out in CALLER mode.
	 */
	protected void updateActionState() {
		if (PrefConst.getCallHierarchyViewHideConditionals() == true || //
				PrefConst.getCallHierarchyViewHideOverrides() == true || //
				PrefConst.getCallHierarchyViewHideForks() == true || //
				PrefConst.getCallHierarchyViewHideNamedBlocks() == true) {
			fFilterAction.setChecked(true);
		} else {
			fFilterAction.setChecked(false);
		}
	}

	/**
	 * Mark the call graph as dirty.
	 * 
	 * @param dirty whether the call graph needs a refresh
	 * @param showNeedsRefresh whether to mark the info label
	 */
	private void setCallHierarchyDirty(final boolean dirty, final boolean showNeedsRefresh) {
		// Marking dirty is ignored when nothing is shown, that is, no history item or no elements,
		// so a stale state never appears on an empty view; clearing always goes through.
		if (dirty) {
			// if the call graph is empty => automatically clean
			if (getHistoryItem() == null || fElements == null || fElements.isEmpty()) {
				return;
			}
		}

		// only refresh can fix it
		fRefreshAction.setEnabled(dirty);

		// The marker is added only once. For example "[proj] foo" becomes "[Needs Refresh] [proj]
		// foo" on red, and that red background is what the header paint listener leaves untouched.
		if (fInfo.getText().startsWith(NEEDS_REFRESH) == false && showNeedsRefresh) {
			// add info label if necessary
			final String infoText = NEEDS_REFRESH + " " + fInfo.getText();
			fInfo.setText(infoText);
			DVTColorUtil.INSTANCE.setBackground(fInfo, DVTUiUtils.COLOR_RED);
			DVTColorUtil.INSTANCE.setForeground(fInfo, DVTUiUtils.COLOR_BLACK);

		}

		// update state of buttons in toolbar
		getToolbarManager().update(true);
	}

	/**
	 * Runs the refresh action directly, without going through the toolbar.
	 */
	public void testRefresh() {
		fRefreshAction.run();
	}

	/**
	 * setRemoveAllWhenShown rebuilds the menu on every opening. The listener adds
	 * go-to-declaration when supported, delete for non-root nodes, both expand actions for nodes
	 * with children, and go-to-first-call when a recurrence exists.
	 */
	protected void createTreeContextMenu() {
		final MenuManager contextMenuManager = installContextMenuAndSelectionListener(fTree);

		if (contextMenuManager == null) {
			return;
		}

		contextMenuManager.setRemoveAllWhenShown(true);
		contextMenuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(final IMenuManager manager) {
				final TreeItem[] selection = fTree.getSelection();
				if (selection.length == 0) {
					return;
				}
				final TreeItem currentSelection = selection[0];
				if (currentSelection == null) {
					return;
				}
				final IDVTElementWrapper selectedWrapper = getSelectedWrapper("default-tree");
				if (selectedWrapper == null) {
					return;
				}
				final ICallHierarchyViewContributor viewContributor = getViewContributor(getHistoryItem());

				if (viewContributor == null) {
					return;
				}

				final ArrayList<String> actions = new ArrayList<String>();

				if (viewContributor.canGoToDeclarationOnWrapper(selectedWrapper)) {
					actions.add(GO_TO_DECLARATION);
				}

				if (currentSelection.getParentItem() != null) {
					actions.add(DELETE_NODE);
				}

				if (selectedWrapper.hasChildren()) {
					actions.add(EXPAND_MULTIPLE_LEVELS);
					actions.add(EXPAND_ALL_CHILDREN);
				}

				if (viewContributor.getRecurrenceWrapper(selectedWrapper) != null) {
					actions.add(GO_TO_PARENT);
				}

				addToTreeContextMenu(manager, actions);
			}
		});
	}

	/**
	 * Appends a separator and then the matching action for each id, in list order; ids with no
	 * matching action are ignored.
	 */
	private void addToTreeContextMenu(final IMenuManager manager, final List<String> additionalActions) {
		if (manager == null || additionalActions == null || additionalActions.isEmpty()) {
			return;
		}

		final IContributionItem[] items = manager.getItems();
		final Set<String> itemsIds = new HashSet<String>();

		for (final IContributionItem item : items) {
			itemsIds.add(item.getId());
		}

		manager.add(new Separator());
		for (final String actionID : additionalActions) {
			if (DELETE_NODE.equals(actionID)) {
				manager.add(fDeleteNodeAction);
			} else if (EXPAND_MULTIPLE_LEVELS.equals(actionID)) {
				manager.add(fExpandNLevelsRightClickAction);
			} else if (EXPAND_ALL_CHILDREN.equals(actionID)) {
				manager.add(fExpandAllChildrenAction);
			} else if (GO_TO_PARENT.equals(actionID)) {
				manager.add(fGoToRecurrenceParentAction);
			} else if (GO_TO_DECLARATION.equals(actionID)) {
				manager.add(fGoToDeclarationAction);
			}
		}
	}

	@Override
	public TreeViewContentProvider getExpandableContentProvider() {
		return null;
	}

	/**
	 * These two overrides choose which controls receive project coloring: the header row for the
	 * background and the info label for the foreground.
	 */
	@Override
	public Control getControlToColorBg() {
		return fInfo.getParent();
	}

	@Override
	public Control getControlToColorFg() {
		return fInfo;
	}
}
