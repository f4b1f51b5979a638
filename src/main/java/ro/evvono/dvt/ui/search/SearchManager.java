package ro.evvono.dvt.ui.search;

import org.eclipse.search2.internal.ui.text.PositionTracker;

/**
 * The SearchManager is a singleton object that is used to manage the different
 * aspects of the text search ( position trackers, etc. )
 */
public class SearchManager {

	private static final Object fSyncInstance = new Object();
	/**
	 * Volatile so the double-checked locking below never publishes a partly built instance to
	 * another thread.
	 */
	private volatile static SearchManager fInstance = null;
	
	/**
	 * Get the instance of the SearchManager.
	 * @return - the instance
	 */
	public static SearchManager getInstance(){
		// The unlocked check skips the lock once the instance exists; the second check inside the
		// lock stops two threads racing past the first one from each creating an instance.
		if (fInstance == null){
			synchronized(fSyncInstance){
				if (fInstance == null){
					fInstance = new SearchManager();
				}
			}
		}
		return fInstance;
	}
	

	/**
	 * One tracker per manager, created along with the singleton.
	 */
	private PositionTracker fPositionTracker = new PositionTracker();
	
	/**
	 * Get the instance of the PositionTracker.
	 * @return - the instance
	 */
	public PositionTracker getPositionTracker() {
		return fPositionTracker;
	}
	
	
}
