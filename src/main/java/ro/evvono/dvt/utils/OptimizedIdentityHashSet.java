package ro.evvono.dvt.utils;

import java.util.Collection;
import java.util.Set;

/**
* An identity {@code Set}. In order to use this correctly, we have to consider all objects stored into the set as being unique. 
* This sets uses as hash function the value returned by calling {@link System#identityHashCode(Object)}.
*/
public class OptimizedIdentityHashSet<K> extends OptimizedCollection<K> implements Set<K> {

	private static final long serialVersionUID = 1L;

	@Override
	Collection<K> initializeCollection(int minSize) {
		return new DVTHashSet<K>(minSize) {
			private static final long serialVersionUID = 1L;
	
			@Override
			public final int hash(Object obj) {
				return System.identityHashCode(obj);
			}
	
		};
	}

}
