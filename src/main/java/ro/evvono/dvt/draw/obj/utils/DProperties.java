/*
 * Stores typed properties in a map keyed by each Key's id string, with typed get, put and remove,
 * a varargs factory and a key-sorted text dump.
 */
package ro.evvono.dvt.draw.obj.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class DProperties {
	/**
	 * A shared instance whose get returns null and whose put and remove are ignored, so it never
	 * holds values.
	 */
	public static final DProperties EMPTY = new DProperties() {
		@Override public <T> T get(Key<T> key)          { return null; }
		@Override public <T> void put(Key<T> key, T obj){ /*nothing*/ }
		@Override public <T> void remove(Key<T> key)     { /*nothing*/ }
	};

	/**
	 * Keys match by id alone, so two keys with the same id but different T share one entry. The
	 * cast in get is unchecked, so a wrong type only fails later, when the caller uses the value
	 * as T.
	 */
	public static class Key<T> {
		private final String id;

		public Key(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	private final Map<String, Object> map = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T> T get(Key<T> key) {
		return (T) map.get(key.id);
	}
	
	public <T> void remove(Key<T> key) {
		map.remove(key.id);
	}

	public <T> void put(Key<T> key, T obj) {
		map.put(key.id, obj);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The keys are copied into a TreeSet so the lines come out in ascending key order.
		SortedSet<String> keys = new TreeSet<>(map.keySet());
		for(String key : keys) {
			sb.append(key).append(" = ").append(map.get(key).toString()).append('\n');
		}
		return sb.toString();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static DProperties of(Object... pairs) {
		DProperties result = new DProperties();

		if(pairs == null || pairs.length == 0)
			return result;
		if(pairs.length % 2 != 0)
			throw new IllegalArgumentException("Expecting even number of arguments!");
		for(int i = 0; i < pairs.length / 2; i++) {
			if(!(pairs[i * 2] instanceof Key<?>))
				throw new IllegalArgumentException("Expecting a key as " + (i * 2) + " argument!");
			result.put((Key) pairs[i * 2], pairs[i * 2 + 1]);
		}

		return result;
	}
}
