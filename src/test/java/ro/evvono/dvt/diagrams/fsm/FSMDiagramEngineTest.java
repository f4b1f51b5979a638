/*
 * Tests FSM diagram building on hand-made models. makeNewDiagram refuses a null model and a model
 * without transitions, each with a message shown to the user. The processors are then run in order
 * on one model: merging duplicate transitions, removing loopbacks, and removing the default state.
 * The configuration decides whether each step changes the model.
 */
package ro.evvono.dvt.diagrams.fsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DMessageException;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.FSMDiagramConfigurationKey;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.utils.FSMDiagramProcessors;
import ro.evvono.dvt.draw.debug.DNullDebug;
import ro.evvono.dvt.model.reflection.RfDummyElement;

class FSMDiagramEngineTest {

	/**
	 * Progress messages are dropped and debug output goes to a DNullDebug, so the processors run
	 * without a UI.
	 */
	private static final DProgressMonitor MONITOR = DProgressMonitor.wrap(new NullProgressMonitor(), message -> {
	}, DNullDebug::new);

	/**
	 * States are made from dummy elements with the given id; the cast relies on addState returning
	 * the state it keeps.
	 */
	private static FSMState state(FSMModel model, String id) {
		return (FSMState) model.addState(FSMFactory.createState(new RfDummyElement(id), LanguageKind.VLOG));
	}

	@Test
	void modelsWithoutStatesOrTransitionsGiveTheUserAMessage() {
		FSMDiagramConfiguration config = FSMDiagramConfiguration.getTestDefault();
		DMessageException none = assertThrows(DMessageException.class,
				() -> FSMDiagramEngine.INSTANCE.makeNewDiagram("state", null, config, null, MONITOR));
		// A null model fails first, on the state values.
		assertEquals("Could not determine state values for 'state'!", none.getMessage());
		DMessageException still = assertThrows(DMessageException.class,
				() -> FSMDiagramEngine.INSTANCE.makeNewDiagram("state", new FSMModel(LanguageKind.VLOG), config, null, MONITOR));
		// A model without states or transitions gets as far as the transitions.
		assertEquals("Could not determine state transitions for 'state'!", still.getMessage());
	}

	@Test
	void duplicatesMergeLoopbacksAndTheDefaultStateGoWhenTheSettingsSaySo() throws Exception {
		FSMModel model = new FSMModel(LanguageKind.VLOG);
		FSMState idle = state(model, "IDLE");
		FSMState busy = state(model, "BUSY");
		FSMState others = state(model, "OTHERS");
		others.setIsDefault(true);
		model.addStart(idle);
		// Two identical IDLE to BUSY transitions, one BUSY loopback, and one BUSY to IDLE
		// transition.
		FSMFactory.createTransition(FSMInput.EMPTY, idle, busy, "state", "next_state");
		FSMFactory.createTransition(FSMInput.EMPTY, idle, busy, "state", "next_state");
		FSMFactory.createTransition(FSMInput.EMPTY, busy, busy, "state", "next_state");
		FSMFactory.createTransition(FSMInput.EMPTY, busy, idle, "state", "next_state");
		FSMDiagramConfiguration config = FSMDiagramConfiguration.getTestDefault();
		// Loopback removal is switched on, and showing the default state is switched off, so the
		// processors below change the model.
		config.add(FSMDiagramConfigurationKey.REMOVE_LOOPBACK_TRANSITIONS);
		config.remove(FSMDiagramConfigurationKey.SHOW_DEFAULT_STATE);

		FSMDiagramProcessors.mergeDuplicateTransitions(model, config, MONITOR);
		FSMDiagramProcessors.removeLoopBackTransitions(model, config, MONITOR);
		FSMDiagramProcessors.removeDefaultState(model, config, MONITOR);

		// The two IDLE to BUSY transitions have merged into one.
		assertEquals(1, idle.getOutgoingTransitions().size());
		// With the loopback gone, BUSY keeps only its transition back to IDLE.
		assertEquals(1, busy.getOutgoingTransitions().size());
		assertEquals(idle, busy.getOutgoingTransitions().iterator().next().getDestination());
		// The state marked as default has been taken out of the model.
		assertFalse(model.getStates().contains(others));
	}
}
