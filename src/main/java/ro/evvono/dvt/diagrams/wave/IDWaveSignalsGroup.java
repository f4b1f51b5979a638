package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.TreeSet;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableHierarchialElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;

/**
 * 
 * This interface is implemented by all components on which
 * we can create groups inside the signals table.
 */
public interface IDWaveSignalsGroup {

	/**
	 * Creates a new signals table group or edits an existing 
	 * one with the selected elements.
	 * 
	 * @param selectedElements the signals table elements 
	 * 			that can be added to the group
	 * @return the new created signals table group or null
	 * 			if an error occurred
	 */
	default WSignalsTableGroup createOrEditGroupSignalsAction(TreeSet<WSignalsTableElement> selectedElements) {
		String selectedGroupName = getSelectedGroupName();
		if (selectedGroupName == null) {
			return null;
		}
		WCanvas canvas = getCanvas();
		if (canvas == null) {
			return null;
		}
		WViewport viewport = canvas.getViewport();
		TreeSet<WSignalsTableElement> signalsTableNodes = viewport.getSignalsTableElements();
		if (signalsTableNodes == null) {
			return null;
		}
		WSignalsTableGroup group = DVTVCDUtils.getExistingGroup(selectedGroupName, signalsTableNodes);
		// Only the name "default" creates a group on demand; any other unknown name gives null.
		if (group == null && "default".equals(selectedGroupName)) {
			group = DVTVCDUtils.createNewDefaultGroup(signalsTableNodes, canvas);
		} 
		if (group == null) {
			return null;
		}
		// Replaces the group's children outright with the selection rather than adding to them.
		updateGroupChildElements(group, selectedElements);
		viewport.addSignalsTableNode(group);
		// Table values are refreshed only when a primary cursor exists, since the values are read
		// at the cursor.
		if (viewport.getPrimaryCursor() != null) {
			viewport.renderAndUpdateTableValues();
		}
		return group;
	}
	
	/**
	 * Gives the selected signals table group a new name and 
	 * updates its child elements.
	 * 
	 * @param selectedElements the selected signals table elements 
	 * 			that can be added to the group
	 * @param selectedGroup the selected signals table group
	 * @return the new group name
	 */
	default String renameGroupAction(TreeSet<WSignalsTableElement> selectedElements, WSignalsTableGroup selectedGroup) {
		String newGroupName = getNewGroupName();
		// A null or empty name keeps the old name, but the children are still replaced and the
		// null or empty name is still returned.
		if (newGroupName != null && !newGroupName.isEmpty()) {
			selectedGroup.setName(newGroupName);
		}
		updateGroupChildElements(selectedGroup, selectedElements);
		return newGroupName;
	}
	
	/**
	 * Moves the given signals table elements to the currently selected group.
	 * 
	 * @param elementsToMove the signals table elements to be moved
	 */
	default void moveElementsToDifferentGroup(List<WSignalsTableElement> elementsToMove) {
		String targetGroupName = getSelectedGroupName();
		if (targetGroupName == null) {
			return;
		}
		WCanvas canvas = getCanvas();
		if (canvas == null) {
			return;
		}
		WViewport viewport = canvas.getViewport();
		TreeSet<WSignalsTableElement> signalsTableNodes = viewport.getSignalsTableElements();
		if (signalsTableNodes == null) {
			return;
		}
		WSignalsTableGroup targetGroup = getGroup(targetGroupName, signalsTableNodes);
		moveElementsToGroup(targetGroup, elementsToMove, viewport);
	}

	default void moveElementsToGroup(WSignalsTableGroup targetGroup, List<WSignalsTableElement> elementsToMove, WViewport viewport) {
		if (targetGroup == null) {
			return;
		}
		TreeSet<WSignalsTableElement> targetGroupChildren = targetGroup.getChildElements();
		// Moved elements take ids after the current children, in the order of elementsToMove.
		int nodeOrderId = targetGroupChildren.size();
		for (WSignalsTableElement element : elementsToMove) {
			WSignalsTableGroup elementParentGroup = DVTVCDUtils.getParentGroup(element);
			// Skip ungrouped non-separator elements and elements already in the target group
			if (elementParentGroup == null && !(element instanceof WSignalsTableSeparator)
					|| elementParentGroup != null && targetGroup.getName().equals(elementParentGroup.getName())) {
				continue;
			}
			if (element instanceof ISignalsTableHierarchialElement
					&& ((ISignalsTableHierarchialElement) element).getParent() != null) {
				// Detach the element from its parent, keeping the parent name as a prefix
				ISignalsTableHierarchialElement hierarchicalElement = (ISignalsTableHierarchialElement) element;
				String newElementName = DVTVCDUtils.addParentSignalPrefix(hierarchicalElement);
				// An empty prefix result keeps the element's current name.
				if (!newElementName.isEmpty()) {
					element.setName(newElementName);
				}
				((ISignalsTableHierarchialElement) element).setParent(null);
			} else {
				// Top-level elements are taken out of the viewport table before joining the group,
				// so they are not listed twice.
				viewport.removeSignalsTableElement(element.getTreePath());
			}
			element.setId(nodeOrderId);
			targetGroupChildren.add(element);
			nodeOrderId++;
		}
		TreeSet<WSignalsTableElement> signalsTableNodes = viewport.getSignalsTableElements();
		// The target is re-added to the viewport only if it is not there already.
		if (signalsTableNodes.contains(targetGroup)) {
			return;
		}
		viewport.addSignalsTableNode(targetGroup);
	}
	
