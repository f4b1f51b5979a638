/*
 * Shared base for real-valued numbers, with static helpers that choose the 32-bit shortreal or the
 * double-precision real variant by size.
 */
package ro.evvono.dvt.utils;

import java.math.BigDecimal;

/**
 * Represents a real number value - either <code>VlogRealNumber</code> or <code>VlogShortrealNumber</code>
 */
public abstract class VlogAbstractRealNumber extends DVTNumber {

	@Override
	public boolean isAmbiguous() {
		return isUnknown();
	}

	public abstract VlogBitVector toBitVectorNumber(boolean signed, int size);

	protected BigDecimal bigDecimalValue() {
		// The BigDecimal(double) constructor keeps the exact binary value of the double.
		return new BigDecimal(doubleValue());
	}

	/**
	 * Creating the truncated value's representation for BigInteger
	 */
	@Override
	public VlogBitVector toBitVector() {
		// The vector is signed and spans getSize()-1 down to 0, so a 64-bit real gives [63:0].
		return VlogBitVector.create(true, getSize() - 1, 0, null, false, false, false, false, null, null,
						bigIntegerValue());
	}

	public static VlogAbstractRealNumber createZeroForSize(int size) {
		// Only size 32 maps to shortreal; any other size, such as 64, gets the real zero.
		return size == 32 ? VlogShortrealNumber.ZERO : VlogRealNumber.ZERO;
	}

	public static VlogAbstractRealNumber negate(VlogAbstractRealNumber number) {
		// A 32-bit value is negated in float precision, so the result stays a shortreal.
		return number.getSize() == 32 ? VlogShortrealNumber.create(-number.floatValue())
						: VlogRealNumber.create(-number.doubleValue());
	}

	public static boolean isInfinite(DVTNumber number) {
		return Double.isInfinite(number.doubleValue());
	}

	public static boolean isNaN(DVTNumber number) {
		return Double.isNaN(number.doubleValue());
	}
}
