/*
 * Holds what a call hierarchy contributor returns for the view: the element wrappers to show, a
 * label string, and whether any roots were hidden by GUI filters. Only that flag can change after
 * construction, through its setter.
 */
package ro.evvono.dvt.ui.views.callhierarchy;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class CallHierarchyViewInput {
	
	private List<IDVTElementWrapper> fElements;
	
	private boolean fHasGUIFilteredRoots;
	
	private final String fBulkDataInfo;
	
	public CallHierarchyViewInput(boolean fHasGUIFilteredMembers,List<IDVTElementWrapper> elements, String bulkDataInfo) {
		this.fHasGUIFilteredRoots = fHasGUIFilteredMembers;

		this.fElements = elements;
		this.fBulkDataInfo = bulkDataInfo;
	}
	
	public List<IDVTElementWrapper> getElements() {
		return fElements;
	}
	
	public boolean getHasGUIFilteredRoots() {
		return fHasGUIFilteredRoots;
	}

	public void setHasGUIFilteredRoots(boolean hasGUIFilteredRoots) {
		this.fHasGUIFilteredRoots = hasGUIFilteredRoots;
	}
	
	public String getLabelInfo() {
		return fBulkDataInfo;
	}

}
