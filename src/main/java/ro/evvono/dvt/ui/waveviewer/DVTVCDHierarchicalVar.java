/*
 * Holds one VCD variable's name, signal path, type and VCD id. Equality and hashing use only name
 * and path, so type and id do not affect set membership.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.Objects;

public class DVTVCDHierarchicalVar {
	private String name;
	private WSignalElementPath path;
	private String type;
	private String vcdId;

	public DVTVCDHierarchicalVar(String name, WSignalElementPath path, String type, String vcdId) {
		this.name = name;
		this.path = path;
		this.type = type;
		this.vcdId = vcdId;
	}

	public String getName() {
		return name;
	}
	
	public WSignalElementPath getPath() {
		return path;
	}
	
	public String getType() {
		return type;
	}
	
	public String getVcdId() {
		return vcdId;
	}
	
	/**
	 * Two vars with the same name and path but different VCD ids count as equal, so a
	 * LinkedHashSet keeps only the first.
	 */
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
		DVTVCDHierarchicalVar other = (DVTVCDHierarchicalVar) obj;
		if (Objects.equals(name, other.name) && Objects.equals(path, other.path))
			return true;
		return false;
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
