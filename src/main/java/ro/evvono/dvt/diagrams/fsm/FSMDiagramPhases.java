/*
 * Offers static phase steps for FSM diagrams. Both createFSMKNode overloads turn a diagram input
 * into a KLay graph through FSMDiagramEngine, and createFSMScene converts a graph into a drawable
 * scene. Each step first validates its input with checkInput and reports a subtask to the monitor.
 */
package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawConverter;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;

public abstract class FSMDiagramPhases extends DPhases {

	public static FSMDScene createFSMScene(KNode result, DProgressMonitor kLayMonitor) {
		checkInput(result);
		kLayMonitor.subTask("Converting to scene");
		return FSMDrawConverter.INSTANCE.convert(result);
	}

	public static KNode createFSMKNode(FSMDiagram input, DProgressMonitor monitor)
			throws DCanceledException {

		checkInput(input);

		monitor.subTask("Collecting information");
		// The single-diagram path passes the state variable, its scope and a table constructor to
		// the engine.
		return FSMDiagramEngine.INSTANCE.makeNewDiagram(input.getTitle(), 
				input.getStateVar(),
				input.getStateVarScope(),
				input.getConfig(), 
				input.getTableConstructor(),
				monitor);
	}

	public static KNode createFSMKNode(FSMDiagramBatch input, DProgressMonitor monitor) throws DCanceledException {
		checkInput(input);

		monitor.subTask("Collecting information");
		// The batch path passes an already built model and transition table instead.
		return FSMDiagramEngine.INSTANCE.makeNewDiagram(input.getTitle(), input.getModel(), input.getConfig(), input.getFSMTransitionTable(), monitor);
	}

}
