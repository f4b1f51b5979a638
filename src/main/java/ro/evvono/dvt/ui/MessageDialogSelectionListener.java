/*
 * Shows a message dialog when a widget is selected, using the title, text and size fixed at
 * construction. Each selection builds a new MessageDialogRunnable and runs it on the UI thread.
 */
package ro.evvono.dvt.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PlatformUI;

class MessageDialogSelectionListener implements SelectionListener {
	private final String title;
	private final String text;
	private final int dialogWidth;
	private final int dialogHeight;

	MessageDialogSelectionListener(String title, String text, int dialogWidth, int dialogHeight) {
		this.title = title;
		this.text = text;
		this.dialogWidth = dialogWidth;
		this.dialogHeight = dialogHeight;
	}

	public void widgetSelected(SelectionEvent e) {
		// syncExec waits until the runnable finishes, and the dialog it opens is modal, so this
		// call returns only after the dialog is closed.
		PlatformUI.getWorkbench().getDisplay().syncExec(
				new MessageDialogRunnable(this, title, text, dialogWidth, dialogHeight));

	}

	/**
	 * {@inheritDoc}
	 */
	public void widgetDefaultSelected(
			SelectionEvent e) {
		// Default selection, such as pressing Enter on the widget, opens the same dialog as a
		// normal selection.
		widgetSelected(e);
	}
}
