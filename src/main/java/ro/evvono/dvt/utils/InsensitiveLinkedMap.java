package ro.evvono.dvt.utils;

import java.util.Iterator;

/**
 * Class implementation of a hash linked map from String keys to T values. This implementation has case insensitive get
 * method. It costs an extra lower. The put should always place a lower case key.
 * 
 */
public class InsensitiveLinkedMap<V extends IDVTMapElement<String>> extends DVTLinkedHashMap<String, V> {
	private static final long serialVersionUID = 1L;

	@Override
	public V get(String key) {
		// put is not overridden, so callers must insert keys already lower-cased, or these lookups
		// will never find them.
		key = adjustCase(key);

		return super.get(key);
	}

	private final static String adjustCase(String key) {
		// null and empty keys are passed through unchanged.
		if (key == null || key.isEmpty()) {
			return key;
		}

		char start = key.charAt(0);

		// "\\name" or 'name' should return the same as name
		if (start == '\\' || start == '\'') {
			return key;
		}

		// Every other key is lower-cased before lookup, so "Foo" and "foo" find the same entry.
		return DVTStringUtil.toLowerCase(key);
	}

	@Override
	public void remove(String key) {
		key = adjustCase(key);

		super.remove(key);
	}

	@Override
	public boolean containsKey(String key) {
		key = adjustCase(key);

		return super.containsKey(key);
	}

	/**
	 * Adds the elements of the given map whose keys are not already present.
	 * 
	 * @param map
	 */
	public void putAll(InsensitiveLinkedMap<V> map) {
		Iterator<V> iterator = map.iterator();
		while (iterator.hasNext()) {
			V val = iterator.next();
			// This calls super.containsKey directly, skipping adjustCase, so keys are compared
			// exactly as stored. Existing entries are kept over incoming ones.
			if (!super.containsKey(val.getKey())) {
				super.put(val.getKey(), val);
			}
		}
	}
}
