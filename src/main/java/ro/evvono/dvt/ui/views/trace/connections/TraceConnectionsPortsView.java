package ro.evvono.dvt.ui.views.trace.connections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTMembersViewContentProvider;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTAddDriversToWaveViewDHPortsViewAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTAddLoadsToWaveViewDHPortsViewAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTAddToWaveViewDHPortsViewAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRevealInWaveViewAction;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;
import ro.evvono.dvt.ui.waveviewer.ICursorPositionListener;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * A table with the ports (signals) of the node selected in the trace
 * connections view.
 * 
 */
public class TraceConnectionsPortsView extends TraceConnectionsPortsViewCommon implements ICursorPositionListener {
    private final static String DEFAULT_FILTER_HELPER_TEXT = "Filter by: name";
  
    /**
     * Returns a fresh copy so callers can replace or modify the list without touching the shared
     * help message constant.
     */
    private static List<IDVTElementWrapper> getHelpMsg() {
        return new ArrayList<>(INPUT_TRACE_CONNECTIONS_PORTS_VIEW);
    }
  
    /**
     * Keyed by identity, not equals, so distinct instance elements that compare equal keep
     * separate entries; cleared whenever the shown node changes or the view is cleaned.
     */
    private final Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap = new IdentityHashMap<>();
  
    /**
     * table for displaying members
     */
    private TableViewer table;
    /**
     * the node whose ports are shown in the table
     */
    private TCNode selectedNodeElement;
    /**
     * The string that has to be highlighted in the table
     */
    private StringMatcher portToPromote;
    /**
     * the label provider for this table
     */
    private IMembersLabelProvider labelProvider;

    /**
     * the parent view managed by this view
     */
    private TraceConnectionsView treeView;

    /**
     * false when the next filter update has to be ignored
     */
    private AtomicBoolean updateFromFilter = new AtomicBoolean(true);

    /**
     * Constructs the ports sub-view of the given tree view.
     * 
     * @param treeView
     *            the tree view managed by this view
     */
    public TraceConnectionsPortsView(TraceConnectionsView treeView) {
        // The field is assigned before the null check, so a null argument still throws and the
        // object is never usable.
        this.treeView = treeView;
        if (treeView == null)
            throw new IllegalArgumentException("The signals sub-view should have a non-null tree view");
    }

    /**
     * Called when a new hierarchy view is created to setup this view part
     * 
     * @param parent
     *            the presentation part
     */
    public void initAndShow(Composite parent) {
        // Site and selection listeners are borrowed from the parent view, so this must run before
        // createPartControl, which relies on both.
        setSite(treeView.getSite());
        setSelectionChangedListeners(treeView.getSelectionChangedListeners());
        createPartControl(parent);
    }

