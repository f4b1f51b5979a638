package ro.evvono.dvt.ui.waveviewer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache for the VCD reader, which contains the time, variable id and the corresponding formatted string
 */
public class DVTVCDCache {
	private Map<Long, LinkedHashMap<String, String>> cache = new LinkedHashMap<Long, LinkedHashMap<String, String>>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, LinkedHashMap<String, String>> eldest) {
			// Keeps at most 1000 time entries; putting a 1001st time drops the one inserted first,
			// since the map uses insertion order.
			return size() > 1000; 
		};
	};
	
	
	public void put(Long time, String variableId, String value) {
		LinkedHashMap<String, String> idValueCache = cache.get(time);
		if (idValueCache == null) {
			idValueCache = new LinkedHashMap<String, String>();
			
			// A per-time map is created on first use; later puts for the same time and id
			// overwrite the earlier value.
			cache.put(time, idValueCache);
		}
		
		idValueCache.put(variableId, value);
	}
	
	
	/**
	 * Returns the live inner map, or null when the time was never stored or has been evicted.
	 */
	public LinkedHashMap<String, String> get(Long time) {
		return cache.get(time);
	}
	

	/**
	 * Needed to correctly empty the cache
	 */
	public void clear() {
		// Inner maps are emptied first, so references already handed out by get() are left empty
		// as well.
		for (Map.Entry<Long, LinkedHashMap<String, String>> entry : cache.entrySet()) {
			LinkedHashMap<String, String> timeValueCache = entry.getValue();
			if (timeValueCache != null) {
				timeValueCache.clear();
			}
		}
		
		cache.clear();
	}

	/**
	 * Used only in tests (otherwise the cache is private)
	 * @return the underlying cache map
	 */
	public Map<Long, LinkedHashMap<String, String>> testGetCache() {
		return cache;
	}
}
