package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.Random;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.RelationalConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;

/**
 * An integer variable of a model, with the width and signedness of the bit vector it stands for.
 * The arithmetic and bitwise methods return a new variable that the model ties to its operands;
 * eq/ne return a constraint.
 */
public class IntVariable extends Variable {

	/**
	 * How the variable is computed from its operands; null for a plain variable.
	 */
	public enum Operation {
		ADD, SHIFT_RIGHT, AND, OR, NOT
	}

	/**
	 * Picks the value tried first for the variable while searching.
	 */
	@FunctionalInterface
	public interface IRandomCandidateDelegate {
		BigInteger randomCandidate(IDomain domain, Solver.SearchStrategy searchStrategy, Random random, Solver store);
	}

	private boolean signed;
	private int nofBits;
	private IDomain domain;
	private boolean nonRandom;
	private boolean constant;
	private boolean soft;
	private BigInteger solution;
	private IRandomCandidateDelegate randomCandidateDelegate;

	private Operation operation;
	private IntVariable[] operands;

	public IntVariable(Model model, boolean signed, int nofBits) {
		this(model, null, signed, nofBits, new IntDomain(signed, nofBits));
	}

	public IntVariable(Model model, String name, boolean signed, int nofBits, IDomain domain) {
		super(model, name);
		this.signed = signed;
		this.nofBits = nofBits;
		this.domain = domain;
		// Every variable, derived results included, adds itself to its model when built.
		model.addVariable(this);
	}

	private IntVariable derived(Operation operation, boolean signed, int nofBits, IDomain domain, IntVariable... operands) {
		// NOT always yields a BoolVariable, ignoring the signed, nofBits and domain passed in.
		IntVariable result = operation == Operation.NOT ? new BoolVariable(model, null)
				: new IntVariable(model, null, signed, nofBits, domain);
		result.operation = operation;
		result.operands = operands;
		// A result is not picked at random because its value follows from its operands. It is soft
		// when this variable or any operand is soft at creation time.
		result.nonRandom = true;
		result.soft = soft;
		for (IntVariable operand : operands) {
			result.soft |= operand.soft;
		}
		return result;
	}

	public Operation getOperation() {
		return operation;
	}

	public IntVariable[] getOperands() {
		return operands;
	}

	public boolean isSigned() {
		return signed;
	}

	/**
	 * Changes only the recorded signedness; the domain is left as it is.
	 */
	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public int nofBits() {
		return nofBits;
	}

	/**
	 * Changes only the recorded width; the domain is left as it is.
	 */
	public void setNofBits(int nofBits) {
		this.nofBits = nofBits;
	}

	public IDomain getDomain() {
		return domain;
	}

	public void setDomain(IDomain domain) {
		this.domain = domain;
	}

	/**
	 * A non-random variable is not picked at random by the search; its value follows from the
	 * constraints on it.
	 */
	public void setNonRandom(boolean nonRandom) {
		this.nonRandom = nonRandom;
	}

	public boolean isNonRandom() {
		return nonRandom;
	}

	public void setConstant(boolean constant) {
		this.constant = constant;
	}

	public boolean isConstant() {
		return constant;
	}

	/**
	 * Constraints made on a soft variable are kept only while the model can be solved with them.
	 */
	public IntVariable soft() {
		// Mark a variable soft before deriving from it; results copy the flag only when they are
		// created.
		soft = true;
		return this;
	}

	public boolean isSoft() {
		return soft;
	}

	public void setRandomCandidateDelegate(IRandomCandidateDelegate randomCandidateDelegate) {
		this.randomCandidateDelegate = randomCandidateDelegate;
	}

	public IRandomCandidateDelegate getRandomCandidateDelegate() {
		return randomCandidateDelegate;
	}

	/**
	 * Sets (or with null clears) the solved value.
	 */
	public void setValue(BigInteger value) {
		this.solution = value;
	}

	@Override
	public boolean isInstantiated() {
		// Instantiated by a stored solution or by a domain down to one value; an empty domain
		// never counts.
		return solution != null || (!domain.isEmpty() && domain.getLowerBound().equals(domain.getUpperBound()));
	}

	@Override
	public BigInteger value() {
		if (solution != null) {
			return solution;
		}
		// With no stored solution, the single domain value is the value.
		return isInstantiated() ? domain.getLowerBound() : null;
	}

	public AbstractConstraint eq(IntVariable other) {
		return new RelationalConstraint(model, this, "=", other);
	}

	public AbstractConstraint ne(IntVariable other) {
		return new RelationalConstraint(model, this, "!=", other);
	}

