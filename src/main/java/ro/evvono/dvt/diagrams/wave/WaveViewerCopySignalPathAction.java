/*
 * Action that copies the hierarchy paths of the signal table's selected elements to the clipboard,
 * one path per line joined with the platform line separator. It writes to both the clipboard and
 * the selection clipboard after a license check on the canvas.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.dnd.DND;

import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class WaveViewerCopySignalPathAction extends Action {
	
	private WaveViewerSignalTableView signalsView;

	public WaveViewerCopySignalPathAction(WaveViewerSignalTableView signalsView) {
		super("Copy Hierarchy Path", AS_PUSH_BUTTON); //$NON-NLS-1$
		setDescription("Copy Hierarchy Path"); //$NON-NLS-1$
		setToolTipText("Copy Hierarchy Path"); //$NON-NLS-1$
		this.signalsView = signalsView;
	}

	@Override
	public void run() {
		if (!DVTVCDUtils.getInstance().hasLicense(signalsView.getCanvas())) {
			return;
		}
		
		List<WSignalsTableElement> selectedElements = signalsView.getSelectedElements();
		if (selectedElements == null || selectedElements.isEmpty()) {
			return;
		}
		
		ILabelProvider labelProvider = signalsView.getLabelProvider();
    	// Ends without copying unless the view uses the wave viewer label provider.
    	if (! (labelProvider instanceof WaveViewerSignalTableLabelProvider)) {
    		return;
    	}
		
    	List<String> copiedPaths = new ArrayList<String>();
		for (WSignalsTableElement selectedElement : selectedElements) {
			// Null or blank paths are dropped, so an element without a path adds no empty line.
			String hierarchyPath = DVTVCDUtils.getSignalPath(selectedElement, true);
			if (hierarchyPath == null || hierarchyPath.isBlank()) {
				continue;
			}
			copiedPaths.add(hierarchyPath);
		}
		
		Utils.copyToClipboard(DVTStringUtil.join(copiedPaths, System.lineSeparator()), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
	}
	
}
