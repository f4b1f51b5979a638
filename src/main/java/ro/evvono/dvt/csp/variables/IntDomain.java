/*
 * Holds a finite set of big integers as parallel lists of interval lows and highs. The
 * constructors normalize any input into sorted intervals: a bit width, a pair of bounds, or a
 * loose array of values. Intersect and remove build fresh lists and wrap them without copying, and
 * never change the receiver. Size, membership and the random pick each walk the intervals in
 * order. The random pick turns one uniform offset into a value, so a value in a wide interval is
 * no likelier than one in a narrow interval.
 */
package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import ro.evvono.dvt.csp.solver.Solver;

/**
 * Integer domain kept as sorted, disjoint, non-adjacent closed intervals of BigInteger bounds.
 */
public class IntDomain implements IDomain {

	/** lows[i]..highs[i] is the i-th interval */
	private final List<BigInteger> lows;
	private final List<BigInteger> highs;

	/**
	 * Empty domain.
	 */
	public IntDomain() {
		lows = new ArrayList<>();
		highs = new ArrayList<>();
	}

	/**
	 * The full range of a two's complement (signed) or plain (unsigned) number of nofBits bits.
	 */
	public IntDomain(boolean signed, int nofBits) {
		// Signed gives -(2^(n-1)) .. 2^(n-1)-1 and unsigned gives 0 .. 2^n-1; for 8 bits that is
		// -128..127 or 0..255.
		this(signed ? BigInteger.ONE.shiftLeft(nofBits - 1).negate() : BigInteger.ZERO,
				signed ? BigInteger.ONE.shiftLeft(nofBits - 1).subtract(BigInteger.ONE)
						: BigInteger.ONE.shiftLeft(nofBits).subtract(BigInteger.ONE));
	}

	public IntDomain(BigInteger lb, BigInteger ub) {
		this();
		// A low above the high leaves the domain empty instead of failing.
		if (lb.compareTo(ub) <= 0) {
			lows.add(lb);
			highs.add(ub);
		}
	}

	/**
	 * Domain holding exactly the given values (in any order, duplicates allowed).
	 */
	public IntDomain(BigInteger[] values) {
		this();
		// Sorting a clone leaves the caller's array in its own order.
		BigInteger[] sorted = values.clone();
		Arrays.sort(sorted);
		for (BigInteger value : sorted) {
			int last = highs.size() - 1;
			// A value no more than one above the last high joins the last interval, and a
			// duplicate leaves it unchanged; a larger value opens a new interval. For example, 5,
			// 3, 4, 9 sorts to 3, 4, 5, 9 and gives {3..5, 9}.
			if (last >= 0 && value.compareTo(highs.get(last).add(BigInteger.ONE)) <= 0) {
				if (value.compareTo(highs.get(last)) > 0) {
					highs.set(last, value);
				}
			} else {
				lows.add(value);
				highs.add(value);
			}
		}
	}

	/**
	 * Takes the given lists as they are, without copying; every caller passes lists that nothing
	 * else holds.
	 */
	private IntDomain(List<BigInteger> lows, List<BigInteger> highs) {
		this.lows = lows;
		this.highs = highs;
	}

	/**
	 * @return the number of intervals
	 */
	public int nofIntervals() {
		return lows.size();
	}

	public BigInteger getIntervalLow(int i) {
		return lows.get(i);
	}

	public BigInteger getIntervalHigh(int i) {
		return highs.get(i);
	}

	/**
	 * @return the number of values in the domain
	 */
	public BigInteger size() {
		BigInteger size = BigInteger.ZERO;
		for (int i = 0; i < lows.size(); i++) {
			// Each interval counts high - low + 1 values, so {1..3, 7} has size 4.
			size = size.add(highs.get(i).subtract(lows.get(i))).add(BigInteger.ONE);
		}
		return size;
	}

	@Override
	public boolean isEmpty() {
		return lows.isEmpty();
	}

