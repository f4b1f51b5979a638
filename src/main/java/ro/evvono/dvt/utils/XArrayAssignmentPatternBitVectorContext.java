package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;

/**
 * Context for the elements of an array assignment pattern; when casting, it turns bit vectors and
 * arrays with a different element size into the target array.
 */
public class XArrayAssignmentPatternBitVectorContext extends XBitVectorContext {

	/**
	 * @param leftValue
	 */
	public XArrayAssignmentPatternBitVectorContext(IELParamValue leftValue) {
		super(leftValue);
	}

	@Override
	public XArrayValueHolder getLeftValue() {
		return (XArrayValueHolder) super.getLeftValue();
	}

	@Override
	public IELParamValue transform(IELParamValue paramValue) {
		// current context is array assignment pattern list
		if (isCast()) {
			if (paramValue instanceof ParamValueNumber) {
				// check for cast to an array from an expression with an equivalent bit-stream type
				DVTNumber num = paramValue.getDVTNumber();
				if (num instanceof VlogBitVector) {

					XArrayValueHolder array = getLeftValue();
					// Without an element size no slicing is possible, so the value passes through
					// unchanged.
					if (array.getItemElementContext() == null) // arrays like Queue don't know how big their elements can be
						return paramValue;
					else if (array.getItemElementContext().getSize() == ((VlogBitVector) num).getElementSize())
						return convertDVTNumberToXArray((IDVTRangeSelectable) num, null);
					else {
						// check the sizes
						int arraySize = array.getSize();
						int sourceSize = num.getSize(); // total size of array expression

						// A size of zero or less skips the check; otherwise the total bit counts
						// must match exactly, or the result is undefined.
						if (arraySize > 0) {
							if (arraySize != sourceSize)
								return ParamValueNumber.UNDEFINED_VALUE;
						}

						return convertDVTNumberToXArray((IDVTRangeSelectable) num, null);

					}
				}

			} else if (paramValue instanceof XArrayValueHolder) {
				// check for stream casting
				XArrayValueHolder array = getLeftValue();
				XArrayValueHolder opArray = (XArrayValueHolder) paramValue;

				// Without element sizes on both sides the stream cast is skipped.
				if (array.getItemElementContext() == null || opArray.getItemElementContext() == null)
					return paramValue; // arrays like Queue don't know how big their elements can be
				if (array.getItemElementContext().getSize() == opArray.getItemElementContext().getSize())
					return paramValue;
				else {
					// check the sizes
					DVTNumber result = VlogBitVector.BIT_ZERO;
					boolean isFirst = true;
					List<IELParamValue> valuesToEvaluate = opArray.getZValues();
					for (IELParamValue tempOpValue : valuesToEvaluate) {
						// Empty nested arrays add no bits and are skipped.
						if (tempOpValue instanceof XArrayValueHolder && ((XArrayValueHolder) tempOpValue).isEmpty())
							continue;
						DVTNumber num = tempOpValue.getDVTNumber();
						// If any element is undefined or is not a bit vector, the whole cast is
						// given up and the operand is returned as it is.
						if (DVTNumber.isUndefined(num)) // if the concatenation object is undefined, ignore the cast
							return paramValue;

						VlogBitVector tempOp = num.toBitVector();
						if (tempOp == null) // if it is not a bitVector, ignore the cast
							return paramValue;
						result = isFirst ? tempOp : DVTNumber.concatenate(result, tempOp);
						isFirst = false;
					}
					int contextSize = array.getSize();
					int sourceSize = result.getSize();
					if (contextSize > 0) {
						if (contextSize != sourceSize)
							return ParamValueNumber.UNDEFINED_VALUE;
					}
					return convertDVTNumberToXArray((IDVTRangeSelectable) result, null);

				}

			}

		}

		return super.transform(paramValue);
	}

	/**
	 * Splits the number into slices of the array element size and stores them into a new array holder.
	 * 
	 * @param num
	 * @param logger
	 * @return
	 */
	public IELParamValue convertDVTNumberToXArray(IDVTRangeSelectable num, IHidEvaluationGuardian logger) {
		// A fresh holder of the left value's type receives the slices; the left value itself is
		// never modified.
		IELParamValue value = ((XValueHolder) leftValue).newHolder();
		if (!(value instanceof XArrayValueHolder)) {
			if (logger != null)
				logger.logError("Fail to convert number into array");
			return IELParamValue.UNDEFINED_VALUE;
		}
		IELParamValue arrayItemValue = ((XArrayValueHolder) value).createElementValueHolder();
		XArrayValueHolder arrayValueHolder = (XArrayValueHolder) value;
		// A bound of -1 on either side means the array has no declared bounds, so indices start at
		// 0 and increase by one.
		boolean hasBounds = arrayValueHolder.getLeftBound() != -1 && arrayValueHolder.getRightBound() != -1;
		int indexStep = 1;
		// A descending range such as [3:0] numbers the elements downward, starting at the left
		// bound.
		if (hasBounds && arrayValueHolder.getLeftBound() > arrayValueHolder.getRightBound())
			indexStep = -1;
		int i, j;

		// TODO: multiple dimensions
		int[] firstDimension = num.getFirstDimension(); // the values are [i][j] from lowest significance bit: [0] to highest significance bit [n]
		// in SystemVerilog can be high endian for ex: logic [7:8] or low endian: logic [8:7]
		// for the conversion it is very important if the vector is low or high endian
		int xArrayElementSize = arrayItemValue.getDVTNumber().getSize();
		int arrayItemIndex = 0;
		if (hasBounds)
			arrayItemIndex = arrayValueHolder.getLeftBound();
		// For a descending vector, slices are taken from the most significant bit down. For
		// example, [15:0] with 8-bit elements gives [15:8] and then [7:0].
		if (firstDimension[0] > firstDimension[1])
			for (i = arrayItemIndex, j = firstDimension[0]; j >= firstDimension[1]; i += indexStep, j -= xArrayElementSize) {
				// the key
				IELParamValue key = ParamValueNumber
						.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(i)));
				XComputedSelect computedSelect = new XComputedSelect(null,
						ParamValueNumber.of(VlogBitVector.createConstant(j)), ParamValueNumber
								.of(VlogBitVector.createConstant(j - xArrayElementSize + 1)));
				IELParamValue arrayItemBitValue = ParamValueNumber
						.of(num.getRangeSelect(computedSelect, false, LanguageKind.VLOG));
				((XArrayValueHolder) value).put(key, arrayItemBitValue);
			}
		else
			// high endian, just go the opposite order
			for (i = arrayItemIndex, j = firstDimension[0]; j <= firstDimension[1]; i += indexStep, j += xArrayElementSize) {
				// the key
				IELParamValue key = ParamValueNumber
						.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(i)));

				XComputedSelect computedSelect = new XComputedSelect(null,
						ParamValueNumber.of(VlogBitVector.createConstant(j + xArrayElementSize - 1)), ParamValueNumber
								.of(VlogBitVector.createConstant(j)));
				IELParamValue arrayItemBitValue = ParamValueNumber
						.of(num.getRangeSelect(computedSelect, false, LanguageKind.VLOG));

				((XArrayValueHolder) value).put(key, arrayItemBitValue);
			}
		return value;
	}
}
