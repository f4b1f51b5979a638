package ro.evvono.dvt.model.reflection.assertion;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * This class is a binary transition for an assertion. 
 * This type of transition offers the possibility to register an extra-added state 
 * in the same transition.
 */
public class AssertTMBinaryTransition extends AssertTMTransition {

    /** Transition successful state for left-hand expression. */
	private IAssertTMState leftState;
	
    /** Transition successful state for right-hand expression. */
	private IAssertTMState rightState;

	/**
	 * Constructor for Binary transition
	 * 
	 * @param operator		operator between the data
	 * @param prevState		antecedent state of the transition
	 * @param labelFail		transition failure state
	 */
	public AssertTMBinaryTransition(IHidOperator operator, IAssertTMState prevState, IAssertTMState labelFail) {
		super(operator, prevState, labelFail);
	}

	/**
	 * The first two states added fill the left and right slots; only later ones go to the
	 * inherited single next state.
	 */
	@Override
	public void addNextState(IAssertTMState nextState) {
		if (leftState == null) {
			leftState = nextState;
			return;
		}
		if (rightState == null) {
			rightState = nextState;
			return;
		}
		super.addNextState(nextState);
	}

	@Override
	public Collection<IAssertTMState> getNextStates() {
		// Fixed order: left, right, next, fail; unset entries appear as null.
		return Arrays.asList(leftState, rightState, nextState, failState);
	}

	/**
	 * Get the transition left-hand state.
	 * 
	 * @return LH state
	 */
	public IAssertTMState getLeftState() {
		return leftState;
	}
	
	/**
	 * Get the transition right-hand state.
	 * 
	 * @return RH state
	 */
	public IAssertTMState getRightState() {
		return rightState;
	}
}
