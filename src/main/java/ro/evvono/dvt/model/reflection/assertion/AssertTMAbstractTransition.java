/*
 * Base for a transition between assertion states that holds its operator, previous state and fail
 * state, leaves next-state storage to subclasses, and renders the operator as text.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public abstract class AssertTMAbstractTransition {

	private static final String TRANSITION = " ---> ";
	protected final IHidOperator operator;
	protected final IAssertTMState prevState;
	protected final IAssertTMState failState;

	protected AssertTMAbstractTransition(IHidOperator operator, IAssertTMState prevState, IAssertTMState failState) {
		this.operator = operator;
		this.prevState = prevState;
		this.failState = failState;
	}

	public abstract void addNextState(IAssertTMState newState);

	public abstract IAssertTMState getNextState();

	public String getOperatorText() {
		// Only implication and binary assertion operators show their own text, padded by one space
		// on each side; a null or any other operator falls back to the arrow.
		if (operator != null && (operator.isOverlappingImplication() || operator.isNonOverlappingImplication() || operator.isAssertBinary())) {
			return new StringBuilder(" ").append(operator.getOperatorText()).append(" ").toString();
		}

		return TRANSITION;

	}

	public abstract Collection<IAssertTMState> getNextStates();

	public IHidOperator getOperator() {
		return operator;
	}

	public IAssertTMState getFailState() {
		return failState;
	}

}
