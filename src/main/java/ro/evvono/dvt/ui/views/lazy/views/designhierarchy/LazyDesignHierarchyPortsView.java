/*
 * Shows the ports of the element selected in a lazy design hierarchy tree in a virtual, filterable
 * table, and offers context-menu actions on the selected port. The hierarchy view drives it
 * through updatePortsUsingTreePath, or through update on build events. That call records the
 * selected path, element, wrapper and highlight matcher, clears the dummy-port map, then has
 * showFilteredPorts fetch ordered rows from getOrderedPorts and set them as table input. The
 * context menu is rebuilt on each show: waveform actions go first, then copy-path,
 * interface-instance and connect actions for a single selected port. Trace operations capture the
 * selected path and dummy-port map, then run in a WorkspaceJob scheduled on the port's project.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.actions.CanceledTraceException;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.trace.connections.TCEngine;
import ro.evvono.dvt.ui.trace.connections.TCViewMessages;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTMembersViewContentProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHPortsLabelProvider;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewMessages;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DVTCopyHierarchyPathAction;
import ro.evvono.dvt.ui.views.designhierarchy.IDesignHierarchyPortsView;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Port table that lives inside a LazyDesignHierarchyView (held in lazyView). The table's selection
 * is the only source for the selected port or parameter.
 */
public class LazyDesignHierarchyPortsView extends LazyDesignHierarchyPortsViewCommon implements IDesignHierarchyPortsView {

	/**
	 * Identifier of the filter text field, built from this class's canonical name plus a fixed
	 * suffix so it is unique per view class.
	 */
	public static final String TEXT_FILTER_SWTBOT_ID = LazyDesignHierarchyPortsView.class.getCanonicalName()
	        + ".textFilterSWTBotId";

	/**
	 * Null until customCreatePartControl runs, so the accessors that touch it first check for null
	 * or a disposed control.
	 */
	private TableViewer table;

	/**
	 * Wrapper derived from selectedPath by computeSelectedWrapperFromPath; showFilteredPorts needs
	 * both this and selectedElement to be non-null, otherwise it shows the help message.
	 */
	private IDVTElementWrapper selectedWrapperPath;
	/**
	 * Keyed by instance identity rather than equals, so two equal instance objects keep separate
	 * entries. It is passed to getOrderedPorts, to navigation and, as a copy, to trace jobs, and
	 * cleared on every path update, cleanView and dispose.
	 */
	private final Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap = new IdentityHashMap<IRfInstanceElement, Set<DummyPort>>();
	/**
	 * Matcher built from the port or generic name to promote; the label provider uses it to bold
	 * matching rows, and null means nothing is bolded.
	 */
	private StringMatcher portOrGenericToPromote;
	private IMembersLabelProvider labelProvider;
	/**
	 * The named element of the selected path, or null when that element is an RfDummyElement.
	 */
	private IRfNamedElement selectedElement;
	
	/** Returns a list with a single message that says that a hierarchy element needs to be selected
	 *  in order to obtain content for this view.
	 */
	private static List<IDVTElementWrapper> getHelpMsg() {
		// Copies the shared help-message list into a new ArrayList each time, so the table input
		// is never the shared list itself.
		return new ArrayList<IDVTElementWrapper>(INPUT_DESIGN_HIERARCHY_PORTS_VIEW);
	}

	public LazyDesignHierarchyPortsView(final LazyDesignHierarchyView provider) {
		super(provider);
	}

	@Override
	public void initAndShow(Composite parent, String filterText) {
		// Reuses the enclosing lazy view's site and selection listeners before building the
		// controls.
		setSite(lazyView.getViewSite());
		setSelectionChangedListeners(lazyView.getSelectionChangedListeners());

		createPartControl(parent);

		// the filter should be active only if there is a non-empty filter
		if (filterText != null && !filterText.isEmpty()) {
			initTextFilterSilent("default-filter", filterText);
		}
	}

