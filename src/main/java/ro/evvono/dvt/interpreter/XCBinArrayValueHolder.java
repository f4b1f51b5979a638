/*
 * Models an array bin of a coverpoint. It keeps one element per single value in valueToBinHolder,
 * each wrapper holding a sub-bin that is created on demand, and one InternalRangeWrapper per
 * range. Elements come either from the range-taking constructor or from binValues and binRanges in
 * resolveOverlappingWithIgnoredBins, and valueToBinHolder is created here only by init. hit sends
 * a sampled value to the matching element and records where it landed in lastElementHit and
 * lastInternalBinHit, which getOrderNo and the cross default bin read back. getBinsNo caches the
 * element count in size, and when a with condition is set it counts only the values that pass it.
 */
package ro.evvono.dvt.interpreter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTNumber;

public class XCBinArrayValueHolder extends XCBinValueHolder implements IXCBinArray {

	// Mapping between bin values and array elements
	protected Map<IELParamValue, InternalSingleElementWrapper> valueToBinHolder;
	/**
	 * Holds a TreeSet when the range constructor builds it and a HashSet when init builds it. hit
	 * and intersectWithValues stop at the first range in iteration order that contains the value.
	 */
	protected Set<InternalRangeWrapper> rangeWrappers;

	/**
	 * Next order number handed out in resolveOverlappingWithIgnoredBins. A value advances it by 1
	 * and a range by its size, so a value, then a range of size 4, then a value get orders 0, 1
	 * and 5.
	 */
	private long elementNo = 0;
	/**
	 * Order number of the element last hit, added to the parent order number in getOrderNo.
	 */
	private long lastElementHit;
	/**
	 * Set only when a single-value element is hit; a range hit leaves the previous sub-bin here.
	 */
	private XCBinValueHolder lastInternalBinHit;

