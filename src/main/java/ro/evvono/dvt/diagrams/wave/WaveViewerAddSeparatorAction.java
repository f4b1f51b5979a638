/*
 * Separator action that, after a license check on the canvas, opens a modal, resizable dialog for
 * adding a separator next to the selected element among its siblings. The base class resolves the
 * element and its sibling set, and this class adds the signal table view for the dialog.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.SWT;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

public class WaveViewerAddSeparatorAction extends WaveViewerAddSeparatorActionCommon {
	
	WaveViewerSignalTableView signalsView;
	
	public WaveViewerAddSeparatorAction(WCanvas canvas, String label,
			List<WSignalsTableElement> selectedElements,
			WaveViewerSignalTableView signalsView) {
		super(canvas, label, selectedElements);
		this.signalsView = signalsView;
	}

	@Override
	public void addSeparator(WCanvas canvas, WSignalsTableElement selectedElement,
			TreeSet<WSignalsTableElement> selectedElementSiblings) {
		// Without a license, no dialog is created.
		if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
			return;
		}
		// The title and info text are passed as null.
		WaveViewerCreateSeparatorDialog dialog = new WaveViewerCreateSeparatorDialog(
				canvas, 
				signalsView, 
				selectedElement, 
				selectedElementSiblings, 				
				SWT.APPLICATION_MODAL | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE, 
				true, // takeFocusOnOpen
				false, // persistSize
				false, // persistLocation
				false, // showDialogMenu
				false, // showPersistActions
				null, // dialogTitle
				null	
		);
		
		dialog.open();
	}

}
