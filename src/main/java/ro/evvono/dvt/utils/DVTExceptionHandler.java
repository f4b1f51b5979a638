package ro.evvono.dvt.utils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Shows an exception to the user in an error dialog (with the status of a CoreException, or the
 * message of any other exception) and logs the exceptions that are not CoreExceptions.
 */
public class DVTExceptionHandler {

	private static final String PLUGIN_ID = "ro.evvono.dvt"; //$NON-NLS-1$

	private DVTExceptionHandler() {
	}

	/**
	 * Shows the error over the active shell.
	 */
	public static void handle(Throwable e, String title, String message) {
		handle(e, null, title, message);
	}

	/**
	 * Shows the error over the given shell (the active shell if null). May be called from any
	 * thread; the dialog opens on the UI thread.
	 */
	public static void handle(Throwable e, Shell shell, String title, String message) {
		Throwable cause = e;
		// Unwraps an InvocationTargetException so the dialog shows the exception it carries.
		if (cause instanceof InvocationTargetException && ((InvocationTargetException) cause).getTargetException() != null) {
			cause = ((InvocationTargetException) cause).getTargetException();
		}
		final IStatus status;
		if (cause instanceof CoreException) {
			// CoreExceptions are shown with their own status and are not logged here.
			status = ((CoreException) cause).getStatus();
		} else {
			DVTLogger.INSTANCE.logError(cause);
			// Falls back to the class name when the exception has no message.
			String text = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
			status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, text, cause);
		}
		Display display = Display.getDefault();
		Runnable show = () -> {
			Shell parent = shell;
			// The shell is checked only when the dialog opens, since it may have closed meanwhile;
			// the active shell is used instead.
			if (parent == null || parent.isDisposed()) {
				parent = display.getActiveShell();
			}
			ErrorDialog.openError(parent, title, message, status);
		};
		// On the UI thread the dialog is shown and closed before this returns; from any other
		// thread the call returns at once.
		if (Display.getCurrent() == display) {
			show.run();
		} else {
			display.asyncExec(show);
		}
	}
}
