package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * 
 * The Action to run when new Group Add is requested.
 *
 */
public class WaveViewerAddNewGroupAction extends Action {

	/**
	 * The signal view which the Group is added to.
	 */
	private WaveViewerSignalTableView signalsView;

	/**
	 * Constructor for the action
	 * @param signalsView The signal view which the Group is added to
	 */
	public WaveViewerAddNewGroupAction(WaveViewerSignalTableView signalsView) {
		super("Add New Group", IAction.AS_PUSH_BUTTON);

		this.setDescription("Add New Group");
		this.setToolTipText("Add New Group");
		this.setImageDescriptor(DVTImages.WAVE_NEW_GROUP);
		
		this.signalsView = signalsView;
	}

	@Override
	public void run() {
		WCanvas wave = signalsView == null ? null : signalsView.getCanvas(); 
		if (wave == null) {
			return;
		}
		
		// Without a license the dialog is never opened.
		if(!  DVTVCDUtils.getInstance().hasLicense(wave))
			return;
		
		WaveViewerAddNewGroupDialog dialog = new WaveViewerAddNewGroupDialog(
				wave, this.signalsView, SWT.APPLICATION_MODAL | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE, true, false, false, false, false,
				null, null);
		dialog.open();
	}
}