	public XCBinArrayValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope) {
		super(factory, xAssociatedType, enclosing, instanceScope);
	}

	/**
	 * Numbers the ranges 0, 1, 2 and so on in the map's iteration order and creates no
	 * single-value elements. Because rangeWrappers is then non-null, init skips the parent init.
	 */
	public XCBinArrayValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope, String name, Map<IELParamValue, IELParamValue> range) {
		super(factory, xAssociatedType, enclosing, instanceScope);
		setName(name);
		rangeWrappers = new TreeSet<>();
		int orderNo = 0;
		for (Entry<IELParamValue, IELParamValue> entry : range.entrySet()) {
			rangeWrappers.add(new XCBinValueHolder.InternalRangeWrapper(entry.getKey(), entry.getValue(), orderNo++));
		}
	}

	/**
	 * Adds to size every bin value, and every member of a numeric range, for which withExpression
	 * yields 1 with "item" bound to it. It returns without counting when enclosing is not a
	 * coverpoint, or when the coverpoint expression fails or is not a number. Ranges with a
	 * non-numeric end are skipped.
	 */
	protected void computeWithCondition() {
		if (!(enclosing instanceof XCPointValueHolder)) {
			return;
		}
		IHidObject cpExpression = ((XCPointValueHolder) enclosing).getExpression();
		ELParamValueScope paramValueScope = ELUtils.evaluate(cpExpression, this, null, getCachedSimGuardian(false));
		if (ELUtils.isUnsuccessfulEval(paramValueScope)) {
			return;
		}
		// This copy is the single object bound as "item", and its number is overwritten for every
		// candidate below.
		IELParamValue itemValue = XUtils.getValue(paramValueScope).copy();
		if (!(itemValue instanceof ParamValueNumber)) {
			return;
		}
		ParamValueNumber itemNumber = (ParamValueNumber) itemValue;

		for (IELParamValue value : binValues) {
			DVTNumber dvtNumber = value.getDVTNumber();
			if (evaluateWithConditionForValue(itemNumber, withExpression, dvtNumber)) {
				size++;
			}
		}

		for (Entry<IELParamValue, IELParamValue> entry : binRanges.entrySet()) {
			IELParamValue start = entry.getKey();
			IELParamValue end = entry.getValue();
			if (start instanceof ParamValueNumber && end instanceof ParamValueNumber) {
				computeWithConditionInRange(start.getDVTNumber(), itemNumber, withExpression, end.getDVTNumber());
			}
		}
	}

	private void computeWithConditionInRange(DVTNumber start, ParamValueNumber itemNumber, IHidObject withExpression,
			DVTNumber end) {
		for (DVTNumber number : XCoverageUtils.INSTANCE.iterateRange(start, end)) {
			if (evaluateWithConditionForValue(itemNumber, withExpression, number)) {
				size++;
			}
		}
	}

	/**
	 * Rebinds "item" in values to the candidate number before evaluating, and "item" stays bound
	 * to the last candidate afterwards. A failed evaluation, or any result other than exactly 1,
	 * counts as false.
	 */
	private boolean evaluateWithConditionForValue(ParamValueNumber itemNumber, IHidObject withExpression,
			DVTNumber counter) {
		itemNumber.setDVTNumber(counter);
		values.put("item", itemNumber);
		IELParamValue condition = ELUtils.evaluateCondition(withExpression, this, null, getCachedSimGuardian(false));
		if (ELUtils.isUnsuccessfulEval(condition)) {
			return false;
		}
		if (condition.intValue() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Sums the hits of the sub-bins created so far, counting wrappers without a sub-bin as 0, plus
	 * the hits reported by each range wrapper.
	 */
	@Override
	protected int getBinsHitNo() {
		int binsHit = 0;
		for (InternalSingleElementWrapper internalElement : valueToBinHolder.values()) {
			XCBinValueHolder bin = internalElement.getBinHolder();
			binsHit += bin == null ? 0 : bin.getBinsHitNo();
		}
		for (InternalRangeWrapper rangeWrapper : rangeWrappers) {
			binsHit += rangeWrapper.getBinsHitNo();
		}

		return binsHit;
	}

	/**
	 * A nonzero size is returned as cached, while a result of 0 is computed again on every call.
	 * Without a with condition, two values and a range of size 3 give 5.
	 */
	@Override
	protected long getBinsNo() {
		if (size != 0) {
			return size;
		}
		if (withExpression != null) {
			computeWithCondition();
			return size;
		}
		size += valueToBinHolder.size();
		for (InternalRangeWrapper rangeWrapper : rangeWrappers) {
			size += rangeWrapper.getSize();
		}
		return size;
	}

	@Override
	protected boolean init() {

		// the bins are already initialized
		if (rangeWrappers != null) {
			// The range constructor already built the ordered range set, so only the value map is
			// needed here.
			valueToBinHolder = new HashMap<>();
			return true;
		}

		// Otherwise the parent must initialise first, and the empty containers are filled later by
		// resolveOverlappingWithIgnoredBins.
		if (!super.init()) {
			return false;
		}

		valueToBinHolder = new HashMap<>();
		rangeWrappers = new HashSet<>();
		return true;
	}

	@Override
	protected boolean hit(IELParamValue value) {
		// Values rejected by the with condition hit no element.
		if (!checkWithCondition(value)) {
			return false;
		}

		// A single value must equal a stored key, which resolveOverlappingWithIgnoredBins may have
		// widened to the coverpoint's size.
		if (valueToBinHolder.containsKey(value)) {
			InternalSingleElementWrapper internalSingleElementWrapper = valueToBinHolder.get(value);
			XCBinValueHolder xcBinValueHolder = internalSingleElementWrapper.getBinHolder();
			if (xcBinValueHolder == null) {
				xcBinValueHolder = new XCBinValueHolder(factory, xAssociatedType, this, instanceScope);
				// A lazily created sub-bin is named by its order number, for example name[2].
				xcBinValueHolder.setName(getName() + "[" + internalSingleElementWrapper.getOrderNo() + "]");
				internalSingleElementWrapper.setBinHolder(xcBinValueHolder);
			}
			this.lastElementHit = internalSingleElementWrapper.getOrderNo();
			xcBinValueHolder.hit(value);
			setLastInternalBinHit(xcBinValueHolder);
			return true;
		}
		if (rangeWrappers == null) {
			return false;
		}
		for (InternalRangeWrapper rangeWrapper : rangeWrappers) {
			if (rangeWrapper.isInRange(value)) {
				rangeWrapper.hit(value, this);
				this.lastElementHit = rangeWrapper.getOrderNo();
				return true;
			}
		}
		return false;
	}

	public IHidObject getWithCondition() {
		return withExpression;
	}

	/**
	 * Maps each given value to this array itself, not to an element sub-bin, when it equals a
	 * single element or lies in a range. Every matched value is removed from the caller's set, so
	 * only unmatched values remain there. A missing sub-bin is created here but is not named.
	 */
	@Override
	protected Map<IELParamValue, XCBinValueHolder> intersectWithValues(Set<IELParamValue> values) {
		Map<IELParamValue, XCBinValueHolder> bins = new LinkedHashMap<>();
		List<IELParamValue> valuesToRemove = new LinkedList<>();
		for (IELParamValue value : values) {
			if (valueToBinHolder.containsKey(value)) {
				InternalSingleElementWrapper internalSingleElementWrapper = valueToBinHolder.get(value);
				XCBinValueHolder binValueHolder = internalSingleElementWrapper.getBinHolder();
				if (binValueHolder == null) {
					binValueHolder = new XCBinValueHolder(factory, xAssociatedType, this, instanceScope);
					internalSingleElementWrapper.setBinHolder(binValueHolder);
				}
				bins.put(value, this);
				valuesToRemove.add(value);
				continue;
			}
			for (InternalRangeWrapper rangeWrapper : rangeWrappers) {
				if (rangeWrapper.isInRange(value)) {
					bins.put(value, this);
					valuesToRemove.add(value);
					// Only the first range that contains the value is needed.
					break;
				}
			}

		}
		values.removeAll(valuesToRemove);
		return bins;
	}

	@Override
	protected Map<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> intersectWithRanges(
			Map<IELParamValue, IELParamValue> ranges) {
		// maps the parts of the given ranges covered by this array's values and
		// ranges to this bin; the uncovered parts are left in ranges
		LinkedHashMap<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> rangeToBin = new LinkedHashMap<>();
		// Collects what is left of every given range, sorted by start.
		Map<IELParamValue, IELParamValue> remainingRanges = new TreeMap<>(IELPARAM_VALUE_COMPARATOR);
		for (Entry<IELParamValue, IELParamValue> range : ranges.entrySet()) {
			List<DVTNumber> valuesToRemove = new LinkedList<>();
			Map<DVTNumber, DVTNumber> rangeToRemove = new TreeMap<>(DVTNUMBER_COMPARATOR);
			for (Entry<IELParamValue, InternalSingleElementWrapper> entry : valueToBinHolder.entrySet()) {
				IELParamValue value = entry.getKey();
				DVTNumber binValueNumber = value.getDVTNumber();
				// Each single value inside the range is recorded as a one-point entry (value,
				// value) and later cut out of the range. Single-value keys are cast to numbers
				// here.
				if (isValueInRange(binValueNumber, range)) {
					rangeToBin.put(Map.entry(value, value), this);
					valuesToRemove.add(((ParamValueNumber) value).getDVTNumber());
				}
			}
			for (InternalRangeWrapper binRange : rangeWrappers) {
				Entry<IELParamValue, IELParamValue> intersectionRange = getIntersectionRange(binRange.getRange(),
						range);
				if (intersectionRange == null) {
					continue;
				}
				rangeToBin.put(intersectionRange, this);
				rangeToRemove.put(((ParamValueNumber) intersectionRange.getKey()).getDVTNumber(),
						((ParamValueNumber) intersectionRange.getValue()).getDVTNumber());
			}
			// The given range minus the covered points and sub-ranges is added to what is left.
			remainingRanges.putAll(computeRaminingRanges(range, valuesToRemove, rangeToRemove));
		}
		// The caller's map is replaced in place, so it ends up holding only the uncovered parts.
		ranges.clear();
		ranges.putAll(remainingRanges);
		return rangeToBin;
	}

	@Override
	protected String computeToString() {
		return new StringBuilder("\n").append(rangeWrappers.toString()).append("\n\n")
				.append(valueToBinHolder.keySet().toString()).toString();
	}

	/**
	 * For example, a parent order number of 10 with element 5 last hit gives 15.
	 */
	@Override
	public long getOrderNo() {
		return super.getOrderNo() + lastElementHit;
	}

	/**
	 * For a single value without a sub-bin, a new holder carrying the value is built but not
	 * stored, so each call returns new objects for those values. Range wrappers supply their own
	 * bins.
	 */
	@Override
	public List<XCBinValueHolder> getBins() {
		List<XCBinValueHolder> bins = new LinkedList<>();
		for (Entry<IELParamValue, InternalSingleElementWrapper> entry : valueToBinHolder.entrySet()) {
			XCBinValueHolder binHolder = entry.getValue().getBinHolder();
			if (binHolder == null) {
				binHolder = new XCBinValueHolder(factory, xAssociatedType, this, instanceScope, entry.getKey());
			}
			binHolder.isPartOfArray(true);
			bins.add(binHolder);
		}
		for (InternalRangeWrapper rangeWrapper : rangeWrappers) {
			bins.addAll(rangeWrapper.getAllBins(this));
		}
		return bins;
	}

	/**
	 * Keyed by range start, so two ranges with the same start keep only one end.
	 */
	public Map<DVTNumber, DVTNumber> getRanges() {
		Map<DVTNumber, DVTNumber> ranges = new HashMap<>();
		for (InternalRangeWrapper range : rangeWrappers) {
			ranges.put(range.getStart(), range.getEnd());
		}
		return ranges;
	}

	/**
	 * Each single value maps to itself and overwrites a range that starts at the same value.
	 */
	public Map<IELParamValue, IELParamValue> getRangesAndValues() {
		Map<IELParamValue, IELParamValue> rangesAndValues = new HashMap<>();
		for (InternalRangeWrapper range : rangeWrappers) {
			rangesAndValues.put(range.getStartValue(), range.getEndValue());
		}
		for (IELParamValue value : valueToBinHolder.keySet()) {
			rangesAndValues.put(value, value);
		}
		return rangesAndValues;
	}

	public XCBinValueHolder getLastInternalBinHit() {
		return lastInternalBinHit;
	}

	public void setLastInternalBinHit(XCBinValueHolder lastInternalBinHit) {
		this.lastInternalBinHit = lastInternalBinHit;
	}

	@Override
	public boolean resolveOverlappingWithIgnoredBins(List<XCBinValueHolder> binsToIntersect) {
		// After the parent has resolved overlaps, values and ranges are merged in ascending order
		// of start so that element numbers follow that order.
		boolean overlappingIntervals = super.resolveOverlappingWithIgnoredBins(binsToIntersect);
		// values and ranges merged in ascending order of their start value
		List<Object> valuesAndRanges = Stream.concat(binValues.stream().map(v -> (Object) v),
				binRanges.entrySet().stream().map(e -> (Object) e))
				.sorted(Comparator.comparing(
						o -> o instanceof Map.Entry<?, ?> ? ((Map.Entry<IELParamValue, IELParamValue>) o).getKey()
								: (IELParamValue) o,
						IELPARAM_VALUE_COMPARATOR))
				.collect(Collectors.toList());

		for (Object valueOrRange : valuesAndRanges) {
			if (valueOrRange instanceof Entry<?, ?> entry && entry.getKey() instanceof IELParamValue start
					&& entry.getValue() instanceof IELParamValue end) {
				InternalRangeWrapper internalBinWrapper = new InternalRangeWrapper(start, end, elementNo);
				elementNo += internalBinWrapper.getSize();
				this.rangeWrappers.add(internalBinWrapper);
			}

			if (valueOrRange instanceof IELParamValue value) {
				InternalSingleElementWrapper internalSingleElementWrapper = new InternalSingleElementWrapper(
						elementNo++);
				XCBinValueHolder xcBinValueHolder = new XCBinValueHolder(factory, xAssociatedType, this,
						instanceScope);
				// Named by the value itself, unlike the order-number names given in hit.
				xcBinValueHolder.setName(this.getName() + "[" + value.intValue() + "]");
				internalSingleElementWrapper.setBinHolder(xcBinValueHolder);
				DVTNumber dvtNumber = ((ELParamValues.ParamValueNumber) value).getDVTNumber();

				// the array index's size is the value holder's size
				IELParamValue valueHolderForSize = ((XCPointValueHolder) enclosing).getValueHolderForSize();
				// Without a size holder the value is stored unchanged as the key.
				if (valueHolderForSize == null) {
					valueToBinHolder.put(value, internalSingleElementWrapper);
					continue;
				}

				// Otherwise the key is a copy of the size holder whose number is the bin value
				// ORed in at the holder's size, so the key carries the coverpoint's width.
				value = valueHolderForSize.copy();

				DVTNumber numberWithCorrectSize = valueHolderForSize.getDVTNumber();
				numberWithCorrectSize = DVTNumber.or(numberWithCorrectSize, dvtNumber, numberWithCorrectSize.getSize());
				((ELParamValues.ParamValueNumber) value).setDVTNumber(numberWithCorrectSize);
				valueToBinHolder.put(value, internalSingleElementWrapper);

			}
		}
		return overlappingIntervals;
	}

}
