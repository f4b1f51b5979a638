package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solver.Model;

/**
 * A variable of a constraint model.
 */
public abstract class Variable {

	/**
	 * A variable stays with the model it was created for.
	 */
	protected final Model model;

	private String name;

	protected Variable(Model model, String name) {
		this.model = model;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Model getModel() {
		return model;
	}

	/**
	 * @return true when the variable has a single possible value (a constant, or a solved value)
	 */
	public abstract boolean isInstantiated();

	/**
	 * @return the value of an instantiated variable, else null
	 */
	public abstract BigInteger value();

	@Override
	public String toString() {
		// Null for an unnamed variable; IntVariable gives its own text instead.
		return name;
	}
}
