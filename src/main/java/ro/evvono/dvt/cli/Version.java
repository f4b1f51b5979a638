/*
 * Implements the "version" CLI command. It is always available and replies with the Bundle-Version
 * header from the DVTPlugin bundle manifest, ignoring any command arguments.
 */
package ro.evvono.dvt.cli;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.cli.ICliHandlerDelegate;

public class Version implements ICliHandlerDelegate {

	@Override
	public String getCommandName() {
		return "version"; //$NON-NLS-1$
	}

	@Override
	public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, List<String> command) throws DVTCliException, CoreException {
		// The version is read from the running bundle's manifest headers, not from a constant in
		// code.
		result.append(DVTPlugin.getDefault().getBundle().getHeaders().get("Bundle-Version"));
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}
