package ro.evvono.dvt;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog with a "Copy" button that puts the message on the clipboard and leaves the
 * dialog open.
 */
public class DVTMessageDialogWithCopy extends MessageDialog {

	private final String fMessage;

	public DVTMessageDialogWithCopy(Shell parentShell, String title, String message, int kind) {
		// Button 0 is Copy and button 1, the default, is OK, so pressing Enter closes the dialog
		// instead of copying.
		super(parentShell, title, null, message, kind, 1, "Copy", IDialogConstants.OK_LABEL); //$NON-NLS-1$
		fMessage = message;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// the first button is Copy
		if (buttonId == 0) {
			Clipboard clipboard = new Clipboard(getShell().getDisplay());
			try {
				clipboard.setContents(new Object[] { fMessage }, new Transfer[] { TextTransfer.getInstance() });
			} finally {
				// The clipboard holds system resources, so it is disposed even when setting the
				// contents fails.
				clipboard.dispose();
			}
			// Skipping super keeps the dialog open after copying.
			return;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Opens an error dialog with a Copy button and waits until it is closed.
	 */
	public static void openError(Shell parent, String title, String message) {
		new DVTMessageDialogWithCopy(parent, title, message, ERROR).open();
	}
}
