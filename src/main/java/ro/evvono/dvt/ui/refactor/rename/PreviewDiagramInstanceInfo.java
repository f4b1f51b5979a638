/*
 * Describes one instance or module in the rename preview. It records the ports touched (each with
 * a dummy flag), the port connection operators, whether the entry is renamed, whether it is a side
 * effect, its conflict type and whether it belongs to the initial design instance. The copying
 * constructor derives an entry for a specific instance path from an existing entry. Equality and
 * hashing use only the instance or module and the port map.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * Inside the diagram. The information refers to an instance or module (could have more instances in the project). The
 * new port name (which could also be the same) and the conflict type
 * 
 *
 */
public class PreviewDiagramInstanceInfo {

	private IRfNamedElement fInstanceOrModule;

	/**
	 * Maps each port to its isDummy flag; see addPort for how repeated ports are resolved.
	 */
	private Map<IRfNamedElement, Boolean> fModifiedInstancePort;
	
	/**
	 * Null for entries made by the first constructor; set by the copying constructor or
	 * setInstancePath.
	 */
	private List<IRfNamedElement> fInstancePath;
	
	/**
	 * A set, so an operator reported twice is stored once.
	 */
	private Set<HidOperator> fPortConnections;

	private boolean fShouldBeRenamed;

	private boolean fIsSideEffect;

	private RenameConflictType fRenameConflict;

	// true if this is part of the initial design instance, not one that came as side-effect
	private boolean fInitialElement;

	public PreviewDiagramInstanceInfo(IRfNamedElement instanceOrModule, boolean shouldBeRenamed,
			RenameConflictType renameConflict,
			boolean initialElement) {
		this.fInstanceOrModule = instanceOrModule;
		this.fShouldBeRenamed = shouldBeRenamed;
		this.fRenameConflict = renameConflict;
		this.fInitialElement = initialElement;

		this.fModifiedInstancePort = new HashMap<IRfNamedElement, Boolean>();
		this.fPortConnections = new HashSet<HidOperator>();
		
		this.fInstancePath = null;
	}
	
	public PreviewDiagramInstanceInfo(PreviewDiagramInstanceInfo previewInfo, List<IRfNamedElement> instancePath, boolean isSideEffect) {
		// The path must be non-empty; its last element becomes this entry's instance.
		this.fInstanceOrModule = instancePath.get(instancePath.size() - 1);
		this.fShouldBeRenamed = previewInfo.fShouldBeRenamed;
		this.fRenameConflict = previewInfo.fRenameConflict;

		// The ports and connections are copied into new collections, so adding to one entry later
		// does not change the other; the elements themselves are shared.
		this.fModifiedInstancePort = new HashMap<IRfNamedElement, Boolean>(previewInfo.getModifiedInstancePorts());
		this.fPortConnections = new HashSet<HidOperator>(previewInfo.getPortConnections());
		this.fInstancePath = instancePath;
		this.fIsSideEffect = isSideEffect;
		
		// Entries derived for a path are never initial, whatever the source entry says.
		this.fInitialElement = false;
	}

	public void addPort(IRfNamedElement port, boolean isDummy) {
		Boolean exisitingDummyAttribute = this.fModifiedInstancePort.get(port);
		// The first report for a port sets its flag, and later a non-dummy report overrides it. A
		// dummy report never replaces a stored flag: (p, true) then (p, false) gives false, and
		// (p, false) then (p, true) stays false.
		if (exisitingDummyAttribute == null || isDummy == false) {
			this.fModifiedInstancePort.put(port, isDummy);
		}
	}

	public void addPortConnections(HidOperator operator) {
		this.fPortConnections.add(operator);
	}

	public IRfNamedElement getInstanceOrModule() {
		return this.fInstanceOrModule;
	}

	public boolean shouldBeRenamed() {
		return this.fShouldBeRenamed;
	}

	public void setShouldBeRenamed(boolean shouldBeRenamed) {
		this.fShouldBeRenamed = shouldBeRenamed;
	}

	public Map<IRfNamedElement, Boolean> getModifiedInstancePorts() {
		// Returns the live map, not a copy.
		return this.fModifiedInstancePort;
	}

	public void setSideEffect() {
		this.fIsSideEffect = true;
	}

	public boolean isSideEffect() {
		return this.fIsSideEffect;
	}

	public RenameConflictType getRenameConflict() {
		return this.fRenameConflict;
	}

	/**
	 * Flags, conflict type, connections and path are ignored, so entries differing only in those
	 * compare equal. Changing the port map changes the hash of an entry that is already stored in
	 * a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fInstanceOrModule == null) ? 0 : fInstanceOrModule.hashCode());
		result = prime * result + ((fModifiedInstancePort == null) ? 0 : fModifiedInstancePort.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PreviewDiagramInstanceInfo other = (PreviewDiagramInstanceInfo) obj;
		if (fInstanceOrModule == null) {
			if (other.fInstanceOrModule != null)
				return false;
		} else if (!fInstanceOrModule.equals(other.fInstanceOrModule))
			return false;
		if (fModifiedInstancePort == null) {
			if (other.fModifiedInstancePort != null)
				return false;
		} else if (!fModifiedInstancePort.equals(other.fModifiedInstancePort))
			return false;
		return true;
	}

	public boolean isInitialElement() {
		return this.fInitialElement;
	}

	/**
	 * The flag can only be set to true here; nothing in this class clears it.
	 */
	public void setInitialElement() {
		this.fInitialElement = true;
	}
	
	public List<HidOperator> getPortConnections() {
		// Returns a new list on each call, in HashSet iteration order.
		return new ArrayList<HidOperator>(this.fPortConnections);
	}
	
	public List<IRfNamedElement> getInstancePath() {
		return this.fInstancePath;
	}
	
	public void setInstancePath(List<IRfNamedElement> instancePath) {
		this.fInstancePath = instancePath;
	}
}
