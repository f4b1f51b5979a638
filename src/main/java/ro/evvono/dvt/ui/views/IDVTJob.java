package ro.evvono.dvt.ui.views;

/**
 * 
 * Allows querying whether a job was canceled
 *
 */
public interface IDVTJob {

	/**
	 * Lets long work poll for cancellation and stop early.
	 */
	public boolean isCanceled();
}
