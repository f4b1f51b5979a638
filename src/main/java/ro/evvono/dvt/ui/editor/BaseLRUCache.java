package ro.evvono.dvt.ui.editor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map of at most a given number of entries in access order (least recently used first); the least
 * recently used entry is dropped when a put goes past the limit.
 */
public class BaseLRUCache<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final int fMaxEntries;

	public BaseLRUCache(int maxEntries) {
		// The third argument selects access order, so a get also moves the entry to the end. The
		// first two are the usual default capacity and load factor.
		super(16, 0.75f, true);
		fMaxEntries = maxEntries;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// This runs after every put and drops at most one entry. With a limit of 0 the entry just
		// put is dropped again.
		return size() > fMaxEntries;
	}

	/**
	 * @return the entry put or read last, or null when the cache is empty
	 */
	public Map.Entry<K, V> getMostRecentlyUsedEntry() {
		Map.Entry<K, V> last = null;
		// Iterating does not count as access. The last entry in access order is the most recently
		// used one; this walk takes time linear in the size.
		for (Iterator<Map.Entry<K, V>> it = entrySet().iterator(); it.hasNext();) {
			last = it.next();
		}
		return last;
	}
}
