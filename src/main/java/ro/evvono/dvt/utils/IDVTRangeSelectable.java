package ro.evvono.dvt.utils;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Interface used by objects that supports select operation 
 * 
 */
public interface IDVTRangeSelectable {
	/**
	 * Get the data value from current structure, given that var= struct[select]
	 * 
	 * @param target
	 *            Select instruction used: one index, range, ranges
	 * @param relative
	 *            whether the selection is relative
	 * @param lang
	 *            Language Kind used
	 * @return the selected value
	 */
	public DVTNumber getRangeSelect(XComputedSelect target, boolean relative, LanguageKind lang);

	public DVTNumber updateSelects(DVTNumber root, ListContainer<XComputedSelect> select);

	/**
	 * @return the array size of the selectable
	 */
	public int getArraySize();

	/**
	 * @return the size of one element
	 */
	public int getElementSize(IHidEvaluator hidEvaluator, IHidEvaluationGuardian user);

	/**
	 * The element type is returned as a DVTNumber rather than as a separate type object.
	 */
	public DVTNumber getElementType();

	/**
	 * @return Simply the array first dimension.
	 */
	public int[] getFirstDimension();

	/**
	 * @return false by default
	 */
	default boolean isEmpty() {
		return false;
	}

	/**
	 * @return True if the first dimension is unconstrained
	 */
	default boolean isUnconstrainedFirstDimension() {
		// The array must hold at least two entries, or the index access below throws.
		int[] firstDimension = getFirstDimension();

		// -1 in both bounds is the marker for an unconstrained first dimension.
		if (firstDimension[0] == -1 && firstDimension[1] == -1) {
			return true;
		}

		return false;
	}

	/**
	 * Check if the given select value is inside the (sureOfIndexes, highestAvailableIndex) range.
	 * 
	 * @param selectValue
	 * @return true if it is inside, false otherwise
	 */
	default boolean inRange(int selectValue, int sureOfIndexes, int highestAvailableIndex) {
		// Reversed bounds reject every value, so inRange(5, 7, 3) is false. inAbsoluteRange(5, 7,
		// 3) is true.
		if (sureOfIndexes > highestAvailableIndex) { // wrong order
				return false;
		}

		// Both bounds are inclusive: inRange(3, 3, 7) and inRange(7, 3, 7) are both true.
		return sureOfIndexes <= selectValue && selectValue <= highestAvailableIndex;

	}

	/**
	 * Check if the given select value is inside the range bounded by the two limits, in any order
	 * 
	 * @param selectValue
	 * @return true if it is inside, false otherwise
	 */
	default boolean inAbsoluteRange(int selectValue, int limit1, int limit2) {
		int smaller = Math.min(limit1, limit2);
		// With equal limits both branches give the same value, so the range is that single value.
		int larger = smaller == limit1 ? limit2 : limit1; 
		
		return smaller <= selectValue && selectValue <= larger;

	}
}
