/*
 * Tells the Breakpoints view which detail pane to use for a selection. The watchpoint pane is
 * offered only when the selection is exactly one Watchpoint. The pane itself is created, named and
 * described by its id. Any other selection or id yields an empty set or null.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import java.util.Collections;
import java.util.Set;

import org.eclipse.debug.ui.IDetailPane;
import org.eclipse.debug.ui.IDetailPaneFactory;
import org.eclipse.jface.viewers.IStructuredSelection;

import ro.evvono.dvt.debug.core.model.breakpoints.Watchpoint;

/**
 * Gives the Breakpoints view the {@link WatchpointDetailPane} for a selected DVT watchpoint
 * (registered with the org.eclipse.debug.ui.detailPaneFactories extension point).
 */
public class BreakpointDetailPaneFactory implements IDetailPaneFactory {

	@Override
	public Set<String> getDetailPaneTypes(IStructuredSelection selection) {
		if (isWatchpoint(selection)) {
			return Collections.singleton(WatchpointDetailPane.DETAIL_PANE_POINT);
		}
		return Collections.emptySet();
	}

	@Override
	public String getDefaultDetailPane(IStructuredSelection selection) {
		return isWatchpoint(selection) ? WatchpointDetailPane.DETAIL_PANE_POINT : null;
	}

	@Override
	public IDetailPane createDetailPane(String paneID) {
		// Every call builds a new pane instance.
		return WatchpointDetailPane.DETAIL_PANE_POINT.equals(paneID) ? new WatchpointDetailPane() : null;
	}

	@Override
	public String getDetailPaneName(String paneID) {
		return WatchpointDetailPane.DETAIL_PANE_POINT.equals(paneID) ? "Watchpoint" : null;
	}

	@Override
	public String getDetailPaneDescription(String paneID) {
		return WatchpointDetailPane.DETAIL_PANE_POINT.equals(paneID) ? "Edits the selected watchpoint" : null;
	}

	private static boolean isWatchpoint(IStructuredSelection selection) {
		// A null selection, an empty selection or a multi-element selection never gets the
		// watchpoint pane.
		return selection != null && selection.size() == 1 && selection.getFirstElement() instanceof Watchpoint;
	}
}
