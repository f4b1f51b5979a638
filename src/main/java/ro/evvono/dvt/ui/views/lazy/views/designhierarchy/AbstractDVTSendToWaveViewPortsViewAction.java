package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Action for sending a list of Ports from the DH/Ports view to the Wave View.
 *
 */
public abstract class AbstractDVTSendToWaveViewPortsViewAction extends Action {
	
	// The instance's of the Design Hierarchy's view selected item  
	protected TreePath dhSelection = null;
	
	/**
	 * The selection may be null; run() then does nothing, so callers can build the action before
	 * anything is selected.
	 */
	protected AbstractDVTSendToWaveViewPortsViewAction(TreePath dhSelection) {
		super("Send to DVT Wave View");
		this.dhSelection = dhSelection;	
	}
	
	
	@Override
	public void run() {

		if(dhSelection == null){
			return;
		}
		
		// Both a null selection and one that does not map to an element path end the action
		// silently, before any signal names are computed.
		ElementPath dhSelectionElementPath = TreePathUtils.getElementPathFromTreePath(dhSelection);
		if(dhSelectionElementPath == null){
			return;
		}
		
		// The list may be null (subclasses return null when nothing applies) and is passed on to
		// sendToWave as is.
		List<String> portsName = getSignalsNameToSend();
		WaveDiagramEditor inputWaveEditor = DVTWaveViewIDEFactory.getInstance()
				.getInputWaveEditor(DVTVCDUtils.getInstance().getLastSelectedProject());
		if (inputWaveEditor == null) {
			return;
		}
		DVTWaveViewIDEFactory.getInstance().addToWave(inputWaveEditor, dhSelectionElementPath, portsName,
				DVTVCDUtils.getSignalWrappers(inputWaveEditor));

	}

	/**
	 * Getter for the signal names to send to Wave.<br>
	 * <b>Note:</b> The signal names specified by this method are relative to the
	 * hierarchy selected in the project, and used to generate signals full paths.
	 * 
	 * @return	list of signal names
	 */
	protected abstract List<String> getSignalsNameToSend();
	
}
