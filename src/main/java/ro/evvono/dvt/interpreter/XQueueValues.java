/*
 * Stores the elements of a queue or dynamic array in a list and maps each external integer index
 * to a list position by subtracting an index offset. An optional size cap (maxSize, active only
 * when positive) is enforced by throwing ExceedMaxSize. Keyed accessors ignore unsuccessful or
 * undefined keys, log ambiguous x/z index bits, and turn out-of-range indices into guardian
 * warnings rather than failures. The reversed flag changes the walk order of XIterator, foreach
 * and copyByValue, not the storage order. The shared XArrayValueHolder supplies new element
 * holders, the item bit-vector context and the evaluation guardian.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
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

public class XQueueValues implements IXArrayValues {

	/**
	 * Unchecked signal for a write past the maximum size; copyByValue catches it and logs its
	 * message as a warning, while the other writers let it propagate.
	 */
	public static class ExceedMaxSize extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public ExceedMaxSize(int maxSize, boolean isQueue) {
			super(new StringBuilder("Operation exeeds max ")
				.append(isQueue ? "queue" : "array")
				.append(" size ")
				.append(maxSize)
				.append(" (operation ignored)")
				.toString());
		}

		/**
		 * Returning null skips capturing a stack trace, so throwing this as a routine signal stays
		 * cheap.
		 */
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * Position p holds external index p + offset; entries may be null.
	 */
	protected List<IELParamValue> zValues;

	/**
	 * Starts at -1; only a positive value enforces a cap.
	 */
	private int maxSize;

	/**
	 * Subtracted from every external index, e.g. with offset 2 the external index 5 addresses
	 * position 3.
	 */
	private int offset;
	
	private boolean isReversed;

	private boolean isQueue;

	private XArrayValueHolder xArrayValueHolder;

	public XQueueValues(boolean isQueue, XArrayValueHolder xArrayValueHolder) {
		this.zValues = new XArrayValueHolder.LazyInitArrayList(xArrayValueHolder);
		maxSize = -1;
		offset = 0;
		this.isQueue = isQueue;
		this.xArrayValueHolder = xArrayValueHolder;
	}

	@SuppressWarnings("unchecked")
	public XQueueValues(XQueueValues queue) {
		this.zValues = new XArrayValueHolder.LazyInitArrayList(queue.xArrayValueHolder);
		this.zValues.addAll(queue.zValues);
		this.maxSize = queue.maxSize;
		this.offset = queue.offset;
		this.isReversed = queue.isReversed;
		this.isQueue = queue.isQueue;
		this.xArrayValueHolder = queue.xArrayValueHolder;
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
		zValues.clear();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean copyByValue(IXArrayValues from, boolean clearBeforeCopy) {
		// Reports a change when the source is larger, when clearing would shrink this container,
		// or when partialEquals finds a differing element.
		boolean isModified = from.size() > size() ||
				(clearBeforeCopy && from.size() < size()) || partialEquals(this, from);
		if (clearBeforeCopy)
			zValues.clear();
		
		// The source is walked backwards only when exactly one side is reversed; two reversed
		// containers copy in forward order.
		boolean isReversed = from.isReversed() ^ isReversed();
		
		this.setDefaultValue(from.getDefaultValue());

		IXArrayValues fromArray = from;
		
		XMapValues fromMap;
		// Map values are written in entry order to consecutive positions from 0, and their keys
		// are dropped.
		if (fromArray instanceof XMapValues && (fromMap = (XMapValues) fromArray) == fromArray ) {
			Collection<Entry<IELParamValue, IELParamValue>> entrySet = fromMap.zValues.entrySet();
			if (isReversed) {
				//auxiliary list in which we populate the reversed list
				entrySet = new ArrayList(entrySet);
				Collections.reverse((List)entrySet);
			}
			int index = 0;
			for (Entry<IELParamValue, IELParamValue> entry : entrySet) {
				IELParamValue value = entry.getValue();
				copyByValueItem(index, value);
				index ++;
			}
			return isModified;
		}
		IXArrayValues fromArrayQueue = from;
		XQueueValues fromQueue; 
		if (fromArrayQueue instanceof XQueueValues && (fromQueue = (XQueueValues) fromArrayQueue) == fromArrayQueue) {
			int size = fromQueue.zValues.size();
			
			int index = 0;
			try {
				// The two-sided bound lets one loop run in either direction and stop at either
				// end.
				for(int i = isReversed ? size - 1 : 0; i >= 0 && i < size; i = isReversed ? i - 1 : i + 1) {	
					IELParamValue value = fromQueue.zValues.get(i);
					copyByValueItem(index, value);
					index ++;
				}
			} catch (ExceedMaxSize e) {
				xArrayValueHolder.getFactory().getEvaluationGuardian(false).logWarning(e.getMessage());
			}
		}
		return isModified;
	}

	/**
	 * Returns true when some element differs. Swapping the arguments makes the smaller container
	 * drive the walk, and the action returning false stops at the first difference.
	 */
	private boolean partialEquals(IXArrayValues to, IXArrayValues from) {
		if (to.size() < from.size())
			return partialEquals(from, to);
		
		// A one-element array because the lambda cannot assign a local variable.
		boolean[] isModified = new boolean[1];
		from.foreach((key, value) -> { 
			IELParamValue toValue = to.get(key, null);
			if (XUtils.isModified(toValue, value)) {
				isModified[0] = true;
				return false;
			}
			return true;
		} , false);
		return isModified[0];
	}
	
	/**
	 * Reuses the existing holder at an index and updates it in place, so references held to it
	 * elsewhere see the new value. The size check comes before any write, so a full container
	 * throws only when a new slot would be appended.
	 */
	private void copyByValueItem(int index, IELParamValue value) {
		if (maxSize > 0 && index >= zValues.size() && zValues.size() >= maxSize)
			throw new ExceedMaxSize(maxSize, isQueue);
		// A null source element is stored as null, with no holder created.
		if (value == null) {
			if (index < zValues.size())
				zValues.set(index, null);
			else
				zValues.add(null);
			return;
		}
		IELParamValue valueCopy;
		if (index < zValues.size()) {
			valueCopy = zValues.get(index);
		} else {
			valueCopy = xArrayValueHolder.createElementValueHolder();
			zValues.add(valueCopy);
		}
		BitVectorContext itemContext = xArrayValueHolder.getItemElementContext();
		// The value is converted through the item element context, when one exists, before the
		// in-place update.
		IELParamValue fromValue = itemContext != null ? itemContext.transform(value) : value;
		valueCopy.updateValue(fromValue, xArrayValueHolder.getFactory().getEvaluationGuardian(true));
	}

	@Override
	public boolean containsKey(IELParamValue key) {
		// True only when the offset-adjusted index lies in [0, size), even if the slot holds null.
		if (ELUtils.isUnsuccessfulEval(key))
			return false;
		DVTNumber dvtNumber = key.getDVTNumber();
		if (DVTNumber.isUndefined(dvtNumber)) {
			return false;
		}
		
		int index = dvtNumber.intValue() - offset;
		if (index < 0 || index >= zValues.size()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean containsValue(IELParamValue value) {
		if (ELUtils.isUnsuccessfulEval(value))
			return false;
		// Holders are looked up directly; other values must first carry a defined number.
		if (value instanceof XValueHolder) {
			return zValues.contains(value);
		}
		
		DVTNumber dvtNumber = value.getDVTNumber();
		if (DVTNumber.isUndefined(dvtNumber)) {
			return false;
		}
		return zValues.contains(value);
	}

	@Override
	public IELParamValue first() {
		// Queues have no ordered key navigation, so first, last, next and prev always return
		// UNDEFINED_VALUE.
		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public IELParamValue get(IELParamValue key, IHidEvaluationGuardian guardian) {
		if (ELUtils.isUnsuccessfulEval(key))
			return IELParamValue.UNDEFINED_VALUE;
		DVTNumber dvtNumber = key.getDVTNumber();
		if (DVTNumber.isUndefined(dvtNumber)) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		if (guardian != null && dvtNumber.isAmbiguous()) {
			guardian.logWarning(new StringBuilder("Ignored x/z bits in invalid index ")
					.append(dvtNumber.intValue())
					.append(".")
					.toString());
		}
		
		int index = dvtNumber.intValue() - offset;
		if (index < 0 || index >= zValues.size()) {
			// An in-range miss returns null, not UNDEFINED_VALUE, which is kept for bad keys.
			return null;
		}
		
		IELParamValue value = zValues.get(index);
		if (value == null) {
			return null;
		}
		// A holder is returned itself, so writes through it change the stored element.
		if (value instanceof XValueHolder) {
			return value;
		}
		/* copy value, preserving value's original */
		IELParamValue scalarCopy = value.shallowCopy();
		scalarCopy.setOriginal(value);
		return scalarCopy;
	}

	@Override
	public void insert(IELParamValue key, IELParamValue value, IHidEvaluationGuardian guardian) {
		if (ELUtils.isUnsuccessfulEval(key))
			return;
		DVTNumber dvtNumber = key.getDVTNumber();
		if (DVTNumber.isUndefined(dvtNumber))
			return;
		
		int index = dvtNumber.intValue() - offset;
		
		// An index at or past the cap throws before the bounds check. An index equal to size
		// appends.
		if (maxSize > 0 && index >= maxSize)
			throw new ExceedMaxSize(maxSize, isQueue);

		if (index < 0 || index > zValues.size()) {
			printOutOfBoundsWarning(guardian, index);
			return;
		}
		
		if (value instanceof ELParamValues.ParamValueNumber) {
			value = ParamValueNumber.of(value);
		}
		
		zValues.add(index, value);
		
		// A full container keeps its size by dropping the last element, e.g. with maxSize 3 and
		// [a,b,c], inserting x at 1 gives [a,x,b].
		if (maxSize > 0 && zValues.size() > maxSize)
			zValues.remove(zValues.size() - 1);
	}

	@Override
	public IELParamValue last() {
		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public IELParamValue max() {
		// Folds each element through computeMinMax from a null start; if nothing yields a number,
		// UNDEFINED_VALUE is returned.
		DVTNumber maxNumber = null;
		for (int i = 0; i < zValues.size(); i++) {
			maxNumber = computeMinMax(maxNumber, zValues.get(i), false);
		}
		
		if (maxNumber != null)
			return ParamValueNumber.of(maxNumber);
		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public IELParamValue min() {
		DVTNumber minNumber = null;
		for (int i = 0; i < zValues.size(); i++) {
			minNumber = computeMinMax(minNumber, zValues.get(i), true);
		}
		
		if (minNumber != null)
			return ParamValueNumber.of(minNumber);
		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public IELParamValue next(IELParamValue index) {
		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public IELParamValue pop_back() {
		// Popping an empty container returns null instead of throwing.
		if (zValues.isEmpty())
			return null;
		return zValues.remove(zValues.size() - 1);
	}

	@Override
	public IELParamValue pop_front() {
		if (zValues.isEmpty())
			return null;
		return zValues.remove(0);
	}

	@Override
	public IELParamValue prev(IELParamValue index) {
		return IELParamValue.UNDEFINED_VALUE;
	}

	@Override
	public void push_back(IELParamValue value) {
		// Unlike push_front, a full container rejects push_back.
		if (maxSize > 0 && zValues.size() >= maxSize)
			throw new ExceedMaxSize(maxSize, isQueue);
		if (value instanceof ELParamValues.ParamValueNumber) {
			value = ParamValueNumber.of(value);
		}
		zValues.add(value);
	}

	@Override
	public void push_front(IELParamValue value) {
		if (value instanceof ELParamValues.ParamValueNumber) {
			value = ParamValueNumber.of(value);
		}
		zValues.add(0, value);
		
		// A full container drops its last element, e.g. with maxSize 2, pushing c to the front of
		// [a,b] gives [c,a].
		if (maxSize > 0 && zValues.size() > maxSize)
			zValues.remove(zValues.size() - 1);
	}

	@Override
	public void put(int origIndex, IELParamValue value, IHidEvaluationGuardian guardian) {
		// Every bad index throws here, even a negative one or one past size with no cap set. An
		// index equal to size appends.
		int index = origIndex - offset;
		if (index < 0 || index > zValues.size() || (maxSize > 0 && index >= maxSize))
			throw new ExceedMaxSize(maxSize, isQueue);
		if (value instanceof ELParamValues.ParamValueNumber) {
			value = ParamValueNumber.of(value);
		}
		if (index == zValues.size())
			zValues.add(value);
		else
			zValues.set(index, value);
	}

	/**
	 * Indices are shown in external numbering by adding the offset back, e.g. offset 0, size 3 and
	 * index 5 give "index 5 (valid index in range [0: 2])".
	 */
	private void printOutOfBoundsWarning(IHidEvaluationGuardian guardian, int index) {
		if (guardian == null)
			return;
		if (zValues.isEmpty()) {
			guardian.logWarning(new StringBuilder("Ignored out of bounds index ")
					.append(index + offset)
					.append(" (array/queue is empty).")
					.toString());
		} else {
			guardian.logWarning(new StringBuilder("Ignored out of bounds index ")
	    			.append(index + offset)
	    			.append(" (valid index in range [")
	    			.append(offset)
	    			.append(": ")
	    			.append(zValues.size() + offset - 1)
	    			.append("]).")
	    			.toString());
		}
	}
	
	@Override
	public boolean put(IELParamValue key, IELParamValue value, IHidEvaluationGuardian guardian) {
		if (ELUtils.isUnsuccessfulEval(key))
			return false;
		DVTNumber dvtNumber = key.getDVTNumber();
		if (DVTNumber.isUndefined(dvtNumber)) {
			return false;
		}
		if (guardian != null && dvtNumber.isAmbiguous()) {
			guardian.logWarning(new StringBuilder("Ignored x/z bits in invalid index ")
					.append(dvtNumber.intValue())
					.append(".")
					.toString());
		}
		
		int index = dvtNumber.intValue() - offset;
		if (index < 0 || index > zValues.size()) {
			printOutOfBoundsWarning(guardian, index);
			return false;
		}
		
		// The bounds check above already allows index == size, so at this point only an append
		// past the cap throws.
		if (maxSize > 0 && index == maxSize && zValues.size() >= maxSize)
			throw new ExceedMaxSize(maxSize, isQueue);
		
		if (value instanceof ELParamValues.ParamValueNumber) {
			value = ParamValueNumber.of(value);
		}
		
		if (index == zValues.size()) {
			zValues.add(value);
			return true;
		}
		
		IELParamValue existingValue = zValues.get(index);
    	boolean isModified = XUtils.isModified(existingValue, value);
		zValues.set(index, value);
		return isModified;
	}

	@Override
	public void remove(IELParamValue key, IHidEvaluationGuardian guardian) {
		if (ELUtils.isUnsuccessfulEval(key))
			return;
		DVTNumber dvtNumber = key.getDVTNumber();
		if (DVTNumber.isUndefined(dvtNumber)) {
			return;
		}
		if (guardian != null && dvtNumber.isAmbiguous()) {
			guardian.logWarning(new StringBuilder("Ignored x/z bits in invalid index ")
					.append(dvtNumber.intValue())
					.append(".")
					.toString());
		}
		int index = dvtNumber.intValue() - offset;

		if (index < 0 || index >= zValues.size()) {
			printOutOfBoundsWarning(guardian, index);
		} else {
			// Later elements shift down one position, so their external indices drop by one.
			zValues.remove(index);
		}
	}

	@Override
	public int size() {
		return zValues.size();
	}

	/**
	 * Walks external indices from offset upward, or from the last index downward when reversed.
	 * Each step publishes the index to the loop variable named by selects[0] and, for further
	 * selects, descends into the element's own iterator. The guardian must be non-null.
	 */
	class XIterator implements IXIterator {
		private List<IHidObject> selects;
		private IHidEvaluator evaluator;
		private IHidEvaluationGuardian guardian;
		private int index;
		private IXIterator valueIterator;
		
		public XIterator(List<IHidObject> selects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			this.selects = selects;
			this.evaluator = evaluator;
			this.guardian = guardian;
			// The start index is fixed at construction, so later size changes affect only the
			// range check in next.
			this.index = isReversed ? offset + XQueueValues.this.zValues.size() - 1 : offset;
		}

		@Override
		public boolean next() {
			if (selects == null || selects.isEmpty()) {
				return false;
			}
			// A nested iterator is drained before the outer index moves on.
			if (valueIterator != null && valueIterator.next()) {
				return true;
			}
			
			valueIterator = null;
			
			IHidObject indexHidObject = selects.get(0);
			if (index >= offset + XQueueValues.this.zValues.size() || index < offset)
				return false;
			
			IELParamValue indexValue = ParamValueNumber.of(VlogBitVector.createConstant(index));
			IELParamValue value = XQueueValues.this.get(indexValue, guardian);
			index = isReversed ? index - 1 : index + 1;
			
			// In linter mode the index expression is evaluated and the assignment is reported to
			// the guardian, instead of the value being stored directly.
			if (guardian.isLinterStaticAnalysisMode()) {
				BitVectorContext defaultContext = BitVectorContext.of(null, false);
				IELParamValue newIndexValue = XUtils.getValue(ELUtils.evaluate(indexHidObject, evaluator, defaultContext, guardian));
				//report the index assignment to the guardian
				guardian.guardValueUpdate(newIndexValue.getElement(), null, newIndexValue, indexValue);
			} else {
				if (HidUtils.isHidImplicit(indexHidObject) && ((HidImplicit)indexHidObject).getType() == IHidImplicitConstants.ImplicitType.EMPTY.id) {
					// With an empty implicit index and a non-negative offset, -1 fails the range
					// check on the next call, so only one element is visited.
					index = -1;
				} else {
					evaluator.putValueDirectly(XUtils.getName((IHid)indexHidObject), indexValue);
				}
			}
			
			if (selects.size() > 1) {
				// A null element with nested selects ends the whole iteration.
				if (value == null) {
					return false;
				}
				valueIterator = value.iterator(selects.subList(1, selects.size()), evaluator, guardian);
				return valueIterator.next();
			} else {
				return true;
			}
		}
	}
	
	@Override
	public IXIterator iterator(List<IHidObject> selects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return new XIterator(selects, evaluator, guardian);
	}

	@Override
	public void foreach(IXInternalForeachLoopAction action, boolean isForceAscending) {
		int size = zValues.size();
		// Walks descending only when reversed and not forced ascending. Keys are list positions
		// without the offset.
		boolean isStartFrom0 = !isReversed || isForceAscending;
		for (
				int i = isStartFrom0 ? 0 : size - 1;
				i >= 0 && i < size; 
				i = isStartFrom0 ? i + 1 : i - 1) {
			IELParamValue key = ParamValueNumber.of(VlogBitVector.createConstant(i));
			IELParamValue value = zValues.get(i);
			// A null slot is passed to the action as a fresh holder, but that holder is not
			// stored.
			if (value == null)
				value = xArrayValueHolder.createElementValueHolder();
			if (!action.execute(key, value))
				break;
		}
	}

	@Override
	public void shuffle(Random random) {
		Collections.shuffle(zValues, random);
	}

	@Override
	public boolean debuggerHasVariables() {
		return !zValues.isEmpty();
	}

	@Override
	public Map<DVTXVariableInfo, IELParamValue> debuggerGetSliceVariables(int lowerBound, int upperBound) {
		// Sorts by the number between the brackets, so "[10]" comes after "[9]" rather than before
		// it as in text order.
		Map<DVTXVariableInfo, IELParamValue> result = new TreeMap<DVTXVariableInfo, IELParamValue>((o1, o2) -> {
    		String varName1 = o1.getVariableName();
    		String varName2 = o2.getVariableName();
    		return Integer.parseInt(varName1.substring(1, varName1.length() - 1)) 
    				- Integer.parseInt(varName2.substring(1, varName2.length() - 1)); });

    	// Both bounds are inclusive list positions; each displayed name adds the offset.
    	for (int i = lowerBound; i < upperBound + 1; i++) {
    		result.put(new DVTXVariableInfo(new StringBuilder().append("[").append(Integer.toString(i + offset)).append("]").toString(),
    				DVTXVariableType.NO_TYPE), zValues.get(i));
    	}
    	
		return result;
	}

	@Override
	public String mUvmStringQueueJoin() {
		StringBuilder result = new StringBuilder();
		// Joins the raw strings of every element that has a number, skipping null entries.
		for (IELParamValue value : zValues) {
			if (value == null)
				continue;
			
			DVTNumber number = value.getDVTNumber();
			if (number != null) {
				result.append(number.xGetRawString());
			}
		}
		return result.toString();
	}
	
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public int getMaxSize() {
		return maxSize;
	}

	public void setIndexOffset(int offset) {
		this.offset = offset;
	}
	
	public int getIndexOffset() {
		return offset;
	}
	
	@Override
	public List<IELParamValue> getZValues() {
		return zValues;
	}

	@Override
	public IELParamValue getZValue(int index) {
		if (zValues == null || zValues.isEmpty())
			return null;
		// The converted index is not bounds-checked, so List.get throws IndexOutOfBoundsException
		// when it is out of range.
		index -= offset;
		return zValues.get(index);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((zValues == null) ? 0 : zValues.hashCode());
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XQueueValues other = (XQueueValues) obj;
		if (zValues == null) {
			if (other.zValues != null)
				return false;
		} else if (!zValues.equals(other.zValues))
			return false;
		return true;
	}

	@Override
	public IELParamValue vlogEq(IXArrayValues arrayValues, BitVectorContext context) {
		if (arrayValues == null)
			return IELParamValue.getFalseInContext(context);
		if (size() != arrayValues.size()) {
			return IELParamValue.getFalseInContext(context);
		}
		if (getClass() != arrayValues.getClass()) {
			return IELParamValue.getFalseInContext(context);
		}
		
		XQueueValues other = (XQueueValues) arrayValues;
		for (int i = 0; i < zValues.size(); i++) {
			IELParamValue value1 = zValues.get(i);
			IELParamValue value2 = other.zValues.get(i);
			if (value1 == null && value2 == null) {
				continue;
			} else if (value1 == null || value2 == null) {
				return IELParamValue.getFalseInContext(context);
			} else if (value1 instanceof ELParamValues.ParamValueNumber &&
					value2 instanceof ELParamValues.ParamValueNumber) {
				//numbers are compared directly
				if (!value1.getDVTNumber().equals(value2.getDVTNumber()))
					return IELParamValue.getFalseInContext(context);
			} else {
				IELParamValue vlogEq = value1.vlogEq(value2, context);
				if (ELUtils.isFalse(vlogEq)) {
					return IELParamValue.getFalseInContext(context);
				}
			}
		}
		return IELParamValue.getTrueInContext(context);
	}
}
