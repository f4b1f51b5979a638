/*
 * Shows UVM factory overrides for the selected project as a lazy tree with five synchronized
 * columns, a search bar, a filter menu and an inspect panel that can be hidden.
 * update(BuildEvents) decides from the build or interpreter event whether to rebuild the shared
 * FactoryOverridesViewModel and pass it to the LazyTree through an UPDATE_VIEW action, or to empty
 * the view through clean(). createViewSpecificPartControl must run before update or clean, because
 * those use labelInfo and fInspectViewComponent, which it creates. createToolBar must run before
 * updateActionState, which uses filterAction.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewComponent;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyTable;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRevealInViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.CollapseAllAction;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.ExpandAllAction;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * Column titles, used both as header text and as keys of fColumnNamesIndexes.
 */
public class FactoryOverridesView extends FactoryOverridesViewCommon implements IDVTLazyTable  {

	private static final String APPLICABLE_TO = "Applicable To";
	private static final String ORIGINAL_TYPE = "Original Type";
	private static final String OVERRIDE_TYPE = "Override Type";
	private static final String OVERRIDE_PATH = "Override Path";
	private static final String OVERRIDE_CHAIN = "Override Chain";

	/**
	 * Top label showing the project name or a status message; its parent is the control that gets
	 * the project background color.
	 */
	private Label labelInfo;
	
	/**
	 * Created in createToolBar; updateActionState sets its checked state from the three hide
	 * preferences.
	 */
	private FactoryOverridesFilterAction filterAction;

	/**
	 * Parent control
	 */
	private Composite controlParent;
	
	/**
	 * Holds the vertical sash that contains the whole view.
	 */
	private Composite childComposite;
	
	/**
	 * Width of each column as a percentage of the tree width; five columns at 25 each add up to
	 * 125 percent, so the header row is wider than the tree and can scroll.
	 */
	private static final int COLUMN_SIZE = 25;
	// constants for search bar
	private static final String SEARCH_BY = "Search by:";

	/**
	 * Test helper bound to this view and returned by getLazyTreeTestUtils.
	 */
	private LazyFactoryOverridesTestUtils factoryOverridesTestUtils;
	
	/**
	 * Left part of upperSashForm, holding the search bar and the lazy tree.
	 */
	private Composite sashChildTree;

	/**
	 * Right part of upperSashForm; fireSelectionChanged fills it and clean empties it.
	 */
	private InspectViewComponent fInspectViewComponent;

	private ToggleInspectPanelAction fToggleInspectPanelAction;

	/**
	 * Holds information about column names and indexes
	 */
	private final Map<String, Integer> fColumnNamesIndexes;

	/**
	 * Horizontal sash that splits the tree from the inspect panel; laid out again when the panel
	 * is shown or hidden.
	 */
	private SashForm upperSashForm;
	
	/**
	 * Toolbar check box that shows or hides the inspect panel and saves that choice as a
	 * preference.
	 */
	class ToggleInspectPanelAction extends Action {

		private static final String TOGGLE_INSPECT_PANEL = "Toggle Inspect Panel";

		public ToggleInspectPanelAction() {
			super(TOGGLE_INSPECT_PANEL, AS_CHECK_BOX);
			setDescription(TOGGLE_INSPECT_PANEL);
			setToolTipText(TOGGLE_INSPECT_PANEL);
			setImageDescriptor(DVTImages.INSPECT_LAYOUT);
			this.setChecked(PrefConst.getFactoryOverridesShowInspectPanel());
		}


		/**
		 * Saves the checked state first and then reads the preference back, so the panel's
		 * visibility always matches the stored value. Laying out the sash gives the freed space to
		 * the tree, or takes it back.
		 */
		@Override
		public void run() {
			PrefConst.setFactoryOverridesViewShowInspectPanel(isChecked());
			fInspectViewComponent.setVisible(PrefConst.getFactoryOverridesShowInspectPanel());
			upperSashForm.layout();
		}
	}
	/**
	 * The toggle action is built here, before the toolbar exists, and starts checked or unchecked
	 * according to the saved preference. The column map starts empty until
	 * createAndSyncTreeColumns fills it.
	 */
	public FactoryOverridesView() {
		super();
		factoryOverridesTestUtils = new LazyFactoryOverridesTestUtils(this);
		fToggleInspectPanelAction = new ToggleInspectPanelAction();
		fColumnNamesIndexes = new HashMap<>();
	}

