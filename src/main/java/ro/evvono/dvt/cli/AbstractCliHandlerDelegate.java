package ro.evvono.dvt.cli;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.cli.DVTCliParser;
import ro.evvono.dvt.startup.cli.ICliHandlerDelegate;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;

/**
 * Children implementing this class should implement the handle method that appends its output to the result
 * builder, which is transferred back as a response to the command line.
 */
public abstract class AbstractCliHandlerDelegate implements ICliHandlerDelegate {

	/**
	 * Parses the raw arguments against this command's own options, then hands the parsed line to
	 * the subclass handler.
	 */
	@Override
	public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, List<String> arguments)
			throws DVTCliException, CoreException {
		CommandLine commandLine = null;
		try {
			final CommandLineParser parser = new DVTCliParser();
			try {
				commandLine = parser.parse(getOptions(), arguments.toArray(new String[arguments.size()]));
			} catch (ParseException e) {
				// Only the message of the parse error is kept, so the caller gets a
				// DVTCliException and never a commons-cli type.
				throw new DVTCliException(e.getMessage());
			}
			handle(monitor, result, cwd, commandLine);
		} finally {
			// Runs on success and on every exception, so the CLI_COMMAND_DONE objection is cleared
			// even when parsing or the handler fails.
			ObjectionManager.getInstance().clear(Objection.CLI_COMMAND_DONE);
		}
	}

	/*
	 * OVERRIDE ME:
	 */
	
	/**
	 * Handles a CLI command by child classes and appends the output to be
	 * transmitted back to the CLI to the result builder.
	 * 
	 * @param monitor
	 * 
	 * @param result
	 * @param cwd
	 * @param commandLine
	 * @throws DVTCliException
	 * @throws CoreException
	 */
	public abstract void handle(final IProgressMonitor monitor, final DVTCliHandlerV1.ResultBuilder result, final String cwd, final CommandLine commandLine)
			throws DVTCliException, CoreException;

	/**
	 * Some commands have arguments so they should return a Options object
	 * wrapping their keys and values.
	 * 
	 * @return Options for this command.
	 */
	public abstract Options getOptions();

}
