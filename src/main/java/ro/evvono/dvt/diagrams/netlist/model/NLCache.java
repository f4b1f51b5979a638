/*
 * Keeps two caches in one shared enum instance: dummy ports per instance element, and logic
 * statement lists per named element. Each map is created on first use with CACHE_LIMIT, and
 * clear() resets both.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.LRUCache;

/**
 * The Cache for Dummy Ports.
 *
 *
 */
public enum NLCache {
	INSTANCE;

	/** The dummy port map. */
	private Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap = null;
	
	private Map<IRfNamedElement, List<NLLogicStatement>> elemLogic;

	private static final int CACHE_LIMIT = 100;

	/**
	 * Gets the dummy port map.
	 *
	 * @return the DummyPortMap
	 */
	public Map<IRfInstanceElement, Set<DummyPort>> getDummyPortMap() {
		if (dummyPortMap == null) {
			dummyPortMap = new LRUCache<>(CACHE_LIMIT);
		}

		return dummyPortMap;
	}

	public void putLogic(IRfNamedElement designElement, List<NLLogicStatement> logics) {
		// Null elements are ignored, so a null key is never stored.
		if(designElement == null) return;
		
		if (elemLogic == null) {
			elemLogic = new LRUCache<>(CACHE_LIMIT);
		}
		elemLogic.put(designElement, logics);
	}

	public List<NLLogicStatement> getLogic(IRfNamedElement designElement) {
		// Before the first putLogic call, or after clear(), this returns null, the same as a
		// missing entry.
		if (elemLogic == null) {
			return null;
		}
		return elemLogic.get(designElement);
	}

	/**
	 * Destroys the cache
	 */
	public void clear() {
		
		dummyPortMap = new HashMap<>();
		
		elemLogic = null;
	}

}
