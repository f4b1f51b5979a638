/*
 * Opens a modal message dialog with a single Close button, sized and filled from the values given
 * at construction. It is meant to run on the UI thread, which MessageDialogSelectionListener
 * arranges by passing it to syncExec.
 */
package ro.evvono.dvt.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class MessageDialogRunnable implements Runnable {
	final MessageDialogSelectionListener listener;
	private final String title;
	private final String text;
	private final int dialogWidth;
	private final int dialogHeight;

	MessageDialogRunnable(MessageDialogSelectionListener listener,
			String title, String text, int dialogWidth, int dialogHeight) {
		this.listener = listener;
		this.title = title;
		this.text = text;
		this.dialogWidth = dialogWidth;
		this.dialogHeight = dialogHeight;
	}

	@Override
	public void run() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Only the window title is null-guarded here, and a null title becomes an empty string;
		// the raw title, the text and the size go on to Utils.MoreMessageDialog unchanged, and
		// button index 0 (Close) is the default.
		Utils.MoreMessageDialog dialog = new Utils.MoreMessageDialog(shell, 
				(title == null ) ? "" : title, 
				MessageDialog.getDefaultImage(), 
				null, 
				MessageDialog.NONE,  
				new String[] { "Close" }, 
				0,
				title,
				text,
				dialogWidth,
				dialogHeight
				);
		dialog.open();
	}
}
