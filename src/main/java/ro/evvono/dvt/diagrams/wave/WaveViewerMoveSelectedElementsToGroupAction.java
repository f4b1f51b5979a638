/*
 * Menu action that opens the move-to-group dialog for the signals table elements selected on the
 * canvas, but only when the canvas passes the license check.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

public class WaveViewerMoveSelectedElementsToGroupAction extends Action {

	private WCanvas canvas;
	private List<WSignalsTableElement> selectedElements;

	public WaveViewerMoveSelectedElementsToGroupAction(WCanvas canvas, List<WSignalsTableElement> selectedElements) {
		super("Move To Group");
		this.canvas = canvas;
		this.selectedElements = selectedElements;
	}

	@Override
	public void run() {
		if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
			return;
		}

		// The canvas and the list of elements are passed to the dialog as given.
		WaveViewerMoveSelectedSignalsToGroupDialog moveToGroupDialog = new WaveViewerMoveSelectedSignalsToGroupDialog(canvas,
				selectedElements,
				1232, true, false, true, false, false, null, null);
		moveToGroupDialog.open();
	}

}
