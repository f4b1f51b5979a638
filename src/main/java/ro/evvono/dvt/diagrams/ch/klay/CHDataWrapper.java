package ro.evvono.dvt.diagrams.ch.klay;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

/**
 * Attaches an object of the component hierarchy model (or any other object) to a KGraph element.
 */
public class CHDataWrapper extends KGraphDataImpl {

	private final Object data;

	public CHDataWrapper(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	/**
	 * @return the attached object, or null if it is not of the given type
	 */
	public <T> T getData(Class<T> type) {
		// A null type, null data or data of another type gives null instead of a
		// ClassCastException.
		if (type == null || !type.isInstance(data)) {
			return null;
		}
		return type.cast(data);
	}
}
