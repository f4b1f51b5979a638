/*
 * Models one computed select on a HID object, holding either a single index or two values that are
 * a plain range, or a base and width for +: and -: part selects. getIndexes, toString and the set
 * operations intersect and diff turn a part select into explicit bounds before using it. intersect
 * and diff first normalize both operands to [first:second] bounds in a shared orientation. They
 * then build new selects with a null select object, so their results always count as plain ranges.
 * getSelectObject lazily creates and caches a HID object from the values when none was given.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;

import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants.ImplicitType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;

public class XComputedSelect implements ListContainer<XComputedSelect> {

	/**
	 * Null for selects built by intersect, diff or getSelects; getSelectObject fills it on first
	 * use.
	 */
	private IHidObject selectObject;
	/**
	 * One element means a single index. Two elements mean [first:second] for a plain range, or
	 * base then width for a part select.
	 */
	public IELParamValue[] computedValues;
	public boolean isPlusIndexPartSelect;
	public boolean isMinusIndexPartSelect;

	/**
	 * A null selectObject fails both instanceof tests, so both part-select flags stay false.
	 */
	public XComputedSelect(IHidObject selectObject) {
		this.selectObject = selectObject;
		isPlusIndexPartSelect = selectObject instanceof IHidOperator && ((IHidOperator)selectObject).isPlusIndexPartSelect();
		isMinusIndexPartSelect = selectObject instanceof IHidOperator && ((IHidOperator)selectObject).isMinusIndexPartSelect();
	}

	public XComputedSelect(IHidObject selectObject, IELParamValue ... computedValues) {
		this(selectObject);
		this.computedValues = computedValues;
	}

	/**
	 * Requires computedValues to have at least one element. Part selects are expanded to inclusive
	 * bounds, with the lower bound first when isAscending is set. For example, [4+:3] gives {4,6}
	 * ascending and {6,4} otherwise, and [7-:3] gives {5,7} ascending and {7,5} otherwise.
	 */
	public int[] getIndexes(boolean isAscending) {

		if (computedValues.length <= 1) {
			return new int[] {computedValues[0].intValue()};
		}

		int selectValue0 = computedValues[0].intValue();
		int selectValue1 = computedValues[1].intValue();
		
		if (isPlusIndexPartSelect) {
			if (isAscending) {
				return new int[] {selectValue0, selectValue0 + selectValue1 - 1};
			}
			 return new int[] {selectValue0 + selectValue1 - 1, selectValue0};
		} else if (isMinusIndexPartSelect) {
			if (isAscending) {
				return new int[] {selectValue0 - selectValue1 + 1, selectValue0};
			}
			return new int[] {selectValue0, selectValue0 - selectValue1 + 1};
		} 

		// A plain range is returned in its stored order, whatever isAscending says.
		return new int[] {selectValue0, selectValue1};
	}

	/**
	 * Returns the overlap of this select and other, or null when they do not overlap, when one
	 * runs high-to-low and the other low-to-high, or when evaluation throws. The exception is
	 * logged.
	 */
	public XComputedSelect intersect(XComputedSelect other) {

		try {
			// Two single indexes overlap only when equal, and then this instance itself is
			// returned.
			if (computedValues.length == 1 && other.computedValues.length == 1) {
				if (computedValues[0].intValue() == other.computedValues[0].intValue()) {
					return this;
				}

				return null;
			}

			boolean thisIsPlus = isPlusIndexPartSelect;
			boolean thisIsMinus = isMinusIndexPartSelect;
			boolean otherIsPlus = other.isPlusIndexPartSelect;
			boolean otherIsMinus = other.isMinusIndexPartSelect;

			// Set when a plain two-value range has its first value below its second. The part
			// selects are then expanded low-first, so all four bounds share one orientation.
			boolean isDecreasing = false;

			int thisSelect0 = computedValues[0].intValue();
			int thisSelect1 = (computedValues.length == 1) ? thisSelect0 : computedValues[1].intValue();
			if (computedValues.length != 1 && !thisIsPlus && !thisIsMinus) {
				isDecreasing = thisSelect0 < thisSelect1;
			}

			int otherSelect0 = other.computedValues[0].intValue();
			int otherSelect1 = (other.computedValues.length == 1) ? otherSelect0 : other.computedValues[1].intValue();
			
			if (computedValues.length != 1 && !otherIsPlus && !otherIsMinus) {
				isDecreasing |= otherSelect0 < otherSelect1;
			}

			// Example: with this [7:0] and other [2+:4], the flag stays false, so other becomes
			// otherSelect0 = 5 and otherSelect1 = 2.
			if (thisIsPlus) {
				if (isDecreasing) {
					thisSelect1 = thisSelect0 + thisSelect1 - 1;
				} else {
					int tempSelect = thisSelect0;
					thisSelect0 = thisSelect0 + thisSelect1 - 1;
					thisSelect1 = tempSelect;
				}
			} else if (thisIsMinus) {
				if (isDecreasing) {
					thisSelect1 = thisSelect0 - thisSelect1 + 1;
				} else {
					int tempSelect = thisSelect0;
					thisSelect0 = thisSelect0 - thisSelect1 + 1;
					thisSelect1 = tempSelect;
				}
			}

			if (otherIsPlus) {
				if (isDecreasing) {
					otherSelect1 = otherSelect0 + otherSelect1 - 1;
				} else {
					int tempSelect = otherSelect0;
					otherSelect0 = otherSelect0 + otherSelect1 - 1;
					otherSelect1 = tempSelect;
				}
			} else if (otherIsMinus) {
				if (isDecreasing) {
					otherSelect1 = otherSelect0 - otherSelect1 + 1;
				} else {
					int tempSelect = otherSelect0;
					otherSelect0 = otherSelect0 - otherSelect1 + 1;
					otherSelect1 = tempSelect;
				}
			}

			// Both operands run high-to-low, so the overlap is the smaller top and the larger
			// bottom. Continuing the example, min(7,5) = 5 and max(0,2) = 2 give [5:2].
			if (thisSelect0 >= thisSelect1 && otherSelect0 >= otherSelect1) {
				//[thisSelect0:thisSelect1][otherSelect0:otherSelect1]

				int select0 = Math.min(thisSelect0, otherSelect0);
				int select1 = Math.max(thisSelect1, otherSelect1);

				// A top below the bottom means the ranges are disjoint.
				if (select0 < select1) {
					return null;
				}
				return new XComputedSelect(null, ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(select0))), ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(select1))));

			} else if (thisSelect0 <= thisSelect1 && otherSelect0 <= otherSelect1) {
				//[thisSelect0:thisSelect1][otherSelect0:otherSelect1]

				int select0 = Math.max(thisSelect0, otherSelect0);
				int select1 = Math.min(thisSelect1, otherSelect1);

				if (select1 < select0) return null;
				return new XComputedSelect(null, ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(select0))), ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(select1))));
			}

			return null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Returns the parts of this select that other does not cover, as one or two selects. It
	 * returns null when nothing remains, when the orientations differ, or when evaluation throws.
	 */
	public XComputedSelect[] diff(XComputedSelect other) {

		try {
			// Two distinct single indexes leave this index whole, returned as the two-value range
			// [v:v].
			if (computedValues.length == 1 && other.computedValues.length == 1) {
				if (computedValues[0].intValue() == other.computedValues[0].intValue()) {
					return null;
				}
	
				return new XComputedSelect[] {new XComputedSelect(null, ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(computedValues[0].intValue()))), ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(computedValues[0].intValue()))))};
			}
	
			boolean thisIsPlus = isPlusIndexPartSelect;
			boolean thisIsMinus = isMinusIndexPartSelect;
			boolean otherIsPlus = other.isPlusIndexPartSelect;
			boolean otherIsMinus = other.isMinusIndexPartSelect;
	
			// The bounds are normalized exactly as in intersect, so both operands share one
			// orientation.
			boolean isDecreasing = false;
	
			int thisSelect0 = computedValues[0].intValue();
			int thisSelect1 = (computedValues.length == 1) ? thisSelect0 : computedValues[1].intValue();
			
			if (computedValues.length != 1 && !thisIsPlus && !thisIsMinus) {
				isDecreasing = thisSelect0 < thisSelect1;
			}
	
			int otherSelect0 = other.computedValues[0].intValue();
			int otherSelect1 = (other.computedValues.length == 1) ? otherSelect0 : other.computedValues[1].intValue();
	
			if (computedValues.length != 1 && !otherIsPlus && !otherIsMinus) {
				isDecreasing |= otherSelect0 < otherSelect1;
			}
	
			if (thisIsPlus) {
				if (isDecreasing) {
					thisSelect1 = thisSelect0 + thisSelect1 - 1;
				} else {
					int tempSelect = thisSelect0;
					thisSelect0 = thisSelect0 + thisSelect1 - 1;
					thisSelect1 = tempSelect;
				}
			} else if (thisIsMinus) {
				if (isDecreasing) {
					thisSelect1 = thisSelect0 - thisSelect1 + 1;
				} else {
					int tempSelect = thisSelect0;
					thisSelect0 = thisSelect0 - thisSelect1 + 1;
					thisSelect1 = tempSelect;
				}
			}
	
			if (otherIsPlus) {
				if (isDecreasing) {
					otherSelect1 = otherSelect0 + otherSelect1 - 1;
				} else {
					int tempSelect = otherSelect0;
					otherSelect0 = otherSelect0 + otherSelect1 - 1;
					otherSelect1 = tempSelect;
				}
			} else if (otherIsMinus) {
				if (isDecreasing) {
					otherSelect1 = otherSelect0 - otherSelect1 + 1;
				} else {
					int tempSelect = otherSelect0;
					otherSelect0 = otherSelect0 - otherSelect1 + 1;
					otherSelect1 = tempSelect;
				}
			}
	
			// In descending ranges, the cut edges are moved one past other's bounds. For example,
			// this [7:0] minus other [5:2] takes the split branch and gives [7:6] and [1:0].
			if (thisSelect0 >= thisSelect1 && otherSelect0 >= otherSelect1) {
				//[thisSelect0:thisSelect1]
				//     [otherSelect0:otherSelect1]
				if (otherSelect0 >= thisSelect0 && otherSelect1 <= thisSelect1) {
					return null;
				} else if (otherSelect0 >= thisSelect0) {
					// Other covers the top of this. The remainder starts just below other's bottom
					// but never above this's top. For example, [7:0] minus [9:4] gives min(3,7) =
					// 3, so [3:0], and [7:0] minus [12:10] keeps all of [7:0].
					int left = Math.min(otherSelect1 - 1, thisSelect0);
					int right = thisSelect1;
					return new XComputedSelect[] {getSelects(left, right)};
				} else if (otherSelect1 <= thisSelect1) {
					int left = thisSelect0;
					int right = Math.max(otherSelect0 + 1, thisSelect1);
					return new XComputedSelect[] {getSelects(left, right)};
				} else {
					int right1 = otherSelect0 + 1; 
					int left2 = otherSelect1 - 1;
	
					XComputedSelect select1 = getSelects(thisSelect0, right1);
					XComputedSelect select2 = getSelects(left2, thisSelect1);
	
					return new XComputedSelect[] {select1, select2}; 
				}
	
			} else if (thisSelect0 <= thisSelect1 && otherSelect0 <= otherSelect1) {
				//[thisSelect0:thisSelect1]
				//     [otherSelect0:otherSelect1]
				if (otherSelect0 <= thisSelect0 && otherSelect1 >= thisSelect1) {
					return null;
				} else if (otherSelect0 <= thisSelect0) {
					int left = Math.max(otherSelect1 + 1, thisSelect0);
					int right = thisSelect1;
					return new XComputedSelect[] {getSelects(left, right)};
				} else if (otherSelect1 >= thisSelect1) {
					int left = thisSelect0;
					int right = Math.min(thisSelect1, otherSelect0 - 1);
					return new XComputedSelect[] {getSelects(left, right)};
				} else {
					int right1 = otherSelect0 - 1; 
					int left2 = otherSelect1 + 1;
	
					XComputedSelect select1 = getSelects(thisSelect0, right1);
					XComputedSelect select2 = getSelects(left2, thisSelect1);
	
					return new XComputedSelect[] {select1, select2}; 
				}
			}
	
			return null;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Collapses equal bounds into a single-index select, so a one-bit remainder has one value
	 * instead of [v:v].
	 */
	private XComputedSelect getSelects(int left, int right) {
		if (left == right) {
			return new XComputedSelect(null, ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(left))));
		}
		return new XComputedSelect(null, ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(left))), ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(right))));
	}

	/**
	 * Caches what it builds in selectObject, so later calls return the same object. It returns
	 * null when there are neither an object nor values.
	 */
	public IHidObject getSelectObject() {

		if (selectObject != null) {
			return selectObject;
		}
		
		if (computedValues == null) {
			return null;
		}
		
		if (computedValues.length == 1) {
			// A single value becomes an implicit number.
			selectObject = HidUtils.makeStandInImplicit(DVTStringUtil.appendString(computedValues[0].bigIntegerValue()), ImplicitType.QUA_NUMBER.id);
			return selectObject;
		}

		// Two values become the text "first:second" with no implicit type. Part-select expansion
		// is not applied here.
		selectObject = HidUtils.makeStandInImplicit(DVTStringUtil.appendString(computedValues[0].bigIntegerValue(), ":", computedValues[1].bigIntegerValue()), ImplicitType.NO_TYPE.id);

		return selectObject;
	}

	/**
	 * Part selects print their expanded bounds with the higher one first. For example, [4+:3]
	 * prints "[6: 4]" and [7-:3] prints "[7: 5]". Equal plain bounds print "[5]", and other plain
	 * ranges print "first:second" without brackets.
	 */
	@Override
	public String toString() {

		if (computedValues == null) {
			return DVTStringUtil.appendString(selectObject);
		}

		if (computedValues.length == 1) {
			return computedValues[0].bigIntegerValue().toString();
		}

		// The names ub and lb simply follow storage order. For a part select these are the base
		// and the width.
		IELParamValue ub = computedValues[0];
		IELParamValue lb = computedValues[1];

		int ubInt = ub.intValue();
		int lbInt = lb.intValue();

		if (isPlusIndexPartSelect) {
			return DVTStringUtil.appendString("[", (ubInt + lbInt - 1), ": ", ubInt, "]");
		} else if (isMinusIndexPartSelect) {
			return DVTStringUtil.appendString("[", ubInt, ": ", (ubInt - lbInt + 1), "]");
		} else if (ubInt == lbInt) {
			return DVTStringUtil.appendString("[", ubInt, "]");
		}

		return DVTStringUtil.appendString(ubInt, ":", lbInt);
	}

	/**
	 * Prints the stored values as they are, with no part-select expansion, so [4+:3] prints "4:3".
	 */
	public String toNiceString() {

		if (computedValues == null) {
			return HidUtils.toNiceString(selectObject);
		}

		if (computedValues.length == 1) {
			return computedValues[0].bigIntegerValue().toString();
		}

		return DVTStringUtil.appendString(computedValues[0].bigIntegerValue(), ":", computedValues[1].bigIntegerValue());
	}

	/**
	 * Satisfies ListContainer by returning the instance itself.
	 */
	@Override
	public XComputedSelect internalThis() {
		return this;
	}
}
