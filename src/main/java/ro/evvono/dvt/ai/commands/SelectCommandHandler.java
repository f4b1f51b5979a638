/*
 * Command handler that asks the shared AiCommandPicker instance to let the user select a command,
 * returning null as the command result.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AiCommandPicker;

public class SelectCommandHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.SelectCommand";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AiCommandPicker.INSTANCE.selectCommand();
		return null;
	}
}
