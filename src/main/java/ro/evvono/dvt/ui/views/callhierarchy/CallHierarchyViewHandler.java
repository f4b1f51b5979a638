/*
 * Opens the call hierarchy view for the element at the current offset through a background job.
 * The job takes a history item from the call hierarchy contributors, maps its language to an
 * editor ID string, and packs its project and the item into a view data container. It then posts a
 * trigger event to the view on the UI thread. Exceptions are logged and the job still returns OK.
 */
package ro.evvono.dvt.ui.views.callhierarchy;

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

public class CallHierarchyViewHandler extends AbstractHandler {
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new Job("Opening Call Hierarchy View") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					HistoryItem hItem = ViewsUtils.getHistoryItemAtCurrentOffset(ICallHierarchyViewContributor.class, false);
					// With no item at the offset the job ends as cancelled and no view event is
					// sent.
					if(hItem == null)
						return Status.CANCEL_STATUS;
					
					
					LanguageKind languageKind = hItem.getLanguage();
					// Stays empty for any language other than the four checked below, and is still
					// sent as the event source.
					String sourceId = "";
					if(languageKind == LanguageKind.VLOG) {
						sourceId = "ro.evvono.vlogdt.ui.editor.VlogEditor";
					} else if(languageKind == LanguageKind.E) {
						sourceId = "ro.evvono.edt.ui.editor.EEditor";
					} else if(languageKind == LanguageKind.SLN) {
						sourceId = "ro.evvono.slndt.ui.editor.SLNEditor";
					} else if(languageKind == LanguageKind.VHDL) {
						sourceId = "ro.evvono.vhdldt.ui.editor.VhdlEditor";
					}
					// The cast requires the item to be an UpdateViewEvent; otherwise the
					// ClassCastException is caught and logged.
					IProject project = Utils.getProject(((UpdateViewEvent)hItem).getProjectName());
					ViewDataContainer dataContainer = new ViewDataContainer(project, hItem);
					// The lambda needs an effectively final local, and sourceId is reassigned
					// above.
					String finalSource = sourceId;
					ro.evvono.dvt.ui.Utils.safeRunAsynchInUIThread(() -> {
						ViewsUtils.notifyViewById(CallHierarchyViewCommon.ID, new DVTViewEvent(DVTViewEvent.EventKind.TRIGGER, finalSource, dataContainer), true);
					});
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		return null;
	}
	
}
