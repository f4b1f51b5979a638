/*
 * Serves as the root drawing object of an FSM diagram. It holds the layout graph's root node, a
 * fixed bounds rectangle, and a lookup from layout graph elements to the drawing objects created
 * for them.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Rectangle;

public class FSMDScene extends FSMDObject {
	
	private final KNode kRoot;
	
	private final Rectangle fixedBounds;

	/**
	 * Filled through putDObject; putting the same element a second time replaces the earlier
	 * drawing object.
	 */
	private final Map<KGraphElement, FSMDObject> kdMap;
	
	public FSMDScene(KNode kRoot, Rectangle bounds) {
		super("scene");
		
		this.kRoot = kRoot;
		this.fixedBounds = bounds;
		this.kdMap = new HashMap<>();
	}
	
	@Override
	public void forge() {
	}
	
	public void putDObject(KGraphElement kElement, FSMDObject dObject) {
		kdMap.put(kElement, dObject);
	}
	
	/**
	 * Takes any Object, so callers can look up without casting, and returns null when the element
	 * has no drawing object.
	 */
	public FSMDObject getDObject(Object kElement) {
		return kdMap.get(kElement);
	}
	
	public Set<Map.Entry<KGraphElement, FSMDObject>> getKDEntries() {
		// The returned set is a view of the map, so later putDObject calls show up through it.
		return kdMap.entrySet();
	}
	
	public KNode getKRoot() {
		return kRoot;
	}
	
	@Override
	public Rectangle computeBounds() {
		return fixedBounds;
	}
	
}