	public IXFactoryOverridesContributor getViewContributor() {
		return XViewsUtils.getXFactoryOverridesViewContributor();
	}
	
	
	/**
	 * Number of columns registered by createAndSyncTreeColumns: 0 before it runs and 5 after.
	 * Running it again overwrites the same five keys, so the count stays 5.
	 */
	@Override
	public int getViewColumnCount() {
		return fColumnNamesIndexes.size();
	}

	/**
	 * In interpreter mode the current model is always dropped and the view cleared, and every
	 * event other than PRE_INTERPRETER_MODE is treated as INTERPRETER_MODE. Only INTERPRETER_MODE,
	 * INTERPRETER_FAILED, PRE_INTERPRETER_MODE, GUI_FILTERS_WORKSPACE and INTERPRETER_ACTION_VIEW
	 * get past the check at 161. Any other event, including null, clears the view.
	 */
	@Override
	public void update(BuildEvents updateEvent) {
		updateLabelInfo();
		if (IInterpreterViewsCommon.isInterpreterMode()) {
			factoryOverridesViewModel = null;
			clean();
			updateEvent = (updateEvent == BuildEvents.PRE_INTERPRETER_MODE) ? updateEvent : BuildEvents.INTERPRETER_MODE;
		}
		
		IProject project = getProject();
		if ((updateEvent != null || (project != null && project.isAccessible())) &&
				(updateEvent == BuildEvents.INTERPRETER_MODE || updateEvent == BuildEvents.INTERPRETER_FAILED || updateEvent == BuildEvents.PRE_INTERPRETER_MODE 
				|| updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE || updateEvent == BuildEvents.INTERPRETER_ACTION_VIEW)) {
			// Workspace GUI filter changes are accepted by the check above but leave the view
			// unchanged.
			if (updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE) {
				return;
			}
			if (!currentContributor.c(project)) {
				return;
			}
			LazyTree lTree = getLazyTree();
			if (lTree == null) {
				return;
			}
			// A filter-menu change (INTERPRETER_ACTION_VIEW) only refreshes an existing model;
			// with nothing shown there is nothing to refresh.
			if (factoryOverridesViewModel == null && updateEvent == BuildEvents.INTERPRETER_ACTION_VIEW) {
				return;
			}

			boolean clearSelection = updateEvent == null;
			boolean fromInterpreter = updateEvent == BuildEvents.INTERPRETER_MODE;
			boolean clearUserFilters = updateEvent == null || updateEvent == BuildEvents.FULL_BUILD;
			
			boolean interpreterFailed = updateEvent == BuildEvents.INTERPRETER_FAILED;
			boolean preInterpreterMode = updateEvent == BuildEvents.PRE_INTERPRETER_MODE;
			boolean refreshCallingContext = updateEvent == BuildEvents.INTERPRETER_MODE || updateEvent == BuildEvents.INTERPRETER_FAILED;
			ProjectColorUtils.setFgBg(this, getProject().getName());
			// updateTop is false for INTERPRETER_MODE and INTERPRETER_FAILED and true for
			// PRE_INTERPRETER_MODE and INTERPRETER_ACTION_VIEW.
			boolean updateTop = updateEvent == null || (updateEvent != BuildEvents.INCREMENTAL_BUILD
					&& updateEvent != BuildEvents.INTERPRETER_FAILED && updateEvent != BuildEvents.INTERPRETER_MODE);
			// A model that already exists is reused only when none of the rebuild flags is set.
			// Example: a filter-menu toggle while in interpreter mode is mapped to
			// INTERPRETER_MODE and finds the model already nulled at 155. A new model is built,
			// and refreshCallingContext selects FACTORY_OVERRIDES_INTERPRETED.
			if (factoryOverridesViewModel == null || fromInterpreter || preInterpreterMode || clearUserFilters) {
				factoryOverridesViewModel = new FactoryOverridesViewModel(getProject(), this, labelProvider, preInterpreterMode);
			}
			// The failure flag is read later by getMessageText to show the interpreter-failed
			// message.
			if (interpreterFailed) {
				factoryOverridesViewModel.setHasInterpreterFailed(true);
			}

			lTree.doAction(LazyTreeAction.UPDATE_VIEW,
					new LazyTreeUpdateViewActionArguments(
							this,
							factoryOverridesViewModel,
							clearSelection,
							updateTop,
							clearUserFilters,
							refreshCallingContext ? Objection.FACTORY_OVERRIDES_INTERPRETED : Objection.FACTORY_OVERRIDES));
			return;
		}
		// unsupported event or no accessible project: clear the view
		factoryOverridesViewModel = null;
		clean();
	}

