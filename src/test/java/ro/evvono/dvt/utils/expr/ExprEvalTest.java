/*
 * Checks ExprEval on preprocessor-style conditions, where a define's value is itself evaluated and
 * an undefined name counts as 0, and checks that malformed input yields null.
 */
package ro.evvono.dvt.utils.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ExprEvalTest {

	private static final IExprValueProvider DEFINES = new IExprValueProvider() {
		private final Map<String, String> values = Map.of("A", "4", "B", "A * 2", "EMPTY", "");

		@Override
		public boolean isDefined(String name) {
			return values.containsKey(name);
		}

		@Override
		public String getValue(String name) {
			return values.get(name);
		}
	};

	@Test
	void evaluatesConditionsWithDefines() {
		assertEquals(1, ExprEval.evaluate("2 + 2 == 4", DEFINES));
		// B expands to A * 2 and A to 4, giving 8, which is greater than 7.
		assertEquals(1, ExprEval.evaluate("defined(A) && B > 7", DEFINES));
		assertEquals(0, ExprEval.evaluate("defined NOPE || UNDEFINED_NAME", DEFINES));
		// 1 shifted left by 3 is 8, and A > 3 adds 1, giving 9.
		assertEquals(9, ExprEval.evaluate("(1 << 3) + (A > 3 ? 1 : 0)", DEFINES));
	}

	@Test
	void syntaxErrorGivesNull() {
		assertNull(ExprEval.evaluate("2 + + ) 3", DEFINES));
		assertNull(ExprEval.evaluate("2 # 3", DEFINES));
	}
}