	/**
	 * Create a new signals table group with the given name and set it's 
	 * ID in the table. Also updates the IDs of the other signals table 
	 * elements.
	 * 
	 * @param signalsTableElements the signals table elements 
	 * 			from the viewport
	 * @param nodeOrderIDInTable the ID of the new node from the table
	 * @return the new signals table group created or null if an error occurred
	 */
	default WSignalsTableGroup createNewGroup(TreeSet<WSignalsTableElement> signalsTableElements, 
			int nodeOrderIDInTable) {
		WCanvas canvas = getCanvas();
		if (canvas == null) {
			return null;
		}
		String newGroupName = getNewGroupName();
		if (newGroupName == null || newGroupName.isEmpty()) {
			return null;
		}
		// Update the IDs of the other signals table elements
		for (WSignalsTableElement node : signalsTableElements) {
			// Every element at or after the new position shifts down by one to make room, so ids
			// stay unique.
			if (node.getId() < nodeOrderIDInTable) {
				continue;
			}
			node.setId(node.getId() + 1);
		}
		
		// Elements are shifted before the group is added, so the new group alone holds
		// nodeOrderIDInTable.
		WSignalsTableGroup group = new WSignalsTableGroup(nodeOrderIDInTable, newGroupName, null, null);
		WViewport viewport = canvas.getViewport();
		viewport.addSignalsTableNode(group);
		return group;
	}
	
	/**
	 * Create a new signals table group at a certain position 
	 * specified by the user in a dialog.
	 * 
	 * @param position the position where the new group must 
	 * 			be added in the signals table
	 * @return the new signals table group created or null if 
	 * 			an error occurred
	 */
	default WSignalsTableGroup addNewGroupAtPosition(String position) {
		WCanvas canvas = getCanvas();
		if (canvas == null) {
			return null;
		}
		WViewport viewport = canvas.getViewport();
		
		int nodeOrderId = -1;
		// The position string is matched by its prefix; "Before" and "After" take the group name
		// as everything after the first space.
		if(position.startsWith("To top")) {
			nodeOrderId = 0;
		} 
		if(position.startsWith("To bottom")) {
			nodeOrderId = viewport.getSignalsTableSize();
		}
		if (position.startsWith("Before")) {
			String targetGroupName = position.split(" ", 2)[1];
			WSignalsTableGroup targetGroupWrapper = 
					DVTVCDUtils.getExistingGroup(targetGroupName, viewport.getSignalsTableElements());
			// A group name that matches no group gives a null here, and no group is created.
			if (targetGroupWrapper == null) {
				return null;
			}
			nodeOrderId = targetGroupWrapper.getId();
		}
		if (position.startsWith("After")) {
			String targetGroupName = position.split(" ", 2)[1];
			WSignalsTableGroup targetGroupWrapper = 
					DVTVCDUtils.getExistingGroup(targetGroupName, viewport.getSignalsTableElements());
			if (targetGroupWrapper == null) {
				return null;
			}
			nodeOrderId = targetGroupWrapper.getId() + 1;
		}
		
		// Any prefix not listed above leaves -1, and no group is created.
		if (nodeOrderId == -1) {
			return null;
		}
		WSignalsTableGroup newGroup = createNewGroup(viewport.getSignalsTableElements(), nodeOrderId);
		
		return newGroup;
	}
	
	/**
	 * Updates the child elements of a group with the given signals table elements.
	 * 
	 * @param group the signals table group to update
	 * @param selectedElements the signals table elements that can be added 
	 * 			to the group
	 */
	default void updateGroupChildElements(WSignalsTableGroup group, TreeSet<WSignalsTableElement> selectedElements) {
		TreeSet<WSignalsTableElement> childElements = group.getChildElements();
		// Clearing first makes the selection the group's exact child set.
		childElements.clear();
		childElements.addAll(selectedElements);
	}
	
	/**
	 * 
	 * @return the new name given for the new signals table group
	 */
	public String getNewGroupName();
	
	/**
	 * 
	 * @return the name of the signals group that is currently selected
	 * 			to be added in the dialog
	 */
	public String getSelectedGroupName();
	
	/**
	 * 
	 * @return the UI view of the editor that abstracts 
	 * 			everything that is visually 
	 * 			represented in this editor.
	 */
	public WCanvas getCanvas();
	
	/**
	 * Finds a signals table group by its name 
	 * in a list of signals table elements.
	 * 
	 * @param groupName the name of the signals table group to be returned
	 * @param signalsTableElements the list of signals table 
	 * 			elements where to search
	 * @return the WaveSignalsTableGroup having the given name or null
	 */
	public WSignalsTableGroup getGroup(String groupName, TreeSet<WSignalsTableElement> signalsTableElements);
}
