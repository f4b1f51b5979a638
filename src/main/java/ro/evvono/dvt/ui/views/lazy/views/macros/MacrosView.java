/*
 * Builds an Eclipse view that lists a project's macros in a lazy tree, with a name filter, a
 * header line showing counts, and a toolbar filter menu. createViewSpecificPartControl stacks the
 * header row (filter indicator and info label), the text filter and the tree, and createToolBar
 * adds cancel, filters, expand and collapse actions. update builds a new MacrosModel when needed
 * and asks the LazyTree to refresh its view. The model's state listener refreshes the header when
 * computing ends. The header refresh caches counts in the public nof fields, and the filter menu
 * reads them to decide which hide options to offer. Each option stores a preference and calls
 * update(null), which builds a new model.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEvent;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEventType;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyTable;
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
import ro.evvono.dvt.ui.views.lazy.views.ExpandAllAction;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * Implements IDVTLazyTable so the LazyTree can ask this view for its model, label provider, search
 * segments, empty-tree messages and column layout.
 */
public class MacrosView extends MacrosViewCommon implements IDVTLazyTable {

	/**
	 * Message set on the "default-filter" text filter when the part control is created.
	 */
	public static final String FILTER_BY_NAME = "Filter by: name";
	/**
	 * Label proxy over IMacrosViewContributor contributions for the "default-tree" id;
	 * getLabelProvider recreates it if it is null, while getTreeLabelProvider returns the field as
	 * it is.
	 */
	DVTLabelProviderProxy<IMacrosViewContributor> labelProvider = new DVTLabelProviderProxy<IMacrosViewContributor>(
				IMacrosViewContributor.class, "default-tree"); //$NON-NLS-1$

	/**
	 * Test helper bound to this view and handed out by getLazyTreeTestUtils.
	 */
	private final MacrosViewTestUtils lazyTreeTestUtils = new MacrosViewTestUtils(this);

	private Composite controlParent;
	private Label contentFiltersLabel;
	private Label labelInfo;
	private FilterAction filtersAction;
	private Action cancelAction;
	/**
	 * Current model: null before the first update and after clean, and replaced whenever update
	 * asks for a reset.
	 */
	private MacrosModel lazyMacrosModel;

	/**
	 * Counts copied from the model by updateLabelInfo, but only when no search text is active;
	 * they stay 0 until the first such refresh. MacrosViewMenuCreator uses them to decide which
	 * hide items exist and to label them.
	 */
	public int nofReplMacro;
	public int nofConfigUndefMacro;
	public int nofConfigDefinedMacro;
	public int nofIfndefGuard;
	/**
	 * Sticky flag: update resets it to false, and updateLabelInfo only ORs into it, so once it is
	 * set it stays true until the next update. It drives the enabled state and icon of
	 * contentFiltersLabel.
	 */
	private boolean hasGUIFilteredElements;

