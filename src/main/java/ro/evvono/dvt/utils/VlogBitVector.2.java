package ro.evvono.dvt.utils;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.EnumMap;

public class VlogBitVector extends DVTNumber implements IDVTRangeSelectable {

	public static final VlogBitVector ZERO;
	public static final VlogBitVector ONE;
	public static final VlogBitVector NEGATIVE_ONE;

	public static final VlogBitVector BIT_ZERO;

	public static final VlogBitVector BIT_ONE;

	public static final VlogBitVector BIT_X;

	public static final VlogBitVector BIT_UNKNOWN;

	protected final boolean is4State;
	protected final boolean sign;
	protected int[] packed;

	@Override
	public DVTNumber from(DVTNumber number, boolean isCast) {
		if (number instanceof VlogBitVector) {
			return from((VlogBitVector) number);
		}
		if (number instanceof VlogRealNumber) {
			return from((VlogRealNumber) number);
		}
		if (number instanceof DVTUnpackedArray || number instanceof DVTUnpackedStruct) {
			// unpacked types cannot be assigned to packed types directly;
			// but cast can be used:  'dvt_type'(unpacked_type_variable)
			return isCast ? from(pack(number), isCast) : DVTNumber.UNDEFINED;
		}
		return number;
	}

	/**
	 * Sign, width and 4-state flag come from this vector. An unknown real gives a value of zero
	 * with every bit marked UNKNOWN.
	 */
	protected VlogBitVector from(VlogRealNumber bs) {
		if (bs.isUnknown()) {
			int size = getSize();
			return new VlogBitVector__mask(hasSign(), size - 1, 0, packed, is4State(), createMaskOfType(MaskType.UNKNOWN, size), BigInteger.ZERO);
		}
		return new VlogBitVector(hasSign(), getSize() - 1, 0, getArrayDimensions(), is4State(), bs.bigIntegerValue());
	}

	/**
	 * The width comes from this vector, and the range follows bs's own bit order: descending when
	 * left >= right. For example, an 8-bit target and bs [15:0] call getRange(7, 0, ...).
	 */
	public VlogBitVector from(VlogBitVector bs) {
		int start;
		int end;
		int resultSize = getSize() - 1;
		if (bs.getLeft() >= bs.getRight()) {
			start = resultSize;
			end = 0;
		} else {
			start = 0;
			end = resultSize;
		}
		VlogBitVector result = bs.getRange(start, end, hasSign(), false, is4State(), isString(), getMemberInfoByName());
		result.setArrayDimensions(getArrayDimensions());
		result.convertInRangeNoNewObject();
		return result;
	}

	/**
	 * Used for assigning an integer literal with unspecified base (like 'x or 'X)
	 * to a variable.
	 * 
	 * @param bs
	 * @return
	 */
	public VlogBitVector fromXUnsizedLiteral(VlogBitVector bs) {
		int start;
		int end;
		int resultSize = getSize() - 1;
		if (bs.getLeft() >= bs.getRight()) {
			start = resultSize;
			end = 0;
		} else {
			start = 0;
			end = resultSize;
		}
		VlogBitVector result = bs.getRange(start, end, hasSign(), true, is4State(), isString(), getMemberInfoByName());
		result.setArrayDimensions(getArrayDimensions());
		result.convertInRangeNoNewObject();
		return result;
	}

