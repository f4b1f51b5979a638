/*
 * A bounded map that drops its least recently accessed entry once it holds more than the given
 * count, using LinkedHashMap's access order and its removal hook.
 */
package ro.evvono.dvt.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public final class LRUCache<K, V> extends LinkedHashMap<K, V> {

  private static final long serialVersionUID = -4854551459259049192L;
  private static final float DEFAULT_LOAD_FACTOR = 0.75f;
  private final int MAX_ENTRIES;

  /**
   * A key wrapper that compares and hashes by reference, so distinct but equal objects stay
   * separate keys.
   */
  public static class IdentityWrapper<T> {
    T entry;

    public IdentityWrapper(T entry) {
      this.entry = entry;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(entry);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;

      IdentityWrapper other = (IdentityWrapper) obj;
      if (entry == other.entry)
        return true;
      return false;
    }

    public static IdentityWrapper<IRfNamedElement> of(final IRfNamedElement obj) {
      return new IdentityWrapper<>(obj);
    }

  }

  public LRUCache(int maxEntries) {
    // The true flag selects access order. A capacity of maxEntries/0.75+2, for example 135 for
    // 100, sizes the table so it need not grow before the limit is reached.
    super((int) (maxEntries / DEFAULT_LOAD_FACTOR) + 2, DEFAULT_LOAD_FACTOR, true);
    MAX_ENTRIES = maxEntries;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    if (size() > MAX_ENTRIES) {
      return true;
    }
    return false;
  }

}
