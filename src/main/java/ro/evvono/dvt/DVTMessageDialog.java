package ro.evvono.dvt;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * One queue and one open flag are shared by all callers, so at most one error dialog is driven at
 * a time.
 */
class DVTMessageDialog extends MessageDialog {
	
	//The error messages must be propagated serially even if the dialog is
	//called asynchronously. The queue is filled here and poped by the error dialog.
	
	private static Deque<String> fMessages = new ArrayDeque<String>();
	
	//Flag to indicate of the dialog is open.
	
	private static boolean fOpenStatus;
	
	public DVTMessageDialog(Shell parentShell,
			String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
			int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
	}
	
	/**
	 * This method can be called asynchronously or synchronously. The error messages
	 * need to be shown serially even when the calls are asynchronous. To ensure this,
	 * a stack is built and poped by the currently opened error dialog.
	 * 
	 * @param parent the shell under which the dialog should be held
	 * @param message the message to be displayed in the error dialog
	 */
	
	public static void openError(final Shell parent, final String message){
		
		//Push the incoming message
		synchronized (fMessages) {
			// push adds to the head and pop takes from the head, so queued messages are shown
			// newest first.
			fMessages.push(message);
		}
		
		//If the dialog is open, do nothing
		if (fOpenStatus) 
			return;
		
		//Prepare to pop the messages
		synchronized(fMessages){
			// The lock is held while each modal dialog is open. Other threads calling openError
			// block on the push until the whole queue has been drained.
			while(!fMessages.isEmpty()){
				DVTMessageDialog d = new DVTMessageDialog(
						parent, 
						"DVT License Check", null, 
						fMessages.pop(),
						MessageDialog.ERROR, new String[] {
								IDialogConstants.OK_LABEL },
						0);
				//the dialog is modal; the flag is set while it is open
				fOpenStatus = true;
				// open blocks until the user closes the dialog, which keeps the messages one after
				// another.
				d.open();
				fOpenStatus = false;
			}
		}
	}

}
