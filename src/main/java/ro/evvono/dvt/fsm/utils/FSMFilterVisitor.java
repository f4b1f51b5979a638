/*
 * Transition visitor that rewrites the conditions of each non-start transition in place through a
 * subclass hook. Only FSMInput inputs and FSMCondition conditions are touched; others are left as
 * they are.
 */
package ro.evvono.dvt.fsm.utils;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMTransition;

public abstract class FSMFilterVisitor extends FSMVisitors.TransitionVisitor {
	
	@Override
	public void visit(IFSMTransition transition) {

		if (FSMUtils.isStartTransition(transition)) {
			return;
		}

		
		IFSMInput sourceInput = transition.getSourceInput();
		if (!(sourceInput instanceof FSMInput)) {
			return;
		}
		
		// This is the input's own list, so replacements below change the model itself.
		List<IFSMCondition> conditions = ((FSMInput) sourceInput).getConditions();

		// DO NOT modify a list when iterating over it
		List<IFSMCondition> conditionsCopy = new ArrayList<>(conditions);

		// iterate over conditions
		for (int i = 0; i < conditions.size(); i++) {
			// Reads come from the snapshot while writes go to the live list at the same index; set
			// keeps the size, so indexes stay aligned.
			IFSMCondition condition = conditionsCopy.get(i);
			if (!(condition instanceof FSMCondition)) {
				continue;
			}
			FSMCondition createdCondition = filterCondition((FSMCondition) condition);
			if (createdCondition != null) {
				conditions.set(i, createdCondition);
			}
		}

	}

	/**
	 * Returns a replacement condition, or null to keep the given one.
	 */
	protected abstract FSMCondition filterCondition(FSMCondition condition);

}
