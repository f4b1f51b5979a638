package ro.evvono.dvt.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

/**
 * Keeps data for annotations that will be updated.
 */
public class DVTOverrideAnnotationProvider {
	/**
	 * The annotations that needs to be updated/added. The Map's keys represent the
	 * new annotations, the values represent the new positions to be associated to
	 * the annotations.
	 */
	private Map<Annotation, Position> additions = new HashMap<>();

	/**
	 * If this variable is true, than only those positions that are linked to
	 * annotations that have the corresponding line visible in the project explorer
	 * are going to be connected to the new annotations, that are created. If it is
	 * false all positions are going to be connected to the new generated
	 * annotations.
	 */
	private boolean connectOnlyVisualPositions;

	/**
	 * A map containing the cached positions that have properly associated
	 * annotations.
	 */
	private Map<Position, Position> cachedPositions;

	/**
	 * Either argument may be stored as given. A null map here makes getCachedPositions return
	 * null.
	 */
	public DVTOverrideAnnotationProvider(Map<Position, Position> cachedPositions, boolean connectOnlyVisualPositions) {
		setConnectOnlyVisualPositions(connectOnlyVisualPositions);
		setCachedPositions(cachedPositions);
	}

	/**
	 * Returns the new annotations that need to be updated/added.
	 * 
	 * @return the map of the annotations that were added
	 */
	public Map<Annotation, Position> getAdditions() {
		// Returns the live map, so callers add their entries directly to it. It starts empty.
		return additions;
	}

	/**
	 * Sets the map with the new annotations to be added/updated.
	 * 
	 * @param additions the map containing the additions that need to be done
	 */
	public void setAdditions(Map<Annotation, Position> additions) {
		// Replaces the map without copying it. After a null, getAdditions returns null.
		this.additions = additions;
	}

	/**
	 * Method that checks how to connect the positions to the newly generated
	 * annotations.
	 * 
	 * @return true if only those positions that have a corresponding visible
	 *         element in the project explorer need to be connected to the newly
	 *         generated annotation
	 */
	public boolean isConnectOnlyVisualPositions() {
		return connectOnlyVisualPositions;
	}

	/**
	 * Setter for {@link #connectOnlyVisualPositions} value.
	 * 
	 * @param connectOnlyVisualPositions set to true if you want to connect only the
	 *                                   positions that have a corresponding tree
	 *                                   element in the project explorer.
	 */
	public void setConnectOnlyVisualPositions(boolean connectOnlyVisualPositions) {
		this.connectOnlyVisualPositions = connectOnlyVisualPositions;
	}

	/**
	 * Getter for the map of cached positions.
	 * 
	 * @return a map with all cached positions and their corresponding ones in the
	 *         document.
	 */
	public Map<Position, Position> getCachedPositions() {
		// Returns the map as passed in, not a copy. Keys are cached positions and values are their
		// document counterparts.
		return cachedPositions;
	}

	public void setCachedPositions(Map<Position, Position> cachedPositions) {
		this.cachedPositions = cachedPositions;
	}

}
