package ro.evvono.dvt.diagrams.editor.utils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Opens dialogs in the editor. This ensures that only one dialog is visible at the time.
 */
public class DEditorDialogFactory {
	// current dialog
	public static Window onScreenDialog;

	/**
	 * Close the old dialog and open the new one
	 * @param newDialog
	 */
	static void openDialog(Window newDialog) {
		// Both steps are deferred to the UI thread, and the open is deferred once more, so the old
		// dialog finishes closing before the new one appears. onScreenDialog is only safe to touch
		// from the UI thread.
		Display.getDefault().asyncExec(() -> {
			if (onScreenDialog != null) {
				onScreenDialog.close();
			}
			onScreenDialog = newDialog;
			Display.getDefault().asyncExec(() -> newDialog.open());
		});
	}

}
