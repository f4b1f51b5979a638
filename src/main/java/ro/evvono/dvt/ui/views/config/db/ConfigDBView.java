/*
 * Shows UVM config DB setter and getter calls as a lazily filled tree with six columns, under a
 * project label, a text filter and a toolbar. update turns a build or interpreter event either
 * into a clean of the view or into an UPDATE_VIEW action on the LazyTree, and it rebuilds the
 * shared configDBViewModel when the event calls for it. That model field is shared by update,
 * clean, search, reveal and getMessageText, and several of them replace it or set it to null.
 * clean dereferences labelInfo, which createViewSpecificPartControl creates, and getSortKind and
 * updateActionState read the actions that createToolBar creates. Filter preferences are toggled
 * from a popup menu, whose items write the preference and then run update again.
 */
package ro.evvono.dvt.ui.views.config.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILabelProvider;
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

import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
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
 * The Config DB View
 */
public class ConfigDBView extends ConfigDBViewCommon implements IDVTLazyTable {

	/**
	 * Shows the project name or a status message above the tree. It is created in
	 * createViewSpecificPartControl, and clean uses it without a null check.
	 */
	private Label labelInfo;
	private Composite controlParent;
	private Composite childComposite;
	/**
	 * Starting width of each column, as a percentage of the tree's width.
	 */
	private static final int COLUMN_SIZE = 25;
	private static final String SEARCH_BY = "Search by:";

	private LazyConfigDBTestUtils configDBTestUtils = new LazyConfigDBTestUtils(this);

	// auxiliary attributes
	private Composite sashChildTree;
	/**
	 * Default text filter, looked up after createTextFilter has made it.
	 */
	private TextFilterObject filter;
	private ConfigDBFilterAction filterAction;
	/**
	 * Sort toolbar action. It stays null until createToolBar runs, and while it is null
	 * getSortKind falls back to the stored preference.
	 */
	private Action configDBSortByExec;
	/**
	 * Maps header text to column index and is filled by createAndSyncTreeColumns. Its size is the
	 * view's column count: 0 before the columns exist, 6 after.
	 */
	private final Map<String, Integer> fColumnNamesIndexes = new HashMap<>();

	/**
	 * The contributor is fetched from XViewsUtils on each call rather than kept in a field.
	 */
	public IXConfigDBContributor getViewContributor() {
		return XViewsUtils.getXConfigDBViewContributor();
	}

	@Override
	public int getViewColumnCount() {
		return fColumnNamesIndexes.size();
	}

	/**
	 * Posts the label refresh to the UI thread with asyncExec, so any thread may call it and the
	 * text appears only later. The null and disposed checks cover a label that was never created
	 * or a view closed before the runnable runs. The CONFIG_DB_LABEL objection is cleared only
	 * after the text has been set.
	 */
	private void updateLabelInfo() {
		Display.getDefault().asyncExec(() -> {
			if (labelInfo != null && !labelInfo.isDisposed()) {
				labelInfo.setText(getLabelInfoText());
				ObjectionManager.getInstance().clear(Objection.CONFIG_DB_LABEL);
			}
		});
	}

