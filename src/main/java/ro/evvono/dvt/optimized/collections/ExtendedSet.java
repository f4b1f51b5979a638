package ro.evvono.dvt.optimized.collections;

import java.util.Set;

/**
 * Set that can return the stored element equal to a given one.
 */
public interface ExtendedSet<V> extends Set<V> {
    
    /**
     * Get the object equal with the provided one.
     * @return Either null, or the present object equal to the value (not necessarily the value object itself)
     */
    public V get(V value);
    
}
