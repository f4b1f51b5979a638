/*
 * Push-button action that opens the declarations of the signal table's selected elements; it does
 * nothing when the view is missing or the license check on its canvas fails.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WaveViewerAddOpenDeclarationAction  extends Action {

	private WaveViewerSignalTableView signalsView;
	
	public WaveViewerAddOpenDeclarationAction(WaveViewerSignalTableView signalsView) {
		super("Open Declaration", AS_PUSH_BUTTON); //$NON-NLS-1$
		setDescription("Open Declaration"); //$NON-NLS-1$
		setToolTipText("Open Declaration"); //$NON-NLS-1$
		setImageDescriptor(DVTImages.DECLARATIONS);
		this.signalsView = signalsView;
	}

	@Override
	public void run() {
		if (signalsView == null)
			return;
		
		if (!DVTVCDUtils.getInstance().hasLicense(signalsView.getCanvas()))
            return;
		
		// Passes every selected element, not just the first, along with the declaration open mode.
		DVTVCDUtils.openSelectedElement(signalsView.getProject(), signalsView.getSelectedElements(), DVTOpenMode.DECLARATION);
	}
	
}
