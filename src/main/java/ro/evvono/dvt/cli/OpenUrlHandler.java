/*
 * Opens the URL given as the second positional argument in a browser created through the workbench
 * browser support. Any failure while parsing the URL or while creating or using the browser
 * becomes a DVTCliException. It carries that exception's message, or a generic one when the
 * message is null. The command takes no options.
 */
package ro.evvono.dvt.cli;

import java.net.URL;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;

/**
 * Class defining the functionality for the "openUrl" CLI command.
 * 
 */
public class OpenUrlHandler extends AbstractCliHandlerDelegate {

	public String getCommandName() {
		return "openUrl";
	}

	@Override
	public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, CommandLine commandLine)
			throws DVTCliException, CoreException {
		
		// The URL is read from index 1, so fewer than two arguments means no URL was supplied.
		if (commandLine.getArgs().length < 2) {
			throw new DVTCliException("You did not specify the URL. It has to be the first parameter.");
		}
		final String urlString = commandLine.getArgs()[1];
		if (urlString == null) {
			throw new DVTCliException("Could not determine URL from command.");
		}
		
		try {
			// A string without a known protocol makes the URL constructor throw
			// MalformedURLException, which the catch below turns into the CLI error.
			final URL url = new URL(urlString);
			IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null);
			browser.openURL(url);
		}
		catch (Exception e) {
			final String message = e.getMessage();
			throw new DVTCliException(message != null ? 
					message : "An internal error has occured while trying to open the browser.");
		}
	}

	@Override
	public Options getOptions() {
		// An empty Options set means this command accepts no flags.
		return new Options();
	}

	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}
}
