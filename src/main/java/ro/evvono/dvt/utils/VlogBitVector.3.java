package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.Map;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class VlogBitVector extends DVTNumber implements IDVTRangeSelectable {

	public static enum CONTROL_BIT {
		ZERO, ONE, X, Z;
	}

	
	public static final VlogBitVector ZERO;
	
	
	public static final VlogBitVector BIT_ZERO;
	public static final VlogBitVector BIT_ONE;
	public static final VlogBitVector BIT_X;
	public static final VlogBitVector BIT_U;
	public static final VlogBitVector BIT_UNKNOWN;
	
	/**
	 * True if this is a 4-state value
	 */
	protected final boolean is4State;
	
	/**
	 * True if this a signed number
	 */
	protected final boolean sign;
	
	/**
	 * Left value of the range select
	 */
	protected final int left;
	
	
	/**
	 * Right value of the range select
	 */
	protected final int right;
	
	protected int[] packed;
	
	public VlogBitVector xor(VlogBitVector bs) {
		return xor(bs, Integer.max(getSize(), bs.getSize()));
	}
	
	public VlogBitVector xor(VlogBitVector bs, int resultSize) {
		final VlogBitVector thisBS = this;
		final VlogBitVector otherBS = bs;
		
		// The result is signed only when both operands are signed. Otherwise a signed operand is
		// first reinterpreted as unsigned at its own width.
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		
		if (resultSign == false && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		
		if (resultSign == false && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}

		BigInteger finalNumber = thisNumber.xor(otherNumber);
		
		EnumMap<MaskType, BigInteger> masks = null;
		if (thisBS.isAmbiguous() || otherBS.isAmbiguous()) {
			BigInteger rxMask = BigInteger.ZERO;
			BigInteger ruMask = BigInteger.ZERO;
			BigInteger rUnknownMask = BigInteger.ZERO;
			
			// Bit priority is UNKNOWN, then U, then X/Z/W/DASH, which all give X. A bit set in any
			// of these masks is cleared in the number.
			for (int i = resultSize - 1; i >= 0; i--) {
				// xor with unknowns is unknown
				if (thisBS.hasMask(MaskType.UNKNOWN, i) || otherBS.hasMask(MaskType.UNKNOWN, i)) {
					rUnknownMask = rUnknownMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
					continue;
				}
				
				// xor with uninitialized is uninitialized
				if (thisBS.hasMask(MaskType.U, i) || otherBS.hasMask(MaskType.U, i)) {
					ruMask = ruMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
					continue;
				}
				
				// xor with x, z, w & don't cares in general is x
				if (thisBS.hasMask(MaskType.X, i) || thisBS.hasMask(MaskType.Z, i) || thisBS.hasMask(MaskType.W, i) || thisBS.hasMask(MaskType.DASH, i)
						|| otherBS.hasMask(MaskType.X, i) || otherBS.hasMask(MaskType.Z, i) || otherBS.hasMask(MaskType.W, i) || otherBS.hasMask(MaskType.DASH, i)) {
					rxMask = rxMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
					continue;
				}
				
				// if only one is 1; 1 otherwise 0
				if (thisBS.hasMask(MaskType.H, i)) {
					if (otherBS.hasMask(MaskType.H, i)) {
						finalNumber = finalNumber.clearBit(i);
					} else if (otherBS.hasMask(MaskType.L, i)) {
						finalNumber = finalNumber.setBit(i);
					}
				} else if (thisBS.hasMask(MaskType.L, i)) {
					if (otherBS.hasMask(MaskType.H, i)) {
						finalNumber = finalNumber.setBit(i);
					} else if (otherBS.hasMask(MaskType.L, i)) {
						finalNumber = finalNumber.clearBit(i);
					}
				}
			}
			
			masks = new EnumMap<>(MaskType.class);
			if (! BigInteger.ZERO.equals(rxMask)) {
				masks.put(MaskType.X, createMask(getSize(), rxMask));
			}
			if (! BigInteger.ZERO.equals(ruMask)) {
				masks.put(MaskType.U, createMask(getSize(), ruMask));
			}
			if (! BigInteger.ZERO.equals(rUnknownMask)) {
				masks.put(MaskType.UNKNOWN, createMask(getSize(), rUnknownMask));
			}
			// No masks is stored as null rather than as an empty map; the shifts and updateSlice
			// keep the same rule.
			if (masks.isEmpty()) {
				masks = null;
			}
		}
		
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false, getMemberInfoByName(), masks, finalNumber);
	}
	
	public VlogBitVector shiftLeft(int shl) {
		return shiftLeft(shl, getSize());
	}
	
	public VlogBitVector shiftLeft(int shl, int resultSize) {
		EnumMap<MaskType, BigInteger> masks = getMasks();
		EnumMap<MaskType, BigInteger> resultMasks = null;
		if (masks != null && ! masks.isEmpty()) {
			resultMasks = new EnumMap<>(MaskType.class);
			
			for (Map.Entry<MaskType, BigInteger> entry : masks.entrySet()) {
				BigInteger mask = entry.getValue();
				
				if (mask == null) {
					continue;
				}
				
				// Masks move by the same amount as the number, so each flag stays on its bit.
				BigInteger shiftLeftMask = mask.shiftLeft(shl);
				if (BigInteger.ZERO.equals(shiftLeftMask)) {
					continue;
				}
				
				resultMasks.put(entry.getKey(), shiftLeftMask);
			}
			
			if (resultMasks.isEmpty()) {
				resultMasks = null;
			}
		}
		
		BigInteger finalNumber = getNumber();
		try {
			finalNumber = finalNumber.shiftLeft(shl);
		} catch (Exception e) {}

		return create(sign, resultSize - 1, 0, null, is4State(), false, isUnion(), false, null, resultMasks, finalNumber);
	}
	
	public VlogBitVector shiftRight(int shr, boolean keepSign) {
		return shiftRight(shr, keepSign, getSize());
	}
	
	public VlogBitVector shiftRight(int shr, boolean keepSign, int resultSize) {
		EnumMap<MaskType, BigInteger> resultMasks = null;
		EnumMap<MaskType, BigInteger> masks = getMasks();
		if (masks != null) {
			resultMasks = new EnumMap<>(MaskType.class);
			
			for (Map.Entry<MaskType, BigInteger> entry : masks.entrySet()) {
				BigInteger currentMask = entry.getValue();
				if (currentMask == null) {
					continue;
				}
				
				// The number and the masks go through the same conversion, so their bits stay
				// aligned after the shift.
				BigInteger resultCurrentMaskNumber = VlogBitVector.convertInRange(currentMask,
						keepSign && hasSign(), resultSize);
				
				BigInteger shiftRightMaskNumber = resultCurrentMaskNumber.shiftRight(shr);
				if (BigInteger.ZERO.equals(shiftRightMaskNumber)) {
					continue;
				}
				
				resultMasks.put(entry.getKey(), shiftRightMaskNumber);
			}
			
			if (resultMasks.isEmpty()) {
				resultMasks = null;
			}
		}
		
		BigInteger resultNumber = VlogBitVector.convertInRange(getNumber(), keepSign && hasSign(), resultSize);

		return create(hasSign(), resultSize - 1, 0, null, is4State(), false, isUnion(), false, null, resultMasks, resultNumber.shiftRight(shr));
	}
	
	public VlogBitVector abs() {
		return copy(this, getNumber().abs(), getMasks());
	}
	
	public VlogBitVector min(DVTNumber value) {
		return copy(this, getNumber().min(value.bigIntegerValue()), getMasks());
	}
	
	public VlogBitVector max(DVTNumber value) {
		return copy(this, getNumber().max(value.bigIntegerValue()), getMasks());
	}
	
	public VlogBitVector band() {
		boolean isUnknown = false;
		boolean isX = false;
		boolean isU = false;

		// Mask checks come before the value test, because a masked bit has its value bit cleared.
		// Any definite 0 decides the reduction at once.
		for (int i = Math.min(getLeft(), getRight()); i < getSize() + Math.min(getLeft(), getRight()); i++) {
			if (hasMask(MaskType.UNKNOWN, i)) {
				isUnknown |= true;
			} else if (hasMask(MaskType.U, i)) {
				isU |= true;
			} else if (hasMask(MaskType.X, i) || hasMask(MaskType.Z, i) || hasMask(MaskType.W, i) || hasMask(MaskType.DASH, i)) {
				isX |= true;
			} else if (getNumber().testBit(i) == false || hasMask(MaskType.L, i)) {
				return BIT_ZERO;
			}
		}

		return isUnknown ? BIT_UNKNOWN : (isU ? BIT_U : (isX ? BIT_X : BIT_ONE));
	}

	public VlogBitVector nband() {
		return band().not();
	}

	public VlogBitVector bor() {
		boolean isUnknown = false;
		boolean isX = false;
		boolean isU = false;

		for (int i = Math.min(getLeft(), getRight()); i < getSize() + Math.min(getLeft(), getRight()); i++) {
			// A definite 1 decides the reduction before any mask is considered.
			if (getNumber().testBit(i) || hasMask(MaskType.H, i)) {
				return BIT_ONE;
			}
			if (hasMask(MaskType.UNKNOWN, i)) {
				isUnknown |= true;
			} else if (hasMask(MaskType.U, i)) {
				isU |= true;
			} else if (hasMask(MaskType.X, i) || hasMask(MaskType.Z, i) || hasMask(MaskType.W, i) || hasMask(MaskType.DASH, i)) {
				isX |= true;
			} 
		}

		return isUnknown ? BIT_UNKNOWN : (isU ? BIT_U : (isX ? BIT_X : BIT_ZERO));
	}

	public VlogBitVector nbor() {
		return bor().not();
	}

	public VlogBitVector bxor() {
		boolean isX = false;
		boolean result = false;

		for (int i = Math.min(getLeft(), getRight()); i <= Math.max(getLeft(), getRight()); i++) {

			// UNKNOWN and U end the scan at once, but X does not, so a later UNKNOWN or U still
			// takes priority over it.
			if (hasMask(MaskType.UNKNOWN, i)) {
				return BIT_UNKNOWN;
			}
			if (hasMask(MaskType.U, i)) {
				return BIT_U;
			}
			if (hasMask(MaskType.X, i) || hasMask(MaskType.Z, i) || hasMask(MaskType.W, i) || hasMask(MaskType.DASH, i)) {
				isX |= true;
			}

			result ^= getNumber().testBit(i);

		}
		return isX ? BIT_X : (result ? BIT_ONE : BIT_ZERO);
	}

	public VlogBitVector nbxor() {
		return bxor().not();
	}
	
	public boolean gte(VlogBitVector bs) {
		// Equality comes from equals, not from the converted numbers that gt compares.
		if (equals(bs) || gt(bs)) {
			return true;
		}
		
		return false;
	}
	
	public boolean gt(VlogBitVector bs) {
		final VlogBitVector thisBS = this;
		final VlogBitVector otherBS = bs;
		
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		
		// With mixed signedness both sides compare as unsigned values of their own width, so a
		// signed -1 on 4 bits counts as 15.
		if (resultSign == false && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (resultSign == false && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		
		if (thisNumber.compareTo(otherNumber) > 0) {
			return true;
		}
		
		return false;
	}
	
	public boolean lte(VlogBitVector bs) {
		if (equals(bs) || lt(bs)) {
			return true;
		}
		
		return false;
	}
	
	public boolean lt(VlogBitVector bs) {
		final VlogBitVector thisBS = this;
		final VlogBitVector otherBS = bs;
		
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		
		if (resultSign == false && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (resultSign == false && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		
		if (thisNumber.compareTo(otherNumber) < 0) {
			return true;
		}
		
		return false;
	}
	
	public VlogBitVector clog2() {
		//$clog2 is rounded to next int in all cases so this gets a double and it rounds it
		final BigInteger intermediate = 
				(hasSign() && getNumber().signum() < 0)
					? getNumber().and(getPowerOfTwoMask(getSize()))
					: getNumber();
				
		final double finalValue =
			Math.log(intermediate.doubleValue()) / Math.log(2);
		// log of 0 is negative infinity; $clog2(0) is 0
		VlogBitVector result = VlogBitVector.create(
				true, 31, 0, null, false,false,
				BigInteger.valueOf(
						finalValue <= 0 ? 0 : (long) Math.ceil(finalValue)));

		return result;
	}

	public int countBits(CONTROL_BIT bit) {
		// Negative bounds are rejected, because the bits are read by position from 0.
		if (getLeft() < 0 || getRight() < 0) {
			throw new IllegalArgumentException(getLeft() < 0 ? "Left index is negative" : "Right index is negative");
		}
		
		// A null bit passes every comparison here and yields -1.
		if (bit != CONTROL_BIT.ONE && bit != CONTROL_BIT.ZERO && bit != CONTROL_BIT.X && bit != CONTROL_BIT.Z) {
			return -1;
		}
		
		final int left = Integer.max(getLeft(), getRight());
		final int right = Integer.min(getLeft(), getRight());
		
		int result = 0;
		
		// x and z are counted as the set bits of their mask
		BigInteger value = getNumber();
		// X and Z are counted as the set bits of their own mask, so the request is turned into a
		// count of ONEs over that mask.
		if (bit == CONTROL_BIT.X || bit == CONTROL_BIT.Z) {
			BigInteger mask = null;
			if (bit == CONTROL_BIT.X) {
				mask = getMask(MaskType.X);
			} else if (bit == CONTROL_BIT.Z) {
				mask = getMask(MaskType.Z);
			}
			
			bit = CONTROL_BIT.ONE;
			
			if (mask == null) {
				return 0;
			}
			
			value = mask;
		}
		
		for (int i = left; i >= right; i--) {
			// The ternary binds looser than ^, so this adds 1 exactly when the bit at i equals the
			// requested value: a clear bit counts for ZERO, a set bit for ONE.
			result += (value.testBit(i)) ^ (bit == CONTROL_BIT.ONE) ? 0 : 1;
		}
		
		return result;
	}
	
	@Override
	public DVTNumber updateSelects(DVTNumber updateValue, ListContainer<XComputedSelect> computedSelects) {
		// The packed layout is computed on first use and kept in the field.
		if (packed == null) {
			packed = getIntPair(getSize() - 1, 0);
		}
		if (packed == null || packed.length == 0) {
			return this;
		}
		
		if (computedSelects == null || computedSelects.isEmpty()) {
			return this;
		}
		
		int index = 0;
		
		int[] arrayDimensions = getArrayDimensions();
		int size = getSize();
		int[] finalSelect = new int[] { 0, getSize() - 1 };
		boolean isString = isString();
		int ignoreBitsLeft = 0;
		int ignoreBitsRight = 0;
		
		for (XComputedSelect select : computedSelects) {
			// Dimensions are read in pairs, one pair per select, so a select with no matching
			// dimension leaves the value unchanged.
			if (index + 1 >= arrayDimensions.length) {
				return this;
			}
			
			int thisDimension0 = arrayDimensions[index];
			int thisDimension1 = arrayDimensions[index + 1];
			// Bits per element of this dimension; for example, 32 bits declared [3:0] give 32 / 4
			// = 8.
			size = size / (Math.abs(thisDimension0 - thisDimension1) + 1);
			if (isString) {
				size *= 8;
			}
			
			DVTNumber select0Number = select.computedValues[0].getDVTNumber();
			DVTNumber select1Number = (select.computedValues.length == 2 ? select.computedValues[1].getDVTNumber() : select0Number);
			
			// Only an UNKNOWN index poisons the whole value. Other non-definite indices leave it
			// unchanged.
			if (select0Number.isAmbiguous() || select1Number.isAmbiguous()) {
				// an unknown select makes the whole value unknown
				if (select0Number.isUnknown() || select1Number.isUnknown()) {
					return copy(this, createMaskOfType(MaskType.UNKNOWN, getSize()));
				}
				return this;
			}
			
			int select0IntValue = select0Number.intValue();
			int select1IntValue = (select.computedValues.length == 2 ? select1Number.intValue() : select0IntValue);
			
			// An indexed part select becomes a plain range ordered like the declaration; for
			// example, base 4 with width 3 is 6 down to 4 for +: and 4 down to 2 for -:.
			if (select.isPlusIndexPartSelect || select.isMinusIndexPartSelect) {
				if (select1IntValue <= 0) {
					return this;
				}
				
				int maxSelect = 0;
				int minSelect = 0;
				if (select.isPlusIndexPartSelect) {
					maxSelect = select0IntValue + select1IntValue - 1;
					minSelect = select0IntValue;
				} else if (select.isMinusIndexPartSelect) {
					maxSelect = select0IntValue;
					minSelect = select0IntValue - select1IntValue + 1;
				}
				
				if (thisDimension0 > thisDimension1) {
					select0IntValue = maxSelect;
					select1IntValue = minSelect;
				} else {
					select0IntValue = minSelect;
					select1IntValue = maxSelect;
				}
			}
			
			// The part of a select that falls outside the declared range is clamped, and the
			// cut-off elements are counted as bits of the written value to drop. A select lying
			// wholly on the far side leaves the value unchanged.
			if (thisDimension0 < thisDimension1) {
				if (select0IntValue < thisDimension0) {
					ignoreBitsLeft += (thisDimension0 - select0IntValue) * getElementSize();
					
					select0IntValue = thisDimension0;
				} else if (select0IntValue > thisDimension1) {
					return this;
				}
				
				if (select1IntValue > thisDimension1) {
					ignoreBitsRight += (select1IntValue - thisDimension1) * getElementSize();
					
					select1IntValue = thisDimension1;
				}
				
			} else {
				if (select0IntValue > thisDimension0) {
					ignoreBitsLeft += (select0IntValue - thisDimension0) * getElementSize();
					
					select0IntValue = thisDimension0;
				}
				
				if (select1IntValue < thisDimension1) {
					ignoreBitsRight += (thisDimension1 - select1IntValue) * getElementSize();
					
					select1IntValue = thisDimension1;
				} else if (select1IntValue > thisDimension0) {
					return this;
				}
			}
			
			int thisSelectSize = Math.abs(select0IntValue - select1IntValue) + 1; 

			finalSelect[1] -= (size * Math.abs(thisDimension0 - select0IntValue));
			// Example: for dimensions [3,0] on 32 bits, each element is 8 bits, and selecting
			// element 2 gives msb 31 - 8*1 = 23 and lsb 23 - 8 + 1 = 16.
			finalSelect[0] = (thisSelectSize == 1 && size == 1) ? finalSelect[1] : finalSelect[1] - (size * thisSelectSize) + 1;
			
			index += 2;
		}
		
		return updateSlice(
					finalSelect[0], 
					finalSelect[1], 
					(VlogBitVector) updateValue, 
					ignoreBitsLeft,
					ignoreBitsRight);
	}
	
	public DVTNumber substring(IELParamValue[] args, IHidEvaluationGuardian guardian) {
		return this;
	}

	/**
	 * Inclusive update of a slice
	 * 
	 * @param lsb lowest bit of the slice
	 * @param msb highest bit of the slice
	 * @param updated the value written into the slice
	 * @param ignoreBitsMsb How many bits to ignore from MSB of updated
	 * @param ignoreBitsLsb How many bits should be removed from LSB in the updated number before update
	 */
	public VlogBitVector updateSlice(int lsb, int msb, VlogBitVector updated, int ignoreBitsMsb, int ignoreBitsLsb) {
		return updateSlice(lsb, msb, updated, ignoreBitsMsb, ignoreBitsLsb, false);
	}
	
	/**
	 * Inclusive update of a slice
	 * 
	 * @param lsb lowest bit of the slice
	 * @param msb highest bit of the slice
	 * @param updated the value written into the slice
	 * @param ignoreBitsMsb How many bits to ignore from MSB of updated
	 * @param ignoreBitsLsb How many bits should be removed from LSB in the updated number before update
	 * @param isDoNotClear If true, the slice is not cleared first and the bits of updated are OR-ed into it
	 */
	public VlogBitVector updateSlice(int lsb, int msb, VlogBitVector updated, int ignoreBitsMsb, int ignoreBitsLsb, boolean isDoNotClear) {
		// The signed value is turned into its unsigned form first, so shifting and masking act on
		// a plain bit pattern.
		updated = updated.hasSign() ? updated.signedToUnsigned() : updated;
		BigInteger sliceNumber = updated.getNumber();
		BigInteger thisNumber = getNumber();
		
		// The number and every mask share one cache, so the slice-clearing mask for this lsb/msb
		// is built only once.
		BigInteger[] sliceClearCache = new BigInteger[1];

		if (ignoreBitsLsb > 0) {
			sliceNumber = sliceNumber.shiftRight(ignoreBitsLsb);
		}
		
		BigInteger ignoreBitsMsbMask = null;
		if (ignoreBitsMsb > 0) {
			// The LSB bits are already shifted out, so the MSB mask sits just above the remaining
			// meaningful bits. Example: 8 bits with 2 ignored at the LSB and 1 at the MSB puts the
			// mask at bit 8 - 1 - 2 = 5.
			ignoreBitsMsbMask = getPowerOfTwoMask(ignoreBitsMsb).shiftLeft(updated.getSize() - ignoreBitsMsb - ignoreBitsLsb);
			sliceNumber = sliceNumber.andNot(ignoreBitsMsbMask);
		}

		// isDoNotClear affects only the number; mask bits inside the slice are still cleared and
		// replaced below.
		thisNumber = (isDoNotClear ? thisNumber : sliceClear(lsb, msb, thisNumber, sliceClearCache));
		sliceNumber = sliceNumber.shiftLeft(lsb);
		thisNumber = (sliceNumber.signum() == 0 ? thisNumber : thisNumber.or(sliceNumber));

		EnumMap<MaskType, BigInteger> masks = getMasks();
		EnumMap<MaskType, BigInteger> updateMasks = updated.getMasks();
		if (masks == null && updateMasks == null) {
			return copy(this, thisNumber, null);
		}
		
		EnumMap<MaskType, BigInteger> resultMasks = new EnumMap<>(MaskType.class);
		for (MaskType maskType : MaskType.values()) {
			BigInteger sliceMask = updated.getMask(maskType);
			BigInteger thisMask = getMask(maskType);
			BigInteger resultMaskNumber;
			
			if (sliceMask == null && thisMask == null) {
				continue;
			} else {
				// If the written value has no mask of this type, its bits in the slice are known,
				// so this vector's mask is cleared there.
				if (sliceMask == null) {
						resultMaskNumber = sliceClear(lsb, msb, thisMask, sliceClearCache);
				} else {
					BigInteger sliceMaskNumber = sliceMask;
					if (ignoreBitsLsb > 0) {
						sliceMaskNumber = sliceMaskNumber.shiftRight(ignoreBitsLsb);
					}
					if (ignoreBitsMsb > 0) {
						sliceMaskNumber = sliceMaskNumber.andNot(ignoreBitsMsbMask);
					}
					
					sliceMaskNumber = sliceMaskNumber.shiftLeft(lsb);
					
					if (thisMask == null) {
						resultMaskNumber = sliceMaskNumber;
					} else {
						resultMaskNumber = sliceClear(lsb, msb, thisMask, sliceClearCache);
						resultMaskNumber = resultMaskNumber.or(sliceMaskNumber);
					}
				}
			}
			
			
			if (! BigInteger.ZERO.equals(resultMaskNumber)) {
				resultMasks.put(maskType, resultMaskNumber);
			}
		}
		
		if (resultMasks.isEmpty()) {
			resultMasks = null;
		}
		
		// The result keeps this vector's range, sign and packed layout; only the number and the
		// masks change.
		return VlogBitVector.create(sign, getLeft(), getRight(), packed, is4State, isString(), isUnion(), false, getMemberInfoByName(), resultMasks, thisNumber);
		
	}
	
	/**
	 * A zero number comes back as it is and does not fill the cache.
	 */
	private BigInteger sliceClear(int lsb, int msb, BigInteger number, BigInteger[] cache) {
		if (number.signum() == 0) {
			return number;
		}
		
		BigInteger sliceClear = null;
		if (cache[0] == null) {
			sliceClear = getPowerOfTwoMask(msb - lsb + 1).shiftLeft(lsb);
		} else {
			sliceClear = cache[0];
		}
		
		cache[0] = sliceClear;
		number = number.andNot(sliceClear);
		return number;
	}
	
	protected boolean isOutOfRangeSelect(int i, int[] dimension) {
		// Handles both ascending and descending declarations, with inclusive bounds; for [7:0], 8
		// is out of range, and for [0:7], -1 is.
		boolean increasing = dimension[0] <= dimension[1];
		
		return (increasing && (i < dimension[0] || i > dimension[1]))
				|| (!increasing && (i > dimension[0] || i < dimension[1]));
	}
}
