/*
 * Command handler that delegates to the shared BrowserManager instance to open the developer
 * tools, returning null as the command result.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.ui.browser.BrowserManager;

/**
 * Class enable 'DeveloperTools' from AI browser.
 */
public class OpenDevToolsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		BrowserManager.INSTANCE.openDevTools();
		return null;
	}

}
