/*
 * A push-button action that opens a dialog for adding a signal or group to the waveform, passing
 * it the canvas and signal table view given at construction.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.DVTImages;

public class AddSignalOrGroupAction extends Action{
	private DWaveformCreateSignalsGroupDialog dialog;
	private WCanvas canvas;
	private WaveViewerSignalTableView signalsView;
	
	public AddSignalOrGroupAction(WCanvas canvas,
			WaveViewerSignalTableView signalsView) {
		super("Add Group/Signal", AS_PUSH_BUTTON);
		setDescription("Add Group/Signal");
		setToolTipText("Add Group/Signal");

		setImageDescriptor(DVTImages.WAVE_ADD);
		
		this.canvas = canvas;
		this.signalsView = signalsView;
	}
	
	@Override
	public void run() {
		// Any dialog this action opened before is closed first, so repeated clicks do not stack
		// dialogs opened by this action.
		if(dialog != null){
			dialog.close();
		}
		// 66768: SWT shell style bits for the dialog
		dialog = new DWaveformCreateSignalsGroupDialog(canvas, signalsView,
				66768, 
				true, false, false, false, false, null, null);	
		dialog.open();
	}

}
