/*
 * Command handler that asks ChatManager to show the session history and is enabled only while the
 * conversation is displayed.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.BooleanContextClauses;
import ro.evvono.dvt.ai.ChatManager;

public class ShowHistoryHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.ShowHistory";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ChatManager.INSTANCE.showHistory();
		return null;
	}

	@Override
	public boolean isEnabled() {
		// While the conversation clause is false, the command stays disabled whatever the base
		// handler's state.
		if (!BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue()) {
			return false;
		}
		return super.isEnabled();
	}
}
