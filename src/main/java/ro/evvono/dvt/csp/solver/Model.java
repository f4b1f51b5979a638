package ro.evvono.dvt.csp.solver;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.string.IStringMapping;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * A constraint model over bit-vector sized integer variables: the variables, the constraints on
 * them, and the expanders that add more of both once a size variable is solved. Its solver
 * ({@link #getSolver()}) hands the search on to the Choco constraint solver.
 */
public class Model {

	/**
	 * Adds the variables and constraints that depend on a size: called by the solver once
	 * {@link #getVariable()} has a value, after which the model is solved again.
	 */
	public interface IForeachExpander {
		void expand();

		Variable getVariable();
	}

	private final BooleanSupplier isCanceled;
	private final IStringMapping stringMapping;
	private final List<IntVariable> variables = new ArrayList<>();
	private final List<AbstractConstraint> constraints = new ArrayList<>();
	private final List<IForeachExpander> foreachExpanders = new ArrayList<>();
	private final Map<String, IntVariable> cachedConstants = new HashMap<>();
	private final Solver solver;

	public Model(BooleanSupplier isCanceled, IStringMapping stringMapping) {
		this.isCanceled = isCanceled;
		this.stringMapping = stringMapping;
		this.solver = new Solver(this);
	}

	public Solver getSolver() {
		return solver;
	}

	boolean isCanceled() {
		// With no supplier, the search is never canceled.
		return isCanceled != null && isCanceled.getAsBoolean();
	}

	/**
	 * Variable with values lb..ub.
	 */
	public IntVariable intVar(String name, boolean signed, int nofBits, BigInteger lb, BigInteger ub) {
		return new IntVariable(this, name, signed, nofBits, new IntDomain(lb, ub));
	}

	/**
	 * Variable that takes one of the values.
	 */
	public IntVariable intVar(String name, boolean signed, int nofBits, BigInteger[] values) {
		return new IntVariable(this, name, signed, nofBits, new IntDomain(values));
	}

	public IntVariable intVar(String name, boolean signed, int nofBits, IDomain domain) {
		return new IntVariable(this, name, signed, nofBits, domain);
	}

	/**
	 * Constant.
	 */
	public IntVariable intVar(String name, boolean signed, int nofBits, BigInteger value) {
		// The constant flag keeps the variable out of the solver's random decisions.
		IntVariable result = new IntVariable(this, name, signed, nofBits, new IntDomain(value, value));
		result.setConstant(true);
		return result;
	}

	public IntVariable boolVar(String name) {
		return new BoolVariable(this, name);
	}

	/**
	 * One constant per sign, width and value.
	 */
	public IntVariable getCachedConstant(boolean signed, int nofBits, BigInteger value) {
		// The key is e.g. "true:8:5"; cached constants have a null name, so the solver names them
		// "_" plus a count.
		return cachedConstants.computeIfAbsent(signed + ":" + nofBits + ":" + value,
				key -> intVar(null, signed, nofBits, value));
	}

	public void addVariable(IntVariable variable) {
		variables.add(variable);
	}

	/**
	 * Takes the variable out of the search; constraints still on it keep it.
	 */
	public void removeVariable(IntVariable variable) {
		// Removes only the first occurrence (List.remove).
		variables.remove(variable);
	}

	public List<IntVariable> getVariables() {
		// Read-only view that still reflects later adds and removes.
		return Collections.unmodifiableList(variables);
	}

	public void addConstraint(AbstractConstraint constraint) {
		constraints.add(constraint);
	}

	public List<AbstractConstraint> getConstraints() {
		return Collections.unmodifiableList(constraints);
	}

	public void addForeachExpander(IForeachExpander expander) {
		foreachExpanders.add(expander);
	}

	List<IForeachExpander> getForeachExpanders() {
		// Not wrapped; the solver iterates over a copy, so expand() can add expanders.
		return foreachExpanders;
	}
}
