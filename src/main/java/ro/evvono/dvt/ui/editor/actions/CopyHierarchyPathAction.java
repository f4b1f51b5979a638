/*
 * On run, computes the hierarchy path of the element under the cursor through the inherited
 * computeResult and puts it on both the clipboard and the selection clipboard. A null result means
 * nothing is copied; by then any needed dialog has already been scheduled. Both dialogs are queued
 * with asyncExec on the workbench display and are skipped in test mode. The cursor comes from
 * DVTEditor only.
 */
package ro.evvono.dvt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.Utils;

public class CopyHierarchyPathAction extends CopyHierarchyPathActionCommon {

	public CopyHierarchyPathAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		String result = computeResult();
		// Null here means computeResult stopped early, after reporting through a dialog or because
		// the cursor was negative.
		if (result == null) {
			return;
		}
		Utils.copyToClipboard(result, DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
	}

	@Override
	protected void notAvailableDialog() {
		// In test mode no dialog is shown at all, so failures only show as a null result.
		if (TestHelper.isTestMode()) {
			return;
		}
		// asyncExec queues the dialog on the UI thread, so this method returns before the dialog
		// opens.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Operation not Available", null,
					"The operation is not available on the current selection.\n"
							+ "Please select a design element to use Copy Hierarchy Path.",
					MessageDialog.INFORMATION, new String[] { "OK" }, 0);
			dialog.open();
		});
	}

	@Override
	protected void notElaboratedDialog() {
		if (TestHelper.isTestMode()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Operation not Available", null,
					"The operation is not available on the current selection.\n"
							+ "The selected element is not elaborated.",
					MessageDialog.INFORMATION, new String[] { "OK" }, 0);
			dialog.open();
		});
	}

	@Override
	protected int getCursor() {
		if (!(getTextEditor() instanceof DVTEditor)) {
			// Returning -1 makes computeResult return null before any lookup, and no dialog is
			// shown.
			return -1;
		}
		return ((DVTEditor) getTextEditor()).getCursor();
	}
}
