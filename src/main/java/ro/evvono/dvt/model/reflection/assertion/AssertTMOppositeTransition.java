package ro.evvono.dvt.model.reflection.assertion;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * SVA branch transition which, besides {@link #nextState} and {@link #failState}, holds a {@link #branchState}.
 * <p>
 * The first state added becomes the {@link #branchState}; the following ones are handled by the base transition.
 * 
 */
public class AssertTMOppositeTransition extends AssertTMTransition {

    /**
     * Set by the first addNextState call only; stays null until then.
     */
    private IAssertTMState branchState;

    public AssertTMOppositeTransition(IHidOperator operator, IAssertTMState previousState, IAssertTMState failState) {
        super(operator, previousState, failState);
    }

    /**
     * The list may contain nulls for states not added yet; its order is branch, next, fail.
     */
    @Override
    public Collection<IAssertTMState> getNextStates() {
        // branch state, next state, fail state
        return Arrays.asList(this.branchState, this.nextState, this.failState);
    }

    @Override
    public void addNextState(IAssertTMState nextState) {
        // The first state fills the branch slot; later ones go to the base transition.
        if (this.branchState == null) {
            this.branchState = nextState;
        } else {
            super.addNextState(nextState);
        }
    }

    public IAssertTMState getBranchState() {
        return branchState;
    }
}
