package ro.evvono.dvt.model;

/**
 * Provides information about the build status.
 * 
 */
public interface IBuildStatusListener {

	public static final int OK = 0;
	/**
	 * Only these two values are passed to status; any other value has no meaning here.
	 */
	public static final int CANCEL = 1;

	/**
	 * Called after each build of the DVT builder
	 * 
	 * @param status
	 *            Status may be {@link #OK} for normal build or {@link #CANCEL} if the build was canceled.
	 */
	public void status(int status);

}
