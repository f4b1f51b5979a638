package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.launch.IDVTDebugConstants;

/**
 * Action delegate for the dialog that allows the user to choose one of the methods of synchronization of breakpoints
 */
public class SyncBreakpointsActionDelegate implements IViewActionDelegate {

	/**
	 * Kept static so the last chosen policy survives between dialog openings and applies to every
	 * view instance.
	 */
	private static int fSyncBreakpointsPolicy = IDVTDebugConstants.USE_ECLIPSE_BREAKPOINTS;

	/**
	 * {@inheritDoc}
	 */
	public void init(IViewPart view) {
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// The dialog starts with the last chosen policy
		SyncBreakpointsDialog dialog = new SyncBreakpointsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), fSyncBreakpointsPolicy);
		int returnCode = dialog.open();
		// take response and set target switch policy
		if (returnCode == Window.OK) {
			// The choice is stored before it is pushed to the sessions, so it is remembered even
			// when no launch is running.
			fSyncBreakpointsPolicy = dialog.getSyncBreakpointsPolicy();
			// set for current session
			// get ILaunch[] first
			ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			// Applies the policy to every running launch; null launches and targets of other debug
			// models are skipped.
			for (int i = 0; i < launches.length; i++) {
				if (launches[i] != null) {
					IDebugTarget dt = launches[i].getDebugTarget();
					if (dt instanceof DebugTarget) {
						((DebugTarget) dt).syncBreakpoints(fSyncBreakpointsPolicy);
					}
				}
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
