/*
 * Command handler that asks the shared EditorManager instance to write comments for the selected
 * element, returning null as the command result.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.EditorManager;

public class WriteCommentsForElementHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		EditorManager.INSTANCE.writeCommentsForSelectedElement();
		return null;
	}
}
