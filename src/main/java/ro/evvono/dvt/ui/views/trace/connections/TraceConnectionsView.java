/*
 * Traces how a selected signal is driven and loaded through a design hierarchy, and shows the
 * results in a view with three parts. The upper part holds a main tree (or a flat list) of hot
 * nodes and an optional ports panel, and the lower "Show Path" tree lists the cause chain for one
 * chosen point. A trace starts from startNode and startConn, set either by the toolbar radio
 * actions, the context menus or updateTrace. startTraceJobForAction then schedules a WorkspaceJob
 * that runs updateTraceView: the UI is reset, internalTraceSignal fills the end sets and the
 * drive/load cause chains, and mainTreeUpdateJob is restarted to call updateNonGuiPart and then
 * updateGuiPart. updateWhyView stores a point and restarts whyTreeUpdateJob, whose WhyViewImpl
 * builds whyElements from those same chains, so a Show Path request only makes sense after a
 * trace. cleanViews resets every piece of this shared state.
 */
package ro.evvono.dvt.ui.views.trace.connections;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.CanceledTraceException;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.trace.connections.TCTreeDecorator;
import ro.evvono.dvt.ui.trace.connections.TCViewMessages;
import ro.evvono.dvt.ui.trace.connections.WhyViewElement;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.trace.connections.utils.TCCache;
import ro.evvono.dvt.ui.trace.connections.utils.TCConfiguration;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsBatch;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.ComplexFilter;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.PlainElementWrapper;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.ICursorPositionListener;
import ro.evvono.dvt.utils.ElementListSelectionDialog;
import ro.evvono.dvt.utils.FilteredList;
import ro.evvono.dvt.utils.StringMatcher;

public class TraceConnectionsView extends TraceConnectionsViewCommon implements IRfFilterableTreeAccessor, IUpdateJobImpl, ICursorPositionListener {

  public static final String TEXT_FILTER_SWTBOT_ID = TraceConnectionsView.class.getCanonicalName() + ".textFilterSWTBotId";

  /**
   * Menu labels; WHY_MENU_LABEL is the entry that fillMainListMenu puts at the top of the
   * list-mode context menu.
   */
  public static final String WHY_MENU_LABEL = "Show Path";
  public static final String GO_TO_MENU_LABEL = "Go To";
  public static final String TRACE_MENU_LABEL = "Trace";

  /**
   * Tree ids used by the IRfFilterableTreeAccessor methods; getTree and getTreeRootElement treat
   * any id other than WHY_TREE_ID as the main tree.
   */
  public static final String MAIN_TREE_ID = "default-tree";
  public static final String WHY_TREE_ID = "why-tree";

  /**
   * Header prefixes shared by constructWhyWritersAndReaders, which builds "Writers of ..." and
   * "Readers of ..." rows, and isWhyTreeWriterOrReaderHeader, which recognises header rows only by
   * these prefixes, so the two must stay in step.
   */
  public static final String WRITERS_HEADER_LABEL = "Writers";
  public static final String READERS_HEADER_LABEL = "Readers";

  /**
   * mainSashForm splits the upper area (labels, tree and ports panel) from the Show Path area
   * below; upperSashForm is replaced by a new SashForm each time the ports panel is shown or
   * moved.
   */
  private SashForm mainSashForm;
  private SashForm upperSashForm;
  private Composite sashChildTree;
  private Composite sashChildWhy;
  private Composite sashChildPorts;

  /**
   * mainTree shows the trace result and whyTree shows the path rows; each one is fed through its
   * own content provider below.
   */
  private Tree mainTree;
  private Tree whyTree;

  private TreeViewContentProvider mainContentProvider;
  private TreeViewContentProvider whyContentProvider;

  /**
   * The three trace-mode actions are radio buttons, and full hierarchy is a check box;
   * checkToolbarBtn nonetheless unchecks all four together before it checks one.
   */
  private Action traceShowFullHierarchyAction;
  private Action traceDriveAndLoadAction;
  private Action traceDriveAction;
  private Action traceLoadAction;

  private Action showRootAction;
  private Action showPortsViewAction;
  private Action showDiagramAllAction;
  private Action showDiagramPathAction;
  private Action expandAllAction;
  private Action collapseAllAction;
  private Action reverseOrderAction;
  private Action nextHitAction;
  private Action prevHitAction;
  private Action toggleMainViewContentAction;

  private Action filtersAction;

  /**
   * Operations that own a toolbar radio button, the same three cases that getToolbarBtn maps to an
   * action.
   */
  public final static TCOperation[] TOOLBAR_BUTTONS = new TCOperation[] { TCOperation.DRIVE, TCOperation.LOAD, TCOperation.DRIVE_AND_LOAD };

  /**
   * Contributor for the VLOG language, fetched once at construction; it supplies the label
   * providers and builds the hot/full trees and the hot list.
   */
  private ITraceConnectionsContributor currentContributor = getViewContributor();

  /**
   * Start point of the current trace: the node and the port or field that every result, label and
   * diagram refers to.
   */
  private TCNode startNode;
  private IRfNamedElement startConn;

  /**
   * Show Path state: startWhyNode/startWhyConn is the point whose path is listed,
   * selectedWhyNodeWrapper is the main-tree wrapper painted red for the row selected in the why
   * tree, and startWhyNodeWrapper is the main-tree wrapper painted blue for startWhyNode.
   */
  private TCNode startWhyNode;
  private IRfNamedElement startWhyConn;
  private IDVTElementWrapper selectedWhyNodeWrapper;
  private IDVTElementWrapper startWhyNodeWrapper;

  /**
   * Cause chains and redundance data produced by the last trace; internalTraceSignal replaces all
   * four before tracing and cleanNonGui sets them to null.
   */
  private TCPathChain driveCausedBy = new TCPathChain();
  private TCPathChain loadCausedBy = new TCPathChain();

  private TCPathRedundance driveRedundance = new TCPathRedundance();
  private TCPathRedundance loadRedundance = new TCPathRedundance();

  /**
   * mainElements is the single root wrapper in tree mode and mainElementsAsList the rows in list
   * mode; whyElements is null whenever there are no path rows; sources and destinations are
   * non-null only for the directions that were traced.
   */
  private IDVTElementWrapper mainElements;
  private List<IDVTElementWrapper> mainElementsAsList;
  private List<IDVTElementWrapper> whyElements;
  private TCEndSet sources;
  private TCEndSet destinations;

  private Label mainLabel;
  private Label waveLabel;
  private CLabel whyLabel;

  /**
   * Filled lazily by internalGetPortsLabelProvider and then reused for menus, dialogs and labels.
   */
  private IMembersLabelProvider cachePortsLabelProvider;
  private ToolBarManager whyToolBarManager;

  /**
   * Wrapper flagged as selected after the last main update: the start node's wrapper, the first
   * filter match, or the first list row.
   */
  private IDVTElementWrapper selectedTreeElement;
  
  private TraceConnectionsPortsView portsView;

  /**
   * When false, the next stringMatcherUpdated call is swallowed and sets it back to true; filter
   * text is cleared by code with this set to false so that clearing does not start a rebuild.
   */
  private AtomicBoolean updateFromFilter = new AtomicBoolean(true);
  /**
   * forceShowDiagramAll makes the next updateGuiPart open the full trace diagram and is reset in
   * its finally block; forceDiagramInNewEditor picks openNewEditor over openEditor and is reset
   * after each diagram.
   */
  private AtomicBoolean forceShowDiagramAll = new AtomicBoolean(false);
  private AtomicBoolean forceDiagramInNewEditor = new AtomicBoolean(false);

  /**
   * Read again from the preferences by each trace, so preference changes apply to the next trace
   * only.
   */
  private Set<TCConfiguration> traceConfigs;

  /**
   * Shared zero-margin layouts: ONE_PART_LAYOUT for single-column containers and TWO_PART_LAYOUT
   * for the two-child upperSashForm.
   */
  private static final GridLayout ONE_PART_LAYOUT = new GridLayout(1, true);
  static {
    ONE_PART_LAYOUT.marginWidth = 0;
    ONE_PART_LAYOUT.marginHeight = 0;
    ONE_PART_LAYOUT.verticalSpacing = 0;
  }

  private static final GridLayout TWO_PART_LAYOUT = new GridLayout(2, false);
  static {
    TWO_PART_LAYOUT.marginWidth = 0;
    TWO_PART_LAYOUT.marginHeight = 0;
    TWO_PART_LAYOUT.verticalSpacing = 0;
  }

  /**
   * showPortsView is the persisted user choice and can stay true while the panel is absent in list
   * mode; forceListMode records that the user turned list mode on, so an empty list does not fall
   * back to tree mode.
   */
  private boolean showPortsViewBelow;
  private boolean showPortsView = true;
  private boolean showContentAsList;
  private boolean forceListMode;

  /**
   * Split between tree and ports panel, kept across hide/show; the default gives the tree two
   * thirds of the space.
   */
  private int[] sashWeights = new int[] { 2, 1 };

  /**
   * mainTreeUpdateJob calls this object's updateNonGuiPart and updateGuiPart; matchCount is the
   * number of filter matches of the last update; shouldCollapseAll is a one-shot flag set by
   * Collapse All and cleared by the next updateNonGuiPart.
   */
  private UpdateJob mainTreeUpdateJob = new UpdateJob("Update Trace Connections Main Tree", this);
  private int matchCount;
  private boolean shouldCollapseAll;

  /**
   * whyView routes the second update job to the why-tree builders; whyEndType records which cause
   * chain the shown path came from and selects the label and diagram direction.
   */
  private WhyViewImpl whyView = new WhyViewImpl();
  private UpdateJob whyTreeUpdateJob = new UpdateJob("Update Trace Connections Show Path tree", whyView);
  private TCOperation whyEndType;

  private WhyViewLabelProvider whyLabelProvider;

  /**
   * Each of these returns a new list, so the shared message constants are never handed to a
   * content provider directly.
   */
  private static List<IDVTElementWrapper> getMainTreeHelpMsg() {
    return new ArrayList<IDVTElementWrapper>(INPUT_TRACE_CONNECTIONS_VIEW);
  }

  private static List<IDVTElementWrapper> getWhyTreeHelpMsg() {
    return new ArrayList<IDVTElementWrapper>(INPUT_TRACE_CONNECTIONS_WHY_VIEW);
  }