    @Override
    public void customCreatePartControl(Composite parent) {

        // The filter ids "default-filter" and "default-tree" are reused by the key listener, the
        // double click handler and showFilteredPorts; they must stay identical everywhere.
        createTextFilter("default-filter", parent, "default-tree", false);
        setTextFilterMessage("default-filter", DEFAULT_FILTER_HELPER_TEXT);

        // create the composite for the tables
        Composite tableComposite = new Composite(parent, SWT.NONE);
        GridData compositeGridData = new GridData(GridData.FILL_BOTH);
        tableComposite.setLayoutData(compositeGridData);
        FillLayout layout = new FillLayout(SWT.HORIZONTAL);
        tableComposite.setLayout(layout);

        // VIRTUAL creates rows lazily, and SINGLE matches getSelectedWrapper, which returns null
        // for any selection whose size is not exactly one.
        table = new TableViewer(tableComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
        table.setContentProvider(new DVTMembersViewContentProvider());

        labelProvider = getViewContributor().getTCPortsLabelProvider(treeView);
        table.setLabelProvider(labelProvider);

        getControl().addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                final Object source = e.getSource();
                if (source instanceof org.eclipse.swt.widgets.Table) {
                    setFocus();
                }
            }

            public void mouseDoubleClick(MouseEvent e) {
                gotoSelectedElement("default-tree");
            }
        });
        
        // Any user or synthetic selection releases the pending selection objection so that waiting
        // callers can proceed.
        getControl().addListener(SWT.Selection, event -> {
          if(event != null)
            ObjectionManager.getInstance().clear(Objection.TRACE_PORTS_VIEW_SELECTION);
        });

        getControl().addKeyListener(getKeyListener("default-filter", "default-tree"));

        createContextMenu();
    }

    @Override
    public void setFocus() {
        final Control control = getControl();
        if (control != null) {
            control.setFocus();
        }
    }

    // **********************************************
    // Context Menu
    // **********************************************
    /**
     * create the context menu
     */
    private void createContextMenu() {
        final MenuManager menuMgr = installContextMenuAndSelectionListener(getControl());

        IContextService contextService = PlatformUI.
                getWorkbench().getService(IContextService.class);
        contextService.activateContext("ro.evvono.dvt.ui.trace.connections.actions.context");
        // Remove-all-when-shown rebuilds the menu on every opening, so fillContextMenu always
        // starts from the items contributed by the installed menu manager.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(final IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
    }

    /**
     * fill the context menu
     * 
     * @param mgr
     *            the menu manager
     */
    private void fillContextMenu(final IMenuManager mgr) {
        // With no port selected the menu is left as contributed, without the Show Path or waveform
        // entries.
        final IRfNamedElement hotItem = getSelectedSignal();

        if (hotItem == null) {
            return;
        }

        // Existing contributions are saved and re-added after the view's own actions, so Show Path
        // always appears first.
        IContributionItem[] existingActions = mgr.getItems();
        mgr.removeAll();

        mgr.add(new Action("Show Path", DVTImages.TRACE_SHOW_PATH) {
            @Override
            public void run() {
                treeView.updateWhyView(selectedNodeElement, hotItem);
                // The port is remembered so the label provider can highlight the port on which the
                // why action ran.
                whyPort = hotItem;
            }
        });
      
        // Waveform actions need a path; nodes without an element path get only Show Path.
        ElementPath elementPath = selectedNodeElement.getElementPath();
        if(elementPath != null){
          TreePath selectedTreePath = TreePath.of(null, elementPath.getSegments(), null);
          selectedTreePath.setElement(selectedNodeElement.namedElement);
          addToWaveAction(mgr, selectedTreePath, getSelection());
        }

        for (IContributionItem existingAction : existingActions) {
            mgr.add(existingAction);
        }
    }
  
    /**
     * Add the actions which add signals to the waveform viewer.
     * 
     * @param mgr
     *            the menu manager
     * @param treePath
     *            the path constructed from the selected object
     * @param selection
     *            the selection regardless the type of the element
     */
    public void addToWaveAction(IMenuManager mgr, TreePath treePath, ISelection selection) {
        // Each precondition below silently skips the waveform sub-menu rather than adding disabled
        // entries.
        IRfNamedElement namedElement = selectedNodeElement.namedElement;
        if (namedElement == null) {
            return;
        }
        IRfSingleLangProject rfProject = namedElement.getRfProject();
        if (rfProject == null || rfProject.getProject() == null) {
            return;
        }
        IProject p = rfProject.getProject();

        // check if the waveform actions are enabled for this project
        if (!DVTVCDUtils.shouldEnableActions(p)) {
            return;
        }

        // create the actions adding signals
        DVTAddToWaveViewDHPortsViewAction add = new DVTAddToWaveViewDHPortsViewAction(treePath, selection);
        DVTAddDriversToWaveViewDHPortsViewAction addDrivers = new DVTAddDriversToWaveViewDHPortsViewAction(treePath, selection, p);
        DVTAddLoadsToWaveViewDHPortsViewAction addLoads = new DVTAddLoadsToWaveViewDHPortsViewAction(treePath, selection, p);
        DVTRevealInWaveViewAction revealInDVTWaveView = new DVTRevealInWaveViewAction(treePath, selection);

        // disable the add loads and add drivers if they are not available
        if (!EmptyWaveformViewerUtils.shouldEnableActionsForEmptyWaveform(p)) {
            addDrivers.setEnabled(false);
            addLoads.setEnabled(false);
        }

        // add separator before adding to the waveform viewer
        mgr.add(new Separator());

        // create a sub-menu waveform viewer
        MenuManager subMenu = new MenuManager("Waveform Viewer", "waveViewer");
        subMenu.add(add);
        subMenu.add(addDrivers);
        subMenu.add(addLoads);

        // add separator and reveal in DVT Waveview
        subMenu.add(new Separator());
        subMenu.add(revealInDVTWaveView);

        // add waveviewer sub-menu
        mgr.add(subMenu);
    }

    
    // **********************************************
    // ****************  upper table ****************
    // **********************************************
    /**
     * 
     * @return the sorted ports of the selected node, or <code>null</code> if
     *         there are none
     */
    private List<IRfNamedElement> getOrderedPorts() {
        // Only design, block and instance nodes have ports; other node types show an empty table.
        if (selectedNodeElement.type != TCNode.TCNodeType.DESIGN
                && selectedNodeElement.type != TCNode.TCNodeType.BLOCK
                && selectedNodeElement.type != TCNode.TCNodeType.INSTANCE)
            return null;
        // retrieve the list with signals of the selected node
        final List<IRfNamedElement> signals = selectedNodeElement.getHotSignals();
        // An empty list is reported as null, so callers must treat null and empty alike.
        if (signals.isEmpty()) {
            return null;
        }

        // sort the ports and return them
        Collections.sort(signals, new DHViewUtilsCommon.SignalViewComparator(portToPromote, true));
        return signals;
    }

    /**
     * Show the ports of the given node.
     * 
     * @param nodeElement
     *            the selected node from the hierarchy
     * @param portToPromote
     *            the port name to highlight, may be <code>null</code>
     */
    public void updatePorts(TCNode nodeElement, 
            String portToPromote) {
        
        // The bold matcher is reset even when the argument is null, so a previous highlight never
        // carries over to the new node.
        this.portToPromote = portToPromote == null ? null 
                : ViewsUtils.createCamelCaseOrRegexMatcher(portToPromote, true, false);
        labelProvider.setBoldMatcher(this.portToPromote);
        
        this.selectedNodeElement = nodeElement;
        // Cached dummy ports belong to the previous node and are dropped before rebuilding the
        // table.
        dummyPortMap.clear();
        showFilteredPorts();
    }

    /**
     * refresh the ports table view
     */
    private void showFilteredPorts() {
        if (selectedNodeElement == null) {
            // With no node the help message is shown; with a node that has no ports the table is
            // emptied instead.
            cleanView(true);
            return;
        }
        final List<IRfNamedElement> elements = getOrderedPorts();
        if ((elements == null) || elements.isEmpty()) {
            cleanView(false);
            ObjectionManager.getInstance().clearForMembers(this);
            return;
        }
        ElementPath elementPath = selectedNodeElement.getElementPath();
        final StringMatcher stringMatcher = getStringMatcher("default-filter");
        // fill the wrapper list
        List<IDVTElementWrapper> shownPorts = new ArrayList<>();
        for (IRfNamedElement port : elements) {

            final IDVTElementWrapper wrapper = new BasicElementWrapper(port);
            wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.ELEMENT_PATH, 
                    elementPath);

                
                // add only the matching ports
                if (ViewsUtils.matchCamelCaseOrRegex(stringMatcher, labelProvider.getText(wrapper))) {
                    shownPorts.add(wrapper);
                }

            }

        // The "no matches" placeholder appears only when a filter is active; an unfiltered empty
        // result stays empty.
        final boolean noMatchesFound = isFiltered() && shownPorts.isEmpty();

        if (noMatchesFound) {
            shownPorts = NO_MATCHES_FOUND;
        }

        table.setInput(shownPorts);
        table.setSelection(null);
        // Releases objections waiting on the members of this view once the new input is in place.
        ObjectionManager.getInstance().clearForMembers(this);
    }

    
    // **********************************************
    // ***************** Actions ********************
    // **********************************************
    /**
     * when a port is double clicked, this is called to go to its connection or
     * declaration
     * 
     * @param treeId
     *            the identifier of the tree for which the double click was done
     */
    public void gotoSelectedElement(String treeId) {

        IRfNamedElement instanceElement = selectedNodeElement == null ? null : selectedNodeElement.namedElement;
        Object pathFromNode = IDesignPathProvider.getPathFromTCNode(selectedNodeElement);
        IRfNamedElement selectedSignal = getSelectedSignal();
        // For a port the breadcrumb target is the owning instance, since a port is reached through
        // its instance; other signals are their own destination.
        IRfNamedElement destination = (selectedSignal instanceof IRfPortElement) ?
                instanceElement : selectedSignal;
        // set the data for breadcrumb
        setTraceDataForBreadcrumb(pathFromNode, destination);
        
        DVTRfUtils.goToPortConnectionOrDeclaration(selectedSignal, selectedNodeElement, true);
        // For a port of a non-block instance the last path segment is dropped so the path manager
        // points at the parent, where the connection is made.
        if (!DesignUtils.isBlock(instanceElement) && (selectedSignal instanceof IRfPortElement))
            pathFromNode = ((ElementPath)pathFromNode).removeLastSegment();
        updatePathManager(pathFromNode);
    }

    /**
     * when the text filter is updated, the tables with data needs to be updated
     * 
     * @param textFilterId
     *            the helper id -- ignored because this control has only one
     *            string matcher
     */
    @Override
    public void stringMatcherUpdated(String textFilterId) {
        // A false flag consumes exactly one update: the one triggered by cleanFilter clearing the
        // text, which must not refresh the table.
        if (!updateFromFilter.get()) {
            updateFromFilter.set(true);
            return;
        }
        showFilteredPorts();
        table.setSelection(null);
    }

    // **********************************************
    // ************* generic UIElement **************
    // **********************************************
    public Control getControl() {
        return table.getControl();
    }

    /**
     * clean the filter
     */
    public void cleanFilter() {
        final Text textFilter = getTextFilter("default-filter");
        if (isFiltered()) {
            // Set before setText so the synchronous filter callback sees it and skips the refresh.
            updateFromFilter.set(false);
            textFilter.setText("");
            textFilter.setMessage(DEFAULT_FILTER_HELPER_TEXT);
            // Colors are only touched on the UI thread; Display.getCurrent returns null elsewhere.
            Display display = Display.getCurrent();
            if (display != null) {
                DVTColorUtil.INSTANCE.setBackground(
                        textFilter,
                        JFaceResources.getColorRegistry().get(
                                "ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
            }
            setFocus();
        }
    }

    /**
     * clean the view, more exactly clean the labels, the input of the table and
     * uncheck all the selections
     * 
     * @param showEmptyMessage
     *            if the message will be displayed if the view is empty
     */
    public void cleanView(boolean showEmptyMessage) {
        // State is reset before the disposal check so a disposed view still releases its node and
        // why port.
        selectedNodeElement = null;
        whyPort = null;
        portToPromote = null;
        labelProvider.setBoldMatcher(portToPromote);
        dummyPortMap.clear();

        if (table == null || table.getControl() == null || table.getControl().isDisposed())
            return;

        // Precedence: the no matches placeholder beats the empty list, which beats the help
        // message.
        final boolean noMatchesFound = isFiltered();
        List<IDVTElementWrapper> elements = getHelpMsg();
        if (!showEmptyMessage)
            elements = new ArrayList<>();
        if (noMatchesFound)
            elements = NO_MATCHES_FOUND;
        table.setInput(elements);
        table.setSelection(null);
    }

    public void dispose() {
        // Clears state and cached ports before the superclass releases the controls.
        cleanView(false);
        super.dispose();
    }

    public Tree getTree(String treeId) {
        return null;
    }

    private IRfNamedElement whyPort;

    /**
     * @return <code>null</code> if no "why" is done on this view or some port if
     *         a "why" is done here.
     */
    public IRfNamedElement getWhyPort() {
        return whyPort;
    }

    /**
     * allow the update of the port from elsewhere
     * 
     * @param port
     *            port to be stored
     */
    public void setWhyPort(IRfNamedElement port) {
        whyPort = port;
    }

    @Override
    public IProject getProject() {
        // this view has no project
        return null;
    }

    private ITraceConnectionsContributor getViewContributor() {
        return DVTViewContributors.getInstance().getViewContributor(LanguageKind.VLOG, 
                ITraceConnectionsContributor.class);
    }
     
    @Override
    public Object getTreeRootElement(String treeId) {
        return null;
    }

    private IRfNamedElement getSelectedSignal() {
        IDVTElementWrapper obj = getSelectedWrapper(null);
        if (obj == null)
            return null;

        Object elem = obj.getRfElement();
        if (!(elem instanceof IRfNamedElement))
            return null;

        return (IRfNamedElement)elem;
    }

    @Override
    public IDVTElementWrapper getSelectedWrapper(final String treeId) {
        ISelection sel = getSelection(treeId);

        // Currently, only single selection is permitted
        StructuredSelection structuredSel = (StructuredSelection)sel;
        if (sel == null || structuredSel.size() != 1) {
            return null;
        }

        Object elem = structuredSel.getFirstElement();
        if (!(elem instanceof IDVTElementWrapper))
            return null;
        return (IDVTElementWrapper)elem;
    }

    @Override
    public ISelection getSelection(String treeId) {
        return getSelection();
    }

    @Override
    public ISelection getSelection() {
        if (table == null || table.getControl() == null || table.getControl().isDisposed()) {
            return null;
        }
        return table.getSelection();
    }

    @Override
    public void update(BuildEvents updateEvent) {
        // not implemented
    }

    @Override
    public void refreshSelection(IResource resource) {
        // not implemented
    }

    @Override
    public void clean() {
        // not implemented
    }

    public boolean isFocused() {
        if (getControl() == null) {
            return false;
        }
        return getControl().isFocusControl();
    }

    @Override
    public TreeViewContentProvider getExpandableContentProvider() {
        // this view is never expandable - always has only one level
        return null;
    }

    /** 
     * Perform an operation on the selected trace connections port. 
     * 
     * @param operation  The operation to perform. 
     */
    public void doTraceOperationAction(TCOperation operation) {
        // Clears the why port so the highlight from an earlier why action does not survive a
        // different operation.
        if (operation == null)
            return;

        IRfNamedElement hotItem = getSelectedSignal();
        if (hotItem == null)
            return;
        
        whyPort = null;
        treeView.internalDoTraceOperationAction(operation, selectedNodeElement, hotItem);
    }

    /**
     * used for testing the table without mouse input. It selects the portion of
     * this view represented by 'item' and then notifies the selection listeners
     */
    public void testHelpSelectPortInTable(TableItem item) {
        if (this.table == null || table.getInput() == null) {
            return;
        }
        org.eclipse.swt.widgets.Table t = table.getTable();
        t.setSelection(item);
        t.showSelection();
        t.notifyListeners(SWT.Selection, new DVTSyntheticEvent());
    }

    /**
     * Search for the port that has this name on this view and try to select it.
     * Does not have to notify anyone. Should be used by testing.
     */
    @SuppressWarnings("unchecked")
    public void testSelectPortInTableByName(String portName) {
        if (this.table == null || table.getInput() == null) {
            return;
        }

        // The input holds either help message wrappers whose elements are strings or port
        // wrappers; the type of the first element decides which comparison is used.
        List<?> portList = (List<?>) table.getInput();
        if (portList.isEmpty()) {
            return;
        }

        Object firstWrapper = portList.get(0);
        if(!(firstWrapper instanceof IDVTElementWrapper))
            return;
        Object first = ((IDVTElementWrapper)firstWrapper).getRfElement();

        int i = 0;
        int foundPortIndex = -1;

        if (first instanceof String) {
            for (i = 0; i < portList.size(); i++) {
                String nextStrName = (String) ((IDVTElementWrapper) portList.get(i)).getRfElement();
                // The loop does not stop at a match, so with duplicate names the last match is
                // selected.
                if (nextStrName.equals(portName))
                    foundPortIndex = i;
            }
        }

        if (first instanceof IRfPortElement) {
            for (i = 0; i < portList.size(); i++) {
                IRfPortElement nextName = (IRfPortElement) ((IDVTElementWrapper) portList.get(i)).getRfElement();
                if (nextName.getName().equals(portName))
                    foundPortIndex = i;
            }
        }
        if (foundPortIndex != -1) {
            org.eclipse.swt.widgets.Table t = table.getTable();
            if(t != null && ! t.isDisposed())
                t.setSelection(foundPortIndex);
        }
    }

    /**
     * used for testing select item with name = elementName
     */
    public void testHelpSelectPortByName(String portName) {
        testSelectPortInTableByName(portName);
    }

    /**
     * Do the Why operation for the selected member
     */
    public void testHelpWhyOperationForSelectedPort() {
        IRfNamedElement hotItem = getSelectedSignal();
        whyPort = hotItem;
        treeView.updateWhyView(selectedNodeElement, hotItem);
    }

    /**
     * 
     * @return
     *            true if the port on which the why action was performed is
     *            highlighted.
     */
    public boolean testHelpWhySelectionColoring() {
        // on purpose, displaying color tests are not implemented in the GUIless
        // tests

        if (this.table == null || table.getInput() == null)
            return false;

        List<?> portList = (List<?>) table.getInput();
        if (portList.isEmpty())
            return false;

        Object firstWrapper = portList.get(0);
        if(!(firstWrapper instanceof IDVTElementWrapper))
            return false;

        Object first = ((IDVTElementWrapper)firstWrapper).getRfElement();

        // A string element means the help message is shown, so no port can be highlighted.
        if (first instanceof String) // this is the default message
            return false;

        if (whyPort == null)
            return false;

        Display display = Display.getCurrent();
        // Without a UI thread the color check is skipped and the result is true whenever a why
        // port exists.
        if (display != null) {
            if (!labelProvider.getForeground(new BasicElementWrapper(whyPort)).equals(display.getSystemColor(SWT.COLOR_RED)))
                return false;
        }
        return true;
    }

    /**
     * used for testing the elements of the current and another view are the same.
     * Usually, this is used after the node has expanded "implicitly".
     * 
     * @return <code>true</code> if the elements are the same, and
     *         <code>false</code> otherwise.
     */
    @SuppressWarnings("unchecked")
    public boolean testHelpSamePorts() {
        if (treeView.testHelpGetSelectedNode() != selectedNodeElement)
            return false;

        // Builds a comma-separated list of element strings in table order, for example "a,b,c", to
        // compare with the parent view's representation.
        String portsRepresentation = "";
        List<?> portList = (List<?>) table.getInput();
        for (int i = 0; i < portList.size(); i++) {
            Object portWrapper = portList.get(i);
            if(!(portWrapper instanceof IDVTElementWrapper))
                return false;
            portsRepresentation += ((IDVTElementWrapper)portWrapper).getRfElement().toString();
            if (i < portList.size() - 1)
                portsRepresentation += ",";
        }

        return treeView.testHelpGetPortsForSelectedNode().equals(portsRepresentation);
    }

    @Override
    public Control getControlToColorBg() {
        return null;
    }

    @Override
    public Control getControlToColorFg() {
        return null;
    }

    @Override
    public IDVTView getParentView() {
        return treeView;
    }

    @Override
    public void notifyCursorPositionChanged() {
        try {
            IContentProvider provider = table.getContentProvider();
            if (!(provider instanceof DVTMembersViewContentProvider))
                return;
            DVTMembersViewContentProvider contentProvider = (DVTMembersViewContentProvider)provider;

            // Labels are refreshed in place for every current element, since they depend on the
            // waveform cursor position.
            Object[] elements = contentProvider.getElements(table.getInput());
            if (elements == null)
                return;

            table.update(elements, null);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

}
