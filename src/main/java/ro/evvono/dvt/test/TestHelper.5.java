package ro.evvono.dvt.test;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search2.internal.ui.SearchMessages;
import org.eclipse.search2.internal.ui.SearchView;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IEvaluationService;
import org.eclipse.ui.services.IServiceLocator;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyViewHandler;
import ro.evvono.dvt.ui.views.checks.ChecksView;
import ro.evvono.dvt.ui.views.coverage.CoverageView;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.layers.LayersView;
import ro.evvono.dvt.ui.views.layers.LayersViewHandler;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.lazy.views.types.ITypesViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesView;
import ro.evvono.dvt.ui.views.trace.connections.actions.ITCPropertyConstants;
import ro.evvono.dvt.ui.views.typehierarchy.THViewHandler;
import ro.evvono.dvt.ui.views.typehierarchy.TypeHierarchyView;
import ro.evvono.dvt.ui.views.uvm.hierarchy.XVMBrowserView;

@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon {
	
	/**
	 * Shared across tests through this static field; it is reset to null when a trace action
	 * fails.
	 */
	public static AbstractTextSearchResult fSearchResult;
	public static void selectElement(IViewPart view, IDVTElementWrapper wrapper) {
		selectElement(view, wrapper, false);
	}
	public static void selectElement(IViewPart view, IDVTElementWrapper wrapper, boolean emulateUserSelection) {
		try {
			if (view instanceof AbstractFilteredView) {
				((AbstractFilteredView<?, ?, ?, ?>) view).testHelpSelectViewItem((TreeItem) wrapper.getItem(), "default-tree", emulateUserSelection);
			} else if (view instanceof DVTLazyView) {
				// Lazy views are selected by label text rather than by tree item, taking the first
				// row with that text (index 0).
				ILazyTreeTestUtils lazyTreeTestUtils = ((DVTLazyView<?, ?>) view).getLazyTreeTestUtils();
				String text = ((DVTBaseLabelProvider) ((IDVTLazyView) view).getLabelProvider()).getText(wrapper);
				// In the lazy design hierarchy view the label differs from the tree path key, so
				// the last path segment is used instead.
				if (view instanceof LazyDesignHierarchyView) {
					Object element = wrapper.getRfElement();
					if (element instanceof TreePath) {
						TreePath treePath = (TreePath) element;
						text = treePath.getLastSegment();
					}
				}
				lazyTreeTestUtils.selectInLazyTree(text, 0);
			}
		} catch (Exception e) {
			// Checked failures are rethrown unchecked so tests fail instead of continuing with no
			// selection.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns the members view top level elements or null if no types view
	 * contributor is available for the given node.
	 * 
	 * @param node
	 *            Element to show members for.
	 * @return The top level elements, or null.
	 */
	public static List<IDVTElementWrapper> getMembersViewElements(IDVTElementWrapper node) {
		// Null when no contributor handles this node; callers must handle a null list.
		ITypesViewContributor viewCon = DVTViewContributors.getInstance().getViewContributor(node, ITypesViewContributor.class);
		if (viewCon == null) {
			return null;
		}
		// The second argument is passed as null.
		return viewCon.getMembersInput(node, null).getElements();
	}
	
	/**
	 * Testing helper for the "go to" action in the members view. Mimics the
	 * action as if the user chose to go the selected element, if possible.
	 * 
	 * @param element
	 *            Selected element in the members view.
	 * @param node
	 *            Element to get the members for.
	 * @return True if the operation was successful.
	 */
	public static boolean goToSelectionFromMembersView(Object element, IDVTElementWrapper node) {
		if (!(element instanceof IDVTElementWrapper)) {
			return false;
		}
		
		ITypesViewContributor viewCon = DVTViewContributors.getInstance().getViewContributor(node, ITypesViewContributor.class);
		
		// The cast to TypesView runs before the instanceof checks below, so a view that is not a
		// TypesView fails here and the AbstractFilteredView branch is never reached.
		ViewPart view = (TypesView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.TypesView");
		// The result reflects only the selection; the go-to that follows does not change what is
		// returned.
		boolean result = ViewsUtils.selectElement(viewCon, null, Arrays.asList((IDVTElementWrapper) element), null);
		
		if (view instanceof TypesView) {
			viewCon.gotoSelectedMember(((TypesView) view).getProject(), (IDVTElementWrapper) element);
		} else if (view instanceof AbstractFilteredView) {
			viewCon.gotoSelectedMember(((AbstractFilteredView<?, ?, ?, ?>) view).getProject(), (IDVTElementWrapper) element);
		}
		return result;
	}
	
	/**
	 * Testing method helping to execute gotoSelectedElement
	 * 
	 * @param view
	 *            of the tree
	 */
	@Override
	public void goToSelectedElement(ViewPart view) {
		if (view == null) {
			return;
		}
		if (view instanceof AbstractFilteredView) {
			((AbstractFilteredView<?, ?, ?, ?>) view).gotoSelectedElement("default-tree");
		} else if (view instanceof DVTLazyView) {
			((DVTLazyView<?, ?>) view).gotoSelectedElement("default-tree");
		}
	}
	
	public static void goToSelectedElement(DVTLazyView view) {
		if (view == null) {
			return;
		}
		view.gotoSelectedElement("default-tree");
	}
	
	public static void selectAndGoToElement(ViewPart view, IDVTElementWrapper wrapper) {
		selectElement(view, wrapper);
		TestHelper.getInstance().goToSelectedElement(view);
	}
	
	/**
	 * Returns the selected item from a view type
	 * 
	 * @param view
	 *            view type
	 * @return item from the view's tree
	 * @throws Exception
	 */
	public static IDVTElementWrapper getSelectedElementFromView(final String view) throws Exception {
		
		IDVTElementWrapper selWrapper = null;
		// The Types and Macros views are lazy views and expose their selection directly; all other
		// ids are assumed to be AbstractFilteredView and will fail the cast otherwise.
		if (view.equals("ro.evvono.dvt.ui.views.TypesView") || view.equals("ro.evvono.dvt.ui.views.MacrosView")) {
			final DVTLazyView lazyview = (DVTLazyView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(view);
			StructuredSelection sel = (StructuredSelection) lazyview.getSelection();
			// An empty selection, or a first element that is not a wrapper, yields null rather
			// than an exception.
			if (sel == null || sel.size() == 0 || sel.getFirstElement() == null)
				return null;
			if (!(sel.getFirstElement() instanceof IDVTElementWrapper))
				return null;
			selWrapper = (IDVTElementWrapper) sel.getFirstElement();
		} else {
			final AbstractFilteredView<?, ?, ?, ?> afview = (AbstractFilteredView<?, ?, ?, ?>) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(view);
			selWrapper = afview.getSelectedWrapper("default-tree");
		}
		return selWrapper;
	}
	
	/**
	 * Simulates the command activation
	 * 
	 * @param id
	 *            command ID
	 */
	public static void executeCommand(String id) {
		try {
			IHandlerService handlerService = (IHandlerService) org.eclipse.ui.PlatformUI.getWorkbench().getService(IHandlerService.class);
			handlerService.executeCommand(id, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Simulates the context menu commands activation for given views
	 * 
	 * @param id
	 *            command ID
	 * @param view
	 *            view ID
	 * @return always true
	 * @throws Exception
	 */
	public static boolean executeContextMenuCommand(String id, String view) throws Exception {
		
		IServiceLocator serviceLocator = PlatformUI.getWorkbench();
		ICommandService commandService = (ICommandService) serviceLocator.getService(ICommandService.class);
		Command refAction = commandService.getCommand(id);
		// The selected wrapper from the given view becomes the event's trigger, so the command
		// acts on whatever that view currently has selected.
		IDVTElementWrapper selWrapper = getSelectedElementFromView(view);
		refAction.executeWithChecks(new ExecutionEvent(refAction, Collections.EMPTY_MAP, selWrapper,
				((IEvaluationService) serviceLocator.getService(IEvaluationService.class)).getCurrentState()));
		// Only these three commands wait for their view to finish; any other command returns right
		// after execution without waiting.
		if (id.equals("ro.evvono.dvt.ui.views.commands.ShowLayers")) {
			ObjectionManager.getInstance().waitFor(Objection.LAYERS);
		} else if (id.equals("ro.evvono.dvt.ui.views.commands.ShowTypeHierarchy")) {
			ObjectionManager.getInstance().waitFor(Objection.TYPE_HIERARCHY);
		} else if (id.equals("ro.evvono.dvt.ui.views.commands.ShowDesignHierarchy")) {
			ObjectionManager.getInstance().waitFor(Objection.DESIGN_HIERARCHY);
		}
		
		// Failures surface as exceptions, so the return value carries no information.
		return true;
	}
		
	public static IContributionItem[] getContextMenuContributors(String viewType) throws Exception{
		final AbstractFilteredView<?, ?, ?, ?> afview = (AbstractFilteredView<?, ?, ?, ?>) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(viewType);
		// The menu manager has no public accessor, so it is read from the private field by
		// reflection; renaming that field breaks this lookup at runtime.
		Field f = AbstractFilteredView.class.getDeclaredField("fMenuManager");
		f.setAccessible(true);
		MenuManager menu = (MenuManager) f.get(afview);
		
		return menu.getItems();
	}
	
	public static void waitForSearchViewUpdate() {
		SearchView view = (SearchView) NewSearchUI.getSearchResultView();
		IWorkbenchPartReference ref = DVTUiUtils.getActivePage().getReference(view);
		// Maximizing the search view is run while waiting, and the filter skips every job except
		// the search page update job, so this returns once that update has finished.
		TestSyncHelper.INSTANCE.runAndWaitForJobs(
				EclipseJobsSyncer.build("WAIT_FOR_SEARCH_VIEW_UPDATE").withJobsFilter(j -> !j.getName().equals(SearchMessages.AbstractTextSearchViewPage_update_job_name)).toSyncer(),
				() -> DVTUiUtils.getActivePage().setPartState(ref, IWorkbenchPage.STATE_MAXIMIZED));
		
		((TreeViewer) ((BaseFileSearchPage) view.getActivePage()).getViewer()).expandAll();
		// The view is restored afterwards so later tests see the normal layout.
		DVTUiUtils.getActivePage().setPartState(ref, IWorkbenchPage.STATE_RESTORED);
	}
	
	/**
	 * Activates the trace connections view for the given operation at the
	 * given editor position and waits for its results.
	 * 
	 * @param line
	 * @param column
	 * @param operation
	 * @throws Exception
	 */
	public static void doTraceConnectionsInEditorAction(int line, int column, TCOperation operation) throws Exception {
		try {
			DVTEditor textEditor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			int offset = TestHelper.getInstance().computeOffset(textEditor, line, column);
			textEditor.setCursor(offset);
			// Gives the editor a short pause after moving the cursor before the trace command
			// reads it.
			delay(300);
			doTraceConnectionsInEditorAction(textEditor, offset, operation);
			ObjectionManager.getInstance().waitFor(Objection.TRACE_VIEW);		
		} catch (Exception e) {
			// The shared search result is cleared so a failed trace leaves no stale result for
			// later checks.
			fSearchResult = null;
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Activates the trace connections view
	 * @param textEditor where to trace
	 * @param offset offset where to trace
	 * @param operation the operation type to trace
	 * @throws Exception
	 */
	private static void doTraceConnectionsInEditorAction(DVTEditor textEditor, int offset, TCOperation operation) throws Exception {
		
		IServiceLocator serviceLocator = PlatformUI.getWorkbench();
		ICommandService commandService = (ICommandService) serviceLocator.getService(ICommandService.class);
		Command refAction = commandService.getCommand(ITCPropertyConstants.getCommandID(operation));
		// An operation with no registered command is silently skipped, and the later wait for the
		// trace view then has nothing to wait for.
		if (refAction == null) {
			return;
		}
		// The editor is the event trigger, so the command traces at the editor's cursor position
		// set by the caller.
		ExecutionEvent  event =new ExecutionEvent(refAction, Collections.EMPTY_MAP, textEditor,
				((IEvaluationService) serviceLocator.getService(IEvaluationService.class)).getCurrentState());
		refAction.executeWithChecks(event);

	}
	
	/**
	 * Helper to set a filterText in the TypesView
	 */
	public static void filterTypesView(final String filterText) {
		
		final Text typesFilter = getTypesFilter();
		// Each filter helper sets the text and then blocks until the matching view posts its
		// objection, so callers can read the filtered tree right away.
		typesFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.TYPES);
	}
	
	/**
	 * Helper to set a filterText in the Compile Order View
	 */
	public static void filterCompileOrderView(final String filterText) {
		
		final Text covFilter = getCompileOrderFilter();
		covFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.COMPILEORDER);
	}
	
	/**
	 * Helper to set a filterText in the Macros View
	 */
	public static void filterMacrosView(final String filterText) {
		
		final Text macrosFilter = getMacrosFilter();
		macrosFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.MACROS);
	}
	
	/**
	 * Helper to set a filterText in the Coverage View
	 */
	public static void filterCoverageView(final String filterText) {
		
		final Text coverageFilter = getCoverageFilter();
		coverageFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.COVERAGE);
	}
	
	/**
	 * Helper to set a filterText in the Checks View
	 */
	public static void filterChecksView(final String filterText) {
		
		final Text checksFilter = getChecksFilter();
		checksFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.CHECKS);
	}
	
	/**
	 * Helper to set a filterText in the XVM component browser
	 */
	public static void filterUVMBrowserView(final String filterText) {
		
		final Text uvmCompFilter = getUVMBrowserViewComponentsFilter();
		uvmCompFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.UVM_BROWSER);
	}
	
	/**
	 * Helper to set a filterText in the TypeHierarchy view
	 */
	public static void filterTypeHierarchyView(final String filterText) {
		
		final Text thvFilter = getTypeHierarchyFilter();
		thvFilter.setText(filterText);
		
		ObjectionManager.getInstance().waitFor(Objection.TYPE_HIERARCHY);
	}
	
	@Override
	public void computeTypeHierarchy(int line, int column) {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// The unchecked column variant is used here, whereas the design hierarchy path uses the
		// checked computeOffset.
		int offset = TestHelper.getInstance().computeOffsetUncheckedColumn(editor, line, column);
		editor.setCursor(offset);
		computeTypeHierarchy(editor);
	}
	
	/**
	 * Opens the type hierarchy for the element at the current cursor and waits
	 * for it to be computed.
	 * 
	 * @param editor
	 */
	public static void computeTypeHierarchy(DVTEditor editor) {
		try {
			// The handler is run with a null event, so it works from the active editor's cursor
			// set by the caller, not from the editor argument.
			new THViewHandler().execute(null);
			ObjectionManager.getInstance().waitFor(Objection.TYPE_HIERARCHY);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static Object getTypeHierarchyRoot() {
		return getTypeHierarchyRoot("htree");
	}
	
	public static Object getTypeHierarchyMembersRoot() {
		return getTypeHierarchyRoot("mtree");
	}
	
	public static Object getTypeHierarchyMembersRootbyType() {
		// Always returns null.
		return null;
	}
	
	private static Object getTypeHierarchyRoot(String id) {
		TypeHierarchyView hierarchyView = ((TypeHierarchyView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.TypeHierarchyView"));
		return hierarchyView.getTreeRootElement(id);
	}
	
	/**
	 * Selects the first type with the given name in the type hierarchy tree.
	 * 
	 * @param name
	 */
	public static void selectTypeByName(String name) {
		IWorkbenchPage activePage;
		try {
			activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			TypeHierarchyView hierarchyView = ((TypeHierarchyView) activePage.showView("ro.evvono.dvt.ui.views.TypeHierarchyView"));
			Object root = hierarchyView.getTree("htree").getItems();
			// The returned item array is checked before the recursive search; when the check fails
			// nothing is selected.
			if (root instanceof TreeItem[]) {
				selectTypeByName(hierarchyView, name, (TreeItem[]) root);
			}
		} catch (PartInitException | RuntimeException e) {}
	}
	
	/**
	 * Searches the tree recursively; throws a RuntimeException once a match is
	 * selected, to stop the search.
	 * 
	 * @param hierarchyView
	 * @param name
	 * @param root
	 */
	private static void selectTypeByName(TypeHierarchyView hierarchyView, String name, TreeItem[] root) {
		// Depth-first walk: a node's children are searched before its later siblings, so "first"
		// means first in pre-order.
		for (TreeItem item : root) {
			if (name.equals(item.getText())) {
				hierarchyView.testHelpSelectViewItem(item, "htree");
				// The exception stops every level of the recursion at once; the public caller
				// swallows it, so only the first match is selected.
				throw new RuntimeException();
			} else {
				selectTypeByName(hierarchyView, name, item.getItems());
			}
		}
	}
	
	public static Text getTypeHierarchyFilter() {
		TypeHierarchyView hierarchyView = ((TypeHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.TypeHierarchyView", true));
		return hierarchyView.getTextFilter("hfilter");
	}
	
	public static Object getUVMBrowserComponentsRoot() {
		XVMBrowserView uvmBrowserView = ((XVMBrowserView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView"));
		return uvmBrowserView.getTreeRootElement("ctree");
	}
	
	public static Text getUVMBrowserViewComponentsFilter() {
		XVMBrowserView uvmBrowserView = ((XVMBrowserView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView", true));
		return uvmBrowserView.getTextFilter("cfilter");
	}
	
	public static Object getUVMBrowserMembersRoot() {
		XVMBrowserView uvmBrowserView = ((XVMBrowserView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView"));
		return uvmBrowserView.getTreeRootElement("mtree");
	}
	
	public static Object getChecksRoot() {
		ChecksView checksView = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true));
		return checksView.getTreeRootElement("default-tree");
	}
	
	public static Text getChecksFilter() {
		ChecksView checksView = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true));
		return checksView.getTextFilter("default-filter");
	}
	
	public static Object getCoverageRoot() {
		CoverageView checksView = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true));
		return checksView.getTreeRootElement("default-tree");
	}	
	
	public static Text getCoverageFilter() {
		CoverageView checksView = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true));
		return checksView.getTextFilter("default-filter");
	}
	
	public static void computeLayers(int line, int column) {
		DVTEditor editor = (DVTEditor) getActiveEditor();
		int offset = TestHelper.getInstance().computeOffsetUncheckedColumn(editor, line, column);
		editor.setCursor(offset);
		computeLayers(editor);
	}
	
	public static void computeInspectViewByCursor(int line, int column) {
		IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		DVTEditor dvtEditor;
		// The second condition only assigns dvtEditor and is always true once the instanceof check
		// passes.
		if ((activeEditor instanceof DVTEditor) && ((dvtEditor = (DVTEditor) activeEditor) == (DVTEditor) activeEditor)) {
			// Line and column are shifted down by one before the offset is computed, unlike the
			// other compute helpers.
			int offset = TestHelper.getInstance().computeOffsetUncheckedColumn(dvtEditor, (line - 1), (column - 1));
			dvtEditor.testGetSourceViewer().setSelectedRange(offset, 0);
		}
		// The wait happens even when the active editor is not a DVTEditor and no cursor was set.
		ObjectionManager.getInstance().waitFor(Objection.INSPECT);
	}
	
	@Override
	public void computeCallHierarchy(int line, int column) {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		int offset = TestHelper.getInstance().computeOffsetUncheckedColumn(editor, line, column);
		editor.setCursor(offset);
		computeCallHierarchy(editor);
	}
	
	public static void computeCallHierarchy(DVTEditor editor) {
		try {
			// The handler executes with a null event and reads the active editor's cursor set
			// beforehand.
			new CallHierarchyViewHandler().execute(null);
			ObjectionManager.getInstance().waitFor(Objection.CALL_HIERARCHY);
		} catch(ExecutionException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Opens the layers view for the element at the current cursor and waits
	 * for it to be computed.
	 * 
	 * @param editor
	 */
	public static void computeLayers(DVTEditor editor) {
		try {
			// Runs from the active editor's cursor rather than the given editor.
			new LayersViewHandler().execute(null);
			ObjectionManager.getInstance().waitFor(Objection.LAYERS);
		} catch(ExecutionException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static Object getLayersRoot() {
		LayersView layersView = ((LayersView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.LayersView"));
		return layersView.getTreeRootElement("default-tree");
	}
	
	public static String getLayersText(DVTBaseLabelProvider labelProvider, Object wrapper, int columnIdx) {
		return labelProvider.getColumnText(wrapper, columnIdx);
	}
	
	public static String getTypeHierarchyText(DVTBaseLabelProvider labelProvider, Object wrapper) {
		return labelProvider.getText(wrapper);
	}
	
	public static Image getTypeHierarchyImage(DVTBaseLabelProvider labelProvider, Object wrapper) {
		return labelProvider.getImage(wrapper);
	}
	
	public static Object[] getTypeHierarchyChildren(Object wrapper) {
		// Null, not an empty array, is returned for non-wrappers and for leaves; callers must
		// check for null.
		if (!(wrapper instanceof IDVTElementWrapper)) {
			return null;
		}
		IDVTElementWrapper elem = (IDVTElementWrapper) wrapper;
		if (!elem.hasChildren()) {
			return null;
		}
		return elem.getChildren().toArray();
	}
	
	public static void computeLazyDesignHierarchy() {
		// Opening the view triggers the computation; the call returns after the design hierarchy
		// objection.
		TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		ObjectionManager.getInstance().waitFor(Objection.DESIGN_HIERARCHY);
	}

	@Override
	public void computeDesignHierarchy(int line, int column) throws ExecutionException, IOException {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		editor.setCursor(computeOffset(editor, line, column));
		computeDesignHierarchyAtCursor();
		// Only when this environment variable is set is the root registered as a top in the active
		// build config's tops file; otherwise the method just waits a second for the design
		// hierarchy.
		String dh_tests_elab = System.getenv("DVT_DH_TESTS_IN_ELAB_MODE");
		if (dh_tests_elab == null) {
			delay(1 * 1000);
		} else {
			IDVTElementWrapper dhRoot = DHViewUtils.getDHRoot();
			if (dhRoot == null) {
				delay(1 * 1000);
				return;
			}

			Object rfElement = dhRoot.getRfElement();
			if (!(rfElement instanceof IRfNamedElement)) {
				delay(1 * 1000);
				return;
			}

			// For a VHDL architecture the top is registered under its entity's name, so the entity
			// replaces the element before the name is read.
			if (rfElement instanceof IRfBlockElement) {
				if (DesignUtils.getDesignKind(rfElement) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
					rfElement = ((IRfBlockElement) rfElement).getEntity();
				}
			}

			IProject project = editor.getProject();
			String activeBuildConfigName = BuildConfigManager.getActiveBuildConfigName(project);
			// The tops file lives under the project's .dvt folder and is named after the active
			// build config, for example a config named "default" maps to
			// ".dvt/default.build.tops".
			File topsFile = new File(project.getLocationURI().getPath(), ".dvt/" + activeBuildConfigName + ".build.tops");
			// The file is created empty when absent so the following read sees an empty string
			// rather than failing.
			if (!topsFile.exists()) {
				topsFile.createNewFile();
			}
			String toInsert = "-top " + ((IRfNamedElement) rfElement).getName() + "\n";

			// Appending only when the exact "-top <name>\n" line is missing keeps repeated calls
			// from adding duplicate tops.
			if (!FileUtils.readFileToString(topsFile).contains(toInsert)) {
				// The true flag appends to the file, so existing tops from earlier runs are
				// preserved.
				FileUtils.writeStringToFile(topsFile, toInsert, true);
			}
			delay(1 * 1000);
		}
	}
}
