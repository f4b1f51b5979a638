package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryAction;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.views.BCXmlTopSaver;
import ro.evvono.dvt.ui.views.BCXmlTopSaverViewType;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTXmlSaveConfig;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DVTCopyHierarchyPathAction;
import ro.evvono.dvt.ui.views.designhierarchy.IDesignHierarchyPortsView;
import ro.evvono.dvt.ui.views.designhierarchy.UPFPrefDialog;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeResetForTopActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRevealInViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.CollapseAllAction;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.ExpandAllAction;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/** The Design Hierarchy View of the plugin. This view shows, one below the other, all hierarchy
 * elements of a top module (or entity).
 *
 */

@SuppressWarnings("restriction")
public class LazyDesignHierarchyView extends LazyDesignHierarchyViewCommon {

	/** The type of SWTBot ID used for the text filter. */
	public static final String TEXT_FILTER_SWTBOT_ID = LazyDesignHierarchyView.class.getCanonicalName() + ".textFilterSWTBotId";
	/** Message for the empty tree state explaining how to select top. */
	private static final String SELECT_TOP = "Click the \"Select Top\" button or place the editor cursor on a module/entity and press Shift + F4";

	protected SashForm mainSashForm;
	protected SashForm upperSashForm;
	private Composite childComposite;
	protected Composite sashChildTree;
	protected Composite sashChildPorts;
	/**
	 * Initial split between the tree and the ports view: the tree gets two parts of the space and
	 * the ports view one. The hide and show methods overwrite this with the live weights whenever
	 * the upper sash has exactly two children, so the split survives toggling the ports view.
	 */
	protected int[] sashWeights = new int[] {2, 1};

	protected Label indicationGUIFiltered;
	protected boolean hasGUIFilteredElements;

	protected Label labelInfo;
	protected IDesignHierarchyPortsView portsView;
	/**
	 * Initialised during field construction, before any part control exists. Passing false lets
	 * HIDE come back when the preference says ports are off, and that decides whether
	 * createViewSpecificPartControl builds the ports view at all.
	 */
	private PortsViewMode portsViewMode = getPortsModeFromPref(false);
	private Composite controlParent;
	private LazyPortsViewAction portsViewAction;
	private Action cancelAction;

	private final LazyDesignHierarchyTestUtils lazyTreeTestUtils = new LazyDesignHierarchyTestUtils(this);
	private DHHistoryAction historyAction;
	private LazyDesignHierarchyViewSelectTopAction selectTopAction;
	/** Flag indicating whether the search text is empty or not. */
	private boolean isSearchTextEmpty = true;

