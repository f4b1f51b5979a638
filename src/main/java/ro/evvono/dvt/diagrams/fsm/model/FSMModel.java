package ro.evvono.dvt.diagrams.fsm.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;

/**
 * This class represents a FSM model, a collection of states, together with its start states and the variables
 * holding the current and the next state.
 */
public class FSMModel implements IFSMModel {
	/**
	 * The map is keyed and valued by the state itself, so a state can be swapped for an equal one
	 * while keeping insertion order for display.
	 */
	private final Map<IFSMState, IFSMState> states = new LinkedHashMap<>(8);
	private final Set<IFSMState> startStates = new LinkedHashSet<>(2);
	private final LanguageKind languageKind;
	private boolean hasTransitions;

	private IRfActionBlockElement enclosingScope;
	private IRfFieldElement stateVar;
	private IRfFieldElement nextStateVar;

	/**
	 * Creates an empty model.
	 *
	 * @param languageKind The language of this code, usually Verilog or VHDL.
	 */
	public FSMModel(LanguageKind languageKind) {
		this.languageKind = languageKind;
	}

	@Override
	public Collection<IFSMState> getStates() {
		return states.values();
	}

	/**
	 * Check whether the builder has added something to the model.
	 *
	 * @return if the FSMModel is empty or not.
	 */
	public boolean isEmpty() {
		return states.isEmpty();
	}

	/**
	 * Add a state inside the collection of states.
	 *
	 * @param state the state that wants to be added to the model
	 * @return null if no state has been passed, or the passed state if no exceptions occur
	 */
	@Override
	public IFSMState addState(IFSMState state) {
		if (state == null)
			return null;

		// An equal state already in the model is replaced by the passed one
		states.put(state, state);
		return state;
	}

	@Override
	public IFSMState getDefaultState() {
		// Returns the first default state in insertion order, or null if none exists.
		for (IFSMState state : getStates()) {
			if (state.isDefault())
				return state;
		}
		return null;
	}

	@Override
	public void addStart(IFSMState start) {
		// A null start is accepted and stored.
		this.startStates.add(start);
	}
	
	@Override
	public Collection<? extends IFSMState> getStartStates() {
		return startStates;
	}

	@Override
	public boolean hasStartState(IFSMState state) {
		if (startStates.isEmpty() || !startStates.contains(state)) {
			return false;
		} else
			return true;
	}
	
	public LanguageKind getLanguageKind() {
		return languageKind;
	}

	@Override
	public boolean hasTransitions() {
		return hasTransitions;
	}

	@Override
	public void setHasTransitions(boolean hasTransitions) {
		// The flag is sticky: once true, a later false never clears it, so partial builders cannot
		// undo an earlier found transition.
		this.hasTransitions |= hasTransitions;
	}

	@Override
	public void setEnclosingScope(IRfActionBlockElement scope) {
		this.enclosingScope = scope;
	}

	@Override
	public IRfActionBlockElement getEnclosingScope() {
		return enclosingScope;
	}
	
	public void addStateVar(IRfFieldElement stateVar) {
		this.stateVar = stateVar;
	}
	public void addNextStateVar(IRfFieldElement nextStateVar) {
		this.nextStateVar = nextStateVar;
	}
	@Override
	public IRfFieldElement getStateVar() {
		return stateVar;
	}
	@Override
	public IRfFieldElement getNextStateVar() {
		return nextStateVar;
	}
}
