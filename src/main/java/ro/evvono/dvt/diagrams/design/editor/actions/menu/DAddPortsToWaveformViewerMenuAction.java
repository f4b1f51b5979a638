package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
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
 * Menu action adding the ports of an instance to wave viewer
 * 
 */
public class DAddPortsToWaveformViewerMenuAction extends DWaveformViewerMenuAction {

	/**
	 * Instantiates a new DAddPortsToWaveformViewerMenuAction.
	 *
	 * @param selection the selected diagram elements
	 * @param diagram   the diagram editor
	 */
	protected DAddPortsToWaveformViewerMenuAction(Set<DSelectable> selection, DDiagram diagram) {
		super(selection, diagram, "Add Ports");
	}
	
	/**
	 * The action is only visible when an instance gate is selected,
	 * because the element path is computed from it
	 */
	@Override
	public boolean isVisible() {
		if (selection != null && !selection.isEmpty()) {
			// Only the first selected element is considered, and unlike "Add All Signals" logic
			// gates also qualify.
			INLViewSelectable2 gateSel = KLayDrawUtils.getNLViewSelectable2(selection.iterator().next());
			if (!(gateSel instanceof NLInstanceGate)) {return false;}
   		} else {return false;}
		return true;
	}
	
	/**
	 * Adds the ports of the selected instance to the wave viewer
	 */
	@Override
	public void run() {
		if (selection != null && !selection.isEmpty()) {
			INLViewSelectable2 gateSel = KLayDrawUtils.getNLViewSelectable2(selection.iterator().next());
			if (!(gateSel instanceof NLInstanceGate)) {return;}
			ElementPath gateElementPath = getElementPathFromGate((NLInstanceGate)gateSel);
			if (gateElementPath == null){return;};

			WaveDiagramEditor inputWaveEditor = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(getProject());

			// If the wave viewer is empty try to add the element using the empty wave viewer utility functions  
			if (EmptyWaveformViewerUtils.canAddInEmptyWaveform(inputWaveEditor)) {						
				inputWaveEditor = EmptyWaveformViewerUtils.getInstance().addElementToEmptyEditor(
						inputWaveEditor, ((NLInstanceGate)gateSel).getDesign(), gateElementPath, AddToWaveMode.PORTS);
			}			
			else{
				if (inputWaveEditor == null){return;};

				// Without loaded signal wrappers there is nothing to resolve the port names
				// against, so the action quietly does nothing.
				List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(inputWaveEditor);
				if (signalsWrappers == null || signalsWrappers.isEmpty()){return;}

				// Every port of the gate is sent, whatever its direction.
				List<String> portsName = getSignalsNameToSend((NLInstanceGate)gateSel);
				DVTWaveViewIDEFactory.getInstance().addToWave(inputWaveEditor, gateElementPath, portsName, signalsWrappers);
			}
		}
	}
	
	/**
	 * Gets the names of the gate's ports to be added to the wave viewer.
	 * 
	 * @param gate gate from which the signals are added
	 * @return a list of strings representing the names of the ports to be
	 *         added
	 */
	private List<String> getSignalsNameToSend(final NLInstanceGate gate) {
		// Names are kept in the order the gate returns its ports; a gate with no ports gives an
		// empty list.
		List<String> portNames = new ArrayList<>();
		Collection<NLPort> ports = gate.getPorts();
		for (NLPort port : ports) {
			portNames.add(port.getName());
		}

		return portNames;
	}
}