	@Override
	public void customCreatePartControl(Composite parent) {
		// Tree id under which navigation and the key listener are registered, even though this
		// view shows a table.
		final String DEFAULT_TREE_ID = "default-tree";

		// create text filterField
		createTextFilter("default-filter", parent, DEFAULT_TREE_ID, false);
		setTextFilterMessage("default-filter", "Filter by: name");
		setTextFilterSWTBotId("default-filter", TEXT_FILTER_SWTBOT_ID);

		// create table
		Composite tableComposite = new Composite(parent, SWT.NONE);
		GridData compositeGridData = new GridData(GridData.FILL_BOTH);
		tableComposite.setLayoutData(compositeGridData);
		tableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		// SWT.VIRTUAL lets the table create items lazily; SWT.MULTI allows several rows, but
		// getSelectedWrapper yields null unless exactly one is selected.
		table = new TableViewer(tableComposite, SWT.VIRTUAL | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setContentProvider(new DVTMembersViewContentProvider());
		labelProvider = new DVTDHPortsLabelProvider(LazyDesignHierarchyPortsView.this);
		table.setLabelProvider(labelProvider);

		// A press on the table takes focus; a double-click navigates to the selected port's
		// connection or declaration.
		getControl().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Object source = e.getSource();
				if (source instanceof Table) {
					setFocus();
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				gotoSelectedElement(DEFAULT_TREE_ID);
			}
		});
		getControl().addKeyListener(getKeyListener("default-filter", DEFAULT_TREE_ID));

