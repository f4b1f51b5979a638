/*
 * Adds every port of the instance or design selected in the hierarchy view to a waveform. The two
 * overrides give the base action its inputs: getSignalsNameToSend reads the port names from the
 * named element behind the stored tree path, and addElementToEmptyWaveform hands that element and
 * its path to the empty-waveform helper in PORTS mode. The element's ports are not listed here.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Used to add to the Waveform Viewer all the ports of a HDL instance that is selected in the Design Hierarchi view
 */
public class DVTAddPortsToWaveViewDHViewAction extends AbstractDVTAddToWaveViewFromViewsAction {

	public DVTAddPortsToWaveViewDHViewAction(TreePath dhSelection) {
		super("Add Ports", dhSelection);
	}

	@Override
	protected List<String> getSignalsNameToSend(){
		// The selected tree node may stand for either an instance or a whole design; both are
		// passed on as one named element.
		IRfNamedElement instanceOrDesign = dhSelection.getNamedElement();
		return DVTVCDUtils.getPortsName(instanceOrDesign);
	}

	@Override
	protected void addElementToEmptyWaveform(WaveDiagramEditor inputWaveEditor, IRfNamedElement namedElement, ElementPath dhSelectionElementPath, IProject project) {
		inputWaveEditor = EmptyWaveformViewerUtils.getInstance().addElementToEmptyEditor(inputWaveEditor, namedElement, dhSelectionElementPath, AddToWaveMode.PORTS);
	}
}
