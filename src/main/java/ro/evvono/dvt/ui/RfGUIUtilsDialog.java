/*
 * Shows a warning with "Stop checking" and "Resume" buttons on the active workbench window's shell
 * and records whether the user chose to stop.
 */
package ro.evvono.dvt.ui;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class RfGUIUtilsDialog extends MessageDialog {

	private static String STOP_CHECK_BUTTON_LABEL = "Stop checking";
	private static String RESUME_BUTTON_LABEL = "Resume";

	private AtomicBoolean wasStopped = new AtomicBoolean();
	
	public RfGUIUtilsDialog(String dialogTitle, String dialogMessage) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), dialogTitle, null,
				dialogMessage, WARNING, new String[] { STOP_CHECK_BUTTON_LABEL, RESUME_BUTTON_LABEL }, 0);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		// Only index 0, the first label, sets the flag; pressing Resume leaves wasStopped false.
		if (buttonId == 0) {
			// "Stop checking" was pressed
			wasStopped.set(true);
		} 
	}

	public boolean wasStopped() {
		return wasStopped.get();
	}
	
	@Override
	public boolean close() {
		return super.close();
	}

}
