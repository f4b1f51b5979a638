/*
 * Command handler that shrinks the Inspect View's context lines by one on each execution.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class InspectViewDecreaseContextHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Passed as a delta of -1, not as an absolute count.
		DVTInspectViewUtils.getInstance().incrementContextLines(-1);
		return null;
	}
}
