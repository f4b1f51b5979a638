package ro.evvono.dvt.ui.views.lazy.tree.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The purpose of this enum is to keep a count of active {@link TreePath} 
 */
public enum LazyTreeStatistics {
	/**
	 * Counts are kept per view id in a plain HashMap, so access must stay on one thread.
	 */
	INSTANCE;
	
	private Map<String, Integer> alivePathsByViewId = new HashMap<>();
	
	/**
	 * Must be called for every {@link TreePath} created
	 */
	public void registerTreePath(String viewId) {
		// A view seen for the first time starts at 0.
		Integer alivePaths = alivePathsByViewId.get(viewId);
		if (alivePaths == null) {
			alivePaths = 0;
		}
		
		alivePaths ++;
		
		alivePathsByViewId.put(viewId, alivePaths);
	}
	
	/**
	 * Must be called for every {@link TreePath} destroyed
	 */
	public void unRegisterTreePath(String viewId) {
		// Unregistering for a view never registered throws a NullPointerException on unboxing.
		Integer alivePaths = alivePathsByViewId.get(viewId);
		alivePaths --;
		alivePathsByViewId.put(viewId, alivePaths);
	}
	
	/**
	 * Resets the count of alive paths for the given view
	 */
	public void resetTreeStatistics(String viewId) {
		// Counts may go negative if paths are unregistered after a reset.
		alivePathsByViewId.put(viewId, 0);
	}
	
	public int getAlivePathForView(String viewId) {
		Integer alivePaths = alivePathsByViewId.get(viewId);
		if (alivePaths == null) {
			return 0;
		}
		
		return alivePaths;
	}
	
}
