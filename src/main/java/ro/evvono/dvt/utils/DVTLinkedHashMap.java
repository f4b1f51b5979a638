/*
 * Stores values keyed by their own getKey() in insertion order, using the lightest form for the
 * count: null when empty, the bare value for one entry, an exact-length Object[] for a few
 * entries, and a LinkedKHMap once put would reach MAX_TABLE_SIZE entries in array form. Every
 * operation first checks which form vals holds and branches on it. Array lookups go through
 * keyIndex's linear scan. The iterator and the Values collection read vals on each call rather
 * than taking a snapshot.
 */
package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.optimized.collections.fast.LinkedKHMap;

/**
 * This map keeps the order of the elements when iterating it. The elements are
 * stored as a single value, as an {@link Object} array or, once there are
 * enough of them, as a {@link Map}.
 */
public class DVTLinkedHashMap<K, V extends IDVTMapElement<K>> implements Serializable, Iterable<V> {
	private static final long serialVersionUID = 2L;
	private Object vals; // Object[] or Map or just V
	/**
	 * Entry count at which put replaces the array with a map: adding a fourth entry to a
	 * three-element array moves all four into a LinkedKHMap.
	 */
	private static final short MAX_TABLE_SIZE = 4;

	/**
	 * Walks the non-map forms of vals by position, reading the field on every call, so it sees
	 * changes made after it was created; it is created only when vals is not a Map.
	 */
	private final class ValueIterator implements Iterator<V> {
		int index = 0;

		@Override
		public boolean hasNext() {
			if (index < size())
				return true;
			return false;
		}

		@Override
		public void remove() {
			int size = size();
			if (size <= 1) {
				vals = null;
			} else if (size == 2) {
				vals = ((Object[]) vals)[(2 - index)];
			} else {
				Object[] newVals = new Object[size - 1];
				System.arraycopy(vals, 0, newVals, 0, index - 1);
				System.arraycopy(vals, index, newVals, index - 1, size - index);
				vals = newVals;
			}
			index--;
		}

		@Override
		public V next() {
			// A bare single value is returned once, at index 0; later calls return null instead of
			// throwing NoSuchElementException.
			if (vals instanceof Object[])
				return (V) ((Object[]) vals)[index++];
			else if (index == 0) {
				index++;
				return (V) vals;
			} else {
				return null;
			}
		}
	}

	public DVTLinkedHashMap() {
	}

	/**
	 * Presizes a map when the expected count is at least MAX_TABLE_SIZE, with capacity size * 4 /
	 * 3, so 6 gives 8; smaller counts start empty in the compact forms.
	 */
	public DVTLinkedHashMap(int size) {
		if (size >= MAX_TABLE_SIZE)
			vals = new LinkedKHMap<>(size * 4 / 3);
	}

	/**
	 * An array is copied into a new array of exact length and a map into a new LinkedKHMap, so
	 * adding or removing entries in one instance does not change the other; the values themselves
	 * are shared.
	 */
	public DVTLinkedHashMap(DVTLinkedHashMap<K, V> init) { // clone or downsize
															// to not retain
															// capacity
		if (init != null) {
			if (init.vals instanceof Map) {
				vals = new LinkedKHMap<>((Map<K, V>) init.vals);
			} else if (init.vals instanceof Object[]) {
				vals = new Object[init.size()];
				System.arraycopy(init.vals, 0, vals, 0, init.size());
			} else {
				vals = init.vals;
			}
		}
	}

	/**
	 * The key argument is not read; the entry's key always comes from value.getKey(). An existing
	 * key is replaced in its current position, otherwise the value is appended.
	 */
	public final void put(K key, V value) {
		if (vals == null) {
			vals = value;
			return;
		}

		if (vals instanceof Map) {
			((Map<K, V>) vals).put(value.getKey(), value);
			return;
		}

		int size = size();
		int keyIndex = keyIndex(value.getKey(), size);
		if (keyIndex < size) {
			if (vals instanceof Object[])
				((Object[]) vals)[keyIndex] = value;
			else
				vals = value;
		} else { // not in the current set so add it
			// Example: with three entries in the array, a new key gives size + 1 == 4, so the
			// three are copied in order into a map and the new value is put last.
			if (size + 1 == MAX_TABLE_SIZE) { // switch to a map
				Map<K, V> map = new LinkedKHMap<>(MAX_TABLE_SIZE - 1);
				V temp;
				for (int i = 0; i < size; i++) {
					temp = (V) ((Object[]) vals)[i];
					map.put(temp.getKey(), temp);
				}
				map.put(value.getKey(), value);
				vals = map;
			} else {
				Object[] newVals = new Object[size + 1];
				// A bare value is wrapped so both compact forms copy the same way; one entry plus
				// a new key gives the two-element array [old, new].
				Object[] src = vals instanceof Object[] ? (Object[]) vals : new Object[] { vals };
				System.arraycopy(src, 0, newVals, 0, size);
				newVals[size] = value;
				vals = newVals;
			}
		}
	}

	/**
	 * Moves the entry for key toward the end of the order: the array form shifts later entries
	 * left and puts it in the last slot, the map form removes and re-puts it. A missing key, empty
	 * storage or a bare single value leaves everything unchanged.
	 */
	public void swap(K key) {
		if (vals instanceof Map) {
			V value = ((Map<K, V>) vals).remove(key);
			if (value != null)
				((Map<K, V>) vals).put(key, value);
		} else if (vals instanceof Object[]) {
			final int size = ((Object[]) vals).length;
			int keyIndex = keyIndex(key, size);
			if (keyIndex < size) {
				Object value = ((Object[]) vals)[keyIndex];
				for (int i = keyIndex; i < size - 1; i++) {
					((Object[]) vals)[i] = ((Object[]) vals)[i + 1];
				}
				((Object[]) vals)[size - 1] = value;
			}
		}
	}

