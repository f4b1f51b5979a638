package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;

/**
 * A 0/1 variable that is 1 exactly when its constraint holds.
 */
public class ReifBoolVariable extends BoolVariable {

	private final AbstractConstraint constraint;

	public ReifBoolVariable(Model model, AbstractConstraint constraint) {
		super(model, null);
		this.constraint = constraint;
	}

	/**
	 * Turns the reified constraint back into a constraint that must hold (the variable is fixed to
	 * 1) and returns it.
	 */
	public AbstractConstraint decompose() {
		// A 1..1 domain makes the variable instantiated with value 1, so the constraint must hold.
		setDomain(new IntDomain(BigInteger.ONE, BigInteger.ONE));
		return constraint;
	}
}
