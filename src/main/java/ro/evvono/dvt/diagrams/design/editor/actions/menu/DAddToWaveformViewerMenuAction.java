package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * DAddToWaveformViewerMenuAction adds designated net to the wave viewer.
 * 
 */
public class DAddToWaveformViewerMenuAction extends DWaveformViewerPortsMenuAction {

	/**
	 * Instantiates a new DAddToWaveformViewerMenuAction.
	 *
	 * @param selection the selected diagram elements
	 * @param diagram   the diagram editor
	 */
	protected DAddToWaveformViewerMenuAction(Set<DSelectable> selection, DDiagram diagram) {
		super(selection, diagram, "Add");
	}
	
	/**
	 * Adds the selected nets to the wave viewer.
	 */
	@Override
	public void run() {
		if (selection != null && !selection.isEmpty()) {
			// Selections that are not ports or have no path are dropped first, so only resolvable
			// ports are added.
			Map<NLPort, ElementPath> portsMap = new HashMap<>();
			for (DSelectable sel : selection) {
				NLPort port = KLayDrawUtils.unwrapNLViewObject(sel, NLPort.class);
				if (port == null) {continue;}
				ElementPath elementPath = getElementPathFromPort(port);
				if (elementPath == null){continue;};
				portsMap.put(port, elementPath);
			}
			
			// The editor and its signal wrappers are fetched once and shared by every port.
			WaveDiagramEditor inputWaveEditor = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(getProject());
			List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(inputWaveEditor);

			// Read once before the loop, so after the first port is added to an empty viewer the
			// rest still take the empty-viewer path, with the returned editor passed to each call.
			boolean isEmptyWaveform = EmptyWaveformViewerUtils.canAddInEmptyWaveform(inputWaveEditor);

			for (Map.Entry<NLPort, ElementPath> entry : portsMap.entrySet()) {
				NLPort port = entry.getKey();
				ElementPath elementPath = entry.getValue();
				
				// If the wave viewer is empty try to add the element using the empty wave viewer utility functions  
				if (isEmptyWaveform) {					
					inputWaveEditor = EmptyWaveformViewerUtils.getInstance().addElementToEmptyEditor(
							inputWaveEditor, getElementFromPort(port), elementPath, AddToWaveMode.SELECTED_SIGNALS);
				}
				// If it's the normal case
				else{
					// Returns instead of continuing, which ends the loop for the remaining ports
					// too.
					if (inputWaveEditor == null){return;};
					DVTWaveViewIDEFactory.getInstance().addToWave(inputWaveEditor, elementPath,
							Arrays.asList(port.getName()), signalsWrappers);
				}
				
			}			
		}
	}
}
