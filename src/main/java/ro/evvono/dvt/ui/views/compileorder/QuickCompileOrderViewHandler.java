/*
 * Command handler that opens the quick compile order view through the inherited openQuickLazyView
 * helper and returns null as its result.
 */
package ro.evvono.dvt.ui.views.compileorder;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ui.views.DVTAbstractHandler;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.QuickCompileOrderView;

public class QuickCompileOrderViewHandler extends DVTAbstractHandler {

	/**
	 * Show the compile order window
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		openQuickLazyView(event, QuickCompileOrderView.class);
		return null;
	}
}
