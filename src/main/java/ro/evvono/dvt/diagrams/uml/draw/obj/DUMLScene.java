package ro.evvono.dvt.diagrams.uml.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Represents the root object in the diagram objects. we don't build the scene
 * from it but we keep the relation between the Kieler objects and the diagram
 * ones
 */

public class DUMLScene extends DUMLObject {

	/**
	 * The scene draws nothing itself; it keeps the layout root node and the mapping from layout
	 * graph elements to diagram objects.
	 */
	private final KNode kRoot;
	private final Rectangle fixedBounds;

	public DUMLScene(KNode kRoot, Rectangle bounds) {
		super("scene");
		this.kRoot = kRoot;
		fixedBounds = bounds;
		kdMap = new HashMap<>();
	}

	/**
	 * One diagram object per layout element; putting the same element again replaces the earlier
	 * object.
	 */
	private final Map<KGraphElement, DUMLObject> kdMap;

	@Override
	public void forge() {

	}

	public void putDObject(KGraphElement kElement, DUMLObject dObject) {
		kdMap.put(kElement, dObject);
	}

	public DUMLObject getDObject(KGraphElement kElement) {
		return kdMap.get(kElement);
	}

	public Set<Map.Entry<KGraphElement, DUMLObject>> getKDEntries() {
		return kdMap.entrySet();
	}

	public KNode getKRoot() {
		return kRoot;
	}

	/**
	 * Bounds are the ones given at construction rather than computed from the children.
	 */
	@Override
	public Rectangle computeBounds() {
		return fixedBounds;
	}

}
