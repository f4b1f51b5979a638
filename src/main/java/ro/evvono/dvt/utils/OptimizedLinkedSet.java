/*
 * Variant of OptimizedHashSet whose promoted backing set is a LinkedHSet.
 */
package ro.evvono.dvt.utils;

import java.util.Collection;

import ro.evvono.dvt.optimized.collections.fast.LinkedHSet;

public class OptimizedLinkedSet<K> extends OptimizedHashSet<K> {

	private static final long serialVersionUID = 1L;

	protected OptimizedLinkedSet() {
		super();
	}

	protected OptimizedLinkedSet(int capacity) {
		super(capacity);
	}

	protected OptimizedLinkedSet(Collection<? extends K> c) {
		super(c);
	}

	@Override
	final Collection<K> initializeCollection(int capacity) {
		// This also runs from the superclass constructors, which works because it reads no
		// instance state.
		return new LinkedHSet<K>(capacity);
	}
}
