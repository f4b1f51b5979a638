/*
 * Model variable holding 0 or 1: an unsigned one-bit IntVariable with domain {0..1}.
 */
package ro.evvono.dvt.csp.variables;

import ro.evvono.dvt.csp.solver.Model;

/**
 * A 0/1 variable.
 */
public class BoolVariable extends IntVariable {

	public BoolVariable(Model model, String name) {
		super(model, name, false, 1, new IntDomain(false, 1));
	}
}
