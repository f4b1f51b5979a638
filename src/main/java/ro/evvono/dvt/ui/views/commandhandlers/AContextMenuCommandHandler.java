/*
 * Base class for context-menu command handlers. execute takes the first element of the active
 * page's selection and looks up its command delegate through MenuCommandDelegatesManager. It then
 * passes the delegate, the element and the active part ID to the subclass's executeAction.
 * Subclasses only choose which delegate method to call. If that call returns false, or no delegate
 * exists, an informational dialog appears unless test mode is on.
 */
package ro.evvono.dvt.ui.views.commandhandlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.actions.MenuCommandDelegatesManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public abstract class AContextMenuCommandHandler extends AbstractHandler {

  /** This method doesn't check for the validity of the selected items, the wrapper can be null.
   * @param event
   * @return the selected IDVTElementWrapper or null
   **/
  public final IDVTElementWrapper convertEvent2Wrapper(ExecutionEvent event) {
    // Only the first element of a structured selection counts. Any other selection type, or a
    // first element that is not a wrapper, yields null.
    final ISelection selection = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().getSelection();
    IDVTElementWrapper wrapper = null;
    if (selection instanceof IStructuredSelection) {
      final Object selElem = (((IStructuredSelection) selection).getFirstElement());
      if (selElem instanceof IDVTElementWrapper) {
        wrapper = (IDVTElementWrapper) selElem;
      }
    }
    return wrapper;
  }

  abstract boolean executeAction(IMenuCommandDelegate contributor,
                                 IDVTElementWrapper wrapper, String partID);

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    boolean result = false;
    final IDVTElementWrapper wrapper = convertEvent2Wrapper(event);
    // A missing wrapper, or a wrapper without a project, ends the command quietly with no dialog.
    if (wrapper == null || wrapper.getProject() == null) {
      return null;
    }
    final String partID = HandlerUtil.getActivePartId(event);

    // With no delegate for this wrapper, result stays false, so the dialog below is shown.
    IMenuCommandDelegate delegates = MenuCommandDelegatesManager.getCommandDelegate(wrapper);
    if (delegates != null) {
      result = executeAction(delegates, wrapper, partID);
    }

    // Test mode suppresses the modal dialog, so tests that run handlers with no delegate or a
    // false result do not block.
    if (!result && !TestHelper.isTestMode()) {
      MessageDialog.openInformation(HandlerUtil.getActiveWorkbenchWindow(event).getShell(),
                                    "Info", "Operation not possible.");
    }

    return null;
  }

}
