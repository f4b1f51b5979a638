/*
 * Bundles the selected element wrapper with the current history item, so a contributor's
 * gotoElement receives both in one argument.
 */
package ro.evvono.dvt.ui.views.typehierarchy;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class GotoDataContainer {
	private IDVTElementWrapper fWrapper;
	private HistoryItem fReference;

	public GotoDataContainer(IDVTElementWrapper wrapper, HistoryItem historyItem) {
		fWrapper = wrapper;
		fReference = historyItem;
	}

	public IDVTElementWrapper getWrapper() {
		return fWrapper;
	}

	public HistoryItem getHistoryItem() {
		return fReference;
	}

}
