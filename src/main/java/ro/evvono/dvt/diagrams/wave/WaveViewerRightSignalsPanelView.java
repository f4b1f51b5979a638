/*
 * Shows the right-hand list of signals chosen in the signals dialogs as a lazy tree with a text
 * filter and multi-row selection. createViewSpecificPartControl must run before update, because
 * update does nothing until the lazy tree exists. The panel model is created on the first update
 * and refilled on each later one. The filter, range-selection and message callbacks all read that
 * model, and the selection methods return empty lists while it is null.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTMultipleSelectionLazyView;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyViewSliderPosition;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionEventHandler;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * It is the view for the right signals panel
 * 
 *
 */
public class WaveViewerRightSignalsPanelView extends WaveViewerSignalsPanelView implements IDVTMultipleSelectionLazyView {

	private WaveViewerRightSignalsPanelModel model;
	/**
	 * Created with the view, so the tree and getLabelProvider return the same instance.
	 */
	private WaveViewerRightSignalsPanelLabelProvider labelProvider = new WaveViewerRightSignalsPanelLabelProvider();
	
	public WaveViewerRightSignalsPanelView(WaveDiagramEditor diagramEditor) {
		super(diagramEditor);
	}

	@Override
	protected void createViewSpecificPartControl(Composite parent) {
		this.controlParent = parent;
		
		sashChildTree = new Composite(controlParent, SWT.NONE);
		sashChildTree.setLayout(DVTLazyViewUtils.LAYOUT);
		sashChildTree.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL));
		Text filterText = createNewTextFilter(sashChildTree);
		if (filterText != null) {
			filterText.setMessage("Filter by: hierarchical name");
		}
		// The same default-filter id is passed to the tree's key listener below, tying key
		// handling to the filter the tree searches with.
		TextFilterObject filter = getTextFilterObject("default-filter"); //$NON-NLS-1$
		LazyTree lazyTree = new LazyTree(this, LazyViewSliderPosition.LEFT);
		lazyTree.setLabelProvider(labelProvider, false);
		lazyTree.setSearchBar(filter);
		lazyTree.install(sashChildTree);
		this.setLazyTree(lazyTree);

		Tree tree = lazyTree.getTree();
		tree.setHeaderVisible(false);
		tree.addKeyListener(getKeyListener("default-filter", "default-tree")); //$NON-NLS-1$ //$NON-NLS-2$
		// Both listeners come from one handler built on this view, which implements the
		// multiple-selection interface that handler takes.
		MultipleSelectionEventHandler eventHandler = new MultipleSelectionEventHandler(this);
		tree.addKeyListener(eventHandler.createKeySelectionListener());
		tree.addSelectionListener(eventHandler.createSelectionListener());

	}

	/**
	 * Update the view
	 *  
	 * @param signalsTableElements - the table elements used to init the content
	 */
	public void update(TreeSet<WSignalsTableElement> signalsTableElements) {
		LazyTree lazyTree = getLazyTree();
		// Returns silently if the controls are not built yet, so elements passed before then are
		// not kept.
		if (lazyTree == null)
			return;
		if (model == null) {
			// The constructor already receives the elements and the setter below repeats them; on
			// later calls only the setter runs, reusing the one model.
			model = new WaveViewerRightSignalsPanelModel(diagramEditor, signalsTableElements);
		}
		model.setSignalsTableElements(signalsTableElements);
		// Asks the lazy tree to redraw from the refilled model.
		lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, new LazyTreeUpdateViewActionArguments(this, model, false, false, true, Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		// Ignores the requested class and always returns the single panel model, which is null
		// before the first update.
		return model;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		// Runs the search over the current model each time the filter text changes; the lazy tree
		// must already exist here.
		getLazyTree().doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(true, true, model, Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.LAZY_WAVE_VIEW_SELECTED_SIGNALS_PANEL;
	}


	/**
	 * Return the tree paths of the table signals between the two given signals
	 */
	@Override
	public List<TreePath> getSignalsTableTreePathsInBetween(WSignalsTableElement signal1, WSignalsTableElement signal2) {
		if (model == null) { 
			return Collections.emptyList();
		}
		return model.getSignalsTreePathsInBetween(signal1, signal2);
	}
	
	@Override
	/**
	 * Return the list of all table signals from the right panel
	 */
	public List<TreePath> getAllSignalsTableTreePaths() {
		if (model == null) { 
			return Collections.emptyList();
		}
		return model.getAllSignalsTreePaths();
	}

	@Override
	public String getMessageText() {
		// With no model or no active filter, the placeholder about where selected signals will
		// appear is shown; only a filtered model shows the no-matches text.
		if (model == null || !isFiltered()) {
			return LazyTreeMessageCompositeType.SELECTED_SIGNALS_WILL_BE_ADDED_HERE.getMessage();

		} else if (isFiltered()) {
			return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
		}
		return LazyTreeMessageCompositeType.SELECTED_SIGNALS_WILL_BE_ADDED_HERE.getMessage();
	}
}
