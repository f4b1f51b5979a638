package ro.evvono.dvt.ui.guifilters;

import java.util.Collections;
import java.util.Map;

import ro.evvono.dvt.utils.LRUCache;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Lazily created singleton caching compiled string matchers for filter patterns.
 */
public class GUIFilterPatternCache {

	/**
	 * At most 300 patterns are kept; older entries are evicted when a new pattern is added.
	 */
	private static final int CACHE_SIZE = 300;
	private static volatile GUIFilterPatternCache fInstance;
	private static final Object fSyncInstance = new Object();
	private Map<String, StringMatcher> fStringMatcherCache = Collections.synchronizedMap(new LRUCache<String, StringMatcher>(CACHE_SIZE));

	public static GUIFilterPatternCache getInstance() {
		// Double-checked locking; the volatile field makes the published instance visible to other
		// threads.
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				// make sure some other thread did not create the instance already
				if (fInstance == null)
					fInstance = new GUIFilterPatternCache();
			}
		}

		return fInstance;
	}

	/**
	 * Get a cached StringMatcher for the pattern, creating and caching it if needed.
	 * 
	 * @param pattern
	 * @param ignoreEscaping
	 * @return the string matcher for the pattern
	 */
	public StringMatcher getCachedStringMatcher(String pattern, boolean ignoreEscaping) {
		// The cache key is the pattern alone, so a matcher cached with one ignoreEscaping value is
		// returned for the other too. Two threads may both miss and build a matcher; the last put
		// wins.
		StringMatcher temp = fStringMatcherCache.get(pattern);
		if (temp == null) {
			temp = new StringMatcher(pattern, false, false, ignoreEscaping);
			fStringMatcherCache.put(pattern, temp);
		}

		return temp;
	}

}
