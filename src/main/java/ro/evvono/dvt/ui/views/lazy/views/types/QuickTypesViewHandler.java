/*
 * Command handler that opens the Quick Types pop-up through openQuickLazyView and returns null as
 * the command result.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ui.views.DVTAbstractHandler;

public class QuickTypesViewHandler extends DVTAbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		openQuickLazyView(event, QuickTypesView.class);
		return null;
	}

}
