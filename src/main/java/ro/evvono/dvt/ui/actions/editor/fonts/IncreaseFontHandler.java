/*
 * Handles the increase-font command by asking FontUtils to grow each listed font preference by one
 * point; the handler returns null.
 */
package ro.evvono.dvt.ui.actions.editor.fonts;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler for the <strong>Increase Font Size</strong> command
 * 
 *
 */
public class IncreaseFontHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		FontUtils.increaseFont();
		return null;
	}

}
