/*
 * A set holding no element, one element stored directly, or a DVTHashSet once a second distinct
 * element is added, all kept in the inherited elements field.
 */
package ro.evvono.dvt.utils;

import java.util.Collection;
import java.util.Set;

import ro.evvono.dvt.optimized.collections.ExtendedSet;

public class OptimizedHashSet<K> extends OptimizedCollection<K> implements ExtendedSet<K> {

	private static final long serialVersionUID = 1L;

	protected OptimizedHashSet() {
	}

	protected OptimizedHashSet(int capacity) {
		// A capacity of 0 or 1 leaves the set empty without a backing set, since one element needs
		// none.
		if (capacity > 1) {
			elements = initializeCollection(capacity);
		}
	}

	protected OptimizedHashSet(Collection<? extends K> c) {
		if (c.isEmpty()) {
			return;
		}
		if (c.size() == 1) {
			elements = c.iterator().next();
			return;
		}
		Collection<K> elems = initializeCollection(c.size());
		((Set<K>) elems).addAll(c);
		elements = elems;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final boolean add(K e) {
		Object elems = elements;
		if (elems == null) {
			elements = e;
			return true;
		}
		if (elems instanceof Set) {
			return ((Set<K>) elems).add(e);
		}
		// Rejecting an equal element here keeps a duplicate from turning the single value into a
		// two-entry set.
		if (elems.equals(e)) {
			return false;
		}
		Collection<K> collection = initializeCollection(3);
		collection.add((K) elems);
		collection.add(e);
		elements = collection;
		return true;
	}

	@Override
	Collection<K> initializeCollection(int capacity) {
		return new DVTHashSet<K>(capacity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final K get(K key) {
		Object elems = elements;
		if (elems == null) {
			return null;
		}
		if (elems instanceof ExtendedSet) {
			return ((ExtendedSet<K>) elems).get(key);
		}
		// Returns the stored instance rather than the key, which may be a different object that is
		// equal to it.
		if (elems.equals(key)) {
			return (K) elems;
		}
		return null;
	}

}