	/**
	 * this + other
	 */
	public IntVariable add(IntVariable other) {
		// Interval sum: a..b + c..d lies in a+c..b+d, e.g. 0..3 + 1..2 gives 1..5. An empty
		// operand gives an empty result domain.
		IDomain resultDomain = isBounded(this, other)
				? new IntDomain(domain.getLowerBound().add(other.domain.getLowerBound()),
						domain.getUpperBound().add(other.domain.getUpperBound()))
				: new IntDomain();
		// One more bit than the wider operand holds the carry, e.g. two 8-bit operands give 9
		// bits.
		return derived(Operation.ADD, signed || other.signed, Math.max(nofBits, other.nofBits) + 1, resultDomain, this,
				other);
	}

	/**
	 * Arithmetic shift right: this >> other.
	 */
	public IntVariable sr(IntVariable other) {
		IDomain resultDomain;
		if (!isBounded(this, other)) {
			resultDomain = new IntDomain();
		} else if (other.isInstantiated()) {
			// A known shift moves both bounds, e.g. -8..7 >> 2 gives -2..1; BigInteger.shiftRight
			// rounds toward negative infinity like an arithmetic shift.
			int shift = other.value().intValue();
			resultDomain = new IntDomain(domain.getLowerBound().shiftRight(shift), domain.getUpperBound().shiftRight(shift));
		} else {
			// For an unknown shift of 0 or more, the result lies between the value and 0, e.g.
			// 3..9 gives 0..9.
			resultDomain = new IntDomain(domain.getLowerBound().min(BigInteger.ZERO), domain.getUpperBound().max(BigInteger.ZERO));
		}
		return derived(Operation.SHIFT_RIGHT, signed, nofBits, resultDomain, this, other);
	}

	/**
	 * Bitwise this &amp; other (the logical and for 0/1 values).
	 */
	public IntVariable and(IntVariable other) {
		IDomain resultDomain;
		if (!isBounded(this, other)) {
			resultDomain = new IntDomain();
		} else if (domain.getLowerBound().signum() >= 0 && other.domain.getLowerBound().signum() >= 0) {
			resultDomain = new IntDomain(BigInteger.ZERO, domain.getUpperBound().min(other.domain.getUpperBound()));
		} else {
			resultDomain = bitwiseRange(this, other);
		}
		// The result is signed only when both operands are.
		return derived(Operation.AND, signed && other.signed, Math.max(nofBits, other.nofBits), resultDomain, this, other);
	}

	/**
	 * Bitwise this | other (the logical or for 0/1 values).
	 */
	public IntVariable or(IntVariable other) {
		IDomain resultDomain;
		if (!isBounded(this, other)) {
			resultDomain = new IntDomain();
		} else if (domain.getLowerBound().signum() >= 0 && other.domain.getLowerBound().signum() >= 0) {
			// For non-negative operands, a | b is at least the larger operand and fits in the bit
			// length of the larger upper bound. E.g. upper bounds 5 and 2 give at most 7.
			BigInteger max = domain.getUpperBound().max(other.domain.getUpperBound());
			resultDomain = new IntDomain(domain.getLowerBound().max(other.domain.getLowerBound()),
					BigInteger.ONE.shiftLeft(max.bitLength()).subtract(BigInteger.ONE));
		} else {
			resultDomain = bitwiseRange(this, other);
		}
		return derived(Operation.OR, signed || other.signed, Math.max(nofBits, other.nofBits), resultDomain, this, other);
	}

	/**
	 * Logical not: 1 when this is 0, else 0.
	 */
	public IntVariable not() {
		// The result is 0..1 whatever the operand's domain.
		return derived(Operation.NOT, false, 1, new IntDomain(false, 1), this);
	}

	private static boolean isBounded(IntVariable a, IntVariable b) {
		return !a.domain.isEmpty() && !b.domain.isEmpty();
	}

	/** The two's complement range wide enough for both operands. */
	private static IDomain bitwiseRange(IntVariable a, IntVariable b) {
		// One extra bit for the sign. E.g. -5..3 and 0..6 have bit lengths 3, 2, 0, 3, giving 4
		// bits, -8..7.
		int bits = 1 + Math.max(Math.max(a.domain.getLowerBound().bitLength(), a.domain.getUpperBound().bitLength()),
				Math.max(b.domain.getLowerBound().bitLength(), b.domain.getUpperBound().bitLength()));
		return new IntDomain(true, bits);
	}

	@Override
	public String toString() {
		// Unnamed variables print as their constant value or as "_" plus the operation, e.g.
		// "_ADD"; a plain unnamed variable prints "_null".
		return getName() != null ? getName() : (isConstant() && isInstantiated() ? String.valueOf(value()) : "_" + operation);
	}
}
