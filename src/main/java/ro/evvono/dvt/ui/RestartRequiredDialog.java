/*
 * Asks a yes/no warning question on the active workbench window's shell. On Yes, it closes or
 * restarts the workbench according to the flag given at construction.
 */
package ro.evvono.dvt.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class RestartRequiredDialog extends MessageDialog {

	private final boolean exitInsteadOfRestart;

	public RestartRequiredDialog(String title, String message, boolean exitInsteadOfRestart) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title, null, message, WARNING,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
		this.exitInsteadOfRestart = exitInsteadOfRestart;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		if (buttonId == 0) {
			if (exitInsteadOfRestart) {
				// Yes is button 0. The shutdown is posted with asyncExec so that it runs after the
				// dialog has finished handling the press.
				Display.getDefault().asyncExec(() -> {
					PlatformUI.getWorkbench().close();
				});
			}else {
				Display.getDefault().asyncExec(() -> {
					PlatformUI.getWorkbench().restart();
				});
			}
		}
	}

}
