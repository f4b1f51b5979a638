package ro.evvono.dvt.interpreter;

import java.util.List;
import java.util.Map;
import java.util.Random;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;

/**
 * Common operations over interpreted array values: queues, dynamic and associative arrays. Indexes
 * and values are IELParamValue.
 */
public interface IXArrayValues {
	abstract public void clear();

	abstract public boolean copyByValue(IXArrayValues sourceArray, boolean replace);

	abstract public boolean containsKey(IELParamValue index);

	abstract public boolean containsValue(IELParamValue value);

	abstract public IELParamValue first();

	abstract public IELParamValue get(IELParamValue index, IHidEvaluationGuardian hidEvaluationGuardian);

	abstract public void insert(IELParamValue index, IELParamValue value, IHidEvaluationGuardian hidEvaluationGuardian);

	abstract public IELParamValue last();

	abstract public IELParamValue max();

	abstract public IELParamValue min();

	abstract public IELParamValue next(IELParamValue index);

	abstract public IELParamValue pop_back();

	abstract public IELParamValue pop_front();

	abstract public IELParamValue prev(IELParamValue index);

	abstract public void push_back(IELParamValue value);

	abstract public void push_front(IELParamValue value);

	abstract public boolean put(IELParamValue index, IELParamValue value, IHidEvaluationGuardian hidEvaluationGuardian);

	abstract public void put(int index, IELParamValue value, IHidEvaluationGuardian hidEvaluationGuardian);

	// assume key exists
	abstract public void remove(IELParamValue index, IHidEvaluationGuardian hidEvaluationGuardian);

	abstract public int size();

	abstract public void foreach(IXInternalForeachLoopAction action, boolean reversed);

	abstract public IXIterator iterator(List<IHidObject> hidObject, IHidEvaluator hidEvaluator,
	        IHidEvaluationGuardian hidEvaluationGuardian);

	abstract public void shuffle(Random random);

	abstract public boolean debuggerHasVariables();

	/**
	 * Default value is used by dictionaries/associative arrays. If null, no default value is used.
	 */
	default public void setDefaultValue(IELParamValue value) {
	}

	/**
	 * Default value is used by dictionaries/associative arrays. If null, no default value is used.
	 * 
	 * @return null when no default value is used
	 */
	default public IELParamValue getDefaultValue() {
		return null;
	}

	/**
	 * The default view of the whole array is a slice from 0 to size()-1. An empty array gives an
	 * upper bound of -1.
	 */
	default public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables() {
		ELParamValues.ParamValueNumber.ArraySliceHolder holder = new ELParamValues.ParamValueNumber.ArraySliceHolder(
		        this, 0, 0, this.size() - 1);
		return holder.debuggerGetVariables(false);
	}

	abstract public Map<DVTXVariableInfo, IELParamValue> debuggerGetSliceVariables(int from, int to);

	default public String mUvmStringQueueJoin() {
		return "";
	}

	/**
	 * 
	 * @param previousValue
	 *            is allowed to be null
	 * @param value
	 *            if value is an XArrayValueHolder, min/max is computed for it
	 * @param isMinNotMax
	 *            false for max
	 * @return the min/max of previousValue and value, or previousValue when value has no defined number
	 */
	default public DVTNumber computeMinMax(DVTNumber previousValue, IELParamValue value, boolean isMinNotMax) {
		IELParamValue paramValueInternal = null;
		// Nested arrays are first reduced to their own min or max, so nesting is flattened.
		if (value instanceof XArrayValueHolder) {
			XArrayValueHolder holder = (XArrayValueHolder) value;
			paramValueInternal = holder.computeMinMax(isMinNotMax);
		} else if (value instanceof ELParamValues.ParamValueNumber) {
			paramValueInternal = value;
		} else {
			return previousValue;
		}

		// there is only One value: current value
		if (paramValueInternal instanceof ELParamValues.ParamValueNumber) {
			ELParamValues.ParamValueNumber valueNumber = (ELParamValues.ParamValueNumber) paramValueInternal;
			DVTNumber n2 = valueNumber.getDVTNumber();
			// Undefined numbers are skipped so they never become the result.
			if (DVTNumber.isUndefined(n2)) {
				return previousValue;
			}
			if (previousValue == null) {
				return n2;
			}
			DVTNumber n1 = previousValue;

			// Example for min: n1=5, n2=3. lt gives false, and false xor true is true, so 3 is
			// returned. For max the same inputs give true xor false, so 5 is returned.
			boolean firstLtSecond = DVTNumber.lt(n1, n2);
			// this xor will compute correct min/max
			// e.g.: for ismin & n1 > n2 => true; n2 returned
			// e.g.: for ismin & n1 < n2 => false; n1 returned
			if (firstLtSecond ^ isMinNotMax) {
				return n2;
			}
			return n1;
		}

		return previousValue;
	}

	public abstract IELParamValue vlogEq(IXArrayValues parseVlogExpression, BitVectorContext context);

	default public void setReversed(boolean reversed) {

	}

	default public boolean isReversed() {
		return false;
	}

	/**
	 * Default is null, meaning there are no separate Z values.
	 */
	public default List<IELParamValue> getZValues() {
		return null;
	}

	public default IELParamValue getZValue(int index) {
		return null;
	}

	/**
	 * A value of -1 means no maximum size is set.
	 */
	public default int getMaxSize() {
		return -1;
	}
}
