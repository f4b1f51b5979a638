/*
 * Checks that removing a mask from an operator's qualifiers clears its set bits and leaves the
 * other bits as they were.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;

class HidOperatorTest {

	@Test
	void removeQualifierClearsOnlyTheSetBitsOfTheMask() {
		HidOperator operator = new HidOperator(0, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "+", 0, 1, -1, -1,
				0L) {
			@Override
			public LanguageKind getLanguageKind() {
				return LanguageKind.VLOG;
			}
		};
		long before = operator.getQualifiers();
		// The lowest clear qualifier bit is added and then removed. The next clear bit is removed
		// while never set. For example, before = 0b0101 gives set = 0b0010 and unset = 0b1000.
		long set = Long.lowestOneBit(~before);
		long unset = Long.lowestOneBit(~before & ~set);
		operator.addQualifier(set);
		operator.removeQualifier(set | unset);
		assertEquals(before, operator.getQualifiers());
	}
}