	@Override
	public boolean contains(BigInteger value) {
		for (int i = 0; i < lows.size(); i++) {
			if (value.compareTo(lows.get(i)) >= 0 && value.compareTo(highs.get(i)) <= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public BigInteger getLowerBound() {
		return lows.isEmpty() ? null : lows.get(0);
	}

	@Override
	public BigInteger getUpperBound() {
		return highs.isEmpty() ? null : highs.get(highs.size() - 1);
	}

	@Override
	public IDomain intersect(IDomain other) {
		// A domain of another type is replaced by one interval between its bounds, so any holes in
		// it are not seen here.
		IntDomain o = toIntDomain(other);
		List<BigInteger> newLows = new ArrayList<>();
		List<BigInteger> newHighs = new ArrayList<>();
		// Two-pointer merge over both sorted lists. The interval that ends first cannot overlap
		// any later interval of the other list, so only its index moves. For example, {0..5, 8..9}
		// ∩ {3..8} gives 3..5, then 8..8.
		int i = 0, j = 0;
		while (i < lows.size() && j < o.lows.size()) {
			BigInteger lo = lows.get(i).max(o.lows.get(j));
			BigInteger hi = highs.get(i).min(o.highs.get(j));
			if (lo.compareTo(hi) <= 0) {
				newLows.add(lo);
				newHighs.add(hi);
			}
			if (highs.get(i).compareTo(o.highs.get(j)) < 0) {
				i++;
			} else {
				j++;
			}
		}
		return new IntDomain(newLows, newHighs);
	}

	@Override
	public IDomain remove(BigInteger value) {
		List<BigInteger> newLows = new ArrayList<>();
		List<BigInteger> newHighs = new ArrayList<>();
		for (int i = 0; i < lows.size(); i++) {
			BigInteger lo = lows.get(i);
			BigInteger hi = highs.get(i);
			// An interval without the value is kept whole. An interval holding it splits into the
			// parts below and above, and either part is dropped when empty. Removing 4 from {1..6}
			// gives {1..3, 5..6}.
			if (value.compareTo(lo) < 0 || value.compareTo(hi) > 0) {
				newLows.add(lo);
				newHighs.add(hi);
				continue;
			}
			if (value.compareTo(lo) > 0) {
				newLows.add(lo);
				newHighs.add(value.subtract(BigInteger.ONE));
			}
			if (value.compareTo(hi) < 0) {
				newLows.add(value.add(BigInteger.ONE));
				newHighs.add(hi);
			}
		}
		return new IntDomain(newLows, newHighs);
	}

	@Override
	public IDomain copy() {
		return new IntDomain(new ArrayList<>(lows), new ArrayList<>(highs));
	}

	/**
	 * RANDOM picks every value of the domain with the same chance.
	 */
	@Override
	public BigInteger randomCandidate(Solver.SearchStrategy searchStrategy, Random random) {
		if (lows.isEmpty()) {
			return null;
		}
		BigInteger size = size();
		BigInteger offset;
		// Rejection sampling draws bitLength random bits, which is uniform below 2^bits, and
		// retries at or above size. Since 2^bits < 2·size, fewer than two draws are needed on
		// average; for size 5, draws of 5..7 are retried.
		do {
			offset = new BigInteger(size.bitLength(), random);
		} while (offset.compareTo(size) >= 0);
		// Turns the offset into a value by subtracting whole interval lengths. For {1..3, 10..11}
		// and offset 4: 4 - 3 = 1, so the result is 10 + 1 = 11.
		for (int i = 0; i < lows.size(); i++) {
			BigInteger length = highs.get(i).subtract(lows.get(i)).add(BigInteger.ONE);
			if (offset.compareTo(length) < 0) {
				return lows.get(i).add(offset);
			}
			offset = offset.subtract(length);
		}
		return highs.get(highs.size() - 1);
	}

	private static IntDomain toIntDomain(IDomain domain) {
		if (domain instanceof IntDomain) {
			return (IntDomain) domain;
		}
		// An empty domain has null bounds, so it is handled before the bounds are read.
		if (domain.isEmpty()) {
			return new IntDomain();
		}
		return new IntDomain(domain.getLowerBound(), domain.getUpperBound());
	}

	@Override
	public String toString() {
		// Prints intervals as low..high and single values alone, e.g. {1..3, 5}.
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < lows.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(lows.get(i));
			if (!lows.get(i).equals(highs.get(i))) {
				sb.append("..").append(highs.get(i));
			}
		}
		return sb.append("}").toString();
	}
}
