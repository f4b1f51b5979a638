/*
 * Shows register blocks in a lazy tree with five table columns (Name, Address, Rights, Sequencer,
 * Comment), together with a text filter, two combos for address radix and display mode, and an
 * inspect panel. The inspect panel stacks either an inspect component or a bit-field browser
 * diagram. Most refreshes go through update(BuildEvents). That method normalizes the event, picks
 * a contributor, rebuilds or reuses registersViewModel and hands an UPDATE_VIEW action to the lazy
 * tree. Combo edits, the XVM-ready broadcast and the test actions all call update, while tree
 * selections drive fireSelectionChanged, which fills the inspect panel.
 * createViewSpecificPartControl must run before update, clean or the combo accessors, because they
 * read labelInfo, the combos and the lazy tree it creates.
 */
package ro.evvono.dvt.ui.views.registers;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.bitfield.BitFieldFactory;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IXvmFactoryInitListener;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IDVTDynamicTableLayout;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.inspect.InspectViewBrowserComponent;
import ro.evvono.dvt.ui.views.inspect.InspectViewComponent;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEvent;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEventType;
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

public class RegistersView extends RegistersViewCommon
                implements IXvmFactoryInitListener, IDVTLazyTable, IDVTDynamicTableLayout {
    /**
     * Header texts for table columns 0 to 4, installed in this order by createAndSyncTreeColumns.
     */
    private static final String COMMENT = "Comment";
	private static final String SEQUENCER = "Sequencer";
	private static final String RIGHTS = "Rights";
	private static final String ADDRESS = "Address";
	private static final String NAME = "Name";
	
	/**
	 * Runnable that copies a table column's width into the label provider slot for columnIndex;
	 * the width is read when run executes, not when the listener is built, so each run reflects
	 * the column's current size.
	 */
	public static class DVTRegistersViewLabelProviderListener implements Runnable{
		private final DVTXInterpreterViewsLabelProvider labelProvider;
		private final TableColumn tableColumn;
		private final int columnIndex;
		
		public DVTRegistersViewLabelProviderListener(DVTXInterpreterViewsLabelProvider labelProvider, TableColumn tc, int columnIndex) {
			this.labelProvider = labelProvider;
			this.tableColumn = tc;
			this.columnIndex = columnIndex;
		}
		@Override
		public void run() {
			labelProvider.updateColumnSize(columnIndex, tableColumn.getWidth());
		}
	}

	/**
	 * Holds the project name or message shown above the tree; stays null until the part control is
	 * created, which is why getControlToColorBg checks for null.
	 */
	private Label labelInfo;

    private Composite controlParent;

    private Composite childComposite;

    /**
     * Percentage of the tree width given to each visible column, so five columns at 25 each ask
     * for 125 percent of the measured width.
     */
    private static final int COLUMN_SIZE = 25;

    private static final String FILTER_BY_HIERARCHICAL_NAME_OR_ADDRESS = "Filter by: hierarchical name";

	/**
	 * Created in createToolBar; while it is null, getSortKind falls back to the stored preference.
	 */
	private Action sortByAddressAction;

	/**
	 * Detaches the contributor's state listeners and drops cached columns before the superclass
	 * disposes the widgets.
	 */
	@Override
    public void dispose() {
        if (currentContributor != null) {
            currentContributor.clearStateListeners();
        }

        tableColumns.clear();

        super.dispose();
    }

    private LazyRegisterTestUtils registerTestUtils = new LazyRegisterTestUtils(this);

    private Composite sashChildTree;

    private Combo fAddressBaseValueCombo;

    private Combo fDisplayKindCombo;

    /**
     * Layout of wrapperInspectView; fireSelectionChanged switches its topControl between the
     * inspect component and the browser and then lays the wrapper out again.
     */
    private final StackLayout fLayout = new StackLayout();

    private Composite wrapperInspectView;

    private TextFilterObject filter;

    private InspectViewBrowserComponent fBrowserViewComponent;

    private InspectViewComponent fInspectViewComponent;

    /**
     * Built with the view, but its run method reads fInspectViewComponent and upperSashForm, so it
     * can only run after createViewSpecificPartControl has made them.
     */
    private ToggleInspectWaveDromPanelAction fToggleInspectWaveDromPanelAction = new ToggleInspectWaveDromPanelAction();

    private SashForm upperSashForm;

    /**
     * Check-box toolbar action whose checked state is persisted as a preference and controls
     * whether the inspect/diagram panel is visible.
     */
    class ToggleInspectWaveDromPanelAction extends Action {
        private static final String TOGGLE_INSPECT_PANEL = "Toggle Inspect Panel";

        public ToggleInspectWaveDromPanelAction() {
            super(TOGGLE_INSPECT_PANEL, AS_CHECK_BOX);
            setDescription(TOGGLE_INSPECT_PANEL);
            setToolTipText(TOGGLE_INSPECT_PANEL);
            setImageDescriptor(DVTImages.INSPECT_LAYOUT);
            setChecked(PrefConst.getRegistersShowInspectViewWaveDrom());
        }

        @Override
        public void run() {
            // The preference is written first and then read back, so panel visibility always
            // follows the stored value rather than the local checked flag.
            PrefConst.setRegisterShowInspectViewWaveDrom(this.isChecked());
            fInspectViewComponent
                            .setVisible(PrefConst.getRegistersShowInspectViewWaveDrom());
            if (fBrowserViewComponent != null) {
                fBrowserViewComponent
                                .setVisible(PrefConst.getRegistersShowInspectViewWaveDrom());
            }
            // Relayout lets the horizontal sash hand the space back to, or take it from, the
            // hidden or shown panel.
            upperSashForm.layout();
        }
    }

    // -----------------------------------
    // Display Kind related methods
    // -----------------------------------

    public void setDisplayKind(RegistersDisplayKind kind) {
        // The combo's modify listener calls update(INTERPRETER_ACTION_VIEW), so setting the text
        // also refreshes the tree; like any SWT widget call, this must run on the UI thread.
        fDisplayKindCombo.setText(kind.getText());
    }

    public RegistersDisplayKind getDisplayKind() {
        // A one-element array lets the anonymous Runnable hand back a value; syncExec blocks until
        // the UI thread has run it, so kind[0] is filled before the return.
        RegistersDisplayKind kind[] = new RegistersDisplayKind[1];
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                kind[0] = RegistersDisplayKind.valueOf(fDisplayKindCombo.getText());
            }
        });

        return kind[0];
    }

    /**
     * The toolbar action's check state wins once the toolbar exists; before that the stored
     * sort-by-address preference decides between ADDRESS and NAME.
     */
    public RegistersSortKind getSortKind() {
        if (sortByAddressAction != null)
        	return sortByAddressAction.isChecked() ? RegistersSortKind.ADDRESS : RegistersSortKind.NAME;
        
        return PrefConst.getRegistersViewSortByAddress() ? RegistersSortKind.ADDRESS : RegistersSortKind.NAME;
    }

    // -----------------------------------
    // Display Base related methods
    // -----------------------------------

    public void setBaseDisplayKind(RegistersBaseDisplayKind kind) {
        fAddressBaseValueCombo.setText(kind.getText());
    }

    public RegistersBaseDisplayKind getBaseDisplayKind() {
        // Same synchronous UI-thread read as getDisplayKind, this time for the address radix
        // combo.
        RegistersBaseDisplayKind kind[] = new RegistersBaseDisplayKind[1];
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                kind[0] = RegistersBaseDisplayKind.valueOf(fAddressBaseValueCombo.getText());
            }
        });

        return kind[0];
    }

    // -----------------------------------
    // View methods
    // -----------------------------------

    @Override
    public void setInput(ViewDataContainer dataContainer) {
        // Only stores the container; nothing is refreshed until update is called.
        this.dataContainer = dataContainer;
    }
    
    @Override
    public ViewDataContainer getDataContainer() {
        return dataContainer;
    }

    @Override
    public Control getControlToColorBg() {
        // Returns the composite that wraps the info label, or null while the part control has not
        // been created yet.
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
        // Null when there is no container or the container holds no project; most refresh paths
        // stop or reset on that result.
        if (dataContainer != null && dataContainer.getProject() != null)
            return dataContainer.getProject();
        
        return null;
    }

    @Override
    public void setCancelActionEnabled(boolean newEnabled) {
        // nothing to do
    }
    
	/**
	 * Exposes the same sort-by-address action that getSortKind reads; it is null before
	 * createToolBar runs.
	 */
	public Action getAlphabeticalSortAction() {
		return sortByAddressAction;
	}
    
	@Override
	public void createToolBar() {
		IActionBars actionBars = getViewSite().getActionBars();
		if (actionBars == null) {
			return;
		}
		
		// The toolbar is rebuilt from scratch, and a new sort action replaces any previous one, so
		// getSortKind from then on reads the new instance.
		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		toolBarManager.removeAll();
        if (toolBarManager.getItems().length > 0) {
            toolBarManager.add(new Separator());
        }

        sortByAddressAction = new RegistersViewActions.RegistersViewSortByAddress(this);
        toolBarManager.add(sortByAddressAction);
        toolBarManager.add(fToggleInspectWaveDromPanelAction);        
        toolBarManager.add(new Separator());
        
        // Expand and collapse act on the lazy tree set in createViewSpecificPartControl.
        LazyTree lazyTree = getLazyTree();
        toolBarManager.add(new ExpandAllAction(lazyTree));
        toolBarManager.add(new CollapseAllAction(lazyTree));
        
        // Forces the toolbar widgets to be recreated so the new items become visible.
        toolBarManager.update(true);
	}

    @Override
    public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
        // modelClass is ignored; the current registersViewModel is returned, which may be null
        // between a reset and the next update.
        return registersViewModel;
    }

    @Override
    public ILabelProvider getLabelProvider() {
        return labelProvider;
    }

    @Override
    public void selectionChanged() {
        // nothing to do
    }

    @Override
    public LazyTreeIteratorType getIteratorType() {
        return LazyTreeIteratorType.LAZY_REGISTERS;
    }

    @Override
    public Objection getObjection() {
        return Objection.REGISTERS;
    }

    @Override
    public LazyRegisterTestUtils getLazyTreeTestUtils() {
        return registerTestUtils;
    }

    @Override
    public String getMessageText() {
        // Checked in order: a missing, inaccessible or non-DVT project wins over every other
        // message, then a non-empty filter, then an interpreter failure.
        if (getProject() == null 
        		|| !getProject().isAccessible() 
        		|| !Utils.hasDvtNature(getProject())) {
            return "Select a DVT Project or file.";
        }

        // With filter text "foo", a null model yields NO_DATA while an existing model yields
        // NO_MATCHES_FOUND.
        if (!getTextFilter("default-filter").getText().isEmpty()) {
            if (registersViewModel == null) {
                return LazyTreeMessageCompositeType.NO_DATA.getMessage();
            } else {
                return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
            }
        } else if (registersViewModel != null && registersViewModel.hasInterpreterFailed()) {
            // if interpreter failed at least you see some info about your project near the filter field
            registersViewModel = null;
            // Because the model was just cleared, a second call returns NO_DATA, and the next
            // update creates a fresh model.
            return LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
        }

        return LazyTreeMessageCompositeType.NO_DATA.getMessage();
    }

    @Override
    public void gotoSelectedElement(String xxLangTreeId) {
        // The xxLangTreeId argument is not used; navigation starts from the lazy tree's current
        // selection and needs both a selection and a project.
        TreePath selectedElement = getLazyTree().getSelection();
        if (selectedElement == null) {
            return;
        }

        IProject project = getProject();
        if (project == null) {
            return;
        }

        currentContributor.gotoElement(project, selectedElement);
    }

    @Override
    public String prepareText(String textFilterId, String text) {
        // Filter text goes through unchanged.
        return text;
    }

    @Override
    public HistoryItem getHistoryItem() {
        // In interpreter mode, the history item of the plugin's last selected project takes
        // priority over this view's container, and the container's item is used only when no such
        // item exists.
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

    private void updateLabelInfo() {
        // Posted asynchronously so that any thread can call it; the disposal check is needed
        // because the view may be closed before the runnable runs.
        Display.getDefault().asyncExec(() -> 
        {
			if (labelInfo == null || labelInfo.isDisposed()) {
				return;
			}
			labelInfo.setText(getLabelInfoText());
			// The REGISTERS_LABEL objection is cleared only after the label text has been set.
			ObjectionManager.getInstance().clear(Objection.REGISTERS_LABEL);
        });
    }
    
    @Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		updateLabelInfo();
		getLazyTree().doAction(LazyTreeAction.SEARCH,
						new LazyTreeSearchActionArguments(true, true, registersViewModel, Objection.REGISTERS));
	}

    @Override
    public Text getTextFilter(String textFilterId) {
        TextFilterObject textFilterObject = getTextFilterObject(textFilterId);
        if (textFilterObject == null) {
            return null;
        }

        Text textFilter = textFilterObject.getTextFilter();
        if (textFilter.isDisposed()) {
            return null;
        }

        return textFilter;
    }

    @Override
    public ILabelProvider getTreeLabelProvider() {
        return labelProvider;
    }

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
        // Null before the default filter exists; otherwise it returns one strictness flag array
        // from the filter object.
        TextFilterObject textFilterObject = getTextFilterObject("default-filter");
        if (textFilterObject == null) {
            return null;
        }

        return textFilterObject.getSearchTextStrictness();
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

    @Override
    public void update(final BuildEvents updateEvent) {
        try {
            // safe asyncExec for threads coming from elsewhere
            updateLabelInfo();
            updateLabelProvider();

            // In interpreter mode, any event other than INCREMENTAL_BUILD first wipes the model
            // and the tree.
            final boolean isComputed = IInterpreterViewsCommon.isInterpreterMode();
            if (isComputed && updateEvent != BuildEvents.INCREMENTAL_BUILD) {
                registersViewModel = null;
                clean();
            }

            // Example: in interpreter mode, FULL_BUILD becomes INTERPRETER_MODE while
            // PRE_INTERPRETER_MODE and INCREMENTAL_BUILD stay as they are; outside interpreter
            // mode the event is used unchanged.
            BuildEvents tmpUpdateEvent = updateEvent;
            if (updateEvent != BuildEvents.INCREMENTAL_BUILD && isComputed) {
                // in interpreter mode every other event except PRE_INTERPRETER_MODE becomes INTERPRETER_MODE
                tmpUpdateEvent = updateEvent == BuildEvents.PRE_INTERPRETER_MODE ? 
                        updateEvent : BuildEvents.INTERPRETER_MODE;
            }

            IProject project = getProject();

            // A null event always satisfies the second condition, so it always clears; outside
            // interpreter mode, FULL_BUILD also clears, because it is not one of the six events
            // kept.
            if ((tmpUpdateEvent == null && (project == null || !project.isAccessible())) 
            		|| (tmpUpdateEvent != BuildEvents.INTERPRETER_MODE
                    && tmpUpdateEvent != BuildEvents.INTERPRETER_FAILED
                    && tmpUpdateEvent != BuildEvents.PRE_INTERPRETER_MODE
                    && tmpUpdateEvent != BuildEvents.GUI_FILTERS_WORKSPACE
                    && tmpUpdateEvent != BuildEvents.INTERPRETER_ACTION_VIEW
                    && tmpUpdateEvent != BuildEvents.INCREMENTAL_BUILD)) {
                registersViewModel = null;
                clean();
            }

            // The contributor is the interpreter-backed one whenever interpreter mode is on or the
            // event is one of the three interpreter events.
            currentContributor = XRegistersViewUtils.getViewContributor(isComputed
                            || tmpUpdateEvent == BuildEvents.PRE_INTERPRETER_MODE
                            || tmpUpdateEvent == BuildEvents.INTERPRETER_MODE
                            || tmpUpdateEvent == BuildEvents.INTERPRETER_FAILED);
            // GUI_FILTERS_WORKSPACE only reselects the contributor and leaves the tree untouched.
            if (tmpUpdateEvent == BuildEvents.GUI_FILTERS_WORKSPACE) {
            	return;
            }

            // A false result from the contributor's c check for the project ends the update here.
            if (!currentContributor.c(project)) {
                return;
            }

            // For projects with that nature whose contributor reports the model build as not done,
            // the build is started and the method returns without touching the tree.
            if (project != null
                && project.hasNature("ro.evvono.vlogdt.VlogNature")
                && currentContributor != null
                && !currentContributor.isModelBuildDone(project)) {
                currentContributor.buildModel(project);
                return;
            }

            LazyTree lazyTree = getLazyTree();
            if (lazyTree == null) {
                return;
            }

            if (registersViewModel == null && tmpUpdateEvent == BuildEvents.INTERPRETER_ACTION_VIEW) {
                return; // manual refresh was requested, but the model is null...
            }

            // resetSelection is set only for a null event. For FULL_BUILD normalized to
            // INTERPRETER_MODE, resetModel stays false, but isInterpreterMode still forces a new
            // model below.
            boolean resetSelection = tmpUpdateEvent == null;
            boolean isInterpreterMode = tmpUpdateEvent == BuildEvents.INTERPRETER_MODE;
            // An incremental build counts as a model reset only when the contributor is static.
            boolean resetModel = tmpUpdateEvent == null
                            || tmpUpdateEvent == BuildEvents.FULL_BUILD
                            || (currentContributor.isStatic() && tmpUpdateEvent == BuildEvents.INCREMENTAL_BUILD);
            boolean interpreterFailed = tmpUpdateEvent == BuildEvents.INTERPRETER_FAILED;
            boolean isPreInterpreterMode = tmpUpdateEvent == BuildEvents.PRE_INTERPRETER_MODE;
            boolean isInterpreterFinishedEvent = tmpUpdateEvent == BuildEvents.INTERPRETER_MODE
                            || tmpUpdateEvent == BuildEvents.INTERPRETER_FAILED;

            ProjectColorUtils.setFgBg(this, this.getProject().getName());

            // resetTop is true for a null event and for every event except INCREMENTAL_BUILD,
            // INTERPRETER_FAILED and INTERPRETER_MODE, so a combo change (INTERPRETER_ACTION_VIEW)
            // sets it.
            boolean resetTop = tmpUpdateEvent == null
                            || (tmpUpdateEvent != BuildEvents.INCREMENTAL_BUILD 
                            	&& tmpUpdateEvent != BuildEvents.INTERPRETER_FAILED
                            	&& tmpUpdateEvent != BuildEvents.INTERPRETER_MODE);

            // The existing model is reused only for an incremental build with a non-static
            // contributor, an interpreter failure or a combo refresh while a model exists; in
            // those cases the label provider updated above supplies the new radix and layout.
            if (registersViewModel == null || isPreInterpreterMode || isInterpreterMode || resetModel) {
                if (isPreInterpreterMode && fBrowserViewComponent != null) {
                    // Clear the diagram to not show old registers
                    fBrowserViewComponent.generateJavascriptDiagram(new WavedromPayload(""));
                }
                
				// The label provider is cast to DVTBaseLabelProvider, so it must be of that type
				// for the model to be built.
				registersViewModel = new RegistersViewModel(
						getProject(),
						(DVTBaseLabelProvider) getLabelProvider(),
						this, 
						isPreInterpreterMode);
            }

            // Flagging the failure lets getMessageText report INTERPRETER_FAILED and clears any
            // diagram left from the previous run.
            if (interpreterFailed) {
                registersViewModel.setHasInterpreterFailed(true);
                if (fBrowserViewComponent != null) {
                    fBrowserViewComponent.generateJavascriptDiagram(new WavedromPayload(""));
                }
            }

            // Interpreter-finished events are tracked under REGISTERS_INTERPRETED, all others
            // under REGISTERS.
            LazyTreeUpdateViewActionArguments args = 
            		new LazyTreeUpdateViewActionArguments(
            				this, registersViewModel, resetSelection, 
            				resetTop, resetModel,
            				isInterpreterFinishedEvent ? 
            					Objection.REGISTERS_INTERPRETED : Objection.REGISTERS);
            
            lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, args);
            
        } catch (CoreException e) {
            // The view may be left with only part of the steps above applied.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    private void updateLabelProvider() {
        // Both combos must map to known values; if either does not, neither label provider setting
        // changes.
        RegistersDisplayKind displayKind;
        RegistersBaseDisplayKind baseKind;
        try {
            displayKind = RegistersDisplayKind.valueOf(fDisplayKindCombo.getText());
            baseKind = RegistersBaseDisplayKind.valueOf(fAddressBaseValueCombo.getText());
        } catch (IllegalArgumentException e) {
            // Text that is not a known value keeps the current label provider settings.
            return;
        }
        // Tree mode turns on hierarchical names and Hex turns on base-16 formatting; any other
        // valid choice turns each off.
        labelProvider.setDisplayHierarhical(
				        		displayKind 
				        		== RegistersDisplayKind.Tree);
		labelProvider.setDisplayMode16(
				 			baseKind
				 			== RegistersBaseDisplayKind.Hex);
	}

	@Override
	public void clean() {
		IProject project = getProject();
		if (project != null 
			&& project.isAccessible()
			&& Utils.hasDvtNature(project)) {
			// A valid DVT project shows its name in brackets, for example "[proj]", and gets that
			// project's colors; otherwise the no-project message and default colors are used.
			labelInfo.setText("[" + project.getName() + "]");
			ProjectColorUtils.setFgBg(this, project.getName());
		}
		else {
			labelInfo.setText(LazyTreeMessageCompositeType.NO_DVT_PROJECT_SELECTED.getMessage());
			ProjectColorUtils.setFgBg(this, null);
		}
		
		if (getLazyTree() != null) {
			getLazyTree().doAction(LazyTreeAction.CLEAN, 
								   new LazyTreeActionArguments(Objection.REGISTERS));
		}
		
		// The new container keeps the same project, so getProject still returns it after a clean.
		dataContainer = new ViewDataContainer(project, null);

		if (fBrowserViewComponent != null) {
			fBrowserViewComponent.generateJavascriptDiagram(new WavedromPayload(""));
		}
        // Rebuilding the columns re-evaluates the interpreter state, which shows or hides the
        // Address and Sequencer columns.
        createAndSyncTreeColumns(getLazyTree().getTopTable(), 
        						 getLazyTree().getTree(), 
        						 getLazyTree().getScrolledComposite());
	}

	@Override
	protected void createViewSpecificPartControl(Composite parent) {
        controlParent = parent;

		LazyTree lazyTree = new LazyTree(this);
		setLazyTree(lazyTree);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        childComposite = new Composite(parent, SWT.NONE);
        childComposite.setLayoutData(gridData);
        GridLayout layout = DVTLazyViewUtils.LAYOUT;
        childComposite.setLayout(layout);

        // The vertical main sash holds the upper composite: the info label on top, with the tree
        // and inspect panel beneath it.
        SashForm mainSashForm = new SashForm(childComposite, SWT.VERTICAL);
        mainSashForm.setLayout(DVTLazyViewUtils.LAYOUT);
        mainSashForm.setFont(childComposite.getFont());
        mainSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // a part with sashForm having tree and label on top and inspect view at bottom
        Composite fUpperSashFormComposite = new Composite(mainSashForm, SWT.NONE);
        fUpperSashFormComposite.setLayout(DVTLazyViewUtils.LAYOUT);
        fUpperSashFormComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The label to be used
        Composite labelComposite = new Composite(fUpperSashFormComposite, SWT.NONE);
        GridLayout labelLayout = new GridLayout(1, false);
        labelComposite.setLayout(labelLayout);
        labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

        labelInfo = new Label(labelComposite, SWT.LEFT);
        labelInfo.setFont(labelComposite.getFont());
        labelInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Safe to call here because labelInfo now exists; the text is filled in asynchronously.
		updateLabelInfo();

        // The horizontal sash has the tree column on the left and the inspect wrapper on the
        // right; the toggle action relays it out.
        upperSashForm = new SashForm(fUpperSashFormComposite, SWT.HORIZONTAL);

        GridLayout twoColumnsLayout = DVTLazyViewUtils.TWO_PART_LAYOUT;
        upperSashForm.setLayout(twoColumnsLayout);
        upperSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        sashChildTree = new Composite(upperSashForm, SWT.NONE);
        sashChildTree.setLayout(DVTLazyViewUtils.LAYOUT);
        sashChildTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // For any addressing base view 16/dec
        Composite fAddressBaseComposite = new Composite(sashChildTree, SWT.NONE);
        fAddressBaseComposite.setLayout(DVTLazyViewUtils.TWO_PART_LAYOUT);
        fAddressBaseComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        Composite fBaseComposite = new Composite(fAddressBaseComposite, SWT.NONE);
        fBaseComposite.setLayout(DVTLazyViewUtils.TWO_PART_LAYOUT);
        fBaseComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        Label fAddressBaseLabel = new Label(fBaseComposite, SWT.NONE);
        fAddressBaseLabel.setFont(fBaseComposite.getFont());
        fAddressBaseLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fAddressBaseLabel.setText("Address Radix:");

        // A DROP_DOWN combo without READ_ONLY accepts typed text, which is why updateLabelProvider
        // tolerates values it does not recognize.
        fAddressBaseValueCombo = new Combo(fBaseComposite, SWT.DROP_DOWN);
        GridData layoutData = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
        layoutData.widthHint = 100;
        fAddressBaseValueCombo.setLayoutData(layoutData);
        fAddressBaseValueCombo.add(RegistersBaseDisplayKind.Dec.getText(), 0);
        fAddressBaseValueCombo.add(RegistersBaseDisplayKind.Hex.getText(), 1);
        fAddressBaseValueCombo.setText(RegistersBaseDisplayKind.Hex.getText());
        // The listener is added after the default text is set, so filling the combo during
        // construction does not trigger an update.
        fAddressBaseValueCombo.addModifyListener(e -> update(BuildEvents.INTERPRETER_ACTION_VIEW));

        Composite fDisplayKindComposite = new Composite(fAddressBaseComposite, SWT.NONE);
        fDisplayKindComposite.setLayout(DVTLazyViewUtils.TWO_PART_LAYOUT);
        fDisplayKindComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        Label fDisplayKindLabel = new Label(fDisplayKindComposite, SWT.NONE);
        fDisplayKindLabel.setFont(fDisplayKindLabel.getFont());
        fDisplayKindLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fDisplayKindLabel.setText("Display mode:");

        fDisplayKindCombo = new Combo(fDisplayKindComposite, SWT.DROP_DOWN);
        GridData layoutDataDisplayKind = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
        layoutDataDisplayKind.widthHint = 100;
        fDisplayKindCombo.setLayoutData(layoutDataDisplayKind);
        fDisplayKindCombo.add(RegistersDisplayKind.Tree.getText(), 0);
        fDisplayKindCombo.add(RegistersDisplayKind.List.getText(), 1);
        fDisplayKindCombo.setText(RegistersDisplayKind.Tree.getText());
        // Registered after the default Tree text is set, for the same reason as the radix combo.
        fDisplayKindCombo.addModifyListener(e -> update(BuildEvents.INTERPRETER_ACTION_VIEW));

        // and the text filter 
        createTextFilter("default-filter", sashChildTree, "default-tree", false);
        filter = getTextFilterObject("default-filter");
        filter.setTextFilterMessage(FILTER_BY_HIERARCHICAL_NAME_OR_ADDRESS);
        lazyTree.setSearchBar(filter);
        lazyTree.setLabelProvider(getLabelProvider(), false);
        lazyTree.install(sashChildTree);
        Tree tree = lazyTree.getTree();
        tree.setHeaderVisible(false);

        GridDataFactory.fillDefaults().grab(true, true).applyTo(upperSashForm);

        // wrapper for inspect wavedrom/bitfield
        wrapperInspectView = new Composite(upperSashForm, SWT.BORDER);
        wrapperInspectView.setLayout(fLayout);
        wrapperInspectView.setLayoutData(new GridData(SWT.FILL));

        // The browser component exists only when a working browser is available; otherwise it
        // stays null, hence the null checks before every diagram call.
        if (EclipseUtils.hasWorkingBrowser()) {
            fBrowserViewComponent = new InspectViewBrowserComponent(wrapperInspectView);
            fBrowserViewComponent
                            .setVisible(PrefConst.getRegistersShowInspectViewWaveDrom());
        }
        fInspectViewComponent = new InspectViewComponent(wrapperInspectView);
        fInspectViewComponent.setVisible(PrefConst.getRegistersShowInspectViewWaveDrom());

        // Tree selections are also sent to the shared inspect-view listener, in addition to this
        // view's own fireSelectionChanged handling.
        addSelectionChangedListener(InspectViewSelectionListener.getInstance());

        tree.addKeyListener(getKeyListener("default-filter", "default-tree"));

        // Registers this view with the model manager as an IXvmFactoryInitListener.
        DVTMixedLangModelManager.getInstance().addXvmFactoryInitListeners(this);
    }

    @Override
    protected void createCustomContextMenu(IMenuManager manager) {
    }

	@Override
	public void createAndSyncTreeColumns(Table table, Tree tree, ScrolledComposite scroll) {
		if (table.isDisposed() || tree.isDisposed() || scroll.isDisposed()) {
			return;
		}

		int commumuTableWidth = tree.getSize().x;
        if ((commumuTableWidth == 0) || commumuTableWidth >= 1000) {
            commumuTableWidth = 1000;
        }
        
        // Outside the interpreter, Address and Sequencer get width 0, so only Name, Rights and
        // Comment are visible.
        boolean isInterpreterState = getHistoryItem() != null  && getHistoryItem().isInterpreterActive();
        
        // outside the interpreter state disable the sort action and the address radix combo
        if (sortByAddressAction != null)
        	sortByAddressAction.setEnabled(isInterpreterState);
        
        if (fAddressBaseValueCombo != null)
        	fAddressBaseValueCombo.setEnabled(isInterpreterState);
        
        int defaultColumnsWidth = commumuTableWidth * COLUMN_SIZE / 100;
        int specialColumnsWidth = isInterpreterState ? defaultColumnsWidth : 0;
				
		// Each column width is mirrored into the label provider so that it formats text for the
		// same widths the table shows.
		updateOrInstallTableColumn(getLazyTree(), SWT.LEFT, NAME, 0, defaultColumnsWidth);
		labelProvider.updateColumnSize(0, defaultColumnsWidth);
		
        updateOrInstallTableColumn(getLazyTree(), SWT.LEFT, ADDRESS, 1, specialColumnsWidth);
        labelProvider.updateColumnSize(1, specialColumnsWidth);
        
        updateOrInstallTableColumn(getLazyTree(), SWT.LEFT, RIGHTS, 2, defaultColumnsWidth);
        labelProvider.updateColumnSize(2, defaultColumnsWidth);
        
        updateOrInstallTableColumn(getLazyTree(), SWT.LEFT, SEQUENCER, 3, specialColumnsWidth);
        labelProvider.updateColumnSize(3, specialColumnsWidth);
        
        updateOrInstallTableColumn(getLazyTree(), SWT.LEFT, COMMENT, 4, defaultColumnsWidth);
        labelProvider.updateColumnSize(4, defaultColumnsWidth);
	}

    public Composite getControlParent() {
        return controlParent;
    }

    public List<Object> getTreeElementsForRoot(Object root) {
        return registersViewModel.getTreeElementsForRoot(root);
    }

    public void baseDecimalTestAction() {
        // Test hook: runs synchronously on the UI thread, switches the radix to Dec and then
        // refreshes explicitly.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                fAddressBaseValueCombo.setText(RegistersBaseDisplayKind.Dec.getText());
                update(BuildEvents.INTERPRETER_ACTION_VIEW);
            }
        });
    }

    public void displayFormatTestAction() {
        // Test hook: switches the display mode to List on the UI thread and refreshes explicitly.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                fDisplayKindCombo.setText(RegistersDisplayKind.List.getText());
                update(BuildEvents.INTERPRETER_ACTION_VIEW);
            }
        });
    }

    @Override
    public int getViewColumnCount() {
        // Matches the five columns, indices 0 to 4, installed by createAndSyncTreeColumns.
        return 5;
    }

    @Override
    public void fireSelectionChanged(SelectionChangedEvent event) {
        // The base listeners are notified first; the inspect panel is updated only for non-empty
        // structured selections.
        super.fireSelectionChanged(event);

        ISelection selection = event.getSelection();
        if (selection instanceof StructuredSelection) {
            StructuredSelection structured = (StructuredSelection) selection;
            if (structured.isEmpty()) {
                return;
            }

            // Only element wrappers continue; for a TreePath, the path's own element replaces the
            // wrapper's element.
            Object wrapper = structured.getFirstElement();
            Object rfElement = null;
            if (wrapper instanceof IDVTElementWrapper) {
                rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
            } else {
            	return;
            }

            if (wrapper instanceof TreePath) {
            	TreePath treePath = ((TreePath) wrapper);
            	rfElement = treePath.getElement();
            }

            // Selections that are not register blocks leave the inspect panel as it is.
            if (!(rfElement instanceof IXXVMRegBlock)) {
                return;
            }

            IXXVMRegBlock regBlock = (IXXVMRegBlock) rfElement;
            // Blocks of registers are shown in the inspect component; any other register block is
            // drawn as a bit-field diagram.
            if (regBlock.isBlockRegisters()) {
                fInspectViewComponent.update(new InspectViewUpdateEvent((IDVTElementWrapper) wrapper, event));
                fLayout.topControl = fInspectViewComponent;
                wrapperInspectView.layout();
                return;
            }

            if (fBrowserViewComponent != null) {
                // The diagram is built from the block's associated type with an empty element
                // path; without a browser, nothing changes.
                fBrowserViewComponent.generateJavascriptDiagram(BitFieldFactory
                        .getModel(regBlock.getRegBlockAssocType() , ElementPath.EMPTY_PATH));
                fLayout.topControl = fBrowserViewComponent.getBrowser();
                wrapperInspectView.layout();
            }
        }
    }

    public void revealInRegistersView(GoToInfo goToInfo, IRfNamedElement foundedRfNamedElement) {
        // A null path means the register could not be located, so the user is told; the top dummy
        // path, compared by identity, means there is nothing to reveal.
        final TreePath treePath = currentContributor.createTreePath(goToInfo, foundedRfNamedElement);
        
        if (treePath == null) {
        	ViewsUtils.popOKDialog(SWT.ICON_INFORMATION, "Registers", "The selected register was not found in Registers View!");
        	return;
        }
        
        if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
            // nothing to reveal
            return;
        }

        // A fresh, non-pre-interpreter model replaces the current one before the reveal runs on
        // the lazy tree.
        registersViewModel = new RegistersViewModel(getProject(), labelProvider, this , false);
                
        getLazyTree().doAction(LazyTreeAction.REVEAL_IN_VIEW,
	        		new LazyTreeRevealInViewActionArguments(treePath, false, Objection.REGISTERS));
    }

    @Override
    public void postXvmReadyUpdate() {
        // Without a project there is nothing to refresh.
        final IProject project = getProject();
        if (project == null) {
            return;
        }

		// Builds a custom event that overrides the view's normal handling; for each view it
		// reaches, it runs an INCREMENTAL_BUILD update if that view is a RegistersView.
		final DVTViewEvent event = new DVTViewEvent(DVTViewEvent.EventKind.CUSTOM, null,
				new ViewDataContainer(project, null));
        event.setOverrideView(true);
        event.setCustomImplementation(new DVTViewEvent.CustomEventImplementation() {
            @Override
            public void run() {
                if (!(view instanceof RegistersView)) {
                    return;
                }
                
                RegistersView regView = (RegistersView) view;
                ViewsUtilsCommon.updateView(regView, BuildEvents.INCREMENTAL_BUILD, false);
            }
        });

        // Notification runs on the UI thread, because the custom implementation ends in update,
        // which touches widgets.
        ro.evvono.dvt.ui.Utils.safeRunSynchInUIThread(() -> 
        		ViewsUtils.notifyAllViewsById("ro.evvono.dvt.ui.views.RegistersView", event, false));
    }
    
	/**
	 * Returns the default filter object; it is null before the part control is created.
	 */
	public TextFilterObject getFilter() {
		return filter;
	}

	@Override
	public void stateChanged(DVTModelEvent event) {
		// Only a MODEL_COMPUTING_DONE event refreshes the label; null events and other types are
		// ignored.
		if (event == null || event.getEventType() != DVTModelEventType.MODEL_COMPUTING_DONE) {
			return;
		}
		
		updateLabelInfo();
	}
}
