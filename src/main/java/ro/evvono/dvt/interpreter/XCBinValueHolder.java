/*
 * Models one coverage bin: it holds the bin's single values and inclusive ranges, counts hits that
 * pass an optional with condition, and counts as one covered bin once the hits reach the at-least
 * threshold taken from the enclosing coverpoint. init reads the with expression and fills
 * binValues and binRanges through XCoverageUtils, which needs setBinExpressions to have run first
 * and the bin to sit in a coverpoint inside a covergroup. resolveOverlappingWithIgnoredBins lets
 * other bins carve their values and ranges out of this bin's sets through intersectWithValues,
 * intersectWithRanges and computeRaminingRanges, which split a range around removed pieces.
 * InternalRangeWrapper creates one single-value bin per value of a range only when needed, and
 * ValuesAndRanges groups values and ranges under a numeric ordering key.
 */
package ro.evvono.dvt.interpreter;

import com.google.common.collect.Iterators;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogIntegerNumberFactory;

public class XCBinValueHolder extends XValueHolder {
	
	/**
	 * Orders numbers by value: gte then eq gives 1 for greater, 0 for equal and -1 otherwise; it
	 * sorts removal points and range starts in computeRaminingRanges and intersectWithRanges.
	 */
	public static final Comparator<? super DVTNumber> DVTNUMBER_COMPARATOR = (x, y) -> {
		return DVTNumber.gte(x, y) ? DVTNumber.eq(x, y) ? 0 : 1 : -1;
	};
	/**
	 * Compares entries by their start keys only; both keys must be ParamValueNumber or the cast
	 * throws ClassCastException.
	 */
	public static final Comparator<Entry<IELParamValue, IELParamValue>> PARAM_RANGE_COMPARATOR = (Entry<IELParamValue, IELParamValue> e1, Entry<IELParamValue, IELParamValue> e2) -> {
		DVTNumber n1 = ((ParamValueNumber) e1.getKey()).getDVTNumber();
		DVTNumber n2 = ((ParamValueNumber) e2.getKey()).getDVTNumber();
		return DVTNumber.lt(n1, n2) ? -1 : DVTNumber.eq(n1, n2) ? 0 : 1;
	};
	/**
	 * Orders parameter values by number, so the TreeSet and TreeMap below treat two values with
	 * equal numbers as one element; both must be ParamValueNumber.
	 */
	public static final Comparator<? super IELParamValue> IELPARAM_VALUE_COMPARATOR = (IELParamValue e1, IELParamValue e2) -> {
		DVTNumber n1 = ((ParamValueNumber) e1).getDVTNumber();
		DVTNumber n2 = ((ParamValueNumber) e2).getDVTNumber();
		return DVTNumber.lt(n1, n2) ? -1 : DVTNumber.eq(n1, n2) ? 0 : 1;
	};

	/**
	 * Number of values accepted by hit, that is, values that passed the with condition;
	 * getBinsHitNo compares it with getAtLeast.
	 */
	protected int hitCount;
	protected List<IHidObject> binExpressions;
	/**
	 * Set only for the single-value bins built by InternalRangeWrapper.createBin; when non-null,
	 * intersectWithRanges and resolveOverlappingWithIgnoredBins treat the bin as this one value.
	 */
	protected IELParamValue value;
	/**
	 * Read by init from the coverbin; while null, every value passes checkWithCondition.
	 */
	protected IHidObject withExpression;
	protected static String AUTOMATIC_BIN_NAME = "auto";
	protected int size;

	/**
	 * values of the bin, including represented values in ranges
	 */
	protected int valuesSize;

	protected int orderNo;
	/**
	 * Single values and inclusive start-to-end ranges, both ordered by number; filled by init or
	 * the ValuesAndRanges constructor and shrunk by resolveOverlappingWithIgnoredBins.
	 */
	protected Set<IELParamValue> binValues = new TreeSet<>(IELPARAM_VALUE_COMPARATOR);
	protected Map<IELParamValue, IELParamValue> binRanges = new TreeMap<>(IELPARAM_VALUE_COMPARATOR);
	
	private int binUCISId;
	
	protected boolean isPartOfArray;
	/**
	 * Set when resolveOverlappingWithIgnoredBins leaves this bin with no values and no ranges.
	 */
	protected boolean coveredByIgnoreBins;

	private String name;

	protected boolean isIgnoreBin;
	protected boolean isIllegalBin;
	/**
	 * isIgnoreBin, isIllegalBin and getType all answer from this one field, which holds one kind
	 * at a time.
	 */
	protected BIN_TYPE binType = BIN_TYPE.SIMPLE_BIN;

	/**
	 * Each kind carries the numeric id that getType returns.
	 */
	public enum BIN_TYPE {
		SIMPLE_BIN(0), FSM_BIN(1), CROSS_BIN(2), IGNORE_BIN(3), ILLEGAL_BIN(4);

