package ro.evvono.dvt.model.reflection;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.RfGUIUtilsDialog;
import ro.evvono.dvt.ui.editor.floatingwidgets.FIncrementalNotificationTimeoutDialog;

/**
 * Watches a long running check: once it runs longer than its timeout, a dialog asks the user
 * whether to stop checking or resume. {@link #isCancelChecking()} tells whether the user chose to
 * stop, until the next {@link #resetTimer()}.
 */
public class RfGUIUtils {

	private Timer timer;

	private RfGUIUtilsDialog dialog;

	/**
	 * Volatile because it is set on the UI thread and read through isCancelChecking without the
	 * lock.
	 */
	private volatile boolean cancelChecking;

	/**
	 * @param timeout
	 *            seconds after which the dialog opens
	 * @param name
	 *            what is being checked, for the dialog
	 * @param extraMessage
	 *            added to the dialog message; with null the dialog links to the preference page
	 *            where the timeout is set
	 */
	public synchronized void startTimer(int timeout, IProject project, String name, String extraMessage) {
		// A new start cancels any earlier timer and closes its dialog.
		stopTimer();
		// Without a running workbench no dialog can be shown, so nothing is watched.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		// A daemon thread, so a pending timer does not keep the JVM alive.
		timer = new Timer("DVT " + name + " timer", true); //$NON-NLS-1$ //$NON-NLS-2$
		// The delay is computed in long, so a large timeout in seconds cannot overflow int.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				openDialog(timeout, project, name, extraMessage);
			}
		}, timeout * 1000L);
	}

	private void openDialog(int timeout, IProject project, String name, String extraMessage) {
		String title = name + " Timeout"; //$NON-NLS-1$
		String message = name + (project != null ? " of project '" + project.getName() + "'" : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ " is taking longer than " + timeout + " seconds."; //$NON-NLS-1$ //$NON-NLS-2$
		Display.getDefault().asyncExec(() -> {
			RfGUIUtilsDialog timeoutDialog;
			synchronized (this) {
				if (timer == null) {
					// stopped meanwhile
					return;
				}
				timeoutDialog = extraMessage == null ? new FIncrementalNotificationTimeoutDialog(title, message)
						: new RfGUIUtilsDialog(title, message + extraMessage);
				dialog = timeoutDialog;
			}
			// Opened outside the lock, so stopTimer is not held up while this dialog is showing.
			timeoutDialog.open();
			if (timeoutDialog.wasStopped()) {
				cancelChecking = true;
			}
			synchronized (this) {
				// A later start may have put a newer dialog here; only the dialog this run opened
				// is cleared.
				if (dialog == timeoutDialog) {
					dialog = null;
				}
			}
		});
	}

	/**
	 * Stops watching; an open dialog is closed.
	 */
	public synchronized void stopTimer() {
		// The stop request in cancelChecking is kept; only resetTimer clears it.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (dialog != null) {
			RfGUIUtilsDialog openDialog = dialog;
			dialog = null;
			// Closed on the UI thread, since stopTimer can run on any thread.
			Display.getDefault().asyncExec(openDialog::close);
		}
	}

	/**
	 * Stops watching and forgets an earlier stop request.
	 */
	public synchronized void resetTimer() {
		stopTimer();
		cancelChecking = false;
	}

	public boolean isCancelChecking() {
		return cancelChecking;
	}
}
