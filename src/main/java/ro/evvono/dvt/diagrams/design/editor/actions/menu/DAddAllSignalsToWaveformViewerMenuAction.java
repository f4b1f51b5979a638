package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Menu action adding all signals of an instance to wave viewer 
 * 
 */
public class DAddAllSignalsToWaveformViewerMenuAction extends DWaveformViewerMenuAction {

	/**
	 * Instantiates a new DAddAllSignalsToWaveformViewerMenuAction.
	 *
	 * @param selection the selected diagram elements
	 * @param diagram   the diagram editor
	 */
	protected DAddAllSignalsToWaveformViewerMenuAction(Set<DSelectable> selection, DDiagram diagram) {
		super(selection, diagram, "Add All Signals");
	}

	/**
	 * The action is only visible when a non-logic instance gate is
	 * selected, because the element path is computed from it
	 */
	@Override
	public boolean isVisible() {
		if (selection != null && !selection.isEmpty()) {
			// Only the first selected element decides visibility.
			INLViewSelectable2 nl = KLayDrawUtils.getNLViewSelectable2(selection.iterator().next());
            if (!(nl instanceof NLInstanceGate)) {
                return false;
            }
            // Logic gates are excluded, so only real design instances offer the action.
            if (((NLInstanceGate)nl).getKind() == NLGateKind.LOGIC) {
                return false;
            }
  		} else {
  			return false;
  		}
		return true;
	}
	
	/**
	 * Adds all signals of the selected instance to the wave viewer
	 */
	@Override
	public void run() {
		if (selection != null && !selection.isEmpty()) {
			INLViewSelectable2 gateSel = KLayDrawUtils.getNLViewSelectable2(selection.iterator().next());
			if (!(gateSel instanceof NLInstanceGate)) {return;}
			// A null path means the gate cannot be placed in the design hierarchy, so nothing is
			// added.
			ElementPath gateElementPath = getElementPathFromGate((NLInstanceGate)gateSel);
			if (gateElementPath == null){return;};

			WaveDiagramEditor inputWaveEditor = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(getProject());

			// If the wave viewer is empty try to add the element using the empty wave viewer utility functions  
			if (EmptyWaveformViewerUtils.canAddInEmptyWaveform(inputWaveEditor)) {						
				inputWaveEditor = EmptyWaveformViewerUtils.getInstance().addElementToEmptyEditor(
						inputWaveEditor, ((NLInstanceGate)gateSel).getDesign(), gateElementPath, AddToWaveMode.ALL_SIGNALS);
			}			
			else{
				// Checked only on the non-empty path, because the empty-viewer utility accepts the
				// editor as it is.
				if (inputWaveEditor == null){return;};
				// Adds by path alone, without passing the editor.
				DVTWaveViewIDEFactory.getInstance().addAllSignalsInPathToWave(gateElementPath);
			}
		}
	}
}
