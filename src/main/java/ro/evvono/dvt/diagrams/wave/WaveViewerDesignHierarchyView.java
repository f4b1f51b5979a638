/*
 * Builds a panel for picking signals from a design hierarchy and adding them to a wave canvas
 * under a chosen group. initAndShow lays out a sash holding the left signals panel (a lazy scope
 * tree plus a signals table), then a button row with detach, group and add controls, then seeds
 * the group selection and restores any tree position saved by saveTreeState. Double-clicking a
 * tree scope adds all its child signals, while double-clicking table rows or pressing Add adds
 * only the selected variables. Each of these add paths first checks the canvas license, then
 * stores the group returned by addSignalsAction and passes it back on the next add. The updateOn*
 * callbacks keep the group combo in step with the signals table and return at once after
 * setIsClosed(true).
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;

public class WaveViewerDesignHierarchyView implements IDWaveSignalsGroup {

	private WaveViewerGroupSelectionArea groupSelectionArea;
	protected WaveViewerLeftSignalsPanelView leftPanelView;
	private MouseAdapter leftPanelMouseListener;
	protected WCanvas canvas;
	protected WaveViewerSignalTableView signalsView;
	/**
	 * Group that add actions target. It is set by combo changes, table selection callbacks and
	 * each addSignalsAction result, and stays null when setInitialGroupSelection falls back to
	 * "default", since that path only sets the combo.
	 */
	private WSignalsTableGroup selectedGroupInTable;
	private boolean isDetached;
	/**
	 * When true, every updateOn* callback returns immediately, so a closed view no longer edits
	 * its group combo.
	 */
	private boolean isClosed;
	/**
	 * keep initial parent for test.
	 */
	private Composite controlParent;
	
	/**
	 * Filled by saveTreeState and replayed through updateView in initAndShow, so a rebuilt panel
	 * reopens at the same tree selection and scroll position; resetTreeState clears both so the
	 * next build starts fresh.
	 */
	private TreePath firstVisibleModule;
	private TreePath selectedModule;
	
	private ToolItem addButton, detachButton, groupSelectionButton;

	public WaveViewerDesignHierarchyView(final WaveViewerSignalTableView signalsView) {
		this.signalsView = signalsView;
		this.canvas = signalsView.getCanvas();
		// Created here but attached to the scope tree only in createSignalsSelectionArea;
		// deepClean drops it.
		leftPanelMouseListener = new MouseAdapter() {
			public void mouseDoubleClick(final MouseEvent e) {
				if (!DVTVCDUtils.getInstance().hasLicense(canvas)) return;

				// Null means no tree item is selected, and an empty set means the selected items
				// hold no child signals; both cases add nothing.
				final Set<String> signalsToAddVCDIds = getAllSignalsInScope();
				if(signalsToAddVCDIds == null || signalsToAddVCDIds.isEmpty()){
					return;
				}
				selectedGroupInTable = DVTVCDUtils.getInstance().addSignalsAction(canvas, selectedGroupInTable, signalsView, signalsToAddVCDIds);
			}
		};
	}

	/**
	 * Order matters: createButtonsArea creates groupSelectionArea, which setInitialGroupSelection
	 * needs, and createSignalsSelectionArea creates leftPanelView, which updateView needs.
	 */
	public void initAndShow(final Composite parent) {
		controlParent = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(controlParent);
		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(1).equalWidth(false).margins(0, 0).applyTo(controlParent);
		createSignalsSelectionArea(controlParent);
		createButtonsArea(controlParent);
		setInitialGroupSelection();
		updateView(selectedModule, firstVisibleModule);
	}

	private WaveViewerLeftSignalsPanelView createSignalsSelectionArea(final Composite container) {
		final SashForm upperSashForm = new SashForm(container, 528);
		upperSashForm.setLayout(DVTLazyViewUtils.TWO_PART_LAYOUT);
		upperSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		leftPanelView = new WaveViewerLeftSignalsPanelView(signalsView.getWaveEditor());
		leftPanelView.createPartControl(upperSashForm);

		final Tree panelTree = leftPanelView.getLazyTree().getTree();
		panelTree.addMouseListener(leftPanelMouseListener);

		panelTree.setLinesVisible(true);
		panelTree.setHeaderVisible(false);

		final TableViewer table = leftPanelView.getSignalsView().getTable();
		table.addDoubleClickListener(event -> {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) return;

			final Set<String> signalsToAddVCDIds = getLeafSignals();
			selectedGroupInTable = DVTVCDUtils.getInstance().addSignalsAction(canvas, selectedGroupInTable, signalsView, signalsToAddVCDIds);
		});
		// Each table selection change re-evaluates Add, which starts disabled.
		table.addSelectionChangedListener(event -> validateAddButton());

		// Weights are relative, so 700 and 300 split the sash 70% and 30% between its first and
		// second child.
		upperSashForm.setWeights(new int[]{700, 300});
		
		return leftPanelView;
	}

	protected void createButtonsArea(final Composite dhSashForm) {
		final Composite buttonsComposite = new Composite(dhSashForm, 20);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonsComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(buttonsComposite);

		final ToolBar leftBar = new ToolBar(buttonsComposite, SWT.FLAT | SWT.RIGHT);
		leftBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		detachButton = new ToolItem(leftBar, SWT.PUSH);
		detachButton.setImage(DVTImages.imageCache.getImage(DVTImages.WAVE_WIEW_DETACH_ATTACH));
		detachButton.setToolTipText(isDetached ? "Reattach" : "Detach");
		detachButton.addListener(SWT.Selection, e -> {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) return;

			detachAction();
		});
		
		final ToolBar rightBar = new ToolBar(buttonsComposite, SWT.FLAT | SWT.RIGHT);
		final GridData gdRight = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gdRight.heightHint = 40;
		rightBar.setLayoutData(gdRight);

		addGroupSelection(rightBar);
		
		addButton = new ToolItem(rightBar, SWT.PUSH);
		addButton.setImage(DVTImages.imageCache.getImage(DVTImages.WAVE_ADD));
		addButton.setToolTipText("Add Signal");
		addButton.addListener(SWT.Selection, e -> {
			if (!DVTVCDUtils.getInstance().hasLicense(canvas)) return;

			final Set<String> signalsToAddVCDIds = getLeafSignals();
			if (signalsToAddVCDIds == null || signalsToAddVCDIds.isEmpty()) {
				return;
			}
			selectedGroupInTable = DVTVCDUtils.getInstance().addSignalsAction(canvas, selectedGroupInTable, signalsView, signalsToAddVCDIds);
		});
		addButton.setEnabled(false);
	}
	
	/**
	 * SWT hosts a control in a ToolBar through a SEPARATOR item, so the icon label and group combo
	 * go into one composite that becomes that item's control.
	 */
	private void addGroupSelection(final ToolBar tb) {
		final Composite comp = new Composite(tb, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		comp.setLayout(layout);

		groupSelectionButton = new ToolItem(tb, SWT.SEPARATOR);
		
		final Label imgLabel = new Label(comp, SWT.NONE);
		imgLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		imgLabel.setImage(DVTImages.imageCache.getImage(DVTImages.WAVE_SIGNAL_GROUPS));

		groupSelectionArea = new WaveViewerGroupSelectionArea(canvas, comp) {
			@Override
			public void updateOnGroupSelectionChanged() {
				final String selectedGroupName = getSelectedGroupName();
				if (selectedGroupName == null) return;

				final WViewport viewport = WaveViewerDesignHierarchyView.this.canvas.getViewport();
				final TreeSet<WSignalsTableElement> signalsTableNodes = viewport.getSignalsTableElements();
				selectedGroupInTable = getExistingGroupWrapper(selectedGroupName, signalsTableNodes);
			}
		};

		groupSelectionButton.setControl(comp);
		// Both hints are -1 (SWT.DEFAULT), giving the composite's preferred size; the separator
		// item is given that width so the embedded controls fit.
		final Point size = comp.computeSize(-1, -1);
		groupSelectionButton.setWidth(size.x);
		
		groupSelectionButton.setToolTipText("Group");
		groupSelectionButton.addListener(SWT.Selection, e -> {
				groupSelectionArea.updateOnGroupSelectionChanged();
		});
	}
	
	private void detachAction() {
		// The flag flips first, so the branch below reads the new state: becoming detached closes
		// the side panel, and reattaching closes the dialog.
		isDetached = !isDetached;
		signalsView.getWaveEditor().showDHSignalsView();

		if (isDetached) {
			signalsView.getWaveEditor().closeDHSignalsSidePanel();
		} else {
			signalsView.getWaveEditor().closeDHSignalsDialog();
		}
		// Both states use the same image constant; only the tooltip text tells them apart.
		detachButton.setImage(DVTImages.imageCache.getImage(DVTImages.WAVE_WIEW_DETACH_ATTACH));
		detachButton.setToolTipText(isDetached ? "Reattach" : "Detach");
	}

	public void updateOnRemove(final TreePath removedTreePath) {
		if (isClosed) return;

		final WSignalsTableElement signalWrapper = DVTVCDUtils.getSignalsTableElement(removedTreePath);
		// The removed element may have been the selected group, so after its combo entry goes the
		// target group is resolved again from the combo's current name.
		groupSelectionArea.removeGroupComboEntry(signalWrapper.getName());
		// also update selectedGroupInTable to reflect new group selection
		final WViewport viewport = canvas.getViewport();
		final TreeSet<WSignalsTableElement> signalsTableNodes = viewport.getSignalsTableElements();
		if (signalsTableNodes == null) return;

		selectedGroupInTable = DVTVCDUtils.getExistingGroup(getSelectedGroupName(), signalsTableNodes);
	}

	public void updateOnRename(final String oldGroupName, final String newGroupName) {
		if (isClosed) return;

		groupSelectionArea.renameGroupComboEntry(oldGroupName, newGroupName);
	}

	public void updateOnSelectedTreePath(final TreePath selectedTreePath) {
		if (isClosed) return;

		WSignalsTableElement signalWrapper = DVTVCDUtils.getSignalsTableElement(selectedTreePath);
		// if the selected node is not group, get its parent until it is of type group
		if (!(signalWrapper instanceof WSignalsTableGroup)) {
			signalWrapper = DVTVCDUtils.getParentGroup(signalWrapper);
		}
		// if group exists, set it as selected
		if(signalWrapper != null && signalWrapper instanceof WSignalsTableGroup){
			groupSelectionArea.setGroupSelection(signalWrapper.getName());
			selectedGroupInTable = (WSignalsTableGroup) signalWrapper;
			return;
		}
	}

	public void updateOnCreateNewGroup(final TreePath groupTreePath) {
		if (isClosed) return;

		// The combo entry is named by the path's last segment, and the new group is then selected
		// through updateOnSelectedTreePath.
		groupSelectionArea.addGroupComboEntry(groupTreePath.lastSegment());
		updateOnSelectedTreePath(groupTreePath);
	}

	public void clear() {
		DVTVCDUtils.refreshWaveViewer(signalsView, canvas);
		if (leftPanelView != null) leftPanelView.clean();
		// After this, updateView, validateAddButton and the signal getters need leftPanelView
		// again, so initAndShow must run before they are used.
		leftPanelView = null;
	}

	protected void setInitialGroupSelection() {
		// Only the first selected path counts. With no selection, or a selection with no enclosing
		// group, the combo shows "default".
		final List<TreePath> selections = signalsView.getLazyTree().getSelections();
		if (selections == null || selections.isEmpty()) {
			groupSelectionArea.setGroupSelection("default");
		} else {
			WSignalsTableElement selection = DVTVCDUtils.getSignalsTableElement(selections.get(0));
			if (!(selection instanceof WSignalsTableGroup)) {
				selection = DVTVCDUtils.getParentGroup(selection);
				// no parent group exists, so fall back to 'default'
				if (selection == null) {
					groupSelectionArea.setGroupSelection("default");
					return;
				}
			}
			groupSelectionArea.setGroupSelection(selection.getName());
			selectedGroupInTable = (WSignalsTableGroup) selection;
		}
	}

	protected void updateView(final TreePath selectedNode, final TreePath firstNode) {
		leftPanelView.updateUsingTreePath(selectedNode, firstNode);
	}

	@Override
	public String getNewGroupName() {
		return null;
	}

	@Override
	public String getSelectedGroupName() {
		return groupSelectionArea.getSelectedGroupName();
	}

	@Override
	public WCanvas getCanvas() {
		return canvas;
	}

	@Override
	public WSignalsTableGroup getGroup(String selectedGroupName, TreeSet<WSignalsTableElement> signalsTableNodes) {
		return null;
	}
	
	/**
	 * Any selected row enables Add, whatever its type, so Add can be enabled while getLeafSignals
	 * finds no variables and adds nothing.
	 */
	public void validateAddButton() {
		final IStructuredSelection tableSelection = leftPanelView.getSignalsView().getTable().getStructuredSelection();
		if (tableSelection == null) {
			addButton.setEnabled(false);
			return;
		}
		final Object[] selectedElements = tableSelection.toArray();
		if (selectedElements.length == 0) {
			addButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
		}
	}

	public boolean isDetached() {
		return isDetached;
	}
	
	/**
	 * Collects the VCD ids of the direct child signals of each selected scope, in selection order;
	 * items whose data is not a TreePath or not a scope are skipped, and the set keeps a repeated
	 * id only once.
	 */
	private LinkedHashSet<String> getAllSignalsInScope() {
		final LazyTree leftLazyTree = leftPanelView.getLazyTree();
		final TreeItem[] treeItemSelection = leftLazyTree.getTreeItemSelection();
		if(treeItemSelection.length == 0){
			return null;
		}
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		for (final TreeItem treeItem : treeItemSelection) {
			// get element selected from tree
			final Object data = treeItem.getData();
			if (data instanceof TreePath) {
				final Object element = ((TreePath) data).getElement();
				// module may have childs
				// if module contains child signals, return their Ids
				if (element instanceof DVTVCDHierarchicalScope) {
					final LinkedHashSet<DVTVCDHierarchicalVar> childSignals = ((DVTVCDHierarchicalScope) element).getChildSignals();
					if (childSignals != null && !childSignals.isEmpty()) {
						for (final DVTVCDHierarchicalVar childSignal : childSignals) {
							result.add(childSignal.getVcdId());
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when no rows are selected, otherwise the ids of the selected variable rows in
	 * order, which is empty if none are variables.
	 */
	private Set<String> getLeafSignals() {
		final IStructuredSelection tableSelection = leftPanelView.getSignalsView().getTable().getStructuredSelection();
		if (tableSelection == null) {
			return null;
		}
		final Object[] selectedElements = tableSelection.toArray();
		if (selectedElements.length == 0) {
			return null;
		}
		final Set<String> result = new LinkedHashSet<>();
		for (final Object element : selectedElements) {
			// only leaves are added to canvas
			if (element instanceof DVTVCDHierarchicalVar) {
				result.add(((DVTVCDHierarchicalVar) element).getVcdId());
			}
		}
		return result;
	}

	public void setIsClosed(final boolean isClosed) {
		this.isClosed = isClosed;
	}

	/**
	 * Both test accessors return null outside test mode.
	 */
	public Composite testGetControlParent() {
		if (TestHelper.isTestMode()) {
			return controlParent;
		}
		return null;
	}

	public WaveViewerLeftSignalsPanelView testGetLeftSignalsPanelView() {
		if (TestHelper.isTestMode()) {
			return leftPanelView;
		}
		return null;
	}
	
	/**
	 * Returns without a change when the panel or its tree is gone, so earlier saved values stay in
	 * place.
	 */
	protected void saveTreeState() {
		if (leftPanelView == null) {
			return;
		}
		final LazyTree lazyTree = leftPanelView.getLazyTree();
		if (lazyTree == null) {
			return;
		}
		selectedModule = lazyTree.getSelection();
		firstVisibleModule = lazyTree.getFirstVisibleElement();
	}
	
	protected void resetTreeState() {
		selectedModule = null;
		firstVisibleModule = null;
	}

	public WaveViewerLeftSignalsPanelView getLeftPanelView() {
		return leftPanelView;
	}
	
	/**
	 * Cleans the left panel and drops the group area, signals view and mouse listener, so methods
	 * that use those fields must not run afterwards.
	 */
	public void deepClean() {
		groupSelectionArea = null;
		if (leftPanelView != null) {
			leftPanelView.clean();
		}
		signalsView = null;
		leftPanelMouseListener = null;
	}
}
