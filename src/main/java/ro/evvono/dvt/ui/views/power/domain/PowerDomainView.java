/*
 * Shows power-format data for the selected DVT project in an Eclipse view: a lazily filled tree
 * with a text filter above it, and an optional inspect panel beside it. setInput stores the data
 * container, and getProject reads the project from it. update builds a PowerFormatContributor and
 * a PowerDomainModel, each only if it is null, and asks the LazyTree to refresh with them; clean
 * discards both so the next update rebuilds them. Filter edits reach the tree as SEARCH actions,
 * and tree selections are forwarded to the inspect panel. gotoSelectedElement and the context-menu
 * actions open the source of the selected item.
 */
package ro.evvono.dvt.ui.views.power.domain;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.inspect.InspectViewComponent;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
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
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.ExpandAllAction;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * createViewSpecificPartControl must run before update or clean, because both write to infoLabel
 * and fInspectViewComponent without checking them for null.
 */
public class PowerDomainView extends DVTLazyView {

	public static final String ID 								= "ro.evvono.dvt.ui.views.PowerDomainView";
	
	/**
	 * Only stored and returned by setDirty and isDirty in this class.
	 */
	protected boolean dirty;
	/**
	 * Assigned through setInput; while it is null, getProject returns null and the
	 * project-dependent methods treat the view as having no project.
	 */
	protected ViewDataContainer dataContainer;
	
	private Composite childComposite;
	
	private Composite labelContainer;
	private Label infoLabel;
	
	/**
	 * This one instance is given to the tree, returned by getLabelProvider and
	 * getTreeLabelProvider, and passed to the contributor; update points it at the current project
	 * before each refresh.
	 */
	private DVTPFLabelProvider labelProvider = new DVTPFLabelProvider();
	
	/**
	 * Built in update when null and set back to null in clean; getModel returns it for IModel, and
	 * updateViewLabelInfo does nothing while it is null.
	 */
	private PowerDomainModel		powerDomainModel;
	private final PowerDomainTestUtils lazyTreeTestUtils = new PowerDomainTestUtils(this);
	
	// context menu actions
	private Action fShowRuleDefinitionMenuItem = new ShowRuleAction();
	private Action fShowStrategyDefinitionMenuItem = new ShowStrategyAction();
	/**
	 * Context-menu entries, added by createCustomContextMenu only when the contributor accepts the
	 * current selection.
	 */
	private Action fShowPDDefinitionMenuItem = new ShowPDAction();
	
	/**
	 * Assigned only in createToolBar, so setCancelActionEnabled must not be called before the
	 * toolbar exists.
	 */
	private Action cancelAction;

	// inspection component
	private InspectViewComponent fInspectViewComponent;

	/**
	 * Action for the toggle inspect panel
	 */
	private ToggleInspectPanelAction fToggleInspectPanelAction = new ToggleInspectPanelAction();

	/**
	 * The sashform in the upper part of the form
	 */
	private SashForm upperSashForm;

	/**
	 * Container for the text filter and the tree
	 */
	private Composite sashChildTree;
	/**
	 * Created in update together with the model and cleared in clean; it decides which menu
	 * entries fit a selection and whether the inspect selection survives an update, and it
	 * performs rule and PD navigation.
	 */
	private PowerFormatContributor contributor;
	
