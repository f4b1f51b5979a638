/*
 * Implements the "status" CLI command. It is always available and answers every request with the
 * fixed text "running", whatever the monitor, working directory or command arguments are.
 */
package ro.evvono.dvt.cli;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.cli.ICliHandlerDelegate;

public class Status implements ICliHandlerDelegate {

	@Override
	public String getCommandName() {
		return "status"; //$NON-NLS-1$
	}

	@Override
	public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, List<String> command) throws DVTCliException, CoreException {
		result.append("running");
	}

	@Override
	public boolean isAvailable() {
		// Returns true unconditionally, with no licence or plugin check, so the command can answer
		// whenever the handler is registered.
		return true;
	}

}
