/*
 * Tests VlogBitVector and related helpers. It covers arithmetic that wraps at the width,
 * comparison that is signed only when both sides are, and radix printing with X and Z bits. It
 * also covers literal parsing, chunk reversal, OR with a wider operand, and vectors whose low
 * bound is not zero.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.EnumMap;

import org.junit.jupiter.api.Test;

class VlogBitVectorTest {

	/**
	 * bits(signed, 4, v) makes a [3:0] vector.
	 */
	private static VlogBitVector bits(boolean signed, int size, long value) {
		return VlogBitVector.create(signed, size - 1, 0, BigInteger.valueOf(value));
	}

	/** 4'b1x0z */
	private static VlogBitVector oneX0Z() {
		EnumMap<MaskType, BigInteger> masks = new EnumMap<>(MaskType.class);
		masks.put(MaskType.X, BigInteger.valueOf(0b0100));
		masks.put(MaskType.Z, BigInteger.valueOf(0b0001));
		// X in bit 2, Z in bit 0, and the number sets bit 3, while bit 1 is 0 everywhere, so
		// reading from bit 3 down gives 1, x, 0, z.
		return VlogBitVector.create(false, 3, 0, null, true, false, false, false, null, masks, BigInteger.valueOf(0b1000));
	}

	@Test
	void arithmeticWrapsAtTheWidth() {
		// 15 + 1 = 16 needs 5 bits, so at 4 bits it wraps to 0.
		assertEquals(0, bits(false, 4, 15).plus(bits(false, 4, 1)).intValue());
		// The width argument of 5 keeps the carry, giving 16.
		assertEquals(16, bits(false, 4, 15).plus(bits(false, 4, 1), 5).intValue());
		// 1 - 3 = -2 is 16 - 2 = 14 when read as unsigned 4 bits.
		assertEquals(14, bits(false, 4, 1).minus(bits(false, 4, 3)).intValue());
		assertEquals(-2, bits(true, 4, 1).minus(bits(true, 4, 3)).intValue());
		assertEquals(6, bits(false, 8, 2).multiply(bits(false, 8, 3)).intValue());
	}

	@Test
	void compareUsesSignOnlyWhenBothAreSigned() {
		// Both sides are signed, so -1 is below 3.
		assertTrue(bits(true, 4, -1).lt(bits(true, 4, 3)));
		// mixed signedness compares unsigned: -1 on 4 bits is 15
		assertTrue(bits(true, 4, -1).gt(bits(false, 4, 3)));
		assertTrue(bits(false, 8, 5).equals(bits(false, 8, 5)));
		assertFalse(bits(false, 8, 5).equals(bits(false, 8, 6)));
	}

	@Test
	void printsRadixFormatsWithUnknownBits() {
		VlogBitVector v = bits(false, 8, 0xA5);
		assertEquals("10100101", v.toString(2, false, false));
		assertEquals("a5", v.toString(16, false, false));
		// 0xA5 is 165, which is 2*64 + 4*8 + 5, so 245 in octal.
		assertEquals("245", v.toString(8, false, false));
		assertEquals("165", v.toString(10, false, false));
		VlogBitVector xz = oneX0Z();
		assertTrue(xz.isAmbiguous());
		// The last flag chooses the case of the unknown characters: false gives upper case here
		// and true gives lower case on the next line.
		assertEquals("1X0Z", xz.toString(2, false, false));
		assertEquals("1x0z", xz.toString(2, false, true));
		// a decimal value with unknown bits prints as the unknown character
		assertEquals("X", xz.toString(10, false, false));
		assertEquals("x", xz.print(10, true, -1, true, false));
	}

	@Test
	void parsesRadixLiteralsAndRejectsMalformedOnes() {
		assertEquals(BigInteger.valueOf(0xA5), DVTStringUtil.parseNumberVLOG("8'hA5", -1, false));
		// 1010 is read as the raw value 10, not as -6, even though the literal is signed.
		assertEquals(BigInteger.valueOf(10), DVTStringUtil.parseNumberVLOG("4'sb1010", -1, false));
		// Underscores are skipped.
		assertEquals(BigInteger.valueOf(12345), DVTStringUtil.parseNumberVLOG("12_345", -1, false));
		// A bad digit (Q) or a literal with no digits is expected to give -1 instead of a number.
		assertEquals(-1, DVTStringUtil.parseNumberVLOG("8'hZQ", -1, false));
		assertEquals(-1, DVTStringUtil.parseNumberVLOG("8'", -1, false));
		// A string value prints wrapped in double quotes.
		assertEquals("\"AB\"", VlogBitVector.stringToValue("AB").stringValue(false));
	}

	@Test
	void reverseOfFourStateVectorSwapsTheChunks() {
		VlogBitVector v = VlogBitVector.create(false, 15, 0, null, true, false, false, false, null, null, BigInteger.valueOf(0x1234));
		// Swaps the two 8-bit chunks of 0x1234, which gives 0x3412 with the size still known.
		VlogBitVector reversed = v.reverse(8);
		assertFalse(reversed.hasUnknownSize());
		assertEquals("3412", reversed.toString(16, false, false));
	}

	@Test
	void orWithWiderOperandKeepsItsUpperUnknownBit() {
		EnumMap<MaskType, BigInteger> masks = new EnumMap<>(MaskType.class);
		masks.put(MaskType.X, BigInteger.valueOf(0x40));
		VlogBitVector wide = VlogBitVector.create(false, 7, 0, null, true, false, false, false, null, masks, BigInteger.ZERO);
		VlogBitVector narrow = VlogBitVector.create(false, 3, 0, null, true, false, false, false, null, null, BigInteger.ZERO);
		// The result takes the 8-bit width of the wider operand and keeps its X at bit 6, so
		// reading from bit 7 down gives 0X000000.
		assertEquals("0X000000", ((VlogBitVector) DVTNumber.or(narrow, wide)).toString(2, false, false));
	}

	@Test
	void aVectorWithANonzeroLowBoundIsReadFromItsBitZero() {
		// [15:8] holding all ones keeps them in bits 0 to 7 of its number
		VlogBitVector ones = VlogBitVector.create(false, 15, 8, BigInteger.valueOf(0xFF));
		assertEquals(BigInteger.valueOf(0xFF), ones.getNumber());
		// All eight bits are 1, so the AND reduction is 1.
		assertEquals(1, ones.band().intValue());
		assertEquals(1, ones.bor().intValue());
		// A single 1 bit is an odd count, so the XOR reduction is 1.
		assertEquals(1, VlogBitVector.create(false, 15, 8, BigInteger.ONE).bxor().intValue());
		assertEquals(8, ones.countBits(VlogBitVector.CONTROL_BIT.ONE));
		assertEquals("11111111", ones.toString(2, false, false));
		// 0xFF is 255, which is 377 in octal.
		assertEquals("377", ones.toString(8, false, false));
		assertEquals("ff", ones.toString(16, false, false));
		assertEquals("11111111", ones.replicateNumber(1));
		// Every one of the 8 set bits appears in the strong1 mask.
		assertEquals(BigInteger.valueOf(0xFF), ones.transformWithDriveStrength(MaskType.strong0, MaskType.strong1).getMask(MaskType.strong1));
		// Reversing 0x0F in 4-bit chunks swaps the nibbles, giving 0xF0.
		assertEquals(BigInteger.valueOf(0xF0), VlogBitVector.create(false, 15, 8, BigInteger.valueOf(0x0F)).reverse(4).getNumber());
		EnumMap<MaskType, BigInteger> masks = new EnumMap<>(MaskType.class);
		masks.put(MaskType.X, BigInteger.ONE);
		VlogBitVector oneX = VlogBitVector.create(false, 15, 8, null, true, false, false, false, null, masks, BigInteger.ZERO);
		// The X mask at number bit 0 counts as one X bit.
		assertEquals(1, oneX.countBits(VlogBitVector.CONTROL_BIT.X));
	}
}
