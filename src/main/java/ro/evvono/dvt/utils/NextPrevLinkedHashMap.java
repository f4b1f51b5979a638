package ro.evvono.dvt.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * LinkedHashMap that can return the value inserted just after or before a given key, by walking
 * the map's entries in their order.
 */
public class NextPrevLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private enum NextPrev {
		NEXT, PREV;
	}

	private V nextPrev(K key, NextPrev nextPrev) {
		Map.Entry<K, V> before = null;
		Iterator<Map.Entry<K, V>> entries = entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<K, V> entry = entries.next();
			if (Objects.equals(entry.getKey(), key)) {
				Map.Entry<K, V> result = nextPrev == NextPrev.NEXT ? (entries.hasNext() ? entries.next() : null) : before;
				return result == null ? null : result.getValue();
			}
			before = entry;
		}
		return null;
	}

	public V next(K key) {
		return nextPrev(key, NextPrev.NEXT);
	}

	public V prev(K key) {
		return nextPrev(key, NextPrev.PREV);
	}

}
