/*
 * An action that opens the selected signals of a signal table view in CONNECTION mode, using that
 * view's project. It does nothing when no view was given or when the license check on the view's
 * canvas fails.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * Action that opens the connection of the selected signals
 */
public class WaveformViewerOpenSignalConnectionAction extends Action {

	private WaveViewerSignalTableView signalsView;

	public WaveformViewerOpenSignalConnectionAction(
			WaveViewerSignalTableView signalsView) {
		super("Open Connection", AS_PUSH_BUTTON);
		setDescription("Open Connection");
		setToolTipText("Open Connection");
		setImageDescriptor(DVTImages.CONNECT_PORTS);
		this.signalsView = signalsView;
	}

	@Override
	public void run() {
		if (signalsView == null) {
			return;
		}

		if (!DVTVCDUtils.getInstance().hasLicense(signalsView.getCanvas())) {
			return;
		}

		DVTVCDUtils.openSelectedElement(signalsView.getProject(), signalsView
				.getSelectedElements(), DVTOpenMode.CONNECTION);
	}

}
