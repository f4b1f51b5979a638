/*
 * Command handler that asks the shared ChatManager instance to save the current chat session as a
 * blueprint, returning null as the command result.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.ChatManager;

public class SaveChatSessionAsBlueprintHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.SaveChatSessionAsBlueprint";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ChatManager.INSTANCE.saveCurrentSessionAsBlueprint();
		return null;
	}
}
