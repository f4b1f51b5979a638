/*
 * Command handler that opens the Quick Macros dialog through the shared quick-view opener and
 * returns null as the command result.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ui.views.DVTAbstractHandler;

/**
 * Handler designed to open the Quick Macros view.
 */
public class QuickMacrosViewHandler extends DVTAbstractHandler {
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    openQuickLazyView(event, QuickMacrosView.class);
    return null;
  }
}
