/*
 * Opens the UVM Sequence Tree view for the element at the current editor offset. The handler
 * schedules a background job and returns at once, and the job finds the history item for the
 * sequence tree contributors. The item's language selects an editor id, and an event is built from
 * the item's project and the item. The view is then notified with a TRIGGER event on the UI
 * thread, asynchronously. With no history item the job ends cancelled, and any other failure is
 * logged.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.Utils;

public class UVMSequenceTreeViewHandler extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {

        // Create the job for the background operations
        Job job = new Job("Opening UVM Sequence Tree View") {
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                try {
                    HistoryItem hItem = ViewsUtils.getHistoryItemAtCurrentOffset(IUVMSequenceTreeViewContributor.class, false);
                    if (hItem == null) {
                        // With no element at the offset, the job stops and the view is not
                        // notified.
                        return Status.CANCEL_STATUS;
                    }

                    String sourceId;
                    if (hItem.getLanguage().equals(LanguageKind.VLOG)) {
                        sourceId = "ro.evvono.vlogdt.ui.editor.VlogEditor";
                    } else if (hItem.getLanguage().equals(LanguageKind.E)) {
                        sourceId = "ro.evvono.edt.ui.editor.EEditor";
                    } else if (hItem.getLanguage().equals(LanguageKind.VHDL)) {
                        sourceId = "ro.evvono.vhdldt.ui.editor.VhdlEditor";
                    } else {
                        // Languages other than VLOG, E and VHDL give an empty source id.
                        sourceId = "";
                    }

                    // The item must be an UpdateViewEvent to read its project name; a failed cast
                    // is caught and logged below.
                    IProject project = Utils.getProject(((UpdateViewEvent) hItem).getProjectName());
                    ViewDataContainer dataContainer = new ViewDataContainer(project, hItem);
                    // View notification touches widgets, so it is posted to the UI thread instead
                    // of running inside the job.
                    ro.evvono.dvt.ui.Utils.safeRunAsynchInUIThread(() -> ViewsUtils.notifyViewById(UVMSequenceTreeView.ID,
                                                                                  new DVTViewEvent(DVTViewEvent.EventKind.TRIGGER,
                                                                                                   sourceId,
                                                                                                   dataContainer),
                                                                                  true));
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }

                // The job reports OK even after logging an exception, so a failure never shows as
                // an error status.
                return Status.OK_STATUS;
            }
        };

        job.schedule();

        // Returns before the job has run.
        return null;
    }
}
