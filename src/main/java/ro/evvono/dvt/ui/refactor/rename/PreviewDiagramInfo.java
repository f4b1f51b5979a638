/*
 * Collects preview entries for a port or signal rename, one PreviewDiagramInstanceInfo per
 * instance or module. It also keeps the user's options: depth, matching names, and whether to
 * rename in parent and sub instances. addPreViewDiagramInstanceInfo merges repeated reports for
 * the same instance into one entry, and a conflicting report replaces a non-conflicting one. Port
 * reports on design elements are kept only for the first initial design instance, or for that
 * instance's entity when it is a VHDL architecture. updateUserInput changes only the options and
 * leaves existing entries as they are.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.search.PortSignalEnum;

/**
 * Identifies the instances of the current module/interface for which the renaming will be done on a given casse.
 * It will store the instances together with the renamed ports, or the BFM whose name shall be changed.
 * 
 *
 */
public class PreviewDiagramInfo {

	private String fNewName;
	/**
	 * Keyed by instance; each key holds one merged entry.
	 */
	private Map<IRfNamedElement, PreviewDiagramInstanceInfo> fPreviewDiagramInstanceInfos;
	private int fRenameDepth;
	private boolean fMatchingNames;
	private boolean fRenameInParentInstances;
	private boolean fRenameInSubInstances;
	/**
	 * Only its first element is consulted, as the reference instance when filtering port reports.
	 */
	private List<IRfNamedElement> fInitialDesignInstance;
	/**
	 * Returned by getRenamedPortOrSignal.
	 */
	private IRfNamedElement fStartingElement;

	public PreviewDiagramInfo(String newName, int renameDepth, boolean matchingNames, boolean renameInParentInstances, boolean renameInSubInstances,
			List<IRfNamedElement> designInstances, IRfNamedElement startingElement) {
		this.fNewName = newName;
		this.fPreviewDiagramInstanceInfos = new HashMap<IRfNamedElement, PreviewDiagramInstanceInfo>();
		this.fRenameDepth = renameDepth;
		this.fMatchingNames = matchingNames;
		this.fRenameInParentInstances = renameInParentInstances;
		this.fRenameInSubInstances = renameInSubInstances;
		this.fInitialDesignInstance = designInstances;
		this.fStartingElement = startingElement;
	}

	public void addPreViewDiagramInstanceInfo(IRfNamedElement instance, IRfNamedElement modifiedField,
			boolean isDummyField, boolean shouldBeRenamed, boolean isSideEffect, RenameConflictType conflictType, boolean isInitialElement,
			HidOperator portConnection) {
		if (instance == null) {
			return;
		}

		// The filter applies only when a design element is reported with a field that
		// RfSearchUtils classifies as a port.
		if (instance instanceof IRfDesignElement &&
				modifiedField != null && RfSearchUtils.getPortOrSignalEnum(modifiedField, modifiedField.getRfProject().getProject()) == PortSignalEnum.PORT_MATCH) {
			// The list must be non-empty whenever a port report reaches this point.
			IRfNamedElement firstDesignInstance = this.fInitialDesignInstance.get(0);

			if (firstDesignInstance instanceof IRfDesignElement && firstDesignInstance instanceof IRfBlockElement &&
					((IRfDesignElement) firstDesignInstance).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				// For an architecture of entity E, reports for E are kept and reports for any
				// other design element are dropped.
				if (instance.equals(((IRfBlockElement) firstDesignInstance).getEntity()) == false) {
					return;
				}
			} else if (instance.equals(firstDesignInstance) == false) {
				return;
			}
		}

		PreviewDiagramInstanceInfo previewInfo = fPreviewDiagramInstanceInfos.get(instance);
		// A new entry is made when none exists, or when the existing one is not a conflict and
		// this report is. Replacing an entry drops the ports and connections gathered so far.
		// Example: a non-conflict report with port p followed by a DUPLICATE_CONFLICT report with
		// port q leaves only q.
		if (previewInfo == null ||
				(isConflict(previewInfo.getRenameConflict()) == false && isConflict(conflictType))) {
			previewInfo = new PreviewDiagramInstanceInfo(instance, shouldBeRenamed, conflictType, isInitialElement);
			if (modifiedField != null) {
				previewInfo.addPort(modifiedField, isDummyField);
			}
			
			if (portConnection != null) {
				previewInfo.addPortConnections(portConnection);
			}
			
			if (isSideEffect) {
				previewInfo.setSideEffect();
			}
			
			fPreviewDiagramInstanceInfos.put(instance, previewInfo);
		} else {
			// Merging keeps the existing conflict type and initial flag, and only adds ports and
			// connections.
			if (modifiedField != null) {
				previewInfo.addPort(modifiedField, isDummyField);
			}
			
			if (portConnection != null) {
				previewInfo.addPortConnections(portConnection);
			}
			
			// A normal report can only raise the rename flag.
			if (shouldBeRenamed == true) {
				previewInfo.setShouldBeRenamed(true);
			}

			if (isSideEffect == true) {
				previewInfo.setSideEffect();
				// A side-effect report sets the rename flag to its own value, so it can also lower
				// it.
				previewInfo.setShouldBeRenamed(shouldBeRenamed);
			}
		}
	}

	public String getNewName() {
		// An unset name is reported as an empty string.
		if (this.fNewName != null) {
			return this.fNewName;
		}
		return "";
	}

	public void setNewName(String newName) {
		this.fNewName = newName;
	}

	public Map<IRfNamedElement, PreviewDiagramInstanceInfo> getPreviewDiagramInstanceInfos() {
		// Returns the live map, so callers can change the stored entries.
		return this.fPreviewDiagramInstanceInfos;
	}

	public int getRenameDepth() {
		return this.fRenameDepth;
	}

	public boolean getMatchingNames() {
		return this.fMatchingNames;
	}

	public boolean isRenameInParentInstances() {
		return fRenameInParentInstances;
	}

	public boolean isRenameInSubInstances() {
		return fRenameInSubInstances;
	}

	public List<IRfNamedElement> getInitialDesignInstance() {
		return this.fInitialDesignInstance;
	}

	public IRfNamedElement getRenamedPortOrSignal() {
		return this.fStartingElement;
	}

	private boolean isConflict(RenameConflictType conflictType) {
		// Only these two types count as conflicts; null and every other type do not.
		if (conflictType == RenameConflictType.AMBIGUITY_CONFLICT ||
				conflictType == RenameConflictType.DUPLICATE_CONFLICT) {
			return true;
		}
		return false;
	}

	public void updateUserInput(int renameDepth, boolean matchingNames, boolean renameInParentInstances, boolean renameInSubInstances) {
		this.fRenameDepth = renameDepth;
		this.fMatchingNames = matchingNames;
		this.fRenameInParentInstances = renameInParentInstances;
		this.fRenameInSubInstances = renameInSubInstances;
	}
}
