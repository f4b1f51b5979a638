/*
 * Remembers, for each ElementPath, whether it has instance children. Entries are kept in insertion
 * order, and the oldest one is discarded once more than 150000 are stored.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ElementPath;

public class GenerateInstanceCache {

    private Map<ElementPath, Boolean> childrenCache = new LinkedHashMap<ElementPath, Boolean>() {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<ElementPath, Boolean> eldest) {
                    // The map is ordered by insertion, so the dropped entry is the oldest put
                    // rather than the least used. After each put of a new key the size is back at
                    // 150000 at most.
                    if (size() > 150000) {
                        return true;
                    }
                    return false;
                }
            };

    public void put(ElementPath elementPath, boolean hasInstance) {
        // Null paths and paths whose last segment is "..." are not stored, so contains stays false
        // for them.
        if ((elementPath == null) || "...".equals(elementPath.lastSegment()) ) {
            return;
        }
        childrenCache.put(elementPath, hasInstance);
    }

    public boolean get(ElementPath elementPath) {
        // The stored value is unboxed, so a path that is not present throws NullPointerException;
        // check contains first.
        return childrenCache.get(elementPath);
    }

    public boolean contains(ElementPath elementPath) {
        return childrenCache.containsKey(elementPath);
    }

    public void clear() {
        childrenCache.clear();
    }

    public static GenerateInstanceCache newInstance() {
        return new GenerateInstanceCache();
    }
    
    public int getLazyTreeCacheSize() {
        return childrenCache.size();
    }
}
