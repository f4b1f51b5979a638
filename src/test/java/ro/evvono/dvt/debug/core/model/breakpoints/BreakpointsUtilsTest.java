/*
 * Checks the display expression built from a log message.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BreakpointsUtilsTest {

	@Test
	void logMessageEndingInAVariableHasNoTrailingSeparator() {
		// The text before "{x}" becomes a string literal and x becomes an argument, with no
		// separator after it.
		assertEquals("$display(\"x = \" ,x)", BreakpointsUtils.computeExpressionFromLogMessage("x = {x}"));
	}
}
