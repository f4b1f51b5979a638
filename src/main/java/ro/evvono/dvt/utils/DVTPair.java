package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A pair type replacement. Contains a key-value pair.
 * 
 *
 * @param <K> key
 * @param <V> value
 */
public class DVTPair<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;
	private K key;
	private V value;

	/**
	 * Creates a {@link DVTPair} with given key and given value. 
	 * @param key to be set
	 * @param value to be set
	 * @return a new DVTPair with given key and given value
	 */
	public static <K, V> DVTPair<K, V> of(K key, V value) {
        return new DVTPair<K, V>(key, value);
    }
	
	/**
	 * Creates a pair object with given key and given value.
	 * @param key to assign
	 * @param value to assign
	 */
	public DVTPair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * 
	 * @return the key
	 */
	public K getKey() {
		return key;
	}

	/**
	 * 
	 * @return the value
	 */
	public V getValue() {
		return value;
	}

	/**
	 * Sets the key of the pair.
	 * @param key to set
	 */
	public void setKey(K key) {
		this.key = key;
	}

	/**
	 * Sets the value of the pair.
	 * @param value to set
	 */
	public void setValue(V value) {
		this.value = value;
	}

	/**
	 * Transforms the given pair into a Map of two entries, keyTag and valueTag are the keys for each entry, 
	 * while the values are taken from {@link DVTPair#getKey()} and respectively {@link DVTPair#getValue()}.
	 * @param pair data to be transformed
	 * @param keyTag entries key for the pair's key
	 * @param valueTag entries key for the pair's value
	 * @return The Map which contains pair info. 
	 */
	public static <T> Map<String, T> toLinkedMap(DVTPair<T, T> pair, String keyTag, String valueTag) {
		Map<String, T> pairMap = new LinkedHashMap<>();
		pairMap.put(keyTag, pair.getKey());
		pairMap.put(valueTag, pair.getValue());
		return pairMap;
	}

	/**
	 * Retrieves the pair's key/value from the Map entries.
	 * Entries that are not found give a null key or value in the returned pair.
	 * @param firstTag first entry used to describe the key
	 * @param lastTag last entry used to describe the value
	 * @return the DVTPair.
	 */
	public static <T> DVTPair<T, T> fromMap(Map<String, T> pairMap, String firstTag, String lastTag) {
		T pairKey = pairMap.get(firstTag);
		T pairValue = pairMap.get(lastTag);
		return new DVTPair<>(pairKey, pairValue);
	}

	@Override
	public int hashCode() {
		// Key and value hashes are combined with a factor of 31 so swapping key and value usually
		// changes the hash.
		return Objects.hashCode(key) + 31 * Objects.hashCode(value);
	}

	@Override
	public boolean equals(Object obj) {
		// The same instance is equal without comparing fields; nulls in key or value compare via
		// Objects.equals.
		if (this != obj) {
			if (!(obj instanceof DVTPair<?, ?>)) {
				return false;
			}
			DVTPair<?, ?> other = (DVTPair<?, ?>) obj;
			if (!Objects.equals(key, other.key))
				return false;
			if (!Objects.equals(value, other.value)) {
				return false;
			}
		}
		
		return true;
	}

}
