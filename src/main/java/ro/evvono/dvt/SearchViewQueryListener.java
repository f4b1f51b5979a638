/*
 * Singleton search-view listener whose one job is cleanup: when the search view removes a query
 * that also implements IBuildDoneListener, it unregisters that query from the mixed-language model
 * manager. The other query events are ignored.
 */
package ro.evvono.dvt;

import org.eclipse.search.ui.IQueryListener;
import org.eclipse.search.ui.ISearchQuery;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;

public class SearchViewQueryListener implements IQueryListener {

	private static volatile SearchViewQueryListener fInstance = null;

	private static final Object fSyncInstance = new Object();

	private SearchViewQueryListener() {
	}

	/**
	 * Creates the listener lazily on the first call and returns the stored instance after that.
	 */
	public static SearchViewQueryListener getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				fInstance = new SearchViewQueryListener();
			}
		}
		return fInstance;
	}

	@Override
	public void queryAdded(ISearchQuery query) {

	}

	@Override
	public void queryRemoved(ISearchQuery query) {
		// Only queries that can be build-done listeners are detached, so the model manager stops
		// notifying a query the search view has already discarded.
		if (query instanceof IBuildDoneListener) {
			DVTMixedLangModelManager
					.getInstance()
					.removeBuildDoneListener((IBuildDoneListener)query);
		}
	}

	@Override
	public void queryStarting(ISearchQuery query) {

	}

	@Override
	public void queryFinished(ISearchQuery query) {

	}


}
