package ro.evvono.dvt.optimized.collections.fast;

import java.util.Map;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

/**
 * Open addressing hash map that iterates in insertion order (putting an existing key keeps its
 * place).
 */
public class LinkedKHMap<K, V> extends Object2ObjectLinkedOpenHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public LinkedKHMap() {
		super();
	}

	public LinkedKHMap(int expected) {
		super(expected);
	}

	/**
	 * Entries are inserted in the given map's iteration order, which becomes this map's order.
	 */
	public LinkedKHMap(Map<? extends K, ? extends V> map) {
		super(map);
	}
}
