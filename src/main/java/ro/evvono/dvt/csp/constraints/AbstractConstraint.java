package ro.evvono.dvt.csp.constraints;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;

/**
 * A constraint of a model. A constraint is registered in its model when it is created and must
 * hold in every solution, unless it was reified: then only its 0/1 variable tells whether it holds.
 * A constraint on a soft variable is dropped when the model cannot be solved with it.
 */
public abstract class AbstractConstraint {

	protected final Model model;

	private ReifBoolVariable reifVariable;

	private boolean soft;

	private boolean ignore;

	protected AbstractConstraint(Model model, boolean soft) {
		this.model = model;
		this.soft = soft;
		// Registering here means every constraint that is created reaches the solver, whether or
		// not post() is called.
		model.addConstraint(this);
	}

	/**
	 * @return the variables the constraint is on
	 */
	public abstract IntVariable[] getVariables();

	/**
	 * Makes the constraint one that must hold.
	 */
	public AbstractConstraint post() {
		if (reifVariable != null) {
			// Only a reified constraint has anything to undo; an unreified one already has to
			// hold.
			reifVariable.decompose();
		}
		return this;
	}

	/**
	 * @return a 0/1 variable that is 1 exactly when the constraint holds; the constraint itself no
	 *         longer has to hold
	 */
	public ReifBoolVariable reify() {
		if (reifVariable == null) {
			reifVariable = new ReifBoolVariable(model, this);
			// Created once and returned on later calls; being non-random, it is never one of the
			// solver's random decisions.
			reifVariable.setNonRandom(true);
		}
		return reifVariable;
	}

	public ReifBoolVariable getReifVariable() {
		return reifVariable;
	}

	public boolean isSoft() {
		return soft;
	}

	/**
	 * An ignored constraint still holds in the solution; it links variables the model made for
	 * itself and is not one of the user's constraints.
	 */
	public AbstractConstraint setIgnore(boolean ignore) {
		this.ignore = ignore;
		return this;
	}

	public boolean isIgnore() {
		return ignore;
	}
}
