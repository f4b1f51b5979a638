/*
 * Command handler that stops the current editor generation through EditorManager and is enabled
 * only while editor sessions exist.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.EditorManager;

public class StopEditorGenerationHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		EditorManager.INSTANCE.stopCurrentEditorGeneration();
		return null;
	}

	@Override
	public boolean isEnabled() {
		// With no editor sessions there is nothing to stop, so the command is disabled.
		if (EditorManager.INSTANCE.getEditorSessions().isEmpty()) {
			return false;
		}

		return super.isEnabled();
	}
}
