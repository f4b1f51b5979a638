/*
 * Command handler that opens the Quick Query dialog through the inherited openQuickLazyView,
 * always returning null as the execution result.
 */
package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ui.views.DVTAbstractHandler;

public class QuickQueryViewHandler extends DVTAbstractHandler {

	public QuickQueryViewHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		openQuickLazyView(event, QuickQueryView.class);
		return null;
	}
}