  private static List<IDVTElementWrapper> getUpdateMsg() {
    return new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT);
  }

  /**
   * This method reads data from Trace Connections preference page and sets trace configurations
   */
  public Set<TCConfiguration> getTraceConfigs() {
    // Starts empty, so with all four preferences off no kind of statement is excluded from the
    // trace.
    Set<TCConfiguration> configs = EnumSet.noneOf(TCConfiguration.class);
    if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnections.ignoreAlwaysBlocks")) {
      configs.add(TCConfiguration.IGNORE_COMBINATIONAL_ALWAYS_BLOCKS);
    }
    if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnections.ignoreNonBlockingAssignments")) {
      configs.add(TCConfiguration.IGNORE_NONBLOCKING_ASSIGNMENTS);
    }
    if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnections.ignoreConcurrentAssignments")) {
      configs.add(TCConfiguration.IGNORE_CONTINUOUS_ASSIGNS);
    }
    if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnections.ignoreProcesses")) {
      configs.add(TCConfiguration.IGNORE_PROCESSES);
    }

    return configs;
  }

  /**
   * The main tree is the control this view reports to its base class.
   */
  protected Control getControl() {
    return mainTree;
  }

  @Override
  public void setFocus() {
    if (mainTree != null && !mainTree.isDisposed()) {
      mainTree.setFocus();
    }
  }

  /**
   * Each setter updates the field and persists the value, so the next creation of the view
   * restores the same layout.
   */
  public void setShowPortsViewBelow(boolean showPortsViewBelow) {
    this.showPortsViewBelow = showPortsViewBelow;
    PrefConst.setTCViewShowPortsBelow(showPortsViewBelow);
  }

  public void setShowPortsView(boolean showPortsView) {
    this.showPortsView = showPortsView;
    PrefConst.setTCViewShowPorts(showPortsView);
  }

  public void setShowContentAsList(boolean value) {
    this.showContentAsList = value;
    PrefConst.setTCViewShowContentAsList(value);
  }

  @Override
  public void customCreatePartControl(Composite parent) {
    showPortsView = PrefConst.getTCViewShowPorts();
    showPortsViewBelow = PrefConst.getTCViewShowPortsBelow();
    showContentAsList = PrefConst.getTCViewShowContentAsList();

    createMainToolbar();

    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    parent.setLayoutData(gridData);
    parent.setLayout(ONE_PART_LAYOUT);

    mainSashForm = new SashForm(parent, SWT.VERTICAL);
    GridLayoutFactory.fillDefaults().numColumns(1).applyTo(mainSashForm);
    mainSashForm.setLayout(ONE_PART_LAYOUT);
    mainSashForm.setFont(parent.getFont());
    mainSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite fUpperSashFormComposite = new Composite(mainSashForm, SWT.NONE);
    fUpperSashFormComposite.setLayout(ONE_PART_LAYOUT);
    fUpperSashFormComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    mainLabel = new Label(fUpperSashFormComposite, SWT.LEFT);
    mainLabel.setFont(mainSashForm.getFont());
    mainLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    waveLabel = new Label(fUpperSashFormComposite, SWT.LEFT);
    waveLabel.setFont(mainSashForm.getFont());
    waveLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    upperSashForm = new SashForm(fUpperSashFormComposite, showPortsViewBelow ? SWT.VERTICAL : SWT.HORIZONTAL);
    upperSashForm.setLayout(TWO_PART_LAYOUT);
    upperSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    sashChildTree = new Composite(upperSashForm, SWT.NONE);
    final GridLayout layout = new GridLayout(1, true);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    sashChildTree.setLayout(layout);
    sashChildTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    if (showPortsView) {
      // Runs before createMainTreePart: it replaces upperSashForm and moves the still-empty
      // sashChildTree into it, and because mainTree does not exist yet the panel is filled with no
      // selected node.
      showPortsView(showPortsViewBelow);
    }
    createMainTreePart();

    createWhyTreePart();

    cleanViews();
  }

  private void createMainTreePart() {
    // The "default-filter" text field sits above the tree; its hierarchical-name part filters the
    // tree and its ".port" part is passed to the ports panel.
    createTextFilter("default-filter", sashChildTree, MAIN_TREE_ID, true);
    setTextFilterFont("default-filter", mainSashForm.getFont());
    setTextFilterMessage("default-filter", "Filter by: hierarchical name .port");

    Composite traceViewComposite = new Composite(sashChildTree, SWT.NONE);
    traceViewComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    traceViewComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

    // Virtual single-selection tree; TreeViewContentProvider fills items from the wrapper list
    // given to setInput.
    mainTree = new Tree(traceViewComposite, SWT.VIRTUAL | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);

    DVTBaseLabelProvider mainLabelProvider = currentContributor.getCustomLabelProvider(this, "trace-connections-label-provider");
    mainContentProvider = new TreeViewContentProvider(mainTree, mainLabelProvider);

    mainTree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDoubleClick(MouseEvent e) {
        gotoSelectedElement(MAIN_TREE_ID);
      }
    });

    mainTree.addKeyListener(getKeyListener("default-filter", MAIN_TREE_ID));

    // Puts the help message back as the input when the tree is disposed, guarded against a missing
    // provider or an already disposed tree.
    mainTree.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        if (mainContentProvider != null && mainTree != null && !mainTree.isDisposed()) {
          mainContentProvider.setInput(getMainTreeHelpMsg(), -1);
        }
      }
    });

    // With a ports panel, clearing the selection empties the panel, a selected row without a
    // TCNode leaves it unchanged, and otherwise the panel lists that node's ports narrowed by the
    // port part of the filter.
    mainTree.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (hasPortsView()) {
          IDVTElementWrapper treeElement = getSelectedTreeElement(mainTree);
          if (treeElement == null) {
            portsView.cleanView(true);
            return;
          }

          TCNode nodeElement = getSelectedNode();
          if (nodeElement == null) {
            return;
          }

          portsView.updatePorts(nodeElement, getSearchPort("default-filter"));
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });

    // On resize only the item texts are refreshed, and nothing is done while the tree or the upper
    // sash is missing or disposed.
    mainTree.addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        if (mainTree == null || mainTree.isDisposed()) {
          return;
        }
        if (upperSashForm == null || upperSashForm.isDisposed()) {
          return;
        }

        mainContentProvider.updateAllLabels(EnumSet.of(TreeViewContentProvider.LabelUpdateKind.TEXT));
      }
    });

    // Context menu setup comes last because it needs mainTree to exist.
    createMainTreeMenu();
  }

  /**
   * Persists the hidden state and saves the current two-part weights so a later showPortsView
   * restores the same split. The panel composite and the ports view are disposed, and the tree is
   * left as the only child with weight 1.
   */
  private void hidePortsView() {
    setShowPortsView(false);
    int[] oldWeights = upperSashForm.getWeights();
    if (oldWeights != null && oldWeights.length == 2) {
      sashWeights = oldWeights;
    }

    if (sashChildPorts != null && !sashChildPorts.isDisposed()) {
      sashChildPorts.dispose();
    }
    sashChildPorts = null;

    if (hasPortsView()) {
      portsView.dispose();
    }
    portsView = null;

    upperSashForm.setWeights(new int[] { 1 });
    upperSashForm.layout();
  }

  /**
   * A SashForm's orientation is fixed at creation, so changing or creating the panel builds a new
   * sash in the same parent and moves the tree composite into it. The ports composite is created
   * on first show and moved on later calls. The panel is then filled from the main-tree selection
   * or, failing that, from the node marked by the why selection, and the selected why row's signal
   * is restored as the highlighted port.
   */
  private void showPortsView(boolean below) {
    setShowPortsView(true);
    setShowPortsViewBelow(below);

    Composite parent = upperSashForm.getParent();
    SashForm oldSash = upperSashForm;

    // Weights are saved only from a two-child sash, so the single weight of a hidden-panel sash
    // never overwrites the saved split.
    int[] oldWeights = oldSash.getWeights();
    if (oldWeights != null && oldWeights.length == 2) {
      sashWeights = oldWeights;
    }

    upperSashForm = new SashForm(parent, showPortsViewBelow ? SWT.VERTICAL : SWT.HORIZONTAL);
    upperSashForm.setLayout(TWO_PART_LAYOUT);
    upperSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    sashChildTree.setParent(upperSashForm);

    if (sashChildPorts == null) {
      sashChildPorts = new Composite(upperSashForm, SWT.NONE);
      sashChildPorts.setLayout(ONE_PART_LAYOUT);
      sashChildPorts.setFont(mainSashForm.getFont());
      sashChildPorts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      portsView = new TraceConnectionsPortsView(this);
      portsView.initAndShow(sashChildPorts);

      sashChildPorts.layout();
      upperSashForm.setWeights(sashWeights);
    } else {
      sashChildPorts.setParent(upperSashForm);
    }

    // Disposed only after both children have been moved out, since disposing a composite disposes
    // its children too.
    oldSash.dispose();

    parent.layout();

    TCNode selectedNode = getSelectedNode();
    if (selectedNode == null) {
      selectedNode = getSelectedWhyNode();
    }
    if (whyElements != null) {
      WhyViewElement selectedWhyElement = getSelectedWhyElement();
      if (selectedWhyElement != null) {
        portsView.setWhyPort(selectedWhyElement.point.signal);
      }
    }
    portsView.updatePorts(selectedNode, getSearchPort("default-filter"));
  }

  public Control getUpperSash() {
    return (upperSashForm != null) ? upperSashForm : null;
  }

  /**
   * Lower part of the main sash: a toolbar row with the path label and actions above the why tree.
   * The contributor must return a WhyViewLabelProvider for "why-view-label-provider", or the cast
   * throws.
   */
  private void createWhyTreePart() {
    sashChildWhy = new Composite(mainSashForm, SWT.NONE);
    sashChildWhy.setLayout(ONE_PART_LAYOUT);
    sashChildWhy.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    createWhyToolbar();

    final Composite tableComposite = new Composite(sashChildWhy, SWT.NONE);
    tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    tableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
    whyTree = new Tree(tableComposite, SWT.VIRTUAL | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);

    whyLabelProvider = (WhyViewLabelProvider) currentContributor.getCustomLabelProvider(null, "why-view-label-provider");
    whyContentProvider = new TreeViewContentProvider(whyTree, whyLabelProvider);

    // paint the current signal value after the item text
    whyTree.addListener(SWT.PaintItem, event -> {
    	Widget item = event.item;
    	if (!(item instanceof TreeItem))
    		return;
    	
    	TreeItem treeItem = (TreeItem)item;
    	
    	Object data = treeItem.getData();
    	if (!(data instanceof IDVTElementWrapper))
    		return;
    	
    	String signalValue = whyLabelProvider.getSignalValue(data);
    	if (signalValue == null || signalValue.isEmpty())
    		return;
    	
    	String signalText = " [" + signalValue + "]";
    	
		Rectangle textBounds = treeItem.getBounds();
		if (textBounds == null)
			return;

		int x = textBounds.x + textBounds.width;
		int y = event.y + 3;

		// The tree is single-selection, so comparing with the first selected item is enough; a
		// selected row keeps the GC's current foreground, and other rows get the colour chosen for
		// the value.
		boolean isSelected = whyTree.getSelection().length > 0 && whyTree.getSelection()[0] == treeItem;

		GC gc = event.gc;
	    if (!isSelected)
	    	gc.setForeground(TCPortsLabelProvider.getSignalColorForValue(signalValue));
	    
	    gc.drawText(signalText, x, y, true);
    });
    
    whyTree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDoubleClick(MouseEvent e) {
        goToSelectedWhyItem(true);
      }
    });

    // Enter navigates and activates the editor; MOD1 with '.' or ',' runs the next/previous hit
    // actions, which also navigate without activating. The arrows move through nextWhyTreeHit,
    // which wraps around and skips header rows. Every key event is consumed, so the tree's own
    // arrow handling never runs.
    whyTree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
          goToSelectedWhyItem(true);
        } else if ((e.stateMask & SWT.MOD1) == SWT.MOD1 && e.keyCode == '.') {
          nextHitAction.run();
        } else if ((e.stateMask & SWT.MOD1) == SWT.MOD1 && e.keyCode == ',') {
          prevHitAction.run();
        } else if (e.keyCode == SWT.ARROW_DOWN) {
          nextWhyTreeHit(1);
        } else if (e.keyCode == SWT.ARROW_UP) {
          nextWhyTreeHit(-1);
        }
        e.doit = false;
      }
    });

    whyTree.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        if (whyContentProvider != null && whyTree != null && !whyTree.isDisposed()) {
          whyContentProvider.setInput(getWhyTreeHelpMsg(), -1);
        }
      }
    });

    // Ignored in list mode. Otherwise the old red mark is cleared, the selected row's node is
    // marked red in the main tree, and the main selection is dropped so only one tree shows a
    // selection. The ports panel highlights the row's signal, or is emptied when the node was not
    // found in the main tree. Listeners then get a selection made from the why-tree row.
    whyTree.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (showContentAsList) {
          return;
        }
        WhyViewElement element = getSelectedWhyElement();
        if (element == null) {
          return;
        }

        // Marking a new node does not unmark the old one, so the old red mark is cleared first.
        markSelectedWhyNodeInMainTree((TCNode) null);
        if (mainElements != null) {
          markSelectedWhyNodeInMainTree(element.point.node);
        }

        if (selectedTreeElement != null) {
          selectedTreeElement.setSelectedElement(null);
        }
        clearTreeSelection(mainTree);

        if (hasPortsView()) {
          if (selectedWhyNodeWrapper != null) {
            portsView.setWhyPort(element.point.signal);
            portsView.updatePorts(element.point.node, getSearchPort("default-filter"));
          } else {
            portsView.cleanView(true);
          }
        }

        fireSelectionChanged(new DVTSelectionChangedEvent(TraceConnectionsView.this, new StructuredSelection(getSelectedTreeElement(whyTree)), null));
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
  }

  /**
   * List-mode state is read once, here: the actions context is activated only if the view is
   * created in list mode. Because the menu is emptied before each show, its list-mode entries are
   * rebuilt every time.
   */
  private void createMainTreeMenu() {
    MenuManager menuMgr = installContextMenuAndSelectionListener(mainTree);

    // activate a context when showing trace content as list
    if (showContentAsList) {
      IContextService contextService = PlatformUI.getWorkbench().getService(IContextService.class);
      contextService.activateContext("ro.evvono.dvt.ui.trace.connections.actions.context");
    }

    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager) {
        if (showContentAsList) {
          fillMainListMenu(manager);
        }
      }
    });
  }

  /**
   * Drops the old rows, shows the "updating" message only when both node and signal are set, and
   * restarts whyTreeUpdateJob; cancelling first means only the latest request builds the path.
   */
  public void updateWhyView(TCNode node, IRfNamedElement hotItem) {
    this.startWhyNode = node;
    this.startWhyConn = hotItem;
    whyElements = null;

    cleanWhyView(startWhyNode != null && startWhyConn != null);

    whyTreeUpdateJob.cancel();
    whyTreeUpdateJob.schedule();
  }

  /**
   * Handed to the UI runner synchronously because callers such as updateTraceView run inside jobs.
   * The why actions stay disabled until updateGuiWhyPart enables them, and the red/blue main-tree
   * marks are removed only when both marked wrappers are set.
   */
  private void cleanWhyView(final boolean showUpdateMsg) {
    Utils.safeRunSynchInUIThread(new Runnable() {
      @Override
      public void run() {
        nextHitAction.setEnabled(false);
        prevHitAction.setEnabled(false);
        showDiagramPathAction.setEnabled(false);
        reverseOrderAction.setEnabled(false);
        reverseOrderAction.setChecked(false);

        if (whyLabel != null && !whyLabel.isDisposed()) {
          whyLabel.setText("");
        }
        if (whyContentProvider != null && whyTree != null && !whyTree.isDisposed()) {
          whyContentProvider.setInput(showUpdateMsg ? getUpdateMsg() : getWhyTreeHelpMsg(), -1);
        }

        if (startWhyNodeWrapper != null && selectedWhyNodeWrapper != null) {
          markSelectedWhyNodeInMainTree((TCNode) null);
          markStartWhyNodeInMainTree((TCNode) null);
          mainTree.update();
        }
        if (hasPortsView()) {
          portsView.setWhyPort(null);
        }
      }
    });
  }

  /**
   * Returns false and adds nothing when ports or node is null, when ports plus fields exceed 20
   * (for example 15 ports and 6 fields give 21), or when the node has no project. Otherwise adds
   * one action per port, sorted, a separator when ports were added and the node has hot fields,
   * then one action per field. Each action shows the path, navigates, or starts a trace, depending
   * on menuType.
   */
  public boolean addSignalsToContextMenu(Set<IRfPortElement> hotPorts, Set<IRfNamedElement> hotFields, final TCNode selectedNode,
      final TCOperation toolbarBtn, MenuManager subMenu, final ContextMenuType menuType) {
    if (hotPorts == null || selectedNode == null) {
      return false;
    }

    // avoid using strings too long in menu hierarchies
    final int MAX_MEMBERS = 20;
    int nrPorts = hotPorts.size();
    int nrSignals = hotFields == null ? 0 : hotFields.size();

    if (nrPorts + nrSignals > MAX_MEMBERS) {
      return false;
    }

    IRfSingleLangProject rfProject = selectedNode.namedElement.getRfProject();
    if (rfProject == null) {
      return false;
    }

    List<IRfNamedElement> sortedPorts = new ArrayList<IRfNamedElement>(hotPorts);
    final IMembersLabelProvider plp = internalGetPortsLabelProvider();
    Collections.sort(sortedPorts, DesignUtils.SIGNAL_COMPARATOR);
    for (final IRfNamedElement port : sortedPorts) {
      BasicElementWrapper bw = new BasicElementWrapper(port);
      subMenu.add(new Action(plp.getText(bw), ImageDescriptor.createFromImage(plp.getImage(bw))) {
        @Override
        public void run() {
          switch (menuType) {
            case WHY_MENU:
              updateWhyView(selectedNode, port);
              break;
            case GO_TO_MENU:
              DVTRfUtils.goToPortConnectionOrDeclaration(port, selectedNode, true);
              break;
            case TRACE_MENU:
              // Setting the start and then clicking the radio button makes that button's run start
              // the trace job for this signal.
              startNode = selectedNode;
              startConn = port;
              clickToolbarBtn(toolbarBtn);
              break;
          }
        }
      });
    }

    if (subMenu.getItems().length > 0 && selectedNode.hasHotFields()) {
      subMenu.add(new Separator());
    }

    List<IRfNamedElement> sortedFields = new ArrayList<IRfNamedElement>(hotFields);
    Collections.sort(sortedFields, DesignUtils.SIGNAL_COMPARATOR);
    for (final IRfNamedElement field : sortedFields) {
      BasicElementWrapper bw = new BasicElementWrapper(field);
      subMenu.add(new Action(plp.getText(bw), ImageDescriptor.createFromImage(plp.getImage(bw))) {
        @Override
        public void run() {
          switch (menuType) {
            case WHY_MENU:
              updateWhyView(selectedNode, field);
              break;
            case GO_TO_MENU:
              DVTRfUtils.goToDeclaration(field, true);
              break;
            case TRACE_MENU:
              startNode = selectedNode;
              startConn = field;
              clickToolbarBtn(toolbarBtn);
              break;
          }
        }
      });
    }
    return true;
  }

  /**
   * Offers the signals in a single-choice dialog whose filter accepts camel-case or regex patterns
   * against the labels. The caller's list is sorted in place. Cancel, a non-wrapper result, a
   * non-named element or a node without a project all end without action; otherwise the chosen
   * signal goes through the same three-way dispatch as the submenu actions.
   */
  private void showContextMenuDialog(List<IRfNamedElement> signals, final TCNode selectedNode, final TCOperation toolbarBtn, final ContextMenuType menuType) {
    if (signals == null) {
      return;
    }

    ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), internalGetPortsLabelProvider()) {
      @Override
      protected FilteredList createFilteredList(Composite parent) {
        FilteredList list = super.createFilteredList(parent);
        list.setFilterMatcher(new FilteredList.FilterMatcher() {
          private StringMatcher fLocalMatcher;

          @Override
          public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
            fLocalMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(pattern, ignoreCase, ignoreWildCards);
          }

          @Override
          public boolean match(Object element) {
            return ViewsUtils.matchCamelCaseOrRegex(fLocalMatcher, fFilteredList.getLabelProvider().getText(element));
          }
        });
        return list;
      }
    };

    String title = "Select Signal";
    String message = "Select signal:";

    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setMultipleSelection(false);
    dialog.setHelpAvailable(false);

    Collections.sort(signals, DesignUtils.SIGNAL_COMPARATOR);
    List<IDVTElementWrapper> wrappers = new ArrayList<IDVTElementWrapper>(signals.size());
    for (IRfNamedElement item : signals) {
      wrappers.add(PlainElementWrapper.of(item));
    }
    dialog.setElements(wrappers.toArray());

    if (dialog.open() != Window.OK) {
      return;
    }

    Object firstObj = dialog.getFirstResult();
    if (!(firstObj instanceof IDVTElementWrapper)) {
      return;
    }
    if (!(((IDVTElementWrapper) firstObj).getRfElement() instanceof IRfNamedElement)) {
      return;
    }

    IRfSingleLangProject rfProject = selectedNode.namedElement.getRfProject();
    if (rfProject == null) {
      return;
    }

    IRfNamedElement signal = (IRfNamedElement) ((IDVTElementWrapper) firstObj).getRfElement();

    switch (menuType) {
      case WHY_MENU:
        updateWhyView(selectedNode, signal);
        break;
      case GO_TO_MENU:
        DVTRfUtils.goToPortConnectionOrDeclaration(signal, selectedNode, true);
        break;
      case TRACE_MENU:
        startNode = selectedNode;
        startConn = signal;
        clickToolbarBtn(toolbarBtn);
        break;
    }
  }

  /**
   * Collects the nodes of the path rows and walks the main wrappers to add or remove the
   * WHYPATHNODE marker. Only the wrappers whose marker changed are refreshed by the decorator,
   * asynchronously through the UI runner. A null row list removes every marker; list mode is
   * skipped.
   */
  private void markWhyPathDecorations(List<IDVTElementWrapper> whyElements) {
    if (showContentAsList) {
      return;
    }

    Set<TCNode> whyViewNodes = null;
    if (whyElements != null) {
      whyViewNodes = new HashSet<TCNode>();
      for (IDVTElementWrapper element : whyElements) {
        WhyViewElement whyElement = TCViewUtils.getWhyViewElementFromWrapper(element);
        if (whyElement != null && !whyViewNodes.contains(whyElement.point.node)) {
          whyViewNodes.add(whyElement.point.node);
        }
      }
    }
    final List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
    visitAndMarkWhyDecorations(mainElements, elements, whyViewNodes);

    Utils.safeRunAsynchInUIThread(new Runnable() {
      @Override
      public void run() {
        TCTreeDecorator.refresh(elements.toArray());
      }
    });
  }

  /**
   * The existing items are saved and re-added after Show Path, so Show Path is always the first
   * entry. The action uses the node/signal pair that was selected when the menu opened.
   */
  private void fillMainListMenu(IMenuManager mgr) {
    final TCNodeSignalPair nodeSignalPair = getSelectedNodeSignalPair();
    if (nodeSignalPair == null) {
      return;
    }

    IContributionItem[] existingActions = mgr.getItems();
    mgr.removeAll();
    mgr.add(new Action(WHY_MENU_LABEL, DVTImages.TRACE_SHOW_PATH) {
      @Override
      public void run() {
        updateWhyView(nodeSignalPair.node, nodeSignalPair.hotSignal);
      }
    });

    for (IContributionItem existingAction : existingActions) {
      mgr.add(existingAction);
    }
  }

  /**
   * Builds Show Path, Go To and Trace entries for design, instance and block nodes that have hot
   * signals. With more than 20 hot signals each entry opens the selection dialog; otherwise it is
   * a submenu of signals.
   */
  @Deprecated
  private void fillMainTreeMenu(IMenuManager mgr) {
    final TCNode node = getSelectedNode();
    if (node == null) {
      return;
    }

    if (!node.hasHotSignals()) {
      return;
    }

    final String whyMenuLabel = "Show Path";
    final String goToMenuLabel = "Go To";
    final String traceMenulabel = "Trace";

    // Other node types get no entries.
    if (node.type == TCNode.TCNodeType.DESIGN || node.type == TCNode.TCNodeType.INSTANCE || node.type == TCNode.TCNodeType.BLOCK) {
      final List<IRfNamedElement> hotSignals = node.getHotSignals();
      final int hotItemCount = hotSignals.size();

      final Set<IRfPortElement> hotPorts = node.getHotPorts();
      final Set<IRfNamedElement> hotFields = node.getHotFields();

      // avoid using strings too long in menu hierarchies
      final int MAX_MEMBERS = 20;
      if (hotItemCount > MAX_MEMBERS) {
        String showPathLabel = whyMenuLabel + "...";
        mgr.add(new Action(showPathLabel, DVTImages.TRACE_SHOW_PATH) {
          @Override
          public void run() {
            showContextMenuDialog(hotSignals, node, null, ContextMenuType.WHY_MENU);
          }
        });
      } else if (hotItemCount > 0) {
        MenuManager subMenuWhy = new MenuManager(whyMenuLabel, DVTImages.TRACE_SHOW_PATH, null);

        if (addSignalsToContextMenu(hotPorts, hotFields, node, null, subMenuWhy, ContextMenuType.WHY_MENU)) {
          mgr.add(subMenuWhy);
        }
      }

      // GOTO menu
      if (hotItemCount > MAX_MEMBERS) {
        String goToLabel = goToMenuLabel + "...";
        mgr.add(new Action(goToLabel) {
          @Override
          public void run() {
            showContextMenuDialog(hotSignals, node, null, ContextMenuType.GO_TO_MENU);
          }
        });
      } else if (hotItemCount > 0) {
        MenuManager subMenuGoTo = new MenuManager(goToMenuLabel);
        if (addSignalsToContextMenu(hotPorts, hotFields, node, null, subMenuGoTo, ContextMenuType.GO_TO_MENU)) {
          mgr.add(subMenuGoTo);
        }
      }

      // Trace menu
      // parent item for trace submenus
      final MenuManager subMenuTrace = new MenuManager(traceMenulabel);
      mgr.add(subMenuTrace);

      addTraceSubMenuToSignal(node, hotSignals, hotItemCount, hotPorts, hotFields, subMenuTrace, TCOperation.DRIVE);
      addTraceSubMenuToSignal(node, hotSignals, hotItemCount, hotPorts, hotFields, subMenuTrace, TCOperation.LOAD);
      addTraceSubMenuToSignal(node, hotSignals, hotItemCount, hotPorts, hotFields, subMenuTrace, TCOperation.DRIVE_AND_LOAD);
    }
  }

  /**
   * Adds one entry per trace operation under the Trace menu. With more than 20 signals it is a
   * single "<operation> ..." action that opens the dialog; with 1 to 20 it is a submenu that is
   * kept only if addSignalsToContextMenu accepts the ports and fields; with none nothing is added.
   */
  private void addTraceSubMenuToSignal(final TCNode node, final List<IRfNamedElement> hotSignals, final int hotItemCount, Set<IRfPortElement> hotPorts,
      Set<IRfNamedElement> hotFields, final MenuManager subMenuTrace, final TCOperation toolbarBtn) {
    String traceOperationLabel = TCViewUtils.getTraceTextFromOperation(toolbarBtn);
    // avoid using strings too long in menu hierarchies
    final int MAX_MEMBERS = 20;
    if (hotItemCount > MAX_MEMBERS) {
      traceOperationLabel += " ...";
      subMenuTrace.add(new Action(traceOperationLabel, TCViewUtils.getImageForTraceOperation(toolbarBtn)) {
        @Override
        public void run() {
          showContextMenuDialog(hotSignals, node, toolbarBtn, ContextMenuType.TRACE_MENU);
        }
      });
    } else if (hotItemCount > 0) {

      MenuManager subSubMenuTrace = new MenuManager(TCViewUtils.getTraceTextFromOperation(toolbarBtn), TCViewUtils.getImageForTraceOperation(toolbarBtn), null);

      if (addSignalsToContextMenu(hotPorts, hotFields, node, toolbarBtn, subSubMenuTrace, ContextMenuType.TRACE_MENU)) {
        subMenuTrace.add(subSubMenuTrace);
      }
    }
  }

  /**
   * Counts only over the flattened rows (top-level rows plus header children) that have a path
   * element, optionally skipping writer and reader rows, and selects the index-th of them. For
   * index 1 the first qualifying row decrements it to 0 and the second is selected. An index past
   * the end selects nothing. Focus moves asynchronously, and the synthetic selection event lets
   * the why selection listener update the main tree and ports panel.
   */
  protected void selectWhyPathElement(int index, boolean excludeWritersOrReaders) {
    if (whyElements == null || whyTree == null || whyTree.isDisposed()) {
      return;
    }

    Utils.safeRunAsynchInUIThread(new Runnable() {
      @Override
      public void run() {
        whyTree.setFocus();
      }
    });

    List<IDVTElementWrapper> flatten = flattenOneLevelWhyElements();

    for (IDVTElementWrapper wrapper : flatten) {
      WhyViewElement element = TCViewUtils.getWhyViewElementFromWrapper(wrapper);
      if (element == null) {
        continue;
      }

      if (excludeWritersOrReaders) {
        if (element.kind == TCStatement.TCStatementKind.WRITER || element.kind == TCStatement.TCStatementKind.READER) {
          continue;
        }
      }

      if (index-- != 0) {
        continue;
      }

      wrapper.setSelectedElement(wrapper);
      if (wrapper.getItem() instanceof TreeItem) {
        whyTree.setSelection((TreeItem) wrapper.getItem());
        whyTree.showSelection();
        whyTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent());
      }
      return;
    }
  }

  /**
   * Flattens a single level: a header's children follow it directly, and null rows are dropped.
   * Returns null when there are no rows, which callers treat as nothing to select.
   */
  private List<IDVTElementWrapper> flattenOneLevelWhyElements() {
    if (whyElements == null) {
      return null;
    }
    List<IDVTElementWrapper> flatten = new ArrayList<IDVTElementWrapper>(whyElements.size());
    for (IDVTElementWrapper wrapper : whyElements) {
      if (wrapper == null) {
        continue;
      }
      flatten.add(wrapper);
      if (isWhyTreeWriterOrReaderHeader(wrapper)) {
        List<IDVTElementWrapper> children = wrapper.getChildren();
        if (children != null && !children.isEmpty()) {
          flatten.addAll(children);
        }
      }
    }
    return flatten;
  }

  @Override
  public Object getTreeRootElement(String treeId) {
    if (treeId.equals(WHY_TREE_ID)) {
      return whyElements;
    }
    return mainElements;
  }

  /**
   * Stops if TCViewUtils declines to continue. With no start node the TRACE_VIEW objection is
   * cleared and nothing runs. Display-only actions re-run the filter path through
   * stringMatcherUpdated with updateFromFilter set, so the call is not swallowed. Trace actions
   * take the link-with-diagram preference for the automatic diagram and then trace again. A
   * cancelled trace gives CANCEL_STATUS.
   */
  private void startTraceJobForAction(final ActionType type) {
    if (!TCViewUtils.shouldContinueWithTraceOperation(TCViewUtils.TraceMessageDialogType.INFORMATION)) {
      return;
    }

    if (startNode == null) {
      ObjectionManager.getInstance().clear(Objection.TRACE_VIEW);
      return;
    }

    WorkspaceJob job = new WorkspaceJob(TCViewMessages.fJobText) {
      @Override
      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        monitor.beginTask("", IProgressMonitor.UNKNOWN);

        try {
          switch (type) {
            case TRACE_SHOW_FULL_HIERARCHY:
            case SHOW_ROOT:
            case SHOW_CONTENT_AS_LIST:
            case EXPAND_ALL:
              Utils.safeRunSynchInUIThread(new Runnable() {
                @Override
                public void run() {
                  updateFromFilter.set(true);
                  stringMatcherUpdated("default-filter");
                }
              });
              break;
            case TRACE_DRIVE_AND_LOAD:
            case TRACE_DRIVE:
            case TRACE_LOAD:
              forceShowDiagramAll.set(DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnections.linkWithTraceDiagram"));
              forceDiagramInNewEditor.set(false);

              updateTraceView(monitor);
              break;
            case COLLAPSE_ALL:
              Utils.safeRunSynchInUIThread(new Runnable() {
                @Override
                public void run() {
                  updateFromFilter.set(true);
                  shouldCollapseAll = true;
                  stringMatcherUpdated("default-filter");
                }
              });
              break;
            default:
              break;
          }
        } catch (CanceledTraceException e) {
          return Status.CANCEL_STATUS;
        }

        return Status.OK_STATUS;
      }
    };

    // The job uses the base class's project as its scheduling rule, so it does not run alongside
    // other jobs holding that project.
    job.setRule(getProject());
    job.schedule(0);
  }

  private void createMainToolbar() {
    IToolBarManager toolbarManager = this.getViewSite().getActionBars().getToolBarManager();

    // ///////////// operations //////////////
    // Show Root button
    showRootAction = new Action(TCViewMessages.fTraceShowRootText, IAction.AS_CHECK_BOX) {
      @Override
      public void run() {
        startTraceJobForAction(ActionType.SHOW_ROOT);
      }
    };
    showRootAction.setImageDescriptor(DVTImages.TRACE_SHOW_ROOT);
    showRootAction.setEnabled(!showContentAsList);
    showRootAction.setChecked(true);

    // Trace in Full Hierarchy button
    traceShowFullHierarchyAction = new Action(TCViewMessages.fTraceShowFullHierarchyText, IAction.AS_CHECK_BOX) {
      @Override
      public void run() {
        // Flips Show Root's enablement, since makeTreeView ignores Show Root when the full
        // hierarchy is shown.
        showRootAction.setEnabled(!showRootAction.isEnabled());
        startTraceJobForAction(ActionType.TRACE_SHOW_FULL_HIERARCHY);
      }
    };
    traceShowFullHierarchyAction.setImageDescriptor(DVTImages.TRACE_IN_FULL_HIERARCHY);
    traceShowFullHierarchyAction.setEnabled(!showContentAsList);

    traceDriveAndLoadAction = new Action(TCViewMessages.fTraceDriveAndLoadText, Action.AS_RADIO_BUTTON) {
      @Override
      public void run() {
        // Radio actions also run when they become unchecked; returning then means one switch
        // starts only one trace.
        if (!isChecked()) {
          return;
        }

        startTraceJobForAction(ActionType.TRACE_DRIVE_AND_LOAD);
      }
    };
    traceDriveAndLoadAction.setImageDescriptor(DVTImages.TRACE_DRIVE_AND_LOAD);
    traceDriveAndLoadAction.setChecked(true);

    traceDriveAction = new Action(TCViewMessages.fTraceDriveText, Action.AS_RADIO_BUTTON) {
      @Override
      public void run() {
        if (!isChecked()) {
          return;
        }

        startTraceJobForAction(ActionType.TRACE_DRIVE);
      }
    };
    traceDriveAction.setImageDescriptor(DVTImages.TRACE_DRIVE);

    traceLoadAction = new Action(TCViewMessages.fTraceLoadText, Action.AS_RADIO_BUTTON) {
      @Override
      public void run() {
        if (!isChecked()) {
          return;
        }

        startTraceJobForAction(ActionType.TRACE_LOAD);
      }
    };
    traceLoadAction.setImageDescriptor(DVTImages.TRACE_LOAD);

    // Expand All button
    expandAllAction = new Action(TCViewMessages.fTraceExpandAllText, IAction.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        startTraceJobForAction(ActionType.EXPAND_ALL);
      }
    };
    expandAllAction.setImageDescriptor(DVTImages.EXPAND_ALL_ACTION);
    expandAllAction.setEnabled(!showContentAsList);

    // Collapse all button
    collapseAllAction = new Action(TCViewMessages.fTraceCollapseAllText, IAction.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        startTraceJobForAction(ActionType.COLLAPSE_ALL);
      }
    };
    collapseAllAction.setImageDescriptor(DVTImages.COLLAPSE_ALL_ACTION);
    collapseAllAction.setEnabled(!showContentAsList);

    // Show Diagram All button
    showDiagramAllAction = new Action(TCViewMessages.fTraceShowDiagramAll, IAction.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        // The diagram is rooted at the start node's farthest hot ancestor and receives both
        // directions' end sets and chains plus the active operation; nothing opens without a start
        // node or its project.
        if (startNode == null) {
          return;
        }
        TCNode start = startNode.getFarthestHotAncestor();
        if (start == null || start.namedElement == null) {
          return;
        }
        IRfSingleLangProject rfProject = start.namedElement.getRfProject();
        if (rfProject == null) {
          return;
        }

        DDesignEditorFactory newTraceAllDiagram = DDesignEditorFactory.getInstance().newTraceAllDiagram(getMainLabelText(), start,
            TCPathPoint.of(startNode, startConn, null), sources, driveCausedBy, driveRedundance, destinations, loadCausedBy, loadRedundance, getActiveOperation(), null);
        if (forceDiagramInNewEditor.get()) {
          newTraceAllDiagram.openNewEditor();
        } else {
          newTraceAllDiagram.openEditor();
        }
        // Reset so that only one diagram per request opens in a new editor.
        forceDiagramInNewEditor.set(false);
      }
    };
    showDiagramAllAction.setImageDescriptor(DVTImages.DIAGRAMS);
    showDiagramAllAction.setEnabled(false);

    // Show/Hide ports view button
    showPortsViewAction = new PortsViewAction();
    showPortsViewAction.setEnabled(!showContentAsList);

    // Show content as list button
    toggleMainViewContentAction = new Action(TCViewMessages.fTraceShowContentAsList, IAction.AS_CHECK_BOX) {
      @Override
      public void run() {
        // Records the explicit choice so updateNonGuiPart keeps list mode even when the list turns
        // out empty.
        forceListMode = toggleMainViewContentAction.isChecked();
        setMainViewMode(toggleMainViewContentAction.isChecked());
        startTraceJobForAction(ActionType.SHOW_CONTENT_AS_LIST);
      }
    };
    toggleMainViewContentAction.setImageDescriptor(DVTImages.TRACE_SHOW_CONTENT_AS_LIST);
    toggleMainViewContentAction.setEnabled(true);
    toggleMainViewContentAction.setChecked(showContentAsList);

    // ////////  arrange operations ////////////
    toolbarManager.add(new Separator());
    // make it group separated
    toolbarManager.add(toggleMainViewContentAction);

    toolbarManager.add(new Separator());
    toolbarManager.add(showRootAction);
    toolbarManager.add(traceShowFullHierarchyAction);

    // add buttons for TC Operations
    toolbarManager.add(new Separator());

    toolbarManager.add(traceDriveAndLoadAction);
    toolbarManager.add(traceDriveAction);
    toolbarManager.add(traceLoadAction);

    toolbarManager.add(new Separator());
    toolbarManager.add(showPortsViewAction);

    toolbarManager.add(new Separator());
    toolbarManager.add(showDiagramAllAction);

    toolbarManager.add(new Separator());
    toolbarManager.add(expandAllAction);
    toolbarManager.add(collapseAllAction);
  }

  /**
   * List mode hides the ports panel but keeps the user's showPortsView choice, so returning to
   * tree mode brings the panel back; the tree-only actions are disabled while the list is shown.
   */
  private void setMainViewMode(boolean showContentsList) {
    setShowContentAsList(showContentsList);
    if (showContentAsList) {
      if (sashChildPorts != null) {
        boolean keepShowPortsView = showPortsView;
        hidePortsView();
        // hidePortsView persists false, so the earlier value is written back.
        setShowPortsView(keepShowPortsView);
      }
    } else if (showPortsView && sashChildPorts == null) {
      showPortsView(showPortsViewBelow);
    }
    showPortsViewAction.setEnabled(!showContentsList);
    showRootAction.setEnabled(!showContentsList);
    traceShowFullHierarchyAction.setEnabled(!showContentsList);
    expandAllAction.setEnabled(!showContentsList);
    collapseAllAction.setEnabled(!showContentsList);
  }

  /**
   * A bordered row holds the path label (filling the width) and a toolbar with next/previous hit,
   * filters and the path diagram; these start disabled until a path is built.
   */
  private void createWhyToolbar() {
    Composite toolBarComposite = new Composite(sashChildWhy, SWT.BORDER);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    toolBarComposite.setLayout(layout);
    toolBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    whyLabel = new CLabel(toolBarComposite, SWT.FLAT);
    whyLabel.setFont(sashChildWhy.getFont());
    whyLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    whyLabel.setText("");

    ToolBar membersToolBar = new ToolBar(toolBarComposite, SWT.FLAT | SWT.RIGHT);
    membersToolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
    whyToolBarManager = new ToolBarManager(membersToolBar);

    reverseOrderAction = new Action("Reverse Order", IAction.AS_CHECK_BOX) {
      @Override
      public void run() {
        reverseOrderAction();
      }
    };
    reverseOrderAction.setImageDescriptor(DVTImages.REVERSE_ORDER);
    reverseOrderAction.setChecked(false);
    reverseOrderAction.setEnabled(false);

    nextHitAction = new Action("Show Next Hit (Ctrl+.)", IAction.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        // Moves the selection with wrap-around, then opens the new row's location without
        // activating the editor.
        nextWhyTreeHit(1);
        goToSelectedWhyItem(false);
      }
    };
    nextHitAction.setImageDescriptor(DVTImages.SEARCH_NEXT_A);
    nextHitAction.setEnabled(false);

    prevHitAction = new Action("Show Prev Hit (Ctrl+,)", IAction.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        nextWhyTreeHit(-1);
        goToSelectedWhyItem(false);
      }
    };
    prevHitAction.setImageDescriptor(DVTImages.SEARCH_PREV_A);
    prevHitAction.setEnabled(false);

    showDiagramPathAction = new Action(TCViewMessages.fTraceShowDiagramPath, IAction.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        // The path diagram takes the why point and the trace start, and whyEndType selects the
        // direction; nothing happens before a path was requested.
        if (startWhyNode == null) {
          return;
        }
        TCPathPoint whyPoint = TCPathPoint.of(startWhyNode, startWhyConn, null);
        TCPathPoint startPoint = TCPathPoint.of(startNode, startConn, null);
        DDesignEditorFactory.getInstance()
            .newTracePathDiagram(getWhyLabelText(whyEndType), startWhyNode.getFarthestHotAncestor(), whyPoint, sources, driveCausedBy, destinations, loadCausedBy,
                startPoint, whyEndType, null)
            .openEditor();
      }
    };
    showDiagramPathAction.setImageDescriptor(DVTImages.DIAGRAMS);
    showDiagramPathAction.setEnabled(false);

    whyToolBarManager.add(nextHitAction);
    whyToolBarManager.add(prevHitAction);

    whyToolBarManager.add(new Separator());
    filtersAction = new FiltersAction();
    whyToolBarManager.add(filtersAction);
    
    whyToolBarManager.add(new Separator());
    whyToolBarManager.add(showDiagramPathAction);
    whyToolBarManager.update(true);
  }

  /**
   * Checks the target and then runs it; the target's run sees itself checked and starts the trace
   * job. A null or unknown operation does nothing.
   */
  public void clickToolbarBtn(TCOperation operation) {
    checkToolbarBtn(operation);
    Action target = getToolbarBtn(operation);
    if (target != null) {
      target.run();
    }
  }

  /**
   * Unchecks the full-hierarchy action too, so checking a radio button also leaves full-hierarchy
   * mode.
   */
  private void checkToolbarBtn(TCOperation operation) {
    Action target = getToolbarBtn(operation);
    if (target == null) {
      return;
    }
    Action[] actions = new Action[] { traceShowFullHierarchyAction, traceDriveAndLoadAction, traceDriveAction, traceLoadAction };

    for (Action action : actions) {
      action.setChecked(false);
    }
    target.setChecked(true);
  }

  private Action getToolbarBtn(TCOperation operation) {
    if (operation == null) {
      return null;
    }
    switch (operation) {
      case DRIVE:
        return traceDriveAction;
      case LOAD:
        return traceLoadAction;
      case DRIVE_AND_LOAD:
        return traceDriveAndLoadAction;
      default:
        return null;
    }
  }

  /**
   * Full hierarchy counts as drive-and-load; returns null when nothing is checked.
   */
  private TCOperation getActiveOperation() {
    if (traceShowFullHierarchyAction.isChecked() || traceDriveAndLoadAction.isChecked()) {
      return TCOperation.DRIVE_AND_LOAD;
    } else if (traceDriveAction.isChecked()) {
      return TCOperation.DRIVE;
    } else if (traceLoadAction.isChecked()) {
      return TCOperation.LOAD;
    }

    return null;
  }

  /**
   * Called when the traceSelectedPort action is pressed. Constructs the design hierarchy model for the provided signal and runs the trace operation on
   * it, starting from the selected instance.
   * 
   * @param traceOperation - operation to be done while tracing
   * @param signal - signal that needs to be traced
   * @param dummyPortMap - dummy ports of each instance
   * @param showDiagramAll
   * @param monitor
   * @param dhTopElementPath
   * @param selectedInstanceElementPath
   * @throws CanceledTraceException
   */
  public void updateTrace(TCOperation traceOperation, final IRfNamedElement signal, Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap, boolean showDiagramAll,
      IProgressMonitor monitor, ElementPath dhTopElementPath, ElementPath selectedInstanceElementPath) throws CanceledTraceException {
    // Cancellation is checked before anything else. The hierarchy model is built from elaboration
    // data, and the start node is the model node whose element path equals the selected instance
    // path; without such a node the view is left unchanged. The button is only checked, not run,
    // because the trace runs right here in the caller's job. Asking for the diagram also forces it
    // into a new editor.
    if (ViewsUtils.isCanceled(monitor)) {
      throw new CanceledTraceException();
    }
    TCNode designHierarchyModel = null;
    TestHelper.fTracePortsTime = System.currentTimeMillis();

    if (signal == null || dhTopElementPath == null) {
      return;
    }

    monitor.subTask(TCViewMessages.fJobTaskConstructingModelText);
    // Construct the design hierarchy model, with data from elaboration
    designHierarchyModel = TCUtils.makeDesignHierarchyElabMode(signal.getRfProject(), dhTopElementPath, dummyPortMap);
    startNode = findWrapperInTreeNodes(selectedInstanceElementPath, designHierarchyModel);
    if (startNode == null) {
      return;
    }

    startConn = signal;

    setInput(new ViewDataContainer(getCurrentProject(), null));
    checkToolbarBtn(traceOperation);

    forceShowDiagramAll
        .set(showDiagramAll || DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnections.linkWithTraceDiagram"));
    forceDiagramInNewEditor.set(showDiagramAll);

    updateTraceView(monitor);

    // The elapsed trace time is stored in TestHelper.
    TestHelper.fTracePortsTime = System.currentTimeMillis() - TestHelper.fTracePortsTime;
  }

  @Override
  public UpdateJob getUpdateJob() {
    return mainTreeUpdateJob;
  }

  /**
   * Without wrappers only the TCNode tree is cleaned, starting from the root of the given node;
   * otherwise both the node behind the root wrapper and the wrapper tree are cleaned.
   */
  private void internalDeepCleanTree(IDVTElementWrapper root, TCNode node) {
    if (root == null) {
      TCNode rootNode = TCUtils.getNodeRoot(node);
      if (rootNode != null) {
        rootNode.deepClean();
      }
      return;
    }

    TCNode rootNode = TCViewUtils.getTraceNode(root);
    if (rootNode != null) {
      rootNode.deepClean();
    }
    root.deepClean();
  }

  /**
   * The start node is captured first because cleanNonGui clears the field right after this call.
   * When no Display is current on this thread the clean runs directly; on the UI thread it moves
   * to a hidden system job, which takes the project rule only when a data container and project
   * exist.
   */
  public void deepCleanTree() {
    final TCNode node = startNode;

    if (Display.getCurrent() == null) {
      internalDeepCleanTree(mainElements, node);
    } else {
      Job job = new WorkspaceJob(TCViewMessages.fJobText) {
        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
          internalDeepCleanTree(mainElements, node);
          return Status.OK_STATUS;
        }
      };
      job.setUser(false);
      job.setSystem(true);

      IProject project = getProject();
      if (fDataContainer != null && project != null) {
        job.setRule(project);
      }

      job.schedule();
    }
  }

  /**
   * The GUI is reset first because cleanGui decides between the "no matches" and help messages
   * from the filter state, which cleanViewFilters then clears.
   */
  private void cleanViews() {
    cleanGui();
    cleanViewFilters();

    cleanNonGui();
  }

  /**
   * Resets every piece of trace and path state, including the one-shot diagram flags and the
   * signal value cache, so nothing from the previous trace feeds later labels, diagrams or menus.
   */
  private void cleanNonGui() {
    deepCleanTree();
    if (whyElements != null) {
      whyElements.clear();
    }

    startNode = null;
    startConn = null;
    startWhyNode = null;
    startWhyConn = null;
    selectedWhyNodeWrapper = null;
    selectedTreeElement = null;
    driveCausedBy = null;
    loadCausedBy = null;
    driveRedundance = null;
    loadRedundance = null;
    sources = null;
    destinations = null;
    whyElements = null;
    mainElements = null;
    mainElementsAsList = null;
    fDataContainer = null;
    forceListMode = false;
    matchCount = 0;
    shouldCollapseAll = false;
    forceShowDiagramAll.set(false);
    forceDiagramInNewEditor.set(false);

    whyLabelProvider.clearCache();
  }

  /**
   * Trace diagram editors are closed first; the rest stops if any widget is missing or disposed,
   * which happens during dispose. A set filter shows "no matches", otherwise the help message.
   */
  private void cleanGui() {
    Utils.safeRunSynchInUIThread(new Runnable() {
      @Override
      public void run() {
        DDesignEditorFactory.getInstance().closeDiagramTraceEditors();
        if (mainContentProvider == null || mainTree == null || mainTree.isDisposed()) {
          return;
        }
        if (whyContentProvider == null || whyTree == null || whyTree.isDisposed()) {
          return;
        }
        if (mainLabel == null || mainLabel.isDisposed()) {
          return;
        }
        if (waveLabel == null || waveLabel.isDisposed()) {
          return;
        }
        if (whyLabel == null || whyLabel.isDisposed()) {
          return;
        }
        List<IDVTElementWrapper> treeInput = null;
        boolean noMatchesFound = isFiltered();

        mainLabel.setText("");
        waveLabel.setText("");
        whyLabel.setText("");
        treeInput = getMainTreeHelpMsg();

        if (noMatchesFound) {
          treeInput = new ArrayList<IDVTElementWrapper>(NO_MATCHES_FOUND);
        }

        mainContentProvider.setInput(treeInput, -1);
        whyContentProvider.setInput(getWhyTreeHelpMsg(), -1);
        showDiagramAllAction.setEnabled(false);

        if (hasPortsView()) {
          portsView.cleanView(!isFiltered());
        }
      }
    });
  }

  /**
   * updateFromFilter is set to false before the text is cleared, so the resulting
   * stringMatcherUpdated call is swallowed instead of starting a rebuild.
   */
  private void cleanViewFilters() {
    Utils.safeRunSynchInUIThread(new Runnable() {
      @Override
      public void run() {
        if (hasPortsView()) {
          portsView.cleanFilter();
        }
        if (isFiltered()) {
          updateFromFilter.set(false);
          setTextFilterText("default-filter", "");
          setTextFilterMessage("default-filter", "Filter by: hierarchical name .port");

          Display d = Display.getCurrent();
          if (d != null) {
            setTextFilterBackground("default-filter", JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
          }

          setFocus();
        }
      }
    });
  }

  /**
   * Depth-first, pre-order search comparing element paths with equals, returning the first match;
   * the path argument must not be null.
   */
  private TCNode findWrapperInTreeNodes(ElementPath selectedInstanceElementPath, TCNode rootNode) {
    if (rootNode == null) {
      return null;
    }
    if (selectedInstanceElementPath.equals(rootNode.getElementPath())) {
      return rootNode;
    }
    if (!rootNode.hasChildren()) {
      return null;
    }
    for (TCNode child : rootNode.getChildren()) {
      TCNode found = findWrapperInTreeNodes(selectedInstanceElementPath, child);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Same pre-order search over wrappers, matching the node by identity with the wrapper's element.
   */
  private IDVTElementWrapper findNodeInTraceTreeWrappers(TCNode node, IDVTElementWrapper rootWrapper) {
    if (rootWrapper == null) {
      return null;
    }
    if (node == rootWrapper.getRfElement()) {
      return rootWrapper;
    }
    if (!rootWrapper.hasChildren()) {
      return null;
    }
    for (IDVTElementWrapper child : rootWrapper.getChildren()) {
      IDVTElementWrapper found = findNodeInTraceTreeWrappers(node, child);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private void expandTreeToSelectedWhyElement() {
  }

  /**
   * Clears the hot data under the start node, replaces the chains and redundance sets, and rereads
   * the trace configs. The checked radio button selects drive only, load only, or both; each
   * direction then prunes empty interface shell leaves below the farthest hot ancestor. TCCache is
   * cleaned before and, in the finally block, after the trace.
   */
  private void internalTraceSignal(IProgressMonitor monitor) throws CanceledTraceException {
    if (startNode == null) {
      return;
    }

    sources = null;
    destinations = null;

    TCUtils.clearHotData(startNode, true);
    driveCausedBy = new TCPathChain();
    loadCausedBy = new TCPathChain();
    driveRedundance = new TCPathRedundance();
    loadRedundance = new TCPathRedundance();
    traceConfigs = getTraceConfigs();

    TCCache.INSTANCE.clean();
    try {
      if (traceDriveAction.isChecked()) {
        sources = new TCEndSet();
        monitor.subTask(TCViewMessages.fJobTaskTraceDriveText);
        TCUtils.traceSignalGeneric(TCOperation.DRIVE, startNode, startConn, sources, driveCausedBy, driveRedundance, traceConfigs, monitor);
        TCUtils.pruneEmptyInterfaceShellLeaves(startNode.getFarthestHotAncestor(), showRootAction.isChecked(), TCOperation.DRIVE, sources, driveCausedBy, null, null, monitor);
      } else if (traceLoadAction.isChecked()) {
        destinations = new TCEndSet();
        monitor.subTask(TCViewMessages.fJobTaskTraceLoadText);
        TCUtils.traceSignalGeneric(TCOperation.LOAD, startNode, startConn, destinations, loadCausedBy, loadRedundance, traceConfigs, monitor);
        TCUtils.pruneEmptyInterfaceShellLeaves(startNode.getFarthestHotAncestor(), showRootAction.isChecked(), TCOperation.LOAD, null, null, destinations, loadCausedBy, monitor);
      } else {
        sources = new TCEndSet();
        destinations = new TCEndSet();

        TCUtils.traceSignal(startNode, startConn, sources, destinations, driveCausedBy, loadCausedBy, driveRedundance, loadRedundance, traceConfigs, monitor);
        TCUtils.pruneEmptyInterfaceShellLeaves(startNode.getFarthestHotAncestor(), showRootAction.isChecked(), TCOperation.DRIVE_AND_LOAD, sources, driveCausedBy,
            destinations, loadCausedBy, monitor);
      }
    } catch (Exception ex) {
      // Any failure other than a cancel is logged; in every case the view is reset and a
      // CanceledTraceException is thrown, so the job ends with CANCEL_STATUS.
      if (!(ex instanceof CanceledTraceException)) {
        DVTLogger.INSTANCE.logError(ex);
      }
      cleanViews();
      throw new CanceledTraceException();
    } finally {
      TCCache.INSTANCE.clean();
    }
  }

  /**
   * The UI part shows "updating" when a start is set, otherwise help, and clears the filter with
   * the swallow flag set. The old Show Path state is dropped before tracing because it refers to
   * the chains being replaced. The trace runs in the caller's thread, and only then is the main
   * update job restarted.
   */
  private void updateTraceView(IProgressMonitor monitor) throws CanceledTraceException {
    Utils.safeRunSynchInUIThread(new Runnable() {
      @Override
      public void run() {
        if (mainLabel != null && !mainLabel.isDisposed()) {
          mainLabel.setText("");
        }
        if (waveLabel != null && !waveLabel.isDisposed()) {
          waveLabel.setText("");
        }
        if (mainContentProvider != null && mainTree != null && !mainTree.isDisposed()) {
          mainContentProvider.setInput(((startNode != null && startConn != null) ? getUpdateMsg() : getMainTreeHelpMsg()), -1);
        }

        if (isFiltered()) {
          updateFromFilter.set(false);
          setTextFilterText("default-filter", "");
          setTextFilterMessage("default-filter", "Filter by: hierarchical name .port");

          Display d = Display.getCurrent();
          if (d != null) {
            setTextFilterBackground("default-filter", JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
          }

          setFocus();
        }
        if (hasPortsView()) {
          portsView.cleanFilter();
          portsView.cleanView(false);
        }
      }
    });
    whyTreeUpdateJob.cancel();

    startWhyNode = null;
    startWhyConn = null;
    whyElements = null;
    this.cleanWhyView(false);

    internalTraceSignal(monitor);

    mainTreeUpdateJob.cancel();
    mainTreeUpdateJob.schedule();
  }

  /**
   * Breadth-first over every wrapper: collapsing sets COLLAPSED, otherwise IRRELEVANT. A cancel
   * stops partway and leaves the rest unchanged.
   */
  private void setExpandLevelViewWrappers(boolean shouldCollapse, UpdateJob updateJob) {
    if (mainElements == null) {
      return;
    }

    Queue<IDVTElementWrapper> queue = new LinkedList<IDVTElementWrapper>();
    queue.add(mainElements);
    while (!queue.isEmpty()) {
      if (ViewsUtils.isCanceled(updateJob)) {
        return;
      }
      IDVTElementWrapper x = queue.remove();
      if (shouldCollapse) {
        x.setExpanded(IDVTElementWrapper.COLLAPSED);
      } else {
        x.setExpanded(IDVTElementWrapper.IRRELEVANT);
      }
      if (x.hasChildren()) {
        for (IDVTElementWrapper child : x.getChildren()) {
          queue.add(child);
        }
      }
    }
  }

  /**
   * Acts only in list mode with a non-empty list; updateNonGuiPart passes 0, so the first row is
   * flagged.
   */
  private void setSelectedListWrapper(int index, UpdateJob updateJob) {
    if (showContentAsList && mainElementsAsList != null && !mainElementsAsList.isEmpty() && index <= mainElementsAsList.size() && mainElementsAsList.size() >= index) {

      if (ViewsUtils.isCanceled(updateJob)) {
        return;
      }
      selectedTreeElement = mainElementsAsList.get(index);
      selectedTreeElement.setSelectedElement(selectedTreeElement);
    }
  }

  /**
   * Clears the previous flag first. Without a filter the start node's wrapper is flagged; with
   * one, a breadth-first walk flags the first wrapper whose MATCH info is "*".
   */
  private void setSelectedTreeWrapper(UpdateJob updateJob) {
    if (selectedTreeElement != null) {
      selectedTreeElement.setSelectedElement(null);
    }
    selectedTreeElement = null;
    if (!isFiltered()) {
      IDVTElementWrapper found = findNodeInTraceTreeWrappers(startNode, mainElements);
      if (found == null) {
        return;
      }
      selectedTreeElement = found;
      selectedTreeElement.setSelectedElement(found);
    } else {
      if (mainElements == null) {
        return;
      }
      Queue<IDVTElementWrapper> queue = new LinkedList<IDVTElementWrapper>();
      queue.add(mainElements);
      while (!queue.isEmpty()) {
        if (ViewsUtils.isCanceled(updateJob)) {
          return;
        }
        IDVTElementWrapper x = queue.remove();
        if ("*".equals(x.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH))) {
          selectedTreeElement = x;
          selectedTreeElement.setSelectedElement(x);
          break;
        }
        if (x.hasChildren()) {
          for (IDVTElementWrapper child : x.getChildren()) {
            if (child != null) {
              // Children of COLLAPSED wrappers are skipped, so the first match found is one
              // the user can see.
              if (child.getExpanded() != IDVTElementWrapper.COLLAPSED) {
                queue.add(child);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Builds "<trace type> <node label> . <signal label>", for example "<drive text> top.u1 . clk"
   * for a drive trace; empty when no trace start is set.
   */
  private String getMainLabelText() {
    if (startNode == null || startConn == null) {
      return "";
    }
    String typeStr = DHViewUtils.getLabelText(startNode.namedElement, startNode.component, startNode.designHint, PrefConst.getDHViewPrependLibrary(), false);
    String traceType;
    if (traceShowFullHierarchyAction.isChecked()) {
      traceType = TCViewMessages.fTraceShowFullHierarchyText;
    } else if (traceDriveAndLoadAction.isChecked()) {
      traceType = TCViewMessages.fTraceDriveAndLoadText;
    } else if (traceDriveAction.isChecked()) {
      traceType = TCViewMessages.fTraceDriveText;
    } else if (traceLoadAction.isChecked()) {
      traceType = TCViewMessages.fTraceLoadText;
    } else {
      traceType = "";
    }

    return traceType + " " + typeStr + " . " + internalGetPortsLabelProvider().getText(PlainElementWrapper.of(startConn));
  }

  /**
   * The waveform factory's placeholder hint is replaced by an empty string, so the label shows
   * only real waveform information.
   */
  private String getWaveLabelText() {
    if (startNode == null || startConn == null) {
      return "";
    }

    String waveformInfoBarString = DVTWaveViewIDEFactory.getInstance().getWaveformInfoBarString(getProject(), true);
    if ("Set a Waveform Viewer and place the Primary Cursor to see the signals value.".equals(waveformInfoBarString)) {
      return "";
    }

    return waveformInfoBarString;
  }

  /**
   * DRIVE gives "Drive path from", LOAD gives "Load path to", anything else "Path to", followed by
   * the node and signal labels.
   */
  private String getWhyLabelText(TCOperation btn) {
    if (startWhyNode == null || startWhyConn == null) {
      return "";
    }

    String typeStr = DHViewUtils.getLabelText(startWhyNode.namedElement, startWhyNode.component, startWhyNode.designHint, PrefConst.getDHViewPrependLibrary(), false);
    String traceType;
    switch (btn) {
      case DRIVE:
        traceType = "Drive path from";
        break;
      case LOAD:
        traceType = "Load path to";
        break;
      default:
        traceType = "Path to";
    }
    return traceType + " " + typeStr + " . " + internalGetPortsLabelProvider().getText(PlainElementWrapper.of(startWhyConn));
  }

  /**
   * Null for a missing or disposed tree, so callers treat it as no selection.
   */
  private IDVTElementWrapper getSelectedTreeElement(final Tree tree) {
    if (tree == null || tree.isDisposed()) {
      return null;
    }

    return TCViewUtils.getWrapperFromTreeSelection(tree.getSelection());
  }

  public TCNode getSelectedNode() {
    IDVTElementWrapper wrapper = getSelectedTreeElement(mainTree);
    return TCViewUtils.getTraceNode(wrapper);
  }

  public TCNodeSignalPair getSelectedNodeSignalPair() {
    IDVTElementWrapper wrapper = getSelectedTreeElement(mainTree);
    return TCViewUtils.getTraceNodeSignalPair(wrapper);
  }

  private WhyViewElement getSelectedWhyElement() {
    return TCViewUtils.getWhyViewElementFromWrapper(getSelectedTreeElement(whyTree));
  }

  @Override
  public ISelection getSelection(String treeId) {
    return getSelection();
  }

  /**
   * While the ports panel has focus its selection is reported instead of the trees'.
   */
  @Override
  public ISelection getSelection() {
    if (hasPortsView() && portsView.isFocused()) {
      return portsView.getSelection();
    }
    return super.getSelection();
  }

  /**
   * Rows with a statement open the statement's location in the node's project; rows without one,
   * such as ports, go to the signal's declaration.
   */
  private void goToSelectedWhyItem(boolean activateEditor) {
    final WhyViewElement whyElement = getSelectedWhyElement();
    if (whyElement == null) {
      return;
    }
    TCPathPoint p = whyElement.point;
    TCStatement statement = whyElement.getStatement();
    if (statement != null) {
      IRfSingleLangProject rfProject = p.node.namedElement.getRfProject();
      if (rfProject == null) {
        return;
      }
      statement.getNavigationGoToInfo().open(rfProject.getProject(), activateEditor);
    } else {
      // port case in why view
      DVTRfUtils.goToDeclaration(p.signal, activateEditor);
    }
  }

  public TCNode getStartNode() {
    return startNode;
  }

  public TCNode getStartWhyNode() {
    return startWhyNode;
  }

  public TCNode getSelectedWhyNode() {
    return TCViewUtils.getTraceNode(selectedWhyNodeWrapper);
  }

  /**
   * Restores the row's normal look rather than a plain one: the trace start and the path start
   * stay bold blue (style 1 is SWT.BOLD), filter matches stay bold, and all others return to the
   * widget foreground. Runs asynchronously and skips rows without a live TreeItem.
   */
  private void unmarkBoldFont(final IDVTElementWrapper w) {
    Utils.safeRunAsynchInUIThread(new Runnable() {
      @Override
      public void run() {
        if (w == null) {
          return;
        }
        if (!(w.getItem() instanceof TreeItem)) {
          return;
        }
        TreeItem i = (TreeItem) w.getItem();
        if (i.isDisposed()) {
          return;
        }
        Display d = i.getDisplay();
        Font f = i.getFont();
        if (d == null || f == null) {
          return;
        }
        FontData[] fd = f.getFontData();
        if (fd == null || fd.length == 0) {
          return;
        }
        TCNode node = TCViewUtils.getTraceNode(w);
        if (node == startNode) {
          i.setFont(FontFactory.getInstance().getSWTFont(new FontData(fd[0].getName(), fd[0].getHeight(), 1)));
          i.setForeground(d.getSystemColor(SWT.COLOR_BLUE));
        } else if (node == startWhyNode) {
          i.setFont(FontFactory.getInstance().getSWTFont(new FontData(fd[0].getName(), fd[0].getHeight(), 1)));
          i.setForeground(d.getSystemColor(SWT.COLOR_BLUE));
        } else {
          int style = 0;
          if (w.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
            style = 1;
          }
          i.setFont(FontFactory.getInstance().getSWTFont(new FontData(fd[0].getName(), fd[0].getHeight(), style)));
          i.setForeground(d.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        }
      }
    });
  }

  /**
   * Bold plus the given system colour; red marks the row selected in the why tree, so that row is
   * also scrolled into view.
   */
  private void markBoldFont(final IDVTElementWrapper w, final int color) {
    Utils.safeRunAsynchInUIThread(new Runnable() {
      @Override
      public void run() {
        if (w == null) {
          return;
        }
        if (!(w.getItem() instanceof TreeItem)) {
          return;
        }
        TreeItem i = (TreeItem) w.getItem();
        if (i.isDisposed()) {
          return;
        }
        Display d = i.getDisplay();
        Font f = i.getFont();
        if (d == null || f == null) {
          return;
        }
        FontData[] fd = f.getFontData();
        if (fd == null || fd.length == 0) {
          return;
        }
        i.setFont(FontFactory.getInstance().getSWTFont(new FontData(fd[0].getName(), fd[0].getHeight(), 1)));
        i.setForeground(d.getSystemColor(color));
        if (color == SWT.COLOR_RED) {
          mainTree.showItem(i);
        }
      }
    });
  }

  /**
   * Null clears the previous red mark and forgets its wrapper; otherwise the first wrapper holding
   * the node is recorded and painted, or the field becomes null when none exists. Callers pass
   * null first, since marking does not unmark.
   */
  private void markSelectedWhyNodeInMainTree(TCNode selectedWhyNode) {
    if (showContentAsList) {
      return;
    }
    if (selectedWhyNode == null) {
      unmarkBoldFont(selectedWhyNodeWrapper);
      selectedWhyNodeWrapper = null;
      return;
    }
    if (!visitAndMarkSelected(mainElements, selectedWhyNode)) {
      selectedWhyNodeWrapper = null;
    }
  }

  /**
   * Pre-order search that records and paints the first wrapper whose node is the given node.
   */
  private boolean visitAndMarkSelected(IDVTElementWrapper root, TCNode selectedNode) {
    TCNode node = TCViewUtils.getTraceNode(root);
    if (node != null && node == selectedNode) {
      selectedWhyNodeWrapper = root;
      markBoldFont(root, SWT.COLOR_RED);
      return true;
    }
    if (!root.hasChildren()) {
      return false;
    }
    for (IDVTElementWrapper child : root.getChildren()) {
      if (visitAndMarkSelected(child, selectedNode)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same protocol as the red mark, for the blue mark of the path start node.
   */
  private void markStartWhyNodeInMainTree(TCNode startWhyNode) {
    if (showContentAsList) {
      return;
    }
    if (startWhyNode == null) {
      unmarkBoldFont(startWhyNodeWrapper);
      startWhyNodeWrapper = null;
      return;
    }
    if (!visitAndMarkStart(mainElements, startWhyNode)) {
      startWhyNodeWrapper = null;
    }
  }

  private boolean visitAndMarkStart(IDVTElementWrapper root, TCNode whyNode) {
    TCNode node = TCViewUtils.getTraceNode(root);
    if (node != null && node == whyNode) {
      startWhyNodeWrapper = root;
      markBoldFont(root, SWT.COLOR_BLUE);
      return true;
    }
    if (root == null || !root.hasChildren()) {
      return false;
    }
    for (IDVTElementWrapper child : root.getChildren()) {
      if (visitAndMarkStart(child, whyNode)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A node is removed from the set once decorated, so only its first wrapper gets the marker.
   * Wrappers not on the path lose the marker, and are queued for refresh only if they had it and
   * have a widget item.
   */
  private void visitAndMarkWhyDecorations(IDVTElementWrapper root, List<IDVTElementWrapper> elements, Set<TCNode> whyViewNodes) {
    if (root == null) {
      return;
    }
    TCNode node = TCViewUtils.getTraceNode(root);
    if (node != null) {
      if (whyViewNodes != null && whyViewNodes.contains(node)) {
        if (elements != null) {
          elements.add(root);
        }
        root.setAdditionalInfo(IDVTElementWrapper.Attribute.WHYPATHNODE, "*");
        whyViewNodes.remove(node);
      } else {
        if (root.getAdditionalInfo(IDVTElementWrapper.Attribute.WHYPATHNODE) != null && root.getItem() != null) {
          if (elements != null) {
            elements.add(root);
          }
        }
        root.removeAdditionalInfo(IDVTElementWrapper.Attribute.WHYPATHNODE);
      }
    }
    if (!root.hasChildren()) {
      return;
    }
    for (IDVTElementWrapper child : root.getChildren()) {
      visitAndMarkWhyDecorations(child, elements, whyViewNodes);
    }
  }

  /**
   * End-point queries delegate to TCViewUtilsBatch with the end sets and start of the last trace;
   * before any trace these are null.
   */
  public TCViewUtilsBatch.TCEndPointKind isEndNode(TCNode node) {
    return TCViewUtilsBatch.getEndNodeKind(node, sources, destinations, startNode);
  }

  public TCViewUtilsBatch.TCEndPointKind isEndSignalPoint(TCPathPoint point) {
    return TCViewUtilsBatch.getEndPointKind(point, sources, destinations, TCPathPoint.of(startNode, startConn, null));
  }

  /**
   * The contributor is asked once; later calls reuse the cached provider.
   */
  @NotNull
  private IMembersLabelProvider internalGetPortsLabelProvider() {
    if (cachePortsLabelProvider != null) {
      return cachePortsLabelProvider;
    }

    cachePortsLabelProvider = currentContributor.getTCPortsLabelProvider(this);
    return cachePortsLabelProvider;
  }

  /**
   * Project of the file holding the start node's element; null without a start node or file.
   */
  public IProject getCurrentProject() {
    if (startNode == null || startNode.namedElement == null) {
      return null;
    }
    IResource fileAdapter = startNode.namedElement.getFileAdapter();
    if (fileAdapter == null) {
      return null;
    }
    return fileAdapter.getProject();
  }

  private void maximize() {
    setPartState(IWorkbenchPage.STATE_MAXIMIZED);
  }

  private void restore() {
    setPartState(IWorkbenchPage.STATE_RESTORED);
  }

  /**
   * Activates this view and sets its part state; without an active page or a reference to this
   * view nothing changes.
   */
  private void setPartState(int state) {
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    if (page == null) {
      return;
    }
    IWorkbenchPartReference ref = page.getReference(this);
    if (ref == null) {
      return;
    }
    page.activate(this);
    page.setPartState(ref, state);
  }

  /**
   * Deselects each selected item and then everything.
   */
  private void clearTreeSelection(Tree tree) {
    TreeItem[] treeSelection = tree.getSelection();
    if (treeSelection == null) {
      return;
    }
    for (int i = 0; i < treeSelection.length; ++i) {
      tree.deselect(treeSelection[i]);
    }
    tree.deselectAll();
  }

  /**
   * The path direction depends on which chain has an effect at the point. With exactly one (XOR),
   * only that chain is used, for example a drive-only point gives DRIVE. With both or neither,
   * drive rows come first and load rows are appended unless equal to one already present. Rows are
   * then filtered by the preferences, an empty result becomes null, signal values are cached, and
   * the main-tree marks and decorations are redone for the new start.
   */
  private void updateNonGuiWhyPart(UpdateJob updateJob) {
    if (startWhyNode == null || startWhyConn == null) {
      return;
    }
    TCPathPoint p = TCPathPoint.of(startWhyNode, startWhyConn, null);
    whyEndType = TCOperation.DRIVE_AND_LOAD;
    if (driveCausedBy.hasEffect(p) ^ loadCausedBy.hasEffect(p)) {
      whyEndType = driveCausedBy.hasEffect(p) ? TCOperation.DRIVE : TCOperation.LOAD;
      whyElements = constructWhyTreeView(p, (whyEndType == TCOperation.DRIVE) ? driveCausedBy : loadCausedBy, whyEndType, updateJob);
    } else {
      whyElements = new ArrayList<IDVTElementWrapper>();
      List<IDVTElementWrapper> l1 = constructWhyTreeView(p, driveCausedBy, TCOperation.DRIVE, updateJob);
      if (l1 != null && !l1.isEmpty()) {
        whyElements.addAll(l1);
      }
      List<IDVTElementWrapper> l2 = constructWhyTreeView(p, loadCausedBy, TCOperation.LOAD, updateJob);
      if (l2 != null && !l2.isEmpty()) {
        for (IDVTElementWrapper elem : l2) {
          if (!whyElements.contains(elem)) {
            whyElements.add(elem);
          }
        }
      }
    }

    if (shouldFilterWhyElements()) {
      filterWhyElements();
    }
    
    if (whyElements != null && whyElements.isEmpty()) {
      whyElements = null;
    }

    if (whyElements != null) {
      for (IDVTElementWrapper whyelement : whyElements) {
        whyLabelProvider.updateSignalValueCache(whyelement);
      }
    }

    markSelectedWhyNodeInMainTree((TCNode) null);
    markStartWhyNodeInMainTree((TCNode) null);
    markStartWhyNodeInMainTree(startWhyNode);
    markWhyPathDecorations(whyElements);
  }

  /**
   * The provider receives a copy, so reversing whyElements does not change its input. The why
   * actions are enabled only here, after a build.
   */
  private void updateGuiWhyPart(UpdateJob updateJob) {
    if (ViewsUtils.isCanceled(updateJob)) {
      return;
    }
    whyContentProvider.setInput(whyElements != null ? new ArrayList<IDVTElementWrapper>(whyElements) : null, -1);
    whyLabel.setText(getWhyLabelText(whyEndType));
    nextHitAction.setEnabled(true);
    prevHitAction.setEnabled(true);
    showDiagramPathAction.setEnabled(true);
    reverseOrderAction.setEnabled(true);
  }

  /**
   * Reverses the row list in place, headers included, selects the first row and sets the reversed
   * copy as input.
   */
  private void reverseOrderAction() {
    if (whyElements == null) {
      return;
    }
    Collections.reverse(whyElements);
    selectWhyPathElement(0, false);
    whyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(whyElements), -1);
  }

  /**
   * True only when path rows exist and at least one of the two "show" preferences is off.
   */
  private boolean shouldFilterWhyElements() {
    final boolean hasFilteredPreferences = !PrefConst.getTCViewShowDeclarations() || !PrefConst.getTCViewShowPortConnections();
    if (whyElements != null && hasFilteredPreferences) {
      return true;
    }
    return false;
  }

  /**
   * We should consider this method as being called only when {@link #shouldFilterWhyElements()} returns true.
   */
  private void filterWhyElements() {
    final List<IDVTElementWrapper> filtered = new ArrayList<IDVTElementWrapper>();
    for (IDVTElementWrapper wrapper : whyElements) {
      if (isWhyTreeWriterOrReaderHeader(wrapper)) {
        filtered.add(wrapper);
        continue;
      }

      WhyViewElement element = TCViewUtils.getWhyViewElementFromWrapper(wrapper);
      if (element == null) {
        continue;
      }

      if (!PrefConst.getTCViewShowDeclarations() && element.kind == null) {
        continue;
      }
      if (!PrefConst.getTCViewShowPortConnections() && element.kind == TCStatement.TCStatementKind.PORT_CONNECTION) {
        continue;
      }

      filtered.add(wrapper);
    }
    whyElements = filtered.isEmpty() ? null : filtered;
  }

  /**
   * Starts from the row after (or before) the current selection, wrapping around: with 5 rows and
   * the last selected, +1 gives 5 - 5 = 0. Without a selection the first or last row is used.
   * Landing on a header moves one more step in the same direction. Selection listeners are
   * notified with a synthetic event.
   */
  private void nextWhyTreeHit(int direction) {
    List<IDVTElementWrapper> flatten = flattenOneLevelWhyElements();
    if (flatten == null) {
      return;
    }
    final int size = flatten.size();
    if (size < 1) {
      return;
    }

    int next = (direction > 0) ? 0 : size - 1;

    IDVTElementWrapper selected = getSelectedTreeElement(whyTree);
    if (selected != null) {
      for (int i = 0; i < size; ++i) {
        IDVTElementWrapper wrapper = flatten.get(i);
        if (wrapper == selected) {
          wrapper.setSelectedElement(null);

          next = i + direction;
          next = (next >= size) ? next - size : (next < 0) ? next + size : next;

          break;
        }
      }
    }
    IDVTElementWrapper nextElement = flatten.get(next);
    if (nextElement == null) {
      return;
    }

    if (isWhyTreeWriterOrReaderHeader(nextElement)) {
      next = next + direction;
      next = (next >= size) ? next - size : (next < 0) ? next + size : next;
      nextElement = flatten.get(next);
    }

    nextElement.setSelectedElement(nextElement);
    if (nextElement.getItem() instanceof TreeItem) {
      whyTree.setSelection((TreeItem) nextElement.getItem());
      whyTree.showSelection();
      whyTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent());
    }
  }

  /**
   * constructWhyPath returns the oldest cause first and the requested point last; drive paths are
   * reversed so they start at the point. In both cases the chosen index therefore picks the
   * requested point's own row, whose writers and readers are added. Both headers are inserted at
   * the same index after the path, so the readers header ends up before the writers header.
   */
  private List<IDVTElementWrapper> constructWhyTreeView(TCPathPoint point, TCPathChain causedBy, TCOperation endType, IDVTJob updateJob) {

    List<IDVTElementWrapper> result = constructWhyPath(point, causedBy, updateJob);
    if (result == null || result.isEmpty()) {
      return result;
    }

    final boolean isDrivePath = endType == TCOperation.DRIVE;
    if (isDrivePath) {
      Collections.reverse(result);
    }

    int index = isDrivePath ? 0 : result.size() - 1;
    WhyViewElement whyElement = TCViewUtils.getWhyViewElementFromWrapper(result.get(index));
    if (whyElement == null) {
      return result;
    }

    IDVTElementWrapper[] wrHeaders = constructWhyWritersAndReaders(whyElement.point, updateJob);
    index = result.size();
    if (wrHeaders != null && wrHeaders[0] != null) {
      result.add(index, wrHeaders[0]);
    }
    if (wrHeaders != null && wrHeaders[1] != null) {
      result.add(index, wrHeaders[1]);
    }

    return result;
  }

  /**
   * With no chain the path is the point alone. Otherwise the walk starts from what
   * getEffectFromEffect gives for the point and follows getCauseFromEffect, putting each point and
   * then its statement row at the front. A repeated point stops the walk, so a cyclic chain
   * terminates, and a point equal to the current first row is not added twice. A cancel returns
   * null.
   */
  private List<IDVTElementWrapper> constructWhyPath(TCPathPoint point, TCPathChain causedBy, IDVTJob updateJob) {

    if (ViewsUtils.isCanceled(updateJob)) {
      return null;
    }

    if (point == null) {
      return null;
    }

    ArrayDeque<WhyViewElement> deque = new ArrayDeque<WhyViewElement>();
    if (causedBy == null || causedBy.isEmpty()) {
      deque.addFirst(new WhyViewElement(point));
    } else {
      Set<TCPathPoint> visited = new HashSet<TCPathPoint>();

      for (point = causedBy.getEffectFromEffect(point); (point != null); point = causedBy.getCauseFromEffect(point)) {
        if (ViewsUtils.isCanceled(updateJob)) {
          return null;
        }

        if (visited.contains(point)) {
          break;
        }
        visited.add(point);
        WhyViewElement newFirst = new WhyViewElement(point);
        WhyViewElement prevFirst = deque.peekFirst();
        if (prevFirst == null || !prevFirst.equals(newFirst)) {
          deque.addFirst(newFirst);
        }
        TCStatement statement = point.statement;
        if (statement != null) {
          deque.addFirst(new WhyViewElement(point, statement.kind));
        }
      }
    }
    List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
    for (WhyViewElement whyElement : deque) {
      if (ViewsUtils.isCanceled(updateJob)) {
        return null;
      }
      result.add((PlainElementWrapper.of(whyElement)));
    }

    return result;
  }

  /**
   * Returns a two-slot array, writers then readers, where a slot stays null when there are none; a
   * null end gives both slots empty and a cancel gives null. TCCache is cleaned before and after
   * the lookups.
   */
  private IDVTElementWrapper[] constructWhyWritersAndReaders(TCPathPoint end, IDVTJob updateJob) {
    if (ViewsUtils.isCanceled(updateJob)) {
      return null;
    }
    IDVTElementWrapper[] headers = new PlainElementWrapper[2];
    if (end == null) {
      return headers;
    }

    TCCache.INSTANCE.clean();

    // writers
    List<TCPathPoint> writers = TCUtils.getSignalWritersOrReaders2(TCOperation.DRIVE, end, end.node, updateJob, false);
    if (!writers.isEmpty()) {
      headers[0] = PlainElementWrapper.of("Writers of " + end.signal.toString());
      for (TCPathPoint writer : writers) {
        if (ViewsUtils.isCanceled(updateJob)) {
          return null;
        }
        headers[0].addChild((PlainElementWrapper.of(new WhyViewElement(writer, TCStatement.TCStatementKind.WRITER))));
      }
    }
    // readers
    List<TCPathPoint> readers = TCUtils.getSignalWritersOrReaders2(TCOperation.LOAD, end, end.node, updateJob, false);
    if (!readers.isEmpty()) {
      headers[1] = PlainElementWrapper.of("Readers of " + end.signal.toString());
      for (TCPathPoint reader : readers) {
        if (ViewsUtils.isCanceled(updateJob)) {
          return null;
        }
        headers[1].addChild((PlainElementWrapper.of(new WhyViewElement(reader, TCStatement.TCStatementKind.READER))));
      }
    }

    TCCache.INSTANCE.clean();

    return headers;
  }


  /**
   * A header is a row whose element is a String starting with either prefix.
   */
  private boolean isWhyTreeWriterOrReaderHeader(IDVTElementWrapper element) {
    Object obj = element != null ? element.getRfElement() : null;
    if (!(obj instanceof String)) {
      return false;
    }
    if (!((String) obj).startsWith(WRITERS_HEADER_LABEL) && !((String) obj).startsWith(READERS_HEADER_LABEL)) {
      return false;
    }
    return true;
  }

  /**
   * Unregisters the view and disposes its widgets before cleanViews; cleanGui then stops at the
   * disposed checks, while the filter and state resets still run. The ports view is disposed
   * afterwards, and the fields are cleared before the base class disposes.
   */
  @Override
  public void dispose() {
    DVTViewManager.getInstanceByCurrentWorkbenchWindow().unregisterView(this);

    if (mainTree != null && !mainTree.isDisposed()) {
      mainTree.dispose();
    }
    if (whyTree != null && !whyTree.isDisposed()) {
      whyTree.dispose();
    }
    if (whyToolBarManager != null) {
      whyToolBarManager.dispose();
    }

    if (mainLabel != null && !mainLabel.isDisposed()) {
      mainLabel.dispose();
    }

    if (waveLabel != null && !waveLabel.isDisposed()) {
      waveLabel.dispose();
    }

    if (whyLabel != null && !whyLabel.isDisposed()) {
      whyLabel.dispose();
    }

    cleanViews();

    if (hasPortsView()) {
      portsView.dispose();
    }

    mainTree = null;
    whyTree = null;
    whyToolBarManager = null;
    mainLabel = null;
    waveLabel = null;
    whyLabel = null;

    super.dispose();
  }

  /**
   * Sets breadcrumb data and opens the node's declaration; for instances the last path segment is
   * dropped before the path manager is updated.
   */
  private void goToSelectedNode() {
    TCNode node = getSelectedNode();
    if (node == null) {
      return;
    }

    Object pathFromNode = IDesignPathProvider.getPathFromTCNode(node);
    setTraceDataForBreadcrumb(pathFromNode, node.namedElement);
    DVTRfUtils.goToDeclaration(node.namedElement, true);

    if (!DesignUtils.isBlock(node.namedElement)) {
      // if is not block, then is instance and I remove the last segment
      pathFromNode = ((ElementPath) pathFromNode).removeLastSegment();
    }
    updatePathManager(pathFromNode);
  }

  /**
   * List-mode version: the selected pair's signal is opened as a port connection or declaration,
   * and the path is trimmed the same way for non-block nodes.
   */
  private void goToSelectedNodeSignalPair() {
    TCNodeSignalPair nodeSignalPair = getSelectedNodeSignalPair();
    if (nodeSignalPair == null) {
      return;
    }

    Object pathFromNode = IDesignPathProvider.getPathFromTCNode(nodeSignalPair.node);
    IRfNamedElement element = nodeSignalPair.node == null ? null : nodeSignalPair.node.namedElement;

    setTraceDataForBreadcrumb(pathFromNode, element);
    DVTRfUtils.goToPortConnectionOrDeclaration(nodeSignalPair.hotSignal, nodeSignalPair.node, true);

    if (!DesignUtils.isBlock(element)) {
      // if is not block, then is instance and I remove the last segment (it equals last port path) to update bc
      pathFromNode = ((ElementPath) pathFromNode).removeLastSegment();
    }

    updatePathManager(pathFromNode);
  }

  @Override
  public void gotoSelectedElement(String treeId) {
    if (showContentAsList) {
      goToSelectedNodeSignalPair();
    } else {
      goToSelectedNode();
    }
  }

  /**
   * True only when the user wants the panel and it currently exists.
   */
  public boolean hasPortsView() {
    if (showPortsView && portsView != null) {
      return true;
    }
    return false;
  }

  @Override
  public void stringMatcherUpdated(String textFilterId) {
    if (!updateFromFilter.get()) {
      updateFromFilter.set(true);
      return;
    }
    if (startNode == null) {
      cleanGui();
      cleanNonGui();
      return;
    }
    mainTree.setRedraw(false);
    if (whyElements != null && whyTree != null && !whyTree.isDisposed()) {
      clearTreeSelection(whyTree);
      selectedWhyNodeWrapper = null;
    }
    mainContentProvider.setInput(getUpdateMsg(), -1);
    if (hasPortsView()) {
      portsView.cleanView(false);
    }

    mainTreeUpdateJob.cancel();
    mainTreeUpdateJob.schedule();

    mainTree.setRedraw(true);
  }

  public IRfNamedElement getPortsViewWhyPort() {
    if (!hasPortsView()) {
      return null;
    }
    return portsView.getWhyPort();
  }
  
  @Override
  public void notifyCursorPositionChanged() {
    try {
	  waveLabel.setText(getWaveLabelText());
	  
	  ObjectionManager.getInstance().clear(Objection.TRACE_WAVE_LABEL_REFRESH);
	  
	  if (whyElements == null || whyElements.isEmpty()) {
		return;
	  }
	  
	  for (IDVTElementWrapper whyelement : whyElements) {
	    whyLabelProvider.updateSignalValueCache(whyelement);
	  }
  	} catch (Exception e) {
  		DVTLogger.INSTANCE.logError(e);
  	}
  }

  @Override
  public Tree getTree(String treeId) {
    if (treeId.equals(WHY_TREE_ID)) {
      return whyTree;
    }
    return mainTree;
  }

  @Override
  public ILabelProvider getTreeLabelProvider() {
    // Asks the contributor for a label provider on every call.
    return currentContributor.getCustomLabelProvider(this, "trace-connections-label-provider");
  }

  @Override
  public StringMatcher[] getTreeSearchSegments() {
    return getSearchSegments("default-filter");
  }

  @Override
  public boolean[] getTreeSearchStrictness() {
    return getSearchStrictness("default-filter");
  }

  @Override
  public String getTreeSearchPort() {
    return getSearchPort("default-filter");
  }

  public void setStartNode(TCNode node) {
    this.startNode = node;
  }

  public void setStartConn(IRfNamedElement conn) {
    this.startConn = conn;
  }
  
  /**
   * Runs in the update job. In list mode the hot list is built; an empty list falls back to tree
   * mode unless the user forced list mode, and updateGuiPart then switches the widgets. Expansion,
   * filtering, the selection flag and the red/blue marks and decorations follow, with cancel
   * checks between the steps.
   */
  @Override
  public void updateNonGuiPart(UpdateJob updateJob) {
    if (startNode == null) {
      return;
    }
    if (ViewsUtils.isCanceled(updateJob)) {
      return;
    }

    if (mainElements != null) {
      mainElements.deepClean();
    }

    mainElements = null;
    mainElementsAsList = null;
    if (showContentAsList) {
      mainElementsAsList = currentContributor.makeHotViewList(startNode.getFarthestHotAncestor(), TCPathPoint.of(startNode, startConn, null), sources, destinations,
          updateJob);
      if ((mainElementsAsList == null || mainElementsAsList.isEmpty()) && !forceListMode) {
        showContentAsList = false;
        mainElements = makeTreeView(updateJob);
      }
    } else {
      mainElements = makeTreeView(updateJob);
    }

    if (ViewsUtils.isCanceled(updateJob)) {
      return;
    }
    setExpandLevelViewWrappers(shouldCollapseAll, updateJob);

    // One-shot: the next update expands normally unless Collapse All is pressed again.
    shouldCollapseAll = false;

    if (ViewsUtils.isCanceled(updateJob)) {
      return;
    }
    // Filters the root wrapper; the match count feeds the "no matches" decision in updateGuiPart.
    ComplexFilter filter = new ComplexFilter(this, true);
    ViewsUtils.filterElementComplex(mainElements, filter);
    matchCount = filter.matchCount;

    if (showContentAsList) {
      setSelectedListWrapper(0, updateJob);
    } else {
      setSelectedTreeWrapper(updateJob);
    }

    markStartWhyNodeInMainTree(startWhyNode);
    markSelectedWhyNodeInMainTree(getSelectedWhyNode());
    markWhyPathDecorations(whyElements);

  }

  /**
   * The full hierarchy starts at the start node and ignores Show Root; the hot view starts at the
   * farthest hot ancestor.
   */
  private IDVTElementWrapper makeTreeView(UpdateJob updateJob) {
    return traceShowFullHierarchyAction.isChecked() ? currentContributor.makeFullViewTree(startNode, updateJob)
        : currentContributor.makeHotViewTree(startNode.getFarthestHotAncestor(), showRootAction.isChecked(), updateJob);
  }

  /**
   * Applies the mode chosen by updateNonGuiPart and sets the two labels. The input is the list,
   * the root wrapper as a one-item list, or the help message; an empty input shows "no results",
   * and a filter with zero matches shows "no matches" instead. For example, filter text with
   * matchCount 0 gives "no matches" even when a tree was built. The diagram button is disabled
   * then, and a forced diagram opens at most once, since the finally block resets the flag on
   * every exit.
   */
  @Override
  public void updateGuiPart(UpdateJob updateJob) {
    try {
      if (mainContentProvider == null || mainTree == null || mainTree.isDisposed()) {
        return;
      }
      if (mainLabel == null || mainLabel.isDisposed()) {
        return;
      }
      if (waveLabel == null || waveLabel.isDisposed()) {
        return;
      }
      setMainViewMode(showContentAsList);
      toggleMainViewContentAction.setChecked(showContentAsList);

      final boolean noMatchesFound = isFiltered() && matchCount == 0;

      mainLabel.setText(getMainLabelText());
      waveLabel.setText(getWaveLabelText());

      List<IDVTElementWrapper> mainTreeInput = null;
      if (showContentAsList) {
        mainTreeInput = mainElementsAsList;
      } else {
        mainTreeInput = mainElements != null ? new ArrayList<IDVTElementWrapper>(Arrays.asList(mainElements)) : getMainTreeHelpMsg();
      }
      if (mainTreeInput == null) {
        mainTreeInput = getMainTreeHelpMsg();
      }

      if (mainTreeInput.isEmpty()) {
        mainTreeInput = new ArrayList<IDVTElementWrapper>(NO_RESULTS_MESSAGE);
      }
      if (noMatchesFound) {
        mainTreeInput = new ArrayList<IDVTElementWrapper>(NO_MATCHES_FOUND);
      }

      mainContentProvider.setInput(mainTreeInput, -1);
      showDiagramAllAction.setEnabled(!noMatchesFound);
      if (!noMatchesFound && forceShowDiagramAll.get()) {
        showDiagramAllAction.run();
      }
      if (hasPortsView()) {
        if (mainElements == null || noMatchesFound) {
          portsView.cleanView(false);
        } else {
          portsView.cleanView(true);
        }
      }
    } finally {
      forceShowDiagramAll.set(false);
    }
  }

  /**
   * The wrapper's element is cast to TCNode, so it must be one; the result is the names of its hot
   * signals.
   */
  @Override
  public List<String> getMemberNames(IDVTElementWrapper node) {
    if (node == null) {
      return null;
    }
    Object traceNode = node.getRfElement();
    if (traceNode == null) {
      return null;
    }

    return ((TCNode) traceNode).getHotSignals().stream().map(sig -> sig.getName()).collect(Collectors.toList());
  }

  private ITraceConnectionsContributor getViewContributor() {
    return DVTViewContributors.getInstance().getViewContributor(LanguageKind.VLOG, ITraceConnectionsContributor.class);
  }

  /**
   * Clears the view when the start node or signal is missing or no longer has definitions, and on
   * every full or clean build.
   */
  @Override
  public void update(BuildEvents updateEvent) {
    boolean isDirty = startNode == null || startNode.namedElement == null || startNode.namedElement.hasNoDefs(false) || startConn == null || startConn.hasNoDefs(false);
    if (isDirty || BuildEvents.FULL_BUILD == updateEvent || BuildEvents.CLEAN_BUILD == updateEvent) {
      cleanViews();
    }
  }

  @Override
  public void refreshSelection(IResource r) {
    // do nothing, since this view doesn't have a selection related with the active editor.
  }

  @Override
  public TreeViewContentProvider getExpandableContentProvider() {
    return null;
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
   * Trace operations are possible from the list selection or from the ports panel.
   */
  public boolean candDoTraceOperationAction() {
    if (showContentAsList) {
      return true;
    }
    if (hasPortsView() && portsView != null) {
      return true;
    }
    return false;
  }

  /**
   * List mode traces the selected node/signal pair; otherwise the request goes to the ports panel
   * only while it has focus, and nothing happens when neither applies.
   */
  public void doTraceOperationAction(TCOperation operation) {
    if (operation == null) {
      return;
    }

    if (showContentAsList) {
      TCNodeSignalPair selectedNodeSignalPair = getSelectedNodeSignalPair();
      internalDoTraceOperationAction(operation, selectedNodeSignalPair.node, selectedNodeSignalPair.hotSignal);
      return;
    }

    if (hasPortsView() && portsView.isFocused()) {
      portsView.doTraceOperationAction(operation);
      return;
    }
  }

  /**
   * Each case sets the start and clicks the matching radio button, which starts the trace job; an
   * unmatched operation does nothing.
   */
  public void internalDoTraceOperationAction(TCOperation operation, TCNode selectedNodeElement, IRfNamedElement hotItem) {
    switch (operation) {
      case DRIVE:
        setStartNode(selectedNodeElement);
        setStartConn(hotItem);
        clickToolbarBtn(TCOperation.DRIVE);
        break;
      case LOAD:
        setStartNode(selectedNodeElement);
        setStartConn(hotItem);
        clickToolbarBtn(TCOperation.LOAD);
        break;
      case DRIVE_AND_LOAD:
        setStartNode(selectedNodeElement);
        setStartConn(hotItem);
        clickToolbarBtn(TCOperation.DRIVE_AND_LOAD);
        break;
    }
  }

  @Override
  public void clean() {
    mainTreeUpdateJob.cancel();
    whyTreeUpdateJob.cancel();

    cleanViews();
  }

  /**
   * Push button with a drop-down: the button toggles the panel at its last placement and the
   * drop-down chooses its placement. Checked state is set before and after running, so the button
   * always appears checked.
   */
  private class PortsViewAction extends Action {
    public PortsViewAction() {
      super("Show/Hide Signals", IAction.AS_PUSH_BUTTON | IAction.AS_DROP_DOWN_MENU);
      setImageDescriptor(DVTImages.SHOW_HIDE_PORTS);
      setMenuCreator(new PortsViewMenuCreator());
    }

    @Override
    public void run() {
      if (hasPortsView()) {
        hidePortsView();
      } else {
        showPortsView(showPortsViewBelow);
      }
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
   * A new menu is built on every open, with radio states read from the current panel; there is no
   * cascading form, since the Menu variant returns null.
   */
  private class PortsViewMenuCreator implements IMenuCreator {
    @Override
    public void dispose() {
    }

    @Override
    public Menu getMenu(Control parent) {

      Menu menu = new Menu(parent);

      Action vertAction = new Action("Show Signals Below", IAction.AS_RADIO_BUTTON) {
        @Override
        public void run() {
          if (!isChecked()) {
            return;
          }
          showPortsView(true);
        }
      };
      vertAction.setChecked(sashChildPorts != null && showPortsViewBelow);
      ActionContributionItem vertItem = new ActionContributionItem(vertAction);
      vertItem.fill(menu, -1);

      Action horizAction = new Action("Show Signals to the Right", IAction.AS_RADIO_BUTTON) {
        @Override
        public void run() {
          if (!isChecked()) {
            return;
          }
          showPortsView(false);
        }
      };
      horizAction.setChecked(sashChildPorts != null && !showPortsViewBelow);
      ActionContributionItem horizItem = new ActionContributionItem(horizAction);
      horizItem.fill(menu, -1);

      Action hideAction = new Action("Hide Signals", IAction.AS_RADIO_BUTTON) {
        @Override
        public void run() {
          if (!isChecked()) {
            return;
          }
          hidePortsView();
        }
      };
      // Hide is checked only when no panel exists and the preference is off; in list mode the
      // preference may still be on, so none of the three is checked.
      hideAction.setChecked(sashChildPorts == null && !showPortsView);
      ActionContributionItem hideItem = new ActionContributionItem(hideAction);
      hideItem.fill(menu, -1);

      return menu;
    }

    @Override
    public Menu getMenu(Menu parent) {
      return null;
    }
  }

  /**
   * The button and the drop-down open the same menu; the button opens it at the view's shell.
   */
  private class FiltersAction extends Action {
    public FiltersAction() {
      super("Filters...", IAction.AS_PUSH_BUTTON);
      setDescription("Filters...");
      setToolTipText("Filters...");

      setImageDescriptor(DVTImages.FILTER);

      setMenuCreator(new FiltersMenuCreator());
    }

    @Override
    public void run() {
      new FiltersMenuCreator().getMenu(getViewSite().getShell()).setVisible(true);
    }
  }
  
  /**
   * Two check items bound to the preferences read by filterWhyElements; changing one rebuilds the
   * current path so the filter applies at once.
   */
  private class FiltersMenuCreator implements IMenuCreator {
    @Override
    public void dispose() {
    }
    
    @Override
    public Menu getMenu(Menu parent) {
      return null;
    }

    @Override
    public Menu getMenu(Control parent) {
      Menu menu = new Menu(parent);
      
      MenuItem showPortConnectionsItem = new MenuItem(menu, SWT.CHECK);
      showPortConnectionsItem.setText("Show Port Connections");
      showPortConnectionsItem.setSelection(PrefConst.getTCViewShowPortConnections());
      showPortConnectionsItem.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          boolean newValue = ((MenuItem) e.widget).getSelection();
          PrefConst.setTCViewShowPortConnections(newValue);
          if (startWhyNode != null && startWhyConn != null) {
            updateWhyView(startWhyNode, startWhyConn);
          }
        }
      });
      
      MenuItem skipDeclarationsItem = new MenuItem(menu, SWT.CHECK);
      skipDeclarationsItem.setText("Show Declarations");
      skipDeclarationsItem.setSelection(PrefConst.getTCViewShowDeclarations());
      skipDeclarationsItem.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          boolean newValue = ((MenuItem) e.widget).getSelection();
          PrefConst.setTCViewShowDeclarations(newValue);
          if (startWhyNode != null && startWhyConn != null) {
            updateWhyView(startWhyNode, startWhyConn);
          }
        }
      });
      
      return menu;
    }
  }


  /**
   * Test helpers expose internal state or drive actions directly.
   */
  public List<IDVTElementWrapper> testHelpGetInput() {
    return mainContentProvider.getInput();
  }

  public void testHelpCheckColdTopAction(boolean checked) {
    // Only checks/unchecks currently and runs the action upon it
    showRootAction.setChecked(checked);
    showRootAction.run();
  }

  /**
   * Comma-separated toString values of the top-level path rows, or an empty string when there are
   * none.
   */
  public String testHelpGetWhyViewsItems() {
    StringBuilder sb = new StringBuilder();
    if (whyElements == null) {
      return "";
    }
    int itemSize = whyElements.size();
    for (int i = 0; i < itemSize; ++i) {
      sb.append(whyElements.get(i).toString());
      if (i < itemSize - 1) {
        sb = sb.append(",");
      }
    }
    return sb.toString();
  }

  /**
   * Selects the specified item in the ports view table
   * 
   * @param item - the table item
   */
  public void testHelpSelectPortsViewItem(TableItem item) {
    if (!hasPortsView()) {
      return;
    }
    portsView.testHelpSelectPortInTable(item);
  }

  public void testHelpWhyOperation(TCNode selectedNode, IRfNamedElement port) {
    updateWhyView(selectedNode, port);
  }

  /**
   * Testing method that shows why view for the selected port from ports view.
   */
  public void testHelpShowWhyViewForSelectedPort() {
    if (!hasPortsView()) {
      return;
    }
    portsView.testHelpWhyOperationForSelectedPort();
  }

  /**
   * Selects the specified item, given by its index in the why tree, skipping writers and readers.
   * 
   * @param index - item index
   */
  public boolean testHelpSelectWhyViewElement(int index) {
    // Always reports true; the selection itself may select nothing.
    selectWhyPathElement(index, true);
    return true;
  }

  /**
   * True only when the main tree has no selection, the path row at this index belongs to the
   * red-marked node, that row's item is bold and red, and the ports panel's own check passes.
   */
  public boolean testHelpWhySelectionColoring(int index) {
    if (whyTree == null || whyTree.isDisposed() || whyElements == null) {
      return false;
    }
    if (index < 0 || index >= whyElements.size()) {
      return false;
    }
    WhyViewElement elem = TCViewUtils.getWhyViewElementFromWrapper(whyElements.get(index));
    if (elem == null) {
      return false;
    }
    if (mainTree == null || mainTree.isDisposed()) {
      return false;
    }

    // Check to ensure that main tree does not have a selection
    if (mainTree.getSelection().length == 0 && selectedTreeElement.getSelectedElement() == null) {
      TCNode node = getSelectedWhyNode();
      if (node == null) {
        return false;
      }
      if (elem.point == null || elem.point.node == null || elem.point.node != node) {
        return false;
      }
      if (selectedWhyNodeWrapper == null) {
        return false;
      }
      TreeItem i = (TreeItem) selectedWhyNodeWrapper.getItem();
      if (i.isDisposed()) {
        return false;
      }
      if ((i.getFont().getFontData()[0].getStyle() & SWT.BOLD) == 0) {
        return false;
      }
      Display d = i.getDisplay();
      if (d != null && !i.getForeground().equals(d.getSystemColor(SWT.COLOR_RED))) {
        return false;
      }
      if (hasPortsView()) {
        if (!portsView.testHelpWhySelectionColoring()) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  public TCNode testHelpGetSelectedNode() {
    return getSelectedNode();
  }

  public void testHelpShowPortsView() {
    if (hasPortsView()) {
      return;
    }

    showPortsView(false);
  }

  public TraceConnectionsPortsView testHelpGetPortsView() {
    testHelpShowPortsView();
    return portsView;
  }

  /**
   * Sorts the list returned by getHotSignals in place and joins the signal names with commas.
   */
  public String testHelpGetPortsForSelectedNode() {
    TCNode node = getSelectedNode();
    List<IRfNamedElement> elements = node.getHotSignals();
    Collections.sort(elements, DesignUtils.SIGNAL_COMPARATOR);
    StringJoiner sj = new StringJoiner(",");
    for (int i = 0; i < elements.size(); ++i) {
      sj.add(elements.get(i).getName());
    }
    return sj.toString();
  }

  /**
   * Runs the diagram actions only when enabled and reports whether they ran.
   */
  public boolean testShowDiagramAll() {
    if (!showDiagramAllAction.isEnabled()) {
      return false;
    }
    showDiagramAllAction.run();
    return true;
  }

  public boolean testShowDiagramPath() {
    if (!showDiagramPathAction.isEnabled()) {
      return false;
    }
    showDiagramPathAction.run();
    return true;
  }

  public String testGetSelectedNodeName() {
    return TCViewUtils.getTraceNode(getSelectedTreeElement(mainTree)).toString();
  }

  public WhyViewLabelProvider testGetWhyLabelProvider() {
    return whyLabelProvider;
  }

  /**
   * Returns the ports view as a cursor listener; null while the panel is hidden.
   */
  public ICursorPositionListener getPortsView() {
	  return this.portsView;
  }
  
  public Control testGetControlParent(){
	  return mainSashForm;
  }
  
  public Control testGetWhyView(){
	  return sashChildWhy;
  }
  
  /**
   * Adapter that lets whyTreeUpdateJob run the Show Path build; the value cache is cleared before
   * each rebuild.
   */
  class WhyViewImpl implements IUpdateJobImpl {

    @Override
    public void updateNonGuiPart(UpdateJob updateJob) {
      whyLabelProvider.clearCache();
      updateNonGuiWhyPart(updateJob);
    }

    @Override
    public void updateGuiPart(UpdateJob updateJob) {
      updateGuiWhyPart(updateJob);
    }

  }


  private enum ContextMenuType {
    WHY_MENU, GO_TO_MENU, TRACE_MENU
  }

  /**
   * Trace types rerun the trace; the other types rebuild the view from the existing result,
   * COLLAPSE_ALL with the one-shot collapse flag set.
   */
  private enum ActionType {
    TRACE_SHOW_FULL_HIERARCHY, TRACE_DRIVE_AND_LOAD, TRACE_DRIVE, TRACE_LOAD, SHOW_ROOT, SHOW_CONTENT_AS_LIST, EXPAND_ALL, COLLAPSE_ALL
  }

}
