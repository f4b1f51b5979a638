/*
 * Collects extra cause links for each effect point, keyed by TCPathPoint equality, which uses node
 * and signal.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.ui.trace.connections.model.TCPathChain.TCPathLink;

public class TCPathRedundance {

	private final Map<TCPathPoint, List<TCPathLink>> otherCauses  = new HashMap<>(2);

	public void addRedundant(TCPathPoint effect, TCPathPoint cause) {
		List<TCPathLink> other = otherCauses.get(effect);
		if(other == null) {
			other = new ArrayList<>();
			otherCauses.put(effect, other);
		}

		// Duplicate causes are kept, and each link is built cause first, then effect.
		other.add(new TCPathLink(cause, effect));
	}

	/**
	 * Returns null, not an empty list, for an effect that was never added.
	 */
	public List<TCPathChain.TCPathLink> getRedundantCauses(TCPathPoint effect) {
		return otherCauses.get(effect);
	}
}
