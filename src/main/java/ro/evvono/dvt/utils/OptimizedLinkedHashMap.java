package ro.evvono.dvt.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
* An {@code OptimizedHashMap} whose underlying map keeps the insertion order.
*/
public class OptimizedLinkedHashMap<K, V> extends OptimizedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	@Override
	final Map<K, V> internalCreateMap(int initialCapacity) {
		return new LinkedHashMap<K, V>(initialCapacity);
	}

}
