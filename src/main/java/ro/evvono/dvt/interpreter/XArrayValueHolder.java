/*
 * Stores the values of fixed, dynamic, queue and associative arrays for the interpreter.
 * initValues creates the container: an XMapValues for associative types and an XQueueValues for
 * all others. It also sets the index and element contexts and the declared bounds that every later
 * access relies on. Selects are read through createXValueHolderSelectProxy and written through
 * updateProxyValue or put, and both first pass index values through indexContext.
 * executePredefinedMethod runs the built-in methods and the $ query methods report bounds, while
 * getDVTNumber and the SystemC packers turn the whole array into a single value. Element creation
 * goes through createElementValueHolder, which uses itemContext, itemElementType and the shared
 * itemEnclosing.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BinaryOperator;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XQueueValues.ExceedMaxSize;
import ro.evvono.dvt.interpreter.dpi.IXSystemCFactory;
import ro.evvono.dvt.interpreter.dpi.types.IXDPITypePackerManager;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.UnpackedStructContext;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;

/**
 * XArrayValueHolder contains a List with values
 */
public class XArrayValueHolder extends XValueHolder {
	/**
	 * Array with lazy init (if entries do not exists in the Array)
	 **/
	public static class LazyInitArrayList extends ArrayList<IELParamValue> {
		private static final long serialVersionUID = 1L;
		/**
		 * Owning holder; its container supplies the default value and its item type builds a fresh
		 * element whenever an empty slot is read.
		 */
		private XArrayValueHolder xArrayValueHolder;

		public LazyInitArrayList(XArrayValueHolder xArrayValueHolder) {
			this.xArrayValueHolder = xArrayValueHolder;
		}

		/**
		 * Keeps the copied entries as they are, nulls included, so null slots are still filled
		 * lazily on their first get.
		 */
		public LazyInitArrayList(XArrayValueHolder xArrayValueHolder, Collection<IELParamValue> c) {
			super(c);
			this.xArrayValueHolder = xArrayValueHolder;
		}

		/**
		 * A null slot is filled on its first read with defaultValue() and written back, so later
		 * reads return that same object. An index outside the list still throws from ArrayList.get
		 * before any filling happens.
		 */
		@Override
		public IELParamValue get(int index) {
			IELParamValue value = super.get(index);
			if (value == null) {
				value = defaultValue();
				set(index, value);
			}
			return value;
		}

		/**
		 * Prefers the container's default value. Nested arrays get a scalarCopy, which for
		 * XArrayValueHolder is a by-value copy, and other values a shallowCopy, so slots never
		 * share one mutable default. With no default, a new value comes from getItemElementValue,
		 * which can itself be null for class items or a missing item type, and then the slot stays
		 * null.
		 */
		private IELParamValue defaultValue() {
			IELParamValue defaultValue = xArrayValueHolder.arrayValues.getDefaultValue();
			if (defaultValue == null) {
				return xArrayValueHolder.getItemElementValue();
			}
			if (defaultValue instanceof XArrayValueHolder) {
				return defaultValue.scalarCopy();
			}
			return defaultValue.shallowCopy();
		}

		/**
		 * The iterator fixes the size when it is created and reads through get, so iterating fills
		 * every empty slot it passes. Elements added afterwards are not visited, and remove always
		 * throws.
		 */
		@Override
		public Iterator<IELParamValue> iterator() {
			return new Iterator<IELParamValue>() {
				private int position = 0;
				private int size = LazyInitArrayList.this.size();

				@Override
				public boolean hasNext() {
					return position < size;
				}

				@Override
				public IELParamValue next() {
					return get(position++);
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}
	}

	/**
	 * Iterates over an array of unknown size.
	 */
	private static class XUnknownSizeArrayIterator extends XUnknownSizeIterator {
		/**
		 * Array being iterated; its index context is handed to the superclass and its element
		 * factories build the unknown index values.
		 */
		private final XArrayValueHolder array;

		public XUnknownSizeArrayIterator(List<IHidObject> selects, IHidEvaluator evaluator,
				IHidEvaluationGuardian guardian, XArrayValueHolder array) {
			super(selects, evaluator, guardian, array.indexContext);
			this.array = array;
		}

		/**
		 * For a Hid index, the value is the member value created for the index's element, or a
		 * numeric scalar built from that element's bit-vector context when no member value exists.
		 * Other index objects use the array's index context number, or the constant 0 when there
		 * is no context. In every case ELUtils.createUnknownValue wraps the result as unknown.
		 */
		@Override
		protected IELParamValue createUnknownIndexValue(IHidObject indexHidObject) {
			IELParamValue indexValue = null;
			if (indexHidObject instanceof Hid) {
				IRfNamedElement indexTypeElement = indexHidObject instanceof Hid ? ((Hid) indexHidObject).getElement()
						: null;
				indexValue = XUtils.getValue(array.createMemberValue(indexTypeElement));
				if (indexValue == null) {
					indexValue = array.createNumericScalarMemberValue(indexTypeElement,
							array.getBitVectorContext(indexTypeElement), false);
				}
			} else {
				if (array.indexContext != null) {
					indexValue = ParamValueNumber.of(array.indexContext.getContextNumber());
				} else {
					indexValue = ParamValueNumber.of(VlogBitVector.createConstant(0));
				}
			}
			return ELUtils.createUnknownValue(indexValue);
		}
	}

	/**
	 * Utility list for interface arrays which contains arrays for each member of the interface.
	 */
	private static class InterfaceMembersList extends RfDummyElement implements IRfListType {
		/**
		 * Interface member (a modport or clocking block) that getValueImpl collects from every
		 * instance; it is reported as both the associated and the base type.
		 */
		private IRfNamedElement itemElement;

		public InterfaceMembersList(String name, IRfNamedElement itemElement) {
			super(name);
			this.itemElement = itemElement;
		}

		/**
		 * There is no resolved type; callers get the member element through getAssociatedType, and
		 * a range select returns this same list unchanged.
		 */
		@Override
		public IRfNamedElement getResolvedType(boolean resolveIfNotCached) {
			return null;
		}

		@Override
		public String getAssociatedTypeName() {
			return itemElement.getName();
		}

		@Override
		public IRfNamedElement getAssociatedType() {
			return itemElement;
		}

		@Override
		public IRfNamedElement getAssociatedBaseType() {
			return itemElement;
		}

		@Override
		public IRfListType xGetTypeWithRangeSelect(XComputedSelect computedRangeSelect) {
			return this;
		}
	}

	/**
	 * Set of functions with iterator argument.
	 */
	public static final Set<String> METHODS_WITH_ITERATOR = new HashSet<>(Arrays.asList(
			new String[] { "find", "find_first", "find_last", "find_index", "find_first_index", "find_last_index",
					"sort", "rsort", "sum", "product", "and", "or", "xor", "min", "max", "unique", "unique_index",
					"map" }));
	/**
	 * Container where the values are stored.
	 */
	private IXArrayValues arrayValues;
	/**
	 * Context used for the array index.
	 */
	private BitVectorContext indexContext;
	/**
	 * Bit-vector context of one element. Outside linter mode it stays null for class items and for
	 * instance arrays, and then element creation falls back to factory value holders and item
	 * transforms are skipped.
	 */
	private BitVectorContext itemContext;
	/**
	 * Element type resolved by the factory in initValues; while it is null no elements or item
	 * context are built and getItemElementValue returns null.
	 */
	private IRfNamedElement itemElementType;
	/**
	 * Enclosing value passed to the factory for every created element; it is taken from the first
	 * holder created, so later elements share it.
	 */
	private IELParamValue itemEnclosing;
	/**
	 * Declared bounds, -1 until initValues computes them; a left bound greater than the right, as
	 * in [7:0], marks the container as reversed.
	 */
	private int leftBound = -1;
	private int rightBound = -1;
	/**
	 * While set, reads return unknown placeholder elements, iteration uses
	 * XUnknownSizeArrayIterator, updateProxyValue refuses writes, and getDVTNumber returns an
	 * unknown-size vector.
	 */
	private boolean hasUnknownSize;
	/**
	 * Name prefix of instance arrays; when set, initValues fills slot i from the instance scope
	 * entry prefix[i] instead of creating a new element.
	 */
	private String instancePrefixName;
	/**
	 * Holder returned by getSizeValue; it is created once and reset to 0 on each later call, so
	 * every caller sees the same object.
	 */
	private IELParamValue sizeValue;
	/**
	 * Holder returned by getSumValue; it is created from the first call's element and updated by
	 * every later call.
	 */
	private IELParamValue sumValue;

	/**
	 * Orders values: null values first, then undefined values, then numbers, arrays and other value holders.
	 */
	public static final Comparator<? super IELParamValue> COMPARATOR = (o1, o2) -> {
		// Identical references compare equal. A plain Java null on either side also returns 0 and
		// is not ordered first; only NullXValue and holders reporting isNull sort ahead of other
		// values.
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null || o2 == null) {
			return 0;
		}
		boolean isNull1 = o1 instanceof IELParamValue.NullXValue
				|| (o1 instanceof XValueHolder && ((XValueHolder) o1).isNull());
		boolean isNull2 = o2 instanceof IELParamValue.NullXValue
				|| (o2 instanceof XValueHolder && ((XValueHolder) o2).isNull());
		if (isNull1 && isNull2) {
			return 0;
		}
		if (isNull1) {
			return -1;
		}
		if (isNull2) {
			return 1;
		}
		if (o1 instanceof IELParamValue.UndefinedXValue && o2 instanceof IELParamValue.UndefinedXValue) {
			return 0;
		}
		if (o1 instanceof IELParamValue.UndefinedXValue) {
			return -1;
		}
		if (o2 instanceof IELParamValue.UndefinedXValue) {
			return 1;
		}
		// Two reals compare by their double difference and two strings by their text. Any other
		// pair of numbers compares by BigInteger value, e.g. 3 against 10 gives -1 and a real
		// against an integer also goes through bigIntegerValue.
		if (o1 instanceof ParamValueNumber && o2 instanceof ParamValueNumber) {
			DVTNumber number1 = o1.getDVTNumber();
			DVTNumber number2 = o2.getDVTNumber();
			if (number1 instanceof VlogRealNumber && number2 instanceof VlogRealNumber) {
				double diff = ((VlogRealNumber) number1).doubleValue() - ((VlogRealNumber) number2).doubleValue();
				return diff > 0.0 ? 1 : diff < 0.0 ? -1 : 0;
			}
			if (DVTNumber.isString(number1) && DVTNumber.isString(number2)) {
				return ELUtils.valueToString(o1).compareTo(ELUtils.valueToString(o2));
			}
			return o1.bigIntegerValue().compareTo(o2.bigIntegerValue());
		}
		// Arrays with equal containers compare 0; otherwise the difference of the two containers'
		// hash codes decides the order.
		if (o1 instanceof XArrayValueHolder && o2 instanceof XArrayValueHolder) {
			XArrayValueHolder array1 = (XArrayValueHolder) o1;
			XArrayValueHolder array2 = (XArrayValueHolder) o2;
			return array1.arrayValues.equals(array2.arrayValues) ? 0
					: array1.arrayValues.hashCode() - array2.arrayValues.hashCode();
		}
		// Other value holders are ordered by the difference of their uniqueValuesId; mixed kinds
		// that reach the end compare equal.
		if (o1 instanceof XValueHolder && o2 instanceof XValueHolder) {
			return ((XValueHolder) o1).uniqueValuesId() - ((XValueHolder) o2).uniqueValuesId();
		}
		return 0;
	};

	/**
	 * Passes no instance prefix, so elements are created from the declared bounds.
	 */
	public XArrayValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope) {
		this(factory, xAssociatedType, enclosing, instanceScope, null);
	}

