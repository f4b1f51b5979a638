/*
 * Menu action labelled "Move To Group" that keeps the canvas and selected signals given at
 * construction and, on each run, builds and opens a new application-modal, resizable move-to-group
 * dialog over them.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * This action opens the dialog that moves the selected signals to a group
 * 
 *
 */
public class WaveViewerMoveSelectedSignalsToGroupAction  extends Action {

	private WCanvas canvas;
	/**
	 * Stored as given, not copied, so the dialog receives whatever the list holds when the action
	 * runs.
	 */
	private List<WSignalsTableElement> selectedSignals; 
	
	public WaveViewerMoveSelectedSignalsToGroupAction(WCanvas canvas, List<WSignalsTableElement> selectedSignals) {
		super("Move To Group");
		this.canvas = canvas;
		this.selectedSignals = selectedSignals;
	}


	@Override
	public void run() {
		 WaveViewerMoveSelectedSignalsToGroupDialog moveToGroupDialog = 
				 new WaveViewerMoveSelectedSignalsToGroupDialog(canvas, selectedSignals, SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.APPLICATION_MODAL | SWT.CLOSE, true, false, true, false, false, null, null);
		 moveToGroupDialog.open();
	}
}