	/**
	 * The label shows "[name]" only for an accessible project with the DVT nature; otherwise it
	 * shows the no-project message and the colors are reset. The data container is rebuilt for the
	 * same project, which may be null, so getProject keeps returning it.
	 */
	@Override
	public void clean() {
		IProject project = getProject();
		if (project != null && project.isAccessible() && (Utils.hasDvtNature(project))) {
			labelInfo.setText("[" + project.getName() + "]");
			ProjectColorUtils.setFgBg(this, project.getName());
		} else {
			labelInfo.setText(LazyTreeMessageCompositeType.NO_DVT_PROJECT_SELECTED.getMessage());
			ProjectColorUtils.setFgBg(this, null);

		}
		if (getLazyTree() != null) {
			getLazyTree().doAction(LazyTreeAction.CLEAN, new LazyTreeActionArguments(Objection.FACTORY_OVERRIDES));
		}
		dataContainer = new ViewDataContainer(project, null);
		fInspectViewComponent.update(null);
		factoryOverridesViewModel = null;
	}

	/**
	 * Returns null until createViewSpecificPartControl has created the label.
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
	public IProject getProject() {
		if (dataContainer == null) {
			return null;
		}
		return dataContainer.getProject();
	}

	@Override
	public void setCancelActionEnabled(boolean enabled) {
		
	}

	/**
	 * Rebuilds the toolbar from scratch in this order: filter menu, inspect toggle, separator,
	 * expand all, collapse all. filterAction is created here and nowhere else.
	 */
	@Override
	public void createToolBar() {
		IActionBars actionBars = getViewSite().getActionBars();
		if (actionBars == null) {
			return;
		}
		IToolBarManager toolbar = actionBars.getToolBarManager();
		toolbar.removeAll();
		if (toolbar.getItems().length > 0) {
			toolbar.add(new Separator());
		}
		LazyTree lazyTree = getLazyTree();
		filterAction = new FactoryOverridesFilterAction();
		toolbar.add(filterAction);
		toolbar.add(fToggleInspectPanelAction);
		toolbar.add(new Separator());
		toolbar.add(new ExpandAllAction(lazyTree));
		toolbar.add(new CollapseAllAction(lazyTree));
		toolbar.update(true);
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> type) {
		return factoryOverridesViewModel;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public void selectionChanged() {
		// do nothing
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.LAZY_FACTORY_OVERRIDES;
	}

	@Override
	public Objection getObjection() {
		return Objection.FACTORY_OVERRIDES;
	}

	@Override
	public LazyFactoryOverridesTestUtils getLazyTreeTestUtils() {
		return factoryOverridesTestUtils;
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator iterator) {
		
	}

	@Override
	public boolean supportsDecorations() {
		return false;
	}

	/**
	 * The first matching case wins: missing or non-DVT project, active search text, interpreter
	 * failure, elements hidden by filters, empty model, and then the default prompt. With search
	 * text, an absent model gives NO_DATA and a present one gives NO_MATCHES_FOUND.
	 */
	@Override
	public String getMessageText() {
		if (getProject() == null || !getProject().isAccessible() || !Utils.hasDvtNature(getProject())) {
			return "Select a DVT Project or file.";
		}
		if (!getTextFilter("default-filter").getText().isEmpty()) {
			if (factoryOverridesViewModel == null) {
				return LazyTreeMessageCompositeType.NO_DATA.getMessage();
			} else {
				return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
			}
		}  else if (factoryOverridesViewModel != null && factoryOverridesViewModel.hasInterpreterFailed()) {
			// Drops the model while reporting the failure, so this message is returned once and
			// later calls fall through to the default prompt.
			factoryOverridesViewModel = null;
			return LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
		} else if (factoryOverridesViewModel != null && factoryOverridesViewModel.hasFactoryOverridesFilteredElements()) {
			return LazyTreeMessageCompositeType.FACTORY_OVERRIDES_FILTERED.getMessage();
		} else if (factoryOverridesViewModel != null && factoryOverridesViewModel.isEmpty()) {
			return LazyTreeMessageCompositeType.NO_DATA.getMessage();
		} else {
			return "Select a runtime elaborated Verification Top from the UVM entry in the main menu.";
		}
	}

	/**
	 * The filter button appears checked when at least one of the three hide preferences is on.
	 */
	protected void updateActionState() {
		if (PrefConst.getFactoryOverridesViewVlogHideChainOverrides() ||
				PrefConst.getFactoryOverridesViewVlogHideDirectOverrides() ||
				PrefConst.getFactoryOverridesViewVlogHideUnusedOverrides()) {
			filterAction.setChecked(true);
		} else {
			filterAction.setChecked(false);
		}
	}

	/**
	 * treeId is not used; the current tree selection decides what to open. Breadcrumb data is
	 * computed for the selected path before the create call location is opened.
	 */
	@Override
	public void gotoSelectedElement(String treeId) {

		TreePath selectedPath = getLazyTree().getSelection();
		if (selectedPath == null) {
			return;
		}

		IProject project = getProject();
		if (project == null) {
			return;
		}

		getViewContributor().computeElabVHBreadcrumbData(getProject(), selectedPath);

		FactoryOverridesViewUtils.getInstance().openCreateCall(selectedPath, project);
	}

	@Override
	public String prepareText(String idFilter, String text) {
		return text;
	}
	/**
	 * Outside interpreter mode the history item comes from the data container. In interpreter mode
	 * the item for the last selected project is preferred, and the container is used only when
	 * there is none.
	 */
	@Override
	public HistoryItem getHistoryItem() {
		if (!IInterpreterViewsCommon.isInterpreterMode()) {
			if (dataContainer == null) {
				return null;
			}
			return dataContainer.getHistoryItem();
		}
		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		HistoryItem histItem = getXVHHistoryItem(project);
		if (histItem != null) {
			return histItem;
		}
		if (dataContainer == null) {
			return null;
		}
		return dataContainer.getHistoryItem();
	}

	/**
	 * Refreshes the label, then runs a search over the current model, which may be null, whenever
	 * the filter text changes.
	 */
	@Override
	public void stringMatcherUpdated(String idFilter) {
		updateLabelInfo();
		getLazyTree().doAction(LazyTreeAction.SEARCH, 
				new LazyTreeSearchActionArguments(
						true, 
						true, 
						factoryOverridesViewModel,
						Objection.REGISTERS)
				);
	}

	/**
	 * Runs later on the UI thread through asyncExec, so it can be called from any thread. The view
	 * may be closed by then, hence the disposed check. The label objection is cleared only after
	 * the text is set.
	 */
	private void updateLabelInfo() {
		Display.getDefault().asyncExec(() -> {
			if (labelInfo == null || labelInfo.isDisposed()) {
				return;
			}
			labelInfo.setText(getLabelInfoText());
			ObjectionManager.getInstance().clear(Objection.FACTORY_OVERRIDES_LABEL);
		});
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return labelProvider;
	}

	/**
	 * The three search getters read the "default-filter" text filter created in
	 * createViewSpecificPartControl and return null or false before it exists.
	 */
	@Override
	public StringMatcher[] getTreeSearchSegments() {
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		if (textFilterObject == null) {
			return null;
		}
		return textFilterObject.getSearchSegments();
	}

	@Override
	public boolean[] getTreeSearchStrictness() {
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		if (textFilterObject == null) {
			return null;
		}
		return textFilterObject.getSearchTextStrictness();
	}
	
	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return null;
	}

