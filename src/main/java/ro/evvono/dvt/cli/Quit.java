/*
 * Implements the quit command by asking the workbench to close on the UI thread and writing a
 * message to the result when it does not close.
 */
package ro.evvono.dvt.cli;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.cli.ICliHandlerDelegate;

public class Quit implements ICliHandlerDelegate
{

	@Override
	public String getCommandName() {
		return "quit";
	}

	@Override
	public void handle( IProgressMonitor monitor, final DVTCliHandlerV1.ResultBuilder result, String cwd, List<String> command )
			throws DVTCliException, CoreException {
		
		// syncExec blocks the caller until the close attempt has run, so any failure message is in
		// the result before handle returns; close returns false when the workbench did not close.
		PlatformUI.getWorkbench().getDisplay().syncExec(
		new Runnable() {
		
		@Override
		public void run() {
			if (!PlatformUI.getWorkbench ().close ()) {
				result.append("Failed to shutdown the Workbench");
			}
		}
		});
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}
