package ro.evvono.dvt.startup.cli;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One CLI command, contributed through the extension point {@link DVTCliHandlerV1#EXTENSION_POINT_ID}.
 */
public interface ICliHandlerDelegate {

	/**
	 * @return the name the command is called by (the first word of the command line).
	 */
	String getCommandName();

	/**
	 * Runs the command and appends its output to the result.
	 * 
	 * @param command the whole command line; the command name is its first item
	 * @param cwd the working directory of the client, relative paths are resolved against it
	 */
	void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, List<String> command)
			throws DVTCliException, CoreException;

	/**
	 * @return whether the command may run now.
	 */
	boolean isAvailable();
}
