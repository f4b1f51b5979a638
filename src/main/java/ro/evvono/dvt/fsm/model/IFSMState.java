package ro.evvono.dvt.fsm.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IFSMState extends IFSMBase, IFSMMarkerHolder {

	/**
	 * * String ID.
	 *
	 * @return
	 */
	String getID();

	/**
	 *
	 * Returns the nice ID of the state.
	 *
	 * @return
	 */
	String getNiceID();

	/**
	 * The element which declares the state. This can be the singular NamedElement, the complete sub- statement that
	 * assign it or the complete statement itself (e.g. IRfVHDLCaseChoiceStatement)
	 *
	 * @return
	 */
	IRfNamedElement getElement();

	/**
	 * Set a new nice ID for the current state.
	 *
	 * @param niceID
	 */
	void setNiceID(String niceID);

	/**
	 * True if the element (or sub-element) state has a nice ID or not.
	 *
	 * @return
	 */
	default boolean hasNiceID() {
		// A nice ID equal to the plain ID counts as no nice ID, so display code can fall back to
		// the ID.
		String nid = getNiceID();
		if (nid == null || nid.equals(getID())) {
			return false;
		}
		return true;
	}

	/**
	 * True if the state is the start state.
	 *
	 * @return
	 */
	boolean isStart();

	/**
	 * True if the state is a default state
	 *
	 * @return
	 */
	boolean isDefault();

	/**
	 * Set this state as being the starting point of the FSM.
	 *
	 * @param isStart
	 */
	void setIsStart(boolean isStart);

	/**
	 * Set this state as being the default one.
	 *
	 * @param isDefault
	 */
	void setIsDefault(boolean isDefault);

	/**
	 * Retrieves all transitions outgoing from this state. If a state is a start state and also the default one, it
	 * will have the transition leading to it marked as a default one.
	 *
	 * @return
	 */
	Collection<? extends IFSMTransition> getOutgoingTransitions();

	/**
	 * Retrieves all transitions outgoing from this state. If a state is a start state and also the default one, it
	 * will have the transition leading to it marked as a default one.
	 * Allows also to get the loopback transitions.
	 *
	 * @return
	 */
	Collection<? extends IFSMTransition> getOutgoingTransitions(boolean withLoopbackTransitions);

	/**
	 * Retrieves all transitions incoming in this state.
	 *
	 * @return
	 */
	Collection<? extends IFSMTransition> getIncomingTransitions();

	/**
	 * Retrieves all transitions incoming in this state.
	 * Allows also to get the loopback transitions.
	 *
	 * @return
	 */
	Collection<? extends IFSMTransition> getIncomingTransitions(boolean withLoopbackTransitions);

	/**
	 * Add a new outgoing transition.
	 *
	 * @param transition
	 */
	void addOutgoingTransition(IFSMTransition transition);

	/**
	 * Add a new incoming transition.
	 *
	 * @param transition
	 */
	void addIncomingTransition(IFSMTransition transition);

	/**
	 * Remove an incoming transition.
	 *
	 * @param transition
	 */
	boolean removeIncomingTransition(IFSMTransition transition);

	/**
	 * Retrieves the transition that starts with the given FSM input.
	 *
	 * @param input
	 */
	IFSMTransition getOutgoingTransition(IFSMInput input);

	/**
	 * Retrieves the next state of the FSM choosen with the indicated FSM input.
	 *
	 * @param input
	 * @return
	 */
	default IFSMState getNextState(final IFSMInput input) {
		// Throws a NullPointerException if no outgoing transition matches the input, because
		// getOutgoingTransition's result is used without a check.
		return getOutgoingTransition(input).getDestination();
	}

	/**
	 * Get the set of all the next states for this current state
	 *
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	default Set<IFSMState> getNextStates() {

		// Loopback transitions are skipped, so a state that points only to itself gets an empty
		// set back.
		Collection<? extends IFSMTransition> transitions = getOutgoingTransitions();

		if (transitions == null || transitions.isEmpty()) {
			// The shared immutable empty set is returned here, so callers must not add to the
			// result.
			return Collections.EMPTY_SET;
		}

		// A LinkedHashSet merges several transitions to the same destination and keeps the order
		// of the first one.
		Set<IFSMState> states = new LinkedHashSet<>();
		for (IFSMTransition trans : transitions) {

			if (FSMUtils.isLoopbackTransition(trans)) {
				continue;
			}

			states.add(trans.getDestination());
		}

		return states;
	}

	/**
	 * Get the set of all the previous states for this current state
	 *
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	default Set<IFSMState> getPreviousStates() {

		// Mirrors getNextStates: self loops are dropped and duplicate sources are merged in
		// transition order.
		Collection<? extends IFSMTransition> transitions = getIncomingTransitions();

		if (transitions == null || transitions.isEmpty()) {
			// Immutable shared set; adding to it throws.
			return Collections.EMPTY_SET;
		}

		Set<IFSMState> states = new LinkedHashSet<>();
		for (IFSMTransition trans : transitions) {

			if (FSMUtils.isLoopbackTransition(trans)) {
				continue;
			}

			states.add(trans.getSource());
		}

		return states;
	}

	/**
	 * The output assigned with an certain event/or assignation. By default it does nothing.
	 * @return
	 */
	default IFSMOutput getOutput() {
		return IFSMOutput.DO_NOTHING;
	}

	/**
	 * Perform the current output.
	 */
	default void performOutput() {
		// Uses getOutput, so an override of getOutput changes what is performed here.
		getOutput().perform();
	}

}
