package ro.evvono.dvt.ui.views.lazy.tree.utils;

/**
 * Holds constants shared by the lazy tree utilities.
 */
public abstract class LazyTreeUtilsCommon {
	
	/**
     *  The number of children in a chunk.
     */
	public static final int CHUNK_SIZE = 150000;
	
	public static final int MATCH_CACHE_LIMIT = 8000; // The maximum number of elements that will be cached
	/**
	 * The maximum number of children elements to be cached
	 */
	public static final int CHILDREN_CACHE_LIMIT  = 150000;
	
	/**
	 * The maximum number of keys used for pooling
	 */
	public static final int POOL_CACHE_LIMIT = 10000; 
	
	/**
	 * If an expandable node has a lower number of children (but that it still needs to load them),
	 * another count is made, to enable only the already loaded ones
	 */
	public static final int DH_COUNT_CHILDREN_LIMIT = 1;
	
	/**
	 * Prefix added to the names of parents that are not shown.
	 */
	public static final String INVISIBLE_PARENT_NAME_PREFIX = "--- ";
	
	/**
	 * Message pattern in which {0} is replaced by the visited node count.
	 */
	public static final String NODES_VISITED = "{0} nodes visited";
	
}
