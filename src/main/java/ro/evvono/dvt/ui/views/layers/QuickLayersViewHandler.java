/*
 * Command handler that opens the quick layers popup for the element at the cursor. The lookup runs
 * in a background job, and the popup is opened on the UI thread with the history item it found.
 * When nothing is found the job ends cancelled and no popup appears. Errors are logged, and the
 * job still reports OK.
 */
package ro.evvono.dvt.ui.views.layers;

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

public class QuickLayersViewHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {

    // run in a background job
    new Job("Opening Quick Layers View") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        try {
          HistoryItem hItem = ViewsUtils.getHistoryItemAtCurrentOffset(ILayersViewContributor.class, false);
          if (hItem == null) {
            return Status.CANCEL_STATUS;
          }

          // open the quick view from the UI thread
          Utils.safeRunAsynchInUIThread(() -> ViewsUtils.openQuickView(QuickLayersView.class, hItem));
        } catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }
        return Status.OK_STATUS;
      }
    }.schedule();

    return null;
  }

}