	public final Collection<V> values() {
		if (vals instanceof Map)
			return ((Map<K, V>) vals).values();
		else
			return new Values();
	}

	private final class Values extends AbstractCollection<V> {
		public final Iterator<V> iterator() {
			return new ValueIterator();
		}

		public final int size() {
			if (vals == null)
				return 0;
			if (vals instanceof Object[])
				return ((Object[]) vals).length;
			return 1;
		}

		/**
		 * Compares by identity first, then by hash code and equals, the same test keyIndex applies
		 * to keys; null never matches.
		 */
		public final boolean contains(Object value) {
			Object candidate;
			if ((value == null) || (vals == null))
				return false;
			int valueHash = value.hashCode();
			for (int i = 0; i < size(); i++) {
				candidate = vals instanceof Object[] ? ((Object[]) vals)[i] : vals;
				if (candidate == value)
					return true;
				int candidateHash = candidate.hashCode();
				if ((valueHash == candidateHash) && (candidate.equals(value)))
					return true;
			}
			return false;
		}

		public final void clear() {
			DVTLinkedHashMap.this.clear();
		}
	}

	public V get(K key) {
		if (vals instanceof Map) {
			return ((Map<K, V>) vals).get(key);
		}

		int size = size();
		int keyIndex = keyIndex(key, size);
		if (keyIndex < size)
			if (vals instanceof Object[])
				return (V) ((Object[]) vals)[keyIndex];
			else
				return (V) vals;
		else
			return null;
	}

	/**
	 * The map is emptied before being dropped so a values() view already taken from it also shows
	 * no entries.
	 */
	public final void clear() {
		if (vals instanceof Map)
			((Map<K, V>) vals).clear();
		vals = null;
	}

	/**
	 * Clears the storage and then deep-cleans each of its former values.
	 */
	public final void deepClean() {
		// copy values
		Collection<V> values = values();
		if (values == null) {
			clear();
			return;
		}

		// The values are copied before clear() because both kinds of values() view read the live
		// storage and would be empty afterwards.
		List<V> valuesCopy = new ArrayList<>(values);

		clear();

		// Exceptions are swallowed per value, so each value is deep-cleaned even if an earlier one
		// throws.
		for (V value : valuesCopy) {
			try {
				value.deepClean();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	/**
	 * A bare single value counts as one entry, so only null, an empty map or a zero-length array
	 * count as empty.
	 */
	public final boolean isEmpty() {
		if (vals == null)
			return true;
		if (vals instanceof Map)
			return ((Map<K, V>) vals).isEmpty();
		if (vals instanceof Object[]) {
			if (((Object[]) vals).length == 0)
				return true;
			else
				return false;
		}
		return false;
	}

	public void remove(K key) {
		if (vals instanceof Map) {
			Map<K, V> map = (Map<K, V>) vals;
			map.remove(key);
			// When removal leaves exactly MAX_TABLE_SIZE entries, they are copied in map iteration
			// order into an Object[] of that length, replacing the map.
			if (map.size() == MAX_TABLE_SIZE) { // transform in array
				vals = new Object[MAX_TABLE_SIZE];
				map.values().toArray((Object[]) vals);
			}
		} else { // remove from array
			int size = size();
			if (size == 0)
				return;
			int keyIndex = keyIndex(key, size);
			if (keyIndex < size) {
				if (size <= 1) {
					vals = null;
				} else if (size - 1 == 1) {
					vals = ((Object[]) vals)[1 - keyIndex];
				} else {
					// Three or more entries: the array is rebuilt one shorter from the parts
					// before and after keyIndex, so removing index 1 of [a, b, c] gives [a, c].
					Object[] newVals = new Object[size - 1];
					System.arraycopy(vals, 0, newVals, 0, keyIndex);
					System.arraycopy(vals, keyIndex + 1, newVals, keyIndex, size - 1 - keyIndex);
					vals = newVals;
				}
			}
		}
	}

	public boolean containsKey(K key) {
		if (vals instanceof Map) {
			return ((Map<K, V>) vals).containsKey(key);
		}
		int size = size();
		if (keyIndex(key, size) < size)
			return true;
		else
			return false;
	}

	/**
	 * Linear scan that returns the position of key, or size when the key is absent or vals is
	 * null. Example: with keys x, y, z, a key equal to y returns 1 and a missing key returns 3;
	 * callers test the result with index < size.
	 */
	private final int keyIndex(K key, int size) {
		if (vals == null)
			return size;
		int keyHash = key.hashCode();
		K candidateKey;
		for (short i = 0; i < size; i++) {
			// With a bare value the loop runs once, because every caller that reaches this form
			// passes size(), which is 1 there.
			candidateKey = vals instanceof Object[] ? ((V) ((Object[]) vals)[i]).getKey() : ((V) vals).getKey();
			if (candidateKey == key)
				return i;
			int candidateHash = candidateKey.hashCode();
			if ((keyHash == candidateHash) && (candidateKey.equals(key)))
				return i;
		}
		return size;
	}

	public final int size() {
		if (vals == null)
			return 0;
		if (vals instanceof Map)
			return ((Map<K, V>) vals).size();
		if (vals instanceof Object[])
			return ((Object[]) vals).length;
		return 1;
	}

	@Override
	public Iterator<V> iterator() {
		if (vals instanceof Map)
			return ((Map<K, V>) vals).values().iterator();
		else
			return new ValueIterator();
	}


}