	/**
	 * Per bit, an unknown stays unknown, X, Z, W and DASH become X, U stays U, H becomes 0 and L
	 * becomes 1. The else-if order sets the priority when a bit has several masks. Masked bits are
	 * cleared in the number so that only the mask describes them.
	 */
	public VlogBitVector not() {
		BigInteger finalNumber = getNumber().not();
		EnumMap<MaskType, BigInteger> masks = null;
		if (isAmbiguous()) {
			BigInteger rxMask = BigInteger.ZERO;
			BigInteger ruMask = BigInteger.ZERO;
			BigInteger rUnknownMask = BigInteger.ZERO;
			for (int i = getSize() - 1; i >= 0; i--) {
				if (hasMask(MaskType.UNKNOWN, i)) {
					rUnknownMask = rUnknownMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
				} else if (hasMask(MaskType.X, i) || hasMask(MaskType.Z, i) || hasMask(MaskType.W, i) || hasMask(MaskType.DASH, i)) {
					rxMask = rxMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
				} else if (hasMask(MaskType.U, i)) {
					ruMask = ruMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
				} else if (hasMask(MaskType.H, i)) {
					finalNumber = finalNumber.clearBit(i);
				} else if (hasMask(MaskType.L, i)) {
					finalNumber = finalNumber.setBit(i);
				}
			}
			masks = new EnumMap<MaskType, BigInteger>(MaskType.class);
			if (!BigInteger.ZERO.equals(rxMask)) {
				masks.put(MaskType.X, createMask(getSize(), rxMask));
			}
			if (!BigInteger.ZERO.equals(ruMask)) {
				masks.put(MaskType.U, createMask(getSize(), ruMask));
			}
			if (!BigInteger.ZERO.equals(rUnknownMask)) {
				masks.put(MaskType.UNKNOWN, createMask(getSize(), rUnknownMask));
			}
			// An empty map is replaced by null so that a result with no ambiguous bits is created
			// as a plain vector.
			if (masks.isEmpty()) {
				masks = null;
			}
		}
		return create(sign, getLeft(), getRight(), packed, is4State, false, isUnion(), hasUnknownSize(), getMemberInfoByName(), masks, finalNumber);
	}
	
	/**
	 * A missing mask counts as zero so that masks of the two operands can be summed.
	 */
	private BigInteger getDefaultMask(MaskType type) {
		BigInteger mask = getMask(type);
		return mask != null ? mask : BigInteger.ZERO;
	}

	public VlogBitVector plus(VlogBitVector bs) {
		// The default width is that of the wider operand. No extra bit is added for a carry.
		return plus(bs, Integer.max(getSize(), bs.getSize()));
	}

	/**
	 * Numbers and masks of the two operands are summed, not shifted, so the result is a
	 * concatenation only when the caller has already placed the operands in disjoint bit ranges.
	 * For example, 0xA0 plus 0x05 gives 0xA5, while overlapping bits would carry into each other.
	 */
	public VlogBitVector concatenate(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();

		EnumMap<MaskType, BigInteger> resultMasks = new EnumMap<>(MaskType.class);
		if (thisBS.isAmbiguous() || otherBS.isAmbiguous()) {
			for (MaskType type : MaskType.regularMaskValues()) {
				if (thisBS.getMask(type) != null || otherBS.getMask(type) != null) {					
					BigInteger thisMask = thisBS.getDefaultMask(type);
					BigInteger otherMask = otherBS.getDefaultMask(type);
					resultMasks.put(type, thisMask.add(otherMask));
				}
			}
		}
		
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		// When either operand is unsigned, the result is unsigned, and a signed operand is
		// converted using its own width before the arithmetic.
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		
		return create(resultSign, resultSize - 1, 0, null, is4State(), isString(), false, false, getMemberInfoByName(),
				resultMasks, thisNumber.add(otherNumber));
	}