	@Override
	public boolean isFiltered() {
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		if (textFilterObject == null) {
			return false;
		}
		return textFilterObject.isFiltered();
	}

	/**
	 * Builds childComposite, then a vertical sash with an upper composite, then the info label
	 * above a horizontal sash. That sash holds the search bar and tree on the left and the inspect
	 * panel on the right. The lazy tree is registered before any widget exists so that later calls
	 * to getLazyTree find it.
	 */
	@Override
	protected void createViewSpecificPartControl(Composite parent) {
		
		controlParent = parent;
		// initialize the object that will represent the tree
		LazyTree lazyTree = new LazyTree(this);
		setLazyTree(lazyTree);
		// composite
		childComposite = new Composite(parent, SWT.NONE);
		childComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		childComposite.setLayout(DVTLazyViewUtils.LAYOUT);

		SashForm mainSashForm = new SashForm(childComposite, SWT.VERTICAL);
		mainSashForm.setLayout(DVTLazyViewUtils.LAYOUT);
		mainSashForm.setFont(childComposite.getFont());
		mainSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));


		// add children components in the composite
		Composite fUpperSashFormComposite = new Composite(mainSashForm , SWT.NONE);
		fUpperSashFormComposite.setLayout(DVTLazyViewUtils.LAYOUT);
		fUpperSashFormComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// label that gives information about the view
		Composite labelComposite = new Composite(fUpperSashFormComposite, SWT.NONE);
		GridLayout labLay = new GridLayout(1, false);
		labelComposite.setLayout(labLay);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		labelInfo = new Label(labelComposite, SWT.LEFT);
		labelInfo.setFont(labelComposite.getFont());
		labelInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		updateLabelInfo();
		
		// Sash Form
		upperSashForm = new SashForm(fUpperSashFormComposite, SWT.HORIZONTAL);
		upperSashForm.setLayout(DVTLazyViewUtils.TWO_PART_LAYOUT);
		upperSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));


		// add children components in the sash form
		sashChildTree = new Composite(upperSashForm, SWT.NONE);
		sashChildTree.setLayout(DVTLazyViewUtils.LAYOUT);
		sashChildTree.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The text filter must be created before getTextFilterObject can return it below.
		createTextFilter("default-filter", sashChildTree, "default-tree", false);

		TextFilterObject filter = getTextFilterObject("default-filter");

		filter.setTextFilterMessage(SEARCH_BY);
		// The search bar and label provider are set before install, which builds the tree widget
		// inside sashChildTree.
		lazyTree.setSearchBar(filter);
		lazyTree.setLabelProvider(getLabelProvider(), false);
		lazyTree.install(sashChildTree);
		Tree fTree = lazyTree.getTree();
		// Column titles live in the separate header table made by createAndSyncTreeColumns, and
		// the tree columns have no text, so the tree's own header stays hidden.
		fTree.setHeaderVisible(false);

		fInspectViewComponent = new InspectViewComponent(upperSashForm);
		fInspectViewComponent.setVisible(PrefConst.getFactoryOverridesShowInspectPanel());
		// Keys typed in the tree are routed through the default filter's key listener.
		addSelectionChangedListener(InspectViewSelectionListener.getInstance());
		fTree.addKeyListener(getKeyListener("default-filter", "default-tree"));
	}


	public Composite getControlParent() {
		return controlParent;
	}

	/**
	 * Adds entries only when the selection wraps a factory override element. A selected TreePath
	 * may itself hold another TreePath, which is unwrapped one level. Three open actions are
	 * always added; create call location and hierarchy path copy are added only when the element's
	 * "object" info is an IXXVMObject.
	 */
	@Override
	protected void createCustomContextMenu(IMenuManager customSection) {
		TreePath selectedPath = getLazyTree().getSelection();

		if (selectedPath == null) {
			return;
		}
		
		Object element =  selectedPath.getElement();
		if (element instanceof TreePath) {
			element = ((TreePath)element).getElement();
		}
		
		if (!(element instanceof IDVTElementWrapper)) {
			return;
		}
		
		Object rfElement = ((IDVTElementWrapper)element).getRfElement();
		if (!(rfElement instanceof IXXVMFactoryOverrideElement)) {
			return;
		}

		customSection.add(new Separator());	

		customSection.add(new FactoryOverridesActions.FactoryOverridesOpenOverrideCallLocation(getLazyTree().getTree(), getProject()));
		
		customSection.add(new FactoryOverridesActions.FactoryOverridesOpenDeclarationType(getLazyTree().getTree(), getProject(), true));

		customSection.add(new FactoryOverridesActions.FactoryOverridesOpenDeclarationType(getLazyTree().getTree(), getProject(), false));

		Object value = ((IDVTElementWrapper) element).getAdditionalInfo("object");
		if (value instanceof IXXVMObject) {
			customSection.add(new FactoryOverridesActions.FactoryOverridesOpenCreateCallLocation(getLazyTree().getTree(), getProject()));

			customSection.add(new FactoryOverridesActions.FactoryOverridesCopyHierarchyPath(getLazyTree().getTree()));
		}
	}

	/**
	 * Needs a model; callers must not use it while factoryOverridesViewModel is null.
	 */
	public List<Object> getTreeElementsForRoot(Object root) {
		return factoryOverridesViewModel.getTreeElementsForRoot(root);
	}

	/**
	 * Builds the Filters popup menu from the three hide preferences. getMenu(Menu) returns null,
	 * so this creator offers no submenu form.
	 */
	class FactoryOverridesViewMenuCreator implements IMenuCreator {
		Menu fMenu;

		@Override
		public Menu getMenu(Menu parent) {
			return null;
		}

		@Override
		public void dispose() {
		}

		/**
		 * Builds a fresh menu on each call and keeps the latest one in fMenu. For a project
		 * without Verilog nature the menu is returned empty.
		 */
		@Override
		public Menu getMenu(Control parent) {
			fMenu = new Menu(parent);
			fMenu.setVisible(true);

			if (!ViewsUtils.projectContainsVlogNature(
					getProject())) {

				return fMenu;
			}

			{
				// Each check item follows the same steps: save the new choice as a preference,
				// refresh the filter button, then refresh the tree through
				// INTERPRETER_ACTION_VIEW, which reuses the current model. Default selection runs
				// the same code.
				MenuItem filterUnusedOverrides = new MenuItem(fMenu ,SWT.CHECK);
				filterUnusedOverrides.setText("Hide unused UVM Factory Overrides");
				filterUnusedOverrides.setSelection(PrefConst.getFactoryOverridesViewVlogHideUnusedOverrides());
				filterUnusedOverrides.setEnabled(true);
				filterUnusedOverrides.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (!(e.widget instanceof MenuItem)) {
							return;
						}
						PrefConst.setFactoryOverridesViewVlogHideUnusedOverrides(((MenuItem)e.widget).getSelection());
						updateActionState();
						update(BuildEvents.INTERPRETER_ACTION_VIEW);
					}
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
			}

			{
				MenuItem filterChainOverrides = new MenuItem(fMenu ,SWT.CHECK);
				filterChainOverrides.setText("Hide chain UVM Factory Overrides");
				filterChainOverrides.setSelection(PrefConst.getFactoryOverridesViewVlogHideChainOverrides());
				filterChainOverrides.setEnabled(true);
				filterChainOverrides.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						if (!(e.widget instanceof MenuItem)) {
							return;
						}
						PrefConst.setFactoryOverridesViewVlogHideChainOverrides(((MenuItem)e.widget).getSelection());
						updateActionState();
						update(BuildEvents.INTERPRETER_ACTION_VIEW);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);

					}
				});
			}

			{
				MenuItem hideDirectOverrides = new MenuItem(fMenu ,SWT.CHECK);
				hideDirectOverrides.setText("Hide direct UVM Factory Overrides");
				hideDirectOverrides.setSelection(PrefConst.getFactoryOverridesViewVlogHideDirectOverrides());
				hideDirectOverrides.setEnabled(true);
				hideDirectOverrides.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						if (!(e.widget instanceof MenuItem)) {
							return;
						}
						PrefConst.setFactoryOverridesViewVlogHideDirectOverrides(((MenuItem)e.widget).getSelection());
						updateActionState();
						update(BuildEvents.INTERPRETER_ACTION_VIEW);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
			}

			return fMenu;
		}
	}

	/**
	 * Toolbar button that opens the filter popup and shows as checked while any hide filter is
	 * active.
	 */
	class FactoryOverridesFilterAction extends Action {
		public FactoryOverridesFilterAction() {
			super("Filters...", AS_CHECK_BOX);
			setDescription("Filters...");
			setToolTipText("Filters...");
			setImageDescriptor(DVTImages.FILTER);
		}

		/**
		 * Clicking a check-box action flips its checked state; updateActionState then sets it back
		 * from the preferences, so the button's state depends only on the active filters.
		 */
		@Override
		public void run() {
			new FactoryOverridesViewMenuCreator().getMenu(getViewSite().getShell()).setVisible(true);
			updateActionState();
		}
	}
	
	/**
	 * Each header column in topTable is paired with a tree column of the same width, and its index
	 * is stored under its title. Widths use integer math, multiplying before dividing: a tree 800
	 * wide gives 800*25/100 = 200 per column and 1000 in all. A width of 0, before layout, is
	 * treated as 1000, which gives 250 per column.
	 */
	@Override
	public void createAndSyncTreeColumns(final Table topTable, final Tree tree, final ScrolledComposite scrolledComposite) {
		int treeSize = tree.getSize().x;
		if (treeSize == 0) {
			treeSize = 1000;
		}
		int index = 0;
		//first column
		final TableColumn topAppliedOnColumn = new TableColumn(topTable, SWT.LEFT);
		topAppliedOnColumn.setText(APPLICABLE_TO);
		topAppliedOnColumn.setWidth(treeSize * COLUMN_SIZE / 100);
		// create the tree column
		final TreeColumn treeAppliedOnColumn = new TreeColumn(tree, SWT.LEFT);
		treeAppliedOnColumn.setWidth(topAppliedOnColumn.getWidth());
		//set the column names indexes map
		fColumnNamesIndexes.put(APPLICABLE_TO, index++);
		// The label provider receives each column's width by index so it can size the cell text.
		labelProvider.updateColumnSize(fColumnNamesIndexes.get(APPLICABLE_TO), topAppliedOnColumn.getWidth());
		//second column
		final TableColumn topOriginalTypeColumn = new TableColumn(topTable, SWT.LEFT);
		topOriginalTypeColumn.setText(ORIGINAL_TYPE);
		topOriginalTypeColumn.setWidth(treeSize * COLUMN_SIZE / 100);
		final TreeColumn treeOriginalTypeColumn = new TreeColumn(tree, SWT.LEFT);
		treeOriginalTypeColumn.setWidth(topOriginalTypeColumn.getWidth());
		//set the column names indexes map
		fColumnNamesIndexes.put(ORIGINAL_TYPE, index++);
		labelProvider.updateColumnSize(fColumnNamesIndexes.get(ORIGINAL_TYPE), topOriginalTypeColumn.getWidth());
		//third column
		final TableColumn topOverrideTypeColumn = new TableColumn(topTable, SWT.LEFT);
		topOverrideTypeColumn.setText(OVERRIDE_TYPE);
		topOverrideTypeColumn.setWidth(treeSize * COLUMN_SIZE / 100);
		final TreeColumn treeOverrideTypeColumn = new TreeColumn(tree, SWT.LEFT);
		treeOverrideTypeColumn.setWidth(topOverrideTypeColumn.getWidth());
		//set the column names indexes map
		fColumnNamesIndexes.put(OVERRIDE_TYPE, index++);
		labelProvider.updateColumnSize(fColumnNamesIndexes.get(OVERRIDE_TYPE), topOverrideTypeColumn.getWidth());
		//fourth column
		final TableColumn topOverridePathColumn = new TableColumn(topTable, SWT.LEFT);
		topOverridePathColumn.setText(OVERRIDE_PATH);
		topOverridePathColumn.setWidth(treeSize * COLUMN_SIZE / 100);
		final TreeColumn treeOverridePathColumn = new TreeColumn(tree, SWT.LEFT);
		treeOverridePathColumn.setWidth(topOverridePathColumn.getWidth());
		//set the column names indexes map
		fColumnNamesIndexes.put(OVERRIDE_PATH, index++);
		labelProvider.updateColumnSize(fColumnNamesIndexes.get(OVERRIDE_PATH), topOverridePathColumn.getWidth());
		
		//fifth column
		final TableColumn topRecursiveChainColumn = new TableColumn(topTable, SWT.LEFT);
		topRecursiveChainColumn.setText(OVERRIDE_CHAIN);
		topRecursiveChainColumn.setWidth(treeSize * COLUMN_SIZE / 100);
		final TreeColumn treeRecursiveChainOnColumn = new TreeColumn(tree, SWT.LEFT);
		treeRecursiveChainOnColumn.setWidth(topRecursiveChainColumn.getWidth());
		//set the column names indexes map
		fColumnNamesIndexes.put(OVERRIDE_CHAIN, index++);
		labelProvider.updateColumnSize(fColumnNamesIndexes.get(OVERRIDE_CHAIN), topRecursiveChainColumn.getWidth());
		
		// On any header resize, the scrolled composite's minimum width is set to the sum of all
		// five header widths. The matching tree column and the label provider's width for that
		// index are updated the same way, which keeps the tree aligned with the header row.
		topAppliedOnColumn.addListener(SWT.Resize, event -> {
			int width = topOverridePathColumn.getWidth() + topOriginalTypeColumn.getWidth() + topOverrideTypeColumn.getWidth() + topAppliedOnColumn.getWidth() + topRecursiveChainColumn.getWidth();
			scrolledComposite.setMinWidth(width);
			treeAppliedOnColumn.setWidth(topAppliedOnColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get(APPLICABLE_TO), topAppliedOnColumn.getWidth());
		});

		topOriginalTypeColumn.addListener(SWT.Resize, event -> {
			int width = topOverridePathColumn.getWidth() + topOriginalTypeColumn.getWidth() + topOverrideTypeColumn.getWidth() + topAppliedOnColumn.getWidth() + topRecursiveChainColumn.getWidth();
			scrolledComposite.setMinWidth(width);
			treeOriginalTypeColumn.setWidth(topOriginalTypeColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get(ORIGINAL_TYPE), topOriginalTypeColumn.getWidth());
		});

		topOverrideTypeColumn.addListener(SWT.Resize, event -> {
			int width = topOverridePathColumn.getWidth() + topOriginalTypeColumn.getWidth() + topOverrideTypeColumn.getWidth() + topAppliedOnColumn.getWidth() + topRecursiveChainColumn.getWidth();
			scrolledComposite.setMinWidth(width);
			treeOverrideTypeColumn.setWidth(topOverrideTypeColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get(OVERRIDE_TYPE), topOverrideTypeColumn.getWidth());
		});

		topOverridePathColumn.addListener(SWT.Resize, event -> {
			int width = topOverridePathColumn.getWidth() + topOriginalTypeColumn.getWidth() + topOverrideTypeColumn.getWidth() + topAppliedOnColumn.getWidth() + topRecursiveChainColumn.getWidth();
			scrolledComposite.setMinWidth(width);
			treeOverridePathColumn.setWidth(topOverridePathColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get(OVERRIDE_PATH), topOverridePathColumn.getWidth());
		});
		
		topRecursiveChainColumn.addListener(SWT.Resize, event -> {
			int width = topOverridePathColumn.getWidth() + topOriginalTypeColumn.getWidth() + topOverrideTypeColumn.getWidth() + topAppliedOnColumn.getWidth() + topRecursiveChainColumn.getWidth();
			scrolledComposite.setMinWidth(width);
			treeRecursiveChainOnColumn.setWidth(topRecursiveChainColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get(OVERRIDE_CHAIN), topRecursiveChainColumn.getWidth());
		});
	}


	/**
	 * The superclass is notified first, so other listeners get the event even when the inspect
	 * panel is missing. Only the first selected element is inspected, and only when it wraps a
	 * factory override element. The view's project is set on the wrapper before the panel is
	 * updated.
	 */
	@Override
	public void fireSelectionChanged(SelectionChangedEvent event) {
		super.fireSelectionChanged(event);
		if (fInspectViewComponent == null) {
			return;
		}

		final ISelection selection = event.getSelection();
		if (!(selection instanceof StructuredSelection) || selection.isEmpty()) {
			return;
		}

		Object element = ((StructuredSelection) selection).getFirstElement();
		if (!(element instanceof IDVTElementWrapper)) {
			return;
		}

		Object rfElement = ((IDVTElementWrapper)element).getRfElement();
		if (!(rfElement instanceof IXXVMFactoryOverrideElement)) {
			return;
		}
		((IDVTElementWrapper)element).setProject(getProject());
		fInspectViewComponent.update( new InspectViewUpdateEvent( (IDVTElementWrapper) element, event));
		
	}

	/**
	 * If no tree path can be built for the element, the user is told and the view is left
	 * unchanged. Otherwise a fresh non-interpreter model replaces the current one, and the tree
	 * reveals the path without clearing the selection.
	 */
	@Override
	public void revealInView(GoToInfo gotoInfo, IRfNamedElement rfField) {
		TreePath selectedPath = getViewContributor().createTreePath(gotoInfo, this, rfField);
		if (selectedPath == null) {
			ViewsUtils.popOKDialog(SWT.ICON_INFORMATION, "Factory Overrides", "The selected factory override call was not found in Factory Overrides View!");
			return;
		}
		factoryOverridesViewModel = new FactoryOverridesViewModel(getProject(), this, labelProvider, false);
		getLazyTree().doAction(LazyTreeAction.REVEAL_IN_VIEW,
				new LazyTreeRevealInViewActionArguments(
						selectedPath, 
						false,
						Objection.FACTORY_OVERRIDES
						)
				);
	}

}
