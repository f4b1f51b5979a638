/*
 * Defines the common base for numeric values and a library of static operations that dispatch on
 * the runtime subclass of their operands. Arithmetic, bitwise, comparison and system-function
 * helpers typically test isUnknown and isAmbiguous first. They then send real and shortreal
 * operands to double or float math and bit-vector operands to VlogBitVector methods, and throw
 * UnsupportedOperationException for other pairings. Two-operand helpers called without a width use
 * the larger operand size. Dimension queries walk nested DVTUnpackedArray element types before
 * reading bit-vector dimension pairs, and the shared UNDEFINED instance is returned in several
 * places where no value can be formed.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.EnumMap;

import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Common superclass for all DVT implementations of basic types.
 */
public abstract class DVTNumber {

	/**
	 * Wraps a value holder so it can be used where a {@link DVTNumber} is expected. All number operations are no-ops.
	 */
	public static class XAssocArrayKeyNumberWrapper extends DVTNumber {
		/**
		 * The wrapped holder is the wrapper's only state. In the shown code it is assigned only by
		 * the constructor and read back through getValue, and every numeric and printing method
		 * ignores it.
		 */
		private XValueHolder value;

		/**
		 * Stores the holder as given, with no null check, so getValue returns exactly what was
		 * passed in.
		 */
		public XAssocArrayKeyNumberWrapper(XValueHolder value) {
			this.value = value;
		}

		public XValueHolder getValue() {
			return value;
		}

		/**
		 * Unlike UndefinedDVTNumber, which returns itself, this returns null, so a caller that
		 * takes a default value from the wrapper receives null rather than a usable number.
		 */
		@Override
		public DVTNumber getDefaultValue(boolean force4State) {
			return null;
		}

		/**
		 * Reports 0.0, so the real-number branches of eq, gt and lt treat the wrapper as zero when
		 * it is paired with a real operand.
		 */
		@Override
		public double doubleValue() {
			return 0.0;
		}

		/**
		 * Returns null, and the inherited intValue dereferences this result, so intValue on the
		 * wrapper ends in a NullPointerException.
		 */
		@Override
		public BigInteger bigIntegerValue() {
			return null;
		}

		/**
		 * With width 0, $bits reports 0 for the wrapper and isUnknownSize does not treat it as
		 * unknown.
		 */
		@Override
		public int getSize() {
			return 0;
		}

		@Override
		public DVTNumber from(DVTNumber number, boolean isCast) {
			return null;
		}

		/**
		 * The printing methods return null rather than text, so a caller that concatenates their
		 * output gets the literal null unless it checks first.
		 */
		@Override
		public String toString(int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
			return null;
		}

		@Override
		public String print(int radix, boolean stripLeadingZeroes, int width, boolean useLowerCaseMaskType,
				boolean structAssignPattern) {
			return null;
		}

		@Override
		public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit,
				boolean useLowerCaseMaskType) {
			return null;
		}

