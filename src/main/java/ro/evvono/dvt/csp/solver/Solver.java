/*
 * Solves a Model by rebuilding it as a fresh Choco model on each attempt and copying the found
 * values back into the IntVariables. solve() loops: it searches with all constraints, retries
 * without the unreified soft ones if that fails, and then lets each foreach expander whose size
 * variable got a value add to the model before the next round. It stops at the first round where
 * no expander fired. The interrupted flag is shared between the Choco search, which sets it when
 * its stop criterion ends the run, and isInterrupted().
 */
package ro.evvono.dvt.csp.solver;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.chocosolver.solver.constraints.Constraint;
import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.search.strategy.selectors.values.IntValueSelector;
import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;
import org.chocosolver.solver.variables.BoolVar;
import org.chocosolver.solver.variables.IntVar;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.RelationalConstraint;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * Solves a {@link Model}: the model is handed on to the Choco solver, which picks the random
 * variables in random order with random values (or the value their candidate delegate asks for).
 * Values are solved within Choco's integer bounds ({@link IntVar#MIN_INT_BOUND} ..
 * {@link IntVar#MAX_INT_BOUND}); wider domains are cut to them.
 */
public class Solver {

	public enum SearchStrategy {
		RANDOM
	}

	/**
	 * Kept as BigInteger so domains of any width can be clamped to Choco's int bounds before any
	 * intValue() call.
	 */
	private static final BigInteger MIN = BigInteger.valueOf(IntVar.MIN_INT_BOUND);
	private static final BigInteger MAX = BigInteger.valueOf(IntVar.MAX_INT_BOUND);
	/** enumerated domains up to this size are given to Choco value by value */
	private static final int MAX_ENUMERATED = 1 << 16;

	private final Model model;
	/**
	 * One generator for the whole solver: it seeds Choco's random variable selector and draws
	 * every random value, across all rounds.
	 */
	private final Random random = new Random();
	/**
	 * Reset at the start of each solve() and set only by ChocoModel.solve when its stop criterion
	 * ended the search.
	 */
	private boolean interrupted;

	Solver(Model model) {
		this.model = model;
	}

	public boolean isInterrupted() {
		return interrupted || model.isCanceled();
	}

	/**
	 * Finds a random solution and stores it in the variables ({@link IntVariable#value()}). Each
	 * time a foreach expander's size variable is solved, the size is kept, the expander adds its
	 * variables and constraints, and the model is solved again. Constraints on soft variables are
	 * dropped when there is no solution with them.
	 *
	 * @return false when the constraints cannot all hold, or the search was canceled
	 */
	public boolean solve() {
		interrupted = false;
		// Compared by identity, so each expander object expands at most once per solve() call.
		Set<Model.IForeachExpander> expanded = Collections.newSetFromMap(new IdentityHashMap<>());
		while (true) {
			// Recomputed each round because expanders may add soft constraints.
			boolean hasSoft = model.getConstraints().stream().anyMatch(AbstractConstraint::isSoft);
			boolean found = solveOnce(true);
			// The retry without soft constraints runs only when the model has some, and not after
			// a cancel.
			if (!found && hasSoft && !isInterrupted()) {
				found = solveOnce(false);
			}
			if (!found || isInterrupted()) {
				return false;
			}
			boolean isExpanded = false;
			// Iterating over a copy lets expand() register further expanders without disturbing
			// this loop; those are seen in the next round.
			for (Model.IForeachExpander expander : new ArrayList<>(model.getForeachExpanders())) {
				if (expanded.contains(expander)) {
					continue;
				}
				Variable variable = expander.getVariable();
				if (!variable.isInstantiated()) {
					continue;
				}
				expanded.add(expander);
				if (variable instanceof IntVariable) {
					// Pins the size to its solved value, e.g. 3 becomes the domain 3..3, so the
					// next round, which clears all values and rebuilds, keeps the size the
					// expander used.
					BigInteger size = variable.value();
					((IntVariable) variable).setDomain(new IntDomain(size, size));
				}
				expander.expand();
				isExpanded = true;
			}
			// No expander fired, so the last solution is final.
			if (!isExpanded) {
				return !isInterrupted();
			}
		}
	}

	private boolean solveOnce(boolean withSoft) {
		// Cleared first, so after a failed attempt the variables hold null and not an older
		// solution.
		for (IntVariable variable : model.getVariables()) {
			variable.setValue(null);
		}
		ChocoModel chocoModel = new ChocoModel();
		try {
			for (IntVariable variable : model.getVariables()) {
				chocoModel.toChoco(variable);
			}
			for (AbstractConstraint constraint : model.getConstraints()) {
				// A reified soft constraint is kept even without soft constraints, since its 0/1
				// variable only reports whether it holds.
				if (constraint.isSoft() && !withSoft && constraint.getReifVariable() == null) {
					continue;
				}
				chocoModel.post(constraint);
			}
		} catch (UnsolvableException e) {
			return false;
		}
		if (!chocoModel.solve()) {
			return false;
		}
		// Covers every converted variable, including operands and reified variables reached only
		// through constraints.
		for (Map.Entry<IntVariable, IntVar> entry : chocoModel.variables.entrySet()) {
			entry.getKey().setValue(BigInteger.valueOf(entry.getValue().getValue()));
		}
		return true;
	}

	/** The model has no solution before searching (an empty domain, or a constant out of range). */
	private static class UnsolvableException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private class ChocoModel {
		final org.chocosolver.solver.Model cm = new org.chocosolver.solver.Model();
		/**
		 * Both directions are kept: variables for copying results back, byChocoVar for the value
		 * selector.
		 */
		final Map<IntVariable, IntVar> variables = new IdentityHashMap<>();
		final Map<IntVar, IntVariable> byChocoVar = new IdentityHashMap<>();

		IntVar toChoco(IntVariable variable) throws UnsolvableException {
			// Each IntVariable becomes one Choco variable, shared by all constraints on it.
			IntVar result = variables.get(variable);
			if (result != null) {
				return result;
			}
			IDomain domain = variable.getDomain();
			if (domain.isEmpty()) {
				throw new UnsolvableException();
			}
			// Other domain kinds are reduced to their bounds, so their holes are not passed on.
			IntDomain intDomain = domain instanceof IntDomain ? (IntDomain) domain
					: new IntDomain(domain.getLowerBound(), domain.getUpperBound());
			BigInteger lb = intDomain.getLowerBound().max(MIN);
			BigInteger ub = intDomain.getUpperBound().min(MAX);
			// The whole domain lies outside Choco's bounds, e.g. a constant 2^40 gives lb = 2^40
			// but ub = MAX.
			if (lb.compareTo(ub) > 0) {
				throw new UnsolvableException();
			}
			// Unnamed variables get "_" and the count converted so far, e.g. "_2" for the third.
			String name = variable.getName() != null ? variable.getName() : "_" + variables.size();
			if (variable instanceof BoolVariable && lb.signum() >= 0 && ub.compareTo(BigInteger.ONE) <= 0) {
				result = cm.boolVar(name);
				if (lb.equals(ub)) {
					cm.arithm(result, "=", lb.intValue()).post();
				}
			} else if (intDomain.nofIntervals() > 1 && intDomain.size().compareTo(BigInteger.valueOf(MAX_ENUMERATED)) <= 0) {
				List<Integer> values = new ArrayList<>();
				for (int i = 0; i < intDomain.nofIntervals(); i++) {
					int high = intDomain.getIntervalHigh(i).min(ub).intValue();
					for (int v = intDomain.getIntervalLow(i).max(lb).intValue(); v <= high; v++) {
						values.add(v);
					}
				}
				if (values.isEmpty()) {
					throw new UnsolvableException();
				}
				result = cm.intVar(name, values.stream().mapToInt(Integer::intValue).toArray());
			} else {
				// Wider domains become one range with each gap excluded, e.g. 0..10 and
				// 100..1000000 give 0..1000000 without 11..99.
				result = cm.intVar(name, lb.intValue(), ub.intValue());
				for (int i = 1; i < intDomain.nofIntervals(); i++) {
					BigInteger gapLow = intDomain.getIntervalHigh(i - 1).add(BigInteger.ONE).max(lb);
					BigInteger gapHigh = intDomain.getIntervalLow(i).subtract(BigInteger.ONE).min(ub);
					if (gapLow.compareTo(gapHigh) <= 0) {
						cm.notMember(result, gapLow.intValue(), gapHigh.intValue()).post();
					}
				}
			}
			// Registered before define, so an operand that refers back to this variable finds it
			// instead of recursing.
			variables.put(variable, result);
			byChocoVar.put(result, variable);
			if (variable.getOperation() != null) {
				define(variable, result);
			}
			return result;
		}

		private void define(IntVariable variable, IntVar result) throws UnsolvableException {
			IntVariable[] operands = variable.getOperands();
			// The second operand is converted per case; a shift keeps it as an IntVariable so a
			// constant shift can be used directly.
			IntVar x = toChoco(operands[0]);
			switch (variable.getOperation()) {
			case ADD:
				cm.arithm(x, "+", toChoco(operands[1]), "=", result).post();
				break;
			case SHIFT_RIGHT:
				shiftRight(x, operands[1], result);
				break;
			case AND:
			case OR:
				bitwise(variable.getOperation() == IntVariable.Operation.AND, x, toChoco(operands[1]), result);
				break;
			case NOT:
				// The result is 1 exactly when x is 0; the cast needs the result to have come from
				// the BoolVariable branch.
				cm.arithm(x, "=", 0).reifyWith((BoolVar) result);
				break;
			}
		}

		/** result = floor(x / 2^shift) */
		private void shiftRight(IntVar x, IntVariable shift, IntVar result) throws UnsolvableException {
			if (shift.isInstantiated()) {
				BigInteger divisor = BigInteger.ONE.shiftLeft(shift.value().intValueExact());
				// Every x within Choco's bounds is then smaller in magnitude than the divisor, so
				// the floor is 0 for x >= 0 and -1 for x < 0.
				if (divisor.compareTo(MAX) > 0) {
					// |x| < divisor: the result is the sign of x
					BoolVar negative = cm.boolVar();
					cm.arithm(x, "<", 0).reifyWith(negative);
					cm.arithm(result, "+", negative, "=", 0).post();
					return;
				}
				int d = divisor.intValue();
				IntVar remainder = cm.intVar(0, d - 1);
				// result*d + remainder = x with 0 <= remainder < d is floor division: x = -5,
				// shift 1 gives d = 2, result -3, remainder 1.
				cm.scalar(new IntVar[] { result, remainder }, new int[] { d, 1 }, "=", x).post();
				return;
			}
			IntVar shiftVar = toChoco(shift);
			// The largest k with 2^k <= MAX, so the divisor variable stays within Choco's bounds.
			int maxShift = MAX.bitLength() - 1;
			IntVar effective = cm.intVar(Math.min(shiftVar.getLB(), maxShift), maxShift);
			cm.min(effective, shiftVar, cm.intVar(maxShift)).post();
			IntVar divisor = cm.intVar(1, IntVar.MAX_INT_BOUND);
			cm.pow(cm.intVar(2), effective, divisor).post();
			IntVar quotient = cm.intVar(IntVar.MIN_INT_BOUND, IntVar.MAX_INT_BOUND);
			IntVar product = cm.intVar(IntVar.MIN_INT_BOUND, IntVar.MAX_INT_BOUND);
			// The same floor division as the constant case, with the divisor 2^effective as a
			// variable.
			cm.times(quotient, divisor, product).post();
			IntVar remainder = cm.intVar(0, IntVar.MAX_INT_BOUND);
			cm.arithm(product, "+", remainder, "=", x).post();
			cm.arithm(remainder, "<", divisor).post();
			// shifts past maxShift leave only the sign of x
			BoolVar large = cm.boolVar();
			cm.arithm(shiftVar, ">", maxShift).reifyWith(large);
			BoolVar negative = cm.boolVar();
			cm.arithm(x, "<", 0).reifyWith(negative);
			// Shifts up to maxShift use the quotient; larger ones give the sign result as in the
			// constant case.
			cm.ifThenElse(large, cm.arithm(result, "+", negative, "=", 0), cm.arithm(result, "=", quotient));
		}

		/** Bitwise and/or over the two's complement bits of the operands. */
		private void bitwise(boolean isAnd, IntVar x, IntVar y, IntVar result) {
			// One bit more than the widest bound, enough for the sign: x in -3..5 and y in 0..1
			// give width 4, weights 1,2,4,-8, and -3 has bits 1,0,1,1.
			int width = 1 + Math.max(bitLength(x), bitLength(y));
			BoolVar[] xBits = bits(x, width);
			BoolVar[] yBits = bits(y, width);
			BoolVar[] resultBits = cm.boolVarArray(width);
			for (int i = 0; i < width; i++) {
				if (isAnd) {
					// On 0/1 bits, min is AND and max is OR.
					cm.min(resultBits[i], xBits[i], yBits[i]).post();
				} else {
					cm.max(resultBits[i], xBits[i], yBits[i]).post();
				}
			}
			// The result is reassembled from its bits with the same two's complement weights.
			cm.scalar(resultBits, weights(width), "=", result).post();
		}

		private int bitLength(IntVar x) {
			return Math.max(BigInteger.valueOf(x.getLB()).bitLength(), BigInteger.valueOf(x.getUB()).bitLength());
		}

		private BoolVar[] bits(IntVar x, int width) {
			BoolVar[] bits = cm.boolVarArray(width);
			cm.scalar(bits, weights(width), "=", x).post();
			return bits;
		}

		/** 1, 2, 4, ..., and -2^(width-1) for the sign bit */
		private int[] weights(int width) {
			int[] weights = new int[width];
			for (int i = 0; i < width - 1; i++) {
				weights[i] = 1 << i;
			}
			weights[width - 1] = -(1 << (width - 1));
			return weights;
		}

		void post(AbstractConstraint constraint) throws UnsolvableException {
			IntVariable[] operands = constraint.getVariables();
			// The operator string goes to Choco's arithm unchanged.
			Constraint chocoConstraint = cm.arithm(toChoco(operands[0]),
					((RelationalConstraint) constraint).getOperator(), toChoco(operands[1]));
			// A reified constraint is not posted; its truth is tied to the 0/1 variable, so the
			// search may violate it.
			if (constraint.getReifVariable() != null) {
				chocoConstraint.reifyWith((BoolVar) toChoco(constraint.getReifVariable()));
			} else {
				chocoConstraint.post();
			}
		}

		boolean solve() {
			List<IntVar> decisions = new ArrayList<>();
			for (IntVariable variable : model.getVariables()) {
				// Reified variables are made non-random in reify(), so only the complete strategy
				// decides them.
				if (!variable.isNonRandom() && !variable.isConstant()) {
					decisions.add(variables.get(variable));
				}
			}
			IntVar[] all = variables.values().toArray(new IntVar[0]);
			org.chocosolver.solver.Solver chocoSolver = cm.getSolver();
			AbstractStrategy<IntVar> complete = Search.minDomLBSearch(all);
			if (decisions.isEmpty()) {
				chocoSolver.setSearch(complete);
			} else {
				// Random order over the random variables, each with a value from randomValue, then
				// the complete strategy for the rest.
				chocoSolver.setSearch(Search.intVarSearch(
						new org.chocosolver.solver.search.strategy.selectors.variables.Random<>(random.nextLong()),
						randomValue(), decisions.toArray(new IntVar[0])), complete);
			}
			chocoSolver.addStopCriterion(model::isCanceled);
			boolean found = chocoSolver.solve();
			// Tells a stopped search from a model with no solution; only the former marks the
			// solver interrupted.
			if (!found && chocoSolver.isStopCriterionMet()) {
				interrupted = true;
			}
			return found;
		}

		private IntValueSelector randomValue() {
			return chocoVar -> {
				// The variable's current bounds, ignoring holes.
				IDomain current = new IntDomain(BigInteger.valueOf(chocoVar.getLB()), BigInteger.valueOf(chocoVar.getUB()));
				IntVariable variable = byChocoVar.get(chocoVar);
				BigInteger candidate = null;
				if (variable != null && variable.getRandomCandidateDelegate() != null) {
					candidate = variable.getRandomCandidateDelegate().randomCandidate(current, SearchStrategy.RANDOM, random,
							Solver.this);
				}
				// A candidate that is missing or outside the current bounds is replaced by a
				// random pick from those bounds.
				if (candidate == null || !current.contains(candidate)) {
					candidate = current.randomCandidate(SearchStrategy.RANDOM, random);
				}
				int value = candidate.intValue();
				if (!chocoVar.contains(value)) {
					// a hole of an enumerated domain: take the next value, or the last one
					int next = chocoVar.nextValue(value);
					// In {1,2,3,8,9}, candidate 5 becomes 8; when nextValue finds nothing above
					// the upper bound, the previous value is used.
					value = next <= chocoVar.getUB() ? next : chocoVar.previousValue(value);
				}
				return value;
			};
		}
	}
}
