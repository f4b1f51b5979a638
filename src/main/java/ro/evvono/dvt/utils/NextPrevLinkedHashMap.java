package ro.evvono.dvt.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap that can return the value inserted just after or before a given key, by reading
 * the map's internal entry links through reflection.
 */
public class NextPrevLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private enum NextPrev {
		NEXT("after"), PREV("before");
		private final String fFieldName;

		NextPrev(final String fieldName) {
			fFieldName = fieldName;
		}
	}

	private Object getEntry(K key) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, SecurityException {
		// Relies on HashMap having a private getEntry method; where it is absent the exception
		// makes next/prev return null.
		Method getEntryMethod = HashMap.class.getDeclaredMethod("getEntry", Object.class);
		getEntryMethod.setAccessible(true);
		return getEntryMethod.invoke(this, key);
	}

	@SuppressWarnings("unchecked")
	private V nextPrev(K key, NextPrev nextPrev) {
		try {
			Object entry = getEntry(key);
			Field field = entry.getClass().getDeclaredField(nextPrev.fFieldName);
			field.setAccessible(true);
			Object result = field.get(entry);
			if (!(result instanceof Map.Entry)) {
				return null;
			}
			return ((Map.Entry<K, V>) result).getValue();
		} catch (Throwable e) {
			return null;
		}
	}

	public V next(K key) {
		return nextPrev(key, NextPrev.NEXT);
	}

	public V prev(K key) {
		return nextPrev(key, NextPrev.PREV);
	}

}
