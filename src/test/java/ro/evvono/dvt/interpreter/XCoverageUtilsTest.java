/*
 * Checks that XCoverageUtils.iterateRange with equal bounds, both 3, yields the single number 3.
 */
package ro.evvono.dvt.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

class XCoverageUtilsTest {

	@Test
	void rangeOfOneValueGivesThatValue() {
		VlogBitVector three = VlogBitVector.create(false, 3, 0, BigInteger.valueOf(3));
		// The upper bound is a separate copy, not the same object as the lower one.
		List<DVTNumber> values = XCoverageUtils.INSTANCE.iterateRange(three, three.copy());
		assertEquals(1, values.size());
		assertEquals(3, values.get(0).intValue());
	}
}
