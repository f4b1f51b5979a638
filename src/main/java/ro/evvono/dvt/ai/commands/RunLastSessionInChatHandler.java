/*
 * Command handler that, once the AIManager future completes, focuses the chat and starts a new
 * session of type clone-last-session targeted at chat, wrapped in a progress task.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.params.StartNewSessionParams;
import ro.evvono.dvt.startup.core.DVTLogger;

public class RunLastSessionInChatHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.RunLastSessionInChat";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AIManager.getInstance().thenAccept(aiManager -> {
			ChatManager.INSTANCE.focusChat();

			StartNewSessionParams newSessionParams = new StartNewSessionParams();
			newSessionParams.type = "clone-last-session";
			newSessionParams.target = "chat";
			// The start call runs through runTaskWithProgress with a progress message and the
			// value 2500L, both passed as-is.
			AIUtils.getInstance().runTaskWithProgress(
				() -> aiManager.getHost().getCore().startNewSession(newSessionParams),
				"Sending message...",
				2500L);
		}).exceptionally(ex -> {
			// Logs any exception from the AIManager future or from the callback; returning null
			// lets the derived future complete normally.
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
		return null;
	}
}
