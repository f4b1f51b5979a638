/*
 * Caches one TreePathChildProvider per TreePath, creating and storing one on a miss in get, and
 * keeps insertion order so the oldest entry is evicted once the map grows past its limit.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.LinkedHashMap;
import java.util.Map;

public class LazyTreeCache {
	private Map<TreePath, TreePathChildProvider> childrenCache = new LinkedHashMap<TreePath, TreePathChildProvider>() {

		private static final long serialVersionUID = 1L;

		protected boolean removeEldestEntry(Map.Entry<TreePath, TreePathChildProvider> eldest) {
			// When a put brings the map to 150001 entries the eldest inserted entry is dropped,
			// bounding it at 150000; this LinkedHashMap uses insertion order, so reads do not
			// refresh an entry.
			if (size() > 150000) { // TODO: check out the optimum
				return true;
			} else {
				return false;
			}
		}
	};

	public void put(TreePath path, TreePathChildProvider children) {
		// Null paths and paths whose last segment is the literal "..." are never stored, so get
		// builds a fresh provider for them on every call.
		if (path == null || "...".equals(path.getLastSegment())) {
			return;
		} else {
			childrenCache.put(path, children);
		}
	}

	public TreePathChildProvider get(TreePath path, IModel model) {
		TreePathChildProvider children = childrenCache.get(path);
		if (children == null) {
			children = new TreePathChildProvider(path, model);
			put(path, children);
		}
		return children;
	}

	public void clear() {
		this.childrenCache.clear();
	}

	public static LazyTreeCache newInstance() {
		return new LazyTreeCache();
	}
	
	public int getLazyTreeCacheSize() {
		return childrenCache.size();
	}
}
