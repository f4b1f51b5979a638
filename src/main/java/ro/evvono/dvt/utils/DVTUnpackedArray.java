/*
 * Holds the value of an unpacked array as one slot per element of its first dimension, bounded by
 * left and right in either order, with an UnpackedArrayContext that gives the element context for
 * each further dimension. values[0] is always the element at the left bound, so every index read
 * or write maps an HDL index to a storage offset through getArraySize. Slots may be null or the
 * whole array may be empty: storage is allocated lazily, and a null slot is read, printed, hashed
 * and compared as the element type's default value. Selects are read by getRangeSelect and written
 * by updateSelects and updateRangeSelect, and pack, unpack and toBitVector convert the array to
 * and from bit vectors.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalPartSelectIndexException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.ReversedPartSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class DVTUnpackedArray extends DVTNumber implements IDVTRangeSelectable {
	
	/**
	 * Describes the array type from this dimension inward; it supplies computed bounds, sizes and,
	 * through contextForElement, the context one dimension down. It stays null after the
	 * deprecated constructor, and unpack checks for that.
	 */
	private UnpackedArrayContext context;
	
	/** The array of numbers */
	private DVTNumber[] values;
	
	/**
	 * Bounds as declared; either one may be the larger, and the element count is their distance
	 * plus one.
	 */
	private int right;
	private int left;

	
	/**
	 * Creates an array without a context; the element type is not stored.
	 * @param left
	 * @param right
	 * @param elementType
	 */
	@Deprecated
	public DVTUnpackedArray(int left, int right, DVTNumber elementType) {
		this.left = left;
		this.right = right;
		// No context is stored here, so any method that reaches context fails on an array built
		// this way.
		values = new DVTNumber[0];
	}

	
	@Deprecated
	public static DVTNumber of(int[][] unpacked, DVTNumber elementType) {
		// Consumes one row of bounds per level, outermost first; the value built from the
		// remaining rows is passed as the element type argument. A null or empty table returns
		// elementType unchanged.
		if (unpacked == null || (unpacked.length == 0))
			return elementType;
		return new DVTUnpackedArray(unpacked[0][0], unpacked[0][1], of(Arrays.copyOfRange(unpacked, 1, unpacked.length), elementType));
	}

	
	/**
	 * Use this constructor if the UnpackedArrayContext is pointing to the first dimension
	 * @param left
	 * @param right
	 * @param context
	 */
	public DVTUnpackedArray(int left, int right, UnpackedArrayContext context) {
		// An empty slot array means "not yet allocated"; fillValues, updateSelects and unpack
		// later allocate getArraySize slots.
		this(left, right, context, new DVTNumber[0]);
	}
	
	public DVTUnpackedArray(int left, int right, UnpackedArrayContext context,
			DVTNumber[] array) {
		this.left = left;
		this.right = right;
		// The slot array is copied, so later slot writes on either array do not reach the other,
		// but the element objects are shared.
		values = new DVTNumber[array.length];
		System.arraycopy(array, 0, values, 0, values.length);
		this.context = context;
	}
	
	/**
	 * Builds an array shaped by the handler's computed bounds in which every slot holds one value
	 * derived from value. It returns null when value is null, when the handler is not an array
	 * context, when the bounds are not computed, or when the element is a scalar but value is an
	 * array. For nested dimensions it reuses value itself if getSameElementContext finds a
	 * matching shape, and otherwise recurses one dimension down to build the default element.
	 */
	public static DVTNumber defaultFrom(BitVectorContext handler, DVTNumber value, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		if (value == null)
			return null;
		if (!(handler instanceof UnpackedArrayContext))
			return null;
		UnpackedArrayContext context = (UnpackedArrayContext) handler;
		int[] firstDimension = context.getComputedBounds();
		if (firstDimension == null)
			return null;
		DVTUnpackedArray result = new DVTUnpackedArray(firstDimension[0], firstDimension[1], context);
		BitVectorContext elementContext = context.contextForElement(evaluator, guardian);
		if (elementContext instanceof UnpackedArrayContext) {
			if (value instanceof DVTUnpackedArray) {
				DVTNumber elementContextNumber = elementContext.getContextNumber();
				// The cast expects the context number of an array context to be a
				// DVTUnpackedArray; any other type raises ClassCastException.
				DVTNumber sameArrayValue = ((DVTUnpackedArray)elementContextNumber).getSameElementContext((DVTUnpackedArray)value, evaluator, guardian);
				if (sameArrayValue != null)
					result.fillValues(sameArrayValue);
				else {
					DVTNumber defaultFrom = defaultFrom(elementContext, value, evaluator, guardian);
					result.fillValues(defaultFrom);
				}
			} else {
				DVTNumber defaultFrom = defaultFrom(elementContext, value, evaluator, guardian);
				result.fillValues(defaultFrom);
			}
		} else {
			if (value instanceof DVTUnpackedArray)
				return null;
			// Scalar element: value is converted through the element context before it is copied
			// into each slot.
			DVTNumber transformed = elementContext.transform(value);
			result.fillValues(transformed);
		}
		return result;
	}
	
	public int getLeft() {
		return left;
	}
	
	public int getRight() {
		return right;
	}


	/**
	 * Arrays.fill puts the same object reference into every slot, so all elements start out as one
	 * shared instance.
	 */
	private void fillValues(DVTNumber value) {
		if (values.length == 0)
			values = new DVTNumber [getArraySize()];
		Arrays.fill(values, value);
	}


	/**
	 * Returns the <b>other</b> array if its context has the same array sizes and element type as the context of this dvt array, otherwise null.
	 * The values of <b>other</b> array elements are transformed to this dvt array's element context as well.
	 * 
	 */
	public DVTNumber getSameElementContext(DVTUnpackedArray other, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		if (other == null)
			return null;
		boolean hasTheSameContex = true;
		BitVectorContext thisC = context;
		BitVectorContext otherC = other.context;
		while (thisC instanceof UnpackedArrayContext && otherC instanceof UnpackedArrayContext) {
			if (((UnpackedArrayContext)thisC).getArraySize() == ((UnpackedArrayContext)otherC).getArraySize()) {
				thisC = ((UnpackedArrayContext)thisC).contextForElement(evaluator, guardian);
				otherC = ((UnpackedArrayContext)otherC).contextForElement(evaluator, guardian);
			} else {
				hasTheSameContex = false;
				break;
			}
		}
		hasTheSameContex = hasTheSameContex && thisC.getContextNumber().equals(otherC.getContextNumber());
		if (!hasTheSameContex)
			return null;
		// Uses the context one dimension down, not the innermost one reached by the loop.
		BitVectorContext elementContext = context.contextForElement(evaluator, guardian);
		DVTNumber[] values = other.getValues();
		for (int i = 0; i < values.length; i++) {
			values[i] = elementContext.transform(values[i]);
		}
		return other;
	}

	@Override
	public int getArraySize() {
		// For example, [7:0] gives 8 and [2:5] gives 4; the result is at least 1 for any bounds
		// whose difference does not overflow.
		return Math.abs(left - right) + 1;
	}
	
	@Override
	public int[] getFirstDimension() {
		return new int[]{left, right};
	}

	@Override
	public int getElementSize(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return context.getElementSize(evaluator, guardian);
	}
	
	public int getBaseElementSize() {
		return context.getBaseElementSize();
	}

	@Override
	public int getSize() {
		if (this.values.length == 0)
			return this.context.getSize();
		for (DVTNumber value : values) {
			if (!isUndefined(value))
				return (value.getSize() * this.values.length);
		}
		return (this.context.getElementSize() * this.values.length);
	}

	
	/**
	 * Returns the element type's prototype number taken from the context, or UNDEFINED when there
	 * is no element context.
	 */
	public DVTNumber decreaseDimension(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		BitVectorContext contextForElement = context.contextForElement(evaluator, guardian);
		return contextForElement != null ? 
				contextForElement.getContextNumber() : UNDEFINED;
	}

	/**
	 * The first argument picks a dimension counting from 1; it defaults to 1, and values of 1 or
	 * less select the first dimension. Each step past 1 moves one context inward, and reaching a
	 * non-array context gives UNDEFINED_VALUE. The answers come from the context's computed
	 * bounds, not from the left and right fields. Example: for [7:0][3:1], LOW with argument 2
	 * steps once to bounds {3,1} and returns 1. Attribute names are matched case-insensitively,
	 * and unknown names give UNDEFINED_VALUE.
	 */
	public IELParamValue getAttribute(String attributeName,
			List<DVTNumber> arguments, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		int argumentValue = arguments != null && !arguments.isEmpty() ? arguments.get(0).intValue() : 1;
		BitVectorContext contextForElement = this.context;
		while (argumentValue > 1) {
			contextForElement = ((UnpackedArrayContext) contextForElement).contextForElement(evaluator, guardian);
			if (!(contextForElement instanceof UnpackedArrayContext))
				return ELParamValues.ParamValueNumber.UNDEFINED_VALUE;
			argumentValue--;
		}
		UnpackedArrayContext arrayContext = (UnpackedArrayContext) contextForElement;
		int[] computedBounds = arrayContext.getComputedBounds();
		if ("LENGTH".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(arrayContext.getArraySize())));
		} else if ("LEFT".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(computedBounds[0])));
		} else if ("RIGHT".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(computedBounds[1])));
		} else if ("HIGH".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(Math.max(computedBounds[0], computedBounds[1]))));
		} else if ("LOW".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(Math.min(computedBounds[0], computedBounds[1]))));
		} else if ("RANGE".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, arrayContext.getArraySize(), 0, computedBounds, false));
		}
		return ELParamValues.ParamValueNumber.UNDEFINED_VALUE;
	}

	/**
	 * Returns the live slot array, not a copy; getSameElementContext and updateRangeSelect read
	 * and change it directly.
	 */
	public DVTNumber[] getValues() {
		return values;
	}
	
	@Override
	public boolean isEmpty() {
		// True only when storage is not yet allocated; the HDL element count from getArraySize is
		// never zero.
		if (values == null || values.length == 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public DVTNumber updateSelects(DVTNumber updateValue, ListContainer<XComputedSelect> computedSelects) {
		if (values.length == 0)
			values = new DVTNumber [getArraySize()];
		if (computedSelects != null && !computedSelects.isEmpty()) {
			XComputedSelect firstSelect = computedSelects.get(0);
			if (computedSelects.size() > 1) {
				// This read uses Verilog rules, so out-of-range or ambiguous indices give defaults
				// instead of exceptions. It also calls getElementAtIndex with update set, so a
				// null slot receives the default object that the nested update then changes.
				DVTNumber rangeSelect = this.getRangeSelect(firstSelect, false, LanguageKind.VLOG);
				// If the selected part cannot take nested selects, the update is dropped and the
				// array is returned unchanged.
				if(!(rangeSelect instanceof IDVTRangeSelectable))
					return this;
				DVTNumber updated = ((IDVTRangeSelectable)rangeSelect).updateSelects(updateValue, OptimizedUtils.listContainerCreate(OptimizedUtils.asList(computedSelects, false).subList(1, computedSelects.size()), true));
				this.updateRangeSelect(firstSelect, updated, firstSelect.computedValues);
			} else {
				this.updateRangeSelect(firstSelect, updateValue, firstSelect.computedValues);
			}
			return this;
		}
		return updateValue;
	}

	/**
	 * Writes one element or copies a sub-array into a span. It accepts only one or two select
	 * values and does nothing on empty storage. Index part selects are turned into a span ordered
	 * like the declaration: on [7:0], a base of 4 with +: 3 gives min 4 and max 6, so the span is
	 * {6,4}.
	 */
	private void updateRangeSelect(XComputedSelect computedSelect, DVTNumber value, IELParamValue... selectValues) {
		if (selectValues.length <= 0 || selectValues.length > 2) {
			return;
		}
		if (values.length == 0)
			return;
		
		int[] selects = new int[selectValues.length];
		for (int i = 0; i < selectValues.length; i++) {
			selects[i] = selectValues[i].intValue();
		}
		
		if (computedSelect.isPlusIndexPartSelect || computedSelect.isMinusIndexPartSelect) {
			// A zero or negative width makes the write a no-op.
			if (selects[1] <= 0) {
				return;
			}
			int maxSelect = 0;
			int minSelect = 0;
			if (computedSelect.isPlusIndexPartSelect) {
				maxSelect = selects[0] + selects[1] - 1;
				minSelect = selects[0];
			} else if (computedSelect.isMinusIndexPartSelect) {
				maxSelect = selects[0];
				minSelect = selects[0] - selects[1] + 1;
			}
			if (left > right)
				selects = new int[]{maxSelect, minSelect};
			else
				selects = new int[]{minSelect, maxSelect};
		}
		int arraySize = getArraySize();

		// Maps an index to an offset as getRangeSelect does: on [7:0] (size 8), index 5 goes to
		// 8-1-(5-0) = 2. Indices outside the bounds are ignored.
		if (selects.length == 1 || (selects[0] == selects[1])) {			
			int selectIndex = selects[0];
			
			if (!inAbsoluteRange(selectIndex, left, right)) {
				return;
			}
			if (inRange(selectIndex, left, right)) {
				values[selectIndex - left] = value;
			}
			else {
				values[arraySize - 1 - (selectIndex - right)] = value;
			}
		} else {
			int lhValue = selects[0];
			int rhValue = selects[1];
			// A span can only be filled from an array value; anything else is ignored.
			if (!(value instanceof DVTUnpackedArray))
				return;
			try {
				DVTUnpackedArray updateArray = (DVTUnpackedArray) value;
				if (lhValue < rhValue) {
					if (inRange(lhValue, left, right) && inRange(rhValue, left, right)) {
						// The copy length is the source array's element count, not the width of
						// the span.
						System.arraycopy(updateArray.values, 0, values, lhValue - left, updateArray.getArraySize());
					}
				}
				else if (lhValue > rhValue) {
					if (inRange(lhValue, right, left) && inRange(rhValue, right, left)) {
						// The offset of lhValue on a descending array: on [7:0], writing [5:3]
						// starts at 8-|5-0+1| = 2, which is where index 5 maps.
						System.arraycopy(updateArray.values, 0, values, arraySize - Math.abs(lhValue - right + 1), updateArray.getArraySize());
					}
				}
			} catch (IndexOutOfBoundsException e) {
			}

		}
	}

	@Override
	public DVTNumber getBitSelect(int startPos, int size) {
		int myBitSize = this.getSize();
		
		if (startPos < 0 || ((startPos + size - 1) >= myBitSize) || (size > this.getElementSize(null, null))) {
			return null;
		}
		
		int partialBitSize = 0;
		for (DVTNumber number : values) {
			if (number == null)
				number = getAmbiguousSingleSelectDefaultValue();
			if (partialBitSize == startPos) {
				if (size == number.getSize())
					return number;
				else 
					return number.getBitSelect(0, size);
			} else if (partialBitSize > startPos) {
				// startPos fell before this element but was not inside the previous one, which
				// happens when element widths differ.
				return null;
			}
			else if (partialBitSize + number.getSize() > startPos) {
				return number.getBitSelect(startPos - partialBitSize, size);
			}
			partialBitSize += number.getSize();
		}
		return null;
	}
	
	@Override
	public DVTNumber getRangeSelect(XComputedSelect computedSelect, boolean evaluateForSize, LanguageKind languageKind) {
		IELParamValue[] numberSelects = computedSelect.computedValues;
		
		if (numberSelects.length == 1) {
			if (ELUtils.isUnsuccessfulEval(numberSelects[0]))
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
		} else {
			if (numberSelects.length != 2) {
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
			} else if (ELUtils.isUnsuccessfulEval(numberSelects[0]) || ELUtils.isUnsuccessfulEval(numberSelects[1])) {
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());

			}
		}
		
		int[] selects = new int[numberSelects.length];
		boolean isIndexPartSelect = computedSelect.isPlusIndexPartSelect || computedSelect.isMinusIndexPartSelect;
		boolean isVhdl = languageKind == LanguageKind.VHDL;
		for (int i = 0; i < numberSelects.length; i++) {
			if (!isVhdl) {
				if (numberSelects[i].isAmbiguous()) {
					if (numberSelects.length == 1) {
						return getAmbiguousSingleSelectDefaultValue();
					} else {
						if (isIndexPartSelect && i == 0) {
							if (!numberSelects[1].isAmbiguous() && numberSelects[1].intValue() > 0) {
								int width = numberSelects[1].intValue();
								return getDefaultValueSubArray(left, (left > right) ? left - width + 1 : left + width - 1);
							}
						}
						throw new IllegalPartSelectIndexException(computedSelect.getSelectObject());
					}
				}
			}
			selects[i] = numberSelects[i].intValue();
		}
		
		// Equal bounds count as not increasing.
		boolean increasing = right > left;		
		
		// Turns a base and width into an ordered span. On [7:0], a[2+:3] becomes {4,2}; on [0:7],
		// a[5-:3] becomes {3,5}. When only the size is needed, the array's own bound replaces the
		// base so that an unevaluated base still gives the right width.
		if (isIndexPartSelect) {
			if (selects[1] <= 0) {
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
			}
			
			if (computedSelect.isPlusIndexPartSelect) {
				if (!increasing) {
					int firstSelectValue = evaluateForSize ? right : selects[0];
					selects = new int[]{firstSelectValue + selects[1] - 1, firstSelectValue};
				} else {
					int firstSelectValue = evaluateForSize ? left : selects[0];
					selects = new int[]{firstSelectValue, firstSelectValue + selects[1] - 1};
				}
			} else if (computedSelect.isMinusIndexPartSelect) {
				if (!increasing) {
					int firstSelectValue = evaluateForSize ? left : selects[0];
					selects = new int[]{firstSelectValue, firstSelectValue - selects[1] + 1};
				} else {
					int firstSelectValue = evaluateForSize ? right : selects[0];
					selects = new int[]{firstSelectValue - selects[1] + 1, firstSelectValue};
				}
			}
		}
		
		int arraySize = getArraySize();

		if (selects.length == 1 || (selects[0] == selects[1])) {
			// For size evaluation the element type's prototype is enough; no slot is read.
			if (evaluateForSize)
				return decreaseDimension(null, null);
			int selectIndex = selects[0];
			if (!inAbsoluteRange(selectIndex, left, right)) {
				if (isVhdl)
					throw new OutOfBoundsSelectException(computedSelect.getSelectObject(), toStringDimensions(new int[] {left, right}, isVhdl), String.valueOf(selectIndex));
				else 
					return getAmbiguousSingleSelectDefaultValue();
			}
			
			// Maps the index to storage so that values[0] is the left bound: on [7:0], index 5
			// gives 2; on [2:5], index 3 gives 1. Unallocated storage lands in the size-mismatch
			// exception below.
			int finalSelectIndex = (left < right) ? selectIndex - left : arraySize - 1 - (selectIndex - right);
			if (finalSelectIndex < 0 || finalSelectIndex >= values.length)
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject(), "Unpacked array size mismatch!");
			// When the element is actually read, a null slot is filled with its default so that
			// later nested writes persist.
			return getElementAtIndex(finalSelectIndex, !evaluateForSize);
		} else {
			// A range whose direction is opposite to the declaration's is rejected in every
			// language.
			if (((increasing && (selects[0] > selects[1])) || (!increasing && (selects[0] < selects[1]))))
				throw new ReversedPartSelectException(computedSelect.getSelectObject());
			
			int lhValue = selects[0];
			int rhValue = selects[1];
			// The range lies wholly outside the bounds: VHDL throws, others get an all-default
			// array with the requested bounds.
			if ((increasing && (lhValue > right || rhValue < left)) || (!increasing && (lhValue < right || rhValue > left))) {
				if (isVhdl)
					throw new OutOfBoundsSelectException(computedSelect.getSelectObject(), toStringDimensions(new int[] {left, right}, isVhdl),
							String.valueOf(lhValue), String.valueOf(rhValue));
				return getDefaultValueSubArray(lhValue, rhValue);
			}
			
			// Clamps the range to the declared bounds and then converts it to storage offsets. On
			// [7:0], a[9:4] clamps to 7 and 4, giving offsets 0 to 3. The slice built by subArray
			// takes those offsets as its bounds, here [0:3].
			int newLH = increasing ? Math.max(lhValue, left) : Math.min(lhValue, left);
			int newRH = increasing ? Math.min(rhValue, right) : Math.max(rhValue, right);
			
			DVTUnpackedArray rangeSelect = increasing ?
					subArray(newLH - left, newRH - left, evaluateForSize): 
					subArray(arraySize - 1 - (newLH - right), arraySize - 1 - (newRH - right), evaluateForSize);
			
			boolean isOutOfRangeLH =
					(lhValue < rhValue && !inRange(lhValue, left, right)) ||
					(lhValue > rhValue && !inRange(lhValue, right, left));
			
			boolean isOutOfRangeRH =
					(lhValue < rhValue && !inRange(rhValue, left, right)) ||
					(lhValue > rhValue && !inRange(rhValue, right, left));
			
			if (!isOutOfRangeLH && !isOutOfRangeRH)
				return rangeSelect;
			if (isVhdl) {
				String[] outsideValues;
				if (isOutOfRangeLH && isOutOfRangeRH) {
					outsideValues = new String[] {String.valueOf(lhValue), String.valueOf(rhValue)};
				} else if (isOutOfRangeLH) {
					outsideValues = new String[] {String.valueOf(lhValue)};
				} else {
					outsideValues = new String[] {String.valueOf(rhValue)};
				}
				throw new OutOfBoundsSelectException(computedSelect.getSelectObject(), toStringDimensions(new int[] {left, right}, isVhdl),
						outsideValues);
			} else {
				// A partly outside range outside VHDL yields a default array spanning the full
				// request, with the clamped slice copied in. Continuing a[9:4] on [7:0]: the
				// result is [9:4] with 6 slots, and the slice is written at (7,4). In
				// updateRangeSelect that starts at offset 6-|7-4+1| = 2, filling slots 2 to 5.
				DVTUnpackedArray result = (DVTUnpackedArray)getDefaultValueSubArray(lhValue, rhValue);
				if (isUndefined(result))
					return UNDEFINED;
				// For index part selects the span is passed again as base and width, so
				// updateRangeSelect rebuilds it: the lower end for +: and the upper end for -:.
				int selectFirst = computedSelect.isPlusIndexPartSelect ? Math.min(newLH, newRH) : (computedSelect.isMinusIndexPartSelect ? Math.max(newLH, newRH) : newLH);
				int selectSecond = isIndexPartSelect ? Math.abs(newLH - newRH) + 1 : newRH;
				result.updateRangeSelect(computedSelect, rangeSelect, 
						ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant(selectFirst)),
						ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant(selectSecond)));
				return result;
			}
		}
	}
	
	/**
	 * index must be a storage offset from 0 to values.length-1; there is no bounds check. A null
	 * slot produces the element default, which is kept in the slot only when update is true.
	 */
	public DVTNumber getElementAtIndex(int index, boolean update) {
		DVTNumber result = values[index];
		if (result != null)
			return result;
		result = getAmbiguousSingleSelectDefaultValue();
		if (update)
			values[index] = result;
		return result;
	}
	
	/**
	 * @return a default DVTUnpackedArray based on the context of this array, with the bounds specified through the parameters
	 */
	private DVTNumber getDefaultValueSubArray(int overrideLeft, int overrideRight) {
		// The slot count is capped at this limit while the requested bounds are kept, so
		// getArraySize can exceed the length of the slot array. All slots start null and are read
		// as defaults.
		int size = Math.abs(overrideLeft - overrideRight) + 1;
		if (size > 8388607)
			size = 8388607;
		DVTNumber[] newValues = new DVTNumber[size];
		return new DVTUnpackedArray(overrideLeft, overrideRight, context.newFirstDimension(overrideLeft, overrideRight), newValues);
	}
	
	private DVTNumber getAmbiguousSingleSelectDefaultValue() {
		return decreaseDimension(null, null).getDefaultValue(false);
	}
	
	/**
	 * i and j are inclusive storage offsets that also become the slice's bounds. For size
	 * evaluation, or when storage is empty, the full slot array is passed on. When copyOfRange
	 * reports offsets out of range, the result falls back to the full slot array.
	 */
	private DVTUnpackedArray subArray(int i, int j, boolean evaluateForSize) {
		try {
			DVTNumber[] array = !evaluateForSize && values.length > 0 ? 
					Arrays.copyOfRange(values, i, j+1) : values;
			return new DVTUnpackedArray(i, j, context.newFirstDimension(i, j), array);
		} catch (IndexOutOfBoundsException e) {
			return new DVTUnpackedArray(i, j, context.newFirstDimension(i, j), values);
		}
	}


	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DVTUnpackedArray))
			return false;
		DVTUnpackedArray otherArray = (DVTUnpackedArray) obj;
		if (values == otherArray.values) 
			return true;
        int length = values.length;
		if (otherArray.values.length != length)
			return false;
		DVTNumber singleSelectValue = null;
        for (int i = 0; i < length; i++) {
        	Object o1 = values[i];
        	Object o2 = otherArray.values[i];
        	if (o1 == null && o2 == null)
        		continue;
        	if (o1 == null) {
        		if (singleSelectValue == null)
        			singleSelectValue = getAmbiguousSingleSelectDefaultValue();
        		o1 = singleSelectValue;
        	}
        	if (o2 == null) {
        		if (singleSelectValue == null)
        			singleSelectValue = getAmbiguousSingleSelectDefaultValue();
        		o2 = singleSelectValue;

        	}
        	if (!o1.equals(o2))
        		return false;
        }
        return true;
	}

	@Override
	public boolean internalEquals(Object obj) {
		if (!(obj instanceof DVTUnpackedArray))
			return false;
		DVTUnpackedArray otherArray = (DVTUnpackedArray) obj;
		if (values == otherArray.values) 
			return true;
        int length = values.length;
		if (otherArray.values.length != length)
			return false;
        for (int i = 0; i < length; i++) {
        	DVTNumber o1 = values[i];
        	DVTNumber o2 = otherArray.values[i];
        	if (o1 == null || o2 == null)
        		return false;
        	if (!o1.internalEquals(o2))
        		return false;
        }
        return true;
	}
	
	@Override
	public int hashCode() {
		int result = 1;
		DVTNumber singleSelectValue = null;
		for (Object element : values) {
			if (element == null) {
				if (singleSelectValue == null)
					singleSelectValue = getAmbiguousSingleSelectDefaultValue();
				element = singleSelectValue;
			}
			result = 31 * result + (element == null ? 0 : element.hashCode());
		}
		return result;
	}
	
	
	@Override
	public String toString() {
		return toString(10, false, false);
	}


	@Override
	public double doubleValue() {
		// An array has no scalar value, so its numeric views are fixed at zero.
		return 0;
	}


	@Override
	public BigInteger bigIntegerValue() {
		return BigInteger.ZERO;
	}


	@Override
	public DVTNumber from(DVTNumber number, boolean isCast) {
		if (isCast && number instanceof VlogBitVector)
			return unpack(this, number);
		if (isCast && number instanceof DVTUnpackedStruct)
			return unpack(this, pack(number));
		if (number instanceof DVTUnpackedArray) {
			if (isCast)
				return unpack(this, pack(number));
			if ((number instanceof DVTUnpackedArray) && (((DVTUnpackedArray)number).getArraySize() == this.getArraySize()))
				return (new DVTUnpackedArray(getLeft(), getRight(), getContext(), ((DVTUnpackedArray)number).getValues()));
		}
		return UNDEFINED;
	}

	
	@Override
	public String toString(int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		StringBuilder sb = new StringBuilder("[");
		String singleSelectValueText = null;
		for (int i = 0; i < values.length; i++) {
			DVTNumber dvtNumber = values[i];
			if (dvtNumber == null) {
				if (singleSelectValueText == null) {
					DVTNumber singleSelectValue = getAmbiguousSingleSelectDefaultValue();
					singleSelectValueText = singleSelectValue.toString(radix, useCharLimit, useLowerCaseMaskType);
				}
				sb.append(singleSelectValueText).append((i == values.length - 1) ? "" : ",");
			} else {
				String string = dvtNumber.toString(radix, useCharLimit, useLowerCaseMaskType);
				sb.append(string).append((i == values.length - 1) ? "" : ",");
			}
		}
		return sb.append("]").toString();
	}

	
	@Override
	public String print(int radix, boolean stripLeadingZeroes, int width, boolean useLowerCaseMaskType, boolean structAssignPattern) {
		StringBuilder sb = new StringBuilder("[");
		String singleSelectValueText = null;
		for (int i = 0; i < values.length; i++) {
			DVTNumber dvtNumber = values[i];
			if (dvtNumber == null) {
				if (singleSelectValueText == null) {
					DVTNumber singleSelectValue = getAmbiguousSingleSelectDefaultValue();
					singleSelectValueText = singleSelectValue.print(radix, stripLeadingZeroes, width, useLowerCaseMaskType, structAssignPattern);
				}
				sb.append(singleSelectValueText).append((i == values.length - 1) ? "" : ",");
			} else {
				String string = dvtNumber.print(radix, stripLeadingZeroes, width, useLowerCaseMaskType, structAssignPattern);
				sb.append(string).append((i == values.length - 1) ? "" : ",");
			}
		}
		return sb.append("]").toString();
	}
	
	@Override
	public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		StringBuilder sb = new StringBuilder("(");
		String singleSelectValueText = null;
		BitVectorContext elementContext = context != null && context instanceof UnpackedArrayContext ? (((UnpackedArrayContext)context).contextForElement(null, null)) : null;
		for (int i = 0; i < values.length; i++) {
			DVTNumber dvtNumber = values[i];
			if (dvtNumber == null) {
				if (singleSelectValueText == null) {
					DVTNumber singleSelectValue = getAmbiguousSingleSelectDefaultValue();
					singleSelectValueText = singleSelectValue.toNiceString(elementContext, radix, useCharLimit, useLowerCaseMaskType);
				}
				sb.append(singleSelectValueText).append((i == values.length - 1) ? "" : ",");
			} else {
				sb.append(dvtNumber.toNiceString(elementContext, radix, useCharLimit, useLowerCaseMaskType)).append((i == values.length - 1) ? "" : ",");
			}
			if (useCharLimit && sb.length() > 8100)
				return sb.append("...)").toString();
		}
		return sb.append(")").toString();
	}


	@Override
	public DVTNumber getDefaultValue(boolean force4State) {
		return new DVTUnpackedArray(left, right, context, new DVTNumber[getArraySize()]);
	}
	
	public UnpackedArrayContext getContext() {
		return context;
	}

	
	@Override
	public DVTNumber getElementType() {
		return decreaseDimension(null, null);
	}
	
	public int getNofDimensions() {
		return context.getNofDimensions();
	}

	@Override
	public DVTNumber copy() {
		// The constructor copies the slot array, so the copy's slots can be replaced independently
		// while the element objects stay shared; uniqueId is kept.
		DVTUnpackedArray result = new DVTUnpackedArray(left, right, context, values);
		result.uniqueId = uniqueId;
		return result;
	}


	@Override
	protected int pack(DVTNumber[] result, int resultSize) {
		for (DVTNumber value : values) {
			if (value == null)
				value = getAmbiguousSingleSelectDefaultValue();
			if (!(value instanceof VlogBitVector)) {
				resultSize = value.pack(result, resultSize);
				if (resultSize == -1)
					return resultSize;
				continue;
			}
			DVTNumber tempResult = result[0];
			int valueSize = value.getSize();
			if (valueSize < 0) {
				result[0] = DVTNumber.UNDEFINED;
				return -1;
			}
			result[0] = DVTNumber.concatenate(tempResult, value);
			resultSize += valueSize;
		}
		return resultSize;
	}


	@Override
	protected int unpack(VlogBitVector source, int resultSize) {
		if ((left == -1 && right == -1) || context == null) {
			if (context == null || !context.isDynamicArray()) {
				return -1;
			}
			int elementSize = getElementSize(null, null);
			int sourceSize = source.getSize();
			left = 0;
			right = (sourceSize/elementSize) - 1;
			values = new DVTNumber[right - left + 1];
		}
		if (values.length == 0) {
			values = new DVTNumber[getArraySize()];
		}
		BitVectorContext contextForElement = context.contextForElement(null, null);
		if (contextForElement == null) {
			return -1;
		}
		DVTNumber elementType = contextForElement.getContextNumber();
		if (elementType instanceof VlogBitVector) {
			int valueSize = elementType.getSize();
			if (valueSize < 0) {
				return -1;
			}
			for (int i = 0; i < values.length; i++) {
				resultSize += valueSize;
				if (resultSize > source.getSize()) {
					return -1;
				}
				// Each scalar element takes the next valueSize bits: starting at offset 0 with
				// 8-bit elements, slot 0 reads bits 0 to 7 and slot 1 reads bits 8 to 15. Running
				// past the source returns -1.
				values[i] = elementType.from(source.getRangeAbsolute(resultSize - valueSize, valueSize), false);
			}
		} else {
			for (int i = 0; i < values.length; i++) {
				if (resultSize == -1)
					return resultSize;
				// Composite elements start from a fresh default and consume their own bits,
				// advancing resultSize; a -1 ends the loop on the next pass.
				values[i] = elementType.getDefaultValue(false);
				resultSize = values[i].unpack(source, resultSize);
			}
		}
		return resultSize;
	}
	
	/**
	 * Exhaustive casting of a DVTUnpackedArray to a VlogBitVector.
	 * For faster(with limitations) casting see pack.
	 */
	@Override
	public VlogBitVector toBitVector() {
		// Starts from a single zero bit. Each element shifts the accumulated value left by its own
		// width and is ORed in, so earlier slots end up in higher bits. Elements whose toBitVector
		// returns null are skipped.
		DVTNumber result = VlogBitVector.BIT_ZERO;
		int nofBits = 0;
		for (DVTNumber value : values) {
			if (value == null)
				value = getAmbiguousSingleSelectDefaultValue();
			VlogBitVector memberBitVector = value.toBitVector();
			if (memberBitVector != null) {
				result = DVTNumber.shiftLeft(result, memberBitVector.getSize(), nofBits + memberBitVector.getSize());
				result = DVTNumber.or(result, memberBitVector);
				nofBits += memberBitVector.getSize();
			}
		}
		return (VlogBitVector) result;
	}
	
}