		int id;

		private BIN_TYPE(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Reads the name from the associated named element, so getNamedElement must return non-null
	 * here.
	 */
	public XCBinValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope) {
		super(factory, xAssociatedType, enclosing, instanceScope, false, false, false);
		name = this.getNamedElement().getName();
	}

	/**
	 * Copies the values and ranges into this bin's sorted collections, so equal numbers collapse
	 * into one entry and later additions to valuesAndRanges do not reach this bin.
	 */
	public XCBinValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope, ValuesAndRanges valuesAndRanges,
			String name) {
		super(factory, xAssociatedType, enclosing, instanceScope, false, false, false);

		binValues.addAll(valuesAndRanges.values);
		binRanges.putAll(valuesAndRanges.ranges);
		this.name = name;
	}

	/**
	 * Builds a bin for one value; its name stays null until setName, which createBin calls.
	 */
	public XCBinValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope, IELParamValue value) {
		super(factory, xAssociatedType, enclosing, instanceScope, false, false, false);
		this.value = value;
	}

	/**
	 * Holds an order number; the subclasses add either one bin or a range of per-value bins.
	 */
	protected static class InternalArrayElement {
		protected long orderNo;

		public InternalArrayElement(long orderNo) {
			this.orderNo = orderNo;
		}

		public long getOrderNo() {
			return orderNo;
		}
	}

	/**
	 * Wraps one bin holder, set later through setBinHolder, under an order number.
	 */
	protected static class InternalSingleElementWrapper extends InternalArrayElement {

		private XCBinValueHolder binHolder;

		public InternalSingleElementWrapper(long orderNo) {
			super(orderNo);
		}

		public void setBinHolder(XCBinValueHolder binHolder) {
			this.binHolder = binHolder;
		}

		public XCBinValueHolder getBinHolder() {
			return binHolder;
		}

	}

	/**
	 * Represents an inclusive range whose values become separate bins only when first hit or
	 * listed by getAllBins; valueToBinHolder caches those bins by value.
	 */
	protected static class InternalRangeWrapper extends InternalArrayElement implements Comparable<InternalRangeWrapper> {

		private DVTNumber startValue;
		// exclusive upper bound (end + 1)
		private DVTNumber endValue;
		private IELParamValue start;
		private IELParamValue end;
		private long size;
		private int lastElementHit;
		public Map<IELParamValue, XCBinValueHolder> valueToBinHolder;

		public InternalRangeWrapper(IELParamValue start, IELParamValue end, long orderNo) {
			super(orderNo);
			this.start = start;
			this.end = end;
			startValue = start.getDVTNumber();
			// Stored one past end so isInRange and getAllBins can use a strict upper test; size is
			// then end - start + 1, for example [3,7] gives 8 - 3 = 5.
			endValue = DVTNumber.plus(end.getDVTNumber(), VlogIntegerNumberFactory.createInteger(BigInteger.ONE));
			size = DVTNumber.minus(endValue, startValue).bigIntegerValue().longValue();
			valueToBinHolder = new HashMap<>();
		}

		public boolean isInRange(IELParamValue value) {
			DVTNumber dvtNumber = value.getDVTNumber();
			if (DVTNumber.gte(dvtNumber, startValue) && DVTNumber.gt(endValue, dvtNumber)) {
				return true;
			}
			return false;
		}

		public void hit(IELParamValue value, XCBinValueHolder parent) {
			XCBinValueHolder binValueHolder = null;
			// Reuses the bin cached for an equal value, else creates and caches one, so repeated
			// hits accumulate on the same holder.
			if (valueToBinHolder.containsKey(value)) {
				binValueHolder = valueToBinHolder.get(value);
			} else {
				binValueHolder = createBin(value, parent);
			}
			// Only array parents record the last internal bin hit.
			if (parent instanceof XCBinArrayValueHolder) {
				XCBinArrayValueHolder arrayHolder = (XCBinArrayValueHolder) parent;
				arrayHolder.setLastInternalBinHit(binValueHolder);
			}
			// Offset of the hit value from the range start, read by getOrderNo; for example start
			// 3 and value 5 give 2.
			lastElementHit = DVTNumber.minus(value.getDVTNumber(), startValue).intValue();
			// Counting is left to the per-value bin's hit, which applies that bin's own with
			// condition.
			binValueHolder.hit(value);
		}

		private XCBinValueHolder createBin(IELParamValue value, XCBinValueHolder parent) {
			// The new bin shares the parent's factory, associated type and instance scope and has
			// the parent as enclosing, so getAtLeast and getLastValue climb through it; its name
			// appends the value, for example b[5].
			XCBinValueHolder binValueHolder = new XCBinValueHolder(parent.getFactory(), parent.xAssociatedType, parent, parent.getInstanceScope(), value);
			binValueHolder.setName(parent.getName() + "[" + value.intValue() + "]");
			valueToBinHolder.put(value, binValueHolder);
			return binValueHolder;
		}

		public Entry<IELParamValue, IELParamValue> getRange() {
			// Returns the original start and inclusive end values, not the exclusive endValue
			// number.
			return Map.entry(getStartValue(), getEndValue());
		}

		@Override
		public long getOrderNo() {
			// Order number of the last element hit; for example orderNo 10 with the last hit two
			// past start gives 12.
			return orderNo + lastElementHit;
		}

		public long getOrderNo(IELParamValue value) {
			// Same offset rule for any value, without touching lastElementHit.
			return orderNo + DVTNumber.minus(value.getDVTNumber(), startValue).bigIntegerValue().longValue();
		}

		@Override
		public boolean equals(Object obj) {
			// Both delegate to Object, so two wrappers are equal only when they are the same
			// instance.
			return super.equals(obj);
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public int compareTo(InternalRangeWrapper o) {
			// Orders wrappers by start number through the int value of their difference.
			return DVTNumber.minus(startValue, o.startValue).intValue();
		}

		public int getBinsHitNo() {
			// Sums only per-value bins created so far; a value never hit or listed has no holder
			// and adds nothing.
			int binsHitNo = 0;
			for (XCBinValueHolder binHolder : valueToBinHolder.values()) {
				binsHitNo += binHolder.getBinsHitNo();
			}
			return binsHitNo;
		}

		public long getSize() {
			return size;
		}

		@Override
		public String toString() {
			return "[" + getStartValue() + " , " + getEndValue() + "]";
		}

		public DVTNumber getStart() {
			return startValue;
		}

		public DVTNumber getEnd() {
			return endValue;
		}

		public IELParamValue getStartValue() {
			return start;
		}

		public IELParamValue getEndValue() {
			return end;
		}

		/**
		 * Walks every value from start to end inclusive, creating and caching missing per-value
		 * bins, so one call materializes the whole range; each value is a copy of start with its
		 * number replaced, and if that copy is not a ParamValueNumber the list stays empty.
		 */
		public List<XCBinValueHolder> getAllBins(XCBinValueHolder parent) {
			List<XCBinValueHolder> bins = new LinkedList<>();
			DVTNumber counter = startValue.copy();
			while (DVTNumber.gt(endValue, counter)) {
				IELParamValue value = start.copy();
				if (value instanceof ParamValueNumber) {
					ParamValueNumber valueNumber = (ParamValueNumber) value;
					valueNumber.setDVTNumber(counter.copy());
					XCBinValueHolder binHolder = valueToBinHolder.get(valueNumber);
					if (binHolder == null) {
						binHolder = createBin(valueNumber, parent);
					}
					bins.add(binHolder);
				}
				counter = DVTNumber.plus(counter, VlogBitVector.ONE);
			}
			return bins;
		}
	}

	/**
	 * Groups values and ranges under orderKey, their smallest start, and maxValue, their largest
	 * end; compareTo, equals and hashCode use orderKey alone and also accept a bare
	 * ParamValueNumber.
	 */
	protected static class ValuesAndRanges implements Comparable<Object> {
		Set<IELParamValue> values;
		Map<IELParamValue, IELParamValue> ranges;
		BigInteger orderKey;
		BigInteger maxValue;

		/**
		 * Leaves orderKey null, so isEmpty is true until the first addValue or addRange sets it.
		 */
		public ValuesAndRanges() {
			values = new HashSet<>();
			ranges = new HashMap<>();
		}

		public ValuesAndRanges(Set<IELParamValue> values, Map<IELParamValue, IELParamValue> ranges) {
			this.values = values;
			this.ranges = ranges;
			// With both collections empty orderKey stays Long.MAX_VALUE rather than null, so
			// isEmpty reports false.
			orderKey = BigInteger.valueOf(Long.MAX_VALUE);
			if (!values.isEmpty()) {
				// Takes the first element the iterator yields, which is the minimum only for a
				// sorted collection such as the TreeSet and TreeMap used by the bin.
				orderKey = values.iterator().next().bigIntegerValue();
			}
			if (!ranges.isEmpty()) {
				orderKey = orderKey.min(ranges.entrySet().iterator().next().getKey().bigIntegerValue());
			}
			
			// maxValue is refined only when both collections are sorted; otherwise it stays equal
			// to orderKey.
			maxValue = orderKey;
			if(values instanceof TreeSet && ranges instanceof TreeMap) {
				TreeSet<IELParamValue> treeSetValues = (TreeSet<IELParamValue>)values;
				TreeMap<IELParamValue, IELParamValue> treeMapRanges = (TreeMap<IELParamValue, IELParamValue>)ranges;
				if(!values.isEmpty()) {
					maxValue = treeSetValues.descendingIterator().next().bigIntegerValue();
				}
				if(!ranges.isEmpty()) {
					// The largest range end is read from the range with the greatest start; for
					// example values {1,9} and ranges {2:4, 6:12} give max(9, 12) = 12.
					maxValue = maxValue.max(treeMapRanges.get(treeMapRanges.descendingKeySet().iterator().next()).bigIntegerValue());
				}
			}
		}

		/**
		 * Sets only orderKey and leaves values and ranges null, so only compareTo, equals,
		 * hashCode and isEmpty can be used on it.
		 */
		public ValuesAndRanges(BigInteger orderKey) {
			this.orderKey = orderKey;
		}

		/**
		 * The first added value fixes orderKey; each addition overwrites maxValue, so it is the
		 * maximum only when values and ranges are added in increasing order.
		 */
		public void addValue(IELParamValue value) {
			if (getOrderKey() == null) {
				orderKey = value.bigIntegerValue();
			}
			values.add(value);
			maxValue = value.bigIntegerValue();
		}

		/**
		 * Same rule as addValue, with the range start fixing orderKey and the range end becoming
		 * maxValue.
		 */
		public void addRange(IELParamValue start, IELParamValue end) {
			if (getOrderKey() == null) {
				orderKey = start.bigIntegerValue();
			}
			ranges.put(start, end);
			maxValue = end.bigIntegerValue();
		}

		@Override
		public int compareTo(Object o) {
			// Anything other than a ParamValueNumber or a ValuesAndRanges compares as 0.
			if (o instanceof ParamValueNumber) {
				ParamValueNumber valueNumber = (ParamValueNumber) o;
				return getOrderKey().compareTo(valueNumber.bigIntegerValue());
			}
			
			if (o instanceof ValuesAndRanges) {
				ValuesAndRanges other = (ValuesAndRanges) o;
				return getOrderKey().compareTo(other.getOrderKey());
			}
			return 0;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ParamValueNumber) {
				ParamValueNumber valueNumber = (ParamValueNumber) obj;
				return orderKey.equals(valueNumber.bigIntegerValue());
			}
			
			if (obj instanceof ValuesAndRanges) {
				ValuesAndRanges other = (ValuesAndRanges) obj;
				return orderKey.equals(other.orderKey);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return getOrderKey().hashCode();
		}

		public boolean isEmpty() {
			if (getOrderKey() == null) {
				return true;
			}
			return false;
		}

		public BigInteger getOrderKey() {
			return orderKey;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("<<\n");
			builder.append(values.toString());
			builder.append("\n");
			builder.append(ranges.toString());
			builder.append("\n");
			builder.append(">>");
			return builder.toString();
		}

		public BigInteger getMaxValue() {
			return maxValue;
		}
	}

	/**
	 * Stores a reversed copy and leaves the caller's list unchanged; init fails unless this has
	 * run.
	 */
	protected void setBinExpressions(List<IHidObject> binExpressions) {
		this.binExpressions = new ArrayList<IHidObject>(binExpressions);
		Collections.reverse(this.binExpressions);
	}

	/**
	 * Counts the value only when the with condition accepts it and reports whether it counted; it
	 * does not check that the value lies in the bin.
	 */
	protected boolean hit(IELParamValue value) {
		if (!checkWithCondition(value))
			return false;
		hitCount += 1;
		return true;
	}

	/**
	 * Checks the with condition first, then exact values by numeric equality, then inclusive
	 * ranges; for example value 7 matches range [5,7].
	 */
	protected boolean checkBinExpression(IELParamValue value) {
		if (!checkWithCondition(value)) {
			return false;
		}
		if (binValues.contains(value)) {
			return true;
		}
		for (Entry<IELParamValue, IELParamValue> binRange : binRanges.entrySet()) {
			DVTNumber startNumber = binRange.getKey().getDVTNumber();
			DVTNumber endNumber = binRange.getValue().getDVTNumber();
			if(DVTNumber.gte(value.getDVTNumber(), startNumber) && DVTNumber.gte(endNumber, value.getDVTNumber())) {
				return true;
			}
		}
		return false;
	}

	protected boolean checkWithCondition(IELParamValue value) {
		if (withExpression == null) {
			return true;
		}
		// Binds the value as item in the holder's values map so the with expression can refer to
		// it; the binding stays after evaluation.
		values.put("item", value);
		IELParamValue condition = ELUtils.evaluateCondition(withExpression, this, null, getCachedSimGuardian(false));
		// A failed evaluation counts as false, as does a zero result.
		if (ELUtils.isUnsuccessfulEval(condition) || condition.intValue() == 0)
			return false;
		return true;
	}

	/**
	 * Returns false when the named element is not a coverbin, when setBinExpressions has not run,
	 * or when extraction fails; withExpression is already set in the last two cases.
	 */
	protected boolean init() {
		IRfNamedElement namedElement = getNamedElement();
		if (!(namedElement instanceof IRfCoverbin)) {
			return false;
		}
		IRfCoverbin binElement = (IRfCoverbin) namedElement;
		withExpression = binElement.getWithExpression();
		if (binExpressions == null) {
			return false;
		}
		if (extractValuesAndRanges(binValues, binRanges) == -1) {
			return false;
		}

		return true;
	}

	/**
	 * Extraction works only for a bin directly inside a coverpoint that is itself inside a
	 * covergroup, using the group's evaluator; any other nesting returns -1, which init treats as
	 * failure.
	 */
	protected long extractValuesAndRanges(Set<IELParamValue> binValues, Map<IELParamValue, IELParamValue> binRanges) {
		if (enclosing instanceof XCPointValueHolder) {
			XCPointValueHolder cPointHolder = (XCPointValueHolder) enclosing;
			if (cPointHolder.enclosing instanceof XCGroupValueHolder) {
				XCGroupValueHolder cGroupHolder = (XCGroupValueHolder) cPointHolder.enclosing;
				return XCoverageUtils.INSTANCE.extractValuesAndRanges(cGroupHolder.getEvaluator(), binExpressions, cPointHolder, binValues, binRanges);
			}
		}
		return -1;
	}

	protected long getBinsNo() {
		return 1;
	}

	/**
	 * Reports one covered bin once hitCount reaches the threshold; for example 3 hits with
	 * at-least 2 give 1, while 1 hit gives 0.
	 */
	protected int getBinsHitNo() {
		return hitCount >= getAtLeast() ? 1 : 0;
	}

	/**
	 * Climbs the enclosing chain until a coverpoint supplies the threshold; enclosing bins
	 * delegate upward, and any other enclosing is logged as an error and gives 1.
	 */
	protected int getAtLeast() {
		if ((enclosing instanceof XCPointValueHolder)) {
			XCPointValueHolder XCPoint = (XCPointValueHolder) enclosing;
			return XCPoint.getAtLeast();
		} else if (enclosing instanceof XCBinValueHolder) {
			XCBinValueHolder binHolder = (XCBinValueHolder) enclosing;
			return binHolder.getAtLeast();
		} else {
			DVTLogger.INSTANCE.logError(new Exception("Invalid bin enclosing: " + enclosing.toString() + "for bin " + toString() + "!"));
		}
		return 1;
	}

	/**
	 * Search for values in own values and values included in own ranges and
	 * remove them.
	 * 
	 * @param values
	 *            values to intersect with
	 * @return matches the values to their corresponding bin.
	 */
	protected Map<IELParamValue, XCBinValueHolder> intersectWithValues(Set<IELParamValue> values) {

		// Keeps the order in which values matched.
		Map<IELParamValue, XCBinValueHolder> bins = new LinkedHashMap<>();

		List<IELParamValue> valuesToRemove = new LinkedList<>();

		// Matches are gathered and removed only after the loop, since removing from values while
		// iterating it would throw; for example values {2,5,9} against value 2 and range [4,6]
		// return 2 and 5 mapped to this bin and leave {9}.
		loadValue: for (IELParamValue value : values) {
			if (binValues.contains(value)) {
				bins.put(value, this);
				valuesToRemove.add(value);
				continue loadValue;
			}
			DVTNumber dvtNumber = value.getDVTNumber();
			for (Entry<IELParamValue, IELParamValue> binRange : binRanges.entrySet()) {
				IELParamValue endValue = binRange.getValue();
				IELParamValue startValue = binRange.getKey();
				if (DVTNumber.gte(dvtNumber, startValue.getDVTNumber()) && DVTNumber.gte(endValue.getDVTNumber(), dvtNumber)) {
					bins.put(value, this);
					valuesToRemove.add(value);
					continue loadValue;
				}
			}
		}
		
		//Remove the intersected values which are also in bin values or overlap with the interval of bin range
		values.removeAll(valuesToRemove);
		return bins;
	}

	/**
	 * Carves this bin's values and ranges out of each given range, returns the pieces that fall in
	 * this bin mapped to it, and replaces the contents of ranges with what is left.
	 */
	protected Map<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> intersectWithRanges(Map<IELParamValue, IELParamValue> ranges) {

		LinkedHashMap<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> rangeToBin = new LinkedHashMap<>();
		Map<IELParamValue, IELParamValue> remainingRanges = new HashMap<>();

		// bin represents a single value
		if (value != null) {
			// For a single-value bin only the first range holding the value is split; for example
			// value 5 in [3,8] leaves [3,4] and [6,8].
			DVTNumber binValueNumber = value.getDVTNumber();
			IELParamValue startRangeToRemove = null;
			
			rangeTraversal:for (Entry<IELParamValue, IELParamValue> range : ranges.entrySet()) {
				if (isValueInRange(binValueNumber, range)) {
					 //this value belongs to this bin, so remove it from the range
					rangeToBin.put(Map.entry(value , value), this);
					List<DVTNumber> valuesToRemove = new ArrayList<>();
					valuesToRemove.add(((ParamValueNumber)value).getDVTNumber());
					remainingRanges = computeRaminingRanges(range, valuesToRemove, Collections.emptyMap());
					startRangeToRemove = range.getKey();
					break rangeTraversal;
				}
			}
			
			// remainingRanges stays empty when the value was the whole range, such as [5,5], so
			// the range is removed whenever one was found.
			if(startRangeToRemove != null) {
				//remove current processed range and put the remaining ranges
				ranges.remove(startRangeToRemove);
				ranges.putAll(remainingRanges);
			}
			return rangeToBin;
		}
		
		// Leftover pieces collect in a separate map because ranges is being iterated; ranges is
		// rewritten only after the loop.
		for (Entry<IELParamValue, IELParamValue> range : ranges.entrySet()) {
			List<DVTNumber> valuesToRemove = new LinkedList<>();
			
			//do matching with values first
			Map<DVTNumber, DVTNumber> rangeToRemove = new TreeMap<>(DVTNUMBER_COMPARATOR);
			for (IELParamValue value : binValues) {
				DVTNumber binValueNumber = value.getDVTNumber();
				if (isValueInRange(binValueNumber, range)) {
					//this value belongs to this bin, so remove it from the range
					rangeToBin.put(Map.entry(value , value), this);
					valuesToRemove.add(((ParamValueNumber)value).getDVTNumber());
				}
			}
			
			//do matching with ranges
			for (Entry<IELParamValue, IELParamValue> binRange : binRanges.entrySet()) {
				//check intersection of input range with bin ranges
				Entry<IELParamValue, IELParamValue> intersectionRange = getIntersectionRange(binRange, range);
				if(intersectionRange == null) {
					continue;
				}
				rangeToBin.put(intersectionRange, this);
				rangeToRemove.put(((ParamValueNumber)intersectionRange.getKey()).getDVTNumber(), 
						((ParamValueNumber)intersectionRange.getValue()).getDVTNumber());
			}
			
			// For example range [0,10] with bin value 3 and bin range [6,8] leaves [0,2], [4,5]
			// and [9,10].
			remainingRanges.putAll(computeRaminingRanges(range, valuesToRemove, rangeToRemove));
		}
		
		//replace the input ranges with the remaining ranges
		ranges.clear();
		// Only uncovered pieces come back, so an input range fully covered by this bin disappears.
		ranges.putAll(remainingRanges);
		
		return rangeToBin;
	}
	
	/**
	 * On a tie dvtNumberMax returns y and dvtNumberMin returns x; the two are numerically equal
	 * then.
	 */
	protected static DVTNumber dvtNumberMax(DVTNumber x, DVTNumber y) {
		if(DVTNumber.gt(x, y)) {
			return x;
		}
		return y;
		
	}
	
	protected static DVTNumber dvtNumberMin(DVTNumber x, DVTNumber y) {
		if(DVTNumber.gt(x, y)) {
			return y;
		}
		
		return x;
		
	}
	
	/**
	 * Returns the intersection between the two ranges, or null if they don't intersect
	 */
	protected Entry<IELParamValue, IELParamValue> getIntersectionRange(Entry<IELParamValue, IELParamValue> range1, Entry<IELParamValue, IELParamValue> range2) {
		// Only range1's bounds must be ParamValueNumber; the result holds copies of them with new
		// numbers, so neither input changes; for example [2,6] and [4,9] give [4,6], while [2,3]
		// and [5,9] give null.
		IELParamValue startValue = range1.getKey();
		IELParamValue endValue = range1.getValue();
		if(startValue instanceof ParamValueNumber && endValue instanceof ParamValueNumber) {
			DVTNumber start1 = startValue.getDVTNumber();
			DVTNumber end1 = endValue.getDVTNumber();
			DVTNumber start2 = range2.getKey().getDVTNumber();
			DVTNumber end2 = range2.getValue().getDVTNumber();
			
			DVTNumber intersectionStart = dvtNumberMax(start1, start2);
			DVTNumber intersectionEnd = dvtNumberMin(end1, end2);
			
			if(DVTNumber.gt(intersectionStart, intersectionEnd)) {
				return null;
			}
			IELParamValue intersectionStartValue = startValue.copy();
			((ParamValueNumber)intersectionStartValue).setDVTNumber(intersectionStart);
			IELParamValue intersectionEndValue = endValue.copy();
			((ParamValueNumber)intersectionEndValue).setDVTNumber(intersectionEnd);
			
			return Map.entry(intersectionStartValue, intersectionEndValue);
		}
		
		return null;
	}
	
	/**
	 * Checks if the given value is included in the given range
	 */
	protected boolean isValueInRange(DVTNumber binValueNumber, Entry<IELParamValue, IELParamValue> range) {
		IELParamValue startValue = range.getKey();
		IELParamValue endValue = range.getValue();
		DVTNumber startNumber = startValue.getDVTNumber();
		DVTNumber endNumber = endValue.getDVTNumber();
		if(DVTNumber.gte(binValueNumber, startNumber) && DVTNumber.gte(endNumber, binValueNumber)) {
			return true;
		}
		return false;
	}

	/**
	 * Removed values and sub-ranges must lie inside range and not overlap, with rangesToRemove
	 * iterating in ascending start order; valuesToRemove is sorted in place here. Two cursors
	 * merge both lists in ascending order while startNumber tracks the first number not yet placed
	 * in a piece.
	 */
	protected Map<IELParamValue, IELParamValue> computeRaminingRanges(Entry<IELParamValue, IELParamValue> range, List<DVTNumber> valuesToRemove, Map<DVTNumber, DVTNumber> rangesToRemove) {

		Map<IELParamValue, IELParamValue> resultedFragmentation = new HashMap<>();
		ParamValueNumber startValue = (ParamValueNumber) range.getKey();
		ParamValueNumber endValue = (ParamValueNumber) range.getValue();
		DVTNumber startNumber = startValue.getDVTNumber();
		DVTNumber endNumber = endValue.getDVTNumber();

		valuesToRemove.sort(DVTNUMBER_COMPARATOR);
		// A trailing null lets next() run once past the last element, so an empty list yields null
		// instead of throwing, and a null cursor marks its list as finished.
		Iterator<DVTNumber> valuesIt = Iterators.concat(valuesToRemove.iterator(), Collections.<DVTNumber>singleton(null).iterator());
		Iterator<DVTNumber> rangesIt = Iterators.concat(rangesToRemove.keySet().iterator(), Collections.<DVTNumber>singleton(null).iterator());

		DVTNumber valuesNext = valuesIt.next();
		DVTNumber rangesNext = rangesIt.next();

		while (valuesNext != null && rangesNext != null && valuesIt.hasNext() && rangesIt.hasNext()) {
			// A value below the next range start is removed first, so the pieces come out in
			// order. Otherwise the range is removed, so only one cursor advances per pass.
			if (DVTNumber.gt(rangesNext, valuesNext)) {
				// remove value
				startNumber = removeInterval(resultedFragmentation, startValue, startNumber, valuesNext, valuesNext);
				valuesNext = valuesIt.next();
			} else {
				// remove range
				startNumber = removeInterval(resultedFragmentation, startValue, startNumber, rangesNext, rangesToRemove.get(rangesNext));
				rangesNext = rangesIt.next();
			}
		}
		
		while(valuesNext != null && valuesIt.hasNext()) {
			// remove value
			startNumber = removeInterval(resultedFragmentation, startValue, startNumber, valuesNext, valuesNext);
			valuesNext = valuesIt.next();
		}
		
		while(rangesNext != null && rangesIt.hasNext()) {
			// remove range
			startNumber = removeInterval(resultedFragmentation, startValue, startNumber, rangesNext, rangesToRemove.get(rangesNext));
			rangesNext = rangesIt.next();
		}
		
		// What lies after the last removal becomes the final piece, reusing the original end
		// value; nothing is added when a removal reached the end.
		if (DVTNumber.gte(endNumber, startNumber)) {
			ParamValueNumber startInterval = (ParamValueNumber) startValue.copy();
			startInterval.setDVTNumber(startNumber);
			resultedFragmentation.put(startInterval, endValue);
		}

		return resultedFragmentation;
	}

	/**
	 * Adds the gap between startNumber and the removed piece, if any, and returns the number just
	 * after the piece; for example start 4 removing [6,8] adds [4,5] and returns 9, while start 4
	 * removing 4 adds nothing and returns 5.
	 */
	protected DVTNumber removeInterval(Map<IELParamValue, IELParamValue> resultedFragmentation, IELParamValue valueHolder, DVTNumber startNumber, DVTNumber startToRemove, DVTNumber endToRemove) {
		if (DVTNumber.eq(startToRemove, startNumber)) {
			return DVTNumber.plus(endToRemove, XCoverageUtils.ONE);
		}

		ParamValueNumber startInterval = (ParamValueNumber) valueHolder.copy();
		ParamValueNumber endInterval = (ParamValueNumber) valueHolder.copy();
		startInterval.setDVTNumber(startNumber);
		endInterval.setDVTNumber(DVTNumber.minus(startToRemove, XCoverageUtils.ONE));
		resultedFragmentation.put(startInterval, endInterval);
		return DVTNumber.plus(endToRemove, XCoverageUtils.ONE);
	}

	/**
	 * Adds to valuesSize without resetting it, so a second call would double the total; for
	 * example ranges [2,2] and [5,9] with three values give 1 + 5 + 3 = 9.
	 */
	protected void computeValuesSize() {
		for (Entry<IELParamValue, IELParamValue> entry : binRanges.entrySet()) {
			IELParamValue startValue = entry.getKey();
			IELParamValue endValue = entry.getValue();

			DVTNumber startNum = startValue.getDVTNumber();
			DVTNumber endNum = endValue.getDVTNumber();

			// Adds end minus start plus one for each inclusive range, which is its count. For
			// example, [0,3] adds 4.
			valuesSize += DVTNumber.minus(endNum, startNum).intValue() + 1;
		}
		valuesSize += binValues.size();
	}

	/**
	 * True for any XCBinArrayValueHolder, and for a fixed-size holder only when its isArray says
	 * so.
	 */
	public static boolean isBinArray(XCBinValueHolder left) {
		if (left instanceof XCBinArrayValueHolder) {
			return true;
		}
		if (left instanceof XCBinFixedSizeArrayValueHolder) {
			XCBinFixedSizeArrayValueHolder arrayHolder = (XCBinFixedSizeArrayValueHolder) left;
			if (arrayHolder.isArray()) {
				return true;
			}
		}
		return false;
	}

	public IELParamValue getLastValue() {
		// Climbs through enclosing bins to the coverpoint's lastValue; null when the chain ends at
		// anything else.
		if(enclosing instanceof XCPointValueHolder) {
			XCPointValueHolder cPointHolder = (XCPointValueHolder)enclosing;
			return cPointHolder.lastValue;
		}else if( enclosing instanceof XCBinValueHolder) {
			XCBinValueHolder binHolder = (XCBinValueHolder) enclosing;
			return binHolder.getLastValue();
		}
		
		return null;
	}
	public int getValuesSize() {
		// A zero total triggers computation on every call, so a bin with no values recomputes each
		// time and still yields 0.
		if (valuesSize == 0) {
			computeValuesSize();
		}
		return valuesSize;
	}

	public long getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	protected String computeToString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\n");
		builder.append(binRanges.toString());
		builder.append("\n\n");
		builder.append(binValues.toString());
		return builder.toString();
	}
	
	/**
	 * Gives the inherited string alone, while toString appends ranges and values.
	 */
	public String getAddress() {
		return super.toString();
	}
	
	@Override
	public String toString() {
		return super.toString()+computeToString();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Same as setBinUCISId.
	 */
	public void setBinId(int binId) {
		setBinUCISId(binId);
	}

	public void isPartOfArray(boolean isPartOfArray) {
		this.isPartOfArray = isPartOfArray;
	}

	public long getHitCount() {
		return hitCount;
	}

	public int getBinUCISId() {
		return binUCISId;
	}

	public void setBinUCISId(int binUCISId) {
		this.binUCISId = binUCISId;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		// Returns null when no XNamedElement is associated.
		XNamedElement xNamedElement = getXNamedElement();
		if(xNamedElement != null) {
			return xNamedElement.getNamedElement();
		}
		return null;
	}

	public boolean isIgnoreBin() {
		// A later setIllegalBin makes this false, because both setters write the single binType.
		if (binType == BIN_TYPE.IGNORE_BIN) {
			return true;
		}
		return false;
	}
	
	public void setIgnoreBin() {
		binType = BIN_TYPE.IGNORE_BIN;
	}
	
	public void setIllegalBin() {
		binType = BIN_TYPE.ILLEGAL_BIN;
	}

	public boolean isIllegalBin() {
		if (binType == BIN_TYPE.ILLEGAL_BIN) {
			return true;
		}
		return false;
	}

	public boolean resolveOverlappingWithIgnoredBins(List<XCBinValueHolder> binsToIntersect) {
		// Each given bin in turn removes what it covers from this bin's binValues and binRanges,
		// so earlier bins claim overlaps first and later ones see only the rest; the result tells
		// whether any overlap was found.
		if (value != null) {
			// a single-value bin is also represented in binValues
			binValues.add(value);
		}
		boolean overlappingIntervals = false;
		for (XCBinValueHolder binHolder : binsToIntersect) {
			// intersectWithValues removes the matched values from binValues itself.
			Map<IELParamValue, XCBinValueHolder> intersection = binHolder.intersectWithValues(binValues);
			if(!intersection.isEmpty()) {
				overlappingIntervals = true;
			}
			
			Map<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> rangeIntersection = binHolder.intersectWithRanges(binRanges);
			
			if(!rangeIntersection.isEmpty()) {
				overlappingIntervals = true;
			}
		}

		if (binValues.isEmpty() && binRanges.isEmpty()) {
			// bin is entirely covered by the given bins
			coveredByIgnoreBins = true;
		}

		return overlappingIntervals;
	}

	/**
	 * Returns 0 to 4 by BIN_TYPE; for example an ignore bin gives 3.
	 */
	public int getType() {
		return binType.getId();
	}

}
