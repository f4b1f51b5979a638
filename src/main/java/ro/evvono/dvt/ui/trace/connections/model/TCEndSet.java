/*
 * Collects a trace's end nodes and end signal points in two independent hash sets. put adds to
 * both sets, each removal touches one set, and the getters return the live sets.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import java.util.HashSet;
import java.util.Set;

public class TCEndSet {
	private final Set<TCNode> nodes = new HashSet<>();
	private final Set<TCPathPoint> points = new HashSet<>();
	
	public boolean isEndNode(TCNode node) {
		return nodes.contains(node);
	}
	
	public boolean isEndSignalPoint(TCPathPoint point) {
		return points.contains(point);
	}
	
	public void put(TCNode node, TCPathPoint point) {
		nodes.add(node);
		points.add(point);
	}
	
	public boolean isEmpty() {
		// Empty only when both sets are empty, so removing every node leaves it non-empty while
		// points remain.
		if (nodes.isEmpty() && points.isEmpty())
			return true;
		return false;
	}
	
	/**
	 * Returns the live set, so changes made through it change this end set.
	 */
	public Set<TCNode> getNodes() {
		return nodes;
	}
	
	public Set<TCPathPoint> getPoints() {
		return points;
	}
	
	public boolean removeNode(TCNode node) {
		return nodes.remove(node);
	}
	
	public boolean removeSignalPoint(TCPathPoint point) {
		return points.remove(point);
	}
	
}
