/*
 * Command handler that asks the AIUtils singleton to open the protect file, passing 0 as its
 * integer argument.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIUtils;

public class OpenProtectFileHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AIUtils.getInstance().openProtectFile(0);
		return null;
	}
}
