/*
 * Solves a right shift of a fixed negative value by a variable amount and checks that only the
 * sign is left.
 */
package ro.evvono.dvt.csp.solver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.csp.variables.IntVariable;

class SolverTest {

	@Test
	void shiftRightByLargeVariableAmountLeavesTheSign() {
		Model model = new Model(() -> false, null);
		// Both bounds are -100, so x is fixed.
		IntVariable x = model.intVar("x", true, 8, BigInteger.valueOf(-100), BigInteger.valueOf(-100));
		// The shift is 30 or 31, so either choice shifts every bit of -100 out.
		IntVariable shift = model.intVar("shift", false, 6, BigInteger.valueOf(30), BigInteger.valueOf(31));
		IntVariable result = x.sr(shift);

		assertTrue(model.getSolver().solve());
		// Only the sign bits remain, so the value is -1.
		assertEquals(-1, result.value().intValue());
	}
}
