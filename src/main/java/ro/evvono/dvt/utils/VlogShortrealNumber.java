package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * A short real real number that has minimum 32 bits.
 */
public class VlogShortrealNumber extends VlogAbstractRealNumber {
	/**
	 * A finale, const {@link VlogShortrealNumber} that can be used to populate caches.
	 */
	public static class ConstVlogShortrealNumber extends VlogShortrealNumber {

		/**
		 * Create a new instance of a {@link VlogShortrealNumber} whose value is the provided number.
		 * 
		 * @param number the value
		 * @return the new instance
		 */
		public static VlogShortrealNumber create(float number) {
			// Each call makes a new constant instance; only the static fields below are meant to
			// be shared.
			return new ConstVlogShortrealNumber(number);
		}
		
		protected ConstVlogShortrealNumber(float number) {
			super(number);
		}
	}
	
	/**
	 * Separate instances so identity comparison works; UNKNOWN shares ZERO's value 0.0f and is
	 * known only by reference.
	 */
	public static final VlogShortrealNumber ZERO = ConstVlogShortrealNumber.create(0.0f);
	public static final VlogShortrealNumber MINUS_ZERO = ConstVlogShortrealNumber.create(-0.0f);
	public static final VlogShortrealNumber ONE = ConstVlogShortrealNumber.create(1.0f);
	/**
	 * create() never returns this, so only code that names it directly yields an unknown value.
	 */
	public static final VlogShortrealNumber UNKNOWN = ConstVlogShortrealNumber.create(0.0f);
	public static final VlogShortrealNumber INFINITY = ConstVlogShortrealNumber.create(Float.POSITIVE_INFINITY);
	public static final VlogShortrealNumber NEGATIVE_INFINITY = ConstVlogShortrealNumber.create(Float.NEGATIVE_INFINITY);
	public static final VlogShortrealNumber NAN = ConstVlogShortrealNumber.create(Float.NaN);
	
	private float number;

	/**
	 * Create a {@link VlogShortrealNumber} whose value is the same as for <code>realNumber</code>.
	 * 
	 * @param realNumber the way to retrieve the value
	 * @return the new copy
	 */
	public static VlogShortrealNumber copy(VlogShortrealNumber realNumber) {
		return new VlogShortrealNumber(realNumber.number);
	}

	/**
	 * Create a {@link VlogShortrealNumber} whose value is the same as the provided number.
	 * 
	 * @param number the value
	 * @return the new instance
	 */
	public static VlogShortrealNumber create(float number) {
		// Infinities and NaN return shared constants instead of new instances.
		if (number == Float.POSITIVE_INFINITY) {
			return INFINITY;
		} else
			if (number == Float.NEGATIVE_INFINITY) {
				return NEGATIVE_INFINITY;
			} else
				if (Float.isNaN(number)) {
					return NAN;
				} else
					if (Float.compare(number, 0.0f) == 0) {
						return ZERO;
					} else
						if (Float.compare(number, -0.0f) == 0) {
							return MINUS_ZERO;
						}
		return new VlogShortrealNumber(number);
	}

	/**
	 * @param number the value
	 */
	public VlogShortrealNumber(float number) {
		this.number = number;
	}

	@Override
	public boolean isUnknown() {
		// Identity check: a value of 0.0f is unknown only when this is the UNKNOWN instance.
		if (this == UNKNOWN) {
			return true;
		}
		return false;
	}

	@Override
	public double doubleValue() {
		return number;
	}

	@Override
	public float floatValue() {
		return number;
	}

	/**
	 * Returns a new or shared object and does not modify this one.
	 */
	public VlogShortrealNumber setValue(float number) {
		return create(number);
	}

	@Override
	public BigInteger bigIntegerValue() {
		// Infinity and NaN have no integer form, so they become zero.
		if (Float.isInfinite(number) || Float.isNaN(number)) {
			return BigInteger.ZERO;
		}
		// Rounds half away from zero: 1.5f gives 2, -1.5f gives -2.
		return bigDecimalValue().setScale(0, RoundingMode.HALF_UP).toBigInteger();
	}

	@Override
	public DVTNumber from(DVTNumber number, boolean isCast) {
		// Narrows the source through floatValue(), so doubles lose precision; unknown input maps
		// to the UNKNOWN instance.
		return (number != null ? (number.isUnknown() ? VlogShortrealNumber.UNKNOWN : new VlogShortrealNumber(number.floatValue())) : null);
	}

	@Override
	public VlogBitVector toBitVectorNumber(boolean sign, int size) {
		if (this == UNKNOWN) {
			return VlogBitVector.create(sign, size - 1, 0, null, false, false, false, false, null, VlogBitVector.createMaskOfType(MaskType.UNKNOWN, size));
		}
		if (Float.isInfinite(number) || Float.isNaN(number)) {
			return VlogBitVector.create(sign, size - 1, 0, BigInteger.ZERO);
		}
		// Truncates toward zero, unlike the rounding in bigIntegerValue().
		BigInteger bigInteger = bigDecimalValue().toBigInteger();
		return VlogBitVector.create(sign, size - 1, 0, bigInteger);
	}

	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public String print(int radix, boolean stripLeadingZeroes, int width, boolean useLowerCaseMaskType, boolean structAssignPattern) {
		return (this == UNKNOWN ? "?.?" : Float.toString(number));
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
		return (this == UNKNOWN ? "?.?" : Float.toString(number));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(number);
		return result;
	}

	@Override
	public VlogShortrealNumber copy() {
		// Copies uniqueId too, which the static copy(VlogShortrealNumber) does not.
		VlogShortrealNumber result = new VlogShortrealNumber(this.number);
		result.uniqueId = this.uniqueId;
		return result;
	}

	@Override
	public DVTNumber getDefaultValue(boolean force4State) {
		return VlogShortrealNumber.create(0.0f);
	}
}
