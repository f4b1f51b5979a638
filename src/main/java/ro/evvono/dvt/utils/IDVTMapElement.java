package ro.evvono.dvt.utils;

/**
 * Interfaces used by classes that are inserted in {@link DVTLinkedHashMap} and that knows how to return their key.
 * <br>
 * IMPORTANT: getKey method of the class implementing this interface <b>must not be dependent
 * on other objects</b>, otherwise may cause serious problems both on performance and on placing the map in 
 * inconsistent state.
 * 
 */
public interface IDVTMapElement<K> extends IDVTListElement {
	/**
	 * The key must not change while the element is in a map. Otherwise the element is hashed under
	 * its old key and lookups miss it.
	 */
	public K getKey();
}