		/**
		 * copy returns null, so setUniqueId with createClone true has no clone of this wrapper to
		 * put the id on.
		 */
		@Override
		public DVTNumber copy() {
			return null;
		}
	}

	/**
	 * The equivalent of {@code null} for an unknown {@link DVTNumber}. Use this instead of null, as it also provides
	 * default methods.
	 */
	public static final DVTNumber UNDEFINED = new UndefinedDVTNumber();

	public static final BigInteger BIG_INTEGER_TWO = BigInteger.valueOf(2);

	/**
	 * The string for the minus sign or character, as used in multiple representations
	 */
	protected static final String MINUS_SIGN = "-"; //$NON-NLS-1$
	/**
	 * Human-readable names for the three bases that also have a radix constant and a prefix below;
	 * octal has a radix and a prefix but no label here.
	 */
	public static final String BASE2_LABEL = "Base 2"; //$NON-NLS-1$
	public static final String BASE10_LABEL = "Base 10"; //$NON-NLS-1$
	public static final String BASE16_LABEL = "Base 16"; //$NON-NLS-1$

	/**
	 * These are negative values outside any real radix. BASE_10_NO_PREFIX and
	 * DEBUG_STRING_BASE2_VALUE are both -1, so code comparing a radix with one of them also
	 * matches the other, and UNDEFINED_SIZE shares the same value.
	 */
	public static final int BASE_10_NO_PREFIX = -1;
	public static final int BASE_ENUM = -2;
	/**
	 * hashCode passes this as the radix to toNiceString, so every subclass's hash is derived from
	 * that rendering.
	 */
	public static final int DEBUG_STRING_BASE2_VALUE = -1;
	
	/**
	 * Ordinary radix numbers, the kind BigInteger.toString(int) accepts.
	 */
	public static final int BASE2_VALUE = 2;
	public static final int BASE8_VALUE = 8;
	public static final int BASE10_VALUE = 10;
	public static final int BASE16_VALUE = 16;
	
	/**
	 * Single-letter base markers; each name pairs with the radix constant of the same base above.
	 */
	public static final String BASE2_PREFIX = "b"; //$NON-NLS-1$
	public static final String BASE8_PREFIX = "o"; //$NON-NLS-1$
	public static final String BASE10_PREFIX = "d"; //$NON-NLS-1$
	public static final String BASE16_PREFIX = "h"; //$NON-NLS-1$
	
	/**
	 * A shared zero-length array; it has no elements, so it holds no state that any caller could
	 * change.
	 */
	public static final DVTNumber[] DVTNUMBER_ARRAY_CAST = new DVTNumber[0];

	/**
	 * The maximum size of an unpacked array.
	 */
	public static final int MAX_ARRAY_SIZE = 8388607;
	
	
	public static final int LIMIT_MAX_ARRAY_SIZE = 32;

	/**
	 * isUnknownSize treats this value, and any other negative size, as an unknown size.
	 */
	public static final int UNDEFINED_SIZE = -1;

	/**
	 * Starts at -1 for every instance and changes only through setUniqueId or a subclass writing
	 * the protected field directly; getUniqueId returns it unchanged.
	 */
	protected int uniqueId = -1;

	/**
	 * The static unpack calls this with force4State false and then calls unpack on the returned
	 * instance to fill it from a bit vector.
	 */
	public abstract DVTNumber getDefaultValue(boolean force4State);

	public abstract double doubleValue();

	/**
	 * Narrows doubleValue with a cast: magnitudes above the float range become infinity and
	 * low-order mantissa bits are rounded away. The shortreal branches of the static operations
	 * rely on this for float arithmetic.
	 */
	public float floatValue() {
		return (float) doubleValue();
	}

	public abstract BigInteger bigIntegerValue();

	/**
	 * BigInteger.intValue keeps only the low 32 bits, so a value of 2^32 + 5 yields 5 and large
	 * values can change sign. pow, $size and the dimension queries read their integer arguments
	 * through here.
	 */
	public int intValue() {
		return bigIntegerValue().intValue();
	}

	/**
	 * The base version returns null for any position and width; only a subclass override yields an
	 * actual selection.
	 */
	public DVTNumber getBitSelect(int startPos, int size) {
		return null;
	}

	/**
	 * These predicates default to false. The static operations consult isUnknown and isAmbiguous
	 * before computing, so a subclass that keeps these defaults is treated as a fully known,
	 * unsigned, non-string value.
	 */
	public boolean isAmbiguous() {
		return false;
	}

	public boolean isUnknown() {
		return false;
	}

	public boolean is4State() {
		return false;
	}

	public boolean isString() {
		return false;
	}

	public boolean hasSign() {
		return false;
	}

	public boolean hasUnknownSize() {
		return false;
	}

	/**
	 * isUnknownSize counts a negative size as unknown. The size-defaulting helpers such as plus
	 * take Integer.max of both sizes, so a width of -1 on one side is ignored whenever the other
	 * side is non-negative.
	 */
	public abstract int getSize();

	public abstract DVTNumber from(DVTNumber number, boolean isCast);

	/**
	 * Lets number's pack write into a one-slot array seeded with BIT_ZERO, then returns whatever
	 * ends up in that slot; the count that pack returns is ignored. A type that keeps the base
	 * pack leaves UNDEFINED there.
	 */
	protected static DVTNumber pack(DVTNumber number) {
		// The seed is the same BIT_ZERO instance that concatenate recognises by identity and drops
		// when the right operand is wider.
		DVTNumber[] result = { VlogBitVector.BIT_ZERO };
		number.pack(result, 0);
		return result[0];
	}

	/**
	 * Only a VlogBitVector source is accepted. The context decides the target type through
	 * getDefaultValue. A negative count from the target's unpack, which is what the base unpack
	 * always gives, maps to UNDEFINED instead of a partly filled value.
	 */
	protected static DVTNumber unpack(DVTNumber context, DVTNumber number) {
		if (!(number instanceof VlogBitVector)) {
			return UNDEFINED;
		}
		DVTNumber result = context.getDefaultValue(false);
		int resultSize = result.unpack((VlogBitVector) number, 0);
		if (resultSize < 0) {
			return UNDEFINED;
		}
		return result;
	}

	/**
	 * Builds an unknown counterpart of the same kind. A bit vector keeps its string flag and gets
	 * an all-UNKNOWN mask over its full width, and reals and shortreals map to their shared
	 * UNKNOWN constants. Anything else, including null because instanceof fails on null, yields
	 * UNDEFINED.
	 */
	public static DVTNumber getUnknownNumber(DVTNumber number) {
		if (number instanceof VlogBitVector) {
			return VlogBitVector.copy((VlogBitVector) number, ((VlogBitVector) number).isString(),
					VlogBitVector.createMaskOfType(MaskType.UNKNOWN, number.getSize()));
		}
		if (number instanceof VlogRealNumber) {
			return VlogRealNumber.UNKNOWN;
		}
		if (number instanceof VlogShortrealNumber) {
			return VlogShortrealNumber.UNKNOWN;
		}
		return UNDEFINED;
	}

	/**
	 * A real operand gives BIT_UNKNOWN when it is unknown and null otherwise, and a bit vector
	 * delegates to its own getAmbiguousBitResult. Any other type, null included, gives null, so
	 * callers must handle a null return.
	 */
	public static DVTNumber getAmbiguousResultBit(DVTNumber left) {
		if (left instanceof VlogAbstractRealNumber) {
			return left.isUnknown() ? VlogBitVector.BIT_UNKNOWN : null;
		} else if (!(left instanceof VlogBitVector)) {
			return null;
		}
		return ((VlogBitVector) left).getAmbiguousBitResult();
	}

	/**
	 * Reals take precedence: if either side is real, the answer depends only on whether either
	 * side is unknown. Only a pair of bit vectors reaches the delegating call, and a mixed
	 * non-real pair such as a bit vector with UNDEFINED gives null.
	 */
	public static DVTNumber getAmbiguousResultBit(DVTNumber left, DVTNumber right) {
		if (left instanceof VlogAbstractRealNumber || right instanceof VlogAbstractRealNumber) {
			return (left.isUnknown() || right.isUnknown()) ? VlogBitVector.BIT_UNKNOWN : null;
		} else if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).getAmbiguousBitResult((VlogBitVector) right);
		}
		return null;
	}

	/**
	 * A real operand is first turned into a bit vector with its own sign and width and then
	 * inverted; any other operand that is not a bit vector throws.
	 */
	public static DVTNumber not(DVTNumber left) {
		if (left instanceof VlogAbstractRealNumber) {
			return ((VlogAbstractRealNumber) left).toBitVectorNumber(left.hasSign(), left.getSize()).not();
		}
		if (left instanceof VlogBitVector) {
			return ((VlogBitVector) left).not();
		}
		throw new UnsupportedOperationException("Unsupported Not: " + left); //$NON-NLS-1$
	}

	/**
	 * The result width defaults to the wider operand, with no extra carry bit: 8-bit plus 16-bit
	 * gives a 16-bit result, and two 8-bit operands give 8 bits.
	 */
	public static DVTNumber plus(DVTNumber left, DVTNumber right) {
		return DVTNumber.plus(left, right, Integer.max(left.getSize(), right.getSize()));
	}

	/**
	 * The checks run in a fixed order: unknown first, then real over shortreal, then bit vectors,
	 * and ambiguity is tested only for bit vectors. So a real plus a shortreal is computed in
	 * double, and an unknown bit vector plus a real yields a real result, not a bit vector.
	 */
	public static DVTNumber plus(DVTNumber left, DVTNumber right, int resultSize) {
		if (left.isUnknown() || right.isUnknown()) {
			if (left instanceof VlogRealNumber || right instanceof VlogRealNumber) {
				// NaN stays distinct from unknown: if either operand reads as NaN the result is
				// NAN, otherwise it is the plain UNKNOWN constant.
				return (Double.isNaN(left.doubleValue()) || Double.isNaN(right.doubleValue()))
						? VlogRealNumber.NAN : VlogRealNumber.UNKNOWN;
			}
			if (left instanceof VlogShortrealNumber || right instanceof VlogShortrealNumber) {
				return (Float.isNaN(left.floatValue()) || Float.isNaN(right.floatValue()))
						? VlogShortrealNumber.NAN : VlogShortrealNumber.UNKNOWN;
			}
			// Two bit vectors with at least one unknown give a vector of resultSize bits with
			// every bit marked UNKNOWN, without looking at the known bits of the other operand.
			if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
				return VlogBitVector.all(MaskType.UNKNOWN, resultSize);
			}
			// Reached when an operand is unknown, neither side is real, and the pair is not two
			// bit vectors, for example an unknown bit vector with UNDEFINED.
			throw new UnsupportedOperationException("Unsupported plus: " + left + ", " + right); //$NON-NLS-1$
		}
		if (left instanceof VlogRealNumber || right instanceof VlogRealNumber) {
			return VlogRealNumber.create(left.doubleValue() + right.doubleValue());
		}
		if (left instanceof VlogShortrealNumber || right instanceof VlogShortrealNumber) {
			return VlogShortrealNumber.create(left.floatValue() + right.floatValue());
		}
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			// Known bit vectors with any ambiguous bits give an all-MaskType.X vector of
			// resultSize, so no partial sum is kept.
			if (left.isAmbiguous() || right.isAmbiguous()) {
				return VlogBitVector.all(MaskType.X, resultSize);
			}
			return ((VlogBitVector) left).plus((VlogBitVector) right, resultSize);
		}
		throw new UnsupportedOperationException("Unsupported plus: " + left + ", " + right); //$NON-NLS-1$
	}

	/**
	 * Same width rule as plus: the larger operand size, with no extra bit for a borrow.
	 */
	public static DVTNumber minus(DVTNumber left, DVTNumber right) {
		return DVTNumber.minus(left, right, Integer.max(left.getSize(), right.getSize()));
	}

	/**
	 * Mirrors plus in check order and results; only the final operations differ, subtracting in
	 * double, in float or through VlogBitVector.minus.
	 */
	public static DVTNumber minus(DVTNumber left, DVTNumber right, int resultSize) {
		if (left.isUnknown() || right.isUnknown()) {
			if (left instanceof VlogRealNumber || right instanceof VlogRealNumber) {
				return (Double.isNaN(left.doubleValue()) || Double.isNaN(right.doubleValue()))
						? VlogRealNumber.NAN : VlogRealNumber.UNKNOWN;
			} else if (left instanceof VlogShortrealNumber || right instanceof VlogShortrealNumber) {
				return (Float.isNaN(left.floatValue()) || Float.isNaN(right.floatValue()))
						? VlogShortrealNumber.NAN : VlogShortrealNumber.UNKNOWN;
			} else if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
				return VlogBitVector.all(MaskType.UNKNOWN, resultSize);
			}
			throw new UnsupportedOperationException("Unsupported minus: " + left + ", " + right); //$NON-NLS-1$
		} else if (left instanceof VlogRealNumber || right instanceof VlogRealNumber) {
			return VlogRealNumber.create(left.doubleValue() - right.doubleValue());
		} else if (left instanceof VlogShortrealNumber || right instanceof VlogShortrealNumber) {
			return VlogShortrealNumber.create(left.floatValue() - right.floatValue());
		} else if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			if (left.isAmbiguous() || right.isAmbiguous()) {
				return VlogBitVector.all(MaskType.X, resultSize);
			}
			return ((VlogBitVector) left).minus((VlogBitVector) right, resultSize);
		}
		throw new UnsupportedOperationException("Unsupported minus: " + left + ", " + right); //$NON-NLS-1$
	}

	/**
	 * Defaults to the larger operand width, so two 8-bit factors give an 8-bit product rather than
	 * the 16 bits a full product could need.
	 */
	public static DVTNumber multiply(DVTNumber left, DVTNumber right) {
		return DVTNumber.multiply(left, right, Integer.max(left.getSize(), right.getSize()));
	}

	/**
	 * Same case order as plus. The real and shortreal branches multiply in double and float, so a
	 * real times a 4-bit vector, for example, is a real product.
	 */
	public static DVTNumber multiply(DVTNumber left, DVTNumber right, int resultSize) {
		if (left.isUnknown() || right.isUnknown()) {
			if (left instanceof VlogRealNumber || right instanceof VlogRealNumber) {
				return (Double.isNaN(left.doubleValue()) || Double.isNaN(right.doubleValue()))
						? VlogRealNumber.NAN : VlogRealNumber.UNKNOWN;
			} else if (left instanceof VlogShortrealNumber || right instanceof VlogShortrealNumber) {
				return (Float.isNaN(left.floatValue()) || Float.isNaN(right.floatValue()))
						? VlogShortrealNumber.NAN : VlogShortrealNumber.UNKNOWN;
			} else if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
				return VlogBitVector.all(MaskType.UNKNOWN, resultSize);
			}
			throw new UnsupportedOperationException("Unsupported multiply: " + left + ", " + right); //$NON-NLS-1$
		} else if (left instanceof VlogRealNumber || right instanceof VlogRealNumber) {
			return VlogRealNumber.create(left.doubleValue() * right.doubleValue());
		} else if (left instanceof VlogShortrealNumber || right instanceof VlogShortrealNumber) {
			return VlogShortrealNumber.create(left.floatValue() * right.floatValue());
		} else if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			if (left.isAmbiguous() || right.isAmbiguous()) {
				return VlogBitVector.all(MaskType.X, resultSize);
			}
			return ((VlogBitVector) left).multiply((VlogBitVector) right, resultSize);
		}
		throw new UnsupportedOperationException("Unsupported multiply: " + left + ", " + right); //$NON-NLS-1$
	}

	/**
	 * Like the other arithmetic helpers, the width defaults to the larger operand size.
	 */
	public static DVTNumber divide(DVTNumber left, DVTNumber right) {
		return DVTNumber.divide(left, right, Integer.max(left.getSize(), right.getSize()));
	}

	/**
	 * Unlike plus, a type guard sits between the unknown check and the real branches. A known pair
	 * that is not made of bit vectors and reals, such as an unpacked array divided by a real,
	 * throws instead of being read through doubleValue.
	 */
	public static DVTNumber divide(DVTNumber left, DVTNumber right, int resultSize) {
		if (left.isUnknown() || right.isUnknown()) {
			if (left instanceof VlogRealNumber || right instanceof VlogRealNumber) {
				return (Double.isNaN(left.doubleValue()) || Double.isNaN(right.doubleValue()))
						? VlogRealNumber.NAN : VlogRealNumber.UNKNOWN;
			} else if (left instanceof VlogShortrealNumber || right instanceof VlogShortrealNumber) {
				return (Float.isNaN(left.floatValue()) || Float.isNaN(right.floatValue()))
						? VlogShortrealNumber.NAN : VlogShortrealNumber.UNKNOWN;
			} else if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
				return VlogBitVector.all(MaskType.UNKNOWN, resultSize);
			}
			throw new UnsupportedOperationException("Unsupported divide: " + left + ", " + right); //$NON-NLS-1$
		} else if (!(left instanceof VlogBitVector || left instanceof VlogAbstractRealNumber)
				|| !(right instanceof VlogBitVector || right instanceof VlogAbstractRealNumber)) {
			throw new UnsupportedOperationException("Unsupported divide: " + left + ", " + right); //$NON-NLS-1$
		} else if (left instanceof VlogRealNumber || right instanceof VlogRealNumber) {
			// Java floating-point division never throws. A zero divisor gives positive or negative
			// infinity, or NaN for 0.0 / 0.0, and that value is wrapped as a real.
			return VlogRealNumber.create(left.doubleValue() / right.doubleValue());
		} else if (left instanceof VlogShortrealNumber || right instanceof VlogShortrealNumber) {
			// Float division behaves the same way, so 1.0f / 0.0f gives float infinity.
			return VlogShortrealNumber.create(left.floatValue() / right.floatValue());
		} else if (left.isAmbiguous() || right.isAmbiguous()) {
			// Ambiguity is checked only after the real cases; by this point both operands are bit
			// vectors.
			return VlogBitVector.all(MaskType.X, resultSize);
		}
		// left & right are bitVector (unknown and ambiguous were already checked and set to false)
		return ((VlogBitVector) left).divide((VlogBitVector) right, resultSize);
	}

	/**
	 * The width defaults to the larger operand size.
	 */
	public static DVTNumber mod(DVTNumber left, DVTNumber right) {
		return DVTNumber.mod(left, right, Integer.max(left.getSize(), right.getSize()));
	}

	/**
	 * Only two bit vectors are accepted; reals and shortreals throw even when unknown, unlike the
	 * other arithmetic helpers. Unknown takes priority over ambiguous, so a pair that is both
	 * gives an all-UNKNOWN result.
	 */
	public static DVTNumber mod(DVTNumber left, DVTNumber right, int resultSize) {
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			if (left.isUnknown() || right.isUnknown()) {
				return VlogBitVector.all(MaskType.UNKNOWN, resultSize);
			} else if (left.isAmbiguous() || right.isAmbiguous()) {
				return VlogBitVector.all(MaskType.X, resultSize);
			} else {
				return ((VlogBitVector) left).mod((VlogBitVector) right, resultSize);
			}
		}
		throw new UnsupportedOperationException("Unsupported mod: " + left + ", " + right); //$NON-NLS-1$
	}

	/**
	 * Validation runs before any unknown handling. Unpacked array bases are rejected. With
	 * forceIntegerExp the exponent must be a bit vector, and it may be negative only when the base
	 * is a real.
	 */
	public static DVTNumber pow(DVTNumber left, DVTNumber right, int resultSize, boolean forceIntegerExp) {

		if (left instanceof DVTUnpackedArray) {
			throw new UnsupportedOperationException("Operands: " + left); //$NON-NLS-1$
		}

		// With forceIntegerExp the exponent is truncated to an int through intValue, so only its
		// low 32 bits count; otherwise the double value is used. The zero-base tests below read
		// this copy, while StrictMath.pow reads right.doubleValue.
		double exponentValue1 = forceIntegerExp ? (double) right.intValue() : right.doubleValue();
		if (forceIntegerExp) {
			if (!(right instanceof VlogBitVector)) {
				throw new UnsupportedOperationException("Operands: " + left); //$NON-NLS-1$
			}
			// For example, a bit-vector base of 2 with an exponent of -1 throws here, while a real
			// base of 2.0 with the same exponent proceeds.
			if (exponentValue1 < 0 && !(left instanceof VlogRealNumber)) {
				throw new UnsupportedOperationException("Operands: " + left); //$NON-NLS-1$
			}
		}

		// A real on either side makes the result real, even with a bit-vector base and a real
		// exponent.
		if (left instanceof VlogRealNumber || right instanceof VlogRealNumber) {
			if (left.isUnknown() && right.isUnknown()) {
				return VlogRealNumber.UNKNOWN;
			}

			// When only the base is unknown, a NaN exponent gives NAN and a zero exponent gives
			// ONE, since any base to the power 0 is 1; any other exponent leaves the result
			// UNKNOWN.
			if (left.isUnknown()) {
				if (VlogAbstractRealNumber.isNaN(right)) {
					return VlogRealNumber.NAN;
				}
				return (right.doubleValue() == 0.0) ? VlogRealNumber.ONE : VlogRealNumber.UNKNOWN;
			}

			// An unknown exponent with a known base gives UNKNOWN, even when the base is 1.
			if (right.isUnknown()) {
				return VlogRealNumber.UNKNOWN;
			}

			// Zero and one bases are settled without StrictMath: 0 ** 3 gives ZERO, 0 ** -2 gives
			// INFINITY, 0 ** 0 gives ONE, and 1 ** x gives ONE for any x, NaN included.
			boolean isZero = left.doubleValue() == 0.0;

			if (isZero && exponentValue1 > 0) {
				return VlogRealNumber.ZERO;
			} else if (isZero && exponentValue1 < 0) {
				return VlogRealNumber.INFINITY;
			} else if ((isZero && exponentValue1 == 0) || left.doubleValue() == 1.0) {
				return VlogRealNumber.ONE;
			}
			// StrictMath gives the same bits on every platform, so results are reproducible
			// between runs.
			return VlogRealNumber.create(StrictMath.pow(left.doubleValue(), right.doubleValue()));
		} else if (left instanceof VlogShortrealNumber || right instanceof VlogShortrealNumber) {

			// Mirrors the real branch, using float values and the shortreal constants.
			if (left.isUnknown() && right.isUnknown()) {
				return VlogShortrealNumber.UNKNOWN;
			}

			if (left.isUnknown()) {
				if (VlogShortrealNumber.isNaN(right)) {
					return VlogShortrealNumber.NAN;
				}
				return (right.floatValue() == 0.0) ? VlogShortrealNumber.ONE : VlogShortrealNumber.UNKNOWN;
			}

			if (right.isUnknown()) {
				return VlogShortrealNumber.UNKNOWN;
			}

			boolean isZero = left.floatValue() == 0.0f;

			if (isZero && exponentValue1 > 0) {
				return VlogShortrealNumber.ZERO;
			} else if (isZero && exponentValue1 < 0) {
				return VlogShortrealNumber.INFINITY;
			} else if ((isZero && exponentValue1 == 0) || left.floatValue() == 1.0) {
				return VlogShortrealNumber.ONE;
			}
			// The power is computed in double from the float operands and then narrowed, so a
			// result beyond the float range becomes float infinity.
			return VlogShortrealNumber.create((float) StrictMath.pow(left.floatValue(), right.floatValue()));
		} else if (left instanceof VlogBitVector) {

			VlogBitVector bitVector = (VlogBitVector) left;
			// An unknown base with a zero exponent is not folded into the generic all-unknown
			// result. Instead it builds a resultSize-bit vector, bounds resultSize-1 down to 0,
			// that keeps the base's sign, array dimensions, 4-state flag, member info and stored
			// number but has an all-UNKNOWN mask. The exponent test reads right.intValue even when
			// right itself is unknown.
			if (left.isUnknown() && right.intValue() == 0) {
				return VlogBitVector.create(bitVector.hasSign(), resultSize - 1, 0, bitVector.getArrayDimensions(),
						bitVector.is4State(), false, false, false, bitVector.getMemberInfoByName(),
						VlogBitVector.createMaskOfType(MaskType.UNKNOWN, resultSize), bitVector.getNumber());
			} else if (left.isUnknown() || right.isUnknown()) {
				// Otherwise unknown on either side wins over ambiguity and gives an all-UNKNOWN
				// vector of resultSize.
				return VlogBitVector.all(MaskType.UNKNOWN, resultSize);
			} else if (left.isAmbiguous() || right.isAmbiguous()) {
				return VlogBitVector.all(MaskType.X, resultSize);
			} else {
				// Only the low 32 bits of the exponent reach VlogBitVector.pow, because it is read
				// through intValue.
				return ((VlogBitVector) left).pow(right.intValue(), resultSize);
			}

		} else {
			// Reached for a base that is neither real, shortreal nor bit vector when the exponent
			// is not real either, for instance UNDEFINED with a bit-vector exponent.
			throw new UnsupportedOperationException("Unsupported pow: " + left + ", " + right); //$NON-NLS-1$
		}

	}

	/**
	 * The width defaults to the wider operand.
	 */
	public static DVTNumber and(DVTNumber left, DVTNumber right) {
		return DVTNumber.and(left, right, Integer.max(left.getSize(), right.getSize()));
	}

	/**
	 * Real and shortreal operands are converted to bit vectors of their own sign and width before
	 * the bitwise step. No unknown or ambiguous pre-check is done here, so mask handling is left
	 * entirely to VlogBitVector.and.
	 */
	public static DVTNumber and(DVTNumber left, DVTNumber right, int resultSize) {
		if (left instanceof VlogAbstractRealNumber) {
			left = ((VlogAbstractRealNumber) left).toBitVectorNumber(left.hasSign(), left.getSize());
		}
		if (right instanceof VlogAbstractRealNumber) {
			right = ((VlogAbstractRealNumber) right).toBitVectorNumber(right.hasSign(), right.getSize());
		}
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).and((VlogBitVector) right, resultSize);
		}
		throw new UnsupportedOperationException("Unsupported and: " + left + ", " + right); //$NON-NLS-1$
	}

	public static DVTNumber or(DVTNumber left, DVTNumber right) {
		return DVTNumber.or(left, right, Integer.max(left.getSize(), right.getSize()));
	}

	/**
	 * Same conversion as and; VlogBitVector.or then does the bitwise work, including any mask
	 * handling.
	 */
	public static DVTNumber or(DVTNumber left, DVTNumber right, int resultSize) {
		if (left instanceof VlogAbstractRealNumber) {
			left = ((VlogAbstractRealNumber) left).toBitVectorNumber(left.hasSign(), left.getSize());
		}
		if (right instanceof VlogAbstractRealNumber) {
			right = ((VlogAbstractRealNumber) right).toBitVectorNumber(right.hasSign(), right.getSize());
		}
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).or((VlogBitVector) right, resultSize);
		}
		throw new UnsupportedOperationException("Unsupported or: " + left + ", " + right); //$NON-NLS-1$
	}

	public static DVTNumber xor(DVTNumber left, DVTNumber right) {
		return DVTNumber.xor(left, right, Integer.max(left.getSize(), right.getSize()));
	}

	/**
	 * No real conversion here: only two bit vectors are accepted, and the result comes straight
	 * from VlogBitVector.wildEqual.
	 */
	public static DVTNumber wildEqual(DVTNumber left, DVTNumber right) {
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).wildEqual((VlogBitVector) right);
		}
		throw new UnsupportedOperationException("Unsupported wildEqual: " + left + ", " + right); //$NON-NLS-1$
	}

	/**
	 * Reals are converted the same way as in and and or before delegating to VlogBitVector.xor.
	 */
	public static DVTNumber xor(DVTNumber left, DVTNumber right, int resultSize) {
		if (left instanceof VlogAbstractRealNumber) {
			left = ((VlogAbstractRealNumber) left).toBitVectorNumber(left.hasSign(), left.getSize());
		}
		if (right instanceof VlogAbstractRealNumber) {
			right = ((VlogAbstractRealNumber) right).toBitVectorNumber(right.hasSign(), right.getSize());
		}
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).xor((VlogBitVector) right, resultSize);
		}
		throw new UnsupportedOperationException("Unsupported xor: " + left + ", " + right); //$NON-NLS-1$
	}

	public static DVTNumber nxor(DVTNumber left, DVTNumber right) {
		return nxor(left, right, Integer.max(left.getSize(), right.getSize()));
	}

	/**
	 * Built as xor followed by not over resultSize bits. Unlike xor, real operands are not
	 * converted, so a real on either side throws.
	 */
	public static DVTNumber nxor(DVTNumber left, DVTNumber right, int resultSize) {
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).xor((VlogBitVector) right, resultSize).not();
		}
		throw new UnsupportedOperationException("Unsupported nxor: " + left + ", " + right); //$NON-NLS-1$
	}

	/**
	 * The width defaults to the left operand's own width, not its width plus the shift amount.
	 */
	public static DVTNumber shiftLeft(DVTNumber left, int shl) {
		return DVTNumber.shiftLeft(left, shl, left.getSize());
	}

	public static DVTNumber shiftLeft(DVTNumber left, int shl, int resultSize) {
		if (left instanceof VlogBitVector) {
			return ((VlogBitVector) left).shiftLeft(shl, resultSize);
		}
		throw new UnsupportedOperationException("Unsupported shiftLeft: " + left + ", " + shl); //$NON-NLS-1$
	}

	/**
	 * keepSign is passed through to VlogBitVector.shiftRight unchanged; the width defaults to the
	 * left operand's width.
	 */
	public static DVTNumber shiftRight(DVTNumber left, int shr, boolean keepSign) {
		return DVTNumber.shiftRight(left, shr, keepSign, left.getSize());
	}

	public static DVTNumber shiftRight(DVTNumber left, int shr, boolean keepSign, int resultSize) {
		if (left instanceof VlogBitVector) {
			return ((VlogBitVector) left).shiftRight(shr, keepSign, resultSize);
		}
		throw new UnsupportedOperationException("Unsupported shiftRight: " + left + ", " + shr); //$NON-NLS-1$
	}

	/**
	 * Unknown is handled first, so an unknown real gives its UNKNOWN constant rather than a
	 * magnitude. The ambiguity check applies only to bit vectors and gives an all-MaskType.X
	 * result of the same width.
	 */
	public static DVTNumber abs(DVTNumber left) {
		if (left.isUnknown()) {
			if (left instanceof VlogRealNumber) {
				return VlogRealNumber.UNKNOWN;
			}
			if (left instanceof VlogShortrealNumber) {
				return VlogShortrealNumber.UNKNOWN;
			}
			if (left instanceof VlogBitVector) {
				return VlogBitVector.all(MaskType.UNKNOWN, left.getSize());
			}
			throw new UnsupportedOperationException("Unsupported abs: " + left); //$NON-NLS-1$
		}
		if (left instanceof VlogRealNumber) {
			// Math.abs clears the sign, so -0.0 becomes 0.0 and -3.5 becomes 3.5.
			return new VlogRealNumber(Math.abs(left.doubleValue()));
		}
		if (left instanceof VlogShortrealNumber) {
			return new VlogShortrealNumber(Math.abs(left.floatValue()));
		}
		if (left instanceof VlogBitVector) {
			if (left.isAmbiguous()) {
				return VlogBitVector.all(MaskType.X, left.getSize());
			}
			return ((VlogBitVector) left).abs();
		}
		throw new UnsupportedOperationException("Unsupported abs: " + left); //$NON-NLS-1$
	}

	/**
	 * The reduction helpers accept only bit vectors, and each one delegates to its own
	 * VlogBitVector method; reals throw rather than being converted as they are in and, or and
	 * xor.
	 */
	public static DVTNumber band(DVTNumber left) {
		if (left instanceof VlogBitVector) {
			return ((VlogBitVector) left).band();
		}
		throw new UnsupportedOperationException("Unsupported band: " + left); //$NON-NLS-1$
	}

	/**
	 * The negated form calls nband directly instead of inverting the result of band.
	 */
	public static DVTNumber nband(DVTNumber left) {
		if (left instanceof VlogBitVector) {
			return ((VlogBitVector) left).nband();
		}
		throw new UnsupportedOperationException("Unsupported nband: " + left); //$NON-NLS-1$
	}

	public static DVTNumber bxor(DVTNumber left) {
		if (left instanceof VlogBitVector) {
			return ((VlogBitVector) left).bxor();
		}
		throw new UnsupportedOperationException("Unsupported bxor: " + left); //$NON-NLS-1$
	}

	public static DVTNumber nbxor(DVTNumber left) {
		if (left instanceof VlogBitVector) {
			return ((VlogBitVector) left).nbxor();
		}
		throw new UnsupportedOperationException("Unsupported nbxor: " + left); //$NON-NLS-1$
	}

	public static DVTNumber bor(DVTNumber left) {
		if (left instanceof VlogBitVector) {
			return ((VlogBitVector) left).bor();
		}
		throw new UnsupportedOperationException("Unsupported bor: " + left); //$NON-NLS-1$
	}

	public static DVTNumber nbor(DVTNumber left) {
		if (left instanceof VlogBitVector) {
			return ((VlogBitVector) left).nbor();
		}
		throw new UnsupportedOperationException("Unsupported nbor: " + left); //$NON-NLS-1$
	}

	/**
	 * If either side is real, both sides are compared as doubles with no unknown check, so a NaN
	 * on either side makes gt false; lt behaves the same way.
	 */
	public static boolean gt(DVTNumber left, DVTNumber right) {
		if ((left instanceof VlogAbstractRealNumber) || (right instanceof VlogAbstractRealNumber)) {
			return (left.doubleValue() > right.doubleValue()) ? true : false;
		}
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).gt((VlogBitVector) right);
		}
		throw new UnsupportedOperationException("Unsupported gt: " + left + ", " + right); //$NON-NLS-1$
	}

	public static boolean lt(DVTNumber left, DVTNumber right) {
		if ((left instanceof VlogAbstractRealNumber) || (right instanceof VlogAbstractRealNumber)) {
			return (left.doubleValue() < right.doubleValue()) ? true : false;
		}
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).lt((VlogBitVector) right);
		}
		throw new UnsupportedOperationException("Unsupported lt: " + left + ", " + right); //$NON-NLS-1$
	}

	/**
	 * eq runs first, so a pair eq cannot handle throws from eq before gt is tried. A pair that eq
	 * answers false, such as UNDEFINED with a bit vector, still reaches gt, which then throws.
	 */
	public static boolean gte(DVTNumber left, DVTNumber right) {
		return (DVTNumber.eq(left, right) || DVTNumber.gt(left, right)) ? true : false;
	}

	public static boolean lte(DVTNumber left, DVTNumber right) {
		return (DVTNumber.eq(left, right) || DVTNumber.lt(left, right)) ? true : false;
	}

	/**
	 * Returns a one-bit answer rather than a boolean. If either side is unknown, two bit vectors
	 * still go to VlogBitVector.vlogEq and every other pair gives BIT_UNKNOWN. Known pairs of bit
	 * vectors also delegate, and the rest map eq to BIT_ONE or BIT_ZERO; for example, two reals
	 * both equal to 2.0 give BIT_ONE.
	 */
	public static VlogBitVector vlogEq(DVTNumber left, DVTNumber right) {
		if (left.isUnknown() || right.isUnknown()) {
			if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
				return ((VlogBitVector) left).vlogEq((VlogBitVector) right);
			} else {
				return VlogBitVector.BIT_UNKNOWN;
			}
		} else if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).vlogEq((VlogBitVector) right);
		}
		return eq(left, right) ? VlogBitVector.BIT_ONE : VlogBitVector.BIT_ZERO;
	}

	/**
	 * The order of tests matters. UNDEFINED on either side gives false before anything else, even
	 * when both sides are UNDEFINED. A real on either side then forces a double comparison, where
	 * NaN never equals anything and 0.0 equals -0.0.
	 */
	public static boolean eq(DVTNumber left, DVTNumber right) {
		if (left instanceof UndefinedDVTNumber || right instanceof UndefinedDVTNumber) {
			return false;
		}

		if ((left instanceof VlogAbstractRealNumber) || (right instanceof VlogAbstractRealNumber)) {
			return left.doubleValue() == right.doubleValue();
		}

		// Arrays and structs compare only with their own kind; pairing one with another type gives
		// false instead of throwing.
		if (left instanceof DVTUnpackedArray || right instanceof DVTUnpackedArray) {
			if (!(left instanceof DVTUnpackedArray) || !(right instanceof DVTUnpackedArray)) {
				return false;
			}
			return ((DVTUnpackedArray) left).equals(right);
		}

		if (left instanceof DVTUnpackedStruct || right instanceof DVTUnpackedStruct) {
			if (!(left instanceof DVTUnpackedStruct) || !(right instanceof DVTUnpackedStruct)) {
				return false;
			}
			return ((DVTUnpackedStruct) left).equals(right);
		}

		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {
			return ((VlogBitVector) left).equals((VlogBitVector) right);
		}
		// Reached by pairs that none of the branches cover, such as a bit vector with an
		// XAssocArrayKeyNumberWrapper.
		throw new UnsupportedOperationException("Unsupported eq: " + left + ", " + right); //$NON-NLS-1$
	}

	/**
	 * 
	 * @param candidate
	 *            The object that needs testing
	 * @return {@code true} if the object reference should be considered undefined based on the rules of this
	 *         implementation.
	 */
	public static boolean isUndefined(DVTNumber candidate) {
		// The test is by identity, so only null and the shared UNDEFINED instance count.
		return candidate == null || candidate == UNDEFINED;
	}

	/**
	 * 
	 * @param size
	 *            The size to test
	 * @return {@code true} if the given size is negative, i.e. unknown.
	 * 
	 * @see {@link #getSize()}
	 */
	public static boolean isUnknownSize(int size) {
		return size < 0;
	}

	public VlogBitVector toBitVector() {
		return null;
	}

	public abstract String toString(int radix, boolean useCharLimit, boolean useLowerCaseMaskType);

	public abstract String print(int radix, boolean stripLeadingZeroes, int width, boolean useLowerCaseMaskType,
			boolean structAssignPattern);

	public abstract String toNiceString(BitVectorContext context, int radix, boolean useCharLimit,
			boolean useLowerCaseMaskType);

	@Override
	public int hashCode() {
		// The hash is taken from toNiceString with the debug radix, so each subclass's
		// toNiceString receives a null context here.
		return toNiceString(null, DEBUG_STRING_BASE2_VALUE, false, false).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// The identity check makes UNDEFINED equal to itself, even though eq returns false for it.
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DVTNumber)) {
			return false;
		}
		// eq throws UnsupportedOperationException for pairs it does not handle, so equals can
		// throw rather than return false.
		return DVTNumber.eq(this, (DVTNumber) obj);
	}

	/**
	 * The base version is the same as equals; a subclass can override it separately.
	 */
	public boolean internalEquals(Object obj) {
		return this.equals(obj);
	}

	/**
	 * An unknown vector gives a copy of the same width with every bit UNKNOWN; reals and other
	 * types throw.
	 */
	public static DVTNumber $clog2(DVTNumber expression) {
		if (expression instanceof VlogBitVector) {
			if (expression.isUnknown()) {
				return VlogBitVector.copy((VlogBitVector) expression,
						VlogBitVector.createMaskOfType(MaskType.UNKNOWN, expression.getSize()));
			}

			VlogBitVector bitVector = (VlogBitVector) expression;
			return bitVector.clog2();
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * A null operand throws UnsupportedOperationException rather than NullPointerException. The
	 * result is always a real, even for a bit-vector input, because the value is read through
	 * doubleValue.
	 */
	public static DVTNumber $abs(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double first = expression.doubleValue();
		double result = Math.abs(first);
		return VlogRealNumber.create(result);
	}

	/**
	 * Either unknown operand makes the result UNKNOWN. Otherwise both are read as doubles, so
	 * Math.min returns NaN if either is NaN and picks -0.0 over 0.0.
	 */
	public static DVTNumber $min(DVTNumber number1, DVTNumber number2) {
		if (number1 == null || number2 == null) {
			throw new UnsupportedOperationException("Operands: " + number1 + ", " + number2); //$NON-NLS-1$
		}
		if (number1.isUnknown() || number2.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double first = number1.doubleValue();
		double second = number2.doubleValue();
		double result = Math.min(first, second);
		return VlogRealNumber.create(result);
	}

	/**
	 * Math.max likewise returns NaN for a NaN operand and prefers 0.0 over -0.0.
	 */
	public static DVTNumber $max(DVTNumber number1, DVTNumber number2) {
		if (number1 == null || number2 == null) {
			throw new UnsupportedOperationException("Operands: " + number1 + ", " + number2); //$NON-NLS-1$
		}
		if (number1.isUnknown() || number2.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double first = number1.doubleValue();
		double second = number2.doubleValue();
		double result = Math.max(first, second);
		return VlogRealNumber.create(result);
	}

	/**
	 * StrictMath.log gives NaN for negative input and negative infinity for zero, and either
	 * result is wrapped as a real.
	 */
	public static DVTNumber $ln(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.log(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * StrictMath.log10 follows the same rules, so 1000 gives exactly 3.0 and 0 gives negative
	 * infinity.
	 */
	public static DVTNumber $log10(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.log10(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * Large inputs overflow to positive infinity under StrictMath.exp, and very negative ones
	 * underflow to zero.
	 */
	public static DVTNumber $exp(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.exp(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * A negative input gives NaN, while -0.0 gives -0.0 under the StrictMath.sqrt rules.
	 */
	public static DVTNumber $sqrt(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.sqrt(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * The special cases run before StrictMath.pow and fix the results for infinite operands. The
	 * first one departs from StrictMath.pow, which gives NaN for 1 ** infinity and 1 ** NaN; here
	 * both give ONE.
	 */
	public static DVTNumber $pow(DVTNumber number1, DVTNumber number2) {
		if (number1 == null || number2 == null) {
			throw new UnsupportedOperationException("Operands: " + number1 + ", " + number2); //$NON-NLS-1$
		}
		if (number1.isUnknown() || number2.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double first = number1.doubleValue();
		double second = number2.doubleValue();

		if (first == 1.0 && (Double.isInfinite(second) || Double.isNaN(second))) {
			return VlogRealNumber.ONE;
		} else if (first == Double.POSITIVE_INFINITY && second > 0.0) {
			return VlogRealNumber.INFINITY;
		} else if (first == Double.POSITIVE_INFINITY && second < 0.0) {
			return VlogRealNumber.ZERO;
		} else if (first == Double.NEGATIVE_INFINITY && second != 0.0) {
			// Negative infinity raised to any nonzero exponent takes this branch. An exponent with
			// no remainder modulo 2 gives INFINITY and anything else gives NEGATIVE_INFINITY, so
			// -inf ** 2 gives INFINITY and -inf ** 3 gives NEGATIVE_INFINITY.
			if (second % 2 == 0.0) {
				return VlogRealNumber.INFINITY;
			} else {
				return VlogRealNumber.NEGATIVE_INFINITY;
			}
		} else if (first > 1.0 && second == Double.POSITIVE_INFINITY) {
			// This and the following branches pair finite bases with infinite exponents. A base of
			// -1 or below with an infinite exponent is not matched and falls through to
			// StrictMath.pow.
			return VlogRealNumber.INFINITY;
		} else if (first > -1.0 && first < 1.0 && second == Double.POSITIVE_INFINITY) {
			return VlogRealNumber.ZERO;
		} else if (first > 1.0 && second == Double.NEGATIVE_INFINITY) {
			return VlogRealNumber.ZERO;
		} else if (first > -1.0 && first < 1.0 && second == Double.NEGATIVE_INFINITY) {
			return VlogRealNumber.INFINITY;
		}

		double result = StrictMath.pow(first, second);
		return VlogRealNumber.create(result);
	}

	/**
	 * Rounds toward positive infinity and returns a real, so 2.1 gives 3.0 and -2.1 gives -2.0.
	 */
	public static DVTNumber $ceil(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.ceil(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * Rounds toward negative infinity: 2.9 gives 2.0 and -2.1 gives -3.0.
	 */
	public static DVTNumber $floor(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.floor(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * The trigonometric helpers take radians, and StrictMath.sin of an infinite or NaN argument
	 * gives NaN.
	 */
	public static DVTNumber $sin(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.sin(value);
		return VlogRealNumber.create(result);
	}

	public static DVTNumber $cos(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.cos(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * tan of an infinite argument also gives NaN.
	 */
	public static DVTNumber $tan(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.tan(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * asin, and acos below, give NaN when the argument lies outside -1 to 1.
	 */
	public static DVTNumber $asin(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.asin(value);
		return VlogRealNumber.create(result);
	}

	public static DVTNumber $acos(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.acos(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * atan stays within -pi/2 to pi/2 and gives that limit for an infinite input.
	 */
	public static DVTNumber $atan(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.atan(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * The (long) cast truncates toward zero, so 3.7 gives 3 and -3.7 gives -3. A NaN becomes 0,
	 * and finite values beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE. An
	 * unknown input gives the real UNKNOWN constant, not an integer.
	 */
	public static DVTNumber $rtoi(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		// Without this step the long cast would clamp infinity to Long.MAX_VALUE or
		// Long.MIN_VALUE.
		if (Double.isInfinite(value)) {
			// infinite values convert to zero
			value = 0.0;
		}
		return VlogIntegerNumberFactory.createInteger(BigInteger.valueOf((long) value));
	}

	/**
	 * Any input, bit vector or real, is read through doubleValue and wrapped as a real.
	 */
	public static DVTNumber $itor(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		return VlogRealNumber.create(value);
	}

	/**
	 * doubleToLongBits folds every NaN into one canonical pattern. The 64 bits land in a signed
	 * [63:0] vector, so a pattern with the sign bit set, such as that of -1.0, becomes a negative
	 * BigInteger.
	 */
	public static DVTNumber $realtobits(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		long ieee754doubleFormat = Double.doubleToLongBits(value);
		return VlogBitVector.create(true, 63, 0, BigInteger.valueOf(ieee754doubleFormat));
	}

	/**
	 * longValue keeps only the low 64 bits of the value, and those bits are then read as an IEEE
	 * 754 double.
	 */
	public static DVTNumber $bitstoreal(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		long value = expression.bigIntegerValue().longValue();
		double ieee754doubleFormat = Double.longBitsToDouble(value);
		return VlogRealNumber.create(ieee754doubleFormat);
	}

	/**
	 * The value is first narrowed to float, so a double with more precision is rounded before
	 * floatToIntBits forms the 32-bit pattern in a signed [31:0] vector.
	 */
	public static DVTNumber $shortrealtobits(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		float value = expression.floatValue();
		int ieee754floatFormat = Float.floatToIntBits(value);
		return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(ieee754floatFormat));
	}

	/**
	 * Only the low 32 bits of the value are kept before they are read as a float, and the result
	 * is a shortreal rather than a real.
	 */
	public static DVTNumber $bitstoshortreal(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		int value = expression.bigIntegerValue().intValue();
		float ieee754floatFormat = Float.intBitsToFloat(value);
		return VlogShortrealNumber.create(ieee754floatFormat);
	}

	/**
	 * The first operand is the y coordinate and the second the x coordinate, as in
	 * StrictMath.atan2, so atan2(1, -1) is about 3pi/4.
	 */
	public static DVTNumber $atan2(DVTNumber number1, DVTNumber number2) {
		if (number1 == null || number2 == null) {
			throw new UnsupportedOperationException("Operands: " + number1 + ", " + number2); //$NON-NLS-1$
		}
		if (number1.isUnknown() || number2.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double first = number1.doubleValue();
		double second = number2.doubleValue();
		double result = StrictMath.atan2(first, second);
		return VlogRealNumber.create(result);
	}

	/**
	 * StrictMath.hypot avoids intermediate overflow, so large operands whose squares would
	 * overflow still give a finite result.
	 */
	public static DVTNumber $hypot(DVTNumber number1, DVTNumber number2) {
		if (number1 == null || number2 == null) {
			throw new UnsupportedOperationException("Operands: " + number1 + ", " + number2); //$NON-NLS-1$
		}
		if (number1.isUnknown() || number2.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double first = number1.doubleValue();
		double second = number2.doubleValue();
		double result = StrictMath.hypot(first, second);
		return VlogRealNumber.create(result);
	}

	/**
	 * sinh, cosh and tanh follow StrictMath rules; tanh approaches plus or minus 1 for large
	 * magnitudes.
	 */
	public static DVTNumber $sinh(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.sinh(value);
		return VlogRealNumber.create(result);
	}

	public static DVTNumber $cosh(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.cosh(value);
		return VlogRealNumber.create(result);
	}

	public static DVTNumber $tanh(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		double result = StrictMath.tanh(value);
		return VlogRealNumber.create(result);
	}

	/**
	 * Infinities and both zero signs are returned directly. Double.compare tells 0.0 from -0.0, so
	 * -0.0 keeps its sign. Other values, a NaN among them, reach log(x + sqrt(x*x + 1)), which
	 * gives NaN for NaN and, for example, about 0.8814 for 1.0.
	 */
	public static DVTNumber $asinh(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		if (value == Double.POSITIVE_INFINITY) {
			return VlogRealNumber.INFINITY;
		} else if (value == Double.NEGATIVE_INFINITY) {
			return VlogRealNumber.NEGATIVE_INFINITY;
		} else if (value == Double.NaN) {
			return VlogRealNumber.NAN;
		} else if (Double.compare(value, 0.0) == 0) {
			return VlogRealNumber.ZERO;
		} else if (Double.compare(value, -0.0) == 0) {
			return VlogRealNumber.MINUS_ZERO;
		}
		double result = StrictMath.log(value + StrictMath.sqrt(value * value + 1));
		return VlogRealNumber.create(result);
	}

	public static DVTNumber $acosh(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		// log(x + sqrt(x*x - 1)) gives 0 for 1. Every input below 1 gives NaN, either from the
		// square root of a negative number or from the log of a non-positive sum.
		double result = StrictMath.log(value + StrictMath.sqrt(value * value - 1));
		return VlogRealNumber.create(result);
	}

	public static DVTNumber $atanh(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		if (expression.isUnknown()) {
			return VlogRealNumber.UNKNOWN;
		}
		double value = expression.doubleValue();
		// Zero keeps its sign through Double.compare, as in $asinh.
		if (Double.compare(value, 0.0) == 0) {
			return VlogRealNumber.ZERO;
		} else if (Double.compare(value, -0.0) == 0) {
			return VlogRealNumber.MINUS_ZERO;
		}
		// The raw sign bit is tested, which also catches negative infinity. The formula then runs
		// on the magnitude and the sign moves into the factor, using atanh(-x) = -atanh(x). For
		// 0.5 this is 0.5 * ln(1.5 / 0.5), about 0.549. A magnitude of 1 divides by zero and gives
		// infinity, and a magnitude above 1 gives NaN.
		double mult = 0.5;
		if (Double.doubleToRawLongBits(value) < 0) {
			value = Math.abs(value);
			mult = -0.5;
		}
		double result = mult * StrictMath.log((1 + value) / (1 - value));
		return VlogRealNumber.create(result);
	}

	/**
	 * Reports getSize as a signed 32-bit value without checking for unknown, so a negative size
	 * passes through unchanged.
	 */
	public static DVTNumber $bits(DVTNumber expression) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(expression.getSize()));
	}

	/**
	 * dimensionNo is read through intValue into a one-element array that goToDimensionNo can
	 * decrement in place, so the caller still sees how many levels remain after the unpacked ones.
	 */
	public static DVTNumber $size(DVTNumber expression, DVTNumber dimensionNo) {
		if (expression == null) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}

		int[] dimensionIndex = new int[] { dimensionNo.intValue() };
		int arraySize = -1;

		if (expression instanceof DVTUnpackedArray) {
			// If the walk stops on a nested array, that array's own size is used and the
			// bit-vector step below is skipped.
			expression = goToDimensionNo(expression, dimensionIndex);
			if (expression instanceof DVTUnpackedArray) {
				arraySize = ((DVTUnpackedArray) expression).getArraySize();
			}
		}

		// A bit vector, given directly or reached under unpacked levels, answers from its array
		// dimensions, two entries per dimension. The size is the distance between the pair plus
		// one, so [7, 0] and [0, 7] both give 8.
		if (expression instanceof VlogBitVector) {
			int[] dimensions = ((VlogBitVector) expression).getArrayDimensions();
			int index = 2 * dimensionIndex[0];
			if (dimensions != null && index < dimensions.length) {
				arraySize = ((dimensions[index] > dimensions[index + 1]) ? (dimensions[index] - dimensions[index + 1])
						: (dimensions[index + 1] - dimensions[index])) + 1;
			}
		}

		// A size that stays -1, because the dimension is missing or the type is neither kind,
		// gives a 32-bit all-MaskType.X value.
		if (arraySize < 0) {
			return VlogBitVector.all(MaskType.X, 32); // size could not be determined
		} else {
			return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(arraySize));
		}

	}

	/**
	 * countBits with CONTROL_BIT.ONE counts set bits: 4'b0100 has one set bit and gives BIT_ONE,
	 * while 4'b0110 gives BIT_ZERO.
	 */
	public static DVTNumber $onehot(DVTNumber expression) {
		if (expression instanceof VlogBitVector) {
			int onBits = ((VlogBitVector) expression).countBits(VlogBitVector.CONTROL_BIT.ONE);
			return (onBits == 1) ? VlogBitVector.BIT_ONE : VlogBitVector.BIT_ZERO;
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * Zero set bits are also accepted, so 4'b0000 gives BIT_ONE here but BIT_ZERO from $onehot.
	 */
	public static DVTNumber $onehot0(DVTNumber expression) {
		if (expression instanceof VlogBitVector) {
			int onBits = ((VlogBitVector) expression).countBits(VlogBitVector.CONTROL_BIT.ONE);
			return (onBits <= 1) ? VlogBitVector.BIT_ONE : VlogBitVector.BIT_ZERO;
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the number of bits counted as ONE, as a signed 32-bit vector.
	 */
	public static DVTNumber $countones(DVTNumber expression) {
		if (expression instanceof VlogBitVector) {
			int onBits = ((VlogBitVector) expression).countBits(VlogBitVector.CONTROL_BIT.ONE);
			return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(onBits));
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * Gives BIT_ONE when hasMask reports either MaskType.X or MaskType.Z for the vector.
	 */
	public static DVTNumber $isunknown(DVTNumber expression) {
		if (expression instanceof VlogBitVector) {
			boolean isUnknown = expression.hasMask(MaskType.X, MaskType.Z);
			return (isUnknown) ? VlogBitVector.BIT_ONE : VlogBitVector.BIT_ZERO;
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * The bit argument selects which kind of bit to count. Its value is reduced to 0 or 1 and then
	 * overridden by its mask: a MaskType.X mask at the first dimension's left index selects
	 * CONTROL_BIT.X, otherwise a MaskType.Z mask there selects CONTROL_BIT.Z.
	 */
	public static DVTNumber $countbits(DVTNumber expression, DVTNumber bit) {
		if (expression instanceof VlogBitVector && bit instanceof VlogBitVector) {
			int bitValue = bit.intValue();
			// A wider control value keeps only its lowest bit, so 2'b10 selects zeros and 2'b11
			// selects ones.
			if (bit.getSize() > 1) {
				bitValue &= 0x1;
			}
			if (bitValue != 0 && bitValue != 1) {
				throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
			}
			final int[] firstDimension = ((VlogBitVector) bit).getFirstDimension();
			// A bit vector without a first dimension gives UNDEFINED rather than a count.
			if (firstDimension == null) {
				return UNDEFINED;
			}
			VlogBitVector.CONTROL_BIT control = (bitValue == 0) ? VlogBitVector.CONTROL_BIT.ZERO
					: VlogBitVector.CONTROL_BIT.ONE;
			if (((VlogBitVector) bit).hasMask(MaskType.X, firstDimension[0])) {
				control = VlogBitVector.CONTROL_BIT.X;
			} else if (((VlogBitVector) bit).hasMask(MaskType.Z, firstDimension[0])) {
				control = VlogBitVector.CONTROL_BIT.Z;
			}
			int onBits = ((VlogBitVector) expression).countBits(control);
			return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(onBits));
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * Delegates entirely to signedToUnsigned; an operand that is not a bit vector throws.
	 */
	public static DVTNumber $unsigned(DVTNumber expression) {
		if (expression instanceof VlogBitVector) {
			return ((VlogBitVector) expression).signedToUnsigned();
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	public static DVTNumber $signed(DVTNumber expression) {
		if (expression instanceof VlogBitVector) {
			// An already signed vector is returned as the same instance. Otherwise a signed vector
			// with the same bounds and array dimensions is created and filled from the original
			// through from.
			if (expression.hasSign()) {
				return expression;
			} else {
				VlogBitVector bitVector = (VlogBitVector) expression;
				VlogBitVector result = VlogBitVector.create(true, bitVector.getLeft(), bitVector.getRight(),
						bitVector.getArrayDimensions(), false);
				return result.from(bitVector);
			}
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * Arrays are walked first, and a remaining array answers with its own left bound; that result
	 * is created with bounds 0 then 31, while the bit-vector results below use 31 then 0. An
	 * expression that is neither an array nor a vector makes goToDimensionNo throw.
	 */
	public static DVTNumber $left(DVTNumber expression, DVTNumber dimensionNo) {
		int[] dimensionIndex = new int[] { dimensionNo.intValue() };

		if (!(expression instanceof VlogBitVector)) {
			expression = goToDimensionNo(expression, dimensionIndex);
			if (expression instanceof DVTUnpackedArray) {
				return VlogBitVector.create(true, 0, 31,
						BigInteger.valueOf(((DVTUnpackedArray) expression).getLeft()));
			}
		}

		if (expression instanceof VlogBitVector) {
			// Dimension 0 of a bit vector is its first dimension. Higher numbers read pairs from
			// getArrayDimensions starting at index 2 * n, so n = 1 reads entries 2 and 3.
			if (dimensionIndex[0] == 0) {
				return VlogBitVector.create(true, 31, 0,
						BigInteger.valueOf(((VlogBitVector) expression).getFirstDimension()[0]));
			} else {
				int[] dimensions = ((VlogBitVector) expression).getArrayDimensions();
				int index = 2 * dimensionIndex[0];
				if (dimensions != null && index < dimensions.length) {
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(dimensions[index]));
				} else {
					// A missing dimension gives 0 here, whereas $right, $high, $low and $increment
					// give -1.
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(0));
				}
			}
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	public static DVTNumber $right(DVTNumber expression, DVTNumber dimensionNo) {
		int[] dimensionIndex = new int[] { dimensionNo.intValue() };

		if (!(expression instanceof VlogBitVector)) {
			expression = goToDimensionNo(expression, dimensionIndex);
			if (expression instanceof DVTUnpackedArray) {
				return VlogBitVector.create(true, 0, 31,
						BigInteger.valueOf(((DVTUnpackedArray) expression).getRight()));
			}
		}

		if (expression instanceof VlogBitVector) {
			if (dimensionIndex[0] == 0) {
				return VlogBitVector.create(true, 31, 0,
						BigInteger.valueOf(((VlogBitVector) expression).getFirstDimension()[1]));
			} else {
				int[] dimensions = ((VlogBitVector) expression).getArrayDimensions();
				// The right bound is the second entry of the pair, hence the + 1.
				int index = 2 * dimensionIndex[0] + 1;
				if (dimensions != null && index < dimensions.length) {
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(dimensions[index]));
				} else {
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(-1)); // no matching dimension
				}
			}
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * Takes the larger bound of the selected pair, so [0:7] and [7:0] both give 7.
	 */
	public static DVTNumber $high(DVTNumber expression, DVTNumber dimensionNo) {
		int[] dimensionIndex = new int[] { dimensionNo.intValue() };

		if (!(expression instanceof VlogBitVector)) {
			expression = goToDimensionNo(expression, dimensionIndex);
			if (expression instanceof DVTUnpackedArray) {
				return VlogBitVector.create(true, 0, 31, BigInteger.valueOf(Math.max(((DVTUnpackedArray) expression).getLeft(),
						((DVTUnpackedArray) expression).getRight())));
			}
		}

		if (expression instanceof VlogBitVector) {
			if (dimensionIndex[0] == 0) {
				int[] firstDimension = ((VlogBitVector) expression).getFirstDimension();
				return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(Math.max(firstDimension[0], firstDimension[1])));
			} else {
				int[] dimensions = ((VlogBitVector) expression).getArrayDimensions();
				int index = 2 * dimensionIndex[0];
				// Comparing with length - 1 guarantees that index + 1 is also inside the array.
				if (dimensions != null && index < dimensions.length - 1) {
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(Math.max(dimensions[index], dimensions[index + 1])));
				} else {
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(-1)); // no matching dimension
				}
			}
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * Takes the smaller bound of the selected pair, so [7:0] gives 0.
	 */
	public static DVTNumber $low(DVTNumber expression, DVTNumber dimensionNo) {
		int[] dimensionIndex = new int[] { dimensionNo.intValue() };

		if (!(expression instanceof VlogBitVector)) {
			expression = goToDimensionNo(expression, dimensionIndex);
			if (expression instanceof DVTUnpackedArray) {
				return VlogBitVector.create(true, 0, 31, BigInteger.valueOf(Math.min(((DVTUnpackedArray) expression).getLeft(),
						((DVTUnpackedArray) expression).getRight())));
			}
		}

		if (expression instanceof VlogBitVector) {
			if (dimensionIndex[0] == 0) {
				int[] firstDimension = ((VlogBitVector) expression).getFirstDimension();
				return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(Math.min(firstDimension[0], firstDimension[1])));
			} else {
				int[] dimensions = ((VlogBitVector) expression).getArrayDimensions();
				int index = 2 * dimensionIndex[0];
				if (dimensions != null && index < dimensions.length - 1) {
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(Math.min(dimensions[index], dimensions[index + 1])));
				} else {
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(-1)); // no matching dimension
				}
			}
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * Gives 1 for a descending range and -1 otherwise. For the unpacked and first-dimension cases,
	 * equal bounds such as [3:3] give -1.
	 */
	public static DVTNumber $increment(DVTNumber expression, DVTNumber dimensionNo) {
		int[] dimensionIndex = new int[] { dimensionNo.intValue() };

		if (!(expression instanceof VlogBitVector)) {
			expression = goToDimensionNo(expression, dimensionIndex);
			if (expression instanceof DVTUnpackedArray) {
				return VlogBitVector.create(true, 0, 31, BigInteger
						.valueOf(((DVTUnpackedArray) expression).getLeft() > ((DVTUnpackedArray) expression).getRight() ? 1 : -1));
			}
		}

		if (expression instanceof VlogBitVector) {
			if (dimensionIndex[0] == 0) {
				int[] firstDimension = ((VlogBitVector) expression).getFirstDimension();
				return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(firstDimension[0] > firstDimension[1] ? 1 : -1));
			} else {
				int[] dimensions = ((VlogBitVector) expression).getArrayDimensions();
				int index = 2 * dimensionIndex[0];
				if (dimensions != null && index < dimensions.length - 1) {
					// This comparison uses >=, so a pair with equal bounds gives 1 here.
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(dimensions[index] >= dimensions[index + 1] ? 1 : -1));
				} else {
					return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(-1)); // no matching dimension
				}
			}
		} else {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
	}

	/**
	 * Steps into element types while the counter is positive and the current value is still an
	 * array, decrementing dimension[0] in place. For a two-level array asked for dimension 3, it
	 * descends twice and leaves 1 for the caller to apply to the inner bit vector's dimensions.
	 */
	private static DVTNumber goToDimensionNo(DVTNumber expression, int[] dimension) {
		if (!(expression instanceof DVTUnpackedArray)) {
			throw new UnsupportedOperationException("Operands: " + expression); //$NON-NLS-1$
		}
		while ((dimension[0] > 0) && (expression instanceof DVTUnpackedArray)) {
			expression = ((DVTUnpackedArray) expression).getElementType();
			dimension[0] -= 1;
		}
		return expression;
	}

	/**
	 * Counts each unpacked level, then adds one per dimension pair of a non-struct inner bit
	 * vector; for example, two unpacked levels over a vector with dimensions [7, 0] give 3.
	 */
	public static DVTNumber $dimensions(DVTNumber expression) {
		int nofDimensions = 0;

		while (expression instanceof DVTUnpackedArray) {
			++nofDimensions;
			expression = ((DVTUnpackedArray)expression).getElementType();
		}

		if ((expression instanceof VlogBitVector) && !((VlogBitVector) expression).isStruct(true)) {
			int[] dims = ((VlogBitVector)expression).getArrayDimensions();
			nofDimensions += dims.length/2;
		}

		return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(nofDimensions));
	}
	
	/**
	 * Counts unpacked levels only, so a bare bit vector gives 0 whatever its own dimensions are.
	 */
	public static DVTNumber $unpackedDimensions(DVTNumber expression) {
		int nofDimensions = 0;

		while (expression instanceof DVTUnpackedArray) {
			++nofDimensions;
			expression = ((DVTUnpackedArray)expression).getElementType();
		}

		return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(nofDimensions));
	}
	
	/**
	 * The argument is never read, and the result is a signed 32-bit value.
	 */
	public static DVTNumber $test$plusargs(DVTNumber expression) {
		// always returns 0
		return VlogBitVector.create(true, 31, 0, BigInteger.ZERO);
	}

	public static DVTNumber concatenate(DVTNumber left, DVTNumber right) {

		// Stays null when the operands are neither two bit vectors nor include an unpacked array,
		// for example a real joined with a bit vector.
		DVTNumber result = null;
		if (left instanceof VlogBitVector && right instanceof VlogBitVector) {

			// Only the BIT_ZERO seed that pack starts from is dropped when right is wider; any other
			// left adds its width. For example, a 4-bit 0 joined with an 8-bit value gives 12 bits.
			result = left;
			int resultSize = left.getSize();
			if (resultSize < right.getSize()) {
				if (left == VlogBitVector.BIT_ZERO) {
					resultSize = right.getSize();
				} else {
					resultSize += right.getSize();
				}
			} else {
				resultSize += right.getSize();
			}
			// The left value is shifted up by the right width into resultSize bits so that the
			// right value can fill the low bits; with a 4-bit left and an 8-bit right, the shift
			// is 8 and the result is 12 bits wide.
			result = shiftLeft(result, right.getSize(), resultSize);
			result = ((VlogBitVector) result).concatenate((VlogBitVector) right, Integer.max(result.getSize(), right.getSize()));
		} else if (left instanceof DVTUnpackedArray) {
			if (((DVTUnpackedArray) left).isEmpty() && right instanceof DVTUnpackedArray) {
				// an empty array on the left is replaced by the array on the right
				return right;
			}

			// The new array always gets the ascending range 0 to leftSize + rightSize - 1,
			// whatever direction the operands had, so three elements joined with one scalar give 0
			// to 3.
			int leftSize, rightSize;
			int newLeft, newRight;
			UnpackedArrayContext arrayContext = ((DVTUnpackedArray) left).getContext();
			DVTNumber[] values = ((DVTUnpackedArray) left).getValues();

			// compute ranges
			rightSize = (right instanceof DVTUnpackedArray) ? ((DVTUnpackedArray) right).getArraySize() : 1;
			leftSize = (left instanceof DVTUnpackedArray) ? ((DVTUnpackedArray) left).getArraySize() : 1;
			newLeft = 0;
			newRight = leftSize + rightSize - 1;

			// compute values
			if (right instanceof DVTUnpackedArray) {
				// The element arrays are copied into a fresh array, left elements first, so
				// neither operand's values array is reused for the result.
				DVTNumber[] newValues = ((DVTUnpackedArray) right).getValues();
				DVTNumber[] catValues = new DVTNumber[values.length + newValues.length];
				System.arraycopy(values, 0, catValues, 0, values.length);
				System.arraycopy(newValues, 0, catValues, values.length, newValues.length);
				values = catValues;
			} else {
				DVTNumber[] catValues = new DVTNumber[values.length + 1];
				System.arraycopy(values, 0, catValues, 0, values.length);
				catValues[catValues.length - 1] = right;
				values = catValues;
			}

			// update the first dimension to the new range
			arrayContext = arrayContext.newFirstDimension(newLeft, newRight);

			result = new DVTUnpackedArray(newLeft, newRight, arrayContext, values);
		} else if (right instanceof DVTUnpackedArray) {
			// A scalar on the left is placed at index 0, in front of every element of the right
			// array, with the same 0-based ascending range rule.
			int leftSize, rightSize;
			int newLeft, newRight;
			UnpackedArrayContext arrayContext = ((DVTUnpackedArray) right).getContext();
			DVTNumber[] values = ((DVTUnpackedArray) right).getValues();

			// compute ranges
			rightSize = (right instanceof DVTUnpackedArray) ? ((DVTUnpackedArray) right).getArraySize() : 1;
			leftSize = 1;
			newLeft = 0;
			newRight = leftSize + rightSize - 1;

			// compute values
			DVTNumber[] newValues = new DVTNumber[values.length + 1];
			newValues[0] = left;
			System.arraycopy(values, 0, newValues, 1, values.length);
			values = newValues;

			// update the first dimension to the new range
			arrayContext = arrayContext.newFirstDimension(newLeft, newRight);

			result = new DVTUnpackedArray(newLeft, newRight, arrayContext, values);
		}
		return result;
	}

	/**
	 * The text methods all return the same label, the numeric reads give zero, and copy and
	 * getDefaultValue return the instance itself, so the one UNDEFINED object is shared rather
	 * than duplicated.
	 */
	private static class UndefinedDVTNumber extends DVTNumber {

		public UndefinedDVTNumber() {
		}

		@Override
		public String toString(int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
			return "[undefined number]"; //$NON-NLS-1$
		}

		@Override
		public String print(int radix, boolean stripLeadingZeroes, int width, boolean useLowerCaseMaskType,
				boolean structAssignPattern) {
			return "[undefined number]"; //$NON-NLS-1$
		}

		@Override
		public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit,
				boolean useLowerCaseMaskType) {
			return "[undefined number]"; //$NON-NLS-1$
		}

		@Override
		public String toString() {
			// The arguments do not change the text, since the three-argument toString ignores
			// them.
			return toString(DVTNumber.BASE10_VALUE, false, true);
		}

		@Override
		public double doubleValue() {
			return 0;
		}

		@Override
		public BigInteger bigIntegerValue() {
			return BigInteger.ZERO;
		}

		@Override
		public int getSize() {
			return 0;
		}

		@Override
		public DVTNumber from(DVTNumber number, boolean isCast) {
			return DVTNumber.UNDEFINED;
		}

		@Override
		public DVTNumber copy() {
			return this;
		}

		/**
		 * Because this returns the instance itself and the base unpack reports -1, the static
		 * unpack with UNDEFINED as its context returns UNDEFINED.
		 */
		@Override
		public DVTNumber getDefaultValue(boolean force4State) {
			return this;
		}

	}

	/**
	 * Returns a string representation of the first dimension.
	 */
	public String toStringDimensions(final int[] firstDimension, boolean isVhdl) {
		// With isVhdl, the first two entries are joined with downto when the first is larger and
		// with to otherwise, so [7, 0] gives 7 downto 0 and [3, 3] gives 3 to 3. Without it, the
		// whole array is printed by Arrays.toString as [7, 0].
		if (isVhdl) {
			return (firstDimension[0] > firstDimension[1])
					? (firstDimension[0] + " downto " + firstDimension[1])
					: (firstDimension[0] + " to "+ firstDimension[1]);
		}
		return Arrays.toString(firstDimension);
	}

	public String xGetRawString() {
		return "";
	}

	/**
	 * Null input is handled because instanceof fails on null; only bit vectors can count as
	 * strings here.
	 */
	public static boolean isString(DVTNumber number) {
		if (number instanceof VlogBitVector) {
			if (((VlogBitVector) number).isString()) {
				return true;
			}
		}
		return false;
	}
	
	public abstract DVTNumber copy();

	/**
	 * The mask accessors default to null or false; $isunknown and $countbits call hasMask only on
	 * bit vectors.
	 */
	public BigInteger getMask(MaskType maskType) {
		return null;
	}
	
	public BigInteger removeMask(MaskType maskType) {
		return null;
	}

	public EnumMap<MaskType, BigInteger> getMasks() {
		return null;
	}

	public boolean isStruct(boolean isStructOrUnion) {
		return false;
	}

	public boolean isUnion() {
		return false;
	}

	public boolean hasMask(MaskType... maskTypes) {
		return false;
	}
	
	/**
	 * Writes UNDEFINED into slot 0 and returns -1. The static pack ignores the returned count and
	 * hands back the slot's content, so a type that keeps this version packs to UNDEFINED.
	 */
	protected int pack(DVTNumber[] result, int resultSize) {
		result[0] = UNDEFINED;
		return -1;
	}

	/**
	 * Returns -1, which the static unpack turns into UNDEFINED.
	 */
	protected int unpack(VlogBitVector source, int offset) {
		return -1;
	}
	
	public int[] getPacked() {
		return null;
	}

	/**
	 * Returns the shared empty path rather than null, so callers can use the result without a null
	 * check.
	 */
	public ElementPath getInstancePath() {
		return ElementPath.EMPTY_PATH;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	/**
	 * With createClone the id goes onto copy(), otherwise onto this object. UNDEFINED's copy
	 * returns itself, so even a cloning call changes the id of the shared UNDEFINED instance.
	 */
	public DVTNumber setUniqueId(int newUniqueId, boolean createClone) {
		DVTNumber newNumber = (createClone)? copy() : this;
		newNumber.uniqueId = newUniqueId;
		return newNumber;
	}
}
