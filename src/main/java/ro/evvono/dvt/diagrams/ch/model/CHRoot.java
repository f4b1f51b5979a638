/*
 * Holds one diagram model: a UVM component tree, a design tree, the list of connections between
 * their ports, and a depth limit. getCopy copies only the two top containers. copyModel starts
 * from that copy, walks both original hierarchies to copy each port and child, and records each
 * original port against its copy in one shared map. It then rebuilds the connections through that
 * map, so the copies link only copied ports. Containers of other types are skipped along with
 * their subtrees.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

public class CHRoot {
	
	private CHUVMComponent uvmComponent;
	private CHDesign design;
	private List<CHConnection> connections;
	private final int maxDepth;
	/**
	 * Requested depth; getCustomDepth caps it at maxDepth, e.g. maxDepth 3 with customDepth 5
	 * reads as 3, while customDepth 2 reads as 2.
	 */
	private int customDepth;
	private LanguageKind language;
	
	public CHRoot(CHUVMComponent uvmComponent, CHDesign design, List<CHConnection> connections, int maxDepth) {
		this.uvmComponent = uvmComponent;
		this.design = design;
		this.connections = connections;
		
		this.maxDepth = maxDepth;
		// Defaults to VLOG; the five-argument constructor overrides it right after delegating
		// here.
		this.language = LanguageKind.VLOG;
	}
	
	public CHRoot(CHUVMComponent uvmComponent, CHDesign design, List<CHConnection> connections, int maxDepth, LanguageKind lang) {
		this(uvmComponent, design, connections, maxDepth);
		this.language = lang;
	}
	
	/**
	 * Returns a copy of this model's top containers, without their children, ports and connections.
	 */
	public CHRoot getCopy() {
		// Top containers are copied with a null parent; a null container yields null because it
		// fails both instanceof tests in createContainerCopy.
		CHUVMComponent compCopy = (CHUVMComponent)createContainerCopy(uvmComponent, null);
		CHDesign designCopy = (CHDesign)createContainerCopy(design, null);
		
		// The copy starts with no connection list; copyModel sets one after the ports exist.
		CHRoot root = new CHRoot(compCopy, designCopy, null, maxDepth);
		root.setCustomDepth(customDepth);
		root.setLanguageKind(language);
		
		return root;
	}
	
	public CHUVMComponent getUVMComponent() {
		return uvmComponent;
	}
	
	public void setDesign(CHDesign design) {
		this.design = design;
	}
	
	public CHDesign getDesign() {
		return design;
	}
	
	public List<CHConnection> getConnections() {
		return connections;
	}
	
	public void setCustomDepth(int depth) {
		this.customDepth = depth;
	}
	
	public int getCustomDepth() {
		return customDepth > maxDepth ? maxDepth : customDepth;
	}
	
	public String getName() {
		return "";
	}
	
	public LanguageKind getLanguageKind() {
		return language;
	}
	
	public void setConnections(List<CHConnection> connections) {
		this.connections = connections;
	}

	public void setUvmComponent(CHUVMComponent uvmComponent) {
		this.uvmComponent = uvmComponent;
	}
	
	public void setLanguageKind(LanguageKind lang) {
		language = lang;
	}
	
	/** 
	 * Creates a deep copy of the model that can be modified without affecting the original model.
	 */
	public CHRoot copyModel() {
		CHRoot root = getCopy();
		// Without a UVM component the shallow copy is returned as is, so the design hierarchy and
		// the connections are not copied either.
		if (root.getUVMComponent() == null)	return root;

		// One map spans both hierarchies so a connection between a UVM port and a design port can
		// still be remapped; it must be complete before copyConnections runs.
		Map<CHPort, CHPort> portsMap = new HashMap<>();
		copyContainerHierarchy(getUVMComponent(), root.getUVMComponent(), portsMap);
		copyContainerHierarchy(getDesign(), root.getDesign(), portsMap);
		List<CHConnection> connections = copyConnections(portsMap);
		root.setConnections(connections);
		return root;
	}
	
	private void copyContainerHierarchy(CHContainer container, CHContainer containerToUpdate, Map<CHPort, CHPort> portsMap) {
		if (container == null || containerToUpdate == null) return;

		copyContainerPorts(container, containerToUpdate, portsMap);
		copyContainerChildren(container, containerToUpdate, portsMap);
		
	}
	
	private void copyContainerPorts(CHContainer container, CHContainer containerToUpdate, Map<CHPort, CHPort>portsMap) {
		for (CHPort port : container.getPorts()) {
			// The port subclass builds the copy under the new container; the copy is forced
			// visible and recorded under its original so copyConnections can find it.
			CHPort portCopy = port.getCopy(containerToUpdate);
			portCopy.setVisible(true);
			containerToUpdate.addPort(portCopy);
			portsMap.put(port, portCopy);
		}
	}
	
	private void copyContainerChildren(CHContainer container, CHContainer containerToUpdate, Map<CHPort, CHPort>portsMap) {
		for (CHContainer child : container.getChildren()) {
			// Children that are neither CHUVMComponent nor CHDesign come back null and are skipped
			// with their whole subtree.
			CHContainer childCopy = createContainerCopy(child, containerToUpdate);
			if (childCopy == null)	continue;
			
			// Children hidden by filtering are made visible again in the copy.
			if (childCopy.hasFlag(CHParameters.CHParametersFlag.FILTERED)) {
				childCopy.setVisible(true);
			}
			
			containerToUpdate.addChild(childCopy);
			
			// Recursion follows the attach, so the copied child already sits under its new parent
			// when its own ports and children are copied.
			copyContainerHierarchy(child, childCopy, portsMap);
		}
		CHUtils.cleanContainerParameters(containerToUpdate);
	}
	
	private CHContainer createContainerCopy(CHContainer container, CHContainer parent) {
		CHUVMComponent uvmComponent; 
		// The assignment compares a reference with itself and is always true, so only the
		// instanceof test chooses this branch.
		if (container instanceof CHUVMComponent && ((uvmComponent = (CHUVMComponent)container) == (CHUVMComponent)container)) {
			return uvmComponent.getCopy(parent);
		}
		
		CHDesign design;
		if (container instanceof CHDesign && ((design = (CHDesign)container) == (CHDesign)container)) {
			// CHDesign.getCopy takes no parent, so the parent argument is not used for designs.
			return design.getCopy();
		}
		
		return null;
	}
	
	private List<CHConnection> copyConnections(Map<CHPort, CHPort> portsMap) {
		// Keeps first-seen order and drops copies equal under CHConnection.equals; ports are
		// visited in HashMap key order, which is not fixed.
		Set<CHConnection> connections = new LinkedHashSet<>();
		
		Set<CHPort> ports = portsMap.keySet();
		for (CHPort p : ports) {
			Collection<CHConnection> portConnections = p.getConnections();
			for (CHConnection c : portConnections) {
				CHPort source = c.getSource();
				CHPort dest = c.getDestination();
				CHPort sourceCopy = portsMap.get(source);
				CHPort destCopy = portsMap.get(dest);
				
				// Connections with an endpoint outside the copied hierarchies are left out.
				if (sourceCopy == null || destCopy == null) continue;
				
				CHConnection connCopy = c.getCopy(sourceCopy, destCopy);
				connections.add(connCopy);
				// Registering the copy on both copied ports makes their getConnections mirror the
				// originals.
				sourceCopy.addConnection(connCopy);
				destCopy.addConnection(connCopy);
			}
		}
		
		return new ArrayList<>(connections);
	}
	
	/**
	 * With maxDepth -1, getCustomDepth on this root returns -1 for any customDepth of 0 or more.
	 */
	public static final CHRoot DUMMY_ROOT = new CHRoot(null, null, null, -1);

	/**
	 * Compares every field, with lists and containers by their own equals; hashCode below mixes
	 * the same six fields, keeping the two consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CHRoot other = (CHRoot) obj;
		if (connections == null) {
			if (other.connections != null)
				return false;
		} else if (!connections.equals(other.connections))
			return false;
		if (customDepth != other.customDepth)
			return false;
		if (design == null) {
			if (other.design != null)
				return false;
		} else if (!design.equals(other.design))
			return false;
		if (language != other.language)
			return false;
		if (maxDepth != other.maxDepth)
			return false;
		if (uvmComponent == null) {
			if (other.uvmComponent != null)
				return false;
		} else if (!uvmComponent.equals(other.uvmComponent))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((connections == null) ? 0 : connections.hashCode());
		result = prime * result + customDepth;
		result = prime * result + ((design == null) ? 0 : design.hashCode());
		result = prime * result + ((language == null) ? 0 : language.hashCode());
		result = prime * result + maxDepth;
		result = prime * result + ((uvmComponent == null) ? 0 : uvmComponent.hashCode());
		return result;
	}
	
}
