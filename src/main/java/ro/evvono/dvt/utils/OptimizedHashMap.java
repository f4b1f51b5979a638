/*
 * Stores the map in one of three states: empty, a single entry held in fKey/fValue, or an
 * underlying map. The second distinct key moves both entries into a map from internalCreateMap,
 * and the map stays in use until clear(), even if removals leave one entry or none. Every query
 * checks fMap first and falls back to the single fields. Iteration goes through an entry-set view
 * that delegates in the same way.
 */
package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * Map that keeps a single entry in its own fields, to save memory, and makes an underlying map
 * ({@link #internalCreateMap(int)}) once a second key is put.
 */
public class OptimizedHashMap<K, V> extends AbstractMap<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Marks whether the single slot is used, so a null key can still be told apart from an empty
	 * map.
	 */
	private boolean fHasSingle;

	private K fKey;

	private V fValue;

	private Map<K, V> fMap;

	/**
	 * Makes the map used from the second key on.
	 */
	Map<K, V> internalCreateMap(int initialCapacity) {
		return new HashMap<K, V>(initialCapacity);
	}

	@Override
	public int size() {
		if (fMap != null) {
			return fMap.size();
		}
		return fHasSingle ? 1 : 0;
	}

	@Override
	public boolean containsKey(Object key) {
		if (fMap != null) {
			return fMap.containsKey(key);
		}
		return fHasSingle && Objects.equals(fKey, key);
	}

	@Override
	public V get(Object key) {
		if (fMap != null) {
			return fMap.get(key);
		}
		return (fHasSingle && Objects.equals(fKey, key)) ? fValue : null;
	}

	@Override
	public V put(K key, V value) {
		if (fMap != null) {
			return fMap.put(key, value);
		}
		if (!fHasSingle) {
			fHasSingle = true;
			fKey = key;
			fValue = value;
			return null;
		}
		if (Objects.equals(fKey, key)) {
			V old = fValue;
			fValue = value;
			return old;
		}
		// Capacity 4 is room for the two entries being moved plus a little growth.
		Map<K, V> map = internalCreateMap(4);
		map.put(fKey, fValue);
		map.put(key, value);
		// Emptying the single slot leaves fMap as the only holder of the entries, so the fall-back
		// reads never see stale data.
		clearSingle();
		fMap = map;
		return null;
	}

	@Override
	public V remove(Object key) {
		if (fMap != null) {
			return fMap.remove(key);
		}
		if (fHasSingle && Objects.equals(fKey, key)) {
			V old = fValue;
			clearSingle();
			return old;
		}
		return null;
	}

	private void clearSingle() {
		fHasSingle = false;
		fKey = null;
		fValue = null;
	}

	@Override
	public void clear() {
		clearSingle();
		fMap = null;
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		return new AbstractSet<Entry<K, V>>() {
			@Override
			public Iterator<Entry<K, V>> iterator() {
				if (fMap != null) {
					return fMap.entrySet().iterator();
				}
				// When the map is empty, this iterator has nothing to return, because it reads
				// fHasSingle as false.
				return new SingleEntryIterator();
			}

			@Override
			public int size() {
				return OptimizedHashMap.this.size();
			}

			@Override
			public void clear() {
				OptimizedHashMap.this.clear();
			}
		};
	}

	private final class SingleEntryIterator implements Iterator<Entry<K, V>> {
		/**
		 * Takes a snapshot of whether an entry exists when the iterator is created.
		 */
		private boolean fNext = fHasSingle;
		private boolean fReturned;

		@Override
		public boolean hasNext() {
			return fNext;
		}

		@Override
		public Entry<K, V> next() {
			if (!fNext) {
				throw new NoSuchElementException();
			}
			fNext = false;
			fReturned = true;
			// The returned entry writes setValue through to fValue, so the change shows up in the
			// map as well as in the entry.
			return new SimpleEntry<K, V>(fKey, fValue) {
				private static final long serialVersionUID = 1L;

				@Override
				public V setValue(V value) {
					fValue = value;
					return super.setValue(value);
				}
			};
		}

		@Override
		public void remove() {
			// remove is allowed only once after next. Calling it before next, or twice, throws.
			if (!fReturned) {
				throw new IllegalStateException();
			}
			fReturned = false;
			clearSingle();
		}
	}
}
