package ro.evvono.dvt.ui.search;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;

import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;

/**
 * Menu entry that sorts the flat search results by one of the label orders of
 * {@link BaseFileLabelProvider} (name or path).
 */
public class SortAction extends Action {

	private final int fSortOrder;

	private final BaseFileSearchPage fPage;

	public SortAction(String label, BaseFileSearchPage page, int sortOrder) {
		// Radio style: the sort entries of a menu show the current order as the checked one.
		super(label, AS_RADIO_BUTTON);
		fPage = page;
		fSortOrder = sortOrder;
	}

	@Override
	public void run() {
		// Shows the busy cursor while the results are resorted.
		BusyIndicator.showWhile(fPage.getViewer().getControl().getDisplay(), () -> fPage.setSortOrder(fSortOrder));
	}

	public int getSortOrder() {
		return fSortOrder;
	}
}
