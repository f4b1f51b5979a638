/*
 * Wraps one model transition as a row of the transition table and keeps a bit mask of how the row
 * is highlighted. The getters cast the wrapped transition, and its source, destination and source
 * input, to the diagram model's concrete classes, so the transition must be built from those
 * classes or a ClassCastException follows. Each selection check tests bits of the public selected
 * field, which the constructor sets to zero.
 */
package ro.evvono.dvt.diagrams.fsm.editor;

import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.fsm.model.IFSMTransition;

/**
 * Data abstraction for the one row in the right transition table.
 */
public class FSMTransitionTableRow {

    /**
     * The bit tests unbox this field, so it must never be set to null.
     */
    public Integer selected;
    private IFSMTransition transition;
    /**
     * Bits 1, 2, 4 and 8 give 15. isSelectedEdge is true only when all four bits are set, so a
     * mask of 6 sets the current and next state flags but not the edge.
     */
    public static final int SELECTED_EDGE = 1 | 2 | 4 | 8;
    public static final int SELECTED_CURRENT_STATE = 4;
    public static final int SELECTED_NEXT_STATE = 2;
    public static final int DESELECT = 0;

    public FSMTransitionTableRow(IFSMTransition transition) {
        this.transition = transition;
        selected = DESELECT;
    }

    public boolean isSelectedCurrentState() {
        if ((selected & FSMTransitionTableRow.SELECTED_CURRENT_STATE)
                == FSMTransitionTableRow.SELECTED_CURRENT_STATE)
            return true;
        else
            return false;
    }

    public boolean isSelectedNextState() {
        if ((selected & FSMTransitionTableRow.SELECTED_NEXT_STATE)
                == FSMTransitionTableRow.SELECTED_NEXT_STATE)
            return true;
        else
            return false;
    }

    public boolean isSelectedEdge() {
        if ((selected
                & FSMTransitionTableRow.SELECTED_EDGE) == FSMTransitionTableRow.SELECTED_EDGE)
            return true;
        else
            return false;
    }

    public FSMState getCurrentState() {
        return (FSMState) transition.getSource();
    }

    public FSMState getNextState() {
        return (FSMState) transition.getDestination();
    }

    public FSMInput getCondition() {
        return (FSMInput) transition.getSourceInput();
    }

    public int getTransitionIndex() {
        return transition.getIndex();
    }

    public FSMTransition getTransition() {
        return (FSMTransition) transition;
    }

    @Override
    public String toString() {
        return transition.toString();
    }
}
