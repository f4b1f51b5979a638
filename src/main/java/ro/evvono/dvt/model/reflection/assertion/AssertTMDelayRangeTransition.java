/*
 * Transition from a delay-range state that holds a range-delay target besides the usual next and
 * fail states; getNextStates lists all three in that order.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class AssertTMDelayRangeTransition extends AssertTMTransition {
	
	private IAssertTMState rangeDelayState;

	protected AssertTMDelayRangeTransition(IHidOperator originalOperator, IAssertTMState prevState, IAssertTMState failState) {
		super(originalOperator, prevState, failState);
		rangeDelayState = prevState;
	}
	
	@Override
	public void addNextState(IAssertTMState nextState) {
		// With a null prevState, the first added state becomes the range-delay target, and later
		// ones go to the superclass.
		if(rangeDelayState == null) {
			rangeDelayState = nextState;
			return;
		}
		
		super.addNextState(nextState);
	}
	
	@Override
	public Collection<IAssertTMState> getNextStates() {
		return Arrays.<IAssertTMState>asList(rangeDelayState, nextState, failState);
	}

	public IAssertTMState getRangeDelayState() {
		return rangeDelayState;
	}

}
