/*
 * An action whose run does nothing; it only carries a placeholder top item built from its title.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

public class DummyAction extends Action {

	protected HistoryItem selectedTop;

	public DummyAction(String title) {
		super(title);
		this.selectedTop = new DummyTopSelectionHistoryItem(title);
	}

	@Override
	public void run() {

	}

	public HistoryItem getSelectedTop() {
		return selectedTop;
	}
}
