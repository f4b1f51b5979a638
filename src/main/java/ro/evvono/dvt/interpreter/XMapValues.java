/*
 * Stores the entries of an array value as a key-to-value map sorted by
 * XArrayValueHolder.COMPARATOR, serving as the storage of the XArrayValueHolder given at
 * construction. Reads go through get, which falls back to a copy of the default value. put and
 * insert normalize keys and number values before storing them. copyByValue fills the map from
 * another map or a queue, keeping keys for associative arrays and renumbering them from the
 * owner's bounds otherwise. Iteration, foreach and debugger slicing all walk a snapshot of the
 * entries, in reverse order when isReversed is set.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder.LazyInitArrayList;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Associative map values
 */
public class XMapValues implements IXArrayValues {

	/**
	 * Must stay a TreeMap: first, last, next and prev cast it to reach firstKey, lastKey,
	 * higherKey and lowerKey, so key order is always the comparator's order.
	 */
	protected Map<IELParamValue, IELParamValue> zValues = new TreeMap<>(XArrayValueHolder.COMPARATOR);
	/**
	 * Returned by get as a shallow copy for a missing key; while null, a missing key yields null.
	 */
	private IELParamValue defaultValue;
	/**
	 * When set, the iterator and foreach run opposite to key order, and copyByValue combines it
	 * with the source's flag.
	 */
	private boolean isReversed;
	protected boolean isAssociative;
	/**
	 * Owning holder: it supplies the bounds used to renumber keys and creates the element holders
	 * for copied values.
	 */
	private XArrayValueHolder xArrayValueHolder;
	// set while creating the holder of a single entry shown in the debugger
	private boolean debuggerIsMapEntry;

	public XMapValues(boolean isAssociative, XArrayValueHolder xArrayValueHolder) {
		this.isAssociative = isAssociative;
		this.xArrayValueHolder = xArrayValueHolder;
	}

	/**
	 * Copy constructor: the entries go into a new TreeMap, but keys and values are the same
	 * objects as in the source. debuggerIsMapEntry is carried over too, so a copy made while it is
	 * set also lists key and value rows in the debugger.
	 */
	public XMapValues(XMapValues map) {
		this.zValues.putAll(map.zValues);
		this.isAssociative = map.isAssociative;
		this.isReversed = map.isReversed;
		this.defaultValue = map.defaultValue;
		this.xArrayValueHolder = map.xArrayValueHolder;
		this.debuggerIsMapEntry = map.debuggerIsMapEntry;
	}

	@Override
	public void setReversed(boolean isReversed) {
		this.isReversed = isReversed;
	}

	@Override
	public boolean isReversed() {
		return isReversed;
	}

	@Override
	public void clear() {
		this.zValues.clear();
	}

	@Override
	public boolean copyByValue(IXArrayValues arrayValues, boolean isDeclarationContext) {
		// Computed before any clearing: the result is true when the source is larger, when a
		// declaration would shrink the map, or when partialEquals finds a differing value.
		boolean isModified = arrayValues.size() > size() || isDeclarationContext && arrayValues.size() < size()
				|| partialEquals(this, arrayValues);

		if (isDeclarationContext) {
			//when is declaration context clear the previous values.
			this.zValues.clear();
		}

		// Negative bounds are clamped to 0 before they are used to renumber keys.
		int rightBound = Math.max(0, xArrayValueHolder.getRightBound());
		int leftBound = Math.max(0, xArrayValueHolder.getLeftBound());
		// This local shadows the field: the copy runs reversed only when exactly one side is
		// reversed.
		boolean isReversed = arrayValues.isReversed() ^ isReversed();
		setDefaultValue(arrayValues.getDefaultValue());

		IXArrayValues wStorage = arrayValues;

		XMapValues wMap;
		if (wStorage instanceof XMapValues && (wMap = (XMapValues) wStorage) == wStorage) {
			// Associative targets keep the source keys unchanged.
			if (isAssociative) {
				for (Map.Entry<IELParamValue, IELParamValue> entry : wMap.zValues.entrySet()) {
					IELParamValue wCopyKey = entry.getKey();
					IELParamValue wCopyValue = entry.getValue();
					copyByValueItem(wCopyKey, wCopyValue);
				}
			} else {
				// Other targets renumber the source entries in key order, from the lower bound
				// upward, or from the higher bound downward when reversed. For example, bounds 3
				// and 0 give keys 0, 1, 2 forward, or 3, 2, 1 reversed.
				int index = isReversed ? Math.max(leftBound, rightBound) : Math.min(leftBound, rightBound);
				for (Entry<IELParamValue, IELParamValue> entry : wMap.zValues.entrySet()) {
					IELParamValue wCopyKey = ParamValueNumber.of(VlogBitVector.createConstant(index));
					IELParamValue wCopyValue = entry.getValue();
					copyByValueItem(wCopyKey, wCopyValue);
					index = isReversed ? index - 1 : index + 1;
				}
			}
		} else {
			XQueueValues wQ;
			if (wStorage instanceof XQueueValues && (wQ = (XQueueValues) wStorage) == wStorage) {
				int size = wQ.zValues.size();
				// Walks queue positions forward, or backward when reversed. The key depends only
				// on i, so the direction changes only the order of the puts.
				for (int i = isReversed ? size - 1 : 0; i >= 0 && i < size; i = isReversed ? i - 1 : i + 1) {
					int index;
					// Position i maps to a key counted from the left bound toward the right one.
					// Left 3 and right 0 give i=0 to key 3 and i=1 to key 2. Left 0 and right 3
					// give keys 0 and 1. Equal bounds use i itself.
					if (leftBound > rightBound) {
						index = leftBound - i;
					} else {
						if (rightBound > leftBound) {
							index = leftBound + i;
						} else {
							index = i;
						}
					}
					IELParamValue wCopyKey = ParamValueNumber.of(VlogBitVector.createConstant(index));
					IELParamValue wCopyValue = wQ.zValues.get(i);
					copyByValueItem(wCopyKey, wCopyValue);
				}
			}
		}
		return isModified;
	}

