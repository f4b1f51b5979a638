/*
 * Holds one VCD scope: its name, element path, scope type and the signals under it in insertion
 * order. Equality and hashing use only name and path, so two scopes that differ only in type or
 * children count as one in a set or as a map key.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.LinkedHashSet;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.ElementPath;

public class DVTVCDHierarchicalScope {
	private String name;
	private ElementPath path;
	private DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType type;
	
	private LinkedHashSet<DVTVCDHierarchicalVar> childSignals;

	public DVTVCDHierarchicalScope(String name, ElementPath path, DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType type) {
		this.name = name;
		this.path = path;
		this.type = type;
		
		// LinkedHashSet keeps the order in which children are added and drops a var equal by name
		// and path to one already there.
		childSignals = new LinkedHashSet<>();
	}
	
	public String getName() {
		return name;
	}
	
	public ElementPath getPath() {
		return path;
	}
	
	public DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType getType() {
		return type;
	}
	
	public void addChildSignal(DVTVCDHierarchicalVar childTreePath) {
		childSignals.add(childTreePath);
	}

	public LinkedHashSet<DVTVCDHierarchicalVar> getChildSignals() {
		return childSignals;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(name, path);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DVTVCDHierarchicalScope other = (DVTVCDHierarchicalScope) obj;
		if (Objects.equals(name, other.name) && Objects.equals(path, other.path))
			return true;
		return false;
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
