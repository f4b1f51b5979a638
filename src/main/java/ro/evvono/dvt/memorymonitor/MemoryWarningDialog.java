package ro.evvono.dvt.memorymonitor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Warning shown while a monitored operation runs low on memory. It does not block the workbench;
 * at most one is open, and an out of memory error closes it.
 */
public class MemoryWarningDialog extends MemoryDialog {

	private static final String TITLE_HEADER = "Low Memory While";

	/** The open warning, or null. Only used on the UI thread. */
	private static MemoryWarningDialog fOpenDialog;

	private MemoryWarningDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		// `&` binds tighter than `|`, so application modality is cleared first and then MODELESS
		// is added. This lets the workbench stay usable while the warning is up.
		setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL | SWT.MODELESS);
		// Makes open() return at once instead of waiting for the dialog to close.
		setBlockOnOpen(false);
	}

	/**
	 * Must run on the UI thread with an active workbench window. An open warning is kept as it is.
	 */
	public static void openMemoryMonitorWarningDialog(String projectName) {
		// Only one warning at a time; a request while one is open does nothing.
		if (fOpenDialog != null) {
			return;
		}
		fOpenDialog = new MemoryWarningDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				computeTitle(TITLE_HEADER, projectName), null, MemoryMonitor.getInstance().computeProblemMessage().trim(),
				MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0);
		fOpenDialog.open();
	}

	/**
	 * Closes the open warning, if any. Must run on the UI thread.
	 */
	public static void closeMemoryDialog() {
		if (fOpenDialog != null) {
			fOpenDialog.close();
		}
	}

	@Override
	public boolean close() {
		// Cleared whether the user closes the warning or closeMemoryDialog does, so the next
		// request can open a new one.
		fOpenDialog = null;
		return super.close();
	}
}
