/*
 * Opens the full Type Hierarchy view from a command. A background job finds the history item at
 * the current editor offset, picks an editor id for the item's language as the event source, and
 * resolves the item's project. It then posts a trigger event carrying both to the view on the UI
 * thread.
 */
package ro.evvono.dvt.ui.views.typehierarchy;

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

public class THViewHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new Job("Opening Type Hierarchy View") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					HistoryItem hItem = ViewsUtils.getHistoryItemAtCurrentOffset(ITHViewContributor.class, true);
					if (hItem == null) {
						return Status.CANCEL_STATUS;
					}				
					String sourceId;
					// For example, a VHDL item gives the VHDL editor id; languages without a
					// branch get an empty source id.
					if (hItem.getLanguage() == LanguageKind.VLOG) {
						sourceId = "ro.evvono.vlogdt.ui.editor.VlogEditor";
					} else if (hItem.getLanguage() == LanguageKind.E) {
						sourceId = "ro.evvono.edt.ui.editor.EEditor";
					} else if (hItem.getLanguage() == LanguageKind.VHDL) {
						sourceId = "ro.evvono.vhdldt.ui.editor.VhdlEditor";
					} else if (hItem.getLanguage() == LanguageKind.SLN) {
						sourceId = "ro.evvono.slndt.ui.editor.SLNEditor";
					} else {
						sourceId = "";
					}
					
					// The history item is cast to UpdateViewEvent to read its project name; any
					// exception in this block is caught and logged below.
					IProject project = Utils.getProject(((UpdateViewEvent) hItem).getProjectName());					
					ViewDataContainer dataContainer = new ViewDataContainer(project, hItem);
					ro.evvono.dvt.ui.Utils.safeRunAsynchInUIThread(
						() -> ViewsUtils.notifyViewById(
							"ro.evvono.dvt.ui.views.TypeHierarchyView", new DVTViewEvent(DVTViewEvent.EventKind.TRIGGER, sourceId, dataContainer), true
						)
					);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				// OK is returned even after a logged error; only a missing history item gives
				// CANCEL.
				return Status.OK_STATUS;
			}
		}.schedule();
		
		return null;
	}
}
