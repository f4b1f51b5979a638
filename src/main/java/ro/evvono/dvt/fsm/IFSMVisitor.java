/*
 * Callback contract for FSM traversal with empty defaults, so implementers override only the
 * element kinds they need.
 */
package ro.evvono.dvt.fsm;

import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

public interface IFSMVisitor {

    default void visit(IFSMInput input) {

    }

    default void visit(IFSMState state) {

    }

    default void visit(IFSMTransition transition) {

    }
}
