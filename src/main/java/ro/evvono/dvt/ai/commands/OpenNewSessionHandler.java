/*
 * Command handler that asks the shared ChatManager instance to open a new chat session and returns
 * null.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.ChatManager;

public class OpenNewSessionHandler extends AbstractHandler {
	/**
	 * Public command identifier constant; execute itself does not read it.
	 */
	public static final String ID = "ro.evvono.dvt.ai.OpenNewSession";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ChatManager.INSTANCE.openNewSession();
		return null;
	}
}