	/**
	 * Reports whether any entry of the smaller side differs from what the larger side returns for
	 * that key; the arguments are swapped so that the smaller side is the one walked. A missing
	 * key makes get return null or a default copy, which counts as a difference unless equals
	 * accepts it. The one-element array lets the lambda set the flag, and returning false stops at
	 * the first difference.
	 */
	private boolean partialEquals(IXArrayValues to, IXArrayValues from) {
		if (to.size() < from.size()) {
			return partialEquals(from, to);
		}

		boolean[] isModified = new boolean[1];
		from.foreach((key, value) -> {
			IELParamValue toValue = to.get(key, null);
			if (!value.equals(toValue)) {
				isModified[0] = true;
				return false;
			}
			return true;
		}, false);
		return isModified[0];
	}

	/**
	 * Nested array values are copied through their own copyByValue. Any other value goes through
	 * the owner's createElementValueHolder before it is stored under the key.
	 */
	private void copyByValueItem(IELParamValue key, IELParamValue value) {
		IELParamValue valueCopy = null;
		IELParamValue wCopyValue = value;
		XArrayValueHolder wArrayValue;
		if (wCopyValue instanceof XArrayValueHolder
				&& (wArrayValue = (XArrayValueHolder) wCopyValue) == wCopyValue) {
			valueCopy = wArrayValue.copyByValue();
		} else {
			valueCopy = this.xArrayValueHolder.createElementValueHolder(value);
		}

		this.zValues.put(key, valueCopy);
	}

	@Override
	public boolean containsKey(IELParamValue key) {
		return this.zValues.containsKey(key);
	}

	@Override
	public boolean containsValue(IELParamValue value) {
		// Failed evaluations and undefined numbers are never reported as contained. Holders skip
		// the number check and are matched by equals.
		if (ELUtils.isUnsuccessfulEval(value)) {
			return false;
		}

		if (value instanceof XValueHolder) {
			return this.zValues.containsValue(value);
		}

		DVTNumber dvtNumber = value.getDVTNumber();
		if (DVTNumber.isUndefined(dvtNumber)) {
			return false;
		}

		return this.zValues.containsValue(value);
	}

	@Override
	public IELParamValue first() {
		// An empty map yields UNDEFINED_VALUE; otherwise the result is the smallest key by the
		// comparator.
		if (this.zValues.isEmpty()) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		return ((TreeMap<IELParamValue, IELParamValue>) zValues).firstKey();
	}

	@Override
	public IELParamValue get(IELParamValue key, IHidEvaluationGuardian guardian) {

		IELParamValue value = this.zValues.get(key);
		// For a missing key, each call returns a fresh shallow copy of the default, or null when
		// no default is set. Stored holders are returned as they are, so callers work on the
		// stored object. Scalars come back as a shallow copy that records the stored value as its
		// original.
		if (value == null && this.defaultValue != null) {
			return this.defaultValue.shallowCopy();
		}

		if (value == null) {
			return null;
		}

		if (value instanceof XValueHolder) {
			return value;
		}

		IELParamValue scalarCopy = value.shallowCopy();
		scalarCopy.setOriginal(value);

		return scalarCopy;
	}

