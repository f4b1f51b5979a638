package ro.evvono.dvt.debug.ui.util;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.dialogs.MessageDialog;

import ro.evvono.dvt.debug.core.model.IDVTSuspendResume;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Displays a dialog when <i>$finish()</i> was called during a simulation.
 * <ul>
 * <li><i>Restart</i> restarts the simulation of the context.</li>
 * <li><i>Finish</i> finishes the context.</li>
 * </ul>
 */
public class RestartDialog extends MessageDialog {
	/** Current context that displayed this popup. */
	private final IDVTSuspendResume context;

	/**
	 * Creates the restart dialog.
	 * 
	 * @param context the context to restart or finish
	 */
	public RestartDialog(final IDVTSuspendResume context) {
		// The dialog is parented to the active workbench window's shell, so it can only be built
		// while a workbench window is active. Button 0 (Restart) is the default.
		super(DVTUiUtils.getActiveWorkbenchWindow().getShell(), "Simulation finished", null,
				"$finish() called during the simulation", MessageDialog.INFORMATION, new String[] {"Restart", "Finish"},
				0);

		this.context = context;
	}

	@Override
	public void create() {
		super.create();
		// The shell is laid out again after the base dialog builds its contents, so the button bar
		// is sized before the dialog is shown.
		getShell().layout();
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		// The dialog closes only when the restart or finish call succeeds. On a DebugException the
		// error is logged and the dialog stays open, so the user can pick again.
		try {
			// Button ids are indexes into the label array passed to the constructor: 0 is Restart
			// and 1 is Finish. Reordering the labels changes which action runs.
			if (buttonId == 0) {
				// restart simulation.
				context.restart();

				close();
			} else
				if (buttonId == 1) {
					// finish the context.
					context.finish();

					close();
				}
		} catch (DebugException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
