/*
 * Left signals panel of the wave viewer. It shows a filter box with Expand All and Collapse All
 * buttons, a lazy tree of scopes fed by WaveViewerLeftSignalsPanelModel, and below them an
 * instance signals view. Selecting a tree node or changing the filter refreshes the signals view
 * for that node, using the filter's port part to promote and bold matching signals. The model is
 * created lazily in updateUsingTreePath. After clean, the signals view, model contents and label
 * provider are released.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.CustomExpandStateInfo;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyViewSliderPosition;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRevealInViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class WaveViewerLeftSignalsPanelView extends WaveViewerSignalsPanelView implements IDVTWaveView {

	/**
	 * Widget ID set on the filter text so UI tests can find the field.
	 */
	public static final String TEXT_FILTER_SWTBOT_ID = WaveViewerLeftSignalsPanelView.class.getCanonicalName() + ".textFilterSWTBotId";

	private Composite signalsComposite;
	private WaveViewerInstanceSignalsView signalsView;
	private WaveViewerLeftSignalsPanelModel model;
	private WaveViewerLeftSignalsPanelLabelProvider labelProvider = new WaveViewerLeftSignalsPanelLabelProvider();

	public WaveViewerLeftSignalsPanelView(WaveDiagramEditor editor) {
		super(editor);
	}

	@Override
	protected void createViewSpecificPartControl(Composite parent) {
		controlParent = parent;
		// Holds the filter row and the tree; the signals composite is made as a sibling on the
		// same parent.
		sashChildTree = new Composite(parent, SWT.NONE);
		sashChildTree.setLayout(DVTLazyViewUtils.LAYOUT);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sashChildTree);
		GridLayoutFactory.fillDefaults().numColumns(1).spacing(0, 0).applyTo(sashChildTree);

		// search composite
		Composite textFilterBox = new Composite(sashChildTree, 4);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).margins(0, 0).applyTo(textFilterBox);
		textFilterBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Text filterText = createNewTextFilter(textFilterBox);
		// When no filter text is created, the hint and the test ID are skipped.
		if (filterText != null) {
			filterText.setMessage("Filter by: hierarchical name .signal");
			Utils.setWidgetSWTBotId(filterText, TEXT_FILTER_SWTBOT_ID);
		}

		// search Text filter for this composite
		TextFilterObject filter = getTextFilterObject("default-filter");

		// search tool bar
		ToolBar tb = new ToolBar(textFilterBox, SWT.FLAT);

		ToolItem expand = new ToolItem(tb, SWT.PUSH);
		expand.setImage(DVTImages.imageCache.getImage(DVTImages.EXPAND_ALL_ACTION));
		expand.setToolTipText("Expand All");
		// Both buttons do nothing unless the license check for the canvas passes; otherwise they
		// run the tree's bulk expand or collapse action.
		expand.addListener(SWT.Selection, e -> {
			if (!DVTVCDUtils.getInstance().hasLicense(diagramEditor.getCanvas())) {
				return;
			}

			getLazyTree().doAction(LazyTreeAction.EXPAND_ALL,
					new LazyTreeActionArguments(Objection.WAVEFORM_VIEWER_INSTANCE_EXPAND_ALL));
		});

		ToolItem collapse = new ToolItem(tb, SWT.PUSH);
		collapse.setImage(DVTImages.imageCache.getImage(DVTImages.COLLAPSE_ALL_ACTION));
		collapse.setToolTipText("Collapse All");
		collapse.addListener(SWT.Selection, e -> {
			if (!DVTVCDUtils.getInstance().hasLicense(diagramEditor.getCanvas())) {
				return;
			}

			getLazyTree().doAction(LazyTreeAction.COLLAPSE_ALL,
					new LazyTreeActionArguments(Objection.WAVEFORM_VIEWER_INSTANCE_COLLAPSE_ALL));
		});

		// hierarchy
		LazyTree lazyTree = new LazyTree(this, LazyViewSliderPosition.LEFT);
		lazyTree.setLabelProvider(labelProvider, false);
		lazyTree.setSearchBar(filter);

		setLazyTree(lazyTree);

		lazyTree.install(sashChildTree);
		Tree tree = lazyTree.getTree();
		tree.setHeaderVisible(false);
		// Keyboard handling is tied to the same "default-filter" ID used for the search bar.
		tree.addKeyListener(getKeyListener("default-filter", "default-tree"));

		// signals composite
		signalsComposite = new Composite(parent, SWT.NONE);
		signalsComposite.setLayout(DVTLazyViewUtils.LAYOUT);

		signalsComposite.setFont(parent.getFont());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(signalsComposite);

		signalsView = new WaveViewerInstanceSignalsView();
		signalsView.initAndShow(signalsComposite);

		lazyTree.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection, such as a double-click or Enter, refreshes the signals in
				// the same way as a plain selection.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSignalsView(getTreeSearchPort());
			}
		});

		Label separator = new Label(signalsComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);

		signalsComposite.layout();
		// Fills the signals view once at creation; with nothing selected this just clears it.
		updateSignalsView(getTreeSearchPort());
	}

	/**
	 * Shows the signals of the selected tree node. It returns early when the tree or signals view
	 * is gone, for example after clean, and it clears the view when nothing is selected.
	 */
	public void updateSignalsView(String searchedPort) {
		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null || signalsView == null) {
			return;
		}

		TreePath selection = lazyTree.getSelection();
		if (selection == null) {
			signalsView.clean();
			return;
		}

		// A null port gives a null matcher, so no signal is promoted or bolded.
		StringMatcher portToPromote = searchedPort == null ? null
				: ViewsUtils.createCamelCaseOrRegexMatcher(searchedPort, true, false);
		signalsView.updateSignalsUsingTreePath(selection, diagramEditor, portToPromote);
		signalsView.setBoldMatcher(portToPromote);

		// Marks the signals update as done for anything waiting on this objection.
		ObjectionManager.getInstance().clear(Objection.WAVEFORM_VIEWER_INSTANCE_SIGNALS);
	}

	@Override
	public String getTreeSearchPort() {
		// Falls back to an empty string when the filter object does not exist.
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		if (textFilterObject == null) {
			return "";
		} else {
			return textFilterObject.getSearchPort();
		}
	}

	/**
	 * Refreshes the tree and creates the model on first use. It reveals the given nodes when a
	 * start node is known; otherwise it rebuilds the tree collapsed, with the dummy top path
	 * expanded one level.
	 */
	public void updateUsingTreePath(TreePath selectedNode, TreePath firstNode) {
		LazyTree lazyTree = getLazyTree();
		if (lazyTree == null) {
			return;
		}

		if (model == null) {
			model = new WaveViewerLeftSignalsPanelModel(diagramEditor);
		}

		// A root start node alone is not enough to reveal; it also needs a selected node. Without
		// one, the tree falls through to a full rebuild.
		if (firstNode != null && (!TreePath.isRoot(firstNode) || selectedNode != null)) {
			// first node specified
			lazyTree.doAction(LazyTreeAction.REVEAL_IN_VIEW, new LazyTreeRevealInViewActionArguments(selectedNode, firstNode,
					false, true, Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));
		} else {
			// no first node
			LazyTreeUpdateViewActionArguments actionArg = new LazyTreeUpdateViewActionArguments(this, model,
					ExpandCollapseState.COLLAPSED, new CustomExpandStateInfo(TreePath.TOP_DUMMY_TREE_PATH, 1), false, false,
					false, Objection.WAVEFORM_VIEWER_SIGNAL_TABLE);
			lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, actionArg);
		}
	}

	@Override
	public void createToolBar() {

	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		// The requested class is ignored; this view has only one model.
		return model;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		// The signals view is refreshed only while a filter is active. The tree search is run
		// every time.
		if (isFiltered()) {
			updateSignalsView(getTreeSearchPort());
		}

		getLazyTree().doAction(LazyTreeAction.SEARCH,
				new LazyTreeSearchActionArguments(false, false, model, Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));
	}

	@Override
	public void selectionChanged() {
		updateSignalsView(getTreeSearchPort());
	}

	public WaveViewerInstanceSignalsView getSignalsView() {
		return signalsView;
	}

	@Override
	public String getMessageText() {
		// An empty tree shows "no matches" only while filtered; in every other case it shows "no
		// instances".
		if (model != null) {
			if (isFiltered()) {
				return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
			} else {
				return LazyTreeMessageCompositeType.NO_INSTANCES.getMessage();
			}
		}
		return LazyTreeMessageCompositeType.NO_INSTANCES.getMessage();
	}

	@Override
	public WaveDiagramEditor getVcdDiagramEditor() {
		return diagramEditor;
	}

	public void setModel(WaveViewerLeftSignalsPanelModel model) {
		this.model = model;
	}

	@Override
	protected void createCustomContextMenu(IMenuManager manager) {
		// All items are removed, so this panel's context menu stays empty.
		if (manager == null) {
			return;
		}

		// clean the menu before
		manager.removeAll();
	}

	@Override
	public void clean() {
		// Nulling signalsView makes later calls to updateSignalsView return early. The model is
		// cleaned but kept, so getModel can still return it.
		super.clean();

		signalsView = null;
		if (model != null) {
			model.deepClean();
		}
		labelProvider = null;
	}
}