	/**
	 * Sticky in the same way as hasGUIFilteredElements, but for elements hidden while a search is
	 * active.
	 */
	private boolean hasSearchedElementFiltered;
	/**
	 * The enabled and disabled icons are swapped only on Eclipse 4.19 or later; older platforms
	 * show the enabled icon and rely on setEnabled alone.
	 */
	private Image contentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);
	private Image contentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);
	/**
	 * Set by the model's state listener on cancellation and cleared when computing is done.
	 * getMessageText also clears it after reporting SEARCH_CANCELED, so that message appears once.
	 */
	protected boolean modelComputingCanceled;

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public void update(final BuildEvents updateEvent) {
		// Without an accessible project, the view is cleaned and no model is built.
		IProject project = getProject();
		if (project == null || !project.isAccessible()) {
			clean();
			return;
		}
		final LazyTree lazyTree = this.getLazyTree();
		// Before the part control exists there is no tree to feed, so nothing is done.
		if (lazyTree == null) {
			return;
		}
		// A null event resets selection, model and scroll top. INCREMENTAL_BUILD builds a new
		// model but keeps selection and top. Any other event outside the list keeps the current
		// model and still resets the top.
		boolean resetSelection = updateEvent == null;
		boolean resetModel = updateEvent == null
					|| updateEvent == BuildEvents.FULL_BUILD
					|| updateEvent == BuildEvents.INCREMENTAL_BUILD
					|| updateEvent == BuildEvents.GUI_FILTERS_PROJECT
					|| updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE
					;
		boolean resetTop = updateEvent == null || updateEvent != BuildEvents.INCREMENTAL_BUILD;

		// Both flags restart at false so the header reflects only the results of the coming model.
		this.hasGUIFilteredElements = false;
		this.hasSearchedElementFiltered = false;
		ProjectColorUtils.setFgBg(this, getProject().getName());

		// A new model is made when none exists or a reset is asked for; otherwise the existing
		// model is reused and only the tree update below runs.
		if (this.lazyMacrosModel == null || resetSelection || resetModel) {
			if (this.lazyMacrosModel != null) {
				// Listeners are detached from the old model so that late events from it can no
				// longer change this view's flags or header.
				this.lazyMacrosModel.clearStateListeners();
			}
			// use new model
			this.lazyMacrosModel = new MacrosModel(this.getProject(), (DVTBaseLabelProvider) this.getLabelProvider(), this);
			// add state listener to track cancellation and refresh the macro counts label
			this.lazyMacrosModel.addStateListener((DVTModelEvent event) -> {
				// Cancellation is recorded so getMessageText can report a canceled search.
				if (event.getEventType() == DVTModelEventType.MODEL_COMPUTING_CANCELED) {
					modelComputingCanceled = true;
				}
				// On completion the header is refreshed (asynchronously) with the new counts.
				if (event.getEventType() == DVTModelEventType.MODEL_COMPUTING_DONE) {
					modelComputingCanceled = false;
					updateLabelInfo(labelInfo);
				}
			});
		}

		// The tree rebuilds its view from the model, using the reset flags computed above and the
		// MACROS objection.
		lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, new LazyTreeUpdateViewActionArguments(this,
					this.lazyMacrosModel, resetSelection, resetTop, false, Objection.MACROS));

	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public void clean() {
		try {
			IProject project = getProject();
			// There are three no-project cases: null, inaccessible, or lacking the DVT nature.
			// Each shows the no-project message, removes project colors and disables the
			// indicator. Otherwise the header shows just "[name]" without counts.
			if (project == null || !project.isAccessible() || !Utils.hasDvtNature(project)) {
				labelInfo.setText(LazyTreeMessageCompositeType.NO_DVT_PROJECT_SELECTED.getMessage());
				ProjectColorUtils.setFgBg(this, null);
				this.contentFiltersLabel.setEnabled(false);
			} else {
				String labelText = "[" + project.getName() + "]";
				labelInfo.setText(labelText);
				ProjectColorUtils.setFgBg(this, project.getName());
				if (EclipseUtils.isAtLeastEclipse419()) {
					// The icon follows hasGUIFilteredElements as left by the previous run, since
					// clean does not reset it.
					this.contentFiltersLabel.setImage(hasGUIFilteredElements ? contentFiltersEnabledIcon : contentFiltersDisabledIcon);
				}
				this.contentFiltersLabel.setEnabled(hasGUIFilteredElements);
			}
			if (getLazyTree() != null) {
				getLazyTree().doAction(LazyTreeAction.CLEAN, new LazyTreeActionArguments(Objection.MACROS));
			}
			// Elements and listeners are cleared before the reference is dropped, so the discarded
			// model no longer calls back into this view.
			if (this.lazyMacrosModel != null) {
				this.lazyMacrosModel.clearElements();
				this.lazyMacrosModel.clearStateListeners();
			}
			this.lazyMacrosModel = null;
		} finally {
			// In test mode the MACRO_LABEL objection is cleared on every path, including when the
			// steps above throw.
			if (TestHelper.isTestMode()) {
				ObjectionManager.getInstance().clear(Objection.MACRO_LABEL);
			}
		}

	}

	// ----------------------------------------------------------------------------------------------------------------------
	private void updateLabelInfo(final Label label) {
		// asyncExec runs the body later on the display's UI thread, so the label may have been
		// disposed by then and is checked first.
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				try {
					if (label == null || label.isDisposed()) {
						return;
					}
					IProject project = getProject();
					if (project == null || !project.isAccessible()) {
						label.setText("[no DVT Project or file selected]"); //$NON-NLS-1$
						return;
					}
					// For example, with 120 macros of which 100 pass the filters, the text becomes
					// "[proj][100/120" followed by the unit from ViewsUtils.getUnitName and "]".
					// With 120 of 120 it shows only the total.
					String labelText = "[" + project.getName() + "]";
					StringMatcher[] searchSegments = getTreeSearchSegments();

					// update when not searching...
					if (searchSegments.length == 0 && lazyMacrosModel != null) {
						nofReplMacro = lazyMacrosModel.getNofReplMacro();
						nofConfigUndefMacro = lazyMacrosModel.getNofConfigUndefMacro();
						nofConfigDefinedMacro = lazyMacrosModel.getNofConfigDefinedMacro();
						nofIfndefGuard = lazyMacrosModel.getNofIfndefGuard();
						int fNofMacroTotal = lazyMacrosModel.getNofMacroTotal();
						int fNofNotFilteredTotal = lazyMacrosModel.getNofNotFilteredTotal();
						labelText += "["
									+ ((fNofNotFilteredTotal != fNofMacroTotal) ? fNofNotFilteredTotal + "/" + fNofMacroTotal
									: fNofMacroTotal)
									+ ViewsUtils.getUnitName("macro", fNofMacroTotal, " ", "")
									+ "]";
					}

					// Values are ORed in, so the flags can only rise between updates.
					hasGUIFilteredElements = hasGUIFilteredElements || (lazyMacrosModel != null && lazyMacrosModel.hasGUIFilteredElements());
					hasSearchedElementFiltered = hasSearchedElementFiltered
								|| (lazyMacrosModel != null && lazyMacrosModel.hasSearchedElementFiltered());

					if (EclipseUtils.isAtLeastEclipse419()) {
						contentFiltersLabel.setImage(hasGUIFilteredElements ? contentFiltersEnabledIcon : contentFiltersDisabledIcon);
					}
					contentFiltersLabel.setEnabled(hasGUIFilteredElements);
					labelInfo.setText(labelText);
				} finally {
					// Test-mode objection release, the same as in clean, and also done when the
					// refresh returns early.
					if (TestHelper.isTestMode()) {
						ObjectionManager.getInstance().clear(Objection.MACRO_LABEL);
					}
				}
			}
		});
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public Control getControlToColorBg() {
		// The background color goes to the header composite that holds the info label and the
		// indicator.
		return ((Control) labelInfo).getParent();
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public Control getControlToColorFg() {
		return (Control) labelInfo;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public void setCancelActionEnabled(boolean enabled) {
		// cancelAction exists only after createToolBar has run.
		cancelAction.setEnabled(enabled);
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public void createToolBar() {
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager manager = bars.getToolBarManager();

		// cleanup old toolbar
		manager.removeAll();
		if (manager.getItems().length > 0) {
			manager.add(new Separator());
		}
		// Cancels the tree's running operations and disables itself. It starts disabled and is
		// turned on through setCancelActionEnabled.
		cancelAction = new Action("", DVTImages.STOP_CURRENT_BUILD_PROCESS) {
			@Override
			public void run() {
				getLazyTree().cancelOperations();
				this.setEnabled(false);
			}
		};
		cancelAction.setEnabled(false);
		cancelAction.setToolTipText("Cancel Current Operation");
		manager.add(cancelAction);

		manager.add(new Separator());

		// Kept in a field because updateActionState sets its checked state.
		filtersAction = new FilterAction();

		final LazyTree lazyTree = this.getLazyTree();
		manager.add(new Separator());
		manager.add(filtersAction);
		manager.add(new Separator());
		manager.add(new ExpandAllAction(lazyTree));
		manager.add(new CollapseAllAction(lazyTree));
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelInterface) {
		if (modelInterface == null) {
			return null;
		}
		// Matches only the IModel class itself; any other interface, including subinterfaces, gets
		// null.
		if (modelInterface == IModel.class) {
			return this.lazyMacrosModel;
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public ILabelProvider getLabelProvider() {
		if (this.labelProvider == null) {
			this.labelProvider = new DVTLabelProviderProxy<IMacrosViewContributor>(IMacrosViewContributor.class, "default-tree"); //$NON-NLS-1$
		}
		return this.labelProvider;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.LAZY_MACROS;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public Objection getObjection() {
		return Objection.MACROS;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public void gotoSelectedElement(String treeId) {
		Object selectedElement = this.getSelectedElement();
		if (selectedElement == null) {
			return;
		}
		// Navigation is delegated to RfMixedLangManager for the current project.
		RfMixedLangManager.getInstance().gotoElement(this.getProject(), selectedElement);
	}

	// ----------------------------------------------------------------------------------------------------------------------
	private Object getSelectedElement() {
		TreePath seletedItem = this.getLazyTree().getSelection();
		if (seletedItem == null) {
			return null;
		}
		Object element = seletedItem.getElement();
		if (element == null) {
			return null;
		}
		// Only IRfNamedElement or CDTMacroWrapper nodes can be navigated to; any other node yields
		// null, so gotoSelectedElement does nothing.
		if (element instanceof IRfNamedElement || element instanceof CDTMacroWrapper) {
			return seletedItem.getElement();
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public String prepareText(String textFilterId, String text) {
		// Filter text is used unchanged for every filter id.
		return text;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		// The header is refreshed first (asynchronously), then the tree runs a search over the
		// current model.
		updateLabelInfo(labelInfo);
		LazyTree lazyTree = this.getLazyTree();
		lazyTree.doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(
					true,
					true,
					this.lazyMacrosModel,
					Objection.MACROS));
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public Text getTextFilter(String textFilterId) {
		TextFilterObject txtFilter = getTextFilterObject(textFilterId);
		if (txtFilter == null) {
			return null;
		}
		Text txt = txtFilter.getTextFilter();
		// A disposed widget is reported as null, the same as an unknown filter id.
		if (txt.isDisposed()) {
			return null;
		}
		return txt;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public ILabelProvider getTreeLabelProvider() {
		return labelProvider;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public StringMatcher[] getTreeSearchSegments() {
		// All search getters read the "default-filter" created in createViewSpecificPartControl
		// and return null or false before it exists.
		TextFilterObject filterObj = getTextFilterObject("default-filter");
		if (filterObj == null) {
			return null;
		}
		return filterObj.getSearchSegments();
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean[] getTreeSearchStrictness() {
		TextFilterObject filterObj = getTextFilterObject("default-filter");
		if (filterObj == null) {
			return null;
		}
		return filterObj.getSearchTextStrictness();
	}

	// ----------------------------------------------------------------------------------------------------------------------
	public StringMatcher getStringMatcher(String textFilterId) {
		TextFilterObject filterObj = getTextFilterObject(textFilterId);
		if (filterObj == null) {
			return null;
		}
		return filterObj.getStringMatcher();
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean isFiltered() {
		TextFilterObject filterObj = getTextFilterObject("default-filter");
		if (filterObj == null) {
			return false;
		}
		return filterObj.isFiltered();
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public MacrosViewTestUtils getLazyTreeTestUtils() {
		return lazyTreeTestUtils;
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	public String getMessageText() {
		// Messages are checked in priority order. With search text: no model gives NO_DATA, then
		// canceled, then search hits hidden by filters, else NO_MATCHES_FOUND. Without search
		// text: macro filters, then GUI filters, else NO_DATA.
		if (getProject() == null || !getProject().isAccessible() || !Utils.hasDvtNature(getProject())) {
			return "Select a DVT Project or file.";
		}
		if (!getTextFilter("default-filter").getText().isEmpty()) {
			if (this.lazyMacrosModel == null) {
				return LazyTreeMessageCompositeType.NO_DATA.getMessage();
			}
			if (this.modelComputingCanceled) {
				// Reset here so the canceled message is shown only once.
				modelComputingCanceled = false;
				return LazyTreeMessageCompositeType.SEARCH_CANCELED.getMessage();
			}
			if (this.lazyMacrosModel.hasSearchedElementFiltered()) {
				return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
			}
			return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
		}
		if (this.lazyMacrosModel != null && this.lazyMacrosModel.hasMacrosFilteredElements()) {
			return LazyTreeMessageCompositeType.MACROS_FILTERED.getMessage();
		}
		if (this.lazyMacrosModel != null && this.lazyMacrosModel.hasGUIFilteredElements()) {
			return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
		}
		return LazyTreeMessageCompositeType.NO_DATA.getMessage();
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void createViewSpecificPartControl(Composite parent) {
		this.controlParent = parent;

		// The tree is registered first; install(parent) below adds its widgets after the header
		// and the filter, so they stack in that order.
		final LazyTree lazyTree = new LazyTree(this);
		setLazyTree(lazyTree);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gridData);
		// A single-column grid with no margins or spacing stacks the header, the filter and the
		// tree edge to edge.
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		Composite tblInfoAndFilter = new Composite(parent, SWT.NONE);
		// The header has two columns (indicator and info label) with 5-pixel margins; it grows
		// horizontally but not vertically.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).applyTo(tblInfoAndFilter);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(tblInfoAndFilter);

		contentFiltersLabel = new Label(tblInfoAndFilter, SWT.NONE);
		if (EclipseUtils.isAtLeastEclipse419()) {
			contentFiltersLabel.setImage(hasGUIFilteredElements ? this.contentFiltersEnabledIcon : this.contentFiltersDisabledIcon);
		} else {
			contentFiltersLabel.setImage(this.contentFiltersEnabledIcon);
		}
		contentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		contentFiltersLabel.setToolTipText("Content Filters matched!");
		contentFiltersLabel.setEnabled(hasGUIFilteredElements);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).grab(false, false).applyTo(contentFiltersLabel);

		labelInfo = new Label(tblInfoAndFilter, SWT.LEFT);
		labelInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The filter id "default-filter" is tied to the tree id "default-tree"; the search getters
		// and the key listener below use the same ids.
		createTextFilter("default-filter", parent, "default-tree", false);
		TextFilterObject filter = getTextFilterObject("default-filter");
		filter.setTextFilterMessage(FILTER_BY_NAME);

		// Linking the filter lets the tree take its search input from it.
		lazyTree.setSearchBar(filter);
		lazyTree.setLabelProvider(getLabelProvider(), false);
		lazyTree.install(parent);
		Tree fTree = lazyTree.getTree();
		fTree.setHeaderVisible(false);

		// Selection changes are forwarded to the shared inspect listener.
		InspectViewSelectionListener inspectViewSelectionListener = InspectViewSelectionListener.getInstance();
		this.addSelectionChangedListener(inspectViewSelectionListener);
		// Keys pressed in the tree go to the default filter's key listener.
		fTree.addKeyListener(getKeyListener("default-filter", "default-tree"));
	}

	// ----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void createCustomContextMenu(IMenuManager manager) {
	}

	// ----------------------------------------------------------------------------------------------------------------------
	class FilterAction extends Action {

		/**
		 * Check-box style. The check mark shows whether any hide preference is on, not whether the
		 * menu is open.
		 */
		public FilterAction() {
			super("Filters...", IAction.AS_CHECK_BOX);
			setDescription("Filters...");
			setToolTipText("Filters...");
			setImageDescriptor(DVTImages.FILTER);
		}

		// ----------------------------------------------------------------------------------------------------------------------
		@Override
		public void run() {
			// Each run builds a fresh menu from the current counts and shows it. The check mark is
			// then synced with the preferences, since running a check-box action toggles it.
			Menu fMenu = new MacrosViewMenuCreator().getMenu(getViewSite().getShell());
			fMenu.setVisible(true);
			updateActionState();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------
	class MacrosViewMenuCreator implements IMenuCreator {
		Menu fMenu;

		@Override
		public Menu getMenu(Menu parent) {
			// The cascading form returns null; only the Control form builds a menu.
			return null;
		}

		// ----------------------------------------------------------------------------------------------------------------------
		@Override
		public Menu getMenu(Control parent) {
			fMenu = new Menu(parent);
			fMenu.setVisible(true);
			// Items are added only when ViewsUtils.projectContainsVlogNature is true; otherwise an
			// empty menu is returned.
			if (ViewsUtils.projectContainsVlogNature(getProject())) {
				MenuItem mi;
				// An item appears only when its count is above 0. For example, with nofIfndefGuard
				// at 3 the item reads "[3]", with its check taken from the stored preference.
				if (nofIfndefGuard > 0) {
					mi = new MenuItem(fMenu, SWT.CHECK);
					mi.setText("Hide SystemVerilog `ifndef guard defines [" + nofIfndefGuard + "]");
					mi.setSelection(PrefConst.getMacrosViewVlogdtHideIfndefGuardsLazy());
					mi.setEnabled(true);

					mi.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							if (!(e.widget instanceof MenuItem)) {
								return;
							}
							// Stores the choice, syncs the toolbar check, then update(null) builds
							// a new model and resets selection and top.
							PrefConst.setMacrosViewVlogdtHideIfndefGuardsLazy(((MenuItem) e.widget).getSelection());
							updateActionState();
							update(null);
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							// Default selection is handled the same as a normal selection.
							widgetSelected(e);
						}
					});
				}

				// Same pattern for the undefined-config count and its preference.
				if (nofConfigUndefMacro > 0) {
					mi = new MenuItem(fMenu, SWT.CHECK);
					mi.setText("Hide SystemVerilog `if(n)def controls [" + nofConfigUndefMacro + "]");
					mi.setSelection(PrefConst.getMacrosViewVlogdtHideConfigUnDefinedLazy());
					mi.setEnabled(true);

					mi.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							if (!(e.widget instanceof MenuItem)) {
								return;
							}
							PrefConst.setMacrosViewVlogdtHideConfigUnDefinedLazy(((MenuItem) e.widget).getSelection());
							updateActionState();
							update(null);
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
				}

				// Same pattern for the replacement-macro count and its preference.
				if (nofReplMacro > 0) {
					mi = new MenuItem(fMenu, SWT.CHECK);
					mi.setText("Hide SystemVerilog defines [" + nofReplMacro + "]");
					mi.setSelection(PrefConst.getMacrosViewVlogdtHideReplacementLazy());
					mi.setEnabled(true);

					mi.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							if (!(e.widget instanceof MenuItem)) {
								return;
							}
							PrefConst.setMacrosViewVlogdtHideHasReplacementLazy(((MenuItem) e.widget).getSelection());
							updateActionState();
							update(null);
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
				}

			}
			return fMenu;
		}

		// ----------------------------------------------------------------------------------------------------------------------
		@Override
		public void dispose() {
			// Only the most recently built menu is disposed.
			if (this.fMenu != null) {
				this.fMenu.dispose();
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------
	protected void updateActionState() {
		// Checked if any one of the three hide preferences is on; for example, hiding only guards
		// still checks the action.
		if (PrefConst.getMacrosViewVlogdtHideConfigUnDefinedLazy()
					|| PrefConst.getMacrosViewVlogdtHideReplacementLazy()
					|| PrefConst.getMacrosViewVlogdtHideIfndefGuardsLazy()
					) {
			filtersAction.setChecked(true);
		} else {
			filtersAction.setChecked(false);
		}
	}

	public Control getControlParent() {
		return controlParent;
	}

	public Label getInfoLabel() {
		return labelInfo;
	}

	public Label getContentFilteredIndication() {
		return contentFiltersLabel;
	}

	public List<Object> getTestRoots() {
		// Returns an empty list when no model exists.
		return lazyMacrosModel == null ? Collections.emptyList() : lazyMacrosModel.testGetRoots();
	}

	@Override
	public int getViewColumnCount() {
		// Matches the four columns created in createAndSyncTreeColumns.
		return 4;
	}

	// ----------------------------------------------------------------------------------------------------------------------

	@Override
	public void createAndSyncTreeColumns(Table topTable, Tree tree,	ScrolledComposite scrolledModelComposite) {
		// Widths are percentages of the tree width, with 1000 used when the tree is not yet sized.
		// At 1000 the columns get 650, 450, 200 and 100 pixels.
		int width = tree.getSize().x;
		if (width == 0) {
			width = 1000;
		}
		// Each header column in topTable has a matching tree column with the same width, so the
		// header and cells line up.
		TableColumn colName = new TableColumn(topTable, SWT.LEFT);
		colName.setText("Name");
		colName.setWidth(width * 65 / 100);
		TreeColumn treeColName = new TreeColumn(tree, SWT.LEFT);
		treeColName.setWidth(colName.getWidth());
		TableColumn colValue = new TableColumn(topTable, SWT.LEFT);
		colValue.setText("Value");
		colValue.setWidth(width * 45 / 100);
		TreeColumn treeColValue = new TreeColumn(tree, SWT.LEFT);
		treeColValue.setWidth(colValue.getWidth());
		TableColumn colFile = new TableColumn(topTable, SWT.LEFT);
		colFile.setText("Source File");
		colFile.setWidth(width * 20 / 100);
		TreeColumn treeColFile = new TreeColumn(tree, SWT.LEFT);
		treeColFile.setWidth(colFile.getWidth());
		TableColumn colLine = new TableColumn(topTable, SWT.LEFT);
		colLine.setText("Line");
		colLine.setWidth(width * 10 / 100);
		TreeColumn treeColLine = new TreeColumn(tree, SWT.LEFT);
		treeColLine.setWidth(colLine.getWidth());

		// On each resize, the scroll minimum width becomes the sum of the four header widths, and
		// the resized width is copied to its tree column. For example, 650+450+200+100 gives 1400.
		colName.addListener(SWT.Resize, (Event event) -> {
					int totalSize = colName.getWidth() + colValue.getWidth() + colFile.getWidth() + colLine.getWidth();
					scrolledModelComposite.setMinWidth(totalSize);
					treeColName.setWidth(colName.getWidth());
		});
		colValue.addListener(SWT.Resize, (Event event) -> {
					int totalSize = colName.getWidth() + colValue.getWidth() + colFile.getWidth() + colLine.getWidth();
					scrolledModelComposite.setMinWidth(totalSize);
					treeColValue.setWidth(colValue.getWidth());
		});
		colFile.addListener(SWT.Resize, (Event event) -> {
					int totalSize = colName.getWidth() + colValue.getWidth() + colFile.getWidth() + colLine.getWidth();
					scrolledModelComposite.setMinWidth(totalSize);
					treeColFile.setWidth(colFile.getWidth());
		});
		colLine.addListener(SWT.Resize, (Event event) -> {
					int totalSize = colName.getWidth() + colValue.getWidth() + colFile.getWidth() + colLine.getWidth();
					scrolledModelComposite.setMinWidth(totalSize);
					treeColLine.setWidth(colLine.getWidth());
		});

	}
	/**
	 * Does nothing for an unknown filter id.
	 */
	protected void setTextFilterMessage(String filterId, String message) {
		TextFilterObject textFilter = getTextFilterObject(filterId);
		if (textFilter == null) return;
		textFilter.setTextFilterMessage(message);
	}
	// ----------------------------------------------------------------------------------------------------------------------
}