	/**
	 * Builds a holder that may cover only subRange. With init false no elements are created, and
	 * initForQueue asks initValues to create queue elements as well instead of only setting the
	 * queue's max size.
	 */
	public XArrayValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope, boolean init, XComputedSelect subRange, boolean initForQueue) {
		super(factory, xAssociatedType, enclosing, instanceScope, false, false, false);

		initValues(subRange, init, initForQueue);
	}

	/**
	 * Create array for instance collections.
	 * 
	 * @param factory
	 *            The factory.
	 * @param xAssociatedType
	 *            XNamedElement with the declaration.
	 * @param enclosing
	 *            The enclosing value holder.
	 * @param instanceScope
	 *            The scope with instances.
	 * @param instancePrefixName
	 *            The instance array.
	 */
	public XArrayValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope, String instancePrefixName) {
		// Instance arrays always initialize their elements, reading each one from the instance
		// scope.
		this(factory, xAssociatedType, enclosing, instanceScope, instancePrefixName, true);
	}

	/**
	 * Shared by the public constructors and getValueImpl, which passes false so that it can fill a
	 * plain container itself.
	 */
	private XArrayValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope, String instancePrefixName, boolean initValues) {
		super(factory, xAssociatedType, enclosing, instanceScope, false, false, false);
		this.instancePrefixName = instancePrefixName;

		initValues(null, initValues, false);
	}

	/**
	 * Copies the type, contexts, bounds and unknown-size flag, and builds a new container of the
	 * same kind from the other container. The cast assumes the container is one of the two kinds
	 * initValues creates.
	 */
	public XArrayValueHolder(XArrayValueHolder other) {
		super(other.factory, other.xAssociatedType, other.enclosing, other.instanceScope, false, false,
				other.isUnknown);
		this.instancePrefixName = other.instancePrefixName;
		this.indexContext = other.indexContext;
		this.itemContext = other.itemContext;
		this.itemElementType = other.itemElementType;
		this.hasUnknownSize = other.hasUnknownSize;
		this.leftBound = other.leftBound;
		this.rightBound = other.rightBound;

		this.arrayValues = (other.arrayValues instanceof XQueueValues) ? new XQueueValues((XQueueValues) other.arrayValues) : new XMapValues((XMapValues) other.arrayValues);
	}

	@Override
	public IELParamValue createKeyCopy() {
		XArrayValueHolder result = new XArrayValueHolder(this);
		result.values = this.values;
		result.uniqueId = this.uniqueId;
		result.uniqueValuesId = this.uniqueValuesId;
		result.refValueHolder = this.refValueHolder;
		return result;
	}

	/**
	 * The copy constructor duplicates the container structure, and copyByValue on the new
	 * container then copies the elements by value; scalarCopy and copy both return this result.
	 */
	public XArrayValueHolder copyByValue() {
		XArrayValueHolder result = new XArrayValueHolder(this);
		result.arrayValues.copyByValue(this.arrayValues, true);
		return result;
	}

	@Override
	public IELParamValue scalarCopy() {
		return copyByValue();
	}

	@Override
	public XValueHolder copy() {
		return copyByValue();
	}

	public boolean isQueue() {
		return arrayValues instanceof XQueueValues;
	}

	/**
	 * Only associative containers can carry the debugger map-entry flag; debuggerCollectionSize
	 * reports -1 for such holders.
	 */
	public boolean isMapEntry() {
		if (arrayValues instanceof XMapValues) {
			if (((XMapValues)arrayValues).getDebuggerIsMapEntry()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * These checks use the declared type, not the container kind, so a sub-array built from a
	 * queue select still reports the queue type.
	 */
	public boolean isQueueArray() {
		return xAssociatedType.getNamedElement().xIsQueue();
	}

	public boolean isAssociativeArray() {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		boolean isAssociativeArray = namedElement.xIsAssociativeArray();
		return isAssociativeArray;
	}

	public boolean isDynamicArray() {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		boolean isDynamicArray = namedElement.xIsDynamicArray();
		return isDynamicArray;
	}

	/**
	 * Walks down the first elements of nested queue-backed arrays. A null depth goes as deep as
	 * arrays nest; otherwise depth 2 on a[3][4] returns a[0][0], while depth 1 and depth 0 both
	 * return a[0]. A negative depth or an associative container at any level gives
	 * UNDEFINED_VALUE. A missing element of a class-typed array gives NULL_VALUE, and found values
	 * are returned as copies.
	 */
	public IELParamValue getFirstValueAtUnpackedDimension(Integer depth) {
		if (depth != null && depth < 0) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		if (!(arrayValues instanceof XQueueValues)) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		int offset = ((XQueueValues) arrayValues).getIndexOffset();
		IELParamValue value = arrayValues.getZValue(0 + offset);
		while ((depth == null || --depth > 0) && value instanceof XArrayValueHolder) {
			if (!(((XArrayValueHolder) value).arrayValues instanceof XQueueValues)) {
				return IELParamValue.UNDEFINED_VALUE;
			}
			offset = ((XArrayValueHolder) value).getIndexOffset();
			value = ((XArrayValueHolder) value).arrayValues.getZValue(0 + offset);
		}
		if (value == null && itemElementType instanceof IRfClassElement) {
			return IELParamValue.NULL_VALUE;
		}
		return value != null ? value.copy() : IELParamValue.UNDEFINED_VALUE;
	}

	/**
	 * Sets every element at the given depth to value, counting depth as
	 * getFirstValueAtUnpackedDimension does. Below the last level it recurses into the first
	 * element and then updates the other elements from that first sub-array. At the last level it
	 * updates each element and puts value into null slots. It returns false for empty arrays,
	 * associative containers, a negative depth, a null value or any failed update, and elements
	 * changed before a failure stay changed.
	 */
	public boolean defaultFromAtUnpackedDimension(IELParamValue value, Integer depth, IHidEvaluationGuardian guardian) {
		if (value != null && (depth == null || depth >= 0) && arrayValues instanceof XQueueValues) {
			if (isEmpty()) {
				return false;
			}

			int offset = ((XQueueValues) arrayValues).getIndexOffset();
			IELParamValue firstZValue = arrayValues.getZValue(0 + offset);

			if ((depth == null || --depth > 0) && firstZValue instanceof XArrayValueHolder) {
				if (!((XArrayValueHolder) firstZValue).defaultFromAtUnpackedDimension(value, depth, guardian)) {
					return false;
				}
				for (int i = 1; i < arrayValues.size(); i++) {
					IELParamValue zValue = arrayValues.getZValue(i + offset);
					if (!zValue.updateValue(firstZValue, guardian)) {
						return false;
					}
				}
			} else {
				for (int i = 0; i < arrayValues.size(); i++) {
					IELParamValue zValue = arrayValues.getZValue(i + offset);
					if (zValue == null) {
						put(ParamValueNumber.of(VlogBitVector.createConstant(i + offset)), value);
					} else {
						if (!zValue.updateValue(value, guardian)) {
							return false;
						}
					}
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * True only when the proxy has exactly one computed select whose two indexes differ, e.g.
	 * [3:5] but not [4:4].
	 */
	public boolean isSubList() {
		XSelectProxy selectProxy = getSelectProxy();
		if (selectProxy == null) {
			return false;
		} else {
			if (selectProxy.computedSelects != null && selectProxy.computedSelects.size() == 1) {
				int[] indexes = selectProxy.computedSelects.get(0).getIndexes(false);
				if (indexes.length != 2) {
					return false;
				}

				if (indexes[0] != indexes[1]) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Initialize values based on data type.
	 * 
	 * @param subListRange
	 *            Range to declare (instead of entire list).
	 * @param initValues
	 *            If true the elements of the list are intialized.
	 */
	private void initValues(final XComputedSelect subListRange, boolean initValues, boolean initForQueue) {
		try {
			IRfNamedElement namedElement = xAssociatedType.getNamedElement();
			final IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
			final boolean isAssociative = namedElement.xIsAssociativeArray();
			final boolean isQueue = namedElement.xIsQueue();
			// Associative types get XMapValues and all other types get XQueueValues; isQueue tells
			// the XQueueValues whether the type is a queue.
			this.arrayValues = isAssociative ? new XMapValues(isAssociative, this)
					: new XQueueValues(isQueue, this);

			// In linter mode the index context is evaluated with a guardian set up for range
			// evaluation errors on this element; otherwise with a copy of the factory guardian.
			this.indexContext = ((IRfListType) namedElement).xGetIndexBitVectorContext(XArrayValueHolder.this,
					guardian.isLinterStaticAnalysisMode() ? ELUtils.getEvalGuardian(ELConstants.EvalExceptionZone.RANGE,
							namedElement, null, false, this.getManager()) : guardian.copy(), null);
			this.itemElementType = factory.xGetAssociatedType((IRfListType) namedElement,
					XArrayValueHolder.this);
			// Without an item type no contexts or elements can be built, so the holder stays empty
			// and its bounds stay at -1.
			if (itemElementType == null) {
				return;
			}
			// Outside linter mode, class items and instance arrays get no item context. VHDL types
			// first try the context of the item field's data type and fall back to the item type's
			// own context.
			if (guardian.isLinterStaticAnalysisMode()) {
				itemContext = getBitVectorContext(itemElementType);
			} else {
				if (!XValueHolderFactory.xIsClass(itemElementType, true) && instancePrefixName == null) {
					if (namedElement.getLanguageKind() == LanguageKind.VHDL) {
						IRfFieldElement itemField = getItemElementField(null);
						if (itemField != null) {
							itemContext = itemField.getDataTypeBitVectorContext(XArrayValueHolder.this, true, null,
									getManager());
						}
					}
					if (itemContext == null) {
						itemContext = getBitVectorContext(itemElementType);
					}
				}
			}

			// Stops here when the caller only wants to reset the container and contexts, as
			// initFromNofBits and the interface-member path in getValueImpl do.
			if (!initValues) {
				return;
			}
			// Associative arrays have no declared bounds; their entries are added by key later.
			if (isAssociative) {
				return;
			}

			XComputedSelect range = subListRange;
			// Bounds come from the type's precomputed bounds first, then from the given subrange,
			// then from a VHDL element constraint, and last from the type's range expression. If
			// none of these gives a value the array stays empty.
			int[] computedBounds = ((IRfListType) namedElement).xGetComputedBounds();
			if (computedBounds != null) {
				this.leftBound = computedBounds[0];
				this.rightBound = computedBounds[1];
			} else {
				if (range == null) {
					List<IHidObject> vhdlElementConstraints = xAssociatedType.getVHDLElementConstraints();
					if (vhdlElementConstraints != null && !vhdlElementConstraints.isEmpty()) {
						range = computeRangeSelectFromHidObject(vhdlElementConstraints.iterator().next(),
								isQueue, guardian);
					}
					if (range == null || range.computedValues == null || range.computedValues.length == 0) {
						range = computeRangeSelectFromHidObject(
								((IRfListType) namedElement).xGetRangeObject(), isQueue, guardian);
						if (range == null || range.computedValues == null
								|| range.computedValues.length == 0) {
							return;
						}
					}
				}

				// Compute from range evaluation
				IELParamValue leftValue = range.computedValues[0];
				// A failed bound evaluation is logged and processing continues; an unknown bound
				// only sets hasUnknownSize.
				if (ELUtils.isUnsuccessfulEval(leftValue) || DVTNumber.isUndefined(leftValue.getDVTNumber())) {
					guardian.logError("Evaluation fail for array range LHS!");
				}
				hasUnknownSize |= leftValue.isUnknown();
				// Two values form [left:right], ordered by getIndexes according to isAscending. A
				// single value N is a size: it gives 0..N-1 for arrays and 0..N for queues, e.g. 8
				// gives 0..7, or 0..8 for a queue.
				if (range.computedValues.length > 1) {
					IELParamValue rightValue = range.computedValues[1];
					if (ELUtils.isUnsuccessfulEval(rightValue) || DVTNumber.isUndefined(rightValue.getDVTNumber())) {
						guardian.logError("Evaluation fail for array range RHS!");
					}
					hasUnknownSize |= rightValue.isUnknown();

					int[] indexes = range.getIndexes(isAscending());
					leftBound = indexes[0];
					rightBound = indexes[1];
				} else {
					this.leftBound = 0;
					this.rightBound = (isQueue ? leftValue.getDVTNumber().intValue()
							: leftValue.getDVTNumber().intValue() - 1);
				}
			}
			// Reversal is recorded on the container before any element is placed, e.g. for [7:0].
			this.arrayValues.setReversed(this.leftBound > this.rightBound);

			// With an unknown bound no elements are created, and the holder itself is marked
			// unknown.
			if (hasUnknownSize) {
				setIsUnknown(true);
				return;
			}
			// A queue's max size is rightBound + 1, e.g. 4 for a bound of 3; its elements are
			// created only when initForQueue is set.
			if (isQueue) {
				((XQueueValues) arrayValues).setMaxSize(rightBound + 1);
				if (!initForQueue) {
					return;
				}
			}
			if (itemElementType == null) {
				return;
			}

			// The start and end callbacks bracket element creation, and the end call sits in
			// finally so it also runs when cancellation throws or an early return leaves.
			guardian.callbackStartInitVars(false);
			try {
				int min = Math.min(leftBound, rightBound);
				int max = Math.max(leftBound, rightBound);
				int size = max - min + 1;
				final int DEFAULT_IF_UNKNOWN_ARRAY_SIZE = 32;
				final int UNKNOWN_ARRAY_SIZE_LIMIT = (1 << 23) - 1;
				// A span of 2^23 - 1 (8388607) entries or more, or a negative span from int
				// overflow, is cut to 32 entries: starting at min when min is non-negative,
				// otherwise ending at max. For example, [0:9999999] becomes [0:31] and a warning
				// is logged.
				if (size >= UNKNOWN_ARRAY_SIZE_LIMIT || size < 0) {
					if (min >= 0) {
						max = min + DEFAULT_IF_UNKNOWN_ARRAY_SIZE - 1;
					} else {
						min = max - DEFAULT_IF_UNKNOWN_ARRAY_SIZE + 1;
					}
					guardian.logWarning("Array of " + size + " entries limited to " + DEFAULT_IF_UNKNOWN_ARRAY_SIZE
							+ " entries.");
				}

				// Instance arrays look up each name prefix[i] in the instance scope, e.g. u[0] and
				// u[1]. Failed lookups are logged but still stored, and nothing is filled when
				// there is no instance scope.
				if (instancePrefixName != null) {
					if (instanceScope == null) {
						return;
					}
					for (int i = min; i <= max; i++) {
						guardian.checkBuildCanceled();
						String instanceItemName = DVTStringUtil.appendString(instancePrefixName, "[", i, "]");
						IELParamValue initValue = instanceScope.getValueDirectly(instanceItemName);
						if (ELUtils.isUnsuccessfulEval(initValue)) {
							guardian.logError(
									"Evaluation fail for '" + instanceItemName + "' in '" + enclosing + "' scope.");
						}
						arrayValues.put(i, initValue, guardian);
					}
				} else {
					// A queue-backed container records min as its index offset, so index min lands
					// in the first slot. Its max size is set to the whole span only when no
					// subrange was given, and each slot is first stored as null.
					if (arrayValues instanceof XQueueValues) {
						if (subListRange == null) {
							((XQueueValues) arrayValues).setMaxSize(size);
						}
						((XQueueValues) arrayValues).setIndexOffset(min);
					}
					for (int i = min; i <= max; i++) {
						guardian.checkBuildCanceled();
						arrayValues.put(i, null, guardian);
					}
				}
			} finally {
				guardian.callbackEndInitVars(false);
			}
		} catch (BuildCancelException e) {
			// Cancellation propagates. Reaching a queue's max size ends initialization and keeps
			// the elements added so far, and any other failure is logged, leaving the holder
			// partly initialized.
			throw e;
		} catch (ExceedMaxSize e) {
			// the values added before reaching the maximum size are kept
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Asks the list type for the named item field, using the resolved item type.
	 */
	public IRfFieldElement getItemElementField(String name) {
		return ((IRfListType) getNamedElement()).xGetItemField(name, itemElementType);
	}

	/**
	 * Returns a new element value. It is null when there is no item type or, outside linter mode,
	 * when items are classes. A failed creation becomes UNDEFINED_VALUE, and created holders get
	 * this array as their enclosing value.
	 */
	public IELParamValue getItemElementValue() {
		if (itemElementType == null) {
			return null;
		}

		if (!factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()
				&& XValueHolderFactory.xIsClass(itemElementType, true)) {
			return null;
		}
		IELParamValue initValue = createElementValueHolder();
		if (initValue != null) {
			if (ELUtils.isUnsuccessfulEval(initValue)) {
				return IELParamValue.UNDEFINED_VALUE;
			}
			if (initValue instanceof XValueHolder) {
				((XValueHolder) initValue).enclosing = this;
			}
		}
		return initValue;
	}

	/**
	 * Compute XComputedSelect based on HID expression.
	 * 
	 * @param rangeObject
	 *            HID expr which may contain range of array.
	 * @param isQueue
	 *            if the array is a queue (for queue [queue-1:0] is the range).
	 * @param guardian
	 *            guardian to use evaluate the rangeObject expression.
	 * @return XComputedSelect
	 */
	private XComputedSelect computeRangeSelectFromHidObject(IHidObject rangeObject, boolean isQueue,
			IHidEvaluationGuardian guardian) {
		// Returns null for no expression, for a queue's $ bound, or for a VHDL type without an
		// explicit range. A literal range, and for queues any operator, is reduced to its first
		// right-hand value before computeSelect evaluates it in the enclosing scope.
		if (rangeObject == null) {
			return null;
		}

		if (isQueue && HidUtils.isHidImplicit(rangeObject) && ((HidImplicit) rangeObject).isDollar()) {
			return null; // $
		}
		if (HidUtils.isHidImplicit(rangeObject) && ((HidImplicit) rangeObject).isEmptyType()) {
			// VHDL type declared without explicit range constraint
			return null;
		}

		if (HidUtils.isOperator(rangeObject) && ((IHidOperator) rangeObject).isLiteralRange()) {
			rangeObject = ((IHidOperator) rangeObject).getFirstRHValue();
		}
		if (isQueue && HidUtils.isOperator(rangeObject)) {
			// tempQueue[ComputedRangeSelect]
			rangeObject = ((HidOperator) rangeObject).getFirstRHValue();
		}
		return XValueHolderFactory.computeSelect(rangeObject, enclosing, guardian.copy(), false,
				getNamedElement(), XArrayValueHolder.this);
	}

	/**
	 * For instance arrays of interfaces, a modport or clocking block member name returns an array
	 * holding that member from every instance. The array is cached in the value map under
	 * prefix.name[size-1:0], e.g. bus.mp[3:0] for four instances, and later lookups return the
	 * cached array. All other names go to the superclass lookup.
	 */
	@Override
	public ELParamValueScope getValueImpl(String name, IRfNamedElement element, boolean isSuperAccess,
			boolean isMethod, boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {
		if (instancePrefixName != null
				&& itemElementType instanceof IRfInterface
				&& factory.hasMember(itemElementType, name)) {
			IRfNamedElement member = itemElementType.xGetMember(name);
			if (member instanceof IRfModportElement || member instanceof IRfClockingBlockElement) {
				int size = size();
				String arrayOfMembersName = DVTStringUtil.appendString(instancePrefixName, ".", name, "[", size - 1,
						":0]");
				IELParamValue result = getValueDirectly(arrayOfMembersName);
				if (result != null) {
					return ELParamValueScope.of(result, this);
				}
				// The synthetic list type makes the new array report the member as its item type.
				// The holder is built without elements and then gets a non-queue XQueueValues
				// container and this array's bounds.
				IRfListType assocType = new InterfaceMembersList(arrayOfMembersName, member);
				final XArrayValueHolder result1 = new XArrayValueHolder(factory,
						XNamedElement.create(assocType, null, true,
								factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()),
						enclosing, instanceScope, name, false);
				result1.arrayValues = new XQueueValues(false, result1);
				result1.leftBound = this.leftBound;
				result1.rightBound = this.rightBound;

				final IHidEvaluationGuardian newGuardian = guardian == null ? factory.getEvaluationGuardian(false)
						: guardian;
				// Each non-null instance adds its member value, evaluated through a Hid made for
				// the member name. Null slots are skipped, so the result can hold fewer entries
				// than the range in its cache name.
				this.arrayValues.foreach((key, value) -> {
					newGuardian.checkBuildCanceled();
					if (value == null) {
						return true;
					}
					Hid hid = HidUtils.makeStandInHid(name, member, HidOccurrence.DUMMY_OCCURRENCE, 0L);
					IELParamValue newValue = XUtils.getValue(ELUtils.evaluate(hid, value, null,
							factory.getEvaluationGuardian(true)));
					result1.arrayValues.push_back(newValue);
					return true;
				}, false);

				putValueDirectly(arrayOfMembersName, result1);

				return ELParamValueScope.of(result1, this);
			}
		}

		return super.getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
	}

	/**
	 * Check if array contains value
	 * 
	 * @param itemValue
	 * @return <code>ParamValueNumber.of(VlogBitVector.BIT_ONE)</code>, if the array contains value,
	 *         else <code>ParamValueNumber.of(VlogBitVector.BIT_ZERO)</code>
	 */
	public IELParamValue containsValue(IELParamValue itemValue) {
		// The item is first brought into the element context so that it compares in the same form
		// as the stored elements; the answer is 1'b1 or 1'b0.
		itemValue = (itemContext == null) ? itemValue : itemContext.transform(itemValue);
		boolean containsValue = this.arrayValues.containsValue(itemValue);
		if (containsValue) {
			return ParamValueNumber.of(VlogBitVector.BIT_ONE);
		} else {
			return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
		}
	}

	@Override
	protected String getTypeSignature() {
		IRfNamedElement namedElement = getNamedElement();
		return namedElement.xGetListSignature();
	}

	/**
	 * Renders '{a, b}. Numbers appear as 'h hex with leading zeros stripped, e.g. '{'h5, 'h7};
	 * strings and holders use their radix-16 text; associative arrays prefix each entry with its
	 * decimal key and ": ". Once the text passes 2000 characters, "... " is appended and the loop
	 * stops by returning false.
	 */
	@Override
	public String toNiceString(final BitVectorContext context, final int radix, final boolean useCharLimit,
			boolean useLowerCaseMaskType) {
		final StringBuilder result = new StringBuilder("'{");
		final boolean[] addComma = new boolean[1];

		boolean isAssociativeArray = isAssociativeArray(); 
		arrayValues.foreach((key, value) -> {
			if (addComma[0]) {
				result.append(", ");
			}
			if (isAssociativeArray)
				result.append(key.toStringRadix(10)).append(": ");
			if (value == null) {
				result.append("null");
			}  else if (value instanceof ParamValueNumber && !value.isString()) {
				result.append("'h");
				XUtils.stripLeadingZeroes(result, value.toStringRadix(16));
			} else {
				result.append(value.toStringRadix(16));
			}
			addComma[0] = true;
			if (result.length() > 2000) {
				result.append("... ");
				return false;
			}
			return true;
		}, false);

		result.append("}");
		return result.toString();
	}

	@Override
	public String toUniqueString(boolean isFullQualified) {
		return DVTStringUtil.appendString(xAssociatedType.getQualifiedName(isFullQualified), "@", uniqueValuesId);
	}

	/**
	 * Resolves the proxy's first select against this array. An index with X or Z bits gives an
	 * all-X element, a two-value select builds a sub-array, and a single index reads the element
	 * or creates it for writing. Any further selects are applied to that result through a
	 * decreased proxy.
	 */
	public IELParamValue createXValueHolderSelectProxy(XSelectProxy selectProxy, final boolean evaluateForSize,
			final boolean isConstraint, final boolean initQueueOutOfBounds, LanguageKind languageKind) {
		ListContainer<XComputedSelect> computedSelects = selectProxy.computedSelects;
		if (computedSelects == null || computedSelects.isEmpty()) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		final IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
		XComputedSelect firstSelect = computedSelects.get(0);
		if (firstSelect.computedValues == null || firstSelect.computedValues.length <= 0) {
			return IELParamValue.UNDEFINED_VALUE;
		}

		IELParamValue rightIndexValue, leftIndexValue;
		// Two computed values form a range [left:right]; one value is a single index and is kept
		// in rightIndexValue.
		boolean isSubArray = firstSelect.computedValues.length == 2;
		if (isSubArray) {
			rightIndexValue = firstSelect.computedValues[1];
			leftIndexValue = firstSelect.computedValues[0];
		} else {
			rightIndexValue = firstSelect.computedValues[0];
			leftIndexValue = null;
		}

		// Failed or undefined indexes, and for ranges any index with X or Z bits, give
		// UNDEFINED_VALUE before the container is touched.
		if (ELUtils.isUnsuccessfulEval(rightIndexValue)) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		if (isSubArray && ELUtils.isUnsuccessfulEval(leftIndexValue)) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		if (rightIndexValue instanceof ParamValueNumber
				&& DVTNumber.isUndefined(rightIndexValue.getDVTNumber())) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		if (leftIndexValue instanceof ParamValueNumber
				&& DVTNumber.isUndefined(leftIndexValue.getDVTNumber())) {
			return IELParamValue.UNDEFINED_VALUE;
		}
		if (isSubArray) {
			if ((rightIndexValue instanceof ParamValueNumber
							&& rightIndexValue.getDVTNumber().hasMask(MaskType.Z, MaskType.X))
					|| (leftIndexValue instanceof ParamValueNumber
							&& leftIndexValue.getDVTNumber().hasMask(MaskType.Z,
									MaskType.X))) {
				return IELParamValue.UNDEFINED_VALUE;
			}
		}

		IELParamValue result;
		final IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		final boolean isQueue = namedElement.xIsQueue();
		final boolean isAssociativeArray = namedElement.xIsAssociativeArray();
		final boolean isIndexUnknownOrHighImpedance = rightIndexValue instanceof ParamValueNumber
				&& rightIndexValue.getDVTNumber().hasMask(MaskType.Z, MaskType.X);
		// A single index with X or Z bits reads no stored element. Numeric elements become all-X:
		// bit-vector elements keep their own width, and other numbers use the item context size,
		// or 32 bits without a context. For example, a byte array gives eight X bits, and string
		// elements are returned unchanged.
		if (isIndexUnknownOrHighImpedance) {
			result = createElementValueHolder();
			if (result instanceof ParamValueNumber) {
				DVTNumber dvtNumber = result.getDVTNumber();
				DVTNumber value = null;
				if (!dvtNumber.isString()) {
					if (dvtNumber instanceof VlogBitVector) {
						value = VlogBitVector.copy((VlogBitVector) dvtNumber,
								VlogBitVector.createMaskOfType(MaskType.X, dvtNumber.getSize()));
						result = ParamValueNumber.of(itemContext == null ? value : itemContext.transform(value));
					} else {
						int itemSize = itemContext == null ? 32 : itemContext.getSize();
						VlogBitVector zero = VlogBitVector.create(true, itemSize - 1, 0, BigInteger.ZERO);
						value = VlogBitVector.copy(zero, VlogBitVector.createMaskOfType(MaskType.X, itemSize));
						result = ParamValueNumber.of(itemContext == null ? value : itemContext.transform(value));
					}
				}
			}
			if (computedSelects.size() > 1) {
				XSelectProxy subListSelectProxy = selectProxy.getDecreasedSelectProxy(result);
				return XValueHolderFactory.createSelectProxyValue(result, subListSelectProxy, evaluateForSize,
						isConstraint, languageKind);
			} else {
				return result;
			}
		} else if (isSubArray && leftIndexValue != null) {
			// A range select gets a type narrowed to that range; if none can be built the result
			// is undefined.
			final XNamedElement resultXNamedElement = xAssociatedType.getTypeWithRangeSelect(firstSelect);
			if (resultXNamedElement == null) {
				return IELParamValue.UNDEFINED_VALUE;
			}
			XArrayValueHolder result1;
			if (isEmpty() && isQueueArray() && !initQueueOutOfBounds && !selectProxy.guardian.isLHS()) {
				/*
				 * Most likely out of bounds access. We do not initialize array with key on bound
				 * indexes but with sub-range.
				 */
				result1 = new XArrayValueHolder(factory, resultXNamedElement, enclosing, instanceScope, false,
						firstSelect, false);
				// Unknown range bounds make the sub-array's size unknown. When this array's size
				// is unknown and the select's right-hand operand is $, the sub-array's size is
				// unknown too; otherwise it takes this array's unknown flag.
				if (leftIndexValue.isUnknown() || rightIndexValue.isUnknown()) {
					result1.setHasUnknownSize(true);
				} else {
					if (hasUnknownSize()) {
						IHidObject selectObject = firstSelect.getSelectObject();
						IHidOperator selectOperator;
						if (selectObject instanceof IHidOperator
								&& (selectOperator = (IHidOperator) selectObject) == selectObject) {
							IHidObject firstRHValue = selectOperator.getFirstRHValue();
							IHidImplicit rhSide;
							if (firstRHValue instanceof IHidImplicit
									&& (rhSide = (IHidImplicit) firstRHValue) == firstRHValue && rhSide.isDollar()) {
								result1.setHasUnknownSize(true);
							} else {
								result1.setIsUnknown(this.isUnknown());
							}
						} else {
							result1.setIsUnknown(this.isUnknown());
						}
					} else {
						result1.setIsUnknown(this.isUnknown());
					}
				}
				result1.setSelectProxy(selectProxy.getFirstSelectProxy());
				return result1;
			} else {
				result1 = new XArrayValueHolder(factory, resultXNamedElement, enclosing, instanceScope, true,
						firstSelect, initQueueOutOfBounds || selectProxy.guardian.isLHS());
				if (leftIndexValue.isUnknown() || rightIndexValue.isUnknown()) {
					result1.setHasUnknownSize(true);
				} else {
					result1.setIsUnknown(this.isUnknown());
				}

				// The range is normalized to min..max, and spans that are too large or overflow
				// are limited to 2^23 - 1 entries with a warning.
				final int[] indexes = firstSelect.getIndexes(isAscending());
				int min = Math.min(indexes[0], indexes[1]);
				int max = Math.max(indexes[0], indexes[1]);
				final int UNKNOWN_ARRAY_SIZE_LIMIT = (1 << 23) - 1;
				int size = max - min + 1;
				if (size >= UNKNOWN_ARRAY_SIZE_LIMIT || size < 0) {
					if (min > 0) {
						max = min + UNKNOWN_ARRAY_SIZE_LIMIT - 1;
					} else {
						min = max - UNKNOWN_ARRAY_SIZE_LIMIT + 1;
					}
					guardian.logWarning("Array of " + size + " entries limited to " + UNKNOWN_ARRAY_SIZE_LIMIT
							+ " entries.");
				}
				// Source index i is stored at i - min + offset in the sub-array, e.g. a[2:4]
				// copies a[2], a[3] and a[4] into slots offset, offset+1 and offset+2.
				int offset = 0;
				if (result1.arrayValues instanceof XQueueValues) {
					offset = ((XQueueValues) result1.arrayValues).getIndexOffset();
				}

				// When reading a queue, a single index outside it, e.g. q[5] on a three-element
				// queue, returns an empty temporary holder. Wider ranges always start at 0 or
				// above and are cut at size-1 when reading; for writes they may reach past the
				// end.
				if (isQueueArray()) {
					int queueSize = arrayValues.size();
					if (min == max && (min < 0 || min >= queueSize) && !initQueueOutOfBounds
							&& !selectProxy.guardian.isLHS()) {
						// Temporary XArrayValueHolder
						XArrayValueHolder result2 = new XArrayValueHolder(factory, resultXNamedElement,
								enclosing, instanceScope, false, firstSelect, false);
						if (leftIndexValue.isUnknown() || rightIndexValue.isUnknown()) {
							result2.setHasUnknownSize(true);
						} else {
							result2.setIsUnknown(this.isUnknown());
						}
						result2.setSelectProxy(selectProxy.getFirstSelectProxy());
						return result2;
					} else {
						if (min < 0) {
							min = 0;
						}
						if (max >= queueSize && !initQueueOutOfBounds && !selectProxy.guardian.isLHS()) {
							max = queueSize - 1;
						}
					}

				}

				for (int i = min; i < max + 1; i++) {
					guardian.checkBuildCanceled();
					final IELParamValue srcIndexValue = ParamValueNumber
							.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(i)));
					final IELParamValue dstIndexValue = ParamValueNumber
							.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf((long) i - min + offset)));
					IELParamValue itemValue;
					// When evaluating for size, or when the size is unknown, placeholder elements
					// are created instead of reading stored ones.
					if (evaluateForSize | hasUnknownSize) {
						itemValue = createElementValueHolder(hasUnknownSize);
					} else {
						itemValue = arrayValues.get(srcIndexValue, null);
					}
					result1.arrayValues.put(dstIndexValue, itemValue, guardian);
				}

				result1.setSelectProxy(selectProxy.getFirstSelectProxy());
				return result1;
			}
		} else {
			// Single indexes are converted to the index context, as put and updateProxyValue do,
			// so that keys match between reads and writes.
			rightIndexValue = (indexContext != null) ? indexContext.transform(rightIndexValue) : rightIndexValue;
			leftIndexValue = (indexContext != null && isSubArray) ? indexContext.transform(leftIndexValue)
					: leftIndexValue;
			result = null;
			// An unknown index gives an unknown element. For queues and associative arrays it also
			// makes this array's size unknown, which clears its stored elements.
			if (rightIndexValue.isUnknown()) {
				if (isQueue | isAssociativeArray) {
					setHasUnknownSize(true);
				}
				result = createElementValueHolder(true);
			} else {
				if (evaluateForSize | hasUnknownSize) {
					result = createElementValueHolder(hasUnknownSize);
				} else {
					if (arrayValues != null) {
						result = arrayValues.get(rightIndexValue, guardian);
					}
				}
				// A missing element is created new. For queues, associative arrays, arrays without
				// an item context and constraints, it is stored only when it is a holder read on
				// the left-hand side, so reading a missing entry does not grow the container.
				// Other numeric arrays read a missing index as all-X of the element width and
				// return without the select proxy being set.
				if (result == null) {
					result = createElementValueHolder();
					if (isQueue || itemContext == null || !(arrayValues instanceof XQueueValues)
							|| isConstraint) {
						// => Create value for assignment
						if (result instanceof XValueHolder && guardian.isLHS()) {
							arrayValues.put(rightIndexValue, result, guardian);
						}
					} else {
						if (result instanceof ParamValueNumber) {
							VlogBitVector zero = VlogBitVector.create(true, itemContext.getSize() - 1, 0,
									BigInteger.ZERO);
							VlogBitVector value = VlogBitVector.copy(zero,
									VlogBitVector.createMaskOfType(MaskType.X, itemContext.getSize()));
							result = ParamValueNumber.of(itemContext.transform(value));
						}
						if (computedSelects.size() > 1) {
							XSelectProxy subListSelectProxy = selectProxy.getDecreasedSelectProxy(result);
							return XValueHolderFactory.createSelectProxyValue(result, subListSelectProxy,
									evaluateForSize, isConstraint, languageKind);
						} else {
							return result;
						}
					}
				}
			}

			// Reached only when the container gave nothing and no replacement was created.
			if (result == null) {
				return IELParamValue.UNDEFINED_VALUE;
			}
			result.setSelectProxy(selectProxy.getFirstSelectProxy());
		}

		// With more selects, e.g. a[1][2], the element from a[1] gets a proxy for the remaining
		// [2]. Otherwise the result is converted to the proxy's context if it has one.
		if (computedSelects.size() > 1) {
			XSelectProxy subListSelectProxy = selectProxy.getDecreasedSelectProxy(result);
			return XValueHolderFactory.createSelectProxyValue(result, subListSelectProxy, evaluateForSize,
					isConstraint, languageKind);
		} else {
			return selectProxy.context == null ? result : selectProxy.context.transform(result);
		}
	}

	/**
	 * Creates a new element and updates it from fromValue after converting that value to the
	 * element context, e.g. a 32-bit value stored into a byte element.
	 */
	public IELParamValue createElementValueHolder(IELParamValue fromValue) {
		final IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
		IELParamValue newValue = createElementValueHolder();
		fromValue = (itemContext != null) ? itemContext.transform(fromValue) : fromValue;
		newValue.updateValue(fromValue, guardian);
		return newValue;
	}

	/**
	 * The element is created unknown when this array is unknown, and struct or union elements get
	 * their local variables initialized.
	 */
	public IELParamValue createElementValueHolder() {
		IELParamValue memberValue = createElementValueHolder(isUnknown());
		if (memberValue instanceof XValueHolder && isStructOrUnion(memberValue.getNamedElement())) {
			((XValueHolder) memberValue).initLocalVariables(false);
		}
		return memberValue;
	}

	/**
	 * Plain numeric item contexts produce a numeric scalar. Unpacked struct or array contexts, or
	 * no context, use a factory value holder instead, and the first holder's enclosing value is
	 * kept for every later element.
	 */
	private IELParamValue createElementValueHolder(boolean createUnknown) {
		IELParamValue memberValue = null;

		if (itemContext != null && !(itemContext instanceof UnpackedStructContext)
				&& !(itemContext instanceof UnpackedArrayContext)) {
			memberValue = createNumericScalarMemberValue(xAssociatedType.getNamedElement(), itemContext, false);
		}
		if (memberValue == null) {
			if (itemElementType != null) {
				memberValue = factory.createValueHolder(XNamedElement.create(itemElementType, null, true,
						factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()), itemEnclosing,
						instanceScope);
				itemEnclosing = ((XValueHolder) memberValue).getEnclosingValue();
			}
		}
		if (createUnknown) {
			ELUtils.setUnknownValue(memberValue);
		}
		return memberValue;
	}

	/**
	 * Assigning another array copies its elements by value and takes its values id. A fixed-size
	 * target with a dynamic source of a different size is rejected with an error. A non-array
	 * value whose number has unknown size marks this array size-unknown. Listeners are then
	 * notified and proxy targets updated, and the result tells whether anything changed.
	 */
	@Override
	protected boolean updateValue(IELParamValue newResult, boolean keepRef) {
		// Assigning an array to itself changes nothing.
		if (newResult == this) {
			return false;
		}

		boolean isModified = false;
		XArrayValueHolder newArray;
		if (newResult instanceof XArrayValueHolder && (newArray = (XArrayValueHolder) newResult) == newResult) {
			if (isFixedSizeArray() && newArray.isDynamicArray() && this.size() != newArray.size()) {
				factory.logError("Array size mismatch (fixed size array size is " + this.size()
						+ ", while dynamic array size is " + newArray.size() + ")");
				return false;
			}
			// A dynamic target takes the source's max size before copying, so the copy fits within
			// it.
			if ((this.arrayValues instanceof XQueueValues) && this.isDynamicArray()) {
				((XQueueValues) this.arrayValues).setMaxSize(newArray.arrayValues.getMaxSize());
			}
			isModified = this.arrayValues.copyByValue(newArray.arrayValues, true);
			this.uniqueValuesId = newArray.uniqueValuesId;
			boolean newHasUnknownSize = newArray.hasUnknownSize();
			// When the unknown-size flags differ, the source's flag is taken, and turning it on
			// clears the elements just copied; otherwise only the unknown flag is copied.
			if (hasUnknownSize ^ newHasUnknownSize) {
				this.setHasUnknownSize(newHasUnknownSize);
			} else {
				this.setIsUnknown(newArray.isUnknown());
			}
		} else if (newResult != null && newResult.getDVTNumber() != null
				&& newResult.getDVTNumber().hasUnknownSize()) {
			this.setHasUnknownSize(true);
		}
		factory.getEvaluationGuardian(false).callbackValueChanged(this);
		isModified |= updateProxy();

		return isModified;
	}

	/**
	 * Before the usual update, assigning the result of new to a queue-backed array takes the
	 * right-hand array's max size. For example, d = new[5] gives d a max size of 5; the name new
	 * is found on the right-hand Hid or on the parent Hid of an access.
	 */
	@Override
	public IELParamValue doUpdate(IHidOperator parentOperator, IELParamValue rightValue,
			int updateEvaluator, AtomicBoolean isModified, IHidEvaluator evaluator,
			IHidObject leftOp, IHidEvaluationGuardian guardian) {
		if (arrayValues instanceof XQueueValues && rightValue instanceof XArrayValueHolder
				&& parentOperator != null && parentOperator.isAssignment()) {

			IHidObject rhValue = parentOperator.getFirstRHValue();
			Hid rhValueHid = null;
			if (rhValue instanceof Hid) {
				rhValueHid = (Hid) rhValue;
			} else if (rhValue instanceof HidAccess) {
				rhValueHid = ((HidAccess) rhValue).getParentHid();
			}
			if (rhValueHid != null && "new".equals(XUtils.getName(rhValueHid))) {
				((XQueueValues) arrayValues).setMaxSize(((XArrayValueHolder) rightValue).arrayValues.getMaxSize());
			}
		}
		return super.doUpdate(parentOperator, rightValue, updateEvaluator, isModified, evaluator, leftOp, guardian);
	}

	/**
	 * Writes withValue through the proxy's first select. A single index stores the element,
	 * optionally only when it already exists, and a range copies elements from a queue-backed
	 * source array. Unknown size, missing selects or a non-array source for a range return false;
	 * an ExceedMaxSize is logged as a warning.
	 */
	@Override
	public boolean updateProxyValue(XSelectProxy selectProxy, IELParamValue withValue, boolean onlyIfArrayItemExists) {
		if (hasUnknownSize) {
			return false;
		}
		if (selectProxy == null) {
			return false;
		}
		ListContainer<XComputedSelect> computedSelects = selectProxy.computedSelects;
		if (computedSelects == null || computedSelects.isEmpty()) {
			return false;
		} else {
			XComputedSelect firstSelect = computedSelects.get(0);
			if (firstSelect.computedValues == null || firstSelect.computedValues.length < 1) {
				return false;
			}

			final IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
			if (firstSelect.computedValues.length == 1) {
				IELParamValue indexValue = firstSelect.computedValues[0];
				indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
				boolean isModified = false;
				try {
					if (onlyIfArrayItemExists) {
						if (arrayValues.get(indexValue, guardian) == null) {
							return false;
						}
					}
					isModified = arrayValues.put(indexValue, withValue, guardian);
				} catch (ExceedMaxSize ex) {
					selectProxy.guardian.logWarning(ex.getMessage());
				}
				return isModified;
			} else {
				if (!(withValue instanceof XArrayValueHolder)) {
					return false;
				}
				if (!(((XArrayValueHolder) withValue).arrayValues instanceof XQueueValues)) {
					return false;
				}
				int[] indexes = firstSelect.getIndexes(isAscending());
				int min = Math.min(indexes[0], indexes[1]);
				int max = Math.max(indexes[0], indexes[1]);
				XQueueValues withArrayValues = (XQueueValues) ((XArrayValueHolder) withValue).arrayValues;
				boolean isModified = false;
				// Each index i in min..max takes the source's z-value at i, after i is converted
				// to the index context for the target key.
				for (int i = min; i <= max; i++) {
					IELParamValue indexValue = ParamValueNumber.of(VlogBitVector.createConstant(i));
					indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
					try {
						if (!onlyIfArrayItemExists || arrayValues.get(indexValue, guardian) != null) {
							isModified |= arrayValues.put(indexValue, withArrayValues.getZValue(i), guardian);
						}
					} catch (ExceedMaxSize ex) {
						selectProxy.guardian.logWarning(ex.getMessage());
					}
				}
				return isModified;
			}
		}
	}

	/**
	 * Arrays of unknown size iterate through XUnknownSizeArrayIterator, which produces unknown
	 * index values; all others use the container's iterator.
	 */
	@Override
	public IXIterator iterator(List<IHidObject> selects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return hasUnknownSize ? new XUnknownSizeArrayIterator(selects, evaluator, guardian, this)
				: arrayValues.iterator(selects, evaluator, guardian);
	}

	/**
	 * The first loop variable is evaluated once and then overwritten with each key in turn.
	 * Further selects recurse into each non-null element with the rest of the list, so a[i][j]
	 * sets i and then loops j inside a[i]; the action runs only at the innermost level.
	 */
	@Override
	public void foreach(List<IHidObject> hidObjectSelects, IHidEvaluator evaluator, IXLoopAction loopAction,
			IHidEvaluationGuardian guardian) {
		if (hidObjectSelects == null || hidObjectSelects.isEmpty()) {
			return;
		}

		final IHidObject indexHidObject = hidObjectSelects.get(0);
		BitVectorContext defaultContext = BitVectorContext.of(null, false);
		final IELParamValue indexValue = XUtils
				.getValue(ELUtils.evaluate(indexHidObject, evaluator, defaultContext, guardian));
		arrayValues.foreach((key, value1) -> {
			guardian.checkBuildCanceled();
			indexValue.updateValue(key, guardian);
			if (hidObjectSelects.size() > 1) {
				if (value1 != null) {
					value1.foreach(hidObjectSelects.subList(1, hidObjectSelects.size()), evaluator, loopAction,
							guardian);
				}
			} else {
				loopAction.execute();
			}
			return true;
		}, false);
	}

	/**
	 * Get XMethodValueHolder for given name
	 */
	@Override
	protected ELParamValueScope getMethod(String name, IRfNamedElement element, boolean isSuperAccess,
			XInstValueHolder instanceScope) {
		// A method holder already in the value map supplies its element; otherwise the member is
		// looked up on the array type, and unknown names give UNDEFINED_VALUE.
		IRfNamedElement member = null;
		IELParamValue value = this.values.getValue(name, element);
		if (value instanceof XMethodValueHolder) {
			member = ((XMethodValueHolder) value).getNamedElement();
		} else {
			member = this.xAssociatedType.getNamedElement().xGetMember(name);
		}
		if (member != null) {
			return ELParamValueScope.of(
					factory.createCustomMethodValueHolder(XNamedElement.create(member, this, true,
							factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()), this, instanceScope,
							false),
					this);
		}
		return ELParamValueScope.UNDEFINED_VALUE;
	}

	/**
	 * Execute method from array class.
	 */
	public IELParamValue executePredefinedMethod(IHidOperator hidObject, IHidEvaluator methodValueHolder,
			IHidEvaluator argumentsEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {
		// Dispatches on the method name. Arguments are read from methodValueHolder by name (index,
		// item, __rov__), and methods with a with clause bind the iterator, named item by default,
		// in a new evaluator as name and name.index. Methods that change the array notify waiting
		// threads in finally blocks. Unmatched names and ExceedMaxSize end with IMPLICIT_RESULT.
		final IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
		try {
			String methodName = methodValueHolder.getNamedElement().getName();
			boolean isEmpty = arrayValues.size() == 0;
			IRfListType list;
			IRfNamedElement namedElement = getNamedElement();
			boolean isWildcardAssociativeArray = namedElement instanceof IRfListType
					&& (list = (IRfListType) namedElement) == namedElement && list.isWildcardAssociativeArray();
			// With no index argument the whole container is cleared; otherwise the converted index
			// is removed. An empty array returns at once without notifying waiting threads.
			if ("delete".equals(methodName)) {
				if (isEmpty)
					return ParamValueNumber.IMPLICIT_RESULT;
				try {
					IELParamValue indexValue = methodValueHolder.getValueDirectly("index");
					if (indexValue == null) {
						arrayValues.clear();
						return ParamValueNumber.IMPLICIT_RESULT;
					}
					indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
					arrayValues.remove(indexValue, guardian);
					return ParamValueNumber.IMPLICIT_RESULT;
				} finally {
					notifyWaitingThreads(hidObject, methodValueHolder);
				}
			} else if ("exists".equals(methodName)) {
				// An empty array answers 0 without reading the index; otherwise the index is
				// converted before the key lookup.
				if (isEmpty)
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				IELParamValue indexValue = methodValueHolder.getValueDirectly("index");
				indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
				if (arrayValues.containsKey(indexValue)) {
					return ParamValueNumber.of(VlogBitVector.BIT_ONE);
				} else {
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				}
			} else if ("reverse".equals(methodName)) {
				// Swaps position i with size-1-i for the first size/2 positions, e.g. size 5 swaps
				// (0,4) and (1,3) and leaves 2 in place.
				if (isEmpty)
					return this;
				final int size = arrayValues.size();
				for (int i = 0; i < (size - size % 2) / 2; i++) {
					guardian.checkBuildCanceled();

					final IELParamValue index1 = ParamValueNumber
							.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(i)));
					IELParamValue value1 = arrayValues.get(index1, guardian);

					final IELParamValue index2 = ParamValueNumber
							.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(size - i - 1L)));
					IELParamValue value2 = arrayValues.get(index2, guardian);

					arrayValues.put(index2, value1, guardian);
					arrayValues.put(index1, value2, guardian);
				}
				return this;
			} else if ("sort".equals(methodName) || "rsort".equals(methodName)) {
				if (isEmpty)
					return this;
				String computedIteratorName = "item";
				if (specifiedArgumentValues != null && !specifiedArgumentValues.isEmpty()) {
					HidEvalCenter.MethodCallStatement.ArgumentInfo argumentInfo = XUtils
							.getFirstEntry(specifiedArgumentValues).getValue();
					if (HidUtils.isHid(argumentInfo.argHidObject)) {
						computedIteratorName = ((Hid) argumentInfo.argHidObject).getName();
					}
				}
				final IELParamValue iteratorEvaluator = factory.createValueHolder(methodValueHolder.getNamedElement(),
						(IELParamValue) argumentsEvaluator, null);
				final String iteratorName = computedIteratorName;
				final Map<IELParamValue, IELParamValue> indexesMap = new LinkedHashMap<>();
				HidOperatorWrapper withClause = hidObject.xGetWithClause();
				if (withClause == null || withClause.hidObject == null || withClause.hidObject.getLHValue() == null) {
					arrayValues.foreach((key, value3) -> {
						guardian.checkBuildCanceled();
						indexesMap.put(key, value3);
						return true;
					}, false);
				} else {
					final IHidObject withExpression = withClause.hidObject.getLHValue();
					arrayValues.foreach((key, value4) -> {
						guardian.checkBuildCanceled();

						iteratorEvaluator.putValueDirectly(iteratorName + ".index", key);
						iteratorEvaluator.putValueDirectly(iteratorName, value4);
						IELParamValue withClauseValue = XUtils.getValue(ELUtils.evaluate(withExpression,
								iteratorEvaluator, null, factory.getEvaluationGuardian(true)));
						indexesMap.put(key, withClauseValue);
						return true;
					}, false);
				}

				final List<Map.Entry<IELParamValue, IELParamValue>> indexesEntryList = new ArrayList<>(
						indexesMap.entrySet());
				// Collections.sort is stable, so equal sort values keep their original key order.
				Collections.sort(indexesEntryList, (o1, o2) -> COMPARATOR.compare(o1.getValue(), o2.getValue()));

				final XArrayValueHolder resultHolder = new XArrayValueHolder(factory, this.xAssociatedType,
						this.enclosing, this.instanceScope);
				resultHolder.arrayValues.setDefaultValue(this.arrayValues.getDefaultValue());
				final boolean isReversed = "rsort".equals(methodName);
				if (isQueueArray()) {
					for (Map.Entry<IELParamValue, IELParamValue> indexesEntry : indexesEntryList) {
						guardian.checkBuildCanceled();
						IELParamValue key = indexesEntry.getKey();
						IELParamValue value = arrayValues.get(key, guardian);
						if (isReversed) {
							resultHolder.arrayValues.push_front(value);
						} else {
							resultHolder.arrayValues.push_back(value);
						}
					}
				} else {
					int size = indexesEntryList.size();
					for (int index = 0; index < size; index++) {
						guardian.checkBuildCanceled();
						Map.Entry<IELParamValue, IELParamValue> indexesEntry = indexesEntryList
								.get(isReversed ? size - index - 1 : index);
						IELParamValue key = indexesEntry.getKey();
						IELParamValue value = arrayValues.get(key, guardian);
						resultHolder.arrayValues.put(index, value, guardian);
					}
				}

				// The sorted container replaces this holder's container, keeping its default
				// value; the holder itself is returned.
				this.arrayValues = resultHolder.arrayValues;
				return this;
			} else if ("sum".equals(methodName) || "product".equals(methodName) || "and".equals(methodName)
					|| "or".equals(methodName) || "xor".equals(methodName)) {
				// Starts from the first element's number and folds in the rest with plus,
				// multiply, and, or or xor, chosen by the method's first letter. For example, sum
				// over 1, 2, 3 gives 6, and an empty array gives 1'b0. With a with clause, each
				// element is first replaced by its evaluated expression.
				IELParamValue result = ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				if (isEmpty)
					return result;
				BinaryOperator<DVTNumber> reduceOperator;
				char firstLetterOfFunction = methodName.charAt(0);
				if (firstLetterOfFunction == 's') {
					reduceOperator = DVTNumber::plus;
				} else if (firstLetterOfFunction == 'p') {
					reduceOperator = DVTNumber::multiply;
				} else if (firstLetterOfFunction == 'a') {
					reduceOperator = DVTNumber::and;
				} else if (firstLetterOfFunction == 'o') {
					reduceOperator = DVTNumber::or;
				} else {
					reduceOperator = DVTNumber::xor;
				}
				final String iteratorName;
				final IHidObject withExpression;
				final IELParamValue iteratorEvaluator;
				HidOperatorWrapper withClause = hidObject.xGetWithClause();
				if (withClause == null || withClause.hidObject == null) {
					iteratorName = null;
					withExpression = null;
					iteratorEvaluator = null;
				} else {
					String computedIteratorName = "item";
					if (specifiedArgumentValues != null && !specifiedArgumentValues.isEmpty()) {
						HidEvalCenter.MethodCallStatement.ArgumentInfo argumentInfo = XUtils
								.getFirstEntry(specifiedArgumentValues).getValue();
						if (HidUtils.isHid(argumentInfo.argHidObject)) {
							computedIteratorName = ((Hid) argumentInfo.argHidObject).getName();
						}
					}
					iteratorName = computedIteratorName;
					withExpression = withClause.hidObject.getLHValue();
					iteratorEvaluator = factory.createValueHolder(methodValueHolder.getNamedElement(),
							(IELParamValue) argumentsEvaluator, null);
				}
				// The eval scope is opened around the loop and closed in finally, so the
				// guardian's scopes stay balanced even when evaluation throws.
				XEvalScope xEvalScope = new XFrameBlockEvalScope(null, iteratorEvaluator, null,
						factory.getEvaluationGuardian(true), withExpression, IDVTConstants.PRESERVE_PATH, methodName, true);

				try {
					final DVTNumber[] reductionTotal = new DVTNumber[1];
					guardian.startEvalScope(xEvalScope);
					arrayValues.foreach((key, value4) -> {
						guardian.checkBuildCanceled();

						if (iteratorEvaluator != null) {
							iteratorEvaluator.putValueDirectly(iteratorName + ".index", key);
							iteratorEvaluator.putValueDirectly(iteratorName, value4);
							value4 = XUtils.getValue(ELUtils.evaluate(withExpression, iteratorEvaluator, null,
									factory.getEvaluationGuardian(true)));
						}
						if (reductionTotal[0] == null) {
							reductionTotal[0] = value4.getDVTNumber();
						} else {
							reductionTotal[0] = reduceOperator.apply(reductionTotal[0], value4.getDVTNumber());
						}

						return true;
					}, false);
					result = ParamValueNumber.of(reductionTotal[0]);
				} finally {
					guardian.endEvalScope(xEvalScope);
				}

				return result;
			} else if ("map".equals(methodName)) {
				// Each element's with-clause result is stored under the same key of a structural
				// copy of this array whose item type and item context are cleared.
				HidOperatorWrapper withClause = hidObject.xGetWithClause();
				String computedIteratorName = "item";
				if (specifiedArgumentValues != null && !specifiedArgumentValues.isEmpty()) {
					HidEvalCenter.MethodCallStatement.ArgumentInfo argumentInfo = XUtils
							.getFirstEntry(specifiedArgumentValues).getValue();
					if (HidUtils.isHid(argumentInfo.argHidObject)) {
						computedIteratorName = ((Hid) argumentInfo.argHidObject).getName();
					}
				}
				final String iteratorName = computedIteratorName;
				final IHidObject withExpression = withClause.hidObject.getLHValue();
				final IELParamValue iteratorEvaluator = factory.createValueHolder(methodValueHolder.getNamedElement(),
						(IELParamValue) argumentsEvaluator, null);
				XArrayValueHolder result = new XArrayValueHolder(this);
				result.itemElementType = null;
				result.itemContext = null;

				XEvalScope xEvalScope = new XFrameBlockEvalScope(null, iteratorEvaluator, null,
						factory.getEvaluationGuardian(true), withExpression, IDVTConstants.PRESERVE_PATH, methodName, true);

				try {
					guardian.startEvalScope(xEvalScope);
					arrayValues.foreach((key, value4) -> {
						guardian.checkBuildCanceled();

						if (iteratorEvaluator != null) {
							iteratorEvaluator.putValueDirectly(iteratorName + ".index", key);
							iteratorEvaluator.putValueDirectly(iteratorName, value4);
							value4 = XUtils.getValue(ELUtils.evaluate(withExpression, iteratorEvaluator, null,
									factory.getEvaluationGuardian(true)));
						}
						result.put(key, value4);

						return true;
					}, false);
				} finally {
					guardian.endEvalScope(xEvalScope);
				}

				return result;
			} else if ("find".equals(methodName) || "find_index".equals(methodName)
					|| "find_first".equals(methodName) || "find_first_index".equals(methodName)
					|| "find_last".equals(methodName) || "find_last_index".equals(methodName)) {
				// Matches are written to the method's result array. find and find_index collect
				// every match at 0, 1, 2 and so on; find_first stops at the first match by
				// returning false; find_last clears the result on each match so that only the last
				// one remains. The _index variants store keys, e.g. find_index with item > 2 over
				// 1, 5, 3 gives 1, 2.
				final IELParamValue result = methodValueHolder.getResultValue();
				if (isEmpty)
					return result;
				final boolean isFindFirst = "find_first".equals(methodName) || "find_first_index".equals(methodName);
				final boolean isFindLast = "find_last".equals(methodName) || "find_last_index".equals(methodName);
				final boolean isReturnIndex = methodName.endsWith("_index");
				String computedIteratorName = "item";
				if (specifiedArgumentValues != null && !specifiedArgumentValues.isEmpty()) {
					HidEvalCenter.MethodCallStatement.ArgumentInfo argumentInfo = XUtils
							.getFirstEntry(specifiedArgumentValues).getValue();
					if (HidUtils.isHid(argumentInfo.argHidObject)) {
						computedIteratorName = ((Hid) argumentInfo.argHidObject).getName();
					}
				}
				final IELParamValue iteratorEvaluator = factory.createValueHolder(methodValueHolder.getNamedElement(),
						(IELParamValue) argumentsEvaluator, null);
				final String iteratorName = computedIteratorName;

				if (result instanceof XArrayValueHolder) {
					final XArrayValueHolder resultArray = (XArrayValueHolder) result;
					final HidOperatorWrapper withClause = hidObject.xGetWithClause();
					if (withClause == null || withClause.hidObject == null) {
						guardian.logError("Missing 'with' clause!");
						return IELParamValue.UNDEFINED_VALUE;
					}

					final IHidObject withExpression = withClause.hidObject.getLHValue();
					if (withExpression == null) {
						guardian.logError("Missing 'with' clause!");
						return IELParamValue.UNDEFINED_VALUE;
					}
					XEvalScope xEvalScope = new XFrameBlockEvalScope(null, iteratorEvaluator, null,
						factory.getEvaluationGuardian(true), withExpression, IDVTConstants.PRESERVE_PATH, methodName, true);
					final BitVectorContext noContext = XValueHolderFactory.getNoContext();
					try {	
						guardian.startEvalScope(xEvalScope);
						arrayValues.foreach(new IXInternalForeachLoopAction() {
							int foundCounter;

							@Override
							public boolean execute(IELParamValue key, IELParamValue value) {
								guardian.checkBuildCanceled();

								iteratorEvaluator.putValueDirectly(iteratorName + ".index", key);
								iteratorEvaluator.putValueDirectly(iteratorName, value);
								IELParamValue withClauseValue = null;
								XThread xThread = guardian.getActiveThread();
								try {
									// The statement callbacks bracket each evaluation of the with
									// clause, and the end call is in finally so it runs even when
									// evaluation throws.
									guardian.callbackStartStatement(xThread, withExpression);
									withClauseValue = XUtils.getValue(ELUtils.evaluate(withExpression, iteratorEvaluator,
											noContext, factory.getEvaluationGuardian(true)));
								} finally {
									guardian.callbackEndStatement(xThread, withExpression);
								}
								// Elements whose with clause evaluates to false are skipped
								// without changing the counter.
								if (ELUtils.isFalse(withClauseValue)) {
									return true;
								}
								if (isFindLast) {
									foundCounter = 0;
									resultArray.arrayValues.clear();
								}
								if (isReturnIndex) {
									resultArray.arrayValues.put(foundCounter, key, guardian);
								} else {
									resultArray.arrayValues.put(foundCounter, value, guardian);
								}
								if (isFindFirst) {
									return false;
								}
								foundCounter++;

								return true;
							}
						} , true);
					} finally {
						guardian.endEvalScope(xEvalScope);
					}
					return result;
				} else {
					guardian.logError("Expecting XArrayValueHolder!");
					return IELParamValue.UNDEFINED_VALUE;
				}
			} else if ("first".equals(methodName)) {
				// Writes the smallest key into the index argument and returns 1; an empty array
				// returns 0 and leaves the index as it was. Wildcard-indexed associative arrays
				// log an error but still go on.
				if (isEmpty)
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				if (isWildcardAssociativeArray) {
					guardian.logError("Associative array method '" + methodName
							+ "' is not allowed for an associative array with wildcard index type");
				}
				IELParamValue indexValue = methodValueHolder.getValueDirectly("index");
				indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
				indexValue.updateValue(arrayValues.first(), guardian);
				return ParamValueNumber.of(VlogBitVector.BIT_ONE);
			} else if ("insert".equals(methodName)) {
				// The index is converted to the index context before the container inserts the
				// item; waiting threads are notified even when the insert throws.
				try {
					IELParamValue indexValue = methodValueHolder.getValueDirectly("index");
					indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
					IELParamValue itemValue = methodValueHolder.getValueDirectly("item");
					arrayValues.insert(indexValue, itemValue, guardian);
					return ParamValueNumber.IMPLICIT_RESULT;
				} finally {
					notifyWaitingThreads(hidObject, methodValueHolder);
				}
			} else if ("last".equals(methodName)) {
				if (isEmpty)
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				if (isWildcardAssociativeArray) {
					guardian.logError("Associative array method '" + methodName
							+ "' is not allowed for an associative array with wildcard index type");
				}
				IELParamValue indexValue = methodValueHolder.getValueDirectly("index");
				indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
				indexValue.updateValue(arrayValues.last(), guardian);
				return ParamValueNumber.of(VlogBitVector.BIT_ONE);
			} else if ("max".equals(methodName) || "min".equals(methodName)) {
				// Tracks the best with value, or the element itself when the clause gives null,
				// using DVTNumber lt and gt, so the first of several equal candidates is kept. The
				// matching element goes to index 0 of the result array unless it is unsuccessful;
				// e.g. max over 4, 9, 9 keeps the first 9.
				final IELParamValue result = methodValueHolder.getResultValue();
				if (result instanceof XArrayValueHolder) {
					final XArrayValueHolder resultArray = (XArrayValueHolder) result;
					if (isEmpty)
						return resultArray;
					String computedIteratorName = "item";
					if (specifiedArgumentValues != null && !specifiedArgumentValues.isEmpty()) {
						HidEvalCenter.MethodCallStatement.ArgumentInfo argumentInfo = XUtils
								.getFirstEntry(specifiedArgumentValues).getValue();
						if (HidUtils.isHid(argumentInfo.argHidObject)) {
							computedIteratorName = ((Hid) argumentInfo.argHidObject).getName();
						}
					}
					final IELParamValue iteratorEvaluator = factory
							.createValueHolder(methodValueHolder.getNamedElement(), (IELParamValue) argumentsEvaluator, null);
					final String iteratorName = computedIteratorName;
					HidOperatorWrapper withClause = hidObject.xGetWithClause();
					final IHidObject withExpression = (withClause == null) ? null : withClause.hidObject.getLHValue();
					final IELParamValue[] minMaxValue = new IELParamValue[1];
					final IELParamValue[] minMaxItemValue = new IELParamValue[1];
					XEvalScope xEvalScope = new XFrameBlockEvalScope(null, iteratorEvaluator, null,
							factory.getEvaluationGuardian(true), withExpression, IDVTConstants.PRESERVE_PATH, methodName, true);
					final BitVectorContext noContext = XValueHolderFactory.getNoContext();
					try {
						guardian.startEvalScope(xEvalScope);
						
						arrayValues.foreach((key, value4) -> {
							guardian.checkBuildCanceled();

							iteratorEvaluator.putValueDirectly(iteratorName + ".index", key);
							iteratorEvaluator.putValueDirectly(iteratorName, value4);
							IELParamValue withClauseValue = null;
							XThread xThread = guardian.getActiveThread();
							try {
								guardian.callbackStartStatement(xThread, withExpression);
								withClauseValue = XUtils.getValue(ELUtils.evaluate(withExpression, iteratorEvaluator,
										noContext, factory.getEvaluationGuardian(true)));
							} finally {
								guardian.callbackEndStatement(xThread, withExpression);
							}
							withClauseValue = (withClauseValue == null) ? value4 : withClauseValue;
							if (minMaxValue[0] == null) {
								minMaxValue[0] = withClauseValue;
								minMaxItemValue[0] = value4;
							} else if (withClauseValue != null && "min".equals(methodName)
									&& DVTNumber.lt(withClauseValue.getDVTNumber(), minMaxValue[0].getDVTNumber())) {
								minMaxValue[0] = withClauseValue;
								minMaxItemValue[0] = value4;
							} else if (withClauseValue != null && "max".equals(methodName)
									&& DVTNumber.gt(withClauseValue.getDVTNumber(), minMaxValue[0].getDVTNumber())) {
								minMaxValue[0] = withClauseValue;
								minMaxItemValue[0] = value4;
							}

							return true;
						}, false);
					} finally {
						guardian.endEvalScope(xEvalScope);
					}

					if (!ELUtils.isUnsuccessfulEval(minMaxItemValue[0])) {
						resultArray.arrayValues.put(0, minMaxItemValue[0], guardian);
					}
					return resultArray;
				} else {
					guardian.logError("Expecting XArrayValueHolder!");
					return IELParamValue.UNDEFINED_VALUE;
				}
			} else if ("new".equals(methodName)) {
				// Resets the container through initValues. With a size argument it creates that
				// many elements, copying from the item argument's elements where it has them, e.g.
				// new[4](src) with two elements in src copies two and creates two. The queue max
				// size becomes that size. An unknown size marks the size unknown; with no size, an
				// array item argument is copied whole.
				try {
					this.initValues(null, true, false);
					final IELParamValue itemValue = methodValueHolder.getValueDirectly("item");
					IELParamValue rov = methodValueHolder.getValueDirectly("__rov__");
					if (rov != null) {
						if (rov.isUnknown()) {
							setHasUnknownSize(true);
							return this;
						}
						DVTNumber rovNumber = rov.getDVTNumber();
						if (!DVTNumber.isUndefined(rovNumber)) {
							final int rovInt = rovNumber.intValue();

							for (int i = 0; i < rovInt; i++) {
								guardian.checkBuildCanceled();

								IELParamValue value;
								if (itemValue instanceof XArrayValueHolder
										&& i < ((XArrayValueHolder) itemValue).size()) {
									int offset = ((XArrayValueHolder) itemValue).getIndexOffset();
									value = ((XArrayValueHolder) itemValue).getZValue(i + offset);
								} else {
									value = createElementValueHolder();
								}
								arrayValues.put(i, value, guardian);
							}
							if (this.arrayValues instanceof XQueueValues) {
								((XQueueValues) this.arrayValues).setMaxSize(rovInt);
							}
							return this;
						} else if (guardian.isLinterStaticAnalysisMode()) {
							setHasUnknownSize(true);
						}
					} else if (itemValue instanceof XArrayValueHolder) {
						this.arrayValues.copyByValue(((XArrayValueHolder) itemValue).arrayValues, false);
					}
					return this;
				} finally {
					notifyWaitingThreads(hidObject, methodValueHolder);
				}
			} else if ("next".equals(methodName)) {
				// Moves the index argument to the following key and returns 1. It returns 0, with
				// the index unchanged, when the container gives an unsuccessful result.
				if (isEmpty)
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				if (isWildcardAssociativeArray) {
					guardian.logError("Associative array method '" + methodName
							+ "' is not allowed for an associative array with wildcard index type");
				}
				IELParamValue indexValue = methodValueHolder.getValueDirectly("index");
				indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
				IELParamValue next = arrayValues.next(indexValue);
				if (ELUtils.isUnsuccessfulEval(next)) {
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				}
				indexValue.updateValue(next, guardian);
				return ParamValueNumber.of(VlogBitVector.BIT_ONE);
			} else if ("num".equals(methodName) || "size".equals(methodName)) {
				// Both names give the element count as a constant, including 0 for an empty array.
				IELParamValue result = ParamValueNumber.of(VlogBitVector.createConstant(arrayValues.size()));
				return result;
			} else if ("pop_back".equals(methodName)) {
				// A null popped value is replaced by a new element; an empty array returns 0
				// without notifying waiting threads.
				if (isEmpty)
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				try {
					IELParamValue popValue = arrayValues.pop_back();
					if (popValue != null) {
						return popValue;
					}
					return createElementValueHolder();
				} finally {
					notifyWaitingThreads(hidObject, methodValueHolder);
				}
			} else if ("pop_front".equals(methodName)) {
				if (isEmpty)
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				try {
					IELParamValue popValue = arrayValues.pop_front();
					if (popValue != null)
						return popValue;
					return createElementValueHolder();
				} finally {
					notifyWaitingThreads(hidObject, methodValueHolder);
				}
			} else if ("prev".equals(methodName)) {
				if (isEmpty)
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				if (isWildcardAssociativeArray) {
					guardian.logError("Associative array method '" + methodName
							+ "' is not allowed for an associative array with wildcard index type");
				}
				IELParamValue indexValue = methodValueHolder.getValueDirectly("index");
				indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
				IELParamValue prev = arrayValues.prev(indexValue);
				if (ELUtils.isUnsuccessfulEval(prev)) {
					return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				}
				indexValue.updateValue(prev, guardian);
				return ParamValueNumber.of(VlogBitVector.BIT_ONE);
			} else if ("push_back".equals(methodName)) {
				try {
					IELParamValue itemValue = methodValueHolder.getValueDirectly("item");
					arrayValues.push_back(itemValue);
					return ParamValueNumber.IMPLICIT_RESULT;
				} finally {
					notifyWaitingThreads(hidObject, methodValueHolder);
				}
			} else if ("push_front".equals(methodName)) {
				try {
					IELParamValue itemValue = methodValueHolder.getValueDirectly("item");
					arrayValues.push_front(itemValue);
					return ParamValueNumber.IMPLICIT_RESULT;
				} finally {
					notifyWaitingThreads(hidObject, methodValueHolder);
				}
			} else if ("shuffle".equals(methodName)) { 
				// The order comes from the factory's random source.
				arrayValues.shuffle(factory.getShuffleRandom());
				return ParamValueNumber.IMPLICIT_RESULT;
			} else if ("unique".equals(methodName) || "unique_index".equals(methodName)) {
				// Keeps the first element for each distinct value, or distinct with value, using a
				// HashSet, so distinctness follows the values' equals and hashCode. Each kept
				// entry is appended at the result's current size, and unique_index stores keys
				// instead of elements.
				IELParamValue result = methodValueHolder.getResultValue();
				if (isEmpty)
					return result;
				if (!(result instanceof XArrayValueHolder)) {
					guardian.logError("Expecting XArrayValueHolder!");
					return IELParamValue.UNDEFINED_VALUE;
				}
				final XArrayValueHolder resultArray = (XArrayValueHolder) result;
				final boolean isReturnIndex = methodName.endsWith("_index");
				String computedIteratorName = "item";
				if (specifiedArgumentValues != null && !specifiedArgumentValues.isEmpty()) {
					HidEvalCenter.MethodCallStatement.ArgumentInfo argumentInfo = XUtils
							.getFirstEntry(specifiedArgumentValues).getValue();
					if (HidUtils.isHid(argumentInfo.argHidObject)) {
						computedIteratorName = ((Hid) argumentInfo.argHidObject).getName();
					}
				}
				final IELParamValue iteratorEvaluator = factory.createValueHolder(methodValueHolder.getNamedElement(),
						(IELParamValue) argumentsEvaluator, null);
				final String iteratorName = computedIteratorName;
				HidOperatorWrapper withClause = hidObject.xGetWithClause();
				final IHidObject withExpression = (withClause == null) ? null : withClause.hidObject.getLHValue();
				final Set<IELParamValue> uniqueSet = new HashSet<>();
				XEvalScope xEvalScope = new XFrameBlockEvalScope(null, iteratorEvaluator, null,
						factory.getEvaluationGuardian(true), withExpression, IDVTConstants.PRESERVE_PATH, methodName, true);
				final BitVectorContext noContext = XValueHolderFactory.getNoContext();
				try {
					guardian.startEvalScope(xEvalScope);
					arrayValues.foreach((key, value4) -> {
						guardian.checkBuildCanceled();

						iteratorEvaluator.putValueDirectly(iteratorName + ".index", key);
						iteratorEvaluator.putValueDirectly(iteratorName, value4);
						IELParamValue withClauseValue = null;
						XThread xThread = guardian.getActiveThread();
						try {
							guardian.callbackStartStatement(xThread, withExpression);
							withClauseValue = XUtils.getValue(ELUtils.evaluate(withExpression, iteratorEvaluator,
									noContext, factory.getEvaluationGuardian(true)));
						} finally {
							guardian.callbackEndStatement(xThread, withExpression);
						}
						if (withClauseValue == null) {
							if (uniqueSet.contains(value4)) {
								return true;
							}
							uniqueSet.add(value4);
						} else {
							if (uniqueSet.contains(withClauseValue)) {
								return true;
							}
							uniqueSet.add(withClauseValue);
						}
						final int lastIndex = resultArray.arrayValues.size();
						if (isReturnIndex) {
							resultArray.arrayValues.put(lastIndex, key, guardian);
						} else {
							resultArray.arrayValues.put(lastIndex, value4, guardian);
						}
						return true;
					}, false);
				} finally {
					guardian.endEvalScope(xEvalScope);
				}
				return result;
			}
		} catch (ExceedMaxSize e) {
			// Going past a max size is only a warning; the method still returns IMPLICIT_RESULT.
			guardian.logWarning(e.getMessage());
		}
		return ParamValueNumber.IMPLICIT_RESULT;
	}

	/**
	 * Threads waiting on this array's uniqueId are scheduled in the active region, and the
	 * guardian is told the value changed, with NULL_VALUE as the new value.
	 */
	public void notifyWaitingThreads(IHidOperator hidObject, IHidEvaluator methodValueHolder) {
		factory.scheduleWaitingThreads(uniqueId, XSimRegion.XRegionKind.Active);
		factory.getEvaluationGuardian(false).callbackValueChanged(uniqueId, hidObject, methodValueHolder,
				IELParamValue.NULL_VALUE, this);
	}

	public IELParamValue computeMinMax(boolean isMinNotMax) {
		return isMinNotMax ? arrayValues.min() : arrayValues.max();
	}

	/**
	 * The index is converted to the index context before storing, the same conversion the select
	 * and method paths apply, so keys written here match theirs.
	 */
	public boolean put(IELParamValue indexValue, IELParamValue value) {
		final IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
		indexValue = (indexContext == null) ? indexValue : indexContext.transform(indexValue);
		return arrayValues.put(indexValue, value, guardian);
	}

	/**
	 * Create new array values
	 *
	 * @param nofBits
	 *            the total number of bits of the array
	 */
	public void initFromNofBits(int nofBits, IHidEvaluationGuardian guardian) {
		// Does nothing when getSize already equals nofBits. Queues with known bounds get
		// |left-right|+1 new elements; otherwise the count is nofBits divided by the element
		// width, e.g. 64 bits of byte elements gives 8, which dynamic arrays also take as their
		// max size. The second path needs an item context.
		if (getSize() == nofBits)
			return;

		initValues(null, false, false);
		if (isQueueArray() && leftBound != -1 && rightBound != -1) {
			int size = Math.abs(this.leftBound - this.rightBound) + 1;
			for (int i = 0; i < size; i++) {
				IELParamValue newValue = createElementValueHolder();
				this.arrayValues.put(i, newValue, guardian);
			}
		} else {
			int elementSize = getItemElementContext().getSize();
			int nofElements = nofBits / elementSize;

			if (this.arrayValues instanceof XQueueValues && isDynamicArray()) {
				((XQueueValues) this.arrayValues).setMaxSize(nofElements);
			}

			for (int i = 0; i < nofElements; i++) {
				IELParamValue newValue = createElementValueHolder();
				this.arrayValues.put(i, newValue, guardian);
			}
		}
	}

	@Override
	public boolean hasUnknownSize() {
		return hasUnknownSize;
	}

	/**
	 * Turning the flag on for the first time clears the stored elements; the holder's unknown flag
	 * follows the argument both ways.
	 */
	public void setHasUnknownSize(boolean hasUnknownSize) {
		setIsUnknown(hasUnknownSize);
		if (hasUnknownSize && !this.hasUnknownSize && arrayValues != null) {
			this.arrayValues.clear();
		}
		this.hasUnknownSize = hasUnknownSize;
	}

	public List<IELParamValue> getZValues() {
		return arrayValues.getZValues();
	}

	public boolean isEmpty() {
		if (arrayValues.size() == 0) {
			return true;
		}
		return false;
	}

	public IELParamValue getZValue(final int index) {
		return arrayValues.getZValue(index);
	}

	public void foreach(IXInternalForeachLoopAction action) {
		arrayValues.foreach(action, false);
	}

	@Override
	public boolean debuggerHasVariables(boolean isFirstStackFrame) {
		return arrayValues.debuggerHasVariables();
	}

	@Override
	public int debuggerCollectionSize() {
		if (isMapEntry()) {
			return -1;
		}

		return arrayValues.size();
	}

	@Override
	public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean isFirstStackFrame, boolean isBreakOnFirst) {
		return arrayValues.debuggerGetVariables();
	}

	public String mUvmStringQueueJoin() {
		return arrayValues.mUvmStringQueueJoin();
	}

	public int size() {
		return arrayValues.size();
	}

	public int getLeftBound() {
		return leftBound;
	}

	public int getRightBound() {
		return rightBound;
	}

	/**
	 * Only queue-backed containers have an offset; associative containers throw.
	 */
	public int getIndexOffset() {
		if (arrayValues instanceof XQueueValues) {
			return ((XQueueValues) arrayValues).getIndexOffset();
		}
		throw new UnsupportedOperationException();
	}

	public static boolean isListFuncWithIteratorArg(IRfMethodElement methodElement) {
		// Only predefined methods declared inside a list type whose name is in
		// METHODS_WITH_ITERATOR qualify.
		if (methodElement != null && methodElement.isPredefined()
				&& methodElement.getEnclosingScope() instanceof IRfListType) {
			return METHODS_WITH_ITERATOR.contains(methodElement.getName());
		}
		return false;
	}

	public void setDefaultValue(IELParamValue defaultValue) {
		arrayValues.setDefaultValue(defaultValue);
	}

	/**
	 * Shrinks by popping from the back, or by removing the last key for associative containers,
	 * until the size fits. Otherwise it grows by putting new elements at the missing indexes; e.g.
	 * 5 to 3 removes two and 2 to 4 adds indexes 2 and 3.
	 */
	public void constrainArraySize(int size, IHidEvaluationGuardian guardian) {
		if (arrayValues.size() > size) {
			do {
				if (arrayValues instanceof XQueueValues) {
					arrayValues.pop_back();
				} else {
					arrayValues.remove(arrayValues.last(), guardian);
				}
			} while (arrayValues.size() > size);
		} else {
			for (int i = arrayValues.size(); i < size; i++) {
				guardian.checkBuildCanceled();
				arrayValues.put(i, createElementValueHolder(), guardian);
			}
		}
	}

	/**
	 * Variable-size types report their element count; fixed arrays report the bound span, e.g.
	 * [7:0] and [0:7] both give 8.
	 */
	public VlogBitVector $size() {
		IRfNamedElement namedElement = getNamedElement();
		if (namedElement.xIsQueue() || namedElement.xIsDynamicArray() || namedElement.xIsAssociativeArray()) {
			return VlogBitVector.createConstant(size());
		}
		int leftBound1 = getLeftBound();
		int rightBound1 = getRightBound();
		return VlogBitVector
				.createConstant(leftBound1 >= rightBound1 ? leftBound1 - rightBound1 + 1 : rightBound1 - leftBound1 + 1);
	}

	/**
	 * Queues and dynamic arrays report 0. Associative arrays report 0 unless their index number is
	 * not a VlogBitVector, in which case this throws; fixed arrays give leftBound.
	 */
	public VlogBitVector $left() {
		IRfNamedElement namedElement = getNamedElement();
		if (namedElement.xIsQueue() || namedElement.xIsDynamicArray()) {
			return VlogBitVector.ZERO;
		}
		if (namedElement.xIsAssociativeArray()) {
			DVTNumber contextNumber = indexContext.getContextNumber();
			if (!(contextNumber instanceof VlogBitVector)) {
				throw new UnknownHidObjectEvaluationException(null,
						"Array query function '$left' is not allowed on associative array whose " + "\n"
								+ "  width of index type is more than the width of integer.");
			}
			return VlogBitVector.ZERO;
		}
		return VlogBitVector.createConstant(getLeftBound());
	}

	/**
	 * Queues and dynamic arrays report size-1, e.g. -1 when empty. Associative arrays report
	 * getPowerOfTwoMask of the index width, one bit narrower when signed; fixed arrays give
	 * rightBound.
	 */
	public VlogBitVector $right() {
		IRfNamedElement namedElement = getNamedElement();
		if (namedElement.xIsQueue() || namedElement.xIsDynamicArray()) {
			Long l = size() - 1L;
			return VlogBitVector.createConstant(l.longValue());
		}
		if (namedElement.xIsAssociativeArray()) {
			DVTNumber contextNumber = indexContext.getContextNumber();
			if (!(contextNumber instanceof VlogBitVector)) {
				throw new UnknownHidObjectEvaluationException(null,
						"Array query function '$right' is not allowed on associative array whose " + "\n"
								+ "  width of index type is more than the width of integer.");
			}
			final int nofBits = contextNumber.getSize();
			BigInteger result = contextNumber.hasSign() ? VlogBitVector.getPowerOfTwoMask(nofBits - 1)
					: VlogBitVector.getPowerOfTwoMask(nofBits);
			return VlogBitVector.createConstant(result);
		}
		return VlogBitVector.createConstant(getRightBound());
	}

	/**
	 * Gives 1 when left >= right, e.g. [7:0], and -1 for ascending ranges and for every
	 * variable-size type.
	 */
	public VlogBitVector $increment() {
		IRfNamedElement namedElement = getNamedElement();
		if (namedElement.xIsAssociativeArray() || namedElement.xIsQueue() || namedElement.xIsDynamicArray()) {
			return VlogBitVector.createConstant(-1);
		}
		if (getLeftBound() >= getRightBound()) {
			return VlogBitVector.ONE;
		}
		return VlogBitVector.createConstant(-1);
	}

	/**
	 * Associative containers report their smallest key, or a 32-bit all-X value when it is
	 * unsuccessful or not a bit vector. Other arrays pick $right when the increment is positive
	 * and $left otherwise, so [7:0] and [0:7] both give 0.
	 */
	public VlogBitVector $low() {
		if (isAssociativeArray() && arrayValues instanceof XMapValues) {
			IELParamValue minKey = ((XMapValues) arrayValues).minKey();
			if (ELUtils.isUnsuccessfulEval(minKey) || !(minKey.getDVTNumber() instanceof VlogBitVector)) {
				return VlogBitVector.create(true, 31, 0, null, true, false, false, false, null,
						VlogBitVector.createMaskOfType(MaskType.X, 32));
			}
			return (VlogBitVector) minKey.getDVTNumber();
		}

		if ($increment().bigIntegerValue().compareTo(BigInteger.ZERO) > 0) {
			return $right();
		}
		return $left();
	}

	/**
	 * Mirrors $low: the largest associative key, or otherwise the bound that is not the low one,
	 * so [7:0] and [0:7] both give 7.
	 */
	public VlogBitVector $high() {
		if (isAssociativeArray() && arrayValues instanceof XMapValues) {
			IELParamValue maxKey = ((XMapValues) arrayValues).maxKey();
			if (ELUtils.isUnsuccessfulEval(maxKey) || !(maxKey.getDVTNumber() instanceof VlogBitVector)) {
				return VlogBitVector.create(true, 31, 0, null, true, false, false, false, null,
						VlogBitVector.createMaskOfType(MaskType.X, 32));
			}
			return (VlogBitVector) maxKey.getDVTNumber();
		}

		if ($increment().bigIntegerValue().compareTo(BigInteger.ZERO) > 0) {
			return $left();
		}
		return $right();
	}

	@Override
	public DVTNumber getDVTNumber() {
		try {
			// With no item context, or an empty array, there is no packed value; an unknown size
			// gives an unknown-size vector of the element's string kind.
			if (itemContext == null) {
				return DVTNumber.UNDEFINED;
			} else {
				if (hasUnknownSize) {
					return VlogBitVector.create(false, 0, 0, null, false, itemContext.isString(), false, true, null,
							null);
				}
				if (isEmpty()) {
					return DVTNumber.UNDEFINED;
				}

				int nofBits = 0;
				final boolean decreasing = this.leftBound > this.rightBound;
				boolean is4State = false, isString = false, isUnpacked = false;
				LinkedList<DVTNumber> operands = new LinkedList<>();
				List<IELParamValue> zValues = arrayValues.getZValues();
				final IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
				// Any element that failed or is undefined makes the whole value UNDEFINED. Array
				// or unpacked struct elements switch the result to a DVTUnpackedArray.
				for (int i = 0; i < arrayValues.size(); i++) {
					guardian.checkBuildCanceled();

					IELParamValue tempOpValue = zValues.get(i);
					DVTNumber tempOp = tempOpValue.getDVTNumber();
					if (ELUtils.isUnsuccessfulEval(tempOpValue) || DVTNumber.isUndefined(tempOp)) {
						return DVTNumber.UNDEFINED;
					}

					if (tempOpValue instanceof XArrayValueHolder
							|| (tempOpValue instanceof XValueHolder && ((XValueHolder) tempOpValue).isUnpackedStructOrUnion())) {
						isUnpacked = true;
					}

					// Empty concatenations and empty strings in string arrays add no bits.
					// Operands are kept in z-value order, reversed when leftBound > rightBound,
					// and their sizes are summed into nofBits.
					if (tempOp != VlogBitVector.EMPTY_CONCATENATION
							&& !(itemContext.isString() && ((VlogBitVector) tempOp).isEmptyString())) {
						if (!isString) {
							isString = DVTNumber.isString(tempOp);
						}
						if (!is4State && tempOp.is4State()) {
							is4State = true;
						}
						if (decreasing) {
							operands.addFirst(tempOp);
						} else {
							operands.add(tempOp);
						}
						nofBits += tempOp.getSize();
					}
				}

				// If every element added no bits, string arrays give an empty string character and
				// all others give 0.
				if (nofBits == 0) {
					if (itemContext.isString()) {
						return VlogBitVector.EMPTY_STRING_CHARACTER;
					}
					return VlogBitVector.ZERO;
				}

				XNamedElement xNamedElement = getXNamedElement();
				UnpackedArrayContext unpackedContext = new UnpackedArrayContext(getFactory(), xNamedElement.getNamedElement(), xNamedElement.getNamedElement(), hasUnknownSize());
				DVTNumber result = isUnpacked ? new DVTUnpackedArray(leftBound, rightBound, unpackedContext, operands.toArray(new DVTNumber[0])): VlogBitVector.create(false, nofBits - 1, 0, null, is4State,
						isString);
				// nofBits becomes the top bit index, and each operand fills the slice just below
				// the one before, so the first operand is the most significant; e.g. bytes 0x12
				// and 0x34 fill [15:8] and [7:0], giving 16'h1234. Reals are first converted to
				// bits of their own size.
				nofBits = result.getSize() - 1;
				if (result instanceof VlogBitVector) {
					for (DVTNumber op : operands) {
						guardian.checkBuildCanceled();
						if (op instanceof VlogAbstractRealNumber) {
							result = ((VlogBitVector) result)
									.updateSlice(nofBits - op.getSize() + 1, nofBits,
											VlogBitVector.create(false, op.getSize() - 1, 0, new int[] { op.getSize() - 1, 0 }, false)
													.from((VlogAbstractRealNumber) op), 0, 0);
							nofBits -= op.getSize();
						} else {
							if (op instanceof VlogBitVector) {
								result = ((VlogBitVector) result).updateSlice(nofBits - op.getSize() + 1, nofBits,
										(VlogBitVector) op, 0, 0);
								nofBits -= op.getSize();
							} else {
								throw new UnknownHidObjectEvaluationException(null, "Array item is not a number");
							}
						}
					}
				}
				return result;
			}
		} catch (Exception e) {
			// Any failure while packing is logged and turned into UNDEFINED, never thrown to the
			// caller.
			DVTLogger.INSTANCE.logError(e);
			return DVTNumber.UNDEFINED;
		}
	}

	@Override
	public int hashCode() {
		// Mixes the superclass hash with the prefix, item type and bounds.
		int result = super.hashCode();
		result = 31 * result + Objects.hash(instancePrefixName, itemElementType, leftBound, rightBound);
		return result;
	}

	/**
	 * Equal arrays share the same named element instance. If this array's size is unknown, only
	 * the other's unknown-size flag is then checked; otherwise the unknown flag, bounds, container
	 * contents, prefix and item type must all match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XArrayValueHolder other = (XArrayValueHolder) obj;
		if (getNamedElement() != other.getNamedElement()) {
			return false;
		}
		if (hasUnknownSize) {
			return other.hasUnknownSize;
		}
		if (isUnknown() ^ other.isUnknown()) {
			return false;
		}
		if (leftBound != other.leftBound) {
			return false;
		}
		if (rightBound != other.rightBound) {
			return false;
		}

		if (!arrayValues.equals(other.arrayValues)) {
			return false;
		}

		if (Objects.equals(instancePrefixName, other.instancePrefixName)
				&& Objects.equals(itemElementType, other.itemElementType)) {
			return true;
		}
		return false;
	}

	/**
	 * Fixed-size arrays are written inline as the flattened element count, left out when reading
	 * through an open-array pointer, followed by the elements. Other arrays are registered with
	 * the SystemC factory and only their id is packed, using a by-value copy unless the option
	 * marks an output.
	 */
	@Override
	public void xSystemCPackValue(IRfNamedElement associatedType, int options, MessagePacker buffer,
			boolean preSpecifyMaker) throws Exception {
		boolean isFixedSizeArray = IXDPITypePackerManager.DPIPackerOptions.contains(IXDPITypePackerManager.DPIPackerOptions.IS_FIXED_SIZE_ARRAY, options);
		boolean isReadOpenArrayPtr = IXDPITypePackerManager.DPIPackerOptions.contains(options, IXDPITypePackerManager.DPIPackerOptions.READ_OPEN_ARRAY_PTR);
		if (isFixedSizeArray) {
			if (!isReadOpenArrayPtr) {
				buffer.packInt(getNofElements());
			}
			xSystemCPackFixedSizeArrayValue(options, buffer, preSpecifyMaker);
		} else {
			final boolean isOutput = IXDPITypePackerManager.DPIPackerOptions.contains(IXDPITypePackerManager.DPIPackerOptions.IS_OUPUT, options);
			XArrayValueHolder arrayHolder = this;
			if (!isOutput) {
				arrayHolder = copyByValue();
			}
			IXSystemCFactory systemCFactory = getFactory().getVlogContributor().getSystemCFactory();
			int dpicId = systemCFactory.getDPICId(arrayHolder);
			buffer.packInt(dpicId);
		}
	}

	/**
	 * Flattens nested arrays depth-first with a stack of iterators and packs the leaves in order;
	 * itemType follows the most recently entered nested array. For open-array-pointer reads,
	 * structs are preceded by a fixed marker and their C struct name, and packed list items by 2
	 * when 4-state or 1 otherwise.
	 */
	private void xSystemCPackFixedSizeArrayValue(int options, MessagePacker buffer, boolean preSpecifyMaker)
			throws Exception {
		Deque<Iterator<IELParamValue>> stack = new ArrayDeque<>();
		stack.push(getZValues().iterator());
		boolean isReadOpenArrayPtr = IXDPITypePackerManager.DPIPackerOptions.contains(options, IXDPITypePackerManager.DPIPackerOptions.READ_OPEN_ARRAY_PTR);
		IRfNamedElement itemType = itemElementType;
		while (!stack.isEmpty()) {
			Iterator<IELParamValue> iterator = stack.peek();
			if (!iterator.hasNext()) {
				stack.pop();
				continue;
			}
			IELParamValue value = iterator.next();
			if (value instanceof XArrayValueHolder) {
				XArrayValueHolder nestedArrayHolder = (XArrayValueHolder) value;
				stack.push(nestedArrayHolder.getZValues().iterator());
				itemType = nestedArrayHolder.itemElementType;
				continue;
			}
			if (isReadOpenArrayPtr) {
				if (value.isStruct(false)) {
					buffer.packInt(-63);
					buffer.packString(((XValueHolder) value).computeCStructName());
				} else if (itemType instanceof IRfListType && ((IRfListType) itemType).isPacked()) {
					int itemSize = value.is4State() ? 2 : 1;
					buffer.packInt(itemSize);
				}
			}
			value.xSystemCPackValue(itemType, options, buffer, preSpecifyMaker);
		}
		buffer.flush();
	}

	/**
	 * Array function interface methods
	 */
	public void clear() {
		arrayValues.clear();
	}

	public void push_back(IELParamValue value){
		arrayValues.push_back(value);
	}

	public void push_front(IELParamValue value){
		arrayValues.push_front(value);
	}

	/**
	 * A null popped value is replaced by a new element, so callers always get a value.
	 */
	public IELParamValue pop_back(){
		IELParamValue popValue = arrayValues.pop_back();
		if (popValue == null) {
			return createElementValueHolder();
		}
		return popValue;
	}

	public IELParamValue pop_front(){
		IELParamValue popValue = arrayValues.pop_front();
		if (popValue == null) {
			return createElementValueHolder();
		}
		return popValue;
	}

	/**
	 * The key is looked up exactly as given, so callers must pass it already in index-context
	 * form.
	 */
	public IELParamValue exists(IELParamValue value) {
		if (arrayValues.containsKey(value)) {
			return ParamValueNumber.of(VlogBitVector.BIT_ONE);
		}
		return ParamValueNumber.of(VlogBitVector.BIT_ZERO);
	}

	/**
	 * Unknown on either side gives an ambiguous result. Two nulls are equal, and one null or a
	 * non-array operand is unequal; otherwise the containers' vlogEq decides.
	 */
	@Override
	public IELParamValue vlogEq(IELParamValue obj, BitVectorContext context) {
		if (isUnknown() || obj.isUnknown()) {
			return IELParamValue.getAmbiguousInContext(context, true);
		} 
		if (isNull() && obj.isNull()) {
			return IELParamValue.getTrueInContext(context);
		} else if (isNull() || obj.isNull()) {
			return IELParamValue.getFalseInContext(context);
		} else {
			if (!(obj instanceof XArrayValueHolder)) {
				return IELParamValue.getFalseInContext(context);
			}
			return arrayValues.vlogEq(((XArrayValueHolder) obj).arrayValues, context);
		} 
	}
	
	/**
	 * True only when the containers' equality is false, so any other result, ambiguous included,
	 * gives false.
	 */
	@Override
	public IELParamValue vlogNeq(IELParamValue obj, BitVectorContext context) {
		if (isUnknown() || obj.isUnknown()) {
			return IELParamValue.getAmbiguousInContext(context, true);
		} 
		if (isNull() && obj.isNull()) {
			return IELParamValue.getFalseInContext(context);
		} else if (isNull() || obj.isNull()) {
			return IELParamValue.getTrueInContext(context);
		} else {
			if (!(obj instanceof XArrayValueHolder)) {
				return IELParamValue.getTrueInContext(context);
			}
			IELParamValue vlogEq = arrayValues.vlogEq(((XArrayValueHolder) obj).arrayValues, context);
			return (ELUtils.isFalse(vlogEq)) ? IELParamValue.getTrueInContext(context)
					: IELParamValue.getFalseInContext(context);
		} 
	}

	/**
	 * Arrays have no scalar integer value, so all three numeric getters throw.
	 */
	@Override
	public int intValue() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long longValue() {
		throw new UnsupportedOperationException();
	}

	@Override
	public BigInteger bigIntegerValue() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isStruct(boolean isStructOrUnion) {
		return false;
	}

	@Override
	public boolean isUnion() {
		return false;
	}

	@Override
	public boolean isString() {
		return false;
	}

	@Override
	public boolean isAmbiguous() {
		return false;
	}

	/**
	 * Comes from the item context, or from a newly created item value when there is no context.
	 */
	@Override
	public boolean hasSign() {
		if (itemContext != null) {
			return itemContext.hasSign();
		}
		IELParamValue itemValue = getItemElementValue();
		return itemValue.hasSign();
	}

	@Override
	public boolean is4State() {
		if (itemContext != null) {
			return itemContext.is4State();
		}
		IELParamValue itemValue = getItemElementValue();
		return itemValue.is4State();
	}

	/**
	 * Total bits: the element count multiplied through each nested level's array size, using a new
	 * item value per level, times the leaf element size. For example, 4 elements of 2-element byte
	 * arrays give 4*2*8 = 64. An empty array gives 0, and any failure gives -1 with an error.
	 */
	@Override
	public int getSize() {
		int size = size();
		if (size == 0) {
			return 0;
		}
		IELParamValue itemElementValue = getItemElementValue();
		while (itemElementValue instanceof XArrayValueHolder) {
			int itemArraySize = ((XArrayValueHolder) itemElementValue).size();
			if (itemArraySize < 0) {
				factory.logError("Fail to get size of '" + itemElementValue + "'");
				return -1;
			}
			size *= itemArraySize;
			itemElementValue = ((XArrayValueHolder) itemElementValue).getItemElementValue();
		}

		if (ELUtils.isUnsuccessfulEval(itemElementValue)) {
			factory.logError("Fail to get size of '" + itemElementValue + "'");
			return -1;
		}

		int elementSize = itemElementValue.getSize();
		if (elementSize < 0) {
			factory.logError("Fail to get size of '" + itemElementValue + "'");
			return -1;
		}

		return size * elementSize;
	}

	/**
	 * Same walk as getSize without the leaf width, e.g. 4 elements of 2-element arrays give 8.
	 */
	public int getNofElements() {
		int nofElements = size();
		if (nofElements == 0) {
			return 0;
		}
		IELParamValue itemElementValue = getItemElementValue();
		while (itemElementValue instanceof XArrayValueHolder) {
			int itemArraySize = ((XArrayValueHolder) itemElementValue).size();
			if (itemArraySize < 0) {
				factory.logError("Fail to get size of '" + itemElementValue + "'");
				return -1;
			}
			nofElements *= itemArraySize;
			itemElementValue = ((XArrayValueHolder) itemElementValue).getItemElementValue();
		}

		return nofElements;
	}

	public BitVectorContext getItemElementContext() {
		return itemContext;
	}

	public BitVectorContext getIndexElementContext() {
		return indexContext;
	}

	/**
	 * Sets the element context; the parameter's value goes to itemContext, not to indexContext.
	 */
	public void setItemElementContext(BitVectorContext indexContext) {
		this.itemContext = indexContext;
	}

	/**
	 * Builds an array of the given type, with the instance scope also as its enclosing value, then
	 * replaces its elements with the DVTUnpackedArray values at 32-bit keys 0..n-1.
	 */
	public static XArrayValueHolder from(XValueHolderFactory factory, IRfNamedElement associatedType, DVTUnpackedArray value,
			XInstValueHolder instanceScope) {
		XArrayValueHolder result = new XArrayValueHolder(factory,
				XNamedElement.create(associatedType, null, true,
						factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()),
				instanceScope, instanceScope, null, true);
		DVTNumber[] arrayItemValues = value.getValues();
		result.arrayValues.clear();
		for (int i = 0; i < arrayItemValues.length; i++) {
			result.arrayValues.put(
					ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(i))),
					ParamValueNumber.of(arrayItemValues[i]), factory.getEvaluationGuardian(false));
		}
		return result;
	}

	public boolean isFixedSizeArray() {
	    IRfNamedElement namedElement = getNamedElement();
	    if (namedElement instanceof IRfListType && ((IRfListType) namedElement).isFixedArray()) {
	        return true;
	    }
		return false;
	}

	/**
	 * Only a non-negative max size counts as a limit.
	 */
	public boolean hasMaxSize() {
		if (arrayValues.getMaxSize() >= 0) {
			return true;
		}
		return false;
	}

	public IXArrayValues getArrayValues() {
		return arrayValues;
	}

	public IRfNamedElement getItemElementType() {
		return itemElementType;
	}

	public boolean isReversed() {
		return arrayValues.isReversed();
	}
	
	/**
	 * Returns one cached holder reset to 0 on every call, so earlier callers see the reset too.
	 */
	public ELParamValueScope getSizeValue(IHidEvaluationGuardian guardian) {
		final IELParamValue value = ParamValueNumber.of(VlogBitVector.createConstant(0));
		if (sizeValue == null) {
			sizeValue = value;
			return ELParamValueScope.of(sizeValue, this);
		}
		sizeValue.updateValue(value, guardian);
		return ELParamValueScope.of(sizeValue, this);
	}
	
	/**
	 * The cached holder is first set to a new element converted to sumSizeContext when one is
	 * given, and later calls update it with a new converted element.
	 */
	public ELParamValueScope getSumValue(BitVectorContext sumSizeContext, IHidEvaluationGuardian guardian) {
		IELParamValue itemValue = createElementValueHolder();
		itemValue = sumSizeContext != null ? sumSizeContext.transform(itemValue) : itemValue;
		if (sumValue == null) {
			sumValue = itemValue;
			return ELParamValueScope.of(sumValue, this);
		}
		sumValue.updateValue(itemValue, guardian);
		return ELParamValueScope.of(sumValue, this);
	}

	/**
	 * Direction comes from the declared list type, and getIndexes uses it to order select bounds.
	 */
	public boolean isAscending() {
		return ((IRfListType) getNamedElement()).isAscending();
	}
}
