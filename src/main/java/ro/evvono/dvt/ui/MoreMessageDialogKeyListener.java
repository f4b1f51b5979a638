/*
 * Lets Escape close a Utils.MoreMessageDialog by disposing its shell.
 */
package ro.evvono.dvt.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class MoreMessageDialogKeyListener implements KeyListener {
	final Utils.MoreMessageDialog dialog;

	MoreMessageDialogKeyListener(Utils.MoreMessageDialog dialog) {
		this.dialog = dialog;
	}

	public void keyReleased(KeyEvent e) {
		if (e.keyCode == SWT.ESC) {
			// This fires when Escape is released, not when it is pressed; keyPressed does nothing.
			dialog.getShell().dispose();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void keyPressed(KeyEvent e) {
		// unused
	}
}
