package ro.evvono.dvt.diagrams.ch.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Class representing the root scene of a diagram.
 */
public class CHDScene extends CHDObject {

	/**
	 * The map containing {@link KGraphElement} - {@link CHDObject} pairs. The
	 * map is used attaching and identifying the {@link KGraphElement}s to the
	 * {@link CHDObject}s.
	 */
	private final Map<KGraphElement, CHDObject> kdMap;

	/**
	 * The fixed bounds returned by {@link #computeBounds()}.
	 */
	private final Rectangle fixedBounds;

	/**
	 * The root of {@link KNode} which holds the model of the objects.
	 */
	private final KNode kRoot;

	/**
	 * Creates the scene with the name "scene".
	 * 
	 * @param kRoot
	 *            the root of the diagram
	 * @param bounds
	 *            the fixed bounds of the scene
	 */
	public CHDScene(KNode kRoot, Rectangle bounds) {
		// The scene is always named "scene".
		super("scene");
		this.kRoot = kRoot;
		this.fixedBounds = bounds;
		// The map is keyed by graph element, so putting the same element again replaces its
		// earlier diagram object.
		kdMap = new HashMap<KGraphElement, CHDObject>();
	}

	@Override
	public void forge() {
	}

	public void putDObject(KGraphElement kElement, CHDObject dObject) {
		kdMap.put(kElement, dObject);
	}

	/**
	 * Returns null for an element that was never registered.
	 */
	public CHDObject getDObject(KGraphElement kElement) {
		return kdMap.get(kElement);
	}

	/**
	 * This returns the live entry set of the map rather than a copy.
	 */
	public Set<Map.Entry<KGraphElement, CHDObject>> getKDEntries() {
		return kdMap.entrySet();
	}

	public KNode getKRoot() {
		return kRoot;
	}

	/**
	 * The scene reports the bounds given at construction instead of measuring its children, so it
	 * stays fixed as content changes.
	 */
	@Override
	public Rectangle computeBounds() {
		return fixedBounds;
	}
}
