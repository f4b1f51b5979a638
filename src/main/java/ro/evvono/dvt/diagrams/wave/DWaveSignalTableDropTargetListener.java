package ro.evvono.dvt.diagrams.wave;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetMultipleSelectionActionArguments;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * Used for obtaining a drop operation result in the 
 * signal table views
 * */
public class DWaveSignalTableDropTargetListener extends DWaveSignalTableDropTargetListenerCommon {
	
	public DWaveSignalTableDropTargetListener(WaveViewerSignalTableView signalsView, DWaveSignalTableDragSourceListener dragSourceListener) {
		super(signalsView, dragSourceListener);
	} //end DWaveSignalTableDropTargetListener constructor

	/**
	* This method is responsible with the drag effects that occur when 
	* a drag effect is present and moves from one tree item to another
	* */
	@Override
	public void dragOver(DropTargetEvent event) {
		
		Tree tree = signalsView.getLazyTree().getTree();		
		// Scroll and expand feedback always apply; insert markers are added only near an item's
		// edges.
		event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
		
		if (event.item != null) {
			TreeItem item = (TreeItem) event.item;
			Point pt = event.display.map(null, tree, event.x, event.y);
			Rectangle bounds = item.getBounds();
			
			//check if the dragged object is in the upper or lower third 
			//of the bounds of an item
			if (pt.y < bounds.y + bounds.height / 3) {
				//upper third - insert above the target
				event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
			} else if (pt.y > bounds.y + 2 * bounds.height / 3) {
				//lower third - will insert the item below the target
				event.feedback |= DND.FEEDBACK_INSERT_AFTER;
			}
		} //end event.item not null if
	} //end dragOver method
	
	@Override
	protected int getUpdatedSourceElementId(
			WSignalsTableElement sourceElement, WSignalsTableElement targetElement,
			TreeItem targetTreeItem, DropTargetEvent dropEvent) {
		int sourceElementId = sourceElement.getId();
		int targetElementId = targetElement.getId();
		
		// An id of -1 on either side means no position can be computed, and -1 is returned to
		// signal that.
		if(sourceElementId == -1 || targetElementId == -1){
			return -1;
		}
		
		Tree tree = signalsView.getLazyTree().getTree();
		Point pt = dropEvent.display.map(null, tree, dropEvent.x, dropEvent.y);
		Rectangle bounds = targetTreeItem.getBounds();

		int updatedSourceElementId = -1;
		// The drop decision splits the row at half height, unlike the thirds used for drag
		// feedback; on a 30-pixel row at y=0, y=14 yields the target id and y=15 yields target id
		// + 1.
		if (pt.y < bounds.y + bounds.height / 2) {
			//insert above the target
			updatedSourceElementId = targetElementId;
		} else if (pt.y >= bounds.y + bounds.height / 2) {
			//the item needs to be inserted below the target
			updatedSourceElementId  = targetElementId + 1;
		}
		
		return updatedSourceElementId;
	} //end getUpdatedSourceElementId method
	
	/**
	 * Intentionally empty; this view needs no index offset.
	 */
	protected void setIndexOffset(int indexOffset){
	} //end setIndexOffset method
	
	
	/**
	 * Returns whether the item is inserted above or below the target wrapper
	 * */
	@Override
	protected boolean isInsertedAboveTargetWrapper(TreeItem targetTreeItem, DropTargetEvent dropEvent){
		
		// With no target item the drop is treated as going below.
		if(targetTreeItem == null){
			return false;
		}
		
		Tree tree = signalsView.getLazyTree().getTree();
		Point pt = dropEvent.display.map(null, tree, dropEvent.x, dropEvent.y);
		Rectangle bounds = targetTreeItem.getBounds();
				
		if(pt.y < bounds.y + bounds.height / 2){
			return true;
		}
		return false;
		
	} //end isInsertedAboveTargetWrapper method

	/**
	 * Sets the new selection after move operation is finished
	 * */
	protected void setNewSelection(List<TreePath> newSelection){
		
		if(newSelection == null || newSelection.isEmpty()){
			return;
		}
		
		LazyTree lazyTree = signalsView.getLazyTree();
		MultipleSelectionTreeIterator treeIterator = (MultipleSelectionTreeIterator) lazyTree.getTreeIterator();
		// set current selection 
		treeIterator.setLastSelection(newSelection.get(0));
		treeIterator.setSelections(newSelection);
		
		// The tree widget is updated separately so its visible selection follows the iterator.
		lazyTree.doAction(LazyTreeAction.SET_MULTIPLE_SELECTION, new LazyTreeSetMultipleSelectionActionArguments(newSelection, null));
		
	} //end setNewSelection method

	/**
	 * Gets the children TreeItems of a parent TreeItem
	 * */
	protected TreeItem[] getTreeItemChildren(TreeItem item) {
		return item.getItems();
	} //end getTreeItemChildren method
	
}
