package ro.evvono.dvt.workspace;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Low disk space check job. This class checks if the disk where the workspace
 * directory is located has enough available space. If not, it shows a Dialog
 * Warning User that, if he continues to use the IDE, he might lose unsaved
 * data.
 */
public class WorkspaceDiskSpaceChecker extends Job implements IPropertyChangeListener {

	/**
	 * Read once at class load; only the exact text "true" (any case) disables the checker, and it
	 * cannot be re-enabled for the session.
	 */
	private static boolean disabledFromSystemVariable = Boolean.parseBoolean(System
			.getenv("DVT_SANITY_CHECK_DISABLE"));

	/**
	 * If true, warning was disabled for the current session
	 */
	private static volatile boolean disabledForSession = false;

	/**
	 * Flags if a warning dialog is already displayed
	 */
	private static volatile boolean warningDisplayed;

	/**
	 * Flag true on first check of disk space
	 */
	private static volatile boolean firstRun;
	/**
	 * Singleton instance
	 */
	private static WorkspaceDiskSpaceChecker instance;

	private IPreferenceStore preferenceStore;

	/**
	 * The lazy create is locked but the return is not; this is fine because the field is written
	 * once and never reset.
	 */
	public static WorkspaceDiskSpaceChecker getInstance() {
		synchronized (WorkspaceDiskSpaceChecker.class) {
			if (instance == null) {
				instance = new WorkspaceDiskSpaceChecker();
			}
		}
		return instance;
	}

	private WorkspaceDiskSpaceChecker() {
		super("Workspace Disk Space Check Job");
		// A system job with DECORATE priority runs in the background without progress UI and
		// yields to other jobs.
		setSystem(true);
		setUser(false);
		setPriority(Job.DECORATE);
	}

	/**
	 * Starts listening to preference changes and schedules the first check,
	 * unless disabled from the environment.
	 */
	public void start() {
		if (!disabledFromSystemVariable) {
			try {
				preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
				preferenceStore.addPropertyChangeListener(this);
				// The first run skips the preference check, so one check always happens at startup
				// even when periodic checking is off.
				firstRun = true;
				schedule();
			} catch (Exception oops) {
				DVTLogger.INSTANCE.logError(oops);
			}
		}
	}

	/**
	 * Method called on deactivating job.
	 */
	public void stop() {
		if (preferenceStore != null) {
			preferenceStore.removePropertyChangeListener(this);
		}
		preferenceStore = null;
		cancel();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (disabledForSession) {
			return Status.OK_STATUS;
		}
		// Re-read on each run so that turning the preference off stops rescheduling.
		if (!firstRun) {
			if (!isEnabled()) {
				// if option was disabled from preferences, return
				return Status.OK_STATUS;
			}
		}
		try {
			final File workspaceFile = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
			// get usable free space on the disk
			final long availableSizeMB = workspaceFile.getUsableSpace() / 1048576L;
			// Set and cleared only on the UI thread, so a run that happens while the dialog is
			// open does not queue a second dialog.
			if (warningDisplayed == false) {
				// if warning was not displayed, check if we got low disk space
				if (availableSizeMB < 10L) {
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							warningDisplayed = true;
							try {
								DVTDiskSpaceCheckDialog dialog = new DVTDiskSpaceCheckDialog(workspaceFile.getAbsolutePath()) {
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
					});
				}
			}
			if (isEnabled()) {
				// The job reschedules itself; a zero interval preference gives a delay of 0 and an
				// immediate re-run.
				schedule(getDelay());
			}
			// Cleared only if the check itself did not throw, so after an exception the next run
			// still ignores the preference.
			firstRun = false;
		} catch (Throwable oops) {
			DVTLogger.INSTANCE.logError(oops);
		}
		return Status.OK_STATUS;
	}

	private long getDelay() {
		// The preference is in seconds, e.g. 60 gives 60,000 ms.
		return (DVTPlugin.getDefault().getPreferenceStore()
				.getInt("checkWorkspaceFreeSpaceInterval")) * 1000l;
	}

	private boolean isEnabled() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checkWorkspaceFreeSpace");
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Ignored until the first run has finished, so the startup check is not cancelled or
		// rescheduled twice.
		if (!firstRun) {
			if (event.getProperty().equals("checkWorkspaceFreeSpaceInterval")
					|| event.getProperty().equals("checkWorkspaceFreeSpace")) {
				// cancel a previous timer and stop monitoring
				cancel();
				// do not start job if checkbox was deselected
				if (isEnabled()) {
					// schedule another run after the delay has expired
					schedule(getDelay());
				}
			}
		}
	}
}