	/**
	 * Update the view.
	 */
	@Override
	public void update(BuildEvents updateEvent) {
		updateLabelInfo();

		// In interpreter mode the old model is dropped and the view is cleaned first. Every event
		// other than PRE_INTERPRETER_MODE is then handled as INTERPRETER_MODE; for example, a null
		// event becomes INTERPRETER_MODE.
		if (IInterpreterViewsCommon.isInterpreterMode()) {
			configDBViewModel = null;
			clean();
			updateEvent = updateEvent == BuildEvents.PRE_INTERPRETER_MODE ? updateEvent
					: BuildEvents.INTERPRETER_MODE;
		}

		// Only five events get past the next check: INTERPRETER_MODE, INTERPRETER_FAILED,
		// PRE_INTERPRETER_MODE, GUI_FILTERS_WORKSPACE and INTERPRETER_ACTION_VIEW. Any other
		// event, including null and the build events, cleans the view and drops the model.
		IProject project = getProject();

		// clear the view when there is no usable project or the event is not handled by this view
		if (updateEvent == null && (project == null || !project.isAccessible()) ||
				(updateEvent != BuildEvents.INTERPRETER_MODE &&
						updateEvent != BuildEvents.INTERPRETER_FAILED &&
						updateEvent != BuildEvents.PRE_INTERPRETER_MODE &&
						updateEvent != BuildEvents.GUI_FILTERS_WORKSPACE &&
						updateEvent != BuildEvents.INTERPRETER_ACTION_VIEW // from ConfigDBMenuCreateor
						)) {
			configDBViewModel = null;
			clean();
			return;
		}

		// Records whether GUI filtering is on. With no model there is nothing to filter again, so
		// the method stops.
		if (updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE) {
			currentContributor.setHasGuiFilters(GUIFiltersHandler.isFilteringEnabled());

			if (configDBViewModel == null) {
				return;
			}
		}

		if (!currentContributor.c(project)) {
			return;
		}

		LazyTree lazyTree = getLazyTree();

		if (lazyTree == null) {
			return;
		}

		// A filter toggle from the popup menu only redraws an existing model, so with none built
		// yet there is nothing to show.
		if (configDBViewModel == null && updateEvent == BuildEvents.INTERPRETER_ACTION_VIEW) {
			return;
		}

		// These flags go to the lazy tree. For INTERPRETER_MODE, resetModel and resetTop are false
		// and the objection is CONFIG_DB_INTERPRETED. For GUI_FILTERS_WORKSPACE, both flags are
		// true and the objection is CONFIG_DB.
		boolean resetSelection = (updateEvent == null);
		boolean isInterpreterMode = (updateEvent == BuildEvents.INTERPRETER_MODE);
		boolean resetModel = (updateEvent == null || updateEvent == BuildEvents.FULL_BUILD || updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE);
		boolean interpreterFailed = (updateEvent == BuildEvents.INTERPRETER_FAILED);
		boolean isPreInterpreterMode = (updateEvent == BuildEvents.PRE_INTERPRETER_MODE);
		boolean isInterpreterFinishedEvent = (updateEvent == BuildEvents.INTERPRETER_MODE || updateEvent == BuildEvents.INTERPRETER_FAILED);
		ProjectColorUtils.setFgBg(this, getProject().getName());

		// keep the top of the tree on incremental builds and on interpreter results
		boolean resetTop = (updateEvent == null) || (updateEvent != BuildEvents.INCREMENTAL_BUILD
				&& updateEvent != BuildEvents.INTERPRETER_FAILED && updateEvent != BuildEvents.INTERPRETER_MODE);

		// A fresh model is built when none exists, for interpreter and pre-interpreter events, and
		// when resetModel is set. INTERPRETER_FAILED and INTERPRETER_ACTION_VIEW keep a model that
		// already exists, so menu filter toggles redraw the view without rebuilding.
		if (this.configDBViewModel == null || isInterpreterMode || isPreInterpreterMode || resetModel) {
			configDBViewModel = new ConfigDBViewModel(getProject(), this, labelProvider, isPreInterpreterMode);

		}

		// getMessageText reads this flag, shows the INTERPRETER_FAILED message and then drops the
		// model.
		if (interpreterFailed) {
			configDBViewModel.setHasInterpreterFailed(true);
		}

		lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, new LazyTreeUpdateViewActionArguments(
				this, configDBViewModel, resetSelection, resetTop, resetModel, isInterpreterFinishedEvent ? Objection.CONFIG_DB_INTERPRETED : Objection.CONFIG_DB));
	}

	/**
	 * Resets the label to the project name, or to the no-project message when the project is
	 * missing, closed or lacks the DVT nature, then empties the tree. The project is kept in a new
	 * data container that holds no other data, so getProject still returns it, and the model is
	 * dropped. labelInfo is used directly, so this must run on the UI thread and after
	 * createViewSpecificPartControl.
	 */
	@Override
	public void clean() {
		IProject project = getProject();

		if (project == null || !project.isAccessible() || !Utils.hasDvtNature(project)) {
			labelInfo.setText(LazyTreeMessageCompositeType.NO_DVT_PROJECT_SELECTED.getMessage());
			ProjectColorUtils.setFgBg(this, null);
		} else {
			labelInfo.setText("[" + project.getName() + "]");
			ProjectColorUtils.setFgBg(this, project.getName());
		}

		if (getLazyTree() != null) {
			getLazyTree().doAction(LazyTreeAction.CLEAN, new LazyTreeActionArguments(Objection.CONFIG_DB));
		}

		dataContainer = new ViewDataContainer(project, null);
		configDBViewModel = null;
	}
	
	/**
	 * Background colouring targets the composite that holds the label. It returns null before the
	 * part control exists.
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
	
	/**
	 * The project comes from dataContainer, which clean replaces. It is null until a container has
	 * been set.
	 */
	@Override
	public IProject getProject() {
		if(dataContainer == null) {
			return null;
		}
		
		return dataContainer.getProject();
	}

	@Override
	public void setCancelActionEnabled(boolean enabled) {
		// empty for now
	}

	/**
	 * Builds a popup of four check items, one per Vlog config DB filter preference. Each item
	 * starts from its stored preference. On selection it writes the preference, syncs the toolbar
	 * filter check, and calls update with INTERPRETER_ACTION_VIEW, which redraws the current model
	 * without rebuilding it.
	 */
	class ConfigDBMenuCreateor implements IMenuCreator {

		/**
		 * Holds the last menu built by getMenu(Control); every call creates a new Menu.
		 */
		Menu fMenu;

		@Override
		public void dispose() {
			// do nothing
		}

		/**
		 * No cascading-menu form is offered; ConfigDBFilterAction.run uses the Control form.
		 */
		@Override
		public Menu getMenu(Menu parent) {
			return null;
		}

		@Override
		public Menu getMenu(Control parent) {
			fMenu = new Menu(parent);
			fMenu.setVisible(true);

			// Projects without the Vlog nature get an empty menu.
			if (!ViewsUtils.projectContainsVlogNature(getProject())) {
				return fMenu;
			}

			MenuItem filterUnused = new MenuItem(fMenu, SWT.CHECK);
			filterUnused.setText("Hide unassociated UVM Config DB Setters");
			filterUnused.setSelection(PrefConst.getConfigDBViewVlogHideUnassociatedSetters());
			filterUnused.setEnabled(true);

			filterUnused.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The new state is read from the item itself, so events from any other kind of
					// widget are ignored.
					if (!(e.widget instanceof MenuItem)) {
						return;
					}

					PrefConst.setConfigDBViewVlogHideUnassociatedSetters(((MenuItem) e.widget).getSelection());
					updateActionState();
					update(BuildEvents.INTERPRETER_ACTION_VIEW);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// A default selection is handled exactly like a plain selection, here and in
					// the three listeners below.
					widgetSelected(e);
				}

			});

			MenuItem filterChain = new MenuItem(fMenu, SWT.CHECK);
			filterChain.setText("Hide associated UVM Config DB Setters and Getters");
			filterChain.setSelection(PrefConst.getConfigDBViewVlogHideAssociatedSettersAndGetters());
			filterChain.setEnabled(true);

			filterChain.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!(e.widget instanceof MenuItem)) {
						return;
					}

					PrefConst.setConfigDBViewVlogHideAssociatedSettersAndGetters(((MenuItem) e.widget).getSelection());
					updateActionState();
					update(BuildEvents.INTERPRETER_ACTION_VIEW);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

			});

			MenuItem filterDirect = new MenuItem(fMenu, SWT.CHECK);
			filterDirect.setText("Hide unassociated UVM Config DB Getters");
			filterDirect.setSelection(PrefConst.getConfigDBViewVlogHideUnassociatedGetters());
			filterDirect.setEnabled(true);

			filterDirect.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!(e.widget instanceof MenuItem)) {
						return;
					}

					PrefConst.setConfigDBViewVlogHideUnassociatedGetters(((MenuItem) e.widget).getSelection());
					updateActionState();
					update(BuildEvents.INTERPRETER_ACTION_VIEW);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

			});

			MenuItem filterReadOnly = new MenuItem(fMenu, SWT.CHECK);
			filterReadOnly.setText("Hide UVM Config DB Setters for read only resources");
			filterReadOnly.setSelection(PrefConst.getConfigDBViewVlogHideReadOnlySetters());
			filterReadOnly.setEnabled(true);

			filterReadOnly.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!(e.widget instanceof MenuItem)) {
						return;
					}

					PrefConst.setConfigDBViewVlogHideReadOnlySetters(((MenuItem) e.widget).getSelection());
					updateActionState();
					update(BuildEvents.INTERPRETER_ACTION_VIEW);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

			});

			return fMenu;
		}

	}

	/**
	 * Once createToolBar has built the sort action, its checked state decides the sort kind;
	 * before that, the stored preference decides. Checked or true gives EXEC_SORT; otherwise the
	 * result is GROUP_SG.
	 */
	@Override
	public ConfigDBSortKind getSortKind() {
		if (configDBSortByExec != null) {
			return configDBSortByExec.isChecked() ? ConfigDBSortKind.EXEC_SORT : ConfigDBSortKind.GROUP_SG;
		}

		return PrefConst.getConfigDBViewVlogSortByExecution() ? ConfigDBSortKind.EXEC_SORT : ConfigDBSortKind.GROUP_SG;
	}

	/**
	 * The toolbar filter button shows as checked when at least one of the four hide preferences is
	 * on. For example, hiding only read-only setters gives checked, and all four off gives
	 * unchecked. filterAction is created in createToolBar, so that must have run first.
	 */
	protected void updateActionState() {
		// filter
		if (!PrefConst.getConfigDBViewVlogHideUnassociatedGetters()
				&& !PrefConst.getConfigDBViewVlogHideUnassociatedSetters()
				&& !PrefConst.getConfigDBViewVlogHideAssociatedSettersAndGetters()
				&& !PrefConst.getConfigDBViewVlogHideReadOnlySetters()) {
			filterAction.setChecked(false);
		} else {
			filterAction.setChecked(true);
		}
	}

	/**
	 * Check-box toolbar action that opens the filter popup on the view's shell.
	 */
	class ConfigDBFilterAction extends Action {

		public ConfigDBFilterAction() {
			super("Filters...", IAction.AS_CHECK_BOX);
			setDescription("Filters...");
			setToolTipText("Filters...");
			setImageDescriptor(DVTImages.FILTER);
		}

		/**
		 * JFace flips a check-box action's checked state when it is clicked, so updateActionState
		 * resets it from the preferences after the menu opens.
		 */
		@Override
		public void run() {
			new ConfigDBMenuCreateor().getMenu(getViewSite().getShell()).setVisible(true);
			updateActionState();
		}
	}

	/**
	 * Rebuilds the view toolbar from scratch with, in order, sort by execution, filters, expand
	 * all and collapse all. It creates configDBSortByExec and filterAction, which getSortKind and
	 * updateActionState depend on; when IActionBars is missing, both stay unset.
	 */
	@Override
	public void createToolBar() {
		IActionBars actionBars = getViewSite().getActionBars();
		if (actionBars == null) {
			return;
		}

		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		toolBarManager.removeAll();

		if (toolBarManager.getItems().length > 0) {
			toolBarManager.add(new Separator());
		}

		LazyTree lazyTree = getLazyTree();
		configDBSortByExec = new ConfigDBActions.ConfigDBSortByExecution(this);
		toolBarManager.add(configDBSortByExec);
		filterAction = new ConfigDBFilterAction();
		toolBarManager.add(filterAction);

		toolBarManager.add(new ExpandAllAction(lazyTree));
		toolBarManager.add(new CollapseAllAction(lazyTree));

		toolBarManager.update(true);
	}

	/**
	 * Ignores the requested class and returns the single config DB model, which may be null.
	 */
	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		return configDBViewModel;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public void selectionChanged() {
		// empty for now
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.LAZY_CONFIG_DB;
	}

	@Override
	public Objection getObjection() {
		return Objection.CONFIG_DB;
	}
	
	@Override
	public LazyConfigDBTestUtils getLazyTreeTestUtils() {
		return configDBTestUtils;
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator treeIterator) {
		// no listeners
	}

	@Override
	public boolean supportsDecorations() {
		return false;
	}
	
	/**
	 * Chooses the message shown when the tree has nothing to display, checking in priority order:
	 * a non-empty text filter (NO_DATA without a model, NO_MATCHES_FOUND with one), interpreter
	 * failure, filtered elements, an empty model, and finally a prompt to pick a verification top.
	 */
	@Override
	public String getMessageText() {
		if(getProject() != null && getProject().isAccessible() && Utils.hasDvtNature(getProject())) {
			if(!getTextFilter("default-filter").getText().isEmpty()) {
				if(configDBViewModel == null) {
					return LazyTreeMessageCompositeType.NO_DATA.getMessage();
				} else {
					return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
				}
			}
			
			// Reporting the failure also drops the model, so the failure message appears once.
			// Later calls fall through to the prompt until update builds a new model.
			if(configDBViewModel != null && configDBViewModel.hasInterpreterFailed()) {
				configDBViewModel = null;
				return LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
			}
			
			if(configDBViewModel != null && configDBViewModel.hasConfigDBFilteredElements()) {
				return LazyTreeMessageCompositeType.CONFIG_DB_FILTERED.getMessage();
			}
			
			if(configDBViewModel !=  null && configDBViewModel.isEmpty()) {
				return LazyTreeMessageCompositeType.NO_DATA.getMessage();
			}
			
			return "Select a runtime elaborated Verification Top from the UVM entry in the main menu.";
		}
		return "Select a DVT Project or file.";
	}
	
	/**
	 * treeId is not used; the selection always comes from the single lazy tree. Nothing happens
	 * without a selection or a project, and breadcrumb data is set before navigating. The cast
	 * requires currentContributor to be an IXConfigDBContributor.
	 */
	@Override
	public void gotoSelectedElement(String treeId) {
		TreePath selectedElement = getLazyTree().getSelection();
		
		if(selectedElement == null) {
			return;
		}
		
		IProject project = getProject();
		
		if(project == null) {
			return;
		}
		
		((IXConfigDBContributor) currentContributor).setBreadcrumbData(selectedElement, project);
		currentContributor.gotoElement(project, selectedElement);
	}
	
	@Override
	public String prepareText(String textFilterId, String text) {
		// no text transformation 
		return text;
	}
	
	/**
	 * Runs when the text filter changes. It refreshes the label and runs a SEARCH over the current
	 * model under the CONFIG_DB objection.
	 */
	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		updateLabelInfo();
		
		getLazyTree().doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(true, true, configDBViewModel, Objection.CONFIG_DB));
	}
	
	@Override
	public ILabelProvider getTreeLabelProvider() {
		return labelProvider;
	}
	
	/**
	 * Search segments come from the default filter; the result is null before createTextFilter has
	 * made that filter.
	 */
	@Override
	public StringMatcher[] getTreeSearchSegments() {
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		
		if(textFilterObject == null) {
			return null;
		}
		
		return textFilterObject.getSearchSegments();
	}
	
	@Override
	public boolean[] getTreeSearchStrictness() {
		// As with the search segments, the result is null until the default filter exists.
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		
		if(textFilterObject == null) {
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
		// no member names for this view
		return null;
	}
	
	/**
	 * Returns false until the default filter exists.
	 */
	@Override
	public boolean isFiltered() {
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		
		if(textFilterObject == null) {
			return false;
		}
		
		return textFilterObject.isFiltered();
	}
	
	/**
	 * Creates six column pairs in the fixed order Call, Type, Context, Applicable To, Field Name,
	 * Value; each pair is a titled header column in topTable and an untitled tree column. Their
	 * indexes 0 to 5 are recorded under the header text. Each column starts at COLUMN_SIZE percent
	 * of the tree's width; for example, a tree 800 wide gives 25 * 800 / 100 = 200 per column,
	 * 1200 in total.
	 */
	@Override
	public void createAndSyncTreeColumns(Table topTable, Tree tree, ScrolledComposite scrolledComposite) {
		// A tree that has not been laid out yet reports width 0, so 1000 is assumed instead,
		// giving 250 per column.
		int n = tree.getSize().x;
		if (n == 0)
			n = 1000;
		
		int columnIndex = 0;

		final TableColumn fCallTypeColumn = new TableColumn(topTable, SWT.LEFT);
		fCallTypeColumn.setText("Call");
		fCallTypeColumn.setWidth(COLUMN_SIZE * n / 100);
		final TreeColumn treeCallTypeColumn = new TreeColumn(tree, SWT.LEFT);
		treeCallTypeColumn.setWidth(fCallTypeColumn.getWidth());
		fColumnNamesIndexes.put("Call", columnIndex++);
		// The label provider receives each width under the same index that the matching tree
		// column has.
		labelProvider.updateColumnSize(fColumnNamesIndexes.get("Call"), fCallTypeColumn.getWidth());

		final TableColumn fTypeColumn = new TableColumn(topTable, SWT.LEFT);
		fTypeColumn.setText("Type");
		fTypeColumn.setWidth(COLUMN_SIZE * n / 100);
		final TreeColumn treeTypeColumn = new TreeColumn(tree, SWT.LEFT);
		treeTypeColumn.setWidth(fTypeColumn.getWidth());
		fColumnNamesIndexes.put("Type", columnIndex++);
		labelProvider.updateColumnSize(fColumnNamesIndexes.get("Type"), fTypeColumn.getWidth());

		final TableColumn fContextColumn = new TableColumn(topTable, SWT.LEFT);
		fContextColumn.setText("Context");
		fContextColumn.setWidth(COLUMN_SIZE * n / 100);
		final TreeColumn treeContextColumn = new TreeColumn(tree, SWT.LEFT);
		treeContextColumn.setWidth(fContextColumn.getWidth());
		fColumnNamesIndexes.put("Context", columnIndex++);
		labelProvider.updateColumnSize(fColumnNamesIndexes.get("Context"), fContextColumn.getWidth());

		final TableColumn fInstanceNameColumn = new TableColumn(topTable, SWT.LEFT);
		fInstanceNameColumn.setText("Applicable To");
		fInstanceNameColumn.setWidth(COLUMN_SIZE * n / 100);
		final TreeColumn treeInstanceNameColumn = new TreeColumn(tree, SWT.LEFT);
		treeInstanceNameColumn.setWidth(fInstanceNameColumn.getWidth());
		fColumnNamesIndexes.put("Applicable To", columnIndex++);
		labelProvider.updateColumnSize(fColumnNamesIndexes.get("Applicable To"), fInstanceNameColumn.getWidth());

		final TableColumn fFieldNameColumn = new TableColumn(topTable, SWT.LEFT);
		fFieldNameColumn.setText("Field Name");
		fFieldNameColumn.setWidth(COLUMN_SIZE * n / 100);
		final TreeColumn treeFieldNameColumn = new TreeColumn(tree, SWT.LEFT);
		treeFieldNameColumn.setWidth(fFieldNameColumn.getWidth());
		fColumnNamesIndexes.put("Field Name", columnIndex++);
		labelProvider.updateColumnSize(fColumnNamesIndexes.get("Field Name"), fFieldNameColumn.getWidth());

		final TableColumn fValueColumn = new TableColumn(topTable, SWT.LEFT);
		fValueColumn.setText("Value");
		fValueColumn.setWidth(COLUMN_SIZE * n / 100);
		final TreeColumn treeValueColumn = new TreeColumn(tree, SWT.LEFT);
		treeValueColumn.setWidth(fValueColumn.getWidth());
		fColumnNamesIndexes.put("Value", columnIndex++);
		labelProvider.updateColumnSize(fColumnNamesIndexes.get("Value"), fValueColumn.getWidth());

		// Resizing a header column sets the scrolled area's minimum width to the sum of all six
		// header widths, copies the width to the matching tree column and updates the label
		// provider. For example, widening Call from 200 to 300 with the others at 200 gives a
		// minimum of 1300.
		fCallTypeColumn.addListener(SWT.Resize, event -> {
			int n1 = fCallTypeColumn.getWidth() +fTypeColumn.getWidth()+ fContextColumn.getWidth()+ fInstanceNameColumn.getWidth() + fFieldNameColumn.getWidth() +fValueColumn.getWidth();
			scrolledComposite.setMinWidth(n1);
			treeCallTypeColumn.setWidth(fCallTypeColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get("Call"), fCallTypeColumn.getWidth());

		});
		
		// Same sync for Type; the remaining listeners differ only in the column and its key.
		fTypeColumn.addListener(SWT.Resize, event -> {
			int n1 = fCallTypeColumn.getWidth() +fTypeColumn.getWidth()+ fContextColumn.getWidth()+ fInstanceNameColumn.getWidth() + fFieldNameColumn.getWidth() +fValueColumn.getWidth();
			scrolledComposite.setMinWidth(n1);
			treeTypeColumn.setWidth(fTypeColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get("Type"), fTypeColumn.getWidth());
		});

		fContextColumn.addListener(SWT.Resize, event -> {
			int n1 = fCallTypeColumn.getWidth() +fTypeColumn.getWidth()+ fContextColumn.getWidth()+ fInstanceNameColumn.getWidth() + fFieldNameColumn.getWidth() +fValueColumn.getWidth();
			scrolledComposite.setMinWidth(n1);
			treeContextColumn.setWidth(fContextColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get("Context"), fContextColumn.getWidth());
		});

		fInstanceNameColumn.addListener(SWT.Resize, event -> {
			int n1 = fCallTypeColumn.getWidth() +fTypeColumn.getWidth()+ fContextColumn.getWidth()+ fInstanceNameColumn.getWidth() + fFieldNameColumn.getWidth() +fValueColumn.getWidth();
			scrolledComposite.setMinWidth(n1);
			treeInstanceNameColumn.setWidth(fInstanceNameColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get("Applicable To"), fInstanceNameColumn.getWidth());
		});

		fFieldNameColumn.addListener(SWT.Resize, event -> {
			int n1 = fCallTypeColumn.getWidth() +fTypeColumn.getWidth()+ fContextColumn.getWidth()+ fInstanceNameColumn.getWidth() + fFieldNameColumn.getWidth() +fValueColumn.getWidth();
			scrolledComposite.setMinWidth(n1);
			treeFieldNameColumn.setWidth(fFieldNameColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get("Field Name"), fFieldNameColumn.getWidth());
		});

		fValueColumn.addListener(SWT.Resize, event -> {
			int n1 = fCallTypeColumn.getWidth() +fTypeColumn.getWidth()+ fContextColumn.getWidth()+ fInstanceNameColumn.getWidth() + fFieldNameColumn.getWidth() +fValueColumn.getWidth();
			scrolledComposite.setMinWidth(n1);
			treeValueColumn.setWidth(fValueColumn.getWidth());
			labelProvider.updateColumnSize(fColumnNamesIndexes.get("Value"), fValueColumn.getWidth());
		});
	}

	/**
	 * Parent composite passed to createViewSpecificPartControl; it is null before that call.
	 */
	public Composite getControlParent() {
		return controlParent;
	}

	/**
	 * Builds the view: a vertical sash holding the label area and a horizontal sash, and inside
	 * that sash the text filter and the lazy tree. The lazy tree is set on the view before any
	 * widgets are created.
	 */
	@Override
	protected void createViewSpecificPartControl(Composite parent) {
		controlParent = parent;

		LazyTree lazyTree = new LazyTree(this);
		setLazyTree(lazyTree);

		childComposite = new Composite(parent, SWT.NONE);
		childComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		childComposite.setLayout(DVTLazyViewUtils.LAYOUT);

		final SashForm mainSashForm = new SashForm(childComposite, SWT.VERTICAL);
		mainSashForm.setLayout(DVTLazyViewUtils.LAYOUT);
		mainSashForm.setFont(childComposite.getFont());
		mainSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Composite fUpperSashFormComposite = new Composite(mainSashForm, SWT.NONE);
		fUpperSashFormComposite.setLayout(DVTLazyViewUtils.LAYOUT);
		fUpperSashFormComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Composite labelComposite = new Composite(fUpperSashFormComposite, SWT.NONE);
		GridLayout labelLayout = new GridLayout(1, false);
		labelComposite.setLayout(labelLayout);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		labelInfo = new Label(labelComposite, SWT.LEFT);
		labelInfo.setFont(labelComposite.getFont());
		labelInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Posted asynchronously, so the label text is filled in after this method returns.
		updateLabelInfo();

		final SashForm upperSashForm = new SashForm(fUpperSashFormComposite, SWT.HORIZONTAL);
		upperSashForm.setLayout(DVTLazyViewUtils.TWO_PART_LAYOUT);
		upperSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		sashChildTree = new Composite(upperSashForm, SWT.NONE);
		sashChildTree.setLayout(DVTLazyViewUtils.LAYOUT);
		sashChildTree.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The filter is created before the tree is installed, so getTextFilterObject can return it
		// on the next line and it can become the tree's search bar.
		createTextFilter("default-filter", sashChildTree, "default-tree", false);

		filter = getTextFilterObject("default-filter");
		filter.setTextFilterMessage(SEARCH_BY);

		lazyTree.setSearchBar(filter);
		lazyTree.setLabelProvider(getLabelProvider(), false);
		lazyTree.install(sashChildTree);

		Tree fTree = lazyTree.getTree();
		// The tree's own header stays hidden; the column titles are shown in the separate header
		// table that createAndSyncTreeColumns fills.
		fTree.setHeaderVisible(false);

		// add common listeners
		addSelectionChangedListener(InspectViewSelectionListener.getInstance());

		// Add key listener to the tree
		fTree.addKeyListener(getKeyListener("default-filter", "default-tree"));
	}
	
	/**
	 * Adds the two copy actions only when the selection is a config DB set or get call. A
	 * selection whose element is itself a TreePath is unwrapped one level.
	 */
	@Override
	protected void createCustomContextMenu(IMenuManager manager) {
		TreePath selection = getLazyTree().getSelection();

		if (selection == null) {
			return;
		}

		Object selectedElement = selection.getElement();

		if (selectedElement instanceof TreePath) {
			selectedElement = ((TreePath) selectedElement).getElement();
		}

		if (!(selectedElement instanceof IDVTElementWrapper)) {
			return;
		}

		Object rfElement = ((IDVTElementWrapper) selectedElement).getRfElement();

		if (!(rfElement instanceof IXXVMConfigDBSetGetCallInfo)) {
			return;
		}

		manager.add(new Separator());

		// The boolean argument chooses between the two ConfigDBCopyInstanceFieldName variants, and
		// both are added.
		manager.add(new ConfigDBActions.ConfigDBCopyInstanceFieldName(getLazyTree().getTree(), true));
		manager.add(new ConfigDBActions.ConfigDBCopyInstanceFieldName(getLazyTree().getTree(), false));

	}

	/**
	 * Reveals a config DB call requested from elsewhere. Requests for an associated setter or
	 * associated getters go to the contributor's computeAssociatedReveal. Other types are looked
	 * up as a tree path: null means not found and TOP_DUMMY_TREE_PATH means hidden by the view
	 * filters, and each case is reported in a dialog.
	 */
	@Override
	public void revealInView(GoToInfo rfCall, IRfNamedElement rfField) {
		if (!(rfCall instanceof XViewsUtils.GoToInfoWithRevealType))
			return;

		ConfigDBRevealType type = ((XViewsUtils.GoToInfoWithRevealType) rfCall).getType();

		if ((type == ConfigDBRevealType.REVEAL_ASSOCIATED_SETTER_FOR_GETTER)
				|| (type == ConfigDBRevealType.REVEAL_ASSOCIATED_GETTERS_FOR_SETTER)) {
			getViewContributor().computeAssociatedReveal((XViewsUtils.GoToInfoWithRevealType) rfCall, this);
			return;
		}

		// Any type other than REVEAL_GETTER is called a setter in the dialogs.
		String callType = type == ConfigDBRevealType.REVEAL_GETTER ? "getter" : "setter";

		TreePath treePath = getViewContributor().createTreePath(rfCall, this, rfField);

		if (treePath == null) {
			ViewsUtils.popOKDialog(SWT.ICON_INFORMATION, "Config DB",
					"The selected " + callType + " was not found in the Config DB View!");
			return;
		}

		if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
			ViewsUtils.popOKDialog(SWT.ICON_INFORMATION, "Config DB",
					"The associated " + callType + " is filtered from Config DB View.\n"
							+ "Please deactivate the view filters.");
			return;
		}

		// A new model replaces the current one before REVEAL_IN_VIEW runs on the lazy tree.
		this.configDBViewModel = new ConfigDBViewModel(getProject(), this, labelProvider, false);
		getLazyTree().doAction(LazyTreeAction.REVEAL_IN_VIEW, new LazyTreeRevealInViewActionArguments(treePath, false, getObjection()));
	}
	
	/**
	 * Default text filter object, set in createViewSpecificPartControl and null before it.
	 */
	public TextFilterObject getFilter() {
		return filter;
	}
	
}
