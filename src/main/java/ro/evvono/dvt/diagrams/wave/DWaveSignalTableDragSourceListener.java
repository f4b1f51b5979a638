package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This class implements the drag and 
 * drop logic that will take place when selecting 
 * one or more signals and dragging them into a
 * WCanvas where they will be added as signals
 * */
public class DWaveSignalTableDragSourceListener implements DragSourceListener {

	private WaveViewerSignalTableView signalsView;
	private WCanvas canvas;
	private List<TreePath> dragSourceTreePaths;
	
	public DWaveSignalTableDragSourceListener(WaveViewerSignalTableView signalsView, WCanvas canvas) {
		this.signalsView = signalsView;
		this.canvas = canvas;
		this.dragSourceTreePaths = null;
	} //end DWaveSignalTableDragSourceListener constructor

	@Override
	public void dragStart(DragSourceEvent event) {
		
		// Paths are captured at drag start because the selection may change before data is
		// requested.
		dragSourceTreePaths = getDragSourcesFromTreeIteratorSelection();
		// A null result (no tree or no multi-selection iterator) cancels the drag; an empty list
		// still lets it start.
		event.doit = (dragSourceTreePaths != null);
		
	} //end dragStart method	
	
	@Override
	public void dragSetData(DragSourceEvent event) {
		
		//fall back to the current selection when no paths were stored at drag start
		if((dragSourceTreePaths == null) || dragSourceTreePaths.isEmpty()){
			dragSourceTreePaths = getDragSourcesFromTreeIteratorSelection();
		}
		
		List<WSignalsTableElement> signalWrappers = DVTVCDUtils.getSignalTableElements(dragSourceTreePaths);
		// Elements are joined with the "%_%" separator, so the drop side must split on the same
		// token.
		event.data = (signalWrappers != null) ? DVTStringUtil.join(signalWrappers, "%_%") : null;
		
	} //end dragSetData method

	@Override
	public void dragFinished(DragSourceEvent event) {
		
		// Only a move changes the signal layout, so copies and cancelled drags skip the refresh.
		if(event.detail == DND.DROP_MOVE){
			//the wave viewer needs to be refreshed after a move
			DVTVCDUtils.refreshWaveViewer(signalsView, canvas);
		}
		
		// Cleared so the next drag reads a fresh selection rather than stale paths.
		dragSourceTreePaths = null;
		
	} //end dragFinished method
	
	/**
	 * Returns the signals selected in the signal table
	 * */
	private List<TreePath> getDragSourcesFromTreeIteratorSelection(){
		
		LazyTree lazyTree = signalsView.getLazyTree();
		if(lazyTree == null){
			return null;
		}
		
		//get the selected paths
		AbstractTreeIterator tempAbstractTreeIterator = lazyTree.getTreeIterator();
		// Only a multiple-selection iterator exposes the selected paths; any other iterator yields
		// null.
		if (!(tempAbstractTreeIterator instanceof MultipleSelectionTreeIterator)) {
			return null;
		}
		MultipleSelectionTreeIterator treeIterator = (MultipleSelectionTreeIterator) tempAbstractTreeIterator;

		return treeIterator.getSelections();
		
	} //end getDragSourcesFromTreeIteratorSelection method

	public WCanvas getCanvas() {
		return canvas;
	}

	/**
	 * Returns the rows being dragged: the rows selected in the signal table
	 * */
	public List<TreeItem> getDragSourceItems() {
		LazyTree lazyTree = signalsView.getLazyTree();
		if (lazyTree == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(Arrays.asList(lazyTree.getTree().getSelection()));
	}
	
}
