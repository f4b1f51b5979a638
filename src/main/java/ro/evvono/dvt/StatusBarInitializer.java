/*
 * A single listener on workbench windows that builds the status bar controls the first time any
 * window opens or becomes active. Deactivating or closing a window does nothing, and later open or
 * activate events return at once because of the flag.
 */
package ro.evvono.dvt;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarNotificationManager;
import ro.evvono.dvt.ui.waveviewer.CurrentWaveStatusBarIndicator;

/**
 * Builds DVT's status bar controls (notifications history, current wave, license status) once,
 * when the first workbench window opens or becomes active.
 */
public enum StatusBarInitializer implements IWindowListener {

	INSTANCE;

	private boolean fInitialized;

	private void initialize() {
		if (fInitialized) {
			return;
		}
		// The flag is set before the init calls, so if one of them fails, the error is logged once
		// and the init is not tried again on the next window event.
		fInitialized = true;
		try {
			StatusBarNotificationManager.INSTANCE.init();
			CurrentWaveStatusBarIndicator.INSTANCE.init();
			DVTSplashControl.INSTANCE.init();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		initialize();
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {
		initialize();
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
	}
}
