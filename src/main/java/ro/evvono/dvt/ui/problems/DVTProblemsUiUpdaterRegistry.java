/*
 * Maps category ids to updaters in a static concurrent map. get returns a shared do-nothing
 * updater for unregistered ids, so callers never receive null. register ignores updaters without a
 * category, and stopAll only empties the map.
 */
package ro.evvono.dvt.ui.problems;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DVTProblemsUiUpdaterRegistry {
	
	private static Map<String, DVTProblemsUiUpdater> fRegistry = new ConcurrentHashMap<String, DVTProblemsUiUpdater>();
	/**
	 * Making this instance runs the base constructor, which also creates and schedules an update
	 * job for the dummy category.
	 */
	private static DVTProblemsUiUpdater fDummyUpdater = new DummyDVTProblemsUiUpdater();
	
	public static void register(DVTProblemsUiUpdater updater) {
		if (updater.getCategory() == null)
			return;
		fRegistry.put(updater.getCategory().getId(), updater);
	}

	public static DVTProblemsUiUpdater get(String problemCategory) {
		DVTProblemsUiUpdater problemsUpdater = fRegistry.get(problemCategory);
		if (problemsUpdater == null)
			return fDummyUpdater;
		return problemsUpdater;
	}

	public static Collection<DVTProblemsUiUpdater> getAll() {
		return fRegistry.values();
	}
	
	public static void stopAll() {
		fRegistry.clear();
	}
}
