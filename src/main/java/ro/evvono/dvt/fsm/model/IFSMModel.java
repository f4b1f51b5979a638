package ro.evvono.dvt.fsm.model;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;

/**
 * Representation of a generic FSM. A generic FSM has more than one start states, no default start state and
 * a number of states with incoming and outgoing transitions.
 * <br>
 * A complete form of the model has at the beginning only one start and a default state.This is defined by the
 * protocol layer.
 * <br>
 * <br>
 * e.g.
 *
 *      <pre>
 *      start state -(transition) -> state -(transition) ... state -(transition)-> default state (reset)
 *
 * </pre>
 *
 * TODO FSMs: Implement different interface for one type of the model?? Forcing states to implement the outputs like
 * assertions ??
 *
 *
 */
public interface IFSMModel {

    /**
     * Add new state
     *
     * @param state
     * @return
     */
    IFSMState addState(IFSMState state);

    /**
     * Get all states from the model
     *
     * @return
     */
    Collection<? extends IFSMState> getStates();

    /**
     * @param has
     */
    void setHasTransitions(boolean has);

    /**
     * @return
     */
    boolean hasTransitions();

    /**
     * Mark the state as being a starting point in the model
     *
     * @param state
     */
    void addStart(IFSMState state);

    /**
     * Get all the starting states
     *
     * @return
     */
    Collection<? extends IFSMState> getStartStates();

    /**
     * @return
     */
    boolean hasStartState(IFSMState state);

    /**
     * Get the default state
     *
     * @return
     */
    IFSMState getDefaultState();

    /**
     * @param enclosingScope
     */
    void setEnclosingScope(IRfActionBlockElement enclosingScope);

    /**
     * @return
     */
    IRfActionBlockElement getEnclosingScope();

    /**
     * @return
     */
    IRfFieldElement getStateVar();

    /**
     * @return
     */
    IRfFieldElement getNextStateVar();
}
