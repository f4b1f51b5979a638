/*
 * Handles the report-issue command on the active workbench window's shell. If
 * ReportIssueDialog.IS_STARTED is not set, it clears the tracked dirty resources and then creates
 * a new dialog. It always returns null.
 */
package ro.evvono.dvt.ui.reportissue;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.floatingwidgets.FReportIssueNotificationTracker;

public class ReportIssueDelegate extends AbstractHandler {
	
	@Override
	public Object execute (ExecutionEvent event) throws ExecutionException {
		Shell fShell= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell ();
		
		if (!ReportIssueDialog.IS_STARTED) {
			FReportIssueNotificationTracker.INSTANCE.removeAllDirtyResources ();
			
			// The dialog is only constructed here, and the instance is not kept.
			new ReportIssueDialog (fShell);
		}
		
		return null;
	}
}