	@Override
	public void createViewSpecificPartControl(Composite parent) {

		// Kept only so tests can read it through testGetControlParent.
		controlParent = parent;

		// create the lazy tree
		LazyTree lazyTree = new LazyTree(this);
		// The tree is registered with the view before any widget exists. Label and ports code
		// below already calls getLazyTree, and those calls need it to return this instance.
		setLazyTree(lazyTree);

		childComposite = new Composite(parent, SWT.NONE);
		childComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		childComposite.setLayout(DVTLazyViewUtils.LAYOUT);

		// a sash that divides the view into 2 parts
		mainSashForm = new SashForm(childComposite, SWT.VERTICAL);
		mainSashForm.setLayout(DVTLazyViewUtils.LAYOUT);
		mainSashForm.setFont(childComposite.getFont());
		mainSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create the composite to hold the labels and the tree
		Composite fUpperSashFormComposite = new Composite(mainSashForm, SWT.NONE);
		fUpperSashFormComposite.setLayout(DVTLazyViewUtils.LAYOUT);
		fUpperSashFormComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create the composite to hold the labels
		Composite labelComposite = new Composite(fUpperSashFormComposite, SWT.NONE);
		GridLayout labelLayout = new GridLayout(2, false);
		labelComposite.setLayout(labelLayout);
		labelComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false));

		// label to indicate if there are GUI-Filters that matched
		indicationGUIFiltered = new Label(labelComposite, SWT.NONE);
		indicationGUIFiltered.setImage(DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI));
		indicationGUIFiltered.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		indicationGUIFiltered.setToolTipText("Content Filters matched!");
		indicationGUIFiltered.setEnabled(hasGUIFilteredElements);

		// label to display the project, the input element and the number of instances
		labelInfo = new Label(labelComposite, SWT.LEFT);
		labelInfo.setFont(labelComposite.getFont());
		labelInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The project label is filled before the tree is installed. It gets the no-top text, or
		// the "no project" text when no project is set yet.
		computeLabelInfo(labelInfo, null, true);

		// sash that holds the tree and, optionally, the ports view
		upperSashForm = new SashForm(fUpperSashFormComposite, SWT.VERTICAL);
		upperSashForm.setLayout(DVTLazyViewUtils.TWO_PART_LAYOUT);
		upperSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The tree sits in its own composite under upperSashForm. That lets hidePortsView and
		// showPortsView re-parent it into a freshly built sash without recreating the tree.
		sashChildTree = new Composite(upperSashForm, SWT.NONE);
		sashChildTree.setLayout(DVTLazyViewUtils.LAYOUT);
		sashChildTree.setLayoutData(new GridData(GridData.FILL_BOTH));

		// add text filter at top
		Text filterText = createNewTextFilter(sashChildTree);
		// createNewTextFilter may return null. In that case the hint text and SWTBot id are
		// skipped, but the tree is still installed.
		if (filterText != null) {
			filterText.setMessage("Filter by: hierarchical name .port");
			Utils.setWidgetSWTBotId(filterText, TEXT_FILTER_SWTBOT_ID);
		}

		// add the tree below the filter
		TextFilterObject filter = getTextFilterObject("default-filter");
		lazyTree.setSearchBar(filter);
		lazyTree.setLabelProvider(getLabelProvider(), false);
		lazyTree.install(sashChildTree);
		lazyTree.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Double-click or Enter is handled the same as a plain selection change. Both only
				// refresh the ports view.
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				updatePortsView();
			}
		});

		// Called with true so the mode is always RIGHT or BELOW. shouldShowPortsView already
		// guarantees the stored mode is not HIDE.
		if (shouldShowPortsView()) {
			showPortsView(getPortsModeFromPref(true));
		}
	}

	private void updatePortsView() {
		if (!hasPortsView()) {
			return;
		}
		// get the current selection and update the ports view
		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return;
		}
		// No selection leaves the ports view showing its previous content. Callers that need it
		// blanked pass null themselves.
		TreePath selection = lazyTree.getSelection();
		if (selection == null || portsView == null) {
			return;
		}
		portsView.updatePortsUsingTreePath(selection, getTreeSearchPort());
	}

	@Override
	public String getMessageText() {
		// check whether the view is in error state (no DVT project/file selected)
		if (getProject() == null || !getProject().isAccessible() || !ro.evvono.dvt.utils.Utils.hasDvtNature(getProject())) {
			return "Select a DVT Project or file then click the \"Select Top\" button.";
		}

		// check whether the view is in "no data" state
		if (getModel(IModel.class) == null && getModel(IELModel.class) == null) {
			return LazyTreeMessageCompositeType.NO_DATA.getMessage();
		}

		// check whether the view is in "no matches" state
		if (!getTextFilter("default-filter").getText().isEmpty()) {
			return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
		}

		return SELECT_TOP;
	}


	@Override
	public boolean shouldShowSelectTopOption() {

		// The Select Top button shows only when a usable DVT project is set, some model exists,
		// and the filter text is empty. isSearchTextEmpty is refreshed in stringMatcherUpdated.
		boolean isProjectSelected = getProject() != null && getProject().isAccessible() && ro.evvono.dvt.utils.Utils.hasDvtNature(getProject());
		boolean shouldShowButton = getModel(IModel.class) != null || getModel(IELModel.class) != null;

		if (isProjectSelected && shouldShowButton && isSearchTextEmpty) {
			return true;
		}

		return false;
	}

	@Override
	public void selectTop() {
		// Passing null relies on the action tolerating a missing event. It also requires
		// createToolBar to have run first, or selectTopAction is null.
		selectTopAction.runWithEvent(null);
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void gotoSelectedElement(String treeId) {
		// Reads the raw SWT selection and uses only the first item. Any extra selected items are
		// ignored.
		TreeItem[] sel = getLazyTree().getTree().getSelection();
		// if there is no usable selected item do nothing
		if (sel == null || sel.length == 0 || !(sel[0].getData() instanceof TreePath)) {
			return;
		}

		TreePath wrapper = (TreePath) sel[0].getData();
		if (wrapper == null) {
			return;
		}

		Object element = wrapper.getElement();
		if (element == null) {
			return;
		}

		// A dummy instance is swapped for its generic design so the jump lands on a real
		// declaration. If the result is still a dummy element or has no name, nothing happens.
		if (element instanceof DummyInstance) {
			element = ((DummyInstance) element).getGenericDesign(null);
		}

		if (element instanceof RfDummyElement) {
			return;
		}
		if (!(element instanceof IRfNamedElement)) {
			return;
		}

		// The breadcrumb marker is set before goToDeclaration opens the editor. The marker has to
		// be on the file before the editor opens for the inhibit to take effect.
		setDataForBreadcrumb(wrapper);
		DVTRfUtils.goToDeclaration((IRfNamedElement) element, true);
		IDesignPathProvider.updatePathManagerForActiveEditor(wrapper);
	}

	/** Marks the declaration file of the element so that the design path manager update is inhibited.
	 * 
	 * @param treePath
	 *            the selected tree path
	 */
	private void setDataForBreadcrumb(TreePath treePath) {
		try {
			if (treePath == null) {
				return;
			}

			Object element = treePath.getElement();
			if (!(element instanceof IRfNamedElement) || element instanceof RfDummyElement) {
				return;
			}
			IRfNamedElement namedElement = (IRfNamedElement) element;
			IRfDefElement declaration = namedElement.getDeclaration();
			if (declaration == null || declaration.getDefFile() == null) {
				return;
			}

			IResource file = (IResource) declaration.getDefFile().getAdapter(IResource.class);
			if (file == null) {
				return;
			}

			// Any non-null object works as the value, because only the property's presence is
			// meaningful. Exceptions are logged and swallowed so navigation still goes ahead.
			file.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, new Object());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void computeLabelInfo(Label label, TreePath selectedTop, boolean resetTop) {
		if (label == null || label.isDisposed()) {
			return;
		}

		// if not reset top, we can support only showInstancesOfModule
		if (!resetTop && lazyElDesignHierarchyModel instanceof LazyELShowInstancesOfModuleDHModel && selectedTop != null) {
			setShowInstancesLabel(selectedTop.getNamedElement(), label);
			return;
		}

		String labelText = "";
		// no project
		IProject project = getProject();
		if (project == null || !project.isAccessible()) {
			label.setText("[no DVT Project or file selected]");
			return;
		}

		// there is a current project
		// set the [project name]
		labelText += ("[" + project.getName() + "]");
		// set what is displayed
		labelText += " " + getInputElementNameForLabel(selectedTop) + " ";
		// get the number of elements
		labelText += getNumOfInstancesForLabel();
		label.setText(labelText);
	}

	@Override
	protected void createCustomContextMenu(IMenuManager manager) {
		TreePath selection = getLazyTree().getSelection();
		if (selection == null) {
			return;
		}

		// The waveform submenu is inserted first because addToWaveAction moves itself to the top
		// of whatever is already in the menu.
		addToWaveAction(manager, selection);

		// The Connect items capture the selection at the moment the menu opens. A later change of
		// selection does not affect what they act on.
		if (!DVTRefactorDesignElementUtils.shouldNotShowConnectActions(selection.getNamedElement(), getProject())) {
			Action selectSource = new Action("Connect Output") {
				@Override
				public void run() {
					selectSrcAction(selection, null);
				}
			};

			Action selectDestination = new Action("Connect Input") {
				@Override
				public void run() {
					selectDstAction(selection, null);
				}

			};
			manager.add(selectSource);
			manager.add(selectDestination);
		}

		manager.add(new Separator());
		manager.add(new DVTCopyHierarchyPathAction(getLazyTree().getTree(), getProject()));
	}

	@Override
	public void createToolBar() {
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		// Everything is removed just before this check, so the leading separator is only added if
		// removeAll left some items behind.
		toolBarManager.removeAll();

		if (toolBarManager.getItems().length > 0) {
			toolBarManager.add(new Separator());
		}

		cancelAction = new Action("", DVTImages.STOP_CURRENT_BUILD_PROCESS) {
			@Override
			public void run() {
				// The action disables itself immediately. setCancelActionEnabled turns it back on
				// when a new operation starts.
				getLazyTree().cancelOperations();
				setEnabled(false);
			}
		};
		cancelAction.setEnabled(false);
		cancelAction.setToolTipText("Cancel Current Operation");
		toolBarManager.add(cancelAction);
		toolBarManager.add(new Separator());

		// Built here, not in createViewSpecificPartControl. selectTop and getSelectTopAction
		// return null until the toolbar exists.
		selectTopAction = new LazyDesignHierarchyViewSelectTopAction(this, childComposite);
		toolBarManager.add(selectTopAction);
		toolBarManager.add(new Separator());

		historyAction = new DHHistoryAction();
		toolBarManager.add(historyAction);
		toolBarManager.add(new Separator());

		portsViewAction = new LazyPortsViewAction(this);
		toolBarManager.add(portsViewAction);
		toolBarManager.add(new Separator());

		Action showUPFAction = new ShowUPFDialogAction();
		showUPFAction.setEnabled(true);
		toolBarManager.add(showUPFAction);
		LazyTree lazyTree = getLazyTree();
		toolBarManager.add(new PrependLibraryAction(lazyTree));
		toolBarManager.add(new Separator());


		Action hideGeneratesAction = new HideGeneratesAction(lazyTree);
		hideGeneratesAction.setEnabled(true);
		toolBarManager.add(hideGeneratesAction);

		toolBarManager.add(new ExpandAllAction(lazyTree));
		toolBarManager.add(new CollapseAllAction(lazyTree));
		// perform the changes
		toolBarManager.update(true);
	}

	/**
	 * Adds the history item to the history action.
	 * 
	 * @param historyItem
	 *            newly created history item
	 */
	public void addToHistory(HistoryItem historyItem) {
		if (historyItem == null) {
			return;
		}
		// historyAction is created in createToolBar. Calling this before then throws even for a
		// non-null item.
		historyAction.addElement(historyItem);
	}

	/** History action. */
	public class DHHistoryAction extends HistoryAction {

		@Override
		public void openHistoryItem(HistoryItem item) {

			if (item == null) {
				return;
			}

			// get design element and config
			NamedElementAndConfigInfo namedElementAndConfigFromHistoryItem;
			namedElementAndConfigFromHistoryItem = BCXmlTopSaver.INSTANCE.getNamedElementAndConfigFromHistoryItem(item, getProject(),
					BCXmlTopSaverViewType.DESIGN_HIERARCHY_ELABORATION);
			if (namedElementAndConfigFromHistoryItem == null) {
				return;
			}

			IRfNamedElement namedElementFromHistoryItem = namedElementAndConfigFromHistoryItem.getNamedElement();
			if (namedElementFromHistoryItem == null) {
				return;
			}

			// A VHDL architecture or configuration is replaced by its entity, so the trimmed tree
			// path is built from the entity rather than the complement.
			if (namedElementFromHistoryItem instanceof IRfDesignElement && (((IRfDesignElement) namedElementFromHistoryItem).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE || ((IRfDesignElement) namedElementFromHistoryItem).getKind() == IRfNamedElement.ElementKind.VHDL_CONFIGURATION)) {
				namedElementFromHistoryItem = ((IRfEntityComplement) namedElementFromHistoryItem).getEntity();
			}

			// get tree path from named element
			TreePath historyItemTreePath = TreePathUtils.getElabTopTrimmedTreePath(getProject(), namedElementFromHistoryItem);

			// reset for top or show instances
			HistoryItemType historyItemType = BCXmlTopSaver.INSTANCE.getHistoryItemTypeFromHistoryItem(item, getProject(),
					BCXmlTopSaverViewType.DESIGN_HIERARCHY_ELABORATION);

			// Only show-instances items replay as show-instances. Every other type, including an
			// unknown one, is replayed as a top reset.
			if (historyItemType == HistoryItemType.SHOW_INSTANCES_IN_DESIGN_HIERARCHY) {
				showInstancesForModule(namedElementFromHistoryItem);
			} else {
				resetForTop(historyItemTreePath);
			}

		}

		@Override
		public boolean checkHistoryItem(HistoryItem historyItem) {
			// Every item is accepted, so nothing in the history is ever rejected here.
			return true;
		}

	}

	private class ShowUPFDialogAction extends Action {
		private UPFPrefDialog dialog;

		public ShowUPFDialogAction() {
			super("Show PD", IAction.AS_PUSH_BUTTON);
			setImageDescriptor(DVTImages.POWER_DOMAINS);
		}

		@Override
		public void runWithEvent(Event event) {
			// Only a toolbar click provides the anchor for the dialog position. Menu or
			// programmatic runs, including a null widget, do nothing.
			if (!(event.widget instanceof ToolItem)) {
				return;
			}

			ToolItem item = (ToolItem) event.widget;
			Rectangle itemBounds = item.getBounds();
			// The dialog is placed left of the button by its own width plus 5 pixels. For example,
			// a button at x=200 with width 24 gives an x of 171, in toolbar coordinates converted
			// to display coordinates.
			Point location = item.getParent().toDisplay(itemBounds.x - itemBounds.width - 5, itemBounds.y);
			dialog = new UPFPrefDialog(event.display.getActiveShell(), getLazyTree(), location);
			dialog.open();
		}

	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public void update(BuildEvents updateEvent) {
		try {
			IProject project = getProject();
			if (project == null || project.isAccessible() == false) {
				clean();
				return;
			}

			// A project with a VHDL or Verilog nature is left untouched when collect().c returns
			// false for it. The view is not cleaned in that case and keeps its current content.
			if (project.hasNature("ro.evvono.vhdldt.VhdlNature") && DVTPlugin.getDefault().collect().c(project, "F7668646C") == false) {
				return;
			}

			if (project.hasNature("ro.evvono.vlogdt.VlogNature") && DVTPlugin.getDefault().collect().c(project, "F7376") == false) {
				return;
			}
		} catch (CoreException coreException) {
			DVTLogger.INSTANCE.logError(coreException);
			return;
		}

		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return;
		}

		// get the updateType
		boolean resetSelection = updateEvent == null;
		boolean resetTop = updateEvent == null || updateEvent != BuildEvents.INCREMENTAL_BUILD;
		// set the colors
		ProjectColorUtils.setFgBg(this, getProject().getName());

		// get top modules
		GetTopsResult topsResult = LazyDHUtils.getInstance().getTops(getProject());

		// A top saved in the build config XML wins over the current model on every top reset. Only
		// the first recovered top is used.
		if (resetTop && topsResult != null && GetTopsResultType.RECOVERD_FROM_BUILD_CONFIG_XML == topsResult.getResultType()
				&& topsResult.getTops() != null && !topsResult.getTops().isEmpty()) {

			// the top was recovered from the build config XML => trim the hierarchy to that top
			IRfNamedElement topNamedElement = topsResult.getTops().get(0);
			TreePath topTreePath = TreePathUtils.getElabTopTrimmedTreePath(getProject(), topNamedElement);
			lazyElDesignHierarchyModel = new LazyELTrimDesignHierarchy(topTreePath, getProject());
		} else if (lazyElDesignHierarchyModel == null || resetSelection) {
			// no model yet or the selection is reset => use the full design hierarchy model
			lazyElDesignHierarchyModel = new LazyElDesignHierarchyModel(getProject());
		}

		// The count is cleared before the label is computed, so the label does not show a count
		// from the previous model.
		lazyElDesignHierarchyModel.resetNumOfElements();

		// update top panel labels
		computeLabelInfo(labelInfo, null, resetTop);

		// update the ports view
		if (hasPortsView()) {
			portsView.updatePortsUsingTreePath(null, getTreeSearchPort());
		}

		lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, new LazyTreeUpdateViewActionArguments(this, lazyElDesignHierarchyModel, resetSelection, resetTop, false,
				Objection.DESIGN_HIERARCHY));
	}

	@Override
	public void clean() {
		computeLabelInfo(labelInfo, null, true);
		if (hasPortsView()) {
			portsView.updatePortsUsingTreePath(null, getTreeSearchPort());
		}
		if (getLazyTree() != null) {
			getLazyTree().doAction(LazyTreeAction.CLEAN, new LazyTreeActionArguments(Objection.DESIGN_HIERARCHY));
		}

		// A null model makes hasTotalNumOfNodes false and getTotalNumOfNodes -1. update() then
		// creates a full model on the next build.
		lazyElDesignHierarchyModel = null;
	}

	@Override
	public Control getControlToColorBg() {
		return labelInfo.getParent();
	}

	@Override
	public Control getControlToColorFg() {
		return labelInfo;
	}

	@Override
	public String prepareText(String textFilterId, String text) {
		return text;
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		// Cached so shouldShowSelectTopOption can check the filter without reading the text
		// widget.
		if (getTextFilter("default-filter").getText().isEmpty()) {
			isSearchTextEmpty = true;
		} else {
			isSearchTextEmpty = false;
		}

		// if necessary update ports view
		if (hasPortsView() && isFiltered()) {
			portsView.updatePortsUsingTreePath(null, getTreeSearchPort());
		}

		getLazyTree().doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(false, Objection.DESIGN_HIERARCHY));
	}

	/** Returns true if the View shows ports.
	 * 
	 * @return True if shows ports, false otherwise.
	 */
	public boolean hasPortsView() {
		// Both checks are needed. The mode can be non-HIDE before showPortsView has created
		// portsView, and portsView is nulled only after the mode is set to HIDE.
		if (portsView == null || portsViewMode == PortsViewMode.HIDE) {
			return false;
		}

		return true;
	}

	/** Returns true if the View should show or not the IDesignHierarchyPortsView.
	 * 
	 * @return True or false.
	 */
	public boolean shouldShowPortsView() {
		if (portsViewMode != PortsViewMode.HIDE) {
			return true;
		}

		return false;
	}

	/** Get ports view mode.
	 * 
	 * @return <code>PortsViewMode.RIGHT</code>, <code>PortsViewMode.BELOW</code> or <code>PortsViewMode.HIDE</code>.
	 */
	public PortsViewMode getPortsViewMode() {
		return portsViewMode;
	}

	/** Returns the viewMode using preference store.
	 * 
	 * @param noHide
	 *            If true then will return RIGHT or BELOW and not return HIDE.
	 * @return Ports view mode.
	 */
	public PortsViewMode getPortsModeFromPref(boolean noHide) {
		boolean showPorts = PrefConst.getDHViewShowPorts();
		if (!showPorts && !noHide) {
			return PortsViewMode.HIDE;
		}
		// Example: ports preference off with noHide=true, and ports-below on, returns BELOW. This
		// gives a placement to restore when the user turns ports on.
		return (PrefConst.getDHViewShowPortsBelow() ? PortsViewMode.BELOW : PortsViewMode.RIGHT);
	}

	/** Set whether the IDesignHierarchyPortsView is shown or not.
	 * 
	 * @param mode
	 *            Ports view mode.
	 */
	public void setShowPortsView(PortsViewMode mode) {
		portsViewMode = mode;
		// set preference
		PrefConst.setDHViewShowPorts(mode != PortsViewMode.HIDE);
		if (mode != PortsViewMode.HIDE) {
			PrefConst.setDHViewShowPortsBelow(mode == PortsViewMode.BELOW);
		}
	}

	/** Hide ports tree view. */
	void hidePortsView() {
		setShowPortsView(PortsViewMode.HIDE);

		Composite parent = upperSashForm.getParent();
		// save previous weights if two-sided
		SashForm oldSash = upperSashForm;
		int[] oldWeights = oldSash.getWeights();
		if (oldWeights != null && oldWeights.length == 2) {
			sashWeights = oldWeights;
		}
		// create a new sash form with the same style
		upperSashForm = new SashForm(parent, oldSash.getStyle());
		upperSashForm.setLayout(oldSash.getLayout());
		upperSashForm.setLayoutData(oldSash.getLayoutData());

		// just move the tree child under the new sash form
		sashChildTree.setParent(upperSashForm);

		if (sashChildPorts != null) {
			sashChildPorts.dispose();
		}
		sashChildPorts = null;

		// portsView is disposed only if its control still exists, which avoids disposing it twice
		// after sashChildPorts.dispose.
		if (portsView != null && !portsView.getControl().isDisposed()) {
			portsView.dispose();
		}
		portsView = null;

		oldSash.dispose();
		parent.layout();
	}

	/** Show ports tree view.
	 * 
	 * @param mode
	 *            Ports view mode.
	 */
	public void showPortsView(PortsViewMode mode) {
		setShowPortsView(mode);

		// Before the part control exists, only the mode and preference are stored.
		// createViewSpecificPartControl builds the view later from the saved mode.
		if (upperSashForm == null) {
			return;
		}

		Composite parent = upperSashForm.getParent();
		// save previous weights if two-sided
		SashForm oldSash = upperSashForm;
		int[] oldWeights = oldSash.getWeights();
		if (oldWeights != null && oldWeights.length == 2) {
			sashWeights = oldWeights;
		}
		// create a new sash form oriented according to the mode
		upperSashForm = new SashForm(parent, (mode == PortsViewMode.BELOW ? SWT.VERTICAL : SWT.HORIZONTAL));
		upperSashForm.setLayout(oldSash.getLayout());
		upperSashForm.setLayoutData(oldSash.getLayoutData());

		// set sashes parents
		sashChildTree.setParent(upperSashForm);

		// The ports view is created only the first time it is shown. When switching between RIGHT
		// and BELOW the existing one is moved, and the sash then uses default weights instead of
		// sashWeights.
		if (sashChildPorts == null) {
			sashChildPorts = new Composite(upperSashForm, SWT.NONE);
			sashChildPorts.setLayout(DVTLazyViewUtils.LAYOUT);
			sashChildPorts.setFont(mainSashForm.getFont());
			sashChildPorts.setLayoutData(new GridData(GridData.FILL_BOTH));

			portsView = new LazyDesignHierarchyPortsView(this);
			portsView.initAndShow(sashChildPorts, "");

			sashChildPorts.layout();

			// setWeights needs one weight per child. This works here because the tree and ports
			// composites are the only two children of the new sash.
			upperSashForm.setWeights(sashWeights);
		} else {
			sashChildPorts.setParent(upperSashForm);
		}

		oldSash.dispose();
		parent.layout();

		// update the ports view
		TreePath selection = getLazyTree().getSelection();
		portsView.updatePortsUsingTreePath(selection, getTreeSearchPort());
	}

	/** Do trace operation for the LazyPortsView connections.
	 * 
	 * @param operation
	 *            The TCOperation.
	 */
	public void doTraceOperationAction(TCOperation operation) {
		if (!hasPortsView()) {
			return;
		}
		// Trace operations go to the ports view only while it has focus. Otherwise the call does
		// nothing.
		if (!portsView.isFocused()) {
			return;
		}
		portsView.doTraceOperationAction(operation);
	}

	/** Returns <code>true</code> if the trace operation can be performed on ports.
	 * 
	 * @return True if can be done trace operations, false otherwise.
	 */
	public boolean canDoTraceOperationAction() {
		if (!hasPortsView() || portsView == null) {
			return false;
		}
		return true;
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		// this is the lazyTreeElementLabelProvider used for treeItem labels
		return labelProvider;
	}

	@Override
	public IProject getProject() {
		// Returns null when no data container or project is set yet. Callers treat that as the "no
		// project" state.
		if (dataContainer != null && dataContainer.getProject() != null) {
			return dataContainer.getProject();
		}

		return null;
	}

	public void resetForTop(TreePath top) {
		// If the view is in an error state (no DVT project/file selected) then do nothing
		try {
			IProject project = getProject();
			if (project == null || project.isAccessible() == false) {
				clean();
				return;
			}

			if (project.hasNature("ro.evvono.vhdldt.VhdlNature") && DVTPlugin.getDefault().collect().c(project, "F7668646C") == false) {
				return;
			}

			if (project.hasNature("ro.evvono.vlogdt.VlogNature") && DVTPlugin.getDefault().collect().c(project, "F7376") == false) {
				return;
			}
		} catch (CoreException coreException) {
			DVTLogger.INSTANCE.logError(coreException);
			return;
		}
		// save the top in history
		if (top != null) {
			createAndSaveHistoryItemFromElement(top);
		}

		// set the model to be used
		if (lazyElDesignHierarchyModel instanceof LazyELTrimDesignHierarchy) {
			((LazyELTrimDesignHierarchy) lazyElDesignHierarchyModel).setTopTreePath(top);
		} else {
			// another model is in use, so a new model will be set
			lazyElDesignHierarchyModel = new LazyELTrimDesignHierarchy(top, getProject());
		}

		lazyElDesignHierarchyModel.resetNumOfElements();

		computeLabelInfo(labelInfo, top, true);
		if (hasPortsView()) {
			portsView.updatePortsUsingTreePath(null, getTreeSearchPort());
		}

		getLazyTree().doAction(LazyTreeAction.RESET_FOR_TOP, new LazyTreeResetForTopActionArguments(top, Objection.DESIGN_HIERARCHY));
	}

	/**
	 * Reveals the given tree path in the full design hierarchy.
	 * 
	 * @param treePath
	 *            the path to reveal
	 */
	public void revealInDesignHierarchyView(TreePath treePath) {

		// reset the model
		lazyElDesignHierarchyModel = new LazyElDesignHierarchyModel(getProject());

		// reveal the element
		getLazyTree().doAction(LazyTreeAction.REVEAL_IN_VIEW, new LazyTreeRevealInViewActionArguments(treePath, false, Objection.DESIGN_HIERARCHY));

		// update the ports.
		if (hasPortsView()) {
			portsView.updatePortsUsingTreePath(treePath, getTreeSearchPort());
		}
	}

	/**
	 * Checks whether the tree path is matched by the lazy tree.
	 * 
	 * @param treePath
	 *            the path to check
	 * @return true if matched
	 */
	public boolean isMatched(TreePath treePath) {
		return getLazyTree().isMatched(treePath);
	}

	/**
	 * Shows the instances for module.
	 * 
	 * @param designElement
	 *            the design element
	 */
	public void showInstancesForModule(IRfNamedElement designElement) {
		// This model is changed before the null-tree check, so the model switches even when there
		// is no tree to redraw.
		if (!(lazyElDesignHierarchyModel instanceof LazyELShowInstancesOfModuleDHModel)) {
			lazyElDesignHierarchyModel = new LazyELShowInstancesOfModuleDHModel(designElement);
		} else {
			// the model is already LazyELShowInstancesOfModuleDHModel
			((LazyELShowInstancesOfModuleDHModel) lazyElDesignHierarchyModel).setModuleTreePath(designElement);
			((LazyELShowInstancesOfModuleDHModel) lazyElDesignHierarchyModel).resetCache();
		}

		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return;
		}

		// scope of the element
		List<? extends DVTRfNameTypeScopeHelper> elementScope = RfMixedLangManager.getInstance().getDefOfScopeElement(designElement);

		DVTXmlSaveConfig config = new DVTXmlSaveConfig(elementScope);
		config.setTopElementName(designElement.getName());
		HistoryItemType historyItemType = HistoryItemType.SHOW_INSTANCES_IN_DESIGN_HIERARCHY;
		HistoryItem historyItem = BCXmlTopSaver.INSTANCE.createHistoryItem(config, getProject(), historyItemType);

		// If no history item can be created, the label and the tree are left unchanged, even
		// though the model was already switched above.
		if (historyItem == null) {
			return;
		}
		addToHistory(historyItem);

		setShowInstancesLabel(designElement, labelInfo);

		lazyTree.doAction(LazyTreeAction.UPDATE_VIEW,
				new LazyTreeUpdateViewActionArguments(this, lazyElDesignHierarchyModel, true, true, false, Objection.DESIGN_HIERARCHY));
	}

	/**
	 * Sets the label text for the "instances of" mode.
	 * 
	 * @param designElement
	 *            the module whose instances are shown
	 * @param label
	 *            the label to update
	 */
	private void setShowInstancesLabel(IRfNamedElement designElement, Label label) {
		if (!(designElement instanceof IRfDesignElement)) {
			return;
		}

		String labelText = "";
		// no project
		IProject project = getProject();
		if (project == null || !project.isAccessible()) {
			label.setText("[no DVT Project or file selected]");
			return;
		}

		// there is a current project
		// set the [project name]
		labelText += ("[" + project.getName() + "]");
		labelText += " instances of '";
		// A VHDL design shows as "'arch of entity'". A design without an architecture shows just
		// "'name'".
		IRfDesignElement architecture = ((IRfDesignElement) designElement).getArchitecture();
		if (architecture != null) {
			labelText += (architecture.getName() + " of ");
		}
		labelText += (designElement.getName() + "'");

		if (lazyElDesignHierarchyModel != null) {
			long numOfElements = lazyElDesignHierarchyModel.getNumberOfElements();
			// A zero count is left out of the label. One gives "[1 instance]" and larger counts
			// give "[N instances]".
			if (numOfElements > 0) {
				labelText += " [" + numOfElements + (numOfElements == 1 ? " instance]" : " instances]");
			}
		}
		label.setText(labelText);
	}

	/**
	 * Adds the top to history and writes it to the build config XML.
	 * 
	 * @param topPath
	 *            the path of the top
	 */
	private void createAndSaveHistoryItemFromElement(TreePath topPath) {
		if (topPath == null || topPath.getNamedElement() == null) {
			return;
		}

		IRfNamedElement top = topPath.getNamedElement();

		// scope of the element
		List<? extends DVTRfNameTypeScopeHelper> elementScope = RfMixedLangManager.getInstance().getDefOfScopeElement(top);

		DVTXmlSaveConfig config = new DVTXmlSaveConfig(elementScope);
		config.setTopElementName(top.getName());
		config.setTreePath(topPath);
		HistoryItemType historyItemType = HistoryItemType.DESIGN_HIERARCHY_ELABORATION;
		HistoryItem historyItem = BCXmlTopSaver.INSTANCE.createHistoryItem(config, getProject(), historyItemType);

		if (historyItem == null) {
			return;
		}
		addToHistory(historyItem);
		// Writing the top to the build config XML is what lets update() recover this top after
		// later builds.
		BCXmlTopSaver.INSTANCE.writeTopToBCXML(historyItem, BCXmlTopSaverViewType.DESIGN_HIERARCHY_ELABORATION);
	}

	/** Get the first visible element.
	 * 
	 * @return The visible element.
	 */
	public IDVTElementWrapper getFirstVisibleElement() {
		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return null;
		}

		TreePath firstElement = lazyTree.getFirstVisibleElement();
		if (firstElement == null) {
			return null;
		}

		return new DVTTreeElementWrapper(firstElement.getElement());
	}

	/** Gets the root of the current displayed tree or null.
	 * 
	 */
	public IDVTElementWrapper getRoot() {
		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return null;
		}
		TreePath root = lazyTree.getRoot();
		if (root == null) {
			return null;
		}
		return new DVTTreeElementWrapper(root.getElement());
	}

	// returns the selection according with whether table or tree is focused
	@Override
	public ISelection getSelection() {
		// The ports view's selection is returned only while it exists and has focus. Otherwise the
		// tree's selection is used.
		if (!hasPortsView() || !portsView.isFocused()) {
			return super.getSelection();
		}
		return portsView.getSelection();
	}

	@Override
	public void setCancelActionEnabled(boolean isEnabled) {
		// Only valid once createToolBar has run. Before that cancelAction is null and this call
		// throws.
		cancelAction.setEnabled(isEnabled);
	}

	/**
	 * 
	 * @return the size of the match cache
	 */
	public int getMatchCacheSize() {
		return getLazyTree().getMatchCacheSize();
	}

	/**
	 * 
	 * @return the size of the lazy tree cache
	 */
	public int getLazyTreeCacheSize() {
		return getLazyTree().getLazyTreeCacheSize();
	}

	/**
	 * 
	 * @return the ports view
	 */
	public IDesignHierarchyPortsView getPortsView() {
		return portsView;
	}

	/**
	 * Used only for test.
	 * 
	 * @return controlParent
	 */
	protected Composite testGetControlParent() {
		return controlParent;
	}

	/**
	 * used only for test
	 * 
	 * @return portsViewAction
	 */
	protected LazyPortsViewAction testGetPortsViewAction() {
		return portsViewAction;
	}

	@Override
	public LazyDesignHierarchyTestUtils getLazyTreeTestUtils() {
		return lazyTreeTestUtils;
	}

	@Override
	public void selectionChanged() {
		updatePortsView();
	}

	public void showAllTops() {
		// removes the Top element from the BC XML
		BuildConfigManager.removeDesignHierarchyTop(getProject(), true);
		// show all tops in the tree
		getLazyTree().doAction(LazyTreeAction.SHOW_ALL_TOPS, new LazyTreeActionArguments(Objection.DESIGN_HIERARCHY));
		// set the model to be used
		if (!(lazyElDesignHierarchyModel instanceof LazyElDesignHierarchyModel)) {
			lazyElDesignHierarchyModel = new LazyElDesignHierarchyModel(getProject());
		}
		lazyElDesignHierarchyModel.resetNumOfElements();

		// update top panel labels
		// we are in reset for top
		computeLabelInfo(labelInfo, null, true);
		if (hasPortsView()) {
			portsView.updatePortsUsingTreePath(null, getTreeSearchPort());
		}

	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.LAZY_DESIGN_HIERARCHY;
	}

	@Override
	public long getTotalNumOfNodes() {
		// -1 means no model, as distinct from a model with zero nodes.
		return lazyElDesignHierarchyModel == null ? -1 : lazyElDesignHierarchyModel.getNumberOfElements();
	}

	@Override
	public boolean hasTotalNumOfNodes() {
		if (lazyElDesignHierarchyModel != null) {
			return true;
		}
		return false;
	}

	@Override
	public Objection getObjection() {
		return Objection.DESIGN_HIERARCHY;
	}

	/** Sets the given DH tree path as source in the Refactoring Connect view.
	 * 
	 * @param src
	 *            DH treePath
	 * @param port
	 *            the source port, may be null
	 */
	public void selectSrcAction(TreePath src, IRfPortElement port) {
		RefactoringConnectView view = (RefactoringConnectView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.RefactoringConnectView", true);
		if (view == null) {
			return;
		}

		IProject project = getProject();
		if (src == null) {
			return;
		}
		String segments[] = src.getSegments();
		if (segments == null) {
			return;
		}

		IRfNamedElement elementFromSegments = DVTRefactorDesignElementUtils.getElementFromSegments(segments, project);
		if (elementFromSegments instanceof DummyInstance) {
			// The resolved element is computed but not used afterwards. Only the raw segments are
			// passed to the view.
			elementFromSegments = ((DummyInstance) elementFromSegments).design;
		}

		// The source path is set only if the connect view accepts this project.
		if (view.setProject(project)) {
			view.setSrcPath(segments, port);
		}
	}

	/** Sets the given DH tree path as destination in the Refactoring Connect view.
	 * 
	 * @param dst
	 *            DH treePath
	 * @param port
	 *            the destination port, may be null
	 */
	public void selectDstAction(TreePath dst, IRfPortElement port) {
		RefactoringConnectView view = (RefactoringConnectView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.RefactoringConnectView", true);
		if (view == null) {
			return;
		}

		IProject project = getProject();
		if (dst == null) {
			return;
		}

		String segments[] = dst.getSegments();
		if (segments == null) {
			return;
		}

		IRfNamedElement elementFromSegments = DVTRefactorDesignElementUtils.getElementFromSegments(segments, project);
		if (elementFromSegments instanceof DummyInstance) {
			// The resolved element is computed but not used afterwards. Only the raw segments are
			// passed to the view.
			elementFromSegments = ((DummyInstance) elementFromSegments).design;
		}

		// The destination path is set only if the connect view accepts this project.
		if (view.setProject(project)) {
			view.setDstPath(segments, port);
		}
	}

	/** Add "Waveform Viewer" submenu structure with: "Add ports to Wave Viewer" option will be displayed.
	 * 
	 * @param mgr
	 *            IMenuManager
	 * @param dhSelection
	 *            TreePath
	 */
	public void addToWaveAction(IMenuManager mgr, TreePath dhSelection) {
		IProject project = getProject();

		if (project == null) {
			return;
		}

		// The submenu is added only when a project is set and DVTVCDUtils allows wave actions for
		// it.
		if (!DVTVCDUtils.shouldEnableActions(project)) {
			return;
		}

		MenuManager waveViewer = new MenuManager("Waveform Viewer", "waveViewer");

		// Ports only add to wave view
		DVTAddPortsToWaveViewDHViewAction addPortsToWaveAction = new DVTAddPortsToWaveViewDHViewAction(dhSelection);
		waveViewer.add(addPortsToWaveAction);

		// All signals add to wave view
		DVTAddAllSignalsToWaveViewDHViewAction addAllSignalsToWaveAction = new DVTAddAllSignalsToWaveViewDHViewAction(dhSelection);
		waveViewer.add(addAllSignalsToWaveAction);

		// put the submenu first, followed by the existing items
		IContributionItem[] existingActions = mgr.getItems();
		mgr.removeAll();
		mgr.add(waveViewer);
		mgr.add(new Separator());
		for (IContributionItem existingAction : existingActions) {
			mgr.add(existingAction);
		}
	}

	/**
	 * 
	 * @return selectTopAction instance
	 */
	public LazyDesignHierarchyViewSelectTopAction getSelectTopAction() {
		return selectTopAction;
	}
	
}
