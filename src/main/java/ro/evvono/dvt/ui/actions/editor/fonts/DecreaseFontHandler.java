/*
 * Handles the decrease-font command by asking FontUtils to shrink each listed font preference by
 * one point; the handler returns null.
 */
package ro.evvono.dvt.ui.actions.editor.fonts;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler for the <strong>Decrease Font Size</strong> command
 * 
 *
 */
public class DecreaseFontHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		FontUtils.decreaseFont();
		return null;
	}

}
