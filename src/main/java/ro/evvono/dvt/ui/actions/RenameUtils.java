/*
 * Shows the dialogs that reject a rename refactoring, for the checks in the inherited
 * isRenameRefactorValidContext (invalid, predefined or precompiled element). Each method returns
 * at once in test mode; otherwise it queues an information or error dialog with one OK button on
 * the display thread.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.test.TestHelper;

public enum RenameUtils implements RenameUtilsCommon {

    INSTANCE;

    @Override
    public void popUnsupportedElement(String errorMessage) {
        if (TestHelper.isTestMode()) {
            return;
        }

        // asyncExec lets this be called from any thread and returns before the dialog is closed,
        // so the caller goes on without waiting for the user.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Limited Operation", null, errorMessage, MessageDialog.INFORMATION, new String[] { "OK" }, 0);

            dialog.open();
        });
    }

    @Override
    public void popPredefinedElement(String errorMessage) {
        if (TestHelper.isTestMode()) {
            return;
        }
        
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Operation Not Allowed", null, errorMessage, MessageDialog.ERROR, new String[] { "OK" }, 0);

            dialog.open();
        });

    }

    @Override
    public void popPrecompiledElement() {

        if (TestHelper.isTestMode()) {
            return;
        }

        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {

            // The text is the interface constant, because this method takes no message argument.
            MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Operation Not Allowed", null, IS_PRECOMPILED_ELEMENT_RENAME_MESSAGE,
                    MessageDialog.ERROR, new String[] { "OK" }, 0);

            dialog.open();

        });

    }
}
