/*
 * Exercises XCModel as a constraint solver over fixed-width integer variables. Variables and
 * cached constants are made through the model, and constraints are either posted directly or
 * turned into values and passed to collectCspConstraints. getSolver().solve() reports whether an
 * assignment exists, and the solved values are then read through value(). The tests also check bit
 * ranges, unions, soft constraints, foreach expanders and how dotted names split.
 */
package ro.evvono.dvt.interpreter.constraints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;

class XCModelSolveTest {

	private static BigInteger big(long value) {
		return BigInteger.valueOf(value);
	}

	/**
	 * An 8-bit variable whose range, 0 to 255, spans its whole width.
	 */
	private static IntVariable byte8(XCModel model, String name) {
		return model.intVar(name, false, 8, BigInteger.ZERO, big(255));
	}

	@Test
	void randomSolutionSatisfiesTheConstraints() {
		XCModel model = new XCModel(() -> false, null);
		IntVariable x = byte8(model, "x");
		IntVariable y = byte8(model, "y");
		// Posts x + y == 100, with the constant given 9 bits instead of 8; x = 40 and y = 60 is
		// one solution.
		x.add(y).eq(model.getCachedConstant(false, 9, big(100))).post();
		x.ne(y).post();
		// if (x == 7) y == 93 else y != 93, as an if/else constraint builds it
		IntVariable cond = x.eq(model.getCachedConstant(false, 8, big(7))).reify();
		// The if/else expression (!cond || y == 93) && (cond || y != 93) is wrapped as a model
		// value and handed to collectCspConstraints with a fresh empty map, instead of being
		// posted.
		model.collectCspConstraints(new java.util.HashMap<>(), null, model.createVariable(
				cond.not().or(y.eq(model.getCachedConstant(false, 8, big(93))).reify())
						.and(cond.or(y.ne(model.getCachedConstant(false, 8, big(93))).reify())),
				true, null));

		// solve is called five times on the same model, and every result is checked against all
		// three constraints.
		for (int i = 0; i < 5; i++) {
			assertTrue(model.getSolver().solve());
			assertEquals(100, x.value().intValue() + y.value().intValue());
			assertNotEquals(x.value(), y.value());
			// For example, x = 7 forces y = 93, which also gives the required sum 7 + 93 = 100 and
			// differs from x.
			assertEquals(x.value().intValue() == 7, y.value().intValue() == 93);
		}
	}

	@Test
	void unsatisfiableSetIsReported() {
		XCModel model = new XCModel(() -> false, null);
		IntVariable x = byte8(model, "x");
		x.eq(model.getCachedConstant(false, 8, big(1))).post();
		x.eq(model.getCachedConstant(false, 8, big(2))).post();
		// x cannot equal both 1 and 2, so solve must return false.
		assertFalse(model.getSolver().solve());
	}

	@Test
	void bitRangesAndUnionsAreTiedBitByBit() {
		XCModel model = new XCModel(() -> false, null);
		IntVariable word = byte8(model, "word");
		// Start 4 and width 4 select bits 7 to 4, which the test expects to be the upper nibble,
		// word >> 4.
		XCValue upper = model.rangeEq(model.createVariable(word, true, null), 4, 4, false);
		upper.getIntVar().eq(model.getCachedConstant(false, 4, big(0xA))).post();

		IntVariable low = model.intVar("low", false, 4, BigInteger.ZERO, big(15));
		IntVariable high = model.intVar("high", false, 4, BigInteger.ZERO, big(15));
		// The word's 8 bits are tied to the concatenation of high and low; for word = 0xA3 that
		// gives high = 0xA and low = 0x3.
		model.createUnionConstraint(Collections.singletonList(model.createVariable(word, true, null)),
				Arrays.asList(model.createVariable(high, true, null), model.createVariable(low, true, null)));

		assertTrue(model.getSolver().solve());
		assertEquals(0xA, word.value().intValue() >> 4);
		assertEquals(0xA, high.value().intValue());
		assertEquals(word.value().intValue() & 0xF, low.value().intValue());
	}

	@Test
	void reversedBitRangesCountFromTheLeft() {
		XCModel model = new XCModel(() -> false, null);
		IntVariable word = byte8(model, "word");
		XCValue value = model.createVariable(word, true, null);
		// as in logic [0:7] word: word[0:3] is the high nibble, word[4:7] the low one
		model.rangeEq(value, 0, 4, true).getIntVar().eq(model.getCachedConstant(false, 4, big(0xA))).post();
		model.rangeEq(value, 4, 4, true).getIntVar().eq(model.getCachedConstant(false, 4, big(0x5))).post();

		assertTrue(model.getSolver().solve());
		// 0xA in the high nibble and 0x5 in the low nibble give 0xA5, which is 165.
		assertEquals(0xA5, word.value().intValue());
	}

	@Test
	void softConstraintGivesWayAndExpandersAddConstraintsOnceSizeIsSolved() {
		XCModel model = new XCModel(() -> false, null);
		// The size may only be 1, 2 or 3.
		IntVariable size = model.intVar("a.size", false, 32, big(1), big(3));
		IntVariable item = byte8(model, "a[0]");
		// a soft wish that cannot hold
		size.eq(model.getCachedConstant(false, 32, big(9))).reify().soft().ne(model.getCachedConstant(true, 32, BigInteger.ZERO));
		// A one-element array lets the anonymous expander report the size it saw, since captured
		// locals must be effectively final.
		int[] expanded = new int[1];
		// Once the size is solved, expand reads it and posts item == size + 10; for example, size
		// 2 gives item 12.
		model.addForeachExpander(new Model.IForeachExpander() {
			@Override
			public void expand() {
				expanded[0] = getVariable().value().intValue();
				item.eq(model.getCachedConstant(false, 32, getVariable().value().add(big(10)))).post();
			}

			@Override
			public Variable getVariable() {
				return size;
			}
		});

		assertTrue(model.getSolver().solve());
		// 9 is outside 1 to 3, so solving succeeds only if the soft wish is dropped.
		assertTrue(expanded[0] >= 1 && expanded[0] <= 3);
		assertEquals(expanded[0], size.value().intValue());
		assertEquals(expanded[0] + 10, item.value().intValue());
	}

	@Test
	void nameWithMemberAfterIndexSplitsLikeBuiltName() {
		// "[3]" is expected to become its own name part, with the member x after it as a fourth
		// part.
		assertEquals(new XCModel.VariableName("top").add("list").add("[3]").add("x"),
				XCModel.VariableName.from("top.list[3].x"));
	}
}
