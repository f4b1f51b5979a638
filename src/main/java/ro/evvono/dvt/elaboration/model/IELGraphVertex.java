package ro.evvono.dvt.elaboration.model;

import ro.evvono.dvt.utils.IDVTMapElement;

/**
 * A graph vertex keyed by its id, with a degree counter kept by callers.
 */
public interface IELGraphVertex<P> extends IDVTMapElement<P> {
	void increaseDegree();
	void decreaseDegree();
	int getDegree();
	P getID();
	
	// the vertex id is used as map key
	default P getKey() {
		return getID();
	}
	
	/**
	 * Used for deep clean mechanism.
	 */
	default void deepClean() {}
}
