/*
 * Opens the quick type hierarchy pop-up from a command. A background job looks up the history item
 * at the current editor offset and, if one exists, opens the pop-up on the UI thread.
 */
package ro.evvono.dvt.ui.views.typehierarchy;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.ViewsUtils;

public class QuickTHViewHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new Job("Opening Quick Type Hierarchy View") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Passes false here, whereas THViewHandler passes true for the same lookup.
					HistoryItem hItem = ViewsUtils.getHistoryItemAtCurrentOffset(ITHViewContributor.class, false);
					if (hItem == null) {
						// Cancel status is returned only when nothing is found; an exception is
						// logged and the job still reports OK.
						return Status.CANCEL_STATUS;
					}
					Utils.safeRunAsynchInUIThread(() -> ViewsUtils.openQuickView(QuickTypeHierarchyView.class, hItem));
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();

		return null;
	}
}
