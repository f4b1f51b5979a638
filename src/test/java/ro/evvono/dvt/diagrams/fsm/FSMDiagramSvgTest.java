package ro.evvono.dvt.diagrams.fsm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cau.cs.kieler.core.kgraph.KNode;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.klay.KLayDiagramLayout;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.debug.DNullDebug;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.svg.DSVGExporter;
import ro.evvono.dvt.model.reflection.RfDummyElement;

/** The FSM diagram phases (model to graph, layout, scene) exported to SVG; needs a display. */
class FSMDiagramSvgTest {

	@Test
	void fsmModelRendersToSvgWithItsStates() throws Exception {
		FSMModel model = new FSMModel(LanguageKind.VLOG);
		FSMState idle = (FSMState) model.addState(FSMFactory.createState(new RfDummyElement("IDLE"), LanguageKind.VLOG));
		FSMState busy = (FSMState) model.addState(FSMFactory.createState(new RfDummyElement("BUSY"), LanguageKind.VLOG));
		FSMFactory.createTransition(FSMInput.EMPTY, idle, busy, "state", "next_state");
		FSMFactory.createTransition(FSMInput.EMPTY, busy, idle, "state", "next_state");
		model.addStart(idle);
		model.setHasTransitions(true);
		FSMDiagramBatch diagram = new FSMDiagramBatch(new RfDummyElement("state"), "state", model,
				new FSMTransitionTableData(), FSMDiagramConfiguration.getTestDefault());
		DProgressMonitor monitor = DProgressMonitor.wrap(new NullProgressMonitor(), message -> {
		}, DNullDebug::new);

		KNode graph = FSMDiagramPhases.createFSMKNode(diagram, monitor);
		KLayDiagramLayout.INSTANCE.layout(graph, 1, new NullProgressMonitor());
		String svg = DExporter.SVG.export(FSMDiagramPhases.createFSMScene(graph, monitor), 1.0,
				DProperties.of(DSVGExporter.EMBEDDABLE, true));

		assertTrue(svg.startsWith("<svg"), svg);
		assertTrue(svg.contains("IDLE") && svg.contains("BUSY"), svg);
	}
}
