/*
 * Command handler that opens the factory overrides view for the symbol at the cursor, acting only
 * when the active editor is a DVTEditor. With no active editor, or another kind, it does nothing.
 * The command result is always null.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Handler for command to open the factory overrides view for a symbol at the cursor position.
 *
 */
public class XFactoryOverridesViewHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {

    IWorkbenchPage activePage = DVTUiUtils.getActivePage();

    IEditorPart editor = activePage.getActiveEditor();
    if (editor == null) {
      return null;
    }

    if (!(editor instanceof DVTEditor)) {
      return null;
    }

    XViewsUtils.openFactoryOverridesForElementAtCursor();

    return null;
  }
}
