/*
 * Checks how FSMFactory links transitions to their states and how FSMModel treats states. A
 * created transition is recorded as outgoing on its source and incoming on its target until
 * removeTransitions unlinks it. States with the same id count once in the model. Start transitions
 * are filtered out of table rows while ordinary ones are not.
 */
package ro.evvono.dvt.diagrams.fsm.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class FSMFactoryTest {

	private static FSMState state(String id) {
		// Every state made here takes the upper-cased id as its text, so state("idle") prints as
		// "IDLE"; the null and Integer.MIN_VALUE arguments are the same for all of them.
		return new FSMState(id, id.toUpperCase(), null, Integer.MIN_VALUE);
	}

	@Test
	void transitionsAreKeptOnBothStatesUntilRemoved() {
		FSMState idle = state("idle");
		FSMState busy = state("busy");
		FSMTransition go = FSMFactory.createTransition(new FSMInput(), idle, busy, "state", "next_state");

		assertEquals(Collections.singletonList(go), idle.getOutgoingTransitions());
		assertEquals(Collections.singletonList(go), busy.getIncomingTransitions());
		assertSame(go, idle.getOutgoingTransition(go.getSourceInput()));
		assertEquals(Collections.singleton(busy), idle.getNextStates());

		// The first removal returns true because a link existed; the repeat at the end returns
		// false since nothing is left between the two states.
		assertTrue(FSMFactory.removeTransitions(idle, busy));
		assertTrue(idle.getOutgoingTransitions().isEmpty());
		assertTrue(busy.getIncomingTransitions().isEmpty());
		assertFalse(FSMFactory.removeTransitions(idle, busy));
	}

	@Test
	void statesAreTheSameStateByIdAndStartTransitionsAreNoTableRows() {
		FSMModel model = new FSMModel(null);
		FSMState first = state("idle");
		model.addState(first);
		model.addState(state("idle"));

		assertEquals(1, model.getStates().size());
		assertEquals("IDLE", first.toString());
		assertTrue(FSMFactory.createStartTransition(first).shouldFilterRow());
		assertFalse(FSMFactory.createTransition(new FSMInput(), first, first, null, null).shouldFilterRow());
		// A loop back is no next state of its own state.
		assertTrue(first.getNextStates().isEmpty());
	}
}