	/**
	 * Operand masks are not passed to create, so X or U bits of the operands do not appear in the
	 * sum.
	 */
	public VlogBitVector plus(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		VlogBitVector create = create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false,
				false, getMemberInfoByName(), null, thisNumber.add(otherNumber));
		return create;
	}

	public VlogBitVector minus(VlogBitVector bs) {
		return minus(bs, Integer.max(getSize(), bs.getSize()));
	}

	public VlogBitVector minus(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, thisNumber.subtract(otherNumber));
	}

	public VlogBitVector multiply(VlogBitVector bs) {
		return multiply(bs, Integer.max(getSize(), bs.getSize()));
	}

	public VlogBitVector multiply(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, thisNumber.multiply(otherNumber));
	}

	public VlogBitVector divide(VlogBitVector bs) {
		return divide(bs, Integer.max(getSize(), bs.getSize()));
	}

	public VlogBitVector divide(VlogBitVector bs, int resultSize) {
		// A divisor equal to ZERO yields all X instead of letting BigInteger.divide throw
		// ArithmeticException.
		if (bs.equals(VlogBitVector.ZERO)) {
			return VlogBitVector.all(MaskType.X, resultSize);
		}
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, thisNumber.divide(otherNumber));
	}

	public VlogBitVector mod(VlogBitVector bs) {
		return mod(bs, Integer.max(getSize(), bs.getSize()));
	}

	public VlogBitVector mod(VlogBitVector bs, int resultSize) {
		// A modulus equal to ZERO yields all X instead of letting BigInteger.remainder throw.
		if (bs.equals(VlogBitVector.ZERO)) {
			return VlogBitVector.all(MaskType.X, resultSize);
		}
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		// BigInteger.remainder takes the sign of the dividend. For example, -7 rem 2 is -1 when
		// both operands are signed.
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, thisNumber.remainder(otherNumber));
	}

	@Override
	public BigDecimal bigDecimalValue() {
		// Scale 1 gives an integer value one decimal place. For example, 5 becomes 5.0.
		return new BigDecimal(getNumber()).setScale(1);
	}

	public VlogBitVector pow(int exponent, int resultSize) {
		// This result only carries the width and sign that from() copies into the special-case
		// answers.
		VlogBitVector result = create(sign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, getNumber());
		// The order of these checks matters. Exponent 0 is tested before base 0, so 0**0 yields 1.
		// Only a zero base with a negative exponent yields all X.
		if (exponent == 0) {
			return result.from(ONE);
		}
		if (getNumber().compareTo(BigInteger.ONE) == 0) {
			return result.from(ONE);
		}
		if (exponent < 0
				&& (getNumber().compareTo(BigInteger.valueOf(-1)) < 0 || getNumber().compareTo(BigInteger.ONE) > 0)) {
			return result.from(ZERO);
		}
		if (getNumber().compareTo(BigInteger.ZERO) == 0) {
			if (exponent > 0) {
				return result.from(ZERO);
			} else if (exponent < 0) {
				return VlogBitVector.all(MaskType.X, resultSize);
			}
		}

		if (getNumber().compareTo(BigInteger.valueOf(-1)) == 0 && exponent < 0) {
			// Java's % keeps the sign of the dividend, so -3 % 2 is -1 and an odd negative
			// exponent still reaches NEGATIVE_ONE.
			if (exponent % 2 == 0) {
				return result.from(ONE);
			}
			return result.from(NEGATIVE_ONE);
		}

		// Every negative exponent has returned above, so modPow always gets a positive exponent
		// and never needs an inverse. The modulus 2^resultSize keeps only the low bits. For
		// example, 3**5 with resultSize 4 gives 243 mod 16 = 3.
		BigInteger finalNumber = getNumber().modPow(BigInteger.valueOf(exponent), getPowerOfTwo(resultSize));
		return create(sign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, finalNumber);
	}

	public VlogBitVector and(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		BigInteger finalNumber = thisNumber.and(otherNumber);

		EnumMap<MaskType, BigInteger> masks = null;
		if (thisBS.isAmbiguous() || otherBS.isAmbiguous()) {
			BigInteger rxMask = BigInteger.ZERO;
			BigInteger ruMask = BigInteger.ZERO;
			BigInteger rUnknownMask = BigInteger.ZERO;
			boolean thisHasU, thisHasH, thisHasXZWDash, otherHasU, otherHasH, otherHasXZWDash, thisHasUnknown,
					otherHasUnknown;
			// The loop covers resultSize bits. UNKNOWN outranks U, which outranks X, Z, W and
			// DASH. A bit stays ambiguous unless the other side is a known 0. A plain 0 or L on
			// either side clears the bit.
			for (int i = resultSize - 1; i >= 0; i--) {

				thisHasU = thisBS.hasMask(MaskType.U, i);
				thisHasH = thisBS.hasMask(MaskType.H, i);
				thisHasUnknown = thisBS.hasMask(MaskType.UNKNOWN, i);
				thisHasXZWDash = thisBS.hasMask(MaskType.X, i) || thisBS.hasMask(MaskType.Z, i)
						|| thisBS.hasMask(MaskType.W, i) || thisBS.hasMask(MaskType.DASH, i);

				otherHasU = otherBS.hasMask(MaskType.U, i);
				otherHasH = otherBS.hasMask(MaskType.H, i);
				otherHasUnknown = otherBS.hasMask(MaskType.UNKNOWN, i);
				otherHasXZWDash = otherBS.hasMask(MaskType.X, i) || otherBS.hasMask(MaskType.Z, i)
						|| otherBS.hasMask(MaskType.W, i) || otherBS.hasMask(MaskType.DASH, i);

				if (thisHasUnknown) {
					if (otherHasXZWDash | otherHasUnknown | otherHasU | otherHasH || otherBS.getNumber().testBit(i)) {
						rUnknownMask = rUnknownMask.setBit(i);
					}
				} else if (otherHasUnknown) {
					if (thisHasXZWDash | thisHasUnknown | thisHasU | thisHasH || thisBS.getNumber().testBit(i)) {
						rUnknownMask = rUnknownMask.setBit(i);
					}
				} else if (thisHasU) {
					if (otherHasXZWDash | otherHasU | otherHasH || otherBS.getNumber().testBit(i)) {
						ruMask = ruMask.setBit(i);
					}
				} else if (otherHasU) {
					if (thisHasXZWDash | thisHasU | thisHasH || thisBS.getNumber().testBit(i)) {
						ruMask = ruMask.setBit(i);
					}
				} else if (thisHasXZWDash) {
					if (otherHasXZWDash || otherBS.getNumber().testBit(i)) {
						rxMask = rxMask.setBit(i);
					}
				} else if (thisHasH || thisBS.getNumber().testBit(i)) {
					if (otherHasXZWDash) {
						rxMask = rxMask.setBit(i);
					}
				} else if (thisBS.hasMask(MaskType.L, i) || otherBS.hasMask(MaskType.L, i)) {
					finalNumber = finalNumber.clearBit(i);
				}
			}
			masks = new EnumMap<MaskType, BigInteger>(MaskType.class);
			if (!BigInteger.ZERO.equals(rxMask)) {
				masks.put(MaskType.X, createMask(getSize(), rxMask));
			}
			if (!BigInteger.ZERO.equals(ruMask)) {
				masks.put(MaskType.U, createMask(getSize(), ruMask));
			}
			if (!BigInteger.ZERO.equals(rUnknownMask)) {
				masks.put(MaskType.UNKNOWN, createMask(getSize(), rUnknownMask));
			}
			if (masks.isEmpty()) {
				masks = null;
			}
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), masks, finalNumber);
	}

	public VlogBitVector or(VlogBitVector bs) {
		return or(bs, Integer.max(getSize(), bs.getSize()));
	}

	public VlogBitVector or(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		BigInteger finalNumber = thisNumber.or(otherNumber);

		EnumMap<MaskType, BigInteger> masks = null;
		if (thisBS.isAmbiguous() || otherBS.isAmbiguous()) {
			BigInteger rxMask = BigInteger.ZERO;
			BigInteger ruMask = BigInteger.ZERO;
			BigInteger rUnknownMask = BigInteger.ZERO;
			boolean thisHasU, thisHasL, thisHasXZWDash, otherHasU, otherHasL, otherHasXZWDash, thisHasUnknown,
					otherHasUnknown;
			// This mirrors and(), with the roles of 0 and 1 swapped. An ambiguous bit survives
			// unless the other side is a known 1. H on either side forces the bit to 1.
			for (int i = resultSize - 1; i >= 0; i--) {

				thisHasU = thisBS.hasMask(MaskType.U, i);
				thisHasL = thisBS.hasMask(MaskType.L, i);
				thisHasUnknown = thisBS.hasMask(MaskType.UNKNOWN, i);
				thisHasXZWDash = thisBS.hasMask(MaskType.X, i) || thisBS.hasMask(MaskType.Z, i)
						|| thisBS.hasMask(MaskType.W, i) || thisBS.hasMask(MaskType.DASH, i);

				otherHasU = otherBS.hasMask(MaskType.U, i);
				otherHasL = otherBS.hasMask(MaskType.L, i);
				otherHasUnknown = otherBS.hasMask(MaskType.UNKNOWN, i);
				otherHasXZWDash = otherBS.hasMask(MaskType.X, i) || otherBS.hasMask(MaskType.Z, i)
						|| otherBS.hasMask(MaskType.W, i) || otherBS.hasMask(MaskType.DASH, i);

				if (thisHasUnknown) {
					if (otherHasXZWDash | otherHasUnknown | otherHasU | otherHasL || !otherBS.getNumber().testBit(i)) {
						rUnknownMask = rUnknownMask.setBit(i);
					}
				} else if (otherHasUnknown) {
					if (thisHasXZWDash | thisHasUnknown | thisHasU | thisHasL || !thisBS.getNumber().testBit(i)) {
						rUnknownMask = rUnknownMask.setBit(i);
					}
				} else if (thisHasU) {
					if (otherHasXZWDash | otherHasU | otherHasL || !otherBS.getNumber().testBit(i)) {
						ruMask = ruMask.setBit(i);
					}
				} else if (otherHasU) {
					if (thisHasXZWDash | thisHasU | thisHasL || !thisBS.getNumber().testBit(i)) {
						ruMask = ruMask.setBit(i);
					}
				} else if (thisHasXZWDash) {
					if (otherHasXZWDash || !otherBS.getNumber().testBit(i)) {
						rxMask = rxMask.setBit(i);
					}
				} else if (thisHasL || !thisBS.getNumber().testBit(i)) {
					if (otherHasXZWDash) {
						rxMask = rxMask.setBit(i);
					}
				} else if (thisBS.hasMask(MaskType.H, i) || otherBS.hasMask(MaskType.H, i)) {
					finalNumber = finalNumber.setBit(i);
				}
			}
			masks = new EnumMap<MaskType, BigInteger>(MaskType.class);
			if (!BigInteger.ZERO.equals(rxMask)) {
				masks.put(MaskType.X, createMask(getSize(), rxMask));
			}
			if (!BigInteger.ZERO.equals(ruMask)) {
				masks.put(MaskType.U, createMask(getSize(), ruMask));
			}
			if (!BigInteger.ZERO.equals(rUnknownMask)) {
				masks.put(MaskType.UNKNOWN, createMask(getSize(), rUnknownMask));
			}
			if (masks.isEmpty()) {
				masks = null;
			}
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), masks, finalNumber);
	}

	/**
	 * Returns a BitVector of length 1. Can return `0` or `1`, depending on the
	 * parameter values, but can also return `x` or an unknown bit, depending on
	 * the bits of both parameters
	 * 
	 * @param bs
	 * @return
	 */
	public DVTNumber wildEqual(VlogBitVector bs) {
		// Bits are scanned from bit 0 upward, and the first decisive bit wins. A definite mismatch
		// returns 0 even if the right side has an unknown at a higher bit. X or Z on the right is
		// a wildcard for that bit. X or Z on the left gives X, and an unknown on the left gives
		// unknown, unless a mismatch is found later. For example, 1x01 against 1z01 gives 1, and
		// 1x00 against 1101 gives 0. Only the left operand's width is scanned.
		VlogBitVector right = bs;
		VlogBitVector left = this;

		int leftSize = left.getSize();

		boolean isLeftAmbigous = this.isAmbiguous();
		boolean isRightAmbigous = bs.isAmbiguous();
		// With no masks on either side, the result is plain equality.
		if (!isLeftAmbigous && !isRightAmbigous) { // no masks, operation is like '=='
			return VlogBitVector.eq(left, right) ? VlogBitVector.BIT_ONE : VlogBitVector.BIT_ZERO;
		}

		boolean isUnknownEqual = false;
		boolean isXEqual = false;
		boolean rightHasUnknown, rightHasX, rightHasZ, leftHasUnknown, leftHasX, leftHasZ;
		boolean leftBitValue, rightBitValue;
		for (int i = 0; i < leftSize; i++) {
			rightHasUnknown = right.hasMask(MaskType.UNKNOWN, i);
			if (rightHasUnknown) {
				return VlogBitVector.BIT_UNKNOWN;
			}
			rightHasX = right.hasMask(MaskType.X, i);
			if (rightHasX) {
				continue;
			}
			rightHasZ = right.hasMask(MaskType.Z, i);
			if (rightHasZ) {
				continue;
			}

			leftHasUnknown = left.hasMask(MaskType.UNKNOWN, i);
			if (leftHasUnknown) {
				isUnknownEqual = true;
				continue;
			}

			leftHasX = left.hasMask(MaskType.X, i);
			if (leftHasX) {
				isXEqual = true;
				continue;
			}

			leftHasZ = left.hasMask(MaskType.Z, i);
			if (leftHasZ) {
				isXEqual = true;
				continue;
			}

			leftBitValue = left.getNumber().testBit(i);
			rightBitValue = right.getNumber().testBit(i);
			if (leftBitValue != rightBitValue) {
				return VlogBitVector.BIT_ZERO;
			}
		}

		return isUnknownEqual ? BIT_UNKNOWN : (isXEqual ? BIT_X : BIT_ONE);
	}

} // end of VlogBitVector class
