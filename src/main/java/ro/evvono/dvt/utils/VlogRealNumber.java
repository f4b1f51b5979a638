package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * A real real number that has minimum 64 bits.
 */
public class VlogRealNumber extends VlogAbstractRealNumber {
	/**
	 * A finale, const {@link VlogRealNumber} that can be used to populate caches.
	 */
	public static class ConstVlogRealNumber extends VlogRealNumber {

		/**
		 * Create a new instance of a {@link VlogRealNumber} whose value is the provided number.
		 * 
		 * @param number the value
		 * @return the new instance
		 */
		public static VlogRealNumber create(double number) {
			return new ConstVlogRealNumber(number);
		}
		
		protected ConstVlogRealNumber(double number) {
			super(number);
		}
	}
	
	/**
	 * Each constant is its own instance, so code may compare against them by reference; UNKNOWN
	 * holds the same 0.0 as ZERO and is told apart only by identity.
	 */
	public static final VlogRealNumber ZERO = ConstVlogRealNumber.create(0.0d);
	public static final VlogRealNumber MINUS_ZERO = ConstVlogRealNumber.create(-0.0d);
	public static final VlogRealNumber ONE = ConstVlogRealNumber.create(1.0d);
	/**
	 * Never hand this out from create(): isUnknown() and the "?.?" printing rely on this exact
	 * reference.
	 */
	public static final VlogRealNumber UNKNOWN = ConstVlogRealNumber.create(0.0d);
	public static final VlogRealNumber INFINITY = ConstVlogRealNumber.create(Double.POSITIVE_INFINITY);
	public static final VlogRealNumber NEGATIVE_INFINITY = ConstVlogRealNumber.create(Double.NEGATIVE_INFINITY);
	public static final VlogRealNumber NAN = ConstVlogRealNumber.create(Double.NaN);

	private double number;

	/**
	 * Create a {@link VlogRealNumber} whose value is the same as for <code>realNumber</code>.
	 * 
	 * @param realNumber the way to retrieve the value
	 * @return the new copy
	 */
	public static VlogRealNumber copy(VlogRealNumber realNumber) {
		return new VlogRealNumber(realNumber.number);
	}

	/**
	 * Create a {@link VlogRealNumber} whose value is the same as the provided number.
	 * 
	 * @param number the value
	 * @return the new instance
	 */
	public static VlogRealNumber create(double number) {
		// Special values map to the shared constants so no fresh instance is made for them;
		// UNKNOWN is never returned here.
		if (number == Double.POSITIVE_INFINITY) {
			return INFINITY;
		} else
			if (number == Double.NEGATIVE_INFINITY) {
				return NEGATIVE_INFINITY;
			} else
				if (Double.isNaN(number)) {
					return NAN;
				} else
					if (Double.compare(number, 0.0) == 0) {
						return ZERO;
					} else
						if (Double.compare(number, -0.0) == 0) {
							return MINUS_ZERO;
						}
		// Any other value gets a new instance each call.
		return new VlogRealNumber(number);
	}

	/**
	 * @param number the value
	 */
	public VlogRealNumber(double number) {
		this.number = number;
	}

	@Override
	public boolean isUnknown() {
		// Identity check, not value: a number holding 0.0 is known unless it is the UNKNOWN
		// instance itself.
		if (this == UNKNOWN) {
			return true;
		}
		return false;
	}

	@Override
	public double doubleValue() {
		return number;
	}

	/**
	 * Leaves this instance unchanged and returns a possibly different object; callers must use the
	 * result.
	 */
	public VlogRealNumber setValue(double number) {
		return create(number);
	}

	@Override
	public BigInteger bigIntegerValue() {
		// Infinity and NaN have no integer form, so they map to zero rather than failing in the
		// BigDecimal conversion.
		if (Double.isInfinite(number) || Double.isNaN(number)) {
			return BigInteger.ZERO;
		}
		// Rounds half away from zero, e.g. 2.5 gives 3 and -2.5 gives -3.
		return bigDecimalValue().setScale(0, RoundingMode.HALF_UP).toBigInteger();
	}

	@Override
	public DVTNumber from(DVTNumber number, boolean isCast) {
		// Null in gives null out; unknown input keeps the shared UNKNOWN instance so identity
		// checks still work.
		return (number != null ? (number.isUnknown() ? VlogRealNumber.UNKNOWN : new VlogRealNumber(number.doubleValue())) : null);
	}

	@Override
	public VlogBitVector toBitVectorNumber(boolean sign, int size) {
		if (this == UNKNOWN) {
			return VlogBitVector.create(sign, size - 1, 0, null, false, false, false, false, null, VlogBitVector.createMaskOfType(MaskType.UNKNOWN, size));
		}
		if (Double.isInfinite(number) || Double.isNaN(number)) {
			return VlogBitVector.create(sign, size - 1, 0, BigInteger.ZERO);
		}
		// Unlike bigIntegerValue(), this truncates toward zero, e.g. 2.7 gives 2.
		BigInteger bigInteger = bigDecimalValue().toBigInteger();
		return VlogBitVector.create(sign, size - 1, 0, bigInteger);
	}

	@Override
	public int getSize() {
		return 64;
	}

	@Override
	public String print(int radix, boolean stripLeadingZeroes, int width, boolean useLowerCaseMaskType, boolean structAssignPattern) {
		return (this == UNKNOWN ? "?.?" : Double.toString(number));
	}

	@Override
	public String toString() {
		return toString(10, false /* unused */, false /* unused */ );
	}

	@Override
	public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		return toString();
	}

	@Override
	public String toString(int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		return (this == UNKNOWN ? "?.?" : Double.toString(number));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(number);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public VlogRealNumber copy() {
		// Unlike the static copy(), this keeps uniqueId; it also yields a plain instance even when
		// called on a constant.
		VlogRealNumber result = new VlogRealNumber(this.number);
		result.uniqueId = this.uniqueId;
		return result;
	}

	@Override
	public DVTNumber getDefaultValue(boolean force4State) {
		return VlogRealNumber.create(0.0d);
	}
}
