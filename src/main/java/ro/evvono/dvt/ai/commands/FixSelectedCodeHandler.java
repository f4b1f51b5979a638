/*
 * Command handler that asks the shared EditorManager instance to fix the selected code and returns
 * null as the command result.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.EditorManager;

public class FixSelectedCodeHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		EditorManager.INSTANCE.fixSelectedCode();
		return null;
	}
}
