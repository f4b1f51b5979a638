package ro.evvono.dvt.diagrams.fsm.model;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * This class represents an input for a transition.
 */
public class FSMInput implements IFSMInput {
	/**
	 * A null condition is never stored, since addCondition discards it.
	 */
	private List<IFSMCondition> conditions = new ArrayList<>(4);

	/**
	 * Protected constructor. Clients should not create input directly but by using
	 * {@link FSMFactory}
	 */
	protected FSMInput() {}

	/**
	 * Adds one condition to the input
	 *
	 * @param filter the condition to add
	 */
	public void addCondition(IFSMCondition filter) {
		if (filter == null)
			return;
		
		conditions.add(filter);
	}
	
	@Override
	@NotNull
	public List<IFSMCondition> getConditions() {
		return conditions;
	}
	
	public boolean hasConditions() {
		if (conditions == null || conditions.isEmpty())
			return false;
		
		return true;
	}

	@Override
	public String toString() {
		return conditions.toString();
	}

	/**
	 * Shared sentinel used for inputs without conditions; FSMCondition-style identity checks and
	 * the factory rely on it being a single instance.
	 */
	public static final FSMInput EMPTY = new FSMInput();
}
