/*
 * Builds and opens an error dialog reporting that memory ran out for a named project, with the
 * memory monitor's current problem text as its message.
 */
package ro.evvono.dvt.memorymonitor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class MemoryMonitorErrorDialog extends MemoryDialog{
	
	/**
	 * Prefix passed with the project name to computeTitle to form the dialog title.
	 */
	private static final String TITLE_HEADER = "Out of Memory While";
	
	private MemoryMonitorErrorDialog(Shell parentShell,
			String dialogTitle, 
			Image dialogTitleImage, 
			String dialogMessage, 
			int dialogImageType,
			String[] dialogButtonLabels, 
			int defaultIndex) {
		super(parentShell, 
				dialogTitle, 
				dialogTitleImage, 
				dialogMessage, 
				dialogImageType, 
				dialogButtonLabels, 
				defaultIndex);
	}

	public static void openMemoryMonitorErrorDialog(String projectName) {
		// The active workbench window supplies the parent shell, so this must be called where one
		// exists; the message is the monitor's problem text trimmed of surrounding whitespace, and
		// the single OK button is the default.
		MessageDialog errorDialog = new MemoryMonitorErrorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				computeTitle(TITLE_HEADER, projectName), 
				null, 
				MemoryMonitor.getInstance().computeProblemMessage().trim(),
				MessageDialog.ERROR, 
				new String[] { IDialogConstants.OK_LABEL }, 
				0);
		errorDialog.open();
	}

}
