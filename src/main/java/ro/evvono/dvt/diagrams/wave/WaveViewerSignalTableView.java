package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.WSWTRenderer;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.CustomExpandStateInfo;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyTable;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTMultipleSelectionLazyView;
import ro.evvono.dvt.ui.views.lazy.tree.ITreeIteratorStateListener;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyViewSliderPosition;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionEventHandler;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIteratorEvent;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRevealInViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSlideActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalElementPath;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableStructSignal;

/**
 * A view for the selected signals in the wave view.
 * 
 */
public class WaveViewerSignalTableView extends WaveViewerSignalTableViewCommon
		implements IDVTLazyTable, IDVTMultipleSelectionLazyView {

	/**
	 * The SWTBot id of the text filter for the signal table view.
	 */
	public static final String TEXT_FILTER_SWTBOT_ID = WaveViewerSignalTableView.class.getCanonicalName() + ".textFilterSWTBotId";

	private Composite controlParent;
	private Composite sashChildTree;

	/**
	 * The size of the columns for the wave viewer signals table.
	 * <p>
	 * For the actual size of the columns the column size is multiplied by the signals
	 * table width. Since the columns are resizable this is the recommended
	 * size.
	 */
	private static final int COLUMN_SIZE = 20; // This is a pecentage of the table width

	private WaveDiagramEditor diagramEditor;

	private WaveViewerSignalTableLabelProvider labelProvider;

	private WaveViewerSignalsTableSlideListener slideListener;

	// WaveViewerDesignHierarchyView that is opened along with this view
	private WaveViewerDesignHierarchyView dhView;

	// Job that counts the edges
	private Job countEdgesJob;

	private final WaveViewerSignalTableTestUtils lazyTreeTestUtils = new WaveViewerSignalTableTestUtils(this);

	/**
	 * Creates a new Wave viewer signal table using the diagram editor
	 * conventions.
	 * 
	 * @param editor
	 *            the wave diagram editor that is used
	 */
	public WaveViewerSignalTableView(WaveDiagramEditor editor) {
		super();
		this.diagramEditor = editor;

		this.labelProvider = new WaveViewerSignalTableLabelProvider();

		this.slideListener = new WaveViewerSignalsTableSlideListener();
	}

	class WaveViewerSignalsTableSlideListener implements ITreeIteratorStateListener {

		@Override
		public void stateChanged(TreeIteratorEvent event) {

			// Rendering is posted to the UI thread with asyncExec because iterator state changes
			// can arrive from other threads and the canvas may only be drawn on the UI thread.
			Display.getDefault().asyncExec(() -> {
				// Render the wave diagram
				((WCanvas) diagramEditor.getCanvas()).getRenderer().render();
			});
		}

	}

	@Override
	public String getId() {
		return "ro.evvono.dvt.ui.views.WaveViewerSignalTableView";
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

	/**
	 * Updates the signals table labels and refreshes the diagram.
	 * 
	 * @param wCanvas
	 *            the canvas of the wave diagram to refresh
	 */
	public void updateLabelsAndDiagram(WCanvas wCanvas) {
		updateLabels(null);

		// Render the wave diagram
		DVTVCDUtils.refreshWaveDiagram(wCanvas);
	}

	/**
	 * Collapses the signals table after updating it.
	 */
	public void update() {
		update(true);
	}

	/**
	 * Update the signal table.
	 * 
	 * @param customExpandState
	 *            <code>true</code> if a custom expand/collapse state should be
	 *            restored, <code>false</code> if the tree structure should not
	 *            be collapsed.
	 */
	public void update(boolean customExpandState) {
		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return;
		}
		if (waveViewerSignalsTableModel == null) {
			waveViewerSignalsTableModel = new WaveViewerSignalTableModel(diagramEditor);
		}
		// When customExpandState is true, the tree is collapsed, with a custom expand state rooted
		// at the top dummy path and depth 1. When it is false, both arguments are null and the
		// current expand state is kept.
		lazyTree.doAction(LazyTreeAction.UPDATE_VIEW,
				new LazyTreeUpdateViewActionArguments(this, waveViewerSignalsTableModel,
						customExpandState ? ExpandCollapseState.COLLAPSED : null,
						customExpandState ? new CustomExpandStateInfo(TreePath.TOP_DUMMY_TREE_PATH, 1) : null,
						false, false, true, Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));
	}

	/**
	 * Scrolls the signals table vertically the specified amount. The count is
	 * passed negated to the mouse wheel action of the lazy tree.
	 * 
	 * @param count
	 *            the number of rows to scroll
	 */
	public void scroll(int count) {
		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return;
		}
		// The count is negated before it is passed to the mouse wheel action, so a positive count
		// scrolls the opposite way to a positive wheel delta.
		lazyTree.doAction(LazyTreeAction.MOUSE_WHEEL, new LazyTreeSlideActionArguments(-count, null));
	}

	@Override
	protected void createViewSpecificPartControl(Composite parent) {

		// Saving the control parent for IDVTLazyTable
		controlParent = parent;

		LazyTree lazyTree = new LazyTree(this, LazyViewSliderPosition.LEFT);
		setLazyTree(lazyTree);

		sashChildTree = new Composite(controlParent, SWT.NONE);

		sashChildTree.setLayout(DVTLazyViewUtils.LAYOUT);
		sashChildTree.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the box holding the text filter and the tool bar
		Composite textFilterBox = new Composite(sashChildTree, 4);
		GridLayout groupGridLayout = new GridLayout();

		groupGridLayout.numColumns = 3;
		// Leaving no margins in order to align properly the ToolBar
		groupGridLayout.marginWidth = 0;
		groupGridLayout.marginHeight = 0;

		groupGridLayout.verticalSpacing = 0;
		groupGridLayout.horizontalSpacing = 0;

		textFilterBox.setLayout(groupGridLayout);

		textFilterBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create the textFilter that applies to this view
		Text filterText = createNewTextFilter(textFilterBox);

		if (filterText != null) {
			Utils.setWidgetSWTBotId(filterText, TEXT_FILTER_SWTBOT_ID);
			// Set default message for the filter
			filterText.setMessage("Filter by: name");
		}

		// Create the TextFilterObject that will be set for the lazy tree
		TextFilterObject filter = getTextFilterObject("default-filter");

		// Adding one more column for the imageToolBar
		((GridLayout) (parent.getLayout())).numColumns += 1;
		ToolBar tb = new ToolBar(textFilterBox, SWT.FLAT);

		// Add New Group Action
		final ToolItem addGroup = new ToolItem(tb, SWT.PUSH);
		addGroup.setImage(DVTImages.imageCache.getImage(DVTImages.WAVE_NEW_GROUP));
		addGroup.setToolTipText("Add New Group");
		addGroup.addListener(SWT.Selection, e -> {
			WCanvas currentCanvas = getCanvas();
			if (currentCanvas == null) {
				return;
			}

			// Check license
			if (!DVTVCDUtils.getInstance().hasLicense(currentCanvas)) {
				return;
			}

			WaveViewerAddNewGroupDialog dialog = new WaveViewerAddNewGroupDialog(currentCanvas, this,
					SWT.APPLICATION_MODAL | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE, true, false, false, false,
					false, null, null);
			dialog.open();
		});

		// Expand All Action
		final ToolItem expand = new ToolItem(tb, SWT.PUSH);
		expand.setImage(DVTImages.imageCache.getImage(DVTImages.EXPAND_ALL_ACTION));
		expand.setToolTipText("Expand All");
		expand.addListener(SWT.Selection, e -> {

			// Check license
			if (!DVTVCDUtils.getInstance().hasLicense(getCanvas())) {
				return;
			}

			getLazyTree().doAction(LazyTreeAction.EXPAND_ALL,
					new LazyTreeActionArguments(Objection.WAVEFORM_VIEWER_SIGNAL_TABLE_EXPAND_ALL));
		});

		// Collapse All Action
		final ToolItem collapse = new ToolItem(tb, SWT.PUSH);
		collapse.setImage(DVTImages.imageCache.getImage(DVTImages.COLLAPSE_ALL_ACTION));
		collapse.setToolTipText("Collapse All");
		collapse.addListener(SWT.Selection, e -> {

			// Check license
			if (!DVTVCDUtils.getInstance().hasLicense(getCanvas())) {
				return;
			}

			getLazyTree().doAction(LazyTreeAction.COLLAPSE_ALL,
					new LazyTreeActionArguments(Objection.WAVEFORM_VIEWER_SIGNAL_TABLE_COLLAPSE_ALL));
		});

		lazyTree.setLabelProvider(labelProvider, false);

		lazyTree.setSearchBar(filter);
		// Adding the treeComposite with waves to the sashPanel.
		lazyTree.install(sashChildTree);

		Tree tree = lazyTree.getTree();
		tree.setHeaderVisible(true);

		// Add Tooltip support
		addTooltipProvider(tree);

		WCanvas canvas = (WCanvas) diagramEditor.getCanvas();
		// The canvas needs the header height and the search bar height so that the wave rows line
		// up vertically with the tree rows.
		canvas.setSelectedTableHeaderHeight(tree.getHeaderHeight());

		Point textFilterPreferredSize = filter.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);

		canvas.setSignalsTableSearchBarHeight(textFilterPreferredSize.y);

		addSelectionChangedListener(InspectViewSelectionListener.getInstance());

		// Add a key listener to the tree composite
		tree.addKeyListener(getKeyListener("default-filter", "default-tree"));

		// Listeners to handle selections
		MultipleSelectionEventHandler eventHandler = new MultipleSelectionEventHandler(this);

		tree.addKeyListener(eventHandler.createKeySelectionListener());
		lazyTree.addSelectionListener(eventHandler.createSelectionListener());

		// Event handlers to redraw the ends of selections and move between design hierarchy and signals table
		lazyTree.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// The work is deferred with asyncExec, so the item may have been disposed by the
				// time it runs. For that reason the item's type and disposed state are checked
				// inside the runnable.
				Display.getDefault().asyncExec(() -> {

					// Render the wave diagram in order to update the selections
					canvas.getRenderer().render();

					// Getting the selected TreeItem
					Object source = e.item;

					// Check if the item is correct
					if (!(source instanceof TreeItem) || ((TreeItem) source).isDisposed()) {
						return;
					}

					// Selection in the signals table
					Object data = ((TreeItem) source).getData();

					// Check if data is TreePath
					if (!(data instanceof TreePath)) {
						return;
					}

					// Update the highlighted instances in the design hierarchy (if open)
					if (dhView != null) {
						dhView.updateOnSelectedTreePath((TreePath) data);
					}
				});
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	/**
	 * Listener that is called on every selection event from LazyTree. Redraws
	 * the selection ends and highlight instances in the design hierarchy.
	 */
	@Override
	public void selectionChanged() {
		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return;
		}
		List<TreePath> selections = lazyTree.getSelections();

		if (selections == null || selections.isEmpty()) {
			return;
		}

		WCanvas canvas = getCanvas();
		if (canvas == null) {
			return;
		}

		WSWTRenderer renderer = canvas.getRenderer();
		if (renderer == null) {
			return;
		}

		// The selection list is read before the runnable is posted, and only its first element is
		// used to update the design hierarchy.
		Display.getDefault().asyncExec(() -> {

			// Render the wave diagram
			renderer.render();

			// Update the highlighted instances in the design hierarchy (if open)
			if (dhView != null) {
				dhView.updateOnSelectedTreePath(selections.get(0));
			}
		});
	}

	private void addTooltipProvider(Tree tree) {
		// The value 6 is passed as the ToolTip style bits.
		final ToolTip tooltip = new ToolTip(tree.getShell(), 6);
		tooltip.setAutoHide(true);

		Listener hover = e -> {
			Point p = new Point(e.x, e.y);
			TreeItem item = tree.getItem(p);
			if (item == null) {
				tooltip.setVisible(false);
				return;
			}
			// Determine what column was hovered
			int col = -1;
			for (int i = 0; i < tree.getColumnCount(); i++) {
				if (item.getBounds(i).contains(p)) {
					col = i;
					break;
				}
			}
			// Only show tooltip on first column
			// Can be easily changed to cover more columns just by changing if
			// statement
			if (col != 0) {
				tooltip.setVisible(false);
				return;
			}
			// Get Tooltip Text through Label Provider
			String toolTipText = labelProvider.getToolTipText(item.getData());
			tooltip.setMessage(toolTipText);

			// Move tooltip
			Point disp = tree.toDisplay(p.x, p.y);
			tooltip.setLocation(disp);
			tooltip.setVisible(true);
		};

		tree.addListener(SWT.MouseHover, hover);
		tree.addListener(SWT.MouseExit, e -> tooltip.setVisible(false));
	}

	@Override
	protected void createCustomContextMenu(IMenuManager manager) {

		if (manager == null) {
			return;
		}

		// Remove all the existing actions
		manager.removeAll();

		if (diagramEditor == null) {
			return;
		}

		Canvas canvas = diagramEditor.getCanvas();

		if (!(canvas instanceof WCanvas)) {
			return;
		}

		WCanvas wCanvas = (WCanvas) canvas;

		List<WSignalsTableElement> selectedElements = getSelectedElements();

		// getSelectedElements returns null when nothing is selected, and then the menu stays
		// empty. After that check, the list may still be empty if no selection maps to an element.
		if (selectedElements == null) {
			return;
		}

		// The declaration, connection and trace actions are offered only when the editor input is
		// a VCD.
		if (DVTWaveViewIDEFactory.getInstance().isVcdSetAsInput(diagramEditor)) {
			// Add open declaration action to the context menu (only if a single VCD signal is selected)
			addOpenDeclarationAction(selectedElements, manager);

			// Add open signal connection action to the context menu (only if a single VCD signal is selected)
			addOpenSignalConnectionAction(selectedElements, manager);

			// Add trace action to the context menu (only if a single VCD signal is selected)
			addTraceSubMenu(selectedElements, manager, wCanvas);

			// Add a separator to the context menu (if previous actions)
			manager.add(new Separator());
		}

		// Add New Group
		addAddNewGroupAction(selectedElements, manager);

		// Rename Group
		addRenameGroupAction(selectedElements, manager, wCanvas);

		// Add Selected Elements to Group
		addAddSelectedElementsToGroupAction(selectedElements, manager, wCanvas);

		// Remove Element
		addRemoveElementAction(getLazyTree().getSelections(), manager, wCanvas);

		// Disable all actions for empty waveform viewer
		boolean isEmptyWaveformViewer = EmptyWaveformViewerUtils.isEmptyWaveformViewer(diagramEditor);

		// Change Signal Radix
		addChangeSignalRadixAction(selectedElements, manager, wCanvas, isEmptyWaveformViewer);

		// Change Element Color (text, waves and background color, depending on the selected elements)
		addChangeElementColorAction(selectedElements, manager, wCanvas, isEmptyWaveformViewer);

		// Jump to Edge Action
		addJumpToEdgeAction(selectedElements, manager, isEmptyWaveformViewer);

		// Add a separator to the context menu
		manager.add(new Separator());

		// Add Separator
		addAddSeparatorAction(selectedElements, manager, wCanvas);

		// Add a separator to the context menu
		manager.add(new Separator());

		// Copy Signal Path
		addCopySignalPathAction(selectedElements, manager);
	}

	private void addCopySignalPathAction(List<WSignalsTableElement> selectedElements, IMenuManager manager) {

		if (selectedElements.size() == 1 && selectedElements.get(0) instanceof WSignalsTableSignal) {
			manager.add(new WaveViewerCopySignalPathAction(this));
		}
	}

	private void addOpenDeclarationAction(List<WSignalsTableElement> selectedElements, IMenuManager manager) {

		if (selectedElements.size() == 1 && selectedElements.get(0) instanceof WSignalsTableSignal) {
			manager.add(new WaveViewerAddOpenDeclarationAction(this));
		}
	}

	private void addOpenSignalConnectionAction(List<WSignalsTableElement> selectedElements, IMenuManager manager) {

		if (selectedElements.size() == 1 && selectedElements.get(0) instanceof WSignalsTableSignal) {
			manager.add(new WaveformViewerOpenSignalConnectionAction(this));
		}
	}

	/**
	 * The Trace submenu is added only for a single signal that has a VCD path, a parent instance
	 * path and a resolved named element. If any of these is missing, the submenu is left out.
	 */
	private void addTraceSubMenu(List<WSignalsTableElement> selectedElements, IMenuManager manager, WCanvas wCanvas) {
		if (selectedElements.size() == 1 && selectedElements.get(0) instanceof WSignalsTableSignal) {
			WSignalsTableSignal signal = (WSignalsTableSignal) selectedElements.get(0);

			// Verify if the WSignalsTableSignal has a VCD path; we use it to extract a connectivity pin.
			WSignalElementPath signalElementPath = signal.getVcdPath();
			if (signalElementPath == null) {
				return;
			}

			// Get the parent instance path
			ElementPath parentInstancePath = signalElementPath.getParentInstancePath();
			if (parentInstancePath == null) {
				return;
			}

			IRfNamedElement element = DVTVCDUtils.getSignalNamedElementFromPath(signalElementPath, getProject());
			if (element == null) {
				return;
			}

			// Trace sub-menu
			MenuManager traceMenu = new MenuManager("Trace");
			traceMenu.add(createTraceAction(wCanvas, element, parentInstancePath, TCOperation.DRIVE));
			traceMenu.add(createTraceAction(wCanvas, element, parentInstancePath, TCOperation.LOAD));
			traceMenu.add(createTraceAction(wCanvas, element, parentInstancePath, TCOperation.DRIVE_AND_LOAD));
			manager.add(traceMenu);
		}
	}

	private Action createTraceAction(WCanvas wCanvas, IRfNamedElement element, ElementPath parentInstancePath,
			TCOperation operation) {
		String traceOperationLabel = TCViewUtils.getTraceTextFromOperation(operation);
		Action openAction = new Action(traceOperationLabel, TCViewUtils.getImageForTraceOperation(operation)) {

			@Override
			public void run() {
				// Each action checks the license when it runs, not when the menu is built.
				if (!DVTVCDUtils.getInstance().hasLicense(wCanvas)) {
					return;
				}
				TCViewUtils.startTCJobWithChecks(element, parentInstancePath, false, false, getProject(), operation);
			}
		};

		return openAction;
	}

	private void addAddNewGroupAction(List<WSignalsTableElement> selectionWrappers, IMenuManager manager) {
		if (selectionWrappers.size() != 1) {
			return;
		}

		manager.add(new WaveViewerAddNewGroupAction(this));
	}

	private void addRenameGroupAction(List<WSignalsTableElement> selectedElements, IMenuManager manager, WCanvas wCanvas) {

		if (selectedElements.size() != 1) {
			return;
		}

		WSignalsTableElement selectedElement = selectedElements.get(0);

		if (!(selectedElement instanceof WSignalsTableGroup)) {
			return;
		}

		manager.add(new Action("Rename Group") {
			@Override
			public void run() {
				// Check license
				if (!DVTVCDUtils.getInstance().hasLicense(wCanvas)) {
					return;
				}

				WaveViewerRenameGroupDialog dialog = new WaveViewerRenameGroupDialog(wCanvas,
						(WSignalsTableGroup) selectedElement,
						SWT.APPLICATION_MODAL | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE, true, false, false,
						false, false, null, null);
				dialog.open();
			}
		});
	}

	/**
	 * The selections are captured when the menu is built and are removed when Remove runs. Remove
	 * is added to the menu whatever the selection, and with an empty list it removes nothing but
	 * still clears the selections and refreshes.
	 */
	private void addRemoveElementAction(List<TreePath> selections, IMenuManager manager, WCanvas wCanvas) {

		manager.add(new Action("Remove") {
			@Override
			public void run() {
				// Check license
				if (!DVTVCDUtils.getInstance().hasLicense(wCanvas)) {
					return;
				}

				WViewport viewport = wCanvas.getViewport();
				for (TreePath selection : selections) {
					viewport.removeSignalsTableElement(selection);

					// Update the design hierarchy
					if (dhView != null) {
						dhView.updateOnRemove(selection);
					}
				}
				// Clear the last selections from the TreeIterator
				MultipleSelectionTreeIterator treeIterator = (MultipleSelectionTreeIterator) getLazyTree()
						.getTreeIterator();
				treeIterator.clearLastSelections();
				treeIterator.clearSelections();

				// Update the signal table and render the wave diagram
				update(false);
				DVTVCDUtils.refreshWaveDiagram(wCanvas);
			}
		});
	}

	private void addChangeSignalRadixAction(List<WSignalsTableElement> selectedElements, IMenuManager manager,
			WCanvas wCanvas, boolean isEmptyWaveformViewer) {

		// Variable that will check if the selected elements is enum
		boolean showEnumItemAction = true;

		// Check if the selected element should have change radix option (if it is a real)
		if (selectedElements.size() == 1) {
			WSignalsTableElement selectedElement = selectedElements.get(0);

			// Get type from WSignalsTableMultiBitSignal
			if (selectedElement instanceof WSignalsTableMultiBitSignal) {
				WSignalsTableMultiBitSignal multiBitSignal = (WSignalsTableMultiBitSignal) selectedElement;

				if ("real".equals(multiBitSignal.getType())) {
					return;
				}
			} else {
				return;
			}
		}

		// Enum items are just struct items for now
		for (WSignalsTableElement selectedElement : selectedElements) {
			if (selectedElement instanceof WSignalsTableStructSignal) {
				WSignalsTableStructSignal struct = (WSignalsTableStructSignal) selectedElement;

				if (!struct.isEnum()) {
					showEnumItemAction = false;
					break;
				}
			} else {
				showEnumItemAction = false;
				break;
			}
		}

		// Create actions for every base type in its menu
		WaveViewerChangeSignalRadixAction base2Action = new WaveViewerChangeSignalRadixAction(this, wCanvas, "Base 2",
				"2", selectedElements);
		WaveViewerChangeSignalRadixAction base8Action = new WaveViewerChangeSignalRadixAction(this, wCanvas, "Base 8",
				"8", selectedElements);
		WaveViewerChangeSignalRadixAction base10Action = new WaveViewerChangeSignalRadixAction(this, wCanvas, "Base 10",
				"10", selectedElements);
		WaveViewerChangeSignalRadixAction base16Action = new WaveViewerChangeSignalRadixAction(this, wCanvas, "Base 16",
				"16", selectedElements);
		WaveViewerChangeSignalRadixAction asciiAction = new WaveViewerChangeSignalRadixAction(this, wCanvas, "ASCII",
				"ASCII", selectedElements);

		// Only available for enum items
		WaveViewerChangeSignalRadixAction enumItemAction = new WaveViewerChangeSignalRadixAction(this, wCanvas,
				"Enum Item", "ENUM", selectedElements);

		// Set the check mark (in case of one item)
		if (selectedElements.size() == 1) {
			// This cast holds because the single-selection check earlier has already returned for
			// any element that is not a WSignalsTableMultiBitSignal.
			WSignalsTableMultiBitSignal multiBitSignal = (WSignalsTableMultiBitSignal) selectedElements.get(0);

			// Check the saved Base
			String baseText = multiBitSignal.getBase();
			// The switch expects getBase() to return a non-null value, since switching on a null
			// String throws. Any base outside the six listed leaves every entry unchecked.
			switch (baseText) {
			case "2":
				base2Action.setImageDescriptor(DVTImages.CHECK);
				break;
			case "8":
				base8Action.setImageDescriptor(DVTImages.CHECK);
				break;
			case "10":
				base10Action.setImageDescriptor(DVTImages.CHECK);
				break;
			case "16":
				base16Action.setImageDescriptor(DVTImages.CHECK);
				break;
			case "ASCII":
				asciiAction.setImageDescriptor(DVTImages.CHECK);
				break;
			case "ENUM":
				enumItemAction.setImageDescriptor(DVTImages.CHECK);
				break;
			default:
				break;
			}
		}

		// Add actions to the menu
		MenuManager changeSignalRadixMenu = new MenuManager("Change Signal Radix");

		changeSignalRadixMenu.add(base2Action);
		changeSignalRadixMenu.add(base8Action);
		changeSignalRadixMenu.add(base10Action);
		changeSignalRadixMenu.add(base16Action);
		changeSignalRadixMenu.add(asciiAction);

		// Add the action only if needed
		if (showEnumItemAction) {
			changeSignalRadixMenu.add(enumItemAction);
		}

		if (isEmptyWaveformViewer) {
			base2Action.setEnabled(false);
			base8Action.setEnabled(false);
			base10Action.setEnabled(false);
			base16Action.setEnabled(false);

			asciiAction.setEnabled(false);

			enumItemAction.setEnabled(false);
		}

		manager.add(changeSignalRadixMenu);
	}

	private void addChangeElementColorAction(List<WSignalsTableElement> selectedElements, IMenuManager manager,
			WCanvas wCanvas, boolean isEmptyWaveformViewer) {

		Shell activeShell = Display.getDefault().getActiveShell();

		// Add the color actions to this menu
		MenuManager changeColorMenu = new MenuManager("Change Color");

		boolean addChangeTextColor = false;
		boolean addChangeWavesColor = false;

		for (WSignalsTableElement selectedElement : selectedElements) {
			// A multibit signal or a group turns on both text and wave color and ends the scan.
			// Any other element that is not a separator turns on only wave color. Background color
			// is added for every selection, including one made only of separators.
			if (selectedElement instanceof WSignalsTableMultiBitSignal
					|| selectedElement instanceof WSignalsTableGroup) {
				// If any element is a multibit signal or a group, we will add both change text color and change wave's color
				addChangeTextColor = true;
				addChangeWavesColor = true;
				break;
			} else if (!(selectedElement instanceof WSignalsTableSeparator) && !addChangeWavesColor) {
				// If any element is not a separator, we will still add change wave's color
				addChangeWavesColor = true;
			}

			// The rest just are separators
		}

		if (addChangeTextColor) {

			Action changeTextColorAction = new WaveViewerChangeColorAction(wCanvas, "Text Color", selectedElements,
					activeShell);

			changeColorMenu.add(changeTextColorAction);
			changeTextColorAction.setEnabled(!isEmptyWaveformViewer);
		}

		if (addChangeWavesColor) {

			Action changeWavesColorAction = new WaveViewerChangeColorAction(wCanvas, "Waves Color", selectedElements,
					activeShell);

			changeColorMenu.add(changeWavesColorAction);
			changeWavesColorAction.setEnabled(!isEmptyWaveformViewer);
		}

		Action changeBackgroundColorAction = new WaveViewerChangeColorAction(wCanvas, "Background Color",
				selectedElements, activeShell);

		changeColorMenu.add(changeBackgroundColorAction);
		changeBackgroundColorAction.setEnabled(!isEmptyWaveformViewer);

		manager.add(changeColorMenu);
	}

	private void addJumpToEdgeAction(List<WSignalsTableElement> selectedElements, IMenuManager manager,
			boolean isEmptyWaveform) {

		if (selectedElements.size() != 1) {
			return;
		}
		WSignalsTableElement selectedElement = selectedElements.get(0);

		if (selectedElement instanceof WSignalsTableGroup) {
			return;
		}

		if (selectedElement instanceof WSignalsTableSeparator) {
			return;
		}

		MenuManager jumpToEdgeManager = new MenuManager("Jump To Change");

		Action jumpToNextEdgeAction = new JumpToEdgeAction(this, "Next Change");
		jumpToEdgeManager.add(jumpToNextEdgeAction);

		Action jumpToPrevEdgeAction = new JumpToEdgeAction(this, "Prev Change");
		jumpToEdgeManager.add(jumpToPrevEdgeAction);

		if (isEmptyWaveform) {
			jumpToNextEdgeAction.setEnabled(false);
			jumpToPrevEdgeAction.setEnabled(false);
		}

		manager.add(jumpToEdgeManager);
	}

	private void addAddSeparatorAction(List<WSignalsTableElement> selectedElements, IMenuManager manager,
			WCanvas wCanvas) {

		if (selectedElements.size() != 1) {
			return;
		}

		manager.add(new WaveViewerAddSeparatorAction(wCanvas, "Add Separator", selectedElements, this));
	}

	private void addAddSelectedElementsToGroupAction(List<WSignalsTableElement> selectedElements, IMenuManager manager,
			WCanvas wCanvas) {

		if (DVTVCDUtils.selectionContainsGroups(selectedElements)) {
			return;
		}

		manager.add(new WaveViewerMoveSelectedElementsToGroupAction(wCanvas, selectedElements));
	}

	/**
	 * Both columns start at COLUMN_SIZE percent of the tree width. A tree that has not been laid
	 * out yet reports width 0, so 1000 is used instead. With 1000 each column starts at 1000 * 20
	 * / 100 = 200 pixels, and with an 800 pixel tree each starts at 160.
	 */
	@Override
	public void createAndSyncTreeColumns(Table topTable, Tree tree, ScrolledComposite scrolledComposite) {
		// If getSize is not set call it returns (0,0) -> so we set
		// a size of 1000 pixels width.
		int treeWidth = tree.getSize().x;

		if (treeWidth == 0) {
			treeWidth = 1000;
		}

		TableColumn selectedSignalsColumn = new TableColumn(topTable, SWT.LEFT);
		selectedSignalsColumn.setText("Signals");
		// The multiplication runs before the integer division so that small widths still give the
		// expected pixels. 800 * 20 / 100 is 160, whereas 800 * (20 / 100) would be 0.
		selectedSignalsColumn.setWidth(treeWidth * COLUMN_SIZE / 100);

		// Add the matching column for the tree
		TreeColumn treeSelectedSignalsColumn = new TreeColumn(tree, SWT.LEFT);
		treeSelectedSignalsColumn.setWidth(selectedSignalsColumn.getWidth());

		// Update the column size automatically
		this.labelProvider.updateColumnSize(0, selectedSignalsColumn.getWidth());

		// Add SignalValueColumn
		TableColumn signalsValueColumn = new TableColumn(topTable, SWT.LEFT);
		signalsValueColumn.setText("Value");
		signalsValueColumn.setWidth(treeWidth * COLUMN_SIZE / 100);

		// Add the matching column for the tree
		TreeColumn treeSignalsValueColumn = new TreeColumn(tree, SWT.LEFT);
		treeSignalsValueColumn.setWidth(signalsValueColumn.getWidth());

		// Update the column size automatically
		this.labelProvider.updateColumnSize(1, signalsValueColumn.getWidth());

		// Updating the scrollContent when the resized() is called on
		// selectedSignalsColumn
		selectedSignalsColumn.addListener(SWT.Resize, event -> {
			int totalWidth = selectedSignalsColumn.getWidth() + signalsValueColumn.getWidth();
			scrolledComposite.setMinWidth(totalWidth);
			treeSelectedSignalsColumn.setWidth(selectedSignalsColumn.getWidth());
			// Update the label Provider size to update the selected signal label size
			this.labelProvider.updateColumnSize(0, selectedSignalsColumn.getWidth());
		});

		// Updating the scrollContent when the resized() is called on
		// signalsValueColumn
		signalsValueColumn.addListener(SWT.Resize, event -> {
			int totalWidth = selectedSignalsColumn.getWidth() + signalsValueColumn.getWidth();
			scrolledComposite.setMinWidth(totalWidth);
			treeSignalsValueColumn.setWidth(signalsValueColumn.getWidth());

			// Also update the label Provider size to update the signal value label size
			this.labelProvider.updateColumnSize(1, signalsValueColumn.getWidth());
		});

		topTable.setLinesVisible(true);
		tree.setLinesVisible(true);
		topTable.setHeaderVisible(true);
	}

	public int getItemHeight() {
		return LazyTreeUtils.treeItemHeight;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		return waveViewerSignalsTableModel;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator treeIterator) {
		treeIterator.addStateListener(slideListener);
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {

		getLazyTree().doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(true, true,
				waveViewerSignalsTableModel, Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));
	}

	@Override
	public void swapToMessageComposite() {
		// Do nothing
	}

	@Override
	public void update(BuildEvents updateEvent) {
		// Do nothing
	}

	@Override
	public void clean() {
		if (getLazyTree() != null) {
			getLazyTree().doAction(LazyTreeAction.CLEAN,
					new LazyTreeActionArguments(Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));
		}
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
	public IProject getProject() {
		return DVTPlugin.getSelectionManager().getLastSelectedProject();
	}

	/**
	 * Returns the WCanvas
	 * 
	 * @return WCanvas
	 */
	public WCanvas getCanvas() {
		// Get the canvas
		return (WCanvas) diagramEditor.getCanvas();
	}

	@Override
	public void setCancelActionEnabled(boolean enabled) {
		// Do nothing
	}

	public void setToolBarActionEnabled(Class<? extends IAction> actionClass, boolean enabled) {
		// Set the tool bar action on the top toolbar
		setToolBarActionEnabled(diagramEditor.getTopMgr(), actionClass, enabled);

		// Set the tool bar action on the bottom toolbar
		setToolBarActionEnabled(diagramEditor.getBottomMgr(), actionClass, enabled);
	}

	/**
	 * Enable/disable a ToolBar Button located in ToolBarManager.
	 * 
	 * @param toolBarManager
	 *            the ToolBarManager
	 * @param actionClass
	 *            the Class of the IAction to be enabled/disabled
	 * @param enabled
	 *            <code>true</code> if the action should be enabled
	 */
	private void setToolBarActionEnabled(ToolBarManager toolBarManager, Class<? extends IAction> actionClass,
			boolean enabled) {
		if (toolBarManager == null || actionClass == null) {
			return;
		}
		for (IContributionItem item : toolBarManager.getItems()) {
			if (item instanceof ActionContributionItem) {
				ActionContributionItem actionContributionItem = (ActionContributionItem) item;
				IAction action = actionContributionItem.getAction();
				if (actionClass.isInstance(action)) {
					action.setEnabled(enabled);
				}
			}
		}
		// The tool bar is refreshed asynchronously on the UI thread after the enabled state has
		// been changed.
		Display.getDefault().asyncExec(() -> toolBarManager.update(true));
	}

	/**
	 * Sets the tooltip on the first top tool bar action of the given class.
	 * 
	 * @param actionClass
	 *            the Class of the IAction whose tooltip is set
	 * @param tooltipText
	 *            the text to be set as tooltip
	 */
	public void setToolBarActionTooltip(Class<? extends IAction> actionClass, String tooltipText) {
		ToolBarManager toolBarManager = diagramEditor.getTopMgr();
		if (toolBarManager == null || actionClass == null) {
			return;
		}
		for (IContributionItem item : toolBarManager.getItems()) {
			if (item instanceof ActionContributionItem) {
				ActionContributionItem actionContributionItem = (ActionContributionItem) item;
				IAction action = actionContributionItem.getAction();
				if (actionClass.isInstance(action)) {
					action.setToolTipText(tooltipText);
					break;
				}
			}
		}
		Display.getDefault().asyncExec(() -> toolBarManager.update(true));
	}

	@Override
	public void createToolBar() {
		// Do nothing
	}

	@Override
	public IWorkbenchPartSite getSite() {
		return diagramEditor.getSite();
	}

	/**
	 * This sends the same CLEAN action as clean().
	 */
	public void cleanSoft() {

		if (getLazyTree() != null) {
			getLazyTree().doAction(LazyTreeAction.CLEAN,
					new LazyTreeActionArguments(Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));
		}
	}

	public WaveDiagramEditor getWaveEditor() {
		return this.diagramEditor;
	}

	/**
	 * An empty list is returned when the canvas has no viewport.
	 */
	@Override
	public List<TreePath> getSignalsTableTreePathsInBetween(WSignalsTableElement element1,
			WSignalsTableElement element2) {
		WViewport viewport = ((WCanvas) diagramEditor.getCanvas()).getViewport();
		if (viewport == null) {
			return Collections.emptyList();
		}

		return viewport.getSignalsTableTreePathsInBetween(element1, element2);
	}

	@Override
	public List<TreePath> getAllSignalsTableTreePaths() {
		if (diagramEditor == null) {
			return Collections.emptyList();
		}
		WViewport viewport = ((WCanvas) diagramEditor.getCanvas()).getViewport();
		if (viewport == null) {
			return Collections.emptyList();
		}

		return viewport.getAllSignalsTableTreePaths();
	}

	/**
	 * Returns the selected elements.
	 * <p>
	 * <b> Note: </b>
	 * Selections without a signals table element are skipped.
	 * 
	 * @return the selected signals table elements, or <code>null</code> if
	 *         nothing is selected
	 */
	public List<WSignalsTableElement> getSelectedElements() {

		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return null;
		}
		List<TreePath> selections = lazyTree.getSelections();
		if (selections == null || selections.isEmpty()) {
			return null;
		}

		List<WSignalsTableElement> selectedElements = new ArrayList<>();

		for (TreePath selectionTreePath : selections) {
			WSignalsTableElement selectedElement = DVTVCDUtils.getSignalsTableElement(selectionTreePath);

			if (selectedElement == null) {
				continue;
			}
			selectedElements.add(selectedElement);

		}
		return selectedElements;
	}

	@Override
	public RGB getSelectionColor(RGB bgColor, RGB fgColor) {
		// Blend the background with the system list selection color,
		// using a factor that depends on the theme
		float factor = DVTVCDUtils.getInstance().isDarkTheme() ? 0.4f : 0.3f;
		Color foregroundColor = DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_SELECTION);
		Color backgroundColor = ColorFactory.getInstance().getColor(bgColor);
		return DVTColorUtil.INSTANCE.blend(backgroundColor, foregroundColor, factor).getRGB();
	}

	/**
	 * Sets the DesignHierarchy View
	 * 
	 * @param dhView
	 *            the design hierarchy view opened along with this view
	 */
	public void setDhView(WaveViewerDesignHierarchyView dhView) {
		this.dhView = dhView;
	}

	public WaveViewerDesignHierarchyView getDHView() {
		return dhView;
	}

	/**
	 * Returns the viewport
	 * 
	 * @return viewport
	 */
	public WViewport getViewport() {
		WCanvas canvas = getCanvas();
		if (canvas == null) {
			return null;
		}

		return canvas.getViewport();
	}

	/**
	 * For test purposes in order to check that the Object is in testing state will return controlParent
	 * 
	 */
	public Composite testGetControlParent()

	{
		if (TestHelper.isTestMode()) {
			return controlParent;
		}

		return null;
	}

	@Override
	public void gotoSelectedElement(String treeId) {

		// Check license
		if (!DVTVCDUtils.getInstance().hasLicense(getCanvas())) {
			return;
		}

		DVTVCDUtils.openSelectedElement(getProject(), getSelectedElements(), DVTOpenMode.DECLARATION);
	}

	public void revealInDVTWaveView(TreePath treePath) {
		if (treePath == null) {
			return;
		}

		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return;
		}

		// The model is created lazily here as in update, so a reveal can run before the first
		// update.
		if (waveViewerSignalsTableModel == null) {
			waveViewerSignalsTableModel = new WaveViewerSignalTableModel(diagramEditor);
		}

		// Do the reveal selection action
		getLazyTree().doAction(LazyTreeAction.REVEAL_IN_VIEW,
				new LazyTreeRevealInViewActionArguments(treePath, false, Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));

		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}

		try {

			IWorkbenchPage page = window.getActivePage();
			if (page == null) {
				return;
			}

			// Bring the diagram view on top of others
			page.bringToTop(diagramEditor);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the job that counts the edges.
	 * 
	 * @return the job
	 */
	public Job getCountEdgesJob() {
		return countEdgesJob;
	}

	public void addTreeKeyListener(KeyListener listener) {

		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return;
		}

		// Add the listener to the tree
		Tree tree = lazyTree.getTree();
		if (tree == null) {
			return;
		}
		tree.addKeyListener(listener);
	}

	@Override
	public WaveViewerSignalTableTestUtils getLazyTreeTestUtils() {
		return lazyTreeTestUtils;
	}

	@Override
	public void dispose() {
		// References to the editor and the hierarchy view are dropped before the superclass
		// dispose runs. After this, methods that dereference diagramEditor will fail.
		dhView = null;
		diagramEditor = null;

		super.dispose();
	}
}