		// Each selection event clears the ports-view selection objection; null events are ignored.
		getControl().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event == null) {
					return;
				}
				ObjectionManager.getInstance().clear(Objection.DESIGN_HIERARCHY_PORTS_VIEW_SELECTION);
			}
		});

		/*
		 * create contextual menu
		 */
		createContextMenu();
	}

	/**
	 * Sets focus on the control of this view.
	 */
	@Override
	public void setFocus() {
		Control control = getControl();
		if (control != null) {
			control.setFocus();
		}
	}

	private void createContextMenu() {
		final String TRACE_CONNECTIONS_CONTEXT_NAME = "ro.evvono.dvt.ui.trace.connections.actions.context";

		// Activates the trace-connections command context on the workbench context service
		// whenever the context menu is created.
		IContextService contextService = PlatformUI.getWorkbench().getService(
		        IContextService.class);
		contextService.activateContext(TRACE_CONNECTIONS_CONTEXT_NAME);

		// When the helper returns no menu manager, no menu listener is attached and the view has
		// no dynamic context menu.
		MenuManager menuMgr = installContextMenuAndSelectionListener(getControl());
		if (menuMgr == null) {
			return;
		}

		// rebuild the menu contents each time it is shown
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
	}

	/**
	 * @param blocking - true if the method should wait until the job is done.
	 */
	private void startTraceJobForSelectedPort(final TCOperation traceOperation,
	        boolean blocking) {
		// Stops as soon as the user declines the trace question or no single port is selected.
		if (!TCViewUtils.shouldContinueWithTraceOperation(TCViewUtils.TraceMessageDialogType.QUESTION)) {
			return;
		}

		// get selected port
		final IRfPortElement port = getSelectedPort();
		if (port == null) {
			return;
		}

		// selectedPath and dummyPortMap are captured here, before scheduling, so the job does not
		// see later changes made on the UI thread.
		final TreePath tracePath = selectedPath;
		if (tracePath == null) {
			return;
		}
		// A copy, so clearing or refilling dummyPortMap later does not change what the running job
		// sees.
		final Map<IRfInstanceElement, Set<DummyPort>> traceDummyPortMap = new IdentityHashMap<IRfInstanceElement, Set<DummyPort>>(
		        dummyPortMap);

		// The job resolves the element and its project from the captured path and cancels if
		// either is missing. It then computes the top parent path (trimmed when the path is a
		// DHTrimmedTreePath) and the selected instance path, and hands both to the trace engine.
		WorkspaceJob job = new WorkspaceJob(TCViewMessages.fJobText) {

			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				monitor.beginTask("", IProgressMonitor.UNKNOWN);
				try {
					IRfNamedElement namedElement = tracePath.getNamedElement();
					if (namedElement == null)
						return Status.CANCEL_STATUS;

					IRfSingleLangProject rfProject = namedElement.getRfProject();
					if (rfProject == null)
						return Status.CANCEL_STATUS;

					ElementPath dhTopPath = TreePathUtils.getTopParentElementPath(tracePath,
					        tracePath instanceof DHTrimmedTreePath);
					ElementPath selectedInstanceElementPath = TreePathUtils.getElementPathFromTreePath(tracePath, true);
					TCEngine.INSTANCE.runFromHierarchy(traceOperation, port,
					        traceDummyPortMap,
					        monitor, dhTopPath, selectedInstanceElementPath);

				} catch (CanceledTraceException e) {
					// A trace cancelled by the engine is reported as a cancelled job, not as an
					// error.
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		// The port's project is the scheduling rule, so the job does not run at the same time as
		// other jobs holding a conflicting rule on that project.
		job.setRule(port.getRfProject().getProject());
		job.schedule();

		// Joining blocks the caller until the job ends; an interrupt is logged and the method
		// returns without waiting further.
		if (blocking) {
			try {
				job.join();
			} catch (InterruptedException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	@Override
	public void testStartTraceJobforSelectedPort(final TCOperation traceOperation) {
		// Tests use the same path as the menu actions, without blocking.
		boolean blocking = false;

		startTraceJobForSelectedPort(traceOperation, blocking);
	}

	/**
	 * Maps each trace operation to its menu label; any other operation gets an empty label.
	 */
	public String getTCMenuItemLabel(TCOperation operation) {
		switch (operation) {
			case DRIVE:
				return TCViewMessages.fTraceDriveText;
			case LOAD:
				return TCViewMessages.fTraceLoadText;
			case DRIVE_AND_LOAD:
				return TCViewMessages.fTraceDriveAndLoadText;
			default:
				return "";
		}
	}

	private void fillContextMenu(IMenuManager mgr) {

		// Waveform actions are added first and do not depend on a port being selected; the rest of
		// the menu requires a single selected port.
		TreePath selection = lazyView.getLazyTree().getSelection();
		addToWaveAction(mgr, selection, getSelection());

		IRfPortElement port = getSelectedPort();

		if (port == null) {
			return;
		}

		// Whatever is already in the menu (such as the waveform submenu just added) is moved below
		// a leading separator so the new items follow it.
		IContributionItem[] existingActions = mgr.getItems();
		mgr.removeAll();

		mgr.add(new Separator());

		for (IContributionItem existingAction : existingActions) {

			mgr.add(existingAction);
		}

		mgr.add(new Separator());

		// Copy-path is offered even when the hierarchy tree has no selection; the actions after
		// the selection check need one.
		mgr.add(new DVTCopyHierarchyPathAction(lazyView.getLazyTree().getTree(), getProject(), port));

		if (selection == null) {
			return;
		}

		// connect in editor actions.
		if (DVTRefactorDesignElementUtils.shouldNotShowConnectInEditorActions(port, getProject())) {
			return;
		}

		// Connect and interface actions apply only when the hierarchy selection is an instance,
		// since the connection check is made against that instance.
		IRfNamedElement namedElement = selection.getNamedElement();

		if (!(namedElement instanceof IRfInstanceElement)) {
			return;
		}

		IRfInstanceElement instance = (IRfInstanceElement) namedElement;

		// check port is connected
		Boolean[] isPortConnected = DVTRefactorDesignElementUtils.isPortConnected(port, instance);

		// Added before the connection check, so interface ports get this action whether or not
		// they are connected.
		if (port != null && port.isInterfacePort()) {
			mgr.add(new Action("Show Instance in Design Hierarchy") {
				@Override
				public void run() {
					showInterfacePortInstanceInDesignHierarchy(selection, port);
				}
			});

		}

		// Connected ports get no connect actions.
		if (isPortConnected[0]) {
			return;
		}

		mgr.add(new Separator());

		// A port for which both isOutput and isInput hold gets both connect actions.
		if (port != null && port.isOutput()) {
			mgr.add(new Action("Connect Output Port") {
				@Override
				public void run() {
					onSelectOutputInstancePort(port);
				}
			});
		}

		if (port != null && port.isInput()) {
			mgr.add(new Action("Connect Input Port") {
				@Override
				public void run() {
					onSelectInputInstancePort(port);
				}
			});
		}

		// The context-menu objection is cleared only when this point is reached; every early
		// return above leaves it in place.
		ObjectionManager.getInstance().clear(Objection.DESIGN_HIERARCHY_CONTEXT_MENU);
	}

	/**
	 * Builds a "Waveform Viewer" submenu and puts it at the top of the menu; nothing is added
	 * without a project or when waveform actions are disabled for it.
	 */
	public void addToWaveAction(IMenuManager mgr, final TreePath dhSelection, final ISelection iSelection) {
		final IProject project = lazyView.getProject();
		if (project == null) {
			return;
		}
		if (!DVTVCDUtils.shouldEnableActions(project)) {
			return;
		}

		DVTAddToWaveViewDHPortsViewAction addToWaveAction = new DVTAddToWaveViewDHPortsViewAction(dhSelection,
												iSelection);
		DVTAddDriversToWaveViewDHPortsViewAction addDriversToWave = new DVTAddDriversToWaveViewDHPortsViewAction(
												dhSelection, iSelection, getProject());
		DVTAddLoadsToWaveViewDHPortsViewAction addLoadsToWave = new DVTAddLoadsToWaveViewDHPortsViewAction(
												dhSelection, iSelection, getProject());
		DVTRevealInWaveViewAction revealInDVTWaveView = new DVTRevealInWaveViewAction(
												dhSelection, iSelection);

		// Driver and load actions stay visible but disabled when the project's empty-waveform
		// check says not to enable them.
		if (!EmptyWaveformViewerUtils.shouldEnableActionsForEmptyWaveform(project)) {
			addDriversToWave.setEnabled(false);
			addLoadsToWave.setEnabled(false);
		}

		IContributionItem[] existingActions = mgr.getItems();
		mgr.removeAll();

		//add a separator to the top of the context menu
		mgr.add(new Separator());

		//add a new MenuManager
		MenuManager waveViewer = new MenuManager("Waveform Viewer", "waveViewer");
		waveViewer.add(addToWaveAction);

		IRfPortElement selectedPort = getSelectedPort();

		// Add-to-wave is always in the submenu; drivers, loads and reveal appear only when exactly
		// one port row is selected.
		if (selectedPort != null) {
			waveViewer.add(addDriversToWave);
			waveViewer.add(addLoadsToWave);
			waveViewer.add(new Separator());
			waveViewer.add(revealInDVTWaveView);
		}

		mgr.add(waveViewer);

		for (IContributionItem existingAction : existingActions) {
			mgr.add(existingAction);
		}
	}

	/**
	 * Resolves the actual instance behind an interface port through the mixed-language project's
	 * elaboration manager and reveals it in the hierarchy view. Any missing project, manager,
	 * instance or tree path ends the method quietly.
	 */
	private void showInterfacePortInstanceInDesignHierarchy(TreePath selection, IRfPortElement port) {
		IProject project = getProject();

		// there is no project open, so do nothing
		if (project == null) {
			return;
		}

		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance()
		        .getRfMixedLangProject(project, false);
		
		if (mixedLangProject == null) {
			return;
		}

		ELManager manager = mixedLangProject.getELManager();

		if (manager == null) {
			return;
		}

		ElementPath elementPath = TreePathUtils.getElementPathFromTreePath(selection);
		ELInterfacePortInstance actualInstance = manager.getInterfacePortInstance(elementPath, port);

		if (actualInstance == null) {
			return;
		}

		// Runs with a NullProgressMonitor, so the path lookup reports no progress and cannot be
		// cancelled from the UI.
		TreePath actualInstancePath = TreePathUtils.getTreePathFromELInstance(selection, actualInstance.getInstance(),
		        manager, false, new NullProgressMonitor());

		if (actualInstancePath != null) {
			DVTQuickViewersUtil.revealInDesignHierarchyView(actualInstancePath);
		}
	}

	public void testShowInterfacePortInstanceInDesignHierarchy() {
		showInterfacePortInstanceInDesignHierarchy(lazyView.getLazyTree().getSelection(), getSelectedPort());
	}

	/**
	 * Passes the input port to the hierarchy view as the destination of a connection; with no
	 * hierarchy selection it shows an information dialog asynchronously on the display thread.
	 */
	protected void onSelectInputInstancePort(final IRfPortElement port) {
		TreePath selection = lazyView.getLazyTree().getSelection();

		if (selection == null) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
			        "Limited Operation",
			        null,
			        "Please select a port from the ports View.",
			        MessageDialog.INFORMATION, new String[] { "OK" }, 0);
			dialog.open();
			});
		return;
		}

		lazyView.selectDstAction(selection, port);
	}

	/**
	 * Same as the input case, but the output port becomes the source of the connection through
	 * selectSrcAction.
	 */
	protected void onSelectOutputInstancePort(final IRfPortElement port) {
		TreePath selection = lazyView.getLazyTree().getSelection();

		if (selection == null) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
			        "Limited Operation",
			        null,
			        "Please select a port from the ports View.",
			        MessageDialog.INFORMATION, new String[] { "OK" }, 0);
			dialog.open();
			});
		return;
		}

		lazyView.selectSrcAction(selection, port);
	}

	@Override
	public IProject getProject() {
		// Prefers the enclosing lazy view's project and falls back to the inherited lookup when
		// there is none.
		if (lazyView != null && lazyView.getProject() != null) {
			return lazyView.getProject();
		}
		return super.getProject();
	}

	@Override
	public void doTraceOperationAction(TCOperation operation) {
		// Each known operation starts a non-blocking trace for the selected port; other values do
		// nothing.
		switch (operation) {
			case DRIVE:
				startTraceJobForSelectedPort(TCOperation.DRIVE, false);
				break;
			case LOAD:
				startTraceJobForSelectedPort(TCOperation.LOAD, false);
				break;
			case DRIVE_AND_LOAD:
				startTraceJobForSelectedPort(TCOperation.DRIVE_AND_LOAD, false);
				break;
			default:
				break;
		}
	}

	/**
	 * Wrapper-based updates are ignored; this view is driven only through
	 * updatePortsUsingTreePath.
	 */
	@Override
	public void updatePorts(IDVTElementWrapper wrapper, String portOrGenericToPromote) {
	}

	/**
	 * Updates the view content for the element of the given hierarchy path.
	 * 
	 * @param path the selected hierarchy path
	 * @param portToPromote the port or generic to highlight, may be null
	 */
	@Override
	public void updatePortsUsingTreePath(TreePath path, String portToPromote) {
		// A missing path, or one whose element is not a named element, clears the view and shows
		// the help message.
		if (path == null || !(path.getElement() instanceof IRfNamedElement)) {
			cleanView(true);
			return;
		}

		// reset the highlighted ports
		portOrGenericToPromote = portToPromote == null ? null : ViewsUtils.createCamelCaseOrRegexMatcher(
		        portToPromote,
		        true, false);

		selectedPath = path;

		((DHPortsLabelProvider) labelProvider).setShowUPF(PrefConst.getDHViewShowUPF());
		labelProvider.setBoldMatcher(portOrGenericToPromote);

		selectedElement = (path.getElement() instanceof IRfNamedElement) ? (IRfNamedElement) path.getElement()
		        : null;
		
		// Dummy elements are treated as no selection, so showFilteredPorts falls back to the help
		// message.
		if (selectedElement instanceof RfDummyElement) {
			selectedElement = null;
		}

		selectedWrapperPath = computeSelectedWrapperFromPath(path, selectedElement);

		// Cleared just before the refill so getOrderedPorts records dummy ports only for the new
		// element.
		dummyPortMap.clear();
		showFilteredPorts();
	}

	/**
	 * Cleans the view, to default status.
	 */
	@Override
	public void cleanView(boolean showEmptyMessage) {
		// State is reset even when the table is gone, so later navigation or traces cannot use a
		// stale path.
		selectedPath = null;
		selectedWrapperPath = null;
		selectedElement = null;
		portOrGenericToPromote = null;
		labelProvider.setBoldMatcher(portOrGenericToPromote);
		dummyPortMap.clear();

		if (table == null || table.getControl() == null || table.getControl().isDisposed()) {
			return;
		}

		// An active filter takes precedence: the no-matches list replaces both the help message
		// and the empty list.
		boolean noMatchesFound = isFiltered();
		List<IDVTElementWrapper> elements = getHelpMsg();
		// With showEmptyMessage false the table is emptied instead of showing the help message.
		if (showEmptyMessage == false) {
			elements = new ArrayList<IDVTElementWrapper>();
		}

		if (noMatchesFound) {
			elements = NO_MATCHES_FOUND;
		}
		if (table == null || table.getControl() == null || table.getControl().isDisposed()) {
			return;
		}

		table.setInput(elements);
		table.setSelection(null);
	}

	private void showFilteredPorts() {
		if (this.selectedElement == null || selectedWrapperPath == null) {
			cleanView(true);
			return;
		}

		List<IDVTElementWrapper> elements;

		// Rows come from the current filter matcher, the selected wrapper and element, the promote
		// matcher and the dummy-port map, which this call may fill.
		elements = getOrderedPorts(getStringMatcher("default-filter"),
		        selectedWrapperPath, labelProvider, this.selectedElement,
		        portOrGenericToPromote, dummyPortMap);

		// With filter "clk" and no matching ports the no-matches list is shown; with no filter and
		// no ports a single "no ports" row is added to the returned list.
		boolean noMatchesFound = isFiltered() && elements.isEmpty();
		if (elements.isEmpty()) {
			elements.add(new BasicElementWrapper(DHViewMessages.fDHPortsViewNoPorts));
		}

		if (noMatchesFound) {
			elements = NO_MATCHES_FOUND;
		}

		table.setInput(elements);
		table.setSelection(null);
		// Clears the objections tied to this members view once the new input is set.
		ObjectionManager.getInstance().clearForMembers(this);
	}

	@Override
	public void gotoSelectedElement(String treeId) {
		// The declaration file is marked before navigating, so opening it does not trigger a
		// design path manager update.
		setBreadcrumbData();

		IRfNamedElement selectedPortOrParam = getSelectedNamedElement();

		// Built from the selected hierarchy element and the design hint taken from the selected
		// wrapper.
		DesignUtils.DesignRequest designRequest = DesignUtils.DesignRequest.of(selectedElement, DHViewUtils.getDesignHintFromWrapper(selectedWrapperPath));

		// Parameters and type parameters go to the generic connection or declaration; any other
		// selection, including null, goes to the port connection or declaration, after which the
		// active editor's path manager is updated.
		if (selectedPortOrParam instanceof IRfFieldElement &&
		    (((IRfFieldElement) selectedPortOrParam).isParameter()
		        || ((IRfFieldElement) selectedPortOrParam).isTypeParameter())
		    && designRequest != null) {

			DVTRfUtils.goToGenericConnectionOrDeclaration((IRfFieldElement) selectedPortOrParam,
			        this.selectedElement.getRfProject(), selectedPath, true);
		} else {

			DVTRfUtils.goToPortConnectionOrDeclaration(selectedPortOrParam, designRequest, dummyPortMap, true);
			IDesignPathProvider.updatePathManagerForActiveEditor(selectedPath);
		}
	}


	/**
	 * Marks the declaration file of the selected hierarchy element so that the design path manager update is
	 * inhibited for it
	 */
	private void setBreadcrumbData() {
		// Every missing piece (path, element, declaration, file or IResource adapter) returns
		// quietly; any exception is logged and not rethrown.
		try {
			if (selectedPath == null) {
				return;
			}

			Object element = selectedPath.getElement();
			if (element == null) {
				return;
			}

			if (!(element instanceof IRfNamedElement)) {
				return;
			}

			if (element instanceof RfDummyElement) {
				return;
			}

			IRfDefElement declaration = ((IRfNamedElement) element).getDeclaration();
			if (declaration == null || declaration.getDefFile() == null) {
				return;
			}

			IResource file = (IResource) declaration.getDefFile().getAdapter(IResource.class);
			if (file == null) {
				return;
			}
			file.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, new Object());

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void stringMatcherUpdated(String textFilterId) {
		// Any change to the filter text rebuilds the rows from the current selection.
		showFilteredPorts();
	}

	@Override
	public Control getControl() {
		return (table == null) ? null : table.getControl();
	}

	@Override
	public List<?> testHelpGetInput() {
		// Unwraps the table input, keeping only rows whose element is a named element, so message
		// rows are left out.
		List<?> input = (List<?>) table.getInput();

		List<IRfNamedElement> ports = new ArrayList<IRfNamedElement>();
		for (Object obj : input) {
			if (!(obj instanceof IDVTElementWrapper)) {
				continue;
			}
			IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) obj;
			Object elem = dvtElementWrapper.getRfElement();
			if (!(elem instanceof IRfNamedElement)) {
				continue;
			}

			ports.add((IRfNamedElement) elem);
		}

		return ports;
	}

	@Override
	public void testHelpSelectByIndex(int index, boolean emulateUserSelection) {
		Table t = table.getTable();
		TableItem item = t.getItem(index);
		t.setSelection(item);
		t.showSelection();
		t.notifyListeners(SWT.Selection, new DVTSyntheticEvent(emulateUserSelection));
	}

	@Override
	public void selectPortInTableByName(String portName) {
		// The first row decides the mode: text rows are compared as strings, and port or field
		// rows are compared by port name, with field rows skipped. When several rows match, the
		// last one wins; for rows a, b, a and name a, index 2 is selected.
		if (table == null || table.getInput() == null) {
			return;
		}
		List<?> portList = (List<?>) table.getInput();
		if (portList.isEmpty()) {
			return;
		}
		Object wrapper = portList.get(0);
		if (!(wrapper instanceof IDVTElementWrapper)) {
			return;
		}
		Object first = ((IDVTElementWrapper) wrapper).getRfElement();

		int i = 0;
		int foundPortIndex = -1;

		if (first instanceof String) {
			for (i = 0; i < portList.size(); i++) {
				Object obj = portList.get(i);
				if (!(obj instanceof IDVTElementWrapper)) {
					continue;
				}
				Object elem = ((IDVTElementWrapper) obj).getRfElement();
				if (elem instanceof String) {
					if (((String) elem).equals(portName)) {
						foundPortIndex = i;
					}
				}
			}
		}

		if (first instanceof IRfPortElement || first instanceof IRfFieldElement) {
			for (i = 0; i < portList.size(); i++) {
				Object obj = portList.get(i);
				if (!(obj instanceof IDVTElementWrapper)) {
					continue;
				}
				Object elem = ((IDVTElementWrapper) obj).getRfElement();
				if (elem instanceof IRfPortElement) {
					String PortName = ((IRfPortElement) elem).getName();
					if (portName != null && PortName.equals(portName)) {
						foundPortIndex = i;
					}
				}
			}
		}

		// Selecting, revealing and then firing a synthetic user selection makes listeners react as
		// if the row had been clicked.
		if (foundPortIndex != -1) {
			Table t = table.getTable();
			if (t != null && !t.isDisposed()) {
				t.setSelection(foundPortIndex);
				t.showSelection();
				t.select(foundPortIndex);
				t.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
			}
		}
	}

	@Override
	public void refreshSelection(IResource resource) {
		// do nothing
	}

	@Override
	public Tree getTree(String treeId) {
		// This view has no tree, so tree lookups by id return null.
		return null;
	}

	@Override
	public boolean isFocused() {
		if (getControl() == null) {
			return false;
		}

		return getControl().isFocusControl();
	}

	@Override
	public void dispose() {
		// Only resets selection state and the bold matcher; the table control is not disposed
		// here.
		selectedPath = null;
		selectedWrapperPath = null;
		selectedElement = null;
		portOrGenericToPromote = null;
		labelProvider.setBoldMatcher(portOrGenericToPromote);
		dummyPortMap.clear();
	}

	@Override
	public IRfPortElement getSelectedPort() {
		// Null when not exactly one row is selected or the row holds something other than a port,
		// such as a parameter.
		IDVTElementWrapper wrapper = getSelectedWrapper(null);
		if (wrapper == null) {
			return null;
		}
		Object elem = wrapper.getRfElement();
		if (!(elem instanceof IRfPortElement)) {
			return null;
		}

		IRfPortElement selectedPort = (IRfPortElement) elem;
		return selectedPort;
	}

	public IRfNamedElement getSelectedScope() {
		return selectedElement;
	}

	public IRfNamedElement getSelectedNamedElement() {
		// Unlike getSelectedPort, this also returns parameter rows and any other named element.
		IDVTElementWrapper wrapper = getSelectedWrapper(null);
		if (wrapper == null) {
			return null;
		}
		Object elem = wrapper.getRfElement();
		if (!(elem instanceof IRfNamedElement)) {
			return null;
		}

		IRfNamedElement portOrParam = (IRfNamedElement) elem;
		return portOrParam;
	}

	/**
	 * Returns the wrapper of the selected table entry, when exactly one entry is selected
	 *
	 * @return IDVTElementWrapper The selected wrapper
	 */
	@Override
	public IDVTElementWrapper getSelectedWrapper(String treeId) {
		// A null selection from a missing or disposed table is handled by the null check.
		StructuredSelection sel = (StructuredSelection) this.getSelection(treeId);
		if (sel == null || sel.size() != 1) {
			return null;
		}
		Object elem = sel.getFirstElement();
		if (!(elem instanceof IDVTElementWrapper)) {
			return null;
		}
		return (IDVTElementWrapper) elem;
	}

	/**
	 * Returns the selection of the ports table
	 *
	 * @param treeId
	 *
	 * @return ISelection the selection
	 */
	@Override
	public ISelection getSelection(String treeId) {
		// The tree id is ignored; the table is the only selection source.
		return getSelection();
	}

	/**
	 * Returns the selection of the ports table, or null if the table is not available
	 *
	 * @return ISelection the selection
	 */
	@Override
	public ISelection getSelection() {
		if (table == null || table.getControl() == null || table.getControl().isDisposed()) {
			return null;
		}

		return table.getSelection();
	}

	@Override
	public Object getTreeRootElement(String treeId) {
		return null;
	}

	@Override
	public void update(BuildEvents updateEvent) {
		// Rereads the hierarchy selection and search port from the parent view and reruns the full
		// update, so build events refresh the ports.
		if (lazyView == null) {
			return;
		}
		LazyDesignHierarchyView designHierarchyView = lazyView;
		if (designHierarchyView == null) {
			return;
		}
		TreePath element = designHierarchyView.getLazyTree().getSelection();
		updatePortsUsingTreePath(element, designHierarchyView.getTreeSearchPort());
	}

	@Override
	public void clean() {
		// do nothing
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

	@Override
	public boolean isViewVisible() {
		// Reports visible whenever a parent lazy view is set; the table's own visibility is not
		// checked.
		if (lazyView == null) {
			return false;
		}
		LazyDesignHierarchyView parentView = lazyView;
		if (parentView == null) {
			return false;
		}

		return true;
	}

	@Override
	public IDVTView getParentView() {
		if (lazyView == null) {
			return null;
		}
		return lazyView;
	}

	@Override
	public List<?> getInput() {
		// Same unwrapping as testHelpGetInput: only named-element rows are returned.
		List<?> input = (List<?>) table.getInput();

		List<IRfNamedElement> ports = new ArrayList<IRfNamedElement>();
		for (Object obj : input) {
			if (!(obj instanceof IDVTElementWrapper)) {
				continue;
			}
			IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) obj;
			Object elem = dvtElementWrapper.getRfElement();
			if (!(elem instanceof IRfNamedElement)) {
				continue;
			}

			ports.add((IRfNamedElement) elem);
		}

		return ports;
	}
	
	@Override
	public List<IRfPortElement> getPortsInput() {
		// Narrower than getInput: only port rows are kept, so parameter and message rows are
		// dropped.
		List<?> input = (List<?>) table.getInput();

		List<IRfPortElement> ports = new ArrayList<IRfPortElement>();
		for (Object obj : input) {
			if (!(obj instanceof IDVTElementWrapper)) {
				continue;
			}
			IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) obj;
			Object elem = dvtElementWrapper.getRfElement();
			if (!(elem instanceof IRfPortElement)) {
				continue;
			}

			ports.add((IRfPortElement) elem);
		}

		return ports;
	}

}
