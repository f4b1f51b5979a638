package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.Random;

import ro.evvono.dvt.csp.solver.Solver;

/**
 * The set of values a solver variable may take.
 */
public interface IDomain {

	boolean isEmpty();

	boolean contains(BigInteger value);

	/**
	 * In IntDomain both bounds are null for an empty domain, so check isEmpty first.
	 */
	BigInteger getLowerBound();

	BigInteger getUpperBound();

	/**
	 * Returns the values held by both domains; in IntDomain the receiver is left unchanged.
	 */
	IDomain intersect(IDomain other);

	/**
	 * @return a new domain without the value
	 */
	IDomain remove(BigInteger value);

	IDomain copy();

	/**
	 * @return a value of this domain picked the way the strategy says, or null for an empty domain
	 */
	BigInteger randomCandidate(Solver.SearchStrategy searchStrategy, Random random);
}