	/**
	 * Parent given to createViewSpecificPartControl, kept so that testGetControlParent can return
	 * it.
	 */
	private Composite controlParent;
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}
	
	
	@Override
	public void setDirty(boolean isDirty) {
		this.dirty = isDirty;		
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}
	
	@Override
	public void setInput(ViewDataContainer dataContainer) {
		this.dataContainer = dataContainer;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return null;
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public StringMatcher[] getTreeSearchSegments() {
		// The filter registered under this id in createViewSpecificPartControl; before it exists,
		// null is returned instead of segments.
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		
		if(textFilterObject == null) {
			return null;
		}
		
		return textFilterObject.getSearchSegments(); 
	}

	@Override
	public boolean[] getTreeSearchStrictness() {
		// Same lookup as getTreeSearchSegments, so the segments and their strictness flags always
		// come from one filter.
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		
		if(textFilterObject == null) {
			return null;
		}
		
		return textFilterObject.getSearchTextStrictness();
	}

	@Override
	protected void createViewSpecificPartControl(Composite parent) {
		controlParent = parent;
		// The tree is created and registered first so that later calls in this method and
		// getLazyTree elsewhere find it.
		LazyTree lazyTree = new LazyTree(this);
		setLazyTree(lazyTree);
		lazyTree.setLabelProvider(getLabelProvider(), true);
		
		childComposite = new Composite(parent, SWT.NONE);
		childComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		childComposite.setLayout(DVTLazyViewUtils.LAYOUT);
		
		// The vertical main sash holds one upper composite; that composite stacks the info label
		// over a horizontal sash which splits the tree from the inspect panel.
		SashForm mainSashForm = new SashForm(childComposite, SWT.VERTICAL);
		mainSashForm.setLayout(DVTLazyViewUtils.LAYOUT);
		mainSashForm.setFont(childComposite.getFont());
		mainSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite fUpperSashFormComposite = new Composite(mainSashForm, SWT.NONE);
		fUpperSashFormComposite.setLayout(DVTLazyViewUtils.LAYOUT);
		fUpperSashFormComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// info label container
		labelContainer = new Composite(fUpperSashFormComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(5, 5).applyTo(labelContainer);
		GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.BEGINNING)
				.grab(true, false)
				.applyTo(labelContainer);

		// label with the project name displayed on the upper side
		infoLabel = new Label(labelContainer, SWT.LEFT);
		infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The left side holds the filter and the tree, and the right side holds the inspect panel;
		// ToggleInspectPanelAction lays this sash out again when the panel is shown or hidden.
		upperSashForm = new SashForm(fUpperSashFormComposite, SWT.HORIZONTAL);
		upperSashForm.setLayout(DVTLazyViewUtils.TWO_PART_LAYOUT);
		upperSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		sashChildTree = new Composite(upperSashForm, SWT.NONE);
		sashChildTree.setLayout(DVTLazyViewUtils.LAYOUT);
		sashChildTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//basic text filter
		createTextFilter("default-filter", sashChildTree, "default-tree", false);
		// Fetched right after creation so it can get its hint text and later be installed as the
		// tree's search bar.
		TextFilterObject filter = getTextFilterObject("default-filter");
		filter.setTextFilterMessage("Filter by: hierarchical name");
		
		fInspectViewComponent = new InspectViewComponent(upperSashForm);
		
		// Starting visibility comes from the same preference that gives the toggle action its
		// starting checked state.
		fInspectViewComponent.setVisible(PrefConst.getPowerFormatShowInspectPanel());

		lazyTree.setSearchBar(filter);
		lazyTree.setLabelProvider(getLabelProvider(), false);
		// Installed only after the search bar and label provider are set on it.
		lazyTree.install(sashChildTree);
		
		// Tree selections also go to the shared inspect-view listener, besides this view's own
		// fireSelectionChanged handling.
		addSelectionChangedListener(InspectViewSelectionListener.getInstance());
		
		lazyTree.getTree().addKeyListener(getKeyListener("default-filter", "default-tree"));

	}
	
	/**
	 * Returns without effect if there is no selection, project or element; otherwise dispatches on
	 * the element type: group nodes are ignored, power-format entries open by file and start line,
	 * and ElementPath values go through the elaboration memory.
	 */
	@Override
	public void gotoSelectedElement(String treeId) {
		TreePath selectedTreePath = getLazyTree().getSelection();
		if (selectedTreePath == null) {
			return;
		}
		IProject project = getProject();
		if (project == null) {
			return;
		}
		Object element = selectedTreePath.getElement();
		if (element == null) {
			return;
		}
		
		// Group nodes of the contributor carry no source location.
		if (element instanceof PowerFormatContributor.PowerFormatItems) {
			return;
		}
		
		// Only needed for the ElementPath case, yet it is fetched first, so without a
		// mixed-language project or ELManager even power-format entries do not open.
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mixedLangProject == null) {
			return;
		}

		ELManager manager = mixedLangProject.getELManager();
		if (manager == null) {
			return;
		}
		
		if (element instanceof DVTPFIsolationStrategyInfo) {
			DVTPFIsolationStrategyInfo isolationStrategyInfo = (DVTPFIsolationStrategyInfo) element;
			// Opens at the entry's file and start line, labelled with its domain name, as a
			// power-format language location.
			GoToInfo.of(isolationStrategyInfo.getFilePath(), -1, -1, isolationStrategyInfo.getStartLine(), isolationStrategyInfo.getDomainName(), LanguageKind.PF).open(project, true);
			return;
		}
		
		if (element instanceof DVTPFRetentionRuleInfo) {
			DVTPFRetentionRuleInfo retentionRuleInfo = (DVTPFRetentionRuleInfo) element;
			GoToInfo.of(retentionRuleInfo.getFilePath(), -1, -1, retentionRuleInfo.getStartLine(), retentionRuleInfo.getDomainName(), LanguageKind.PF).open(project, true);
			return;
		}
		
		if (element instanceof DVTPFInfo) {
			DVTPFInfo pfInfo = (DVTPFInfo) element;
			GoToInfo.of(pfInfo.getFilePath(), -1, -1, pfInfo.getStartLine(), pfInfo.getPowerDomainName(), LanguageKind.PF).open(project, true);
			return;
		}
		
		// Any other element type has no way to be resolved.
		if (!(element instanceof ElementPath)) {
			return;
		}
		
		ElementPath elementPath = (ElementPath) element;
		
		// The first attempt looks up an elaborated instance at the exact path and jumps to that
		// instance's declaration.
		ELInstance elInstance = manager.getMemory().instanceFor(elementPath);
		if (elInstance != null) {
			IRfInstanceElement instance = elInstance.getDescription();
			if (instance != null) {
				DVTRfUtils.goToDeclaration(instance, true);
			}
		} else {
			// no instance for the path itself: look the last segment up as a field of the parent instance
			elInstance = manager.getMemory().instanceFor(elementPath.removeLastSegment());
			if (elInstance != null && elInstance.getDescription() != null && elInstance.getDescription().getAssociatedType() instanceof IRfDesignElement) {
				IRfInstanceElement instance = elInstance.getDescription();
				if(instance==null){
					return ;
				}
				// Example: a last segment "mem[3]" becomes "mem", so an indexed element resolves
				// to the field that declares the whole array.
				String fieldName = elementPath.lastSegment();
				if(fieldName.contains("[")) {
					fieldName = fieldName.substring(0, fieldName.indexOf("["));
				}
				// The field is searched by name in the design type of the parent instance, which
				// the check above requires to be an IRfDesignElement.
				IRfNamedElement field = DesignUtils.getFieldOrInstanceByName(fieldName, DesignUtils.DesignRequest.of(instance.getAssociatedType()));
				if (field != null) {
					DVTRfUtils.goToDeclaration(field, true);
				}
			}
		}
	}	

	@Override
	public String prepareText(String textFilterId, String text) {
		return text;
	}

	/**
	 * Every filter change runs a tree search; prepareText returns the text unchanged, so the
	 * search uses exactly what was typed.
	 */
	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		getLazyTree().doAction(LazyTreeAction.SEARCH,
				new LazyTreeSearchActionArguments(false, Objection.POWER_DOMAIN));
	}
	
	@Override
	public void update(BuildEvents updateEvent) {
		try {
			IProject project = getProject();
			// Without an accessible project that has the DVT nature, the view is emptied and
			// nothing more is done.
			if (project == null || (project != null && !project.isAccessible()) || !Utils.hasDvtNature(project)) {
				this.clean();
				return;
			}
			// Stops without touching the tree when this plugin check on the project returns false.
			if(!DVTPlugin.getDefault().collect().c(project, "F636F7265")){
				return;
			}
			// A null event starts fresh: clean drops the model and contributor, and the label
			// shows the bracketed project name; the refresh goes on only once the project is built
			// or restored.
			if (updateEvent == null) {
				this.clean();
				infoLabel.setText("[" + project.getName() + "]");
				RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
				if (!rfProject.isBuildDone() && !rfProject.isState(RfProjectState.RESTORED)) {
					return;
				}
			}
			// Both are created only when null, so they persist across updates until clean resets
			// them.
			if (contributor == null) {
				contributor = new PowerFormatContributor(project, labelProvider);
			}
			if (powerDomainModel == null) {
				powerDomainModel = new PowerDomainModel(project, contributor);
			}
			LazyTree lazyTree = getLazyTree();
			if (lazyTree == null) {
				return;
			}

			labelProvider.setProject(project);
			
			// The inspect panel is cleared unless the contributor says the current tree selection
			// is still valid.
			if (!shouldKeepInspectSelection()) {
				fInspectViewComponent.update(null);
			}
			
			updateViewLabelInfo();
			// The tree refreshes from the model; the search and update actions both carry the
			// POWER_DOMAIN objection.
			lazyTree.doAction(LazyTreeAction.UPDATE_VIEW,
					new LazyTreeUpdateViewActionArguments(this, powerDomainModel, false, false, false, Objection.POWER_DOMAIN));
		} catch (Exception e) {
			// Failures are logged, not thrown, so the view stays in whatever state it reached
			// before the exception.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * False when there is no contributor or no selected tree item; otherwise the contributor
	 * decides.
	 */
	private boolean shouldKeepInspectSelection() {
		if (contributor == null) {
			return false;
		}
		TreePath selection = getSelectionFromTree();
		if (selection == null) {
			return false;
		}
		return contributor.shouldKeepSelection(selection);
	}
	
	/**
	 * Reads the SWT selection directly and uses only the first item, whose data is cast to
	 * TreePath.
	 */
	private TreePath getSelectionFromTree() {
		Tree tree = getTree();
		if (tree == null) {
			return null;
		}
		TreeItem[] treeSelection = tree.getSelection();
		if (treeSelection.length == 0) {
			return null;
		}
		return (TreePath) treeSelection[0].getData();
	}
	
	private Tree getTree() {
		return getLazyTree() == null ? null : getLazyTree().getTree();
	}
	
	/**
	 * Does nothing until update has built the model.
	 */
	private void updateViewLabelInfo() {
		if (powerDomainModel == null) {
			return;
		}

		IProject project = getProject();
		infoLabel.setText(getHeader(project, true));
	}

	/**
	 * Returns an empty string unless getModel yields a PowerDomainModel. Otherwise the project
	 * name is bracketed when displayProjectName is true, for example project "soc" gives "[soc]"
	 * and a null project gives "[]"; with false the empty header is returned.
	 */
	public String getHeader(IProject project, boolean displayProjectName) {

		IDVTModel model = getModel(IModel.class);

		String header = "";

		if (!(model instanceof PowerDomainModel))
			return "";

		String projectName = (project != null ? project.getName() : "");

		if (displayProjectName) {
			return "[" + projectName + "]" + header;
		}

		return header;
	}

	
	/**
	 * Clears the tree, label and inspect panel, and drops the model and contributor so the next
	 * update rebuilds them from the current project.
	 */
	@Override
	public void clean() {
		if (getLazyTree() != null) {
			getLazyTree().doAction(LazyTreeAction.CLEAN, new LazyTreeActionArguments(null));
		}
		IProject project = getProject();
		// update informational label with project details
		if (project != null && ((project != null && project.isAccessible()) && Utils.hasDvtNature(project))) {
			// The plain name appears here, while update and getHeader show it in brackets.
			infoLabel.setText(project.getName());
		} else {
			infoLabel.setText("[no DVT Project or file selected]");
		}

		fInspectViewComponent.update(null);
		
		powerDomainModel = null;
		contributor = null;
	}
	
	@Override
	public Control getControlToColorBg() {
		return null;
	}

	@Override
	public Control getControlToColorFg() {
		return null;
	}

	/**
	 * Null when no input has been set or the container holds no project.
	 */
	@Override
	public IProject getProject() {
		if (dataContainer != null && dataContainer.getProject() != null)
			return dataContainer.getProject();
		
		return null;
	}
	
	@Override
	public void setCancelActionEnabled(boolean isEnabled)
	{
	    cancelAction.setEnabled(isEnabled);
	}
	
	@Override
	public void createToolBar()
    {
    	// The view site may offer no action bars, in which case no toolbar is built.
    	IActionBars actionBars = getViewSite().getActionBars();
    	if (actionBars == null)
    	{
    		return;
    	}
    	IToolBarManager toolBarManager = actionBars.getToolBarManager();
    	// Items are removed first, so building the toolbar again does not duplicate the buttons.
    	toolBarManager.removeAll();
		if (toolBarManager.getItems().length > 0) {
			toolBarManager.add(new Separator());
		}
    	toolBarManager.add(fToggleInspectPanelAction);
    	
    	toolBarManager.add(new Separator());
		// Cancels the tree's running operations and then disables itself; it starts disabled, and
		// setCancelActionEnabled turns it on.
		cancelAction = new Action("", DVTImages.STOP_CURRENT_BUILD_PROCESS) {
    	    public void run()
    	    {
    	    	getLazyTree().cancelOperations();
                setEnabled(false);
    	    }
    	};
    	cancelAction.setEnabled(false);
    	cancelAction.setToolTipText("Cancel Current Operation");
    	toolBarManager.add(cancelAction);

    	toolBarManager.add(new Separator());
    	LazyTree lazyTree = getLazyTree();
		// Both actions are bound to the tree that exists when the toolbar is built.
		toolBarManager.add(new ExpandAllAction(lazyTree));
		toolBarManager.add(new CollapseAllAction(lazyTree));
    	toolBarManager.update(true);
    }
	
	/**
	 * Only IModel maps to the power domain model; null or any other class gives null.
	 */
	@Override
	public IDVTModel getModel(Class< ? extends IDVTModel> modelClass) {
		if (modelClass == null)
			return null;
		if (modelClass == IModel.class) {
			return powerDomainModel;
		}
		return null;
	}
	
	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}
	
	@Override
	public ILabelProvider getTreeLabelProvider() {
		return labelProvider;
	}

	@Override
	public void selectionChanged() {
		
	}
	@Override
	public void fireSelectionChanged(SelectionChangedEvent event) {

		// Registered listeners are notified first, so they see the event even when the inspect
		// panel does not exist yet.
		super.fireSelectionChanged(event);

		if (fInspectViewComponent == null)
			return;

		ISelection selection = event.getSelection();

		// Only the first element of a non-empty structured selection is used; empty,
		// non-structured or non-wrapper selections leave the panel as it was.
		if (selection instanceof StructuredSelection && !selection.isEmpty()) {
			Object wrapper = ((StructuredSelection) selection).getFirstElement();
			if (!(wrapper instanceof IDVTElementWrapper)) {
				return;
			}
			((IDVTElementWrapper) wrapper).setProject(getProject());
			// store the current object
			fInspectViewComponent.update(new InspectViewUpdateEvent((IDVTElementWrapper) wrapper, event));

		}
	}
	
	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.LAZY_POWER_DOMAIN;
	}

	@Override
	public Objection getObjection() {
		return Objection.POWER_DOMAIN;
	}

	@Override
	public PowerDomainTestUtils getLazyTreeTestUtils() {
		return lazyTreeTestUtils;
	}

	protected Composite testGetControlParent() {
		return controlParent;
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator treeIterator) {
		
	}

	@Override
	public boolean supportsDecorations() {
		return false;
	}
	/**
	 * Action for toggling the inspect panel
	 *
	 */
	class ToggleInspectPanelAction extends Action
	{
	  private static final String TOGGLE_INSPECT_PANEL = "Toggle Inspect Panel";

	  public ToggleInspectPanelAction()
	  {
	    super(TOGGLE_INSPECT_PANEL, AS_CHECK_BOX);

	    setDescription(TOGGLE_INSPECT_PANEL);
	    setToolTipText(TOGGLE_INSPECT_PANEL);

	    setImageDescriptor(DVTImages.INSPECT_LAYOUT);

	    setChecked(PrefConst.getPowerFormatShowInspectPanel());
	  }

	  @Override
	  public void run()
	  {	    
	    // The new state is saved first and read back, so the panel's visibility always matches the
	    // stored preference.
	    PrefConst.setPowerFormatViewShowInspectPanel(isChecked());	    
	    fInspectViewComponent.setVisible(PrefConst.getPowerFormatShowInspectPanel());

	    // Lays the sash out again so the tree takes up the space the panel frees, or gives it
	    // back.
	    upperSashForm.layout();
	  }
	}
	
	/**
	 * With a valid DVT project, a non-empty filter means the empty tree comes from filtering, so
	 * the no-matches message is shown; an empty filter gives the no-data message.
	 */
	@Override
	public String getMessageText() {
		if (getProject() != null && getProject().isAccessible() && Utils.hasDvtNature(getProject())) {
			if(!getTextFilter("default-filter").getText().isEmpty()) {
				return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
			} else {
				return LazyTreeMessageCompositeType.NO_DATA.getMessage();
			}
		} else {
			return "Select a DVT Project or file.";
		}
	}
	
	/**
	 * Each entry is added after its own separator, and only if the contributor accepts the
	 * selection; contributor is set by update and cleared by clean.
	 */
	@Override
	protected void createCustomContextMenu(IMenuManager manager) {
		TreePath selection = getLazyTree().getSelection();
		if (selection == null) {
			return;
		}
		if (contributor.canShowGotoStrategyDefinitionMenu(selection)) {
			manager.add(new Separator());
			manager.add(fShowStrategyDefinitionMenuItem);
		}
		
		if (contributor.canShowGotoRuleDefinitionMenu(selection)) {
			manager.add(new Separator());
			manager.add(fShowRuleDefinitionMenuItem);
		}
		
		if (contributor.canShowPDDefinitionMenu(selection)) {
			manager.add(new Separator());
			manager.add(fShowPDDefinitionMenuItem);
		}
	}
	
		class ShowStrategyAction extends Action {
			public ShowStrategyAction() {
				super("Show strategy definition", AS_PUSH_BUTTON);
				setDescription("Show strategy definition");
				setToolTipText("Show strategy definition");
			}

			@Override
			public void run() {
				showRuleDefinitionAction();
			}
		}

		/**
		 * A push-button menu entry that asks the contributor to open the rule definition of the
		 * selected item.
		 */
		class ShowRuleAction extends Action {
			public ShowRuleAction() {
				super("Show rule definition", AS_PUSH_BUTTON);
				setDescription("Show rule definition");
				setToolTipText("Show rule definition");
			}

			@Override
			public void run() {
				showRuleDefinitionAction();
			}

		}
		
		/**
		 * Passes the project and the current tree selection to the contributor; without a
		 * selection nothing happens.
		 */
		public void showRuleDefinitionAction() {
			TreePath selection = getLazyTree().getSelection();
			if (selection == null) {
				return;
			}
			contributor.gotoRuleDefinition(getProject(), selection);
		}

		/**
		 * A push-button menu entry that asks the contributor to open the power domain definition
		 * of the selected item.
		 */
		class ShowPDAction extends Action {
			public ShowPDAction() {
				super("Show PD definition", AS_PUSH_BUTTON);
				setDescription("Show PD definition");
				setToolTipText("Show PD definition");
			}

			@Override
			public void run() {
				showPDDefinitionAction();
			}

		}

		/**
		 * Same flow as showRuleDefinitionAction, but calls the contributor's power domain
		 * navigation.
		 */
		public void showPDDefinitionAction() {
			TreePath selection = getLazyTree().getSelection();
			if (selection == null) {
				return;
			}
			contributor.gotoPDDefinition(getProject(), selection);
		}
		
}
