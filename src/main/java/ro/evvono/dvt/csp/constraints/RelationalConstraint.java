package ro.evvono.dvt.csp.constraints;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;

/**
 * left OP right, with OP = or !=.
 */
public class RelationalConstraint extends AbstractConstraint {

	private final IntVariable left;
	private final String operator;
	private final IntVariable right;

	public RelationalConstraint(Model model, IntVariable left, String operator, IntVariable right) {
		// Soft when either side is soft, so the constraint can be dropped when no solution keeps
		// it.
		super(model, left.isSoft() || right.isSoft());
		this.left = left;
		// The text is handed unchanged to Choco's arithm, e.g. "=" or "!=".
		this.operator = operator;
		this.right = right;
	}

	/**
	 * @return the relational operator as the constraint solver spells it
	 */
	public String getOperator() {
		return operator;
	}

	@Override
	public IntVariable[] getVariables() {
		return new IntVariable[] { left, right };
	}

	@Override
	public String toString() {
		return left + " " + operator + " " + right;
	}
}
