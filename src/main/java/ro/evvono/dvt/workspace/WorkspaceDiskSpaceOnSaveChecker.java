package ro.evvono.dvt.workspace;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Class checks for low workspace free space on SAVE action on an Editor
 */
public class WorkspaceDiskSpaceOnSaveChecker {

	/**
	 * Flags if a warning dialog is already displayed
	 */
	static volatile boolean warningDisplayed;

	/**
	 * Static job for check of free space on save; this is a user job since it
	 * will open a dialog
	 */
	private static volatile DiskSpaceCheckOnSaveJob diskSpaceCheckJob = new DiskSpaceCheckOnSaveJob();

	/**
	 * If true, warning was disabled for the current session
	 */
	static volatile boolean disabledForSession = false;

	/**
	 * Called on every save; returns quietly when the editor is not backed by a workspace resource
	 * with a local file-system location.
	 */
	public static void tryDiskSpaceCheckOnSave(DVTEditor dvtEditor) {

		// The session opt-out here is separate from the periodic checker's, so dismissing one
		// dialog does not silence the other.
		if (disabledForSession || !isCheckDiskSpaceOnSaveEnabled()) {
			return;
		}

		IEditorInput editorInput = dvtEditor.getEditorInput();
		if (editorInput == null) {
			return;
		}
		IResource adaptedResource = editorInput.getAdapter(IResource.class);
		if (adaptedResource == null) {
			return;
		}
		IPath location = adaptedResource.getLocation();
		if (location == null) {
			return;
		}
		File file = location.toFile();
		if (file == null) {
			return;
		}

		// get usable free space on the disk
		long availableSizeMB = file.getUsableSpace() / 1048576L;
		// check if we have enough space left
		DiskSpaceCheckOnSaveJob currentDiskSpaceCheckJob = diskSpaceCheckJob;
		// The path is updated before the low-space test, so a later save on another disk replaces
		// the path the pending job will show.
		currentDiskSpaceCheckJob.setDiskPath(file.getAbsolutePath());
		if (warningDisplayed == false) {
			// if warning was not displayed, check if we got low disk space
			if (availableSizeMB < 10L) {
				// Cancel then a 200 ms delay merges quick successive saves into one dialog.
				currentDiskSpaceCheckJob.cancel();
				currentDiskSpaceCheckJob.schedule(200l);
			}
		}

	}

	/**
	 * Checks if DiskSpaceCheckOnSave was enabled from the preference store
	 * 
	 * @return true if was enabled
	 */
	private static boolean isCheckDiskSpaceOnSaveEnabled() {
		return DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("checkWorkspaceFreeSpaceOnSave");
	}

	/**
	 * Job class that shows the dialog with the message
	 */
	static class DiskSpaceCheckOnSaveJob extends Job {

		/**
		 * Disk Path to show in dialog
		 */
		String diskPath;

		public DiskSpaceCheckOnSaveJob() {
			super("Workspace Disk Space Check Job");
			// A user job, so its scheduling shows in progress UI; the dialog itself is still
			// posted to the UI thread.
			setUser(true);
		}

		public void setDiskPath(String diskPath) {
			this.diskPath = diskPath;
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			Runnable diskSpaceDisplay = new Runnable() {
				public void run() {
					// The flag is set only when the dialog actually opens, so saves made while the
					// job is still waiting can reschedule it.
					warningDisplayed = true;
					try {
						DVTDiskSpaceCheckDialog dialog = new DVTDiskSpaceCheckDialog(diskPath) {
							protected void buttonPressed(int buttonId) {
								if (buttonId == 0) {
									if (dontShowAgain.getSelection()) {
										disabledForSession = true;
									}
								}
								super.buttonPressed(buttonId);
							}
						};
						dialog.open();
					} finally {
						warningDisplayed = false;
					}
				}
			};
			PlatformUI.getWorkbench().getDisplay().asyncExec(diskSpaceDisplay);
			return Status.OK_STATUS;
		}
	}
}
