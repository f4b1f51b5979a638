package ro.evvono.dvt.optimized.collections.fast;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import ro.evvono.dvt.optimized.collections.ExtendedSet;

/**
 * Open addressing hash set that iterates in insertion order and can return the stored element
 * equal to a given one.
 */
public class LinkedHSet<K> extends ObjectLinkedOpenHashSet<K> implements ExtendedSet<K> {

	private static final long serialVersionUID = 1L;

	public LinkedHSet(int expected) {
		super(expected);
	}

	/**
	 * Returns the instance stored in the set, which may be a different object from the equal value
	 * passed in.
	 */
	@Override
	public K get(Object value) {
		return super.get(value);
	}
}
