package ro.evvono.dvt.resourcefilters.lazyfilters;

/**
 * Wrapper class for holding the filter configuration parameters
 *
 */
public class LazyResourcesWrapper {
	
	
	private String filter;
	/**
	 * Shifted by updateOffset, so it can move away from the value passed to the constructor.
	 */
	private int offset;
	private String rootDirectory;

	/**
	 * Constructor for filter.
	 * 
	 * @param filter The filter id - see {@link #getFilter()}
	 * @param offset The offset - see {@link #getOffset() getOffset}
	 * @param rootDirectory The root directory for this filter instance
	 */
	public LazyResourcesWrapper(String filter, int offset, String rootDirectory) {
		this.filter = filter;
		this.offset = offset;
		this.rootDirectory = rootDirectory;	
	}
	
	/**
	 * Return the filter id.
	 * 
	 * @return String filter
	 */
	public String getFilter()
	{
		return filter;
	}
	
	/**
	 * Return the offset.
	 * 
	 * @return The offset
	 */
	public int getOffset()
	{
		return offset;
	}

	
	/**
	 * Update the filter offset with a delta.
	 * 
	 * @param delta The offset delta
	 */
	public void updateOffset(int delta)
	{
		// No bounds check: a negative delta can take the offset below zero, and a large one wraps
		// past Integer.MAX_VALUE.
		offset += delta;
	}


	/**
	 * Return the filter instances' root folder.
	 * 
	 * @return String rootDirectory
	 */
	public String getRootDirectory() {
		return rootDirectory;
	}

}