	@Override
	public void setDefaultValue(IELParamValue defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public IELParamValue getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public void insert(IELParamValue key, IELParamValue value, IHidEvaluationGuardian dvtGuardian) {
		// Number keys pass through ParamValueNumber.of and holder keys through createKeyCopy
		// before storing, and number values pass through ParamValueNumber.of as well. An existing
		// key is overwritten.
		if (key instanceof ParamValueNumber) {
			key = ParamValueNumber.of(key);
		} else if (key instanceof XValueHolder) {
			key = ((XValueHolder) key).createKeyCopy();
		}
		if (value instanceof ParamValueNumber) {
			value = ParamValueNumber.of(value);
		}
		this.zValues.put(key, value);
	}

	@Override
	public IELParamValue last() {
		if (this.zValues.isEmpty()) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		return ((TreeMap<IELParamValue, IELParamValue>) zValues).lastKey();
	}

	/**
	 * Folds every key through computeMinMax toward the largest. The result is UNDEFINED_VALUE when
	 * the fold stays null, as it does for an empty map.
	 */
	public IELParamValue maxKey() {
		DVTNumber maxNumber = null;
		for (IELParamValue entry : this.zValues.keySet()) {
			maxNumber = computeMinMax(maxNumber, entry, false);
		}

		if (maxNumber != null) {
			return ParamValueNumber.of(maxNumber);
		} else {
			return IELParamValue.UNDEFINED_VALUE;
		}
	}

	/**
	 * Same fold as maxKey, with the minimum flag set.
	 */
	public IELParamValue minKey() {
		DVTNumber maxNumber = null;
		for (IELParamValue entry : this.zValues.keySet()) {
			maxNumber = computeMinMax(maxNumber, entry, true);
		}

		if (maxNumber != null) {
			return ParamValueNumber.of(maxNumber);
		} else {
			return IELParamValue.UNDEFINED_VALUE;
		}
	}

	@Override
	public IELParamValue max() {
		// Same fold as maxKey, but over the stored values instead of the keys.
		DVTNumber maxNumber = null;
		for (Entry<IELParamValue, IELParamValue> entry : this.zValues.entrySet()) {
			maxNumber = computeMinMax(maxNumber, entry.getValue(), false);
		}

		if (maxNumber != null) {
			return ParamValueNumber.of(maxNumber);
		} else {
			return IELParamValue.UNDEFINED_VALUE;
		}
	}

	@Override
	public IELParamValue min() {
		DVTNumber minNumber = null;
		for (Entry<IELParamValue, IELParamValue> entry : this.zValues.entrySet()) {
			// Minimum over the stored values, folded the same way as max.
			minNumber = computeMinMax(minNumber, entry.getValue(), true);
		}

		if (minNumber != null) {
			return ParamValueNumber.of(minNumber);
		} else {
			return IELParamValue.UNDEFINED_VALUE;
		}
	}

	@Override
	public IELParamValue next(IELParamValue index) {
		// Returns the smallest key strictly greater than index by the comparator. The result is
		// UNDEFINED_VALUE when the map is empty, when index is null, or when index is at or past
		// the last key.
		if (this.zValues.isEmpty() || index == null) {
			return IELParamValue.UNDEFINED_VALUE;
		}

		IELParamValue entry = ((TreeMap<IELParamValue, IELParamValue>) zValues).higherKey(index);
		if (entry != null) {
			return entry;
		}

		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public IELParamValue pop_back() {
		// Returns UNDEFINED_VALUE and leaves the map unchanged.
		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public IELParamValue pop_front() {
		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public IELParamValue prev(IELParamValue index) {
		// Returns the largest key strictly below index. The result is UNDEFINED_VALUE for an empty
		// map, a null index, or an index at or before the first key.
		if (this.zValues.isEmpty() || index == null) {
			return IELParamValue.UNDEFINED_VALUE;
		}

		IELParamValue entry = ((TreeMap<IELParamValue, IELParamValue>) zValues).lowerKey(index);
		if (entry != null) {
			return entry;
		}

		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public void push_back(IELParamValue value) {
	}

	@Override
	public void push_front(IELParamValue value) {
	}

	@Override
	public void put(int intKey, IELParamValue value, IHidEvaluationGuardian guardian) {
		// The integer becomes a constant number key. Unlike the other put, this one reports
		// nothing about changes.
		IELParamValue key = ParamValueNumber.of(VlogBitVector.createConstant(intKey));
		if (value instanceof ParamValueNumber) {
			value = ParamValueNumber.of(value);
		}
		this.zValues.put(key, value);
	}

	@Override
	public boolean put(IELParamValue key, IELParamValue value, IHidEvaluationGuardian guardian) {
		if (key instanceof ParamValueNumber) {
			key = ParamValueNumber.of(key);
		} else if (key instanceof XValueHolder) {
			key = ((XValueHolder) key).createKeyCopy();
		}
		if (value instanceof ParamValueNumber) {
			value = ParamValueNumber.of(value);
		}
		IELParamValue existingValue = this.zValues.get(key);
		boolean isModified = !value.equals(existingValue);
		this.zValues.put(key, value);
		return isModified;
	}

	@Override
	public void remove(IELParamValue key, IHidEvaluationGuardian guardian) {
		this.zValues.remove(key);
	}

	@Override
	public int size() {
		return this.zValues.size();
	}

	/**
	 * Drives loops over this map: the first select names the index variable bound to each key, and
	 * any further selects are iterated on each value through a nested iterator.
	 */
	class XIterator implements IXIterator {

		private List<IHidObject> selects;
		private IHidEvaluator evaluator;
		private IHidEvaluationGuardian guardian;
		private IXIterator valueIterator;
		private Iterator<Entry<IELParamValue, IELParamValue>> myIterator;

		public XIterator(List<IHidObject> selects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			this.selects = selects;
			this.evaluator = evaluator;
			this.guardian = guardian;

			// Entries are snapshotted into a list here, so later changes to the map do not affect
			// this iteration. The list is reversed when isReversed is set.
			List<Entry<IELParamValue, IELParamValue>> entrySet = new ArrayList<>(zValues.entrySet());
			if (isReversed) {
				Collections.reverse(entrySet);
			}
			this.myIterator = entrySet.iterator();
		}

		@Override
		public boolean next() {
			// Without selects there is nothing to bind, so the loop yields nothing.
			if (selects == null || selects.isEmpty()) {
				return false;
			}
			// A nested iterator over the current value is drained before advancing to the next
			// entry.
			if (this.valueIterator != null && this.valueIterator.next()) {
				return true;
			}
			// A null entry iterator marks that the single default element has already been
			// produced.
			if (this.myIterator == null) {
				return false;
			}
			this.valueIterator = null;

			IHidObject indexHidObject = selects.get(0);
			boolean hasNext = this.myIterator.hasNext();
			// An implicit empty index select produces one default element without binding any key,
			// and the loop then ends on the next call.
			boolean isSkipFirstIndex = HidUtils.isHidImplicit(indexHidObject)
					&& ((HidImplicit) indexHidObject).getType() == IHidImplicitConstants.ImplicitType.EMPTY.id;
			IELParamValue value = null;
			if (isSkipFirstIndex) {
				this.myIterator = null;
				this.guardian.logWarning("Create default value for non existing entry in associative array");
				value = xArrayValueHolder.createElementValueHolder();

				if (ELUtils.isUnsuccessfulEval(value)) {
					guardian.logError("Fail to evaluate default array item");
					return false;
				}
			} else {
				if (!hasNext) {
					return false;
				}
				Entry<IELParamValue, IELParamValue> entry = myIterator.next();
				IELParamValue indexValue = entry.getKey();
				value = entry.getValue();

				// In linter static analysis, the index expression is evaluated and the key is
				// reported through guardValueUpdate. Otherwise the key is written directly into
				// the index variable.
				if (guardian.isLinterStaticAnalysisMode()) {
					BitVectorContext defaultContext = BitVectorContext.of(null, false);
					IELParamValue newIndexValue = XUtils
							.getValue(ELUtils.evaluate(indexHidObject, evaluator, defaultContext, guardian));
					this.guardian.guardValueUpdate(newIndexValue.getElement(), null, newIndexValue, indexValue);
				} else {
					this.evaluator.putValueDirectly(XUtils.getName((IHid) indexHidObject), indexValue);
				}
			}

			// With more selects, the step succeeds only if the nested iterator over the value
			// yields a first element.
			if (selects.size() > 1) {
				if (value == null) {
					return false;
				}
				this.valueIterator = value.iterator(selects.subList(1, selects.size()), this.evaluator,
						this.guardian);
				return this.valueIterator.next();
			}

			return true;
		}

	}

	@Override
	public IXIterator iterator(List<IHidObject> selects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return new XIterator(selects, evaluator, guardian);
	}

	@Override
	public void foreach(IXInternalForeachLoopAction action, boolean zForceAscending) {
		// Walks a snapshot of the entries, reversed when isReversed is set. The action returns
		// false to stop early.
		Collection<Entry<IELParamValue, IELParamValue>> entrySet = new ArrayList<>(zValues.entrySet());
		if (isReversed) {
			Collections.reverse((List<?>) entrySet);
		}
		for (Map.Entry<IELParamValue, IELParamValue> entry : entrySet) {
			IELParamValue key = entry.getKey();
			IELParamValue value = entry.getValue();
			if (!action.execute(key, value)) {
				break;
			}
		}
	}

	@Override
	public void shuffle(Random random) {
	}

	@Override
	public boolean debuggerHasVariables() {
		return !this.zValues.isEmpty();
	}

	@Override
	public Map<DVTXVariableInfo, IELParamValue> debuggerGetSliceVariables(int lowerBound, int upperBound) {

		// Entry positions count from 0 in key order, and only positions lowerBound through
		// upperBound inclusive are listed. For example, bounds 2 and 3 on five entries list [2]
		// and [3].
		Map<DVTXVariableInfo, IELParamValue> result = new LinkedHashMap<>();
		int index = -1;

		// A single-entry holder shows its entry as separate key and value rows instead of indexed
		// children.
		if (debuggerIsMapEntry) {
			for (Map.Entry<IELParamValue, IELParamValue> entry : this.zValues.entrySet()) {
				result.put(new DVTXVariableInfo("key", DVTXVariableType.NO_TYPE), entry.getKey());
				result.put(new DVTXVariableInfo("value", DVTXVariableType.NO_TYPE), entry.getValue());
			}
			return result;
		}

		for (Map.Entry<IELParamValue, IELParamValue> entry : this.zValues.entrySet()) {
			if (++index < lowerBound) {
				continue;
			}
			if (index > upperBound) {
				break;
			}

			// The flag is true only while the child holder is being built, so a copy of this map
			// made during that call keeps it set. It is reset before the loop continues. The child
			// is then cleared and given just this entry.
			debuggerIsMapEntry = true;
			XArrayValueHolder mapEntryArrayValueHolder = new XArrayValueHolder(xArrayValueHolder);
			debuggerIsMapEntry = false;
			mapEntryArrayValueHolder.clear();
			mapEntryArrayValueHolder.put(entry.getKey(), entry.getValue());
			result.put(new DVTXVariableInfo("[" + index + "]", DVTXVariableType.NO_TYPE), mapEntryArrayValueHolder);
		}

		return result;
	}

	@Override
	public List<IELParamValue> getZValues() {
		// Returns null, not an empty list, when there are no entries; otherwise it returns a list
		// over the values in key order.
		if ((this.zValues == null) || (this.zValues.isEmpty())) {
			return null;
		}
		return new LazyInitArrayList(this.xArrayValueHolder, this.zValues.values());
	}

	@Override
	public IELParamValue getZValue(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int hashCode() {
		// Hash and equality depend only on the entries; the default value, reversal and
		// associativity are ignored.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((zValues == null) ? 0 : zValues.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		XMapValues other = (XMapValues) obj;
		if (zValues == null) {
			if (other.zValues != null) {
				return false;
			}
		} else if (!zValues.equals(other.zValues)) {
			return false;
		}
		return true;
	}

	@Override
	public IELParamValue vlogEq(IXArrayValues arrayValues, BitVectorContext c1) {
		if (arrayValues == null) {
			return IELParamValue.getFalseInContext(c1);
		}

		if (this.size() != arrayValues.size()) {
			return IELParamValue.getFalseInContext(c1);
		}

		if (getClass() != arrayValues.getClass()) {
			return IELParamValue.getFalseInContext(c1);
		}

		XMapValues other = (XMapValues) arrayValues;
		for (Entry<IELParamValue, IELParamValue> keyValueEntry : this.zValues.entrySet()) {
			IELParamValue value1 = keyValueEntry.getValue();
			IELParamValue value2 = other.zValues.get(keyValueEntry.getKey());
			if (value1 == null && value2 == null) {
				continue;
			}

			if (value1 == null || value2 == null) {
				return IELParamValue.getFalseInContext(c1);
			}

			if (value1 instanceof ParamValueNumber && value2 instanceof ParamValueNumber) {
				if (!value1.getDVTNumber().equals(value2.getDVTNumber())) {
					return IELParamValue.getFalseInContext(c1);
				}
				continue;
			}

			IELParamValue vlogEq = value1.vlogEq(value2, c1);
			if (ELUtils.isFalse(vlogEq)) {
				return IELParamValue.getFalseInContext(c1);
			}
		}
		return IELParamValue.getTrueInContext(c1);
	}

	public boolean getDebuggerIsMapEntry() {
		return debuggerIsMapEntry;
	}

}
