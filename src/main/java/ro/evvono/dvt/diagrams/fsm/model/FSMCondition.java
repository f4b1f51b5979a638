package ro.evvono.dvt.diagrams.fsm.model;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * A condition for FSM, containing a {@link LFFormula}.
 */
public class FSMCondition implements IFSMCondition, IFSMViewSelectable {
	/**
	 * Never null when built through FSMFactory.createCondition, which rejects a null formula; the
	 * methods below dereference it without a check.
	 */
	private LFFormula formula;
	
	/**
	 * Creates the condition object based on the formula.
	 *
	 * @param formula formula that contains the condition
	 */
	protected FSMCondition(LFFormula formula) {
		this.formula = formula;
	}

	/**
	 * Intentionally empty: the location comes from the formula's own marker, so added markers are
	 * discarded.
	 */
	@Override
	public void addMarker(GoToInfo marker) {}

	@Override
	@NotNull
	public Set<GoToInfo> hasGoToSource() {
		GoToInfo marker = formula.getMarker();
		// Returns at most one location and never null, matching the NotNull contract.
		return marker != null ? Collections.singleton(marker) : Collections.emptySet();
	}

	@Override
	public void goToSource(IProject project, boolean activateEditor) {
		GoToInfo marker = formula.getMarker();
		if (marker != null) {
			marker.open(project, activateEditor);
		}
		else
			FSMDebugUtils.debugLevelThree("Go to source null for condition '"+toString()+"'");
	}
	
	/**
	 * Gets the formula of the condition.
	 *
	 * @return the formula
	 */
	public LFFormula getFormula() {
		return formula;
	}
	
	/**
	 * Checks whether the condition is empty or not.
	 *
	 * @return true if its empty or false otherwise.
	 */
	public boolean isEmpty() {
		// Compared by identity: only the two shared sentinel formulas count as empty, so an equal
		// but separate formula object is treated as non-empty.
		if (formula != LFFormula.EMPTY && formula != LFFormula.FILTERED_FORMULA) {
			// Obviously there is something in the conditions formula.
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return formula.toString();
	}
}
