package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalPartSelectIndexException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.ReversedPartSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;

/**
 * Values are held as a BigInteger plus optional X/Z masks. The first left/right pair in packed
 * describes the outermost dimension, and any later pairs describe the inner ones.
 */
public class VlogBitVector extends DVTNumber implements IDVTRangeSelectable
{
	private static final BigInteger[] TWO_POW;

	public static final VlogBitVector ZERO;

	/**
	 * Character returned for an empty string select.
	 */
	public static final VlogBitVector EMPTY_STRING_CHARACTER;

	/**
	 * Character returned for an unknown string select.
	 */
	public static final VlogBitVector UNKNOWN_STRING_CHARACTER;

	/**
	 * indicates whether this vector contains 4-state(X and Z) values or not
	 */
	protected final boolean is4State;
	protected final boolean sign;

	/**
	 * packed dimensions, as left/right index pairs
	 */
	protected int[] packed;

	private BigInteger number;

	/**
	 * Returns null instead of throwing when the bits cannot be expressed as whole elements of the
	 * first dimension. That happens if the span leaves the vector, if there are fewer than two
	 * dimensions, or if the run passes the last index.
	 */
	@Override
	public DVTNumber getBitSelect(int startPos, int size)
	{
		final int myBitSize = getSize();
		// check if someone is selecting outside of the left/right sides
		if (startPos < 0 || startPos + size - 1 >= myBitSize)
		{
			return null;
		}

		final int[] myPacked = getPacked();
		// we need at least 2 dimensions
		if (myPacked.length < 2)
		{
			return null;
		}

		final int elementSize = getElementSize();

		// increasing
		final boolean isIncreasing = myPacked[0] < myPacked[1];
		int counter = 0;
		// Walks the first dimension one element (elementSize bits) at a time. counter is the bit
		// offset of element nr from the left end.
		for (int nr = 0; nr <= getArraySize(); nr++)
		{
			if (counter > startPos)
			{
				return null;
			}
			// If startPos starts on an element boundary, size/elementSize whole elements are
			// selected, or a single index when size is 1. For example, elementSize 8, startPos 16
			// and size 16 on packed [0:3] give indexes 2 to 3.
			if (counter == startPos)
			{
				int lhSelect = isIncreasing ? myPacked[0] + nr : myPacked[0] - nr;
				int rhSelect = size == 1 ? lhSelect : //
						isIncreasing ? lhSelect + size / elementSize - 1 //
								: lhSelect - size / elementSize + 1;
				if ((isIncreasing && rhSelect > myPacked[1]) //
						|| (!isIncreasing && rhSelect < myPacked[1]))
				{
					return null;
				}

				XComputedSelect cv = new XComputedSelect(null,
						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, //
								BigInteger.valueOf(lhSelect))),
						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, //
								BigInteger.valueOf(rhSelect))));

				VlogBitVector rangeSelect = (VlogBitVector) getRangeSelect(cv, false, LanguageKind.VHDL);
				return rangeSelect;
			}
			// startPos falls inside element nr. That element is selected and the search recurses
			// with the offset relative to its own bits.
			if (counter + elementSize > startPos)
			{
				// obtain its corresponding bit range, and call recursively
				int lhSelect = isIncreasing ? myPacked[0] + nr : myPacked[0] - nr;
				XComputedSelect cv = new XComputedSelect(null,
						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, //
								BigInteger.valueOf(lhSelect))));

				VlogBitVector rangeSelect = (VlogBitVector) getRangeSelect(cv, false, LanguageKind.VHDL);

				return rangeSelect.getBitSelect(startPos - counter, size);
			}
			// switch to next array element
			counter += elementSize;
		}

		// we reached the end of the array and still could not reach the requested index
		return null;
	}

	@Override
	public DVTNumber getRangeSelect(XComputedSelect computedSelect, boolean evaluateForSize, LanguageKind languageKind)
	{
		// A vector with no explicit dimensions is treated as one dimension [size-1:0]. This
		// assignment is stored in the field, so later calls see it too.
		if (packed == null)
		{
			packed = getIntPair(getSize() - 1, 0);
		}

		if (packed == null || packed.length == 0)
		{
			throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
		}

		IELParamValue[] numberSelects = computedSelect.computedValues;
		// $left could not be evaluated
		if (numberSelects.length == 1)
		{
			if(ELUtils.isUnsuccessfulEval(numberSelects[0]))
			{
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
			}
		}
		else if (numberSelects.length == 2)
		{
			// $left or $right could not be evaluated
			if (ELUtils.isUnsuccessfulEval(numberSelects[0]) || ELUtils.isUnsuccessfulEval(numberSelects[1]))
			{
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
			}
		}
		else
		{
			throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
		}

		final boolean isVhdl = languageKind == LanguageKind.VHDL;
		// range select on a string outside VHDL
		if (!isVhdl && numberSelects.length == 2 && isString())
		{
			throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
		}

		final int elementSize = getElementSize();

		final boolean isIndexPartSelect = computedSelect.isPlusIndexPartSelect || computedSelect.isMinusIndexPartSelect;
		// increasing
		final boolean increasing = packed[0] < packed[1];

		// non-vhdl single index select
		if (!isVhdl && numberSelects.length == 1 //
				&& numberSelects[0].isAmbiguous(true))
		{
			// unknown/empty string character
			if (numberSelects[0].isUnknown())
			{
				if (isString())
				{
					// unknown string character
					return UNKNOWN_STRING_CHARACTER;
				}
				else // unknown element select
				{
					// unknown value with size elementSize
					return create(
							false,
							elementSize - 1,
							0,
							packed.length > 2 ? Arrays.copyOfRange(packed, 2, packed.length) : null,
							is4State(),
							false,
							false,
							false,
							getMemberInfoByName(),
							createMaskOfType(MaskType.UNKNOWN, elementSize));
				}
			} // empty/unknown dimension select
			else
			{
				if (isString())
				{
					// empty string
					return EMPTY_STRING_CHARACTER;
				}
				else if (!is4State())
				{
					return create(false, elementSize - 1, 0,
							packed.length > 2 ? Arrays.copyOfRange(packed, 2, packed.length) : null,
							false, false, false, false, getMemberInfoByName(), null);
				}
				else
				{
					return create(false, elementSize - 1, 0,
							packed.length > 2 ? Arrays.copyOfRange(packed, 2, packed.length) : null,
							true, false, false, false, getMemberInfoByName(),
							createMaskOfType(MaskType.X, elementSize));
				}
			}
		}
		// two-index selects on non-VHDL
		else if (!isVhdl //
				&& numberSelects.length == 2) //
		{
			// second select is ambiguous
			if (numberSelects[1].isAmbiguous(true))
			{
				if (numberSelects[1].isUnknown())
				{
					// value x with unknown size
					return new VlogBitVector__unknownSize(sign, is4State, isString());
				}
				else // empty select[0 :-1]
				{
					throw new IllegalPartSelectIndexException(computedSelect.getSelectObject());
				}
			}
			else if (numberSelects[0].isAmbiguous(true)) // ambiguous only for the first
			{
				// An indexed part select with a known positive width still has a known result size
				// even though its base is ambiguous. The first dimension is rebuilt from packed[0]
				// with width entries. For example, packed [7:0] with width 4 gives [7:4].
				if (isIndexPartSelect && intValueNoExceptionOnUndefinedNumber(numberSelects[1]) > 0)
				{
					// returns an empty string or a single unknown character based on the lhs select
					// validity.
					if (isString())
					{
						return numberSelects[0].isUnknown() ? VlogBitVector.UNKNOWN_STRING_CHARACTER
								: VlogBitVector.EMPTY_STRING_CHARACTER;
					}
					else
					{
						int width = intValueNoExceptionOnUndefinedNumber(numberSelects[1]);
						// first dimension becomes after the part select.
						final int[] newPacked = Arrays.copyOfRange(packed, 0, packed.length);
						if (newPacked.length >= 2)
						{
							if (increasing)
							{
								newPacked[1] = packed[0] + width - 1;
							}
							else
							{
								newPacked[1] = packed[0] - width + 1;
							}
						}
						if (numberSelects[0].isUnknown())
						{
							return create(hasSign(), width * elementSize - 1, 0, newPacked, is4State(),
									false, false, false, getMemberInfoByName(),
									createMaskOfType(MaskType.UNKNOWN, width * elementSize));
						}
						else if (!is4State())
						{
							return create(false, width * elementSize - 1, 0, newPacked, false,
									false, false, false, getMemberInfoByName(), null);
						}
						else
						{
							return create(false, width * elementSize - 1, 0, newPacked, true,
									false, false, false, getMemberInfoByName(),
									createMaskOfType(MaskType.X, width * elementSize));
						}
					}
				}
				else if (numberSelects[0].isUnknown())
				{
					// value x with unknown size
					return new VlogBitVector__unknownSize(false, is4State, isString());
				}
				else
				{
					throw new IllegalPartSelectIndexException(
							computedSelect.getSelectObject());
				}
			}
		}

		int[] selects = new int[2];
		for (int i = 0; i < numberSelects.length; i++)
		{
			selects[i] = intValueNoExceptionOnUndefinedNumber(numberSelects[i]);
		}
		// in case there is only one expression used (v[0]) makes both selects the
		// unique value
		if (numberSelects.length == 1)
		{
			selects[1] = selects[0];
		}

		// handle the part select index, if needed
		if (isIndexPartSelect)
		{
			// size of part select less than 1
			if (selects[1] <= 0)
			{
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
			}
			final boolean isDecreasing = packed[0] > packed[1];
			if (computedSelect.isPlusIndexPartSelect)
			{
				if (isDecreasing)
				{
					int firstSelectValue = //
							evaluateForSize ? packed[1] : selects[0];
					selects = new int[]{
							firstSelectValue + selects[1] - 1,// left
							firstSelectValue// right
					};
				}
				else
				{
					int firstSelectValue = evaluateForSize ? packed[0] : selects[0];
					selects = new int[]{
							firstSelectValue,
							firstSelectValue + selects[1] - 1
					};
				}
			}
			else if (computedSelect.isMinusIndexPartSelect)
			{
				if (isDecreasing)
				{
					int firstSelectValue = evaluateForSize ? packed[0] : selects[0];
					selects = new int[]{
							firstSelectValue,
							firstSelectValue - selects[1] + 1
					};
				}
				else
				{
					int firstSelectValue = evaluateForSize ? packed[1] : selects[0];
					selects = new int[]{
							firstSelectValue - selects[1] + 1,
							firstSelectValue
					};
				}
			}
		}

		int[] firstDimension = getFirstDimension();
		// String indexes count characters. They are checked against the first dimension and then
		// converted to bit indexes at 8 bits per character.
		if (isString())
		{
			int nofElems = Math.abs(selects[1] - selects[0]) + 1;
			// reversed range select
			if ((increasing && selects[0] > selects[1]) //
					|| (!increasing && selects[0] < selects[1]))
			{
				if (isUnknown())
				{
					return new VlogBitVector__unknownSize(false, is4State, isString());
				}

				throw new ReversedPartSelectException(computedSelect.getSelectObject());
			}
			if (isOutOfRangeSelect(selects[0], firstDimension))
			{
				if (isVhdl)
				{
					throw new OutOfBoundsSelectException(computedSelect.getSelectObject(),
							toStringDimensions(firstDimension, isVhdl), String.valueOf(selects[0]));
				}
				else
				{
					return VlogBitVector.EMPTY_STRING_CHARACTER;
				}
			}

			if (isOutOfRangeSelect(selects[1], firstDimension))
			{
				if (isVhdl)
				{
					throw new OutOfBoundsSelectException(computedSelect.getSelectObject(),
							toStringDimensions(firstDimension, isVhdl), String.valueOf(selects[1]));
				}
				else
				{
					return VlogBitVector.EMPTY_STRING_CHARACTER;
				}
			}
			// convert character indexes to bit indexes
			if (increasing)
			{
				// Ascending example: packed [0:4] and selects [1:2] give nofElems 2, msb 8 and lsb
				// 23, which is the bit range [8:23].
				int origLow = packed[0];
				int msb = origLow + 8 * Math.abs(selects[0] - origLow);
				int lsb = msb + 8 * nofElems - 1;
				selects = new int[]{msb, lsb};
			}
			else
			{
				// Descending example: packed [4:0] and selects [2:1] give lsb 8 and msb 23, which
				// is the bit range [23:8].
				int origLow = packed[1];
				int lsb = origLow + 8 * Math.abs(selects[1] - origLow);
				int msb = lsb + 8 * nofElems - 1;
				selects = new int[]{msb, lsb};
			}
		}

		// reversed range select
		if ((increasing && selects[0] > selects[1]) //
				|| (!increasing && selects[0] < selects[1]))
		{
			if (isUnknown())
			{
				return new VlogBitVector__unknownSize(false, is4State, isString());
			}

			throw new ReversedPartSelectException(
					computedSelect.getSelectObject());
		}

		// select size
		final int selectSize = Math.abs(selects[0] - selects[1]) + 1;
		// dimension size, in case we perform select on non-string array, like [2][8]
		final int dimensionSize = isString() ? 1 : elementSize;
		// get the selected range based on the selected indexes
		{
			boolean isBitSelect = selects[0] == selects[1];
			// check for size evaluation
			if (evaluateForSize)
			{
				if (packed.length > 2)
				{
					// bit select
					if (isBitSelect)
					{
						// remove the selected dimension
						int[] newPacked = Arrays.copyOfRange(packed, 2, packed.length);
						return create(isString(), selectSize * dimensionSize - 1, 0, newPacked,
								is4State(), isString(), false, false, getMemberInfoByName(),
								getMasks());
					}
					else
					{
						int[] newPacked = Arrays.copyOfRange(packed, 0, packed.length);
						newPacked[0] = selects[0];
						newPacked[1] = selects[1];
						return create(isString(), selectSize * dimensionSize - 1, 0,
								newPacked, is4State(), false, false, false, getMemberInfoByName(),
								getMasks());
					}
				}
				else
				{
					// make a single dimensional array
					return create(isString(), selectSize - 1, 0, null, is4State(),
							false, BigInteger.ZERO);
				}
			}
			else
			{
				// how many bits does the main vector have;
				int fullSize = getSize();
				DVTNumber result = DVTNumber.UNDEFINED;
				if (isBitSelect)
				{
					final int selectValue = selects[0];
					// A single index outside the first dimension throws in VHDL. Otherwise it
					// yields one element, all X for 4-state vectors and zero for 2-state vectors.
					if (isOutOfRangeSelect(selectValue, packed))
					{
						if (isVhdl)
						{
							throw new OutOfBoundsSelectException(computedSelect.getSelectObject(),
									toStringDimensions(firstDimension, isVhdl),
									String.valueOf(selectValue));
						}
						else if (is4State)
						{
							EnumMap<MaskType, BigInteger> masks = createMaskOfType(MaskType.X, dimensionSize);
							return create(false, dimensionSize - 1, 0,
									Arrays.copyOfRange(packed, 2, packed.length),
									true,
									false,
									false,
									false,
									getMemberInfoByName(),
									masks);
						}
						else
						{
							return create(false, dimensionSize - 1, 0,
									Arrays.copyOfRange(packed, 2, packed.length),
									false,
									false,
									false,
									false,
									getMemberInfoByName(),
									null);
						}
					}

					// Bit position 0 is the rightmost bit, while an ascending range puts packed[0]
					// at the left. So offsets are mirrored through fullSize. Example: packed
					// [0:3], element 8 bits, fullSize 32 and index 1 give getRange(23, 16).
					if (increasing)
					{
						// calculate indexes from a bit select. ex: a[0] becomes a[7 : 0] which is
						// 1 elem
						int msb = (selectValue - packed[0]) * dimensionSize;
						int lsb = msb + dimensionSize - 1;
						result = getRange(
								fullSize - msb - 1,
								fullSize - lsb - 1,
								false,
								false,
								is4State(),
								false,
								getMemberInfoByName());
					}
					else
					{
						// Descending ranges map directly. Example: packed [3:0] and index 1 give
						// getRange(15, 8).
						int lsb = (selectValue - packed[1]) * dimensionSize;
						int msb = lsb + dimensionSize - 1;
						result = getRange(
								msb,
								lsb,
								false,
								false,
								is4State(),
								false,
								getMemberInfoByName());
					}

					// remove 1 dimension. Bit select.
					((VlogBitVector) result).decreaseDimensionNoNewObject();

					// Selected bits are always returned unsigned.
					return result.hasSign() ? ((VlogBitVector) result).signedToUnsigned() : result;
				}
				int lhValue = selects[0];
				int rhValue = selects[1];
				// Example, for: a[1:0][2:0][2:0]
				// if: lhValue=0, rhValue=1, increasing=true, then:
				// packed[0]{0} < lhValue{0} < rhValue{1} < packed[1]{1}) -> 'in bounds' select
				int[] newPacked = Arrays.copyOfRange(packed, 0, packed.length);
				newPacked[0] = lhValue;
				newPacked[1] = rhValue;
				// A range lying wholly outside the first dimension throws in VHDL. Otherwise it
				// yields an all-X value of the full select width.
				if ((increasing && (lhValue > packed[1] || rhValue < packed[0]))
						|| (!increasing && (lhValue < packed[1] || rhValue > packed[0])))
				{
					if (isVhdl)
					{
						throw new OutOfBoundsSelectException(
								computedSelect.getSelectObject(),
								toStringDimensions(firstDimension, isVhdl),
								String.valueOf(lhValue),
								String.valueOf(rhValue));
					}
					else
					{
						return create(isString(), selectSize * dimensionSize - 1, 0,
								newPacked,
								true, // 4 state
								isString(), // isString
								false, false,
								getMemberInfoByName(),
								createMaskOfType(MaskType.X, selectSize * dimensionSize));
					}
				}
				// get new left and right
				int newLH = increasing ? Math.max(lhValue, packed[0]) : Math.min(lhValue,
						packed[0]);
				int newRH = increasing ? Math.min(rhValue, packed[1]) : Math.max(rhValue,
						packed[1]);

				// calculate the actual selected range
				VlogBitVector rangeSelect;
				if (increasing)
				{
					int msb = (newLH - packed[0]) * dimensionSize;
					int lsb = msb + dimensionSize * (newRH - newLH + 1) - 1;
					rangeSelect = getRange(
							fullSize - msb - 1,
							fullSize - lsb - 1,
							false,
							false,
							is4State(),
							false,
							null);
				}
				else
				{
					int msb = (newRH - packed[1]) * dimensionSize;
					int lsb = msb + dimensionSize * (newLH - newRH + 1) - 1;
					rangeSelect = getRange(
							lsb,
							msb,
							false,
							false,
							is4State(),
							false,
							null);
				}
				// check if either side has got out of range values
				boolean isOutOfRangeLH = isOutOfRangeSelect(lhValue, packed);
				boolean isOutOfRangeRH = isOutOfRangeSelect(rhValue, packed);
				// A range that only partly overlaps the first dimension throws in VHDL. Otherwise
				// the full-width result starts as X (4-state) or zero (2-state), and the in-range
				// bits read above are written over it at the clamped indexes.
				if (isOutOfRangeLH || isOutOfRangeRH)
				{
					if (isVhdl)
					{
						String[] outsideValues = //
								isOutOfRangeLH && isOutOfRangeRH ? //
										new String[]{String.valueOf(lhValue), String.valueOf(rhValue)}
										: isOutOfRangeLH ? //
												new String[]{String.valueOf(lhValue)}//
												: new String[]{String.valueOf(rhValue)};
						throw new OutOfBoundsSelectException(
								computedSelect.getSelectObject(),
								toStringDimensions(firstDimension, isVhdl),
								outsideValues);
					}
					else
					{
						// 1. create a new VlogBitVector with the selected dimension, X state when
						// 4-state
						result = create(
								isString(),
								selectSize * dimensionSize - 1,
								0,
								newPacked,
								is4State,
								isString(),
								false,
								false,
								getMemberInfoByName(),
								is4State ? createMaskOfType(MaskType.X, selectSize * dimensionSize)
										: null);

						// 2. create the select of the in-range part
						VlogBitVector lhXSelect = createConstant(newLH);
						VlogBitVector rhXSelect = createConstant(newRH);
						IELParamValue[] xSelectVector = {
								ELParamValues.ParamValueNumber.of(lhXSelect),
								ELParamValues.ParamValueNumber.of(rhXSelect)
						};
						XComputedSelect computedSelect2 = new XComputedSelect(null, xSelectVector);

						// 3. update the "result" object
						result = ((IDVTRangeSelectable) result).updateSelects(rangeSelect,
								OptimizedUtils.listContainerCreate(Arrays.asList(computedSelect2), true));
						// Non-string results are made unsigned. String results are rebuilt with
						// the sign flag set.
						return (!isString()) ? (result.hasSign()) ? ((VlogBitVector) result).signedToUnsigned() : result
								: create(true, rangeSelect.getLeft(), rangeSelect.getRight(),
										rangeSelect.getArrayDimensions(),
										rangeSelect.is4State(),
										rangeSelect.isString(),
										rangeSelect.isUnion(),
										rangeSelect.hasUnknownSize(),
										rangeSelect.getMemberInfoByName(),
										rangeSelect.getMasks(),
										rangeSelect.bigIntegerValue());
					}
				}
				else
				{
					rangeSelect.setArrayDimensions(newPacked);
					return (!isString()) ? (rangeSelect.hasSign()) ? rangeSelect.signedToUnsigned()
							: rangeSelect : create(true, rangeSelect.getLeft(),
							rangeSelect.getRight(), rangeSelect.getArrayDimensions(),
							rangeSelect.is4State(), rangeSelect.isString(), rangeSelect.isUnion(),
							rangeSelect.hasUnknownSize(), rangeSelect.getMemberInfoByName(),
							rangeSelect.getMasks(), rangeSelect.bigIntegerValue());
				}
			}
		}
	}

	/**
	 * Get integer value without exceptions.
	 */
	private static int intValueNoExceptionOnUndefinedNumber(IELParamValue paramValue)
	{
		return paramValue.getDVTNumber().intValue();
	}

	public static VlogBitVector createConstant(final int constant)
	{
		return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(constant));
	}

	/**
	 * Extracts the given range; the sign of the result is given by forceSign.
	 *
	 * @return a new {@link VlogBitVector} holding the selected bits.
	 */
	protected VlogBitVector getRange(int rangeLeft,
			int rangeRight, boolean forceSign, boolean forceSignExtension, boolean is4State,
			boolean isString, Map<String, StructMemberContextInfo> membersInfoByName)
	{
		// Indexes are relative to the lower of left and right. Example: a vector [15:8] with range
		// [11:8] gives min 0, max 3 and a 4-bit result [3:0]. The result keeps the direction of
		// this vector and the packed array of this vector.
		if (getLeft() > getRight() && rangeLeft < rangeRight)
		{
			throw new IllegalArgumentException("Range of part-select is reversed!");
		}

		// shift then get and with mask
		int max = Math.max(rangeLeft, rangeRight) - Math.min(getLeft(), getRight());
		int min = Math.min(rangeLeft, rangeRight) - Math.min(getLeft(), getRight());

		// new left and right
		int resultSize = max - min + 1;
		int newleft = getLeft() > getRight() ? resultSize - 1 : 0;
		int newright = getLeft() > getRight() ? 0 : resultSize - 1;

		int maskBitLength = max - min + 1;
		BigInteger mask = getPowerOfTwoMask(maskBitLength);

		// masks
		EnumMap<MaskType, BigInteger> resultMasks = null;
		EnumMap<MaskType, BigInteger> masks = getMasks();
		if (masks != null && !masks.isEmpty())
		{
			resultMasks = new EnumMap<MaskType, BigInteger>(MaskType.class);
			int size = getSize();
			boolean hasSign = hasSign();
			// Each X/Z mask is cut the same way as the value. Masks that become zero are dropped,
			// and an empty map becomes null.
			for (Map.Entry<MaskType, BigInteger> entry : masks.entrySet())
			{
				final BigInteger currentMask = entry.getValue();
				if (currentMask != null)
				{
					BigInteger finalMaskNumber = shiftAndMask(currentMask, min, mask, maskBitLength);

					// extend the mask over the bits added beyond the original size
					if ((hasSign || forceSignExtension)
							&& resultSize > size
							&& currentMask.testBit(getLeft()))
					{
						finalMaskNumber = finalMaskNumber.or(getPowerOfTwoMask(resultSize - size)
								.shiftLeft(size));
					}
					if (BigInteger.ZERO.equals(finalMaskNumber))
					{
						continue;
					}
					resultMasks.put(entry.getKey(), finalMaskNumber);
				}
			}
			// Possible to be empty in case all masks are null or zero
			if (resultMasks.isEmpty())
			{
				resultMasks = null;
			}
		}

		BigInteger resultNumber = shiftAndMask(getNumber(), min, mask, maskBitLength);

		return create(
				forceSign, //
				newleft,
				newright,
				packed, //
				is4State,
				isString,
				isUnion(),
				false,
				membersInfoByName, //
				resultMasks,
				resultNumber);
	}

	/**
	 * A zero input is returned as ZERO.
	 */
	private static BigInteger shiftAndMask(BigInteger number, int shiftBits, BigInteger mask, int maskBitLength)
	{
		if (number.signum() == 0)
		{
			return BigInteger.ZERO;
		}
		final BigInteger result = shiftBits == 0 ? number : number.shiftRight(shiftBits);

		// A positive result that is already narrower than the mask skips the AND. Negative values
		// are always masked, which gives their two's-complement bits.
		if (result.signum() > 0 && result.bitLength() < maskBitLength - 1)
		{
			return result;
		}
		else
		{
			return result.and(mask);
		}
	}

	/**
	 * Returns a new {@link VlogBitVector} holding the given range.
	 *
	 * @return {@link VlogBitVector} object
	 */
	public VlogBitVector getRange(int left, int right)
	{
		return getRange(left, right, false, false, false, false, null);
	}

	/**
	 * Returns the range of size bits beginning at position start, counted from the left end.
	 */
	public VlogBitVector getRangeAbsolute(int start, int size)
	{
		int left = getLeft();
		int right = getRight();

		int rangeLeft;
		int rangeRight;

		if (left > right)
		{
			rangeLeft = left - start;
			rangeRight = rangeLeft - size + 1;
		}
		else
		{
			rangeLeft = start;
			rangeRight = start + size - 1;
		}

		return getRange(rangeLeft, rangeRight, false, false, false, false, null);
	}

	/**
	 * Replaces this vector's value in place, so every holder of this object sees the change.
	 */
	private final void convertInRangeNoNewObject()
	{
		this.number = convertInRange(getNumber(), this.sign, getSize());
	}

	/**
	 * Converts the given number to fit the given size and sign.
	 */
	private static BigInteger convertInRange(BigInteger originalNumber,
			boolean sign,
			int size)
	{
		BigInteger number = originalNumber;
		if (number.signum() == 0)
		{
			// was 0 -> return 0
			number = BigInteger.ZERO;
			return number;
		}
		int bitLength = number.bitLength();
		// Negative values or values wider than size are cut to the low size bits. Example: size 4
		// and -3 give 13 (1101).
		if (number.signum() < 0 || bitLength > size)
		{
			// Covers negative values or values with bitLength bigger than resultSize.
			BigInteger powerOfTwoMask = getPowerOfTwoMask(size);
			number = number.and(powerOfTwoMask);
		}

		if (number.signum() > 0 && !sign)
		{
			// nothing to change if positive and unsigned
			return number;
		}
		else if (number.testBit(size - 1) && !sign)
		{
			// clear sign bit
			// if unsigned: 101 become 01 - we take away on bit from the 3
			return number.clearBit(size - 1);
		}
		else if (number.testBit(size - 1) && sign)
		{
			// sign bit set on a signed number: subtract 2^size to get the negative value
			BigInteger powerOfTwo = getPowerOfTwo(size);
			return number.subtract(powerOfTwo);
		}

		return number;
	}

	public VlogBitVector signedToUnsigned()
	{
		return create(false, getLeft(), getRight(), packed, is4State, isString(), isUnion(),
				hasUnknownSize(), getMemberInfoByName(), copyMasks(getMasks()),
				signedToUnsigned(getNumber(), getSize()));
	}

	/**
	 * Non-negative values are returned unchanged. Negative values become their low size bits, so
	 * -1 with size 8 gives 255.
	 */
	public static final BigInteger signedToUnsigned(BigInteger originalNumber, int size)
	{
		BigInteger number = originalNumber;
		if (number.signum() >= 0)
		{
			return number;
		}
		// only negative numbers will pass from here for conversion
		return number.and(getPowerOfTwoMask(size));
	}

	public static BigInteger getPowerOfTwo(int exponent)
	{
		// Exponents of zero or below all return entry 0 of the table. The table covers exponents
		// below 1024, and larger exponents are computed by shifting.
		if (exponent <= 0)
		{
			return TWO_POW[0];
		}

		if (exponent < 1024)
		{
			return TWO_POW[exponent];
		}

		return BigInteger.ONE.shiftLeft(exponent);
	}
}
