/*
 * Abstract visitor bases that each redeclare one or two visit overloads of IFSMVisitor as
 * abstract, so a subclass must implement exactly the overloads its base names.
 */
package ro.evvono.dvt.fsm.utils;

import ro.evvono.dvt.fsm.IFSMVisitor;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

public final class FSMVisitors {
    private FSMVisitors() {
    }

    public static abstract class StateVisitor implements IFSMVisitor {
        @Override
        public abstract void visit(IFSMState state);
    }

    public static abstract class TransitionVisitor implements IFSMVisitor {
        @Override
        public abstract void visit(IFSMTransition tran);
    }

    public static abstract class InputVisitor implements IFSMVisitor {
        @Override
        public abstract void visit(IFSMInput input);
    }

    /**
     * Base for visitors that must handle both states and transitions.
     */
    public static abstract class StateTransitionVisitor implements IFSMVisitor {
        @Override
        public abstract void visit(IFSMState state);

        @Override
        public abstract void visit(IFSMTransition tran);
    }
}
