/*
 * Builds an Eclipse view that shows a project's types in a lazily filled tree, with a text filter,
 * a status label holding type counts and a content-filter indicator, and an optional members pane
 * to the right of or below the tree. update() builds a new TypesModel for a null event, a build
 * event or a GUI-filter event. It registers a listener that records cancellation and refreshes the
 * label when computing finishes, then hands the model to the LazyTree through UPDATE_VIEW;
 * stringMatcherUpdated sends SEARCH instead. Tree selection feeds the members pane, and the
 * members action and its drop-down menu rebuild or shrink the upper SashForm to move or hide that
 * pane. Widgets exist only after createViewSpecificPartControl has run, and the model, members
 * view, counters and filter flag are fields shared by all these paths.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.dnd.RfNamedElementTransfer;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEventType;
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

public class TypesView extends TypesViewCommon implements IPropertyChangeListener {

  /**
   * Single-column grid with no margins or vertical gaps, used by most composites here; as a static
   * instance it is shared by every view instance and by every composite that sets it.
   */
  public static final GridLayout LAYOUT = new GridLayout(1, true);
  static {
    LAYOUT.marginWidth = 0;
    LAYOUT.marginHeight = 0;
    LAYOUT.verticalSpacing = 0;
  }

  /**
   * Two-column, unequal-width variant used as the layout of the upper sash form, which
   * showMembersView copies onto each replacement sash.
   */
  public static final GridLayout TWO_PART_LAYOUT = new GridLayout(2, false);;
  static {
    TWO_PART_LAYOUT.marginWidth = 0;
    TWO_PART_LAYOUT.marginHeight = 0;
    TWO_PART_LAYOUT.verticalSpacing = 0;
  }

  private final TypesTestUtils lazyTreeTestUtils;

  /**
   * Label provider proxy over the ITypesViewContributor contributors for the "default-tree" id;
   * the same object serves as both the tree label provider and the DVTBaseLabelProvider passed to
   * each new TypesModel.
   */
  private DVTLabelProviderProxy<ITypesViewContributor> labelProvider;

  /**
   * Total and unfiltered element counts copied from the model by updateViewLabelInfo and
   * computeTypesInfo; resetElementCount sets both to 0 when the model is replaced, the view is
   * cleaned or the filter text changes.
   */
  private int totalTypeCount;

  private int matchedTypeCount;

  /**
   * Drives the content-filter icon and its enabled state; update() clears it, and the asynchronous
   * label refresh ORs in the model's flag, so once set it stays set until the next update().
   */
  private boolean hasGUIFilteredElements;

  private Image contentFiltersEnabledIcon;

  private Image contentFiltersDisabledIcon;

  /**
   * Last two-part weights of the upper sash, default 2:1, giving the tree two thirds of the space;
   * saved before the sash is replaced or the pane is hidden, and applied when a new members pane
   * is created.
   */
  protected int[] sashWeights = {2, 1};

  private final SortByTypeAction sortByTypeAction;

  private final Action membersViewAction;

  /**
   * Assigned only in createToolBar, so setCancelActionEnabled needs the toolbar to have been built
   * first.
   */
  private Action cancelAction;

  private Composite controlParent;

  /**
   * sashChildTree holds the label row, the filter text and the tree, and is moved into each new
   * upper sash; sashChildPorts holds the members pane and is null whenever that pane is hidden.
   */
  protected Composite sashChildTree;
  protected Composite sashChildPorts;

  private Label contentFiltersLabel;

  private Label infoLabel;

  protected SashForm mainSashForm;

  /**
   * Replaced by a new SashForm every time showMembersView runs; it stays null until the part
   * control is created, and showMembersView returns early in that case.
   */
  protected SashForm upperSashForm;

  private TypesModel lazyTypesModel;

  private TypesMembersView membersView;

  /**
   * Starts true, so creating the part control opens the members pane to the right straight away.
   */
  private boolean showMembersView = true;

  /**
   * Remembered orientation of the members pane, reused when the toolbar button shows the pane
   * again.
   */
  private boolean showMembersViewBelow;

  /**
   * Set by the model listener on MODEL_COMPUTING_CANCELED, cleared on MODEL_COMPUTING_DONE, and
   * reset by getMessageText after it reports the cancellation once.
   */
  private boolean modelComputingCanceled;

  /**
   * Contributors are looked up once and passed to every TypesModel that update() creates.
   */
  private List<ITypesViewContributor> allTypesContibutors;

  /**
   * Also registers sortByTypeAction on the plugin preference store, so that action receives
   * preference changes for the whole life of the view.
   */
  public TypesView() {
    lazyTreeTestUtils = new TypesTestUtils(this);

    labelProvider = new DVTLabelProviderProxy<>(ITypesViewContributor.class, "default-tree");

    contentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);
    contentFiltersDisabledIcon =
        DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);

    sortByTypeAction = new SortByTypeAction(this);

    membersViewAction = new MembersViewAction();

    allTypesContibutors =
        DVTViewContributors.getInstance().getAllInstanceOf(ITypesViewContributor.class);

    DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(sortByTypeAction);
  }

  @Override
  public Control getControlToColorBg() {
    // Project colouring puts the background on the label row composite and the foreground on the
    // label itself.
    return infoLabel.getParent();
  }

  @Override
  public Control getControlToColorFg() {
    return infoLabel;
  }

  @Override
  public LazyTreeIteratorType getIteratorType() {
    return LazyTreeIteratorType.LAZY_TYPES;
  }

  @Override
  public Objection getObjection() {
    return Objection.TYPES;
  }

  @Override
  public void setCancelActionEnabled(boolean enabled) {
    cancelAction.setEnabled(enabled);
  }

  // internal access to Model
  @Override
  public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
    // Only IModel.class yields the types model, which may itself still be null; any other class,
    // or null, yields null.
    if (modelClass == null) {
      return null;
    }

    if (modelClass == IModel.class) {
      return lazyTypesModel;
    }

    return null;
  }

  // internal access to LabelProvider
  @Override
  public ILabelProvider getLabelProvider() {
    if (labelProvider == null) {
      labelProvider = new DVTLabelProviderProxy<>(ITypesViewContributor.class, "default-tree");;
    }

    return labelProvider;
  }

  @Override
  public ISelection getSelection() {
    // The members pane supplies the selection only while it exists and has focus; otherwise the
    // tree's selection is returned.
    if (hasMembersView() && membersView.isFocused()) {
      return membersView.getSelection();
    } else {
      return super.getSelection();
    }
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
  public void propertyChange(PropertyChangeEvent event) {
    // Only the "typesViewSortByType" property triggers a refresh; update(null) is the full reset
    // that rebuilds the model and resets the selection.
    if (event.getProperty().equals("typesViewSortByType")) {
      update(null);
    }
  }

  @Override
  public void updateLabels(EnumSet<TreeViewContentProvider.LabelUpdateKind> labelUpdateKind) {
    super.updateLabels(labelUpdateKind);
  }

  // internal access to TreeLabelProvider
  @Override
  public ILabelProvider getTreeLabelProvider() {
    return labelProvider;
  }

  // internal access to LazyTreeTestUtils
  @Override
  public TypesTestUtils getLazyTreeTestUtils() {
    return lazyTreeTestUtils;
  }

  protected Composite getControlParent() {
    return controlParent;
  }

  protected Action getMembersViewAction() {
    return membersViewAction;
  }

  public Label getInfoLabel() {
    return infoLabel == null ? null : infoLabel;
  }

  public Label getContentFilteredIndication() {
    return contentFiltersLabel;
  }

  @Override
  public String getMessageText() {
    // Picks the empty-tree message. Example: valid DVT project, filter text "foo", model present,
    // no cancellation, searched element hidden by GUI filters → GUI_FILTERED; if it is not hidden
    // → NO_MATCHES_FOUND. A project that is missing, inaccessible or lacks the DVT nature gets the
    // fixed prompt.
    if ((getProject() != null) && getProject().isAccessible() && Utils.hasDvtNature(getProject())) {
      if (!getTextFilter("default-filter").getText().isEmpty()) {
        if (lazyTypesModel == null) {
          return LazyTreeMessageCompositeType.NO_DATA.getMessage();
        }

        if (modelComputingCanceled) {
          // report the cancellation once, then reset the flag
          modelComputingCanceled = false;
          return LazyTreeMessageCompositeType.SEARCH_CANCELED.getMessage();
        }

        if (lazyTypesModel.isSearchedElementFiltered()) {
          return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
        } else {
          return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
        }

      } else {
        // With empty filter text, GUI_FILTERED is shown only when an existing model reports
        // elements hidden by content filters; otherwise NO_DATA.
        if ((lazyTypesModel == null) || !lazyTypesModel.hasGUIFilteredElements()) {
          return LazyTreeMessageCompositeType.NO_DATA.getMessage();
        }
        return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
      }
    } else {
      return "Select a DVT Project or file.";
    }
  }

  private void setShowMembersBelowPreference(boolean show) {
    PrefConst.setTypesViewShowPortsBelow(show);
  }

  @Override
  public void createToolBar() {
    IActionBars bars = getViewSite().getActionBars();
    IToolBarManager toolBarMgr = bars.getToolBarManager();
    toolBarMgr.removeAll();
    if (toolBarMgr.getItems().length > 0) {
      toolBarMgr.add(new Separator());
    }

    // Asks the lazy tree to cancel its running operations and disables itself; it is re-enabled
    // only through setCancelActionEnabled.
    cancelAction = new Action("", DVTImages.STOP_CURRENT_BUILD_PROCESS) {
      @Override
      public void run() {
        getLazyTree().cancelOperations();
        this.setEnabled(false);
      }
    };
    cancelAction.setEnabled(false);
    cancelAction.setToolTipText("Cancel Current Operation");
    toolBarMgr.add(cancelAction);

    toolBarMgr.add(new Separator());

    toolBarMgr.add(membersViewAction);

    LazyTree lazyTree = getLazyTree();

    toolBarMgr.add(sortByTypeAction);

    toolBarMgr.add(new Separator());

    toolBarMgr.add(new ExpandAllAction(lazyTree));
    toolBarMgr.add(new CollapseAllAction(lazyTree));

    // Passing true forces the toolbar to rebuild its items after the removeAll and the new
    // additions.
    toolBarMgr.update(true);
  }

  @Override
  protected void createViewSpecificPartControl(Composite parent) {
    // Widget hierarchy: parent → childComposite → mainSashForm → upper composite → upperSashForm →
    // sashChildTree, which holds the label row, the filter text and the tree. The LazyTree is
    // created and registered first so getLazyTree works for the later steps.
    controlParent = parent;

    LazyTree lazyTree = new LazyTree(this);
    setLazyTree(lazyTree);

    Composite childComposite = new Composite(parent, SWT.NONE);
    childComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    childComposite.setLayout(LAYOUT);

    mainSashForm = new SashForm(childComposite, SWT.VERTICAL);
    mainSashForm.setLayout(LAYOUT);
    mainSashForm.setFont(childComposite.getFont());
    mainSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

    Composite fUpperSashFormComposite = new Composite(mainSashForm, SWT.NONE);
    fUpperSashFormComposite.setLayout(LAYOUT);
    fUpperSashFormComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

    upperSashForm = new SashForm(fUpperSashFormComposite, SWT.VERTICAL);
    upperSashForm.setLayout(TWO_PART_LAYOUT);
    upperSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

    sashChildTree = new Composite(upperSashForm, SWT.NONE);
    sashChildTree.setLayout(LAYOUT);
    sashChildTree.setLayoutData(new GridData(GridData.FILL_BOTH));

    Composite labelComposite = new Composite(sashChildTree, SWT.NONE);
    GridLayout labelLayout = new GridLayout(2, false);
    labelComposite.setLayout(labelLayout);
    labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

    contentFiltersLabel = new Label(labelComposite, SWT.NONE);
    // On Eclipse 4.19 or later the icon itself switches between the enabled and disabled images;
    // on older versions the enabled image is always used and only setEnabled greys it.
    if (EclipseUtils.isAtLeastEclipse419()) {
      contentFiltersLabel.setImage(
          hasGUIFilteredElements ? contentFiltersEnabledIcon : contentFiltersDisabledIcon);
    } else {
      contentFiltersLabel.setImage(contentFiltersEnabledIcon);
    }
    contentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    contentFiltersLabel.setToolTipText("Content Filters matched!");
    contentFiltersLabel.setEnabled(hasGUIFilteredElements);

    infoLabel = new Label(labelComposite, SWT.LEFT);
    infoLabel.setFont(labelComposite.getFont());
    infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The refresh is asynchronous and does nothing while no model exists, so at creation time the
    // label usually stays empty until update() builds a model.
    updateViewLabelInfo();

    Text filterText = createNewTextFilter(sashChildTree);
    if (filterText != null) {
      filterText.setMessage("Filter by: hierarchical name .port");
    }

    // The filter registered by createNewTextFilter is found under "default-filter", the id that
    // every filter lookup in this view uses.
    TextFilterObject filter = getTextFilterObject("default-filter");
    lazyTree.setSearchBar(filter);
    lazyTree.setLabelProvider(getLabelProvider(), false);
    lazyTree.install(sashChildTree);

    // Default selection, such as Enter or a double-click, refreshes the members pane just like a
    // plain selection.
    lazyTree.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }

      public void widgetSelected(SelectionEvent e) {
        updateMembersView();
      }
    });

    Tree tree = lazyTree.getTree();
    // Dragging copies the selected model elements using RfNamedElementTransfer.
    DragSource source = new DragSource(tree, DND.DROP_COPY);
    source.setTransfer(new Transfer[] {RfNamedElementTransfer.getInstance()});
    source.addDragListener(new DragSourceListener() {
      ArrayList<IRfNamedElement> selectedRfNamedElements = new ArrayList<>();

      @Override
      public void dragStart(DragSourceEvent event) {
        // The list is cleared at each drag start and read later by dragSetData. Any selected item
        // that is not a TreePath wrapping an IDVTElementWrapper whose element is an
        // IRfNamedElement cancels the whole drag, so a mixed selection cannot be dragged; an empty
        // selection also cancels it.
        selectedRfNamedElements.clear();
        for (TreeItem selectedTreeItem : lazyTree.getTree().getSelection()) {
          Object selectedData = selectedTreeItem.getData();
          if (!(selectedData instanceof TreePath)) {
            event.doit = false;
            return;
          }

          TreePath selectedTreePath = (TreePath) selectedData;
          if (!(selectedTreePath.getElement() instanceof IDVTElementWrapper)) {
            event.doit = false;
            return;
          }

          IDVTElementWrapper selectedElementWrapper =
              (IDVTElementWrapper) selectedTreePath.getElement();

          if (!(selectedElementWrapper.getRfElement() instanceof IRfNamedElement)) {
            event.doit = false;
            return;
          }

          selectedRfNamedElements.add((IRfNamedElement) selectedElementWrapper.getRfElement());

        }

        if (selectedRfNamedElements.isEmpty()) {
          event.doit = false;
        } else {
          event.doit = true;
        }
      }

      @Override
      public void dragSetData(DragSourceEvent event) {
        event.data =
            selectedRfNamedElements.toArray(new IRfNamedElement[selectedRfNamedElements.size()]);
      }

      @Override
      public void dragFinished(DragSourceEvent event) {}
    });

    // The flag starts true, so on first creation the pane opens to the right and false is written
    // to the "show below" preference.
    if (shouldShowMembersView()) {
      showMembersView(false);
    }

    lazyTree.getTree().addKeyListener(getKeyListener("default-filter", "default-tree"));
  }

  /**
   * A SashForm's orientation is fixed at construction, so changing it means building a new sash,
   * moving the tree (and any existing members pane) into it and disposing the old one. Disposal
   * must come after reparenting because disposing an SWT composite disposes its children. Both
   * preferences are written on each call.
   */
  void showMembersView(boolean below) {
    if (upperSashForm == null) {
      return;
    }

    showMembersView = true;
    showMembersViewBelow = below;
    setShowMembersBelowPreference(below);
    setShowMembersPreference(true);

    Composite parent = upperSashForm.getParent();
    SashForm oldSash = upperSashForm;
    int[] oldWeights = oldSash.getWeights();
    // Weights are saved only while two children are present; with the pane hidden the sash has one
    // child and the earlier weights are kept.
    if ((oldWeights != null) && (oldWeights.length == 2)) {
      sashWeights = oldWeights;
    }
    upperSashForm = new SashForm(parent, showMembersViewBelow ? SWT.VERTICAL : SWT.HORIZONTAL);
    upperSashForm.setLayout(oldSash.getLayout());
    upperSashForm.setLayoutData(oldSash.getLayoutData());
    sashChildTree.setParent(upperSashForm);
    if (sashChildPorts == null) {
      sashChildPorts = new Composite(upperSashForm, SWT.NONE);
      sashChildPorts.setLayout(LAYOUT);
      sashChildPorts.setFont(mainSashForm.getFont());
      sashChildPorts.setLayoutData(new GridData(GridData.FILL_BOTH));
      membersView = makeMembersViewInstance();
      membersView.initAndShow(sashChildPorts, "");
      membersView.setSortKind();
      sashChildPorts.layout();

      // adjust weights
      upperSashForm.setWeights(sashWeights);
    } else {
      sashChildPorts.setParent(upperSashForm);
    }

    oldSash.dispose();
    parent.layout();

    // setup current selection
    TreePath selection = getLazyTree().getSelection();
    // The current tree selection, possibly null, and the filter's port segment fill the members
    // pane right away.
    membersView.updatePortsUsingTreePath(selection, getTreeSearchPort());
  }

  /**
   * Shows the project name and the last known total, because the counters are reset only after the
   * text is built, or shows the no-project message. It then clears the members pane, sends CLEAN
   * to the tree, and detaches the model's listeners before dropping the model so its later events
   * no longer change this view's flags.
   */
  @Override
  public void clean() {
    IProject project = getProject();
    if ((project != null) && project.isAccessible() && Utils.hasDvtNature(project)) {
      infoLabel.setText(
          "[" + project.getName() + "]" + "[" + totalTypeCount + " types" + "]");
      ProjectColorUtils.setFgBg(this, project.getName());

      if (EclipseUtils.isAtLeastEclipse419()) {
        contentFiltersLabel
            .setImage(DVTImages.imageCache.getImage(hasGUIFilteredElements
                ? DVTImages.GUI_FILTERS_ICON_MINI : DVTImages.GUI_FILTERS_ICON_MINI_DISABLED));
      }
      contentFiltersLabel.setEnabled(hasGUIFilteredElements);
    } else {
      infoLabel.setText(LazyTreeMessageCompositeType.NO_DVT_PROJECT_SELECTED.getMessage());
      ProjectColorUtils.setFgBg(this, null);
      contentFiltersLabel.setEnabled(false);
    }

    resetElementCount();

    if (hasMembersView()) {
      membersView.updatePortsUsingTreePath(null, getTreeSearchPort());
    }

    cleanMembersView(false);
    if (getLazyTree() != null) {
      getLazyTree().doAction(LazyTreeAction.CLEAN,
          new LazyTreeActionArguments(Objection.TYPES));
    }

    // clear the model
    if (lazyTypesModel != null) {
      lazyTypesModel.clearStateListeners();
    }
    lazyTypesModel = null;
  }

  /**
   * A null event is the full reset: new model, reset selection and top. Example: INCREMENTAL_BUILD
   * → new model with recompute on, selection and top kept, TYPES objection cleared. FULL_BUILD →
   * new model with the top reset and the objection left alone. Any other event reuses an existing
   * model and sends UPDATE_VIEW with every reset flag off.
   */
  @Override
  public void update(BuildEvents updateEvent) {
    try {
      IProject project = getProject();
      if ((project == null) || (!project.isAccessible()) || (!Utils.hasDvtNature(project))) {
        clean();
        return;
      }

      // When this plugin check on the project returns false, update returns and leaves the model
      // and tree as they are.
      if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) return;

      LazyTree lazyTree = getLazyTree();
      if (lazyTree == null) {
        return;
      }

      ///////////////////////////////////////////////////////////////
      // Process input and reset the view if necessary

      boolean resetSelection;
      boolean resetModel;
      boolean recomputeModelElements = false;
      boolean resetTop = false;

      resetSelection = (updateEvent == null);
      resetModel = ((updateEvent == null) || (updateEvent == BuildEvents.FULL_BUILD)
          || (updateEvent == BuildEvents.INCREMENTAL_BUILD)
          || (updateEvent == BuildEvents.GUI_FILTERS_PROJECT)
          || (updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE));

      // Cleared on every update; the label refresh that follows MODEL_COMPUTING_DONE sets it again
      // if the model reports GUI-filtered elements.
      hasGUIFilteredElements = false;

      if ((lazyTypesModel == null) || resetModel || resetSelection) {
        lazyTypesModel = new TypesModel(((DVTBaseLabelProvider) getLabelProvider()), getProject(),
            getStringMatcher("default-filter"), this, allTypesContibutors);
        // Cancellation only records the flag for getMessageText; completion clears it and
        // schedules the label refresh.
        lazyTypesModel.addStateListener(event -> {
          if (event.getEventType() == DVTModelEventType.MODEL_COMPUTING_CANCELED) {
            modelComputingCanceled = true;
          }

          if (event.getEventType() == DVTModelEventType.MODEL_COMPUTING_DONE) {
            modelComputingCanceled = false;
            updateViewLabelInfo();
          }
        });

        resetElementCount();

        recomputeModelElements = true;

        if (updateEvent != BuildEvents.INCREMENTAL_BUILD) {
          resetTop = true;
        }
      }

      if ((updateEvent == BuildEvents.GUI_FILTERS_PROJECT)
          || (updateEvent == BuildEvents.GUI_FILTERS_WORKSPACE)
          || (updateEvent == BuildEvents.INCREMENTAL_BUILD)) {
        ObjectionManager.getInstance().clear(Objection.TYPES);
      }

      ///////////////////////////////////////////////////////////////
      // Update the view

      if (hasMembersView()) {
        // The members pane is emptied before the tree update because the selection it showed may
        // no longer be valid.
        membersView.updatePortsUsingTreePath(null, getTreeSearchPort());
      }

      lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, new LazyTreeUpdateViewActionArguments(this,
          lazyTypesModel, resetSelection, resetTop, recomputeModelElements,
          Objection.TYPES));


    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * The runnable runs later on the UI thread and reads the model at that moment, so if clean() has
   * dropped the model in the meantime it does nothing. It sets the counters, label, colours and
   * filter indicator, then clears the TYPES_LABEL_INFO objection after the label is set.
   */
  private void updateViewLabelInfo() {
    Display display = Display.getDefault();
    display.asyncExec(() -> {
      if (lazyTypesModel == null) {
        return;
      }

      totalTypeCount = lazyTypesModel.getElementCount();
      matchedTypeCount = lazyTypesModel.getNotFilteredElementCount();

      String typesInfo = computeTypesInfo();

      infoLabel.setText("[" + getProject().getName() + "]" + "[" + typesInfo + "]");
      ProjectColorUtils.setFgBg(this, getProject().getName());

      // ORing keeps the indicator on once any model in this update cycle has reported GUI-filtered
      // elements.
      hasGUIFilteredElements = hasGUIFilteredElements || lazyTypesModel.hasGUIFilteredElements();
      if (EclipseUtils.isAtLeastEclipse419()) {
        contentFiltersLabel.setImage(
            hasGUIFilteredElements ? contentFiltersEnabledIcon : contentFiltersDisabledIcon);
      }

      contentFiltersLabel.setEnabled(hasGUIFilteredElements);

      ObjectionManager.getInstance().clear(Objection.TYPES_LABEL_INFO);
    });
  }

  /**
   * Example: 120 types, 7 matching, with an active filter → "7/120" followed by the unit text
   * ViewsUtils.getUnitName builds for 120; without a filter → "120" plus that unit text. The unit
   * text always depends on the total, not the matched count. With no model it returns an empty
   * string and leaves the counters unchanged.
   */
  private String computeTypesInfo() {
    if (lazyTypesModel == null) {
      return "";
    }

    totalTypeCount = lazyTypesModel.getElementCount();
    matchedTypeCount = lazyTypesModel.getNotFilteredElementCount();

    String typesInfo = totalTypeCount
        + ViewsUtils.getUnitName("type", totalTypeCount, " ", "");

    if (this.isFiltered()) {
      typesInfo = matchedTypeCount + "/" + totalTypeCount
          + ViewsUtils.getUnitName("type", totalTypeCount, " ", "");
    }

    return typesInfo;
  }

  private void resetElementCount() {
    totalTypeCount = 0;
    matchedTypeCount = 0;
  }

  @Override
  public String prepareText(String textFilterId, String text) {
    // Filter text is passed on unchanged.
    return text;
  }

  /**
   * The label is cut back to the project name so stale counts do not show while searching. The
   * members pane is cleared only when the filter is active, and SEARCH is sent with the current
   * model; the counts return through the model's MODEL_COMPUTING_DONE refresh.
   */
  @Override
  public void stringMatcherUpdated(String uIJobTextFilterId) {
    // Update the info label to remove previous counters
    if (infoLabel != null && !infoLabel.isDisposed() && (getProject() != null)) {
      infoLabel.setText("[" + getProject().getName() + "]");
    }

    resetElementCount();

    if (hasMembersView() && isFiltered()) {
      // a null path clears the members view
      membersView.updatePortsUsingTreePath(null, getTreeSearchPort());
    }

    getLazyTree().doAction(LazyTreeAction.SEARCH,
        new LazyTreeSearchActionArguments(true, true, lazyTypesModel, Objection.TYPES));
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
    TextFilterObject textFilterObject = getTextFilterObject("default-filter");
    if (textFilterObject == null) {
      return null;
    }

    return textFilterObject.getSearchTextStrictness();
  }

  @Override
  public String getTreeSearchPort() {
    // The port part of the filter syntax ("hierarchical name .port") is what the members pane
    // receives; "" is returned when there is no filter object.
    TextFilterObject textFilterObject = getTextFilterObject("default-filter");
    if (textFilterObject == null) {
      return "";
    }

    return textFilterObject.getSearchPort();
  }

  public StringMatcher getStringMatcher(String textFilterId) {
    TextFilterObject textFilterObject = getTextFilterObject(textFilterId);
    if (textFilterObject == null) {
      return null;
    }

    return textFilterObject.getStringMatcher();
  }

  @Override
  public void selectionChanged() {
    updateMembersView();
  }

  @Override
  public void gotoSelectedElement(String treeId) {
    // The selected wrapper is stored on its declaring file before navigation; a CoreException
    // while storing it is logged and skips the navigation.
    try {
      IDVTElementWrapper selectedWrapper = getSelectedWrapper();
      if (selectedWrapper == null) {
        return;
      }
      setDataForPathManager(selectedWrapper);
      RfMixedLangManager.getInstance().gotoElement(getProject(), selectedWrapper);

    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Navigates like gotoSelectedElement but takes the wrapper directly and stores no session
   * property.
   */
  public void testGotoSelectedElement(IDVTElementWrapper selectedWrapper) {
    if (selectedWrapper == null) {
      return;
    }
    RfMixedLangManager.getInstance().gotoElement(getProject(), selectedWrapper);
  }

  private IDVTElementWrapper getSelectedWrapper() {
    // Returns null for no selection, a null element, or an element that is not an
    // IDVTElementWrapper.
    TreePath selection = getLazyTree().getSelection();

    if ((selection == null) || (selection.getElement() == null)) {
      return null;
    }
    if (!(selection.getElement() instanceof IDVTElementWrapper)) {
      return null;
    }
    return (IDVTElementWrapper) selection.getElement();
  }

  private void setDataForPathManager(IDVTElementWrapper wrapper) throws CoreException {
    // stores the selected wrapper as a session property on the declaring file
    if (wrapper == null) {
      return;
    }

    // Follows named element → declaration → definition file → IResource adapter and stops silently
    // at the first missing link, so elements without a declaring resource are simply not recorded.
    Object element = wrapper.getRfElement();

    if (!(element instanceof IRfNamedElement)) {
      return;
    }

    IRfDefElement declaration = ((IRfNamedElement) element).getDeclaration();
    if (declaration == null) {
      return;
    }
    IRfFileDef fileDef = declaration.getDefFile();
    if (fileDef == null) {
      return;
    }

    IResource file = (IResource) fileDef.getAdapter(IResource.class);

    if (file == null) {
      return;
    }

    file.setSessionProperty(IDVTConstants.FILE_INSTANCE_QN, wrapper);
  }

  /* LazyTree Members Nodes Support */

  public TypesMembersView getMembersView() {
    return membersView;
  }

  public boolean shouldShowMembersView() {
    return showMembersView;
  }

  private TypesMembersView makeMembersViewInstance() {
    return new TypesMembersView(this);
  }

  @Override
  public List<? extends IRfNamedElement> getPorts(TreePath path) {
    // Builds the members input with a "*" matcher and the members view's table label provider,
    // keeping only the elements that are IRfNamedElement. A null path or input gives null, and a
    // null element list gives an empty list. The members view must already exist, because its
    // label provider is requested before any other check.
    if (path == null) {
      return null;
    }

    IDVTElementWrapper wrapper = (IDVTElementWrapper) path.getElement();

    List<IRfNamedElement> result = new ArrayList<>();

    MembersViewInput input =
        RfMixedLangManager.getInstance().getMembersInput(getProject(), wrapper,
            new StringMatcher("*", true, false), membersView.getCurrentTableLabelProvider(wrapper),
            true);

    if (input == null) {
      return null;
    }

    List<IDVTElementWrapper> elements = input.getElements();

    // get List<IRfNamedElement> from List<IDVTElementWrapper>
    if (elements == null) {
      elements = Collections.<IDVTElementWrapper>emptyList();
    }


    for (IDVTElementWrapper element : elements) {
      Object namedElement = element.getRfElement();

      if (!(namedElement instanceof IRfNamedElement)) {
        continue;
      }

      result.add((IRfNamedElement) namedElement);
    }

    if (wrapper == null) {
      return null;
    }

    // prepare the result
    return result;
  }

  @Override
  public List<String> getMemberNames(IDVTElementWrapper node) {
    // checking parameters
    if (node == null) {
      return null;
    }
    if (membersView == null) {
      return null;
    }

    // getting the table label provider
    IMembersLabelProvider tableLabelProvider = membersView.getCurrentTableLabelProvider(node);
    List<IDVTElementWrapper> wrappers =
        RfMixedLangManager.getInstance().getMembersInput(getProject(), node, null,
            tableLabelProvider, true).getElements();
    if (wrappers == null) {
      return null;
    }

    return wrappers.stream().map((elem) -> {
      IMembersLabelProvider tableLabelProvider1 = membersView.getCurrentTableLabelProvider(elem);
      String text = tableLabelProvider1.getText(elem);
      return text;
    }).collect(Collectors.toList());
  }

  @Override
  public List<String> getUnfilteredMemberNames(IDVTElementWrapper node) {
    // checking parameters
    if (node == null) {
      return null;
    }
    if (membersView == null) {
      return null;
    }

    // getting the table label provider
    IMembersLabelProvider tableLabelProvider = membersView.getCurrentTableLabelProvider(node);
    List<IDVTElementWrapper> wrappers =
        RfMixedLangManager.getInstance().getMembersInput(getProject(), node, null,
            tableLabelProvider, false).getElements();
    if (wrappers == null) {
      return null;
    }

    return wrappers.stream().map((elem) -> {
      IMembersLabelProvider tableLabelProvider1 = membersView.getCurrentTableLabelProvider(elem);
      String text = tableLabelProvider1.getText(elem);
      return text;
    }).collect(Collectors.toList());
  }

  public String getMembersName() {
    // Used in the toolbar action text and in all three drop-down menu items.
    return "Members";
  }

  /**
   * Called from the tree selection listener and from selectionChanged; it does nothing without a
   * visible members pane or a tree selection.
   */
  private void updateMembersView() {
    if (!hasMembersView()) {
      return;
    }

    LazyTree lazyTree = getLazyTree();
    if (lazyTree == null) {
      return;
    }
    TreePath selection = lazyTree.getSelection();
    if ((selection == null) || (membersView == null)) {
      // no selection
      return;
    }

    // we will update by cursor position
    membersView.updatePortsUsingTreePath(selection, getTreeSearchPort());
  }
  /* LazyTree Members Nodes Support */

  private void hideMembersView() {
    // Keeps the upper sash but disposes the members composite and the members view, leaving the
    // tree as the single child at full weight. Nulling sashChildPorts marks the hidden state for
    // the menu and lets showMembersView create a fresh pane later.
    showMembersView = false;
    setShowMembersPreference(false);

    // we will keep the split size
    int[] oldWeights = upperSashForm.getWeights();
    if ((oldWeights != null) && (oldWeights.length == 2)) {
      sashWeights = oldWeights;
    }
    // dispose ports
    if ((sashChildPorts != null) && !sashChildPorts.isDisposed()) {
      sashChildPorts.dispose();
    }

    sashChildPorts = null;

    // clear the view
    if (hasMembersView()) {
      membersView.dispose();
    }
    membersView = null;

    // update UI
    upperSashForm.setWeights(new int[] {1}); // 100%
    upperSashForm.layout();
  }

  public void cleanMembersView(boolean showEmptyMessage) {
    if (hasMembersView()) {
      membersView.cleanView(showEmptyMessage);
    }
  }

  /**
   * Both the flag and a live instance are needed; after hideMembersView both are off.
   */
  protected boolean hasMembersView() {
    if (showMembersView && (membersView != null)) {
      return true;
    }

    return false;
  }

  protected void setShowMembersPreference(boolean show) {
    PrefConst.setTypesViewShowPorts(show);
  }

  @Override
  protected void createCustomContextMenu(IMenuManager manager) {}

  @Override
  public void addViewSpecificListeners(AbstractTreeIterator treeIterator) {}

  /**
   * A push button that also has a drop-down menu: pressing it toggles the pane, and showing it
   * again uses the last orientation.
   */
  public class MembersViewAction extends Action {
    public MembersViewAction() {
      super("Show/Hide " + getMembersName(), AS_PUSH_BUTTON | AS_DROP_DOWN_MENU);
      setImageDescriptor(DVTImages.SHOW_HIDE_PORTS);
      setMenuCreator(new LazyMembersViewMenuCreator());
    }

    @Override
    public void run() {
      if (hasMembersView()) {
        hideMembersView();
      } else {
        showMembersView(showMembersViewBelow);
      }

      // The button is forced back to checked after every run, so its pressed look does not change
      // with the pane state.
      setChecked(true);
    }

    @Override
    public void runWithEvent(Event event) {
      setChecked(true);
      super.runWithEvent(event);
      setChecked(true);
    }
  }

  /**
   * Provides the drop-down as three radio items: below, to the right, and hidden. The menu-parent
   * variant returns null, so the menu is offered only for a control parent.
   */
  private class LazyMembersViewMenuCreator implements IMenuCreator {
    @Override
    public void dispose() {}

    @Override
    public Menu getMenu(Menu parent) {
      return null;
    }

    @Override
    public Menu getMenu(Control parent) {
      // A radio action also runs when it loses its check, which is why each run checks isChecked
      // first and only the newly chosen item acts.
      Menu menu = new Menu(parent);

      // vertical layout
      Action vertAction =
          new Action("Show " + getMembersName() + " Below", IAction.AS_RADIO_BUTTON) {
            @Override
            public void run() {
              if (!isChecked()) {
                return; // only process the event if I am set
              }
              showMembersView(true);
            }
          };

      // Example: pane shown to the right → sashChildPorts is set and showMembersViewBelow is
      // false, so only the "to the Right" item is checked.
      vertAction.setChecked((sashChildPorts != null) && showMembersViewBelow);
      ActionContributionItem vertItem = new ActionContributionItem(vertAction);
      vertItem.fill(menu, -1);

      Action horizAction =
          new Action("Show " + getMembersName() + " to the Right", IAction.AS_RADIO_BUTTON) {
            @Override
            public void run() {
              if (!isChecked()) {
                return; // only process the event if I am set
              }
              showMembersView(false);
            }
          };
      horizAction.setChecked((sashChildPorts != null) && !showMembersViewBelow);
      ActionContributionItem horizItem = new ActionContributionItem(horizAction);
      horizItem.fill(menu, -1);

      Action hideAction = new Action("Hide " + getMembersName(), IAction.AS_RADIO_BUTTON) {
        @Override
        public void run() {
          if (!isChecked()) {
            return; // only process the event if I am set
          }
          hideMembersView();
        }
      };
      // "Hide" is checked only when no members composite exists and the show flag is off.
      hideAction.setChecked((sashChildPorts == null) && !showMembersView);
      ActionContributionItem hideItem = new ActionContributionItem(hideAction);
      hideItem.fill(menu, -1);

      return menu;
    }
  }

  /**
   * Reads the model directly, so it needs update() to have built a model first.
   */
  public int getNofTypes() {
    return lazyTypesModel.getElementCount();
  }

  public List<IDVTElementWrapper> getTreeRoots() {
    // An empty list stands in for the roots while no model exists.
    return (lazyTypesModel == null) ? Collections.emptyList() : lazyTypesModel.testGetRoots();
  }

  /**
   * Uses the same "[project][counts]" format as the status label, computed now rather than through
   * the asynchronous refresh.
   */
  public String getTestsLabelInfo() {
    return "[" + getProject().getName() + "]" + "[" + computeTypesInfo() + "]";
  }
}
