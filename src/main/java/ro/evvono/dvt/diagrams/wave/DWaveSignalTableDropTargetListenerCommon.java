/*
 * Moves wave viewer signal table rows (groups, separators and other elements) when they are
 * dropped on the SWT tree, by changing the order ids of the underlying table elements. drop reads
 * the dragged tree items from the shared drag source listener, maps each item, its target and
 * their parent rows to table elements through their TreePath data, and picks a case from their
 * kinds and parent groups. Each case then edits either the root element set held by the canvas
 * viewport or a group's child set. Subclasses supply the target order id and whether the drop
 * lands above the target, and an id of -1 cancels the drop.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableHierarchialElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;

public abstract class DWaveSignalTableDropTargetListenerCommon extends DropTargetAdapter {

	protected WaveViewerSignalTableView signalsView;
	/**
	 * Source of the dragged items and of the canvas whose viewport holds the root-level element
	 * set; the drop reads both from it.
	 */
	private DWaveSignalTableDragSourceListener dragSourceListener;

	protected DWaveSignalTableDropTargetListenerCommon(WaveViewerSignalTableView pSignalsView, DWaveSignalTableDragSourceListener pDragSourceListener) {
		signalsView = pSignalsView;
		dragSourceListener = pDragSourceListener;
	}

	@Override
	public void drop(DropTargetEvent pEvent) {
		// A drop with no data or not over a tree row is refused: setting detail to DROP_NONE tells
		// SWT that no move took place.
		if ((pEvent.data == null) || (!(pEvent.item instanceof TreeItem))) {
			pEvent.detail = DND.DROP_NONE;
			return;
		}
		List<TreeItem> sources = dragSourceListener.getDragSourceItems();
		List<WSignalsTableElement> sourceWrappers = getItemTableSignalWrappers(sources);
		// Null here means the drag source reported no items.
		if (sourceWrappers == null) {
			pEvent.detail = DND.DROP_NONE;
			return;
		}
		// If any dragged element is a group, the loop below moves only groups and leaves the other
		// selected items where they are.
		boolean isGroupSelected = false;
		for (int i = 0; i < sourceWrappers.size(); i++) {
			if (sourceWrappers.get(i) instanceof WSignalsTableGroup) {
				isGroupSelected = true;
				break;
			}
		}
		// Each source item is paired with the wrapper at the same index of the wrapper list.
		for (int i = sources.size() - 1; i >= 0; i--) {
			TreeItem source = sources.get(i);
			WSignalsTableElement sourceWrapper = sourceWrappers.get(i);
			// Elements that report themselves as child elements are not moved on their own.
			if ((sourceWrapper instanceof ISignalsTableHierarchialElement) && ((ISignalsTableHierarchialElement) sourceWrapper).isChildElement()) {
				continue;
			}
			if ((isGroupSelected) && (!(sourceWrapper instanceof WSignalsTableGroup))) {
				continue;
			}
			TreeItem sourceParentGroup = source.getParentItem();
			WSignalsTableElement sourceParentGroupWrapper = getItemTableSignalWrapper(sourceParentGroup);
			// The target is raised to the ancestor that sits directly under a group or at the
			// root, so a drop onto a nested row acts on its top-level row.
			TreeItem target = getFirstLevelTreeItem((TreeItem) pEvent.item);
			WSignalsTableElement targetWrapper = getItemTableSignalWrapper(target);
			TreeItem targetParentGroup = target.getParentItem();
			WSignalsTableElement targetParentGroupWrapper = getItemTableSignalWrapper(targetParentGroup);
			// A group dropped onto a row inside a group is reordered in the root set (null
			// parent), and the method returns after this first group, so at most one group moves
			// per drop in this case.
			if ((sourceWrapper instanceof WSignalsTableGroup) && (targetParentGroupWrapper instanceof WSignalsTableGroup)) {
				// case: group 1 > group 2 - swap order inside same group level
				int updatedSourceNodeOrderId = getUpdatedSourceElementId(sourceWrapper, targetParentGroupWrapper, targetParentGroup, pEvent);
				if (updatedSourceNodeOrderId == -1) {
					pEvent.detail = DND.DROP_NONE;
					return;
				}
				boolean isSuccessful = dragAndDropInsideGroup(sourceWrapper, null, updatedSourceNodeOrderId);
				if (!isSuccessful) {
					pEvent.detail = DND.DROP_NONE;
				}
				return;
			} else if ((sourceWrapper instanceof WSignalsTableSeparator) && (targetWrapper instanceof WSignalsTableGroup) && (!isInsertedAboveTargetWrapper(target, pEvent))) {
				int updatedSourceNodeOrderId = 0;
				if (sourceParentGroupWrapper != null) {
					// case 2: separator 2 > group 1 - drop separator from a group inside a group
					dragAndDropBetweenGroups(sourceWrapper, sourceParentGroupWrapper, targetWrapper, updatedSourceNodeOrderId);
				} else {
					// case 2: separator 1 > group 1 - drop separator from root group inside a group
					dragAndDropInsideGroupFromOutsideGroup(sourceWrapper, targetWrapper, updatedSourceNodeOrderId);
				}
			} else if (((sourceWrapper instanceof WSignalsTableGroup) || (sourceWrapper instanceof WSignalsTableSeparator))
					&& ((targetWrapper instanceof WSignalsTableGroup) || (targetWrapper instanceof WSignalsTableSeparator))
					&& (sourceWrapper != targetWrapper)
					&& (sourceParentGroup == null) 
					&& (targetParentGroup == null)
					) {
				// case 2: group 1 > separator 1 - swap order inside same group level
				int updatedSourceNodeOrderId = getUpdatedSourceElementId(sourceWrapper, targetWrapper, target, pEvent);
				if (updatedSourceNodeOrderId == -1) {
					pEvent.detail = DND.DROP_NONE;
					return;
				}
				// Reorders two different top-level groups or separators within the root set.
				boolean isSuccessful = dragAndDropInsideGroup(sourceWrapper, null, updatedSourceNodeOrderId);
				if (!isSuccessful) {
					pEvent.detail = DND.DROP_NONE;
				}
			} else if ((sourceWrapper instanceof WSignalsTableSeparator) && (sourceParentGroupWrapper instanceof WSignalsTableGroup)
					&& ((targetWrapper instanceof WSignalsTableGroup) || (targetWrapper instanceof WSignalsTableSeparator)) && (targetParentGroup == null)) {
				// case: separator 2 > separator 1 - drop separator from a group outside group
				int updatedSourceNodeOrderId = getUpdatedSourceElementId(sourceWrapper, targetWrapper, target, pEvent);
				if (updatedSourceNodeOrderId == -1) {
					pEvent.detail = DND.DROP_NONE;
					return;
				}
				// The separator leaves its group: it is removed from the group's set and added to
				// the root set with the computed id.
				dragAndDropOutsideGroupFromInsideGroup(sourceWrapper, sourceParentGroupWrapper, updatedSourceNodeOrderId);
			} else if ((sourceWrapper != null) && (sourceParentGroupWrapper instanceof WSignalsTableGroup) && (targetWrapper != null)
					&& (sourceParentGroupWrapper == targetWrapper)) {
				// case: separator 1 of group 1 > group 1
				boolean isSuccessful = dragAndDropInsideGroup(sourceWrapper, sourceParentGroupWrapper, 0);
				if (!isSuccessful) {
					pEvent.detail = DND.DROP_NONE;
					return;
				}
			} else if ((sourceWrapper != null) && (sourceParentGroupWrapper instanceof WSignalsTableGroup) && (targetWrapper instanceof WSignalsTableGroup)
					&& (sourceParentGroupWrapper != targetWrapper)) {
				// case: separator 2 of group 2 > group 1
				int updatedSourceNodeOrderId = 0;
				// Dropping a group member onto another group's row puts it at id 0 there, after
				// every child of that group is bumped up by one.
				dragAndDropBetweenGroups(sourceWrapper, sourceParentGroupWrapper, targetWrapper, updatedSourceNodeOrderId);
			} else if ((sourceWrapper != null) && (sourceParentGroupWrapper instanceof WSignalsTableGroup) && (targetWrapper != null)
					&& (sourceParentGroupWrapper == targetParentGroupWrapper)) {
				// case: separator 2 of group 1 > separator 1 of group 1
				int updatedSourceNodeOrderId = getUpdatedSourceElementId(sourceWrapper, targetWrapper, target, pEvent);
				if (updatedSourceNodeOrderId == -1) {
					pEvent.detail = DND.DROP_NONE;
					return;
				}
				// Reorders the source among the siblings of its own group.
				boolean isSuccessful = dragAndDropInsideGroup(sourceWrapper, sourceParentGroupWrapper, updatedSourceNodeOrderId);
				if (!isSuccessful) {
					pEvent.detail = DND.DROP_NONE;
				}
			} else if ((sourceWrapper != null) && (sourceParentGroupWrapper instanceof WSignalsTableGroup) && (targetWrapper != null)
					&& (targetParentGroupWrapper instanceof WSignalsTableGroup) && (sourceParentGroupWrapper != targetParentGroupWrapper)) {
				// case: separator 2 of group 2 > separator 1 of group 1
				int updatedSourceNodeOrderId = getUpdatedSourceElementId(sourceWrapper, targetWrapper, target, pEvent);
				if (updatedSourceNodeOrderId == -1) {
					pEvent.detail = DND.DROP_NONE;
					return;
				}
				// Moves the source into the target row's group at the computed id.
				dragAndDropBetweenGroups(sourceWrapper, sourceParentGroupWrapper, targetParentGroupWrapper, updatedSourceNodeOrderId);
			} else if ((sourceWrapper instanceof WSignalsTableSeparator) && (targetWrapper != null) && (targetParentGroupWrapper instanceof WSignalsTableGroup)
					&& (sourceParentGroupWrapper != targetParentGroupWrapper)) {
				// case: separator 2 > separator 1 of group 1 - drop separator from root group inside a group
				int updatedSourceNodeOrderId = getUpdatedSourceElementId(sourceWrapper, targetWrapper, target, pEvent);
				if (updatedSourceNodeOrderId == -1) {
					pEvent.detail = DND.DROP_NONE;
					return;
				}
				// Moves a root-level separator into the target row's group at the computed id.
				dragAndDropInsideGroupFromOutsideGroup(sourceWrapper, targetParentGroupWrapper, updatedSourceNodeOrderId);
			}
		}
	}

	/**
	 * Returns the item itself when its parent is a group, has no TreePath data, or does not exist.
	 * Example: for an item whose parent has a non-group wrapper and whose grandparent is a group,
	 * the loop runs once and returns the parent.
	 */
	public TreeItem getFirstLevelTreeItem(TreeItem pTreeItem) {
		TreeItem result = pTreeItem;
		TreeItem parentItem = pTreeItem.getParentItem();
		WSignalsTableElement parentTableElement = getItemTableSignalWrapper(parentItem);
		while (parentTableElement != null && !(parentTableElement instanceof WSignalsTableGroup)) {
			result = parentItem;
			parentItem = result.getParentItem();
			parentTableElement = getItemTableSignalWrapper(parentItem);
		}
		return result;
	}

	/**
	 * Resolves a tree row to its table element through the TreePath stored as the item's data;
	 * null for a null item or for any other data.
	 */
	public WSignalsTableElement getItemTableSignalWrapper(TreeItem pItem) {
		if (pItem == null) {
			return null;
		}
		Object itemData = pItem.getData();
		if (!(itemData instanceof TreePath)) {
			return null;
		}
		TreePath treePath = (TreePath) itemData;
		WSignalsTableElement result = DVTVCDUtils.getSignalsTableElement(treePath);
		return result;
	}

	/**
	 * Items whose data is not a TreePath are skipped, so the result can be shorter than the input;
	 * null for null or empty input.
	 */
	public List<WSignalsTableElement> getItemTableSignalWrappers(List<TreeItem> pItems) {
		if ((pItems == null) || (pItems.isEmpty())) {
			return null;
		}
		List<WSignalsTableElement> result = new ArrayList<WSignalsTableElement>();
		for (TreeItem item : pItems) {
			Object itemData = item.getData();
			if (!(itemData instanceof TreePath)) {
				continue;
			}
			TreePath treePath = (TreePath) itemData;
			WSignalsTableElement tableElement = DVTVCDUtils.getSignalsTableElement(treePath);
			result.add(tableElement);
		}
		return result;
	}

	/**
	 * Implementations return the order id the source should take, or -1 to reject the drop.
	 */
	protected abstract int getUpdatedSourceElementId(WSignalsTableElement pSourceWrapper, WSignalsTableElement pTargetParentElement, TreeItem pTarget, DropTargetEvent pDropEvent);

	/**
	 * Implementations return true when the drop point lies above the target row.
	 */
	protected abstract boolean isInsertedAboveTargetWrapper(TreeItem pTarget, DropTargetEvent pDropEvent);

	/**
	 * A null parent means the source lives at root level, whose elements come from the canvas
	 * viewport. Returns false and changes nothing when the id would stay the same, no canvas
	 * exists, or the sibling set is empty; otherwise it picks the direction and renumbers.
	 */
	private boolean dragAndDropInsideGroup(WSignalsTableElement pSourceWrapper, WSignalsTableElement pSourceParentGroupWrapper, int pUpdatedSourceNodeOrderId) {
		int originalSourceNodeOrderId = pSourceWrapper.getId();
		if (originalSourceNodeOrderId == pUpdatedSourceNodeOrderId) {
			return false;
		}
		TreeSet<WSignalsTableElement> childrenWrappers = null;
		if (pSourceParentGroupWrapper == null) {
			WCanvas canvas = dragSourceListener.getCanvas();
			if (canvas == null) {
				return false;
			}
			WViewport viewport = canvas.getViewport();
			childrenWrappers = viewport.getSignalsTableElements();
		} else {
			childrenWrappers = ((WSignalsTableGroup) pSourceParentGroupWrapper).getChildElements();
		}
		if ((childrenWrappers == null) || (childrenWrappers.isEmpty())) {
			return false;
		}
		if (originalSourceNodeOrderId < pUpdatedSourceNodeOrderId) {
			// order id increased: source moves down
			dragAndDropInsideGroupMoveSourceDown(pSourceWrapper, childrenWrappers, originalSourceNodeOrderId, pUpdatedSourceNodeOrderId);
		} else {
			// order id decreased: source moves up
			dragAndDropInsideGroupMoveSourceUp(pSourceWrapper, childrenWrappers, originalSourceNodeOrderId, pUpdatedSourceNodeOrderId);
		}
		return true;
	}

	/**
	 * Elements between the old and new ids move up one slot to close the gap, and the source takes
	 * the id just below the requested one. Example with ids 0 to 4, source 1 and requested 4: the
	 * source is removed, ids 2 and 3 become 1 and 2, the loop stops at 4, and the source is added
	 * back as 3, right above the old element 4.
	 */
	private void dragAndDropInsideGroupMoveSourceDown(WSignalsTableElement pSourceWrapper, TreeSet<WSignalsTableElement> pChildrenWrappers, int pOriginalSourceNodeOrderId,
			int pUpdatedSourceNodeOrderId) {
		Iterator<WSignalsTableElement> childrenIterator = pChildrenWrappers.iterator();
		while (childrenIterator.hasNext()) {
			WSignalsTableElement child = childrenIterator.next();
			int childNodeOrderId = child.getId();
			if (childNodeOrderId == pOriginalSourceNodeOrderId) {
				// The source is taken out of the set before its id changes and added back
				// afterwards, so the set never holds it while it is being renumbered.
				childrenIterator.remove();
			} else if ((childNodeOrderId > pOriginalSourceNodeOrderId) && (childNodeOrderId < pUpdatedSourceNodeOrderId)) {
				child.setId(childNodeOrderId - 1);
			} else if (childNodeOrderId >= pUpdatedSourceNodeOrderId) {
				// Stops at the first child at or beyond the requested id, so later children keep
				// their ids.
				break;
			}
		}
		// The decrement places the source just above the element that held the requested id, since
		// every element in between moved up by one.
		pUpdatedSourceNodeOrderId--;
		pSourceWrapper.setId(pUpdatedSourceNodeOrderId);
		pChildrenWrappers.add(pSourceWrapper);
	}

	/**
	 * Example with ids 0 to 4, source 3 and requested 1: id 0 is skipped, ids 1 and 2 become 2 and
	 * 3, the loop then meets the source (still id 3) and removes it, and the source is added back
	 * as 1.
	 */
	private void dragAndDropInsideGroupMoveSourceUp(WSignalsTableElement pSourceWrapper, TreeSet<WSignalsTableElement> pChildrenWrappers, int pOriginalSourceNodeOrderId,
			int pUpdatedSourceNodeOrderId) {
		Iterator<WSignalsTableElement> childrenIterator = pChildrenWrappers.iterator();
		while (childrenIterator.hasNext()) {
			WSignalsTableElement child = childrenIterator.next();
			int childNodeOrderId = child.getId();
			if (childNodeOrderId < pUpdatedSourceNodeOrderId) {
				continue;
			} else if ((childNodeOrderId >= pUpdatedSourceNodeOrderId) && (childNodeOrderId < pOriginalSourceNodeOrderId)) {
				child.setId(childNodeOrderId + 1);
			} else if (childNodeOrderId == pOriginalSourceNodeOrderId) {
				childrenIterator.remove();
				// Nothing after the source's old position changes, so the loop ends here.
				break;
			}
		}
		pSourceWrapper.setId(pUpdatedSourceNodeOrderId);
		pChildrenWrappers.add(pSourceWrapper);
	}

	/**
	 * Removes the source from its old group by id through DVTVCDUtils, then shifts every child of
	 * the target group whose id is at or above the requested one up by one, which frees that id
	 * before the source is inserted. Ids left behind in the old group are not renumbered here.
	 */
	private void dragAndDropBetweenGroups(WSignalsTableElement pSourceWrapper, WSignalsTableElement pSourceParentGroupWrapper, WSignalsTableElement pTargetParentGroupWrapper,
			int pUpdatedSourceNodeOrderId) {
		TreeSet<WSignalsTableElement> childrenWrappers = ((WSignalsTableGroup) pSourceParentGroupWrapper).getChildElements();
		int sourceNodeOrderId = pSourceWrapper.getId();
		DVTVCDUtils.removeSignalsTableElement(childrenWrappers, sourceNodeOrderId);
		childrenWrappers = ((WSignalsTableGroup) pTargetParentGroupWrapper).getChildElements();
		Iterator<WSignalsTableElement> childrenIterator = childrenWrappers.iterator();
		while (childrenIterator.hasNext()) {
			WSignalsTableElement child = childrenIterator.next();
			int childNodeOrderId = child.getId();
			if (childNodeOrderId < pUpdatedSourceNodeOrderId) {
				continue;
			}
			child.setId(childNodeOrderId + 1);
		}
		pSourceWrapper.setId(pUpdatedSourceNodeOrderId);
		childrenWrappers.add(pSourceWrapper);
	}

	/**
	 * Takes the source out of the viewport's root set by id and adds it to the target group's
	 * children with the requested id through DVTVCDUtils; does nothing without a canvas or with an
	 * empty root set.
	 */
	private void dragAndDropInsideGroupFromOutsideGroup(WSignalsTableElement pSourceWrapper, WSignalsTableElement pTargetParentGroupWrapper, int pUpdatedSourceNodeOrderId) {
		WCanvas canvas = dragSourceListener.getCanvas();
		if (canvas == null) {
			return;
		}
		WViewport viewport = canvas.getViewport();
		TreeSet<WSignalsTableElement> childrenWrappers = viewport.getSignalsTableElements();
		if ((childrenWrappers == null) || (childrenWrappers.isEmpty())) {
			return;
		}
		int sourceNodeOrderId = pSourceWrapper.getId();
		DVTVCDUtils.removeSignalsTableElement(childrenWrappers, sourceNodeOrderId);
		TreeSet<WSignalsTableElement> targetChildren = ((WSignalsTableGroup) pTargetParentGroupWrapper).getChildElements();
		pSourceWrapper.setId(pUpdatedSourceNodeOrderId);
		DVTVCDUtils.addSignalsTableElement(targetChildren, pSourceWrapper);
	}

	/**
	 * Takes the source out of its group's set by id and adds it to the viewport's root set with
	 * the requested id; returns early without a canvas or with an empty group set.
	 */
	private void dragAndDropOutsideGroupFromInsideGroup(WSignalsTableElement pSourceWrapper, WSignalsTableElement pSourceParentGroupWrapper, int pUpdatedSourceNodeOrderId) {
		WCanvas canvas = dragSourceListener.getCanvas();
		if (canvas == null) {
			return;
		}
		TreeSet<WSignalsTableElement> childrenWrappers = ((WSignalsTableGroup) pSourceParentGroupWrapper).getChildElements();
		if ((childrenWrappers == null) || (childrenWrappers.isEmpty())) {
			return;
		}
		int sourceNodeOrderId = pSourceWrapper.getId();
		DVTVCDUtils.removeSignalsTableElement(childrenWrappers, sourceNodeOrderId);
		WViewport viewport = canvas.getViewport();
		TreeSet<WSignalsTableElement> rootChildrenWrappers = viewport.getSignalsTableElements();
		if ((rootChildrenWrappers == null) || (rootChildrenWrappers.isEmpty())) {
			return;
		}
		pSourceWrapper.setId(pUpdatedSourceNodeOrderId);
		DVTVCDUtils.addSignalsTableElement(rootChildrenWrappers, pSourceWrapper);
	}

}
