/*
 * Offers a project rebuild after the project's naming conventions change. Callers record the
 * change with setChanged and then call sendNotification. That schedules a background system job,
 * which returns at once if nothing was recorded; otherwise it posts a warning dialog to the UI
 * thread. Choosing "Rebuild Now" runs the internal builder on the recorded project. Whichever
 * button is chosen, the project and the change flag are reset after the dialog closes.
 */
package ro.evvono.dvt.ui.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTBuildUtils;

public class RebuildOnNameChecksChangeDialog {

	public static final int CHANGED_NONE= 0;

	public static final int CHANGED_PATH= 1;

	private static final Object fSyncInstance= new Object();

	private static volatile RebuildOnNameChecksChangeDialog fInstance;

	public static RebuildOnNameChecksChangeDialog getInstance() {
		if (fInstance == null)
			synchronized (fSyncInstance) {
				fInstance= new RebuildOnNameChecksChangeDialog();
			}
		return fInstance;
	}

	private static final Object FAMILY_PROPERTIES= new Object();

	private int fPageChanged= CHANGED_NONE;

	private IProject fProject;

	public void setChanged(int changed, IProject project) {
		// The flag is combined with bitwise OR, so several calls before the job runs still leave
		// it set; only the last project passed in is kept.
		fPageChanged|= changed;
		fProject = project;
	}

	public void sendNotification() {
		// Runs the job at least 150 ms after this call.
		fNotificationJob.schedule(150);
	}

	class SendNotificationJob extends Job {

		public SendNotificationJob() {
			super("Properties Change Notification");//$NON-NLS-1$
			setUser(false);
			setPriority(Job.INTERACTIVE);
		}

		/**
		 * Matches only the private family object, so only code in this class can address the job
		 * as a group.
		 */
		public boolean belongsTo(Object family) {
			if (family == FAMILY_PROPERTIES)
				return true;
			return false;
		}

		public IStatus run(IProgressMonitor monitor) {
			try {

				if (fPageChanged == CHANGED_NONE)
					return Status.OK_STATUS;

				// Dialogs must be built on the display thread, so the work is handed over with
				// asyncExec. The flag and project are cleared inside the runnable, once the dialog
				// is answered.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						MessageDialog msg = new MessageDialog(PlatformUI
								.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), "Naming conventions changed!", null,
								"You changed the naming conventions of the project [" + fProject.getName() + "]. "
										+ "\n" + "It is recommended to rebuild to refresh warnings.",
								MessageDialog.WARNING, new String[] { "Rebuild Now", "Later" }, 0);
						int buttonId = msg.open();
						// Button 0 is "Rebuild Now", which the last constructor argument also
						// makes the default button.
						if (buttonId == 0) {
							DVTBuildUtils.runInternalBuilder(fProject);
						}
						fProject = null;
						fPageChanged = CHANGED_NONE;
					}
				});

			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return Status.OK_STATUS;
		}

	};

	private SendNotificationJob fNotificationJob= new SendNotificationJob();

}
