package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class DVTNumberTest {

	@Test
	void packingANarrowZeroMemberBeforeAWiderOneKeepsBothWidths() {
		// pack starts from BIT_ZERO and joins the members in order: a 4-bit 0, then an 8-bit 0xA5
		DVTNumber packed = DVTNumber.concatenate(VlogBitVector.BIT_ZERO, VlogBitVector.create(false, 3, 0, BigInteger.ZERO));
		packed = DVTNumber.concatenate(packed, VlogBitVector.create(false, 7, 0, BigInteger.valueOf(0xA5)));
		// BIT_ZERO as the start adds no width: 4 + 8 = 12 bits.
		assertEquals(12, packed.getSize());
		// The 4 zero bits sit above 0xA5, so the value is 0x0A5.
		assertEquals(0xA5, packed.intValue());
	}
}
