/*
 * Command handler that opens the layers view for the element at the editor's current offset.
 * execute only schedules a background job and returns null at once. The job finds the history
 * item, maps its language to an editor id used as the event source, and wraps the project and the
 * item in a ViewDataContainer. It then passes a TRIGGER event to the view on the UI thread.
 */
package ro.evvono.dvt.ui.views.layers;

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

public class LayersViewHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {

    // run in a background job
    new Job("Opening Layers View") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        try {
          // If there is no history item at the cursor, the job ends with a cancel status and the
          // view is not notified.
          HistoryItem hItem = ViewsUtils.getHistoryItemAtCurrentOffset(ILayersViewContributor.class, false);
          if (hItem == null) {
            return Status.CANCEL_STATUS;
          }

          // The source id names the editor for the item's language; any language not listed gets
          // an empty id.
          String sourceId;
          if (hItem.getLanguage() == LanguageKind.VLOG) {
            sourceId = "ro.evvono.vlogdt.ui.editor.VlogEditor";
          } else if (hItem.getLanguage() == LanguageKind.E) {
            sourceId = "ro.evvono.edt.ui.editor.EEditor";
          } else if (hItem.getLanguage() == LanguageKind.SLN) {
            sourceId = "ro.evvono.slndt.ui.editor.SLNEditor";
          } else if (hItem.getLanguage() == LanguageKind.MSDL) {
            sourceId = "ro.evvono.msdldt.ui.editor.MSDLEditor";
          } else if (hItem.getLanguage() == LanguageKind.PSS) {
            sourceId = "ro.evvono.pssdt.ui.editor.PSSEditor";
          } else if (hItem.getLanguage() == LanguageKind.VHDL) {
            sourceId = "ro.evvono.vhdldt.ui.editor.VhdlEditor";
          } else {
            sourceId = "";
          }

          // The item is cast to UpdateViewEvent to read its project name, so a history item of
          // another type throws here and is logged below.
          IProject project = Utils.getProject(((UpdateViewEvent) hItem).getProjectName());
          ViewDataContainer dataContainer = new ViewDataContainer(project, hItem);
          // Notifying the view touches widgets, so it is posted asynchronously to the UI thread
          // instead of running in the job thread.
          ro.evvono.dvt.ui.Utils.safeRunAsynchInUIThread(
              () -> ViewsUtils.notifyViewById(LayersViewCommon.ID,
                  new DVTViewEvent(DVTViewEvent.EventKind.TRIGGER, sourceId, dataContainer), true));
        } catch (Exception e) {
          // Failures are logged, and the job still reports OK.
          DVTLogger.INSTANCE.logError(e);
        }
        return Status.OK_STATUS;
      }
    }.schedule();

    return null;
  }

}
