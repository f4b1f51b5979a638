package ro.evvono.dvt;

/**
 * Used to listen for changes in the license objects
 * 
 */
public interface IHelpTestChangeListener {
	/**
	 * Called after a license object changes.
	 */
	public void licenseChanged();
}
