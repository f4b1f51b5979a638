/*
 * Keeps the parameter and variable values of one elaboration scope in a String-keyed map that
 * preserves insertion order, and defines the value kinds stored in it. When the instance is case
 * insensitive, keys without a quote are lowercased. ParamValueNumber wraps a DVTNumber, and its
 * subclasses add an element, an enum type, a config or defparam origin, multi-driver (tristate)
 * resolution, write-back through packed and streaming concatenations, debugger array slices and
 * packed-struct member access. ParamValueType and ParamValueExpression hold a type element or an
 * unevaluated expression. pack turns the map into compact key/value records, and unpack or
 * unpackWithKeyFilter rebuilds a new instance from them. The defparam tuples and
 * BuildConfigDefparams index build-config defparams by hierarchy path, in case-sensitive and
 * lowercased form.
 */
package ro.evvono.dvt.elaboration.model;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.interpreter.IXArrayValues;
import ro.evvono.dvt.interpreter.IXIterator;
import ro.evvono.dvt.interpreter.IXLoopAction;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedComputedSelect;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.XUnknownSizeIterator;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.interpreter.sim.XSimUpdateEvent;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.QualifiedNameOptions;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvaluationGuardianCacheImpl;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalRangeException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Stores parameter values for a module, interface, program or package instance. Also includes implementation of
 * IELGraphVertexValues to be used as vertex values of IELGraphVertex.
 */
public class ELParamValues implements IELGraphVertexValues {
	/**
	 * Shared empty instances, one case sensitive and one case insensitive. They wrap an
	 * unmodifiable map, so putting into them fails with UnsupportedOperationException instead of
	 * changing a shared singleton.
	 */
	public static final ELParamValues EMPTY = new ELParamValues(Collections.unmodifiableMap(new LinkedHashMap<>()), true);
	public static final ELParamValues EMPTY_CASE_INSENSITIVE = new ELParamValues(Collections.unmodifiableMap(new LinkedHashMap<>()), false);
	/**
	 * Zero-length result of pack for an empty map, so every empty pack returns this same array.
	 */
	public static final IELParamKeyValueCompact[] EMPTY_STORED = new IELParamKeyValueCompact[0];

	/**
	 * A map containing String keys and values of IELParamValue type.
	 * When the values are case insensitive ({@linkplain #isCaseSensitive}), keys that contain no quote are lowercased by
	 * put/putDirectly/removeDirectly/getValueDirectly/putValueDirectly and the getValue methods.
	 * putNoCaseDirectly adds the key as it is.
	 */
	private final Map<String, IELParamValue> entries;
	/**
	 * Checked by adjustLetterCase, carried into copy and the create/unpack results, and compared
	 * in internalEquals, so two maps with the same entries but different case handling are not
	 * equal.
	 */
	private final boolean isCaseSensitive;

	/**
	 * One recorded callbackValueChanged call, with all five of its arguments. The
	 * packed-concatenation doUpdate can replay it on the real guardian after every operand has
	 * been written.
	 */
	private static class ChangedValue {
		private int uniqueId;
		private IHidOperator parentOperator;
		private IHidEvaluator evaluator;
		private IELParamValue prevValue;
		private IELParamValue currValue;

		public ChangedValue(int uniqueId, IHidOperator parentOperator, IHidEvaluator evaluator, IELParamValue prevValue, IELParamValue currValue) {
			this.uniqueId = uniqueId;
			this.parentOperator = parentOperator;
			this.evaluator = evaluator;
			this.prevValue = prevValue;
			this.currValue = currValue;
		}
	}

	/**
	 * Guardian wrapper that forwards each call to the wrapped guardian except value-change and
	 * thread-scheduling notifications. It appends those to the two collections the caller passes
	 * in, so the caller decides afterwards whether to replay them. Nothing is recorded while the
	 * inherited isDisableChangeUpdates flag is set.
	 */
	private static class PostponedNotificationGuardian extends HidEvaluationGuardianCacheImpl {

		private IHidEvaluationGuardian guardian;
		private Set<Integer> resumeThreads;
		private List<ChangedValue> changedValues;

		public PostponedNotificationGuardian(IHidEvaluationGuardian guardian, Set<Integer> resumeThreads, List<ChangedValue> changedValues) {
			this.guardian = guardian;
			this.resumeThreads = resumeThreads;
			this.changedValues = changedValues;
		}

		@Override
		public ELManager getManager() {
			return guardian.getManager();
		}

		@Override
		public void report(UnknownEvaluationException ex) {
			guardian.report(ex);
		}

		@Override
		public void report(IllegalRangeException evalEx) {
			guardian.report(evalEx);
		}

		@Override
		public void incrementStepCount(int count) {
			guardian.incrementStepCount(count);
		}

		@Override
		public void checkEvaluationStepLimit(IHidObject hidObject) {
			guardian.checkEvaluationStepLimit(hidObject);
		}

		@Override
		public void resetStepCount() {
			guardian.resetStepCount();
		}

		@Override
		public void checkBuildCanceled() {
			guardian.checkBuildCanceled();
		}

		@Override
		public boolean shouldSkip(IHidObject obj) {
			return guardian.shouldSkip(obj);
		}

		@Override
		public XValueHolderFactory getFactory() {
			return guardian.getFactory();
		}

		@Override
		public boolean isInterpreter() {
			return guardian.isInterpreter();
		}

		@Override
		public IXSim.XSimMode simulatorMode() {
			return guardian.simulatorMode();
		}

		@Override
		public XThread callbackNewThread(IHidObject firstStatement, IHidEvaluator evaluator, ParserPath parserPath) {
			return guardian.callbackNewThread(firstStatement, evaluator, parserPath);
		}

		@Override
		public void callbackStartAssignmentRhSide(IHidOperator parentOperator) {
			guardian.callbackStartAssignmentRhSide(parentOperator);
		}

		@Override
		public void callbackValueChanged(int uniqueId, IHidOperator parentOperator, IHidEvaluator evaluator, IELParamValue prevValue, IELParamValue currValue) {
			if (!isDisableChangeUpdates()) {
				// Buffered instead of forwarded. The caller sees these only through the
				// changedValues list it passed to the constructor.
				changedValues.add(new ChangedValue(uniqueId, parentOperator, evaluator, prevValue, currValue));
			}
		}

		@Override
		public void scheduleWaitingThreads(int uniqueId, XSimRegion.XRegionKind regionKind) {
			if (!isDisableChangeUpdates()) {
				// Only the thread id is kept. The caller uses a LinkedHashSet, so an id scheduled
				// by several operands is resumed once, and the replay uses the Active region
				// whatever region was requested here.
				resumeThreads.add(uniqueId);
			}
		}
	}

	/**
	 * Parameter value that stores a DVTNumber.
	 */
	public static class ParamValueNumber implements IELParamValue {
		/** Currently held value */
		protected DVTNumber value;

		/** Original value to which tristate nets are delegated */
		protected IELParamValue original;

		/** A possible selection that was made in a hierarchical path. Used when multiple IHidOperators modify the same variable. */
		protected XSelectProxy selectProxy;

		/**
		 * This value holder represents multiple "packed" concatenation members that are represented by one DVTNumber.
		 */
		public static class ParamValueNumber_ConcatList extends ParamValueNumber {

			/**
			 * Operands of the packed concatenation in source order. computeDVTNumber folds them so
			 * the first operand lands in the most significant bits of value.
			 */
			private List<ELParamValueScope> values;

			public ParamValueNumber_ConcatList(@NotNull List<ELParamValueScope> values) {
				super(VlogBitVector.ZERO);
				this.values = values;
				// value is computed right after values is set, because computeDVTNumber reads the
				// list.
				this.value = computeDVTNumber();
			}

			/**
			 * Folds the operands into one bit vector. For each VlogBitVector operand, the
			 * accumulated number is shifted left by that operand's width and OR-ed with it, so the
			 * last operand ends up at bit 0. Example: 4'b1010 then 2'b01 gives a 6-bit 101001.
			 * Operands whose number is not a VlogBitVector are skipped and add no width. The
			 * result is 4-state if any counted operand is 4-state.
			 */
			private DVTNumber computeDVTNumber() {
				int size = 0;
				boolean is4State = false;
				DVTNumber numberValue = VlogBitVector.ZERO;
				for (ELParamValueScope concatOperandValue : values) {
					DVTNumber dvtNumber = concatOperandValue.getDVTNumber();
					if (!(dvtNumber instanceof VlogBitVector)) {
						continue;
					}

					int valueSize = dvtNumber.getSize();
					size += valueSize;
					is4State |= dvtNumber.is4State();
					numberValue = DVTNumber.or(dvtNumber, DVTNumber.shiftLeft(numberValue, valueSize, size));
				}

				// The accumulated number's masks and integer are rebuilt into a fresh [size-1:0]
				// vector with the combined 4-state flag.
				return VlogBitVector.create(false, size - 1, 0, null, is4State, false, false, false, null, numberValue.getMasks(), numberValue.bigIntegerValue());
			}

			@Override
			public IELParamValue doUpdate(IHidOperator parentOperator, IELParamValue rightValue, int updateEvaluator, AtomicBoolean isModified, IHidEvaluator evaluator, IHidObject leftOp, IHidEvaluationGuardian guardian) {
				try {
					if (HidUtils.isOperator(leftOp) && HidUtils.isOperator(parentOperator)) {
						ListContainer<IHidObject> rhValues = ((IHidOperator)leftOp).getRHValues();
						// With one right-hand sub-expression per operand, operand i is paired with
						// rhValues.get(size - i - 1), so the list is walked in reverse. Otherwise
						// every operand is paired with rhValues.get(0).
						boolean isSameSize = rhValues.size() == values.size();
						DVTNumber updateNumber = rightValue.getDVTNumber();

						// Slicing needs getBitSelect on the right value, so a number that is not
						// range-selectable cannot be split.
						if (!(updateNumber instanceof IDVTRangeSelectable)) {
							throw new UnknownHidObjectEvaluationException(leftOp);
						}

						int size = values.size();

						Set<Integer> resumeThreads = new LinkedHashSet<>();
						List<ChangedValue> changedValues = new ArrayList<>();
						// Operand updates get this buffering guardian, while the before/after
						// evaluations of leftOp use the real one.
						PostponedNotificationGuardian postponedGuardian = new PostponedNotificationGuardian(guardian, resumeThreads, changedValues);
						// Captures the whole left-hand value before any operand is written, for
						// the comparison after the loop.
						IELParamValue prevValue = XUtils.getValue(ELUtils.evaluate(leftOp, evaluator, null, guardian));
						int currentSize = 0;
						for (int i = 0; i < values.size(); i++) {
							ELParamValueScope concatOperandValue = values.get(i);
							int operandSize = concatOperandValue.getDVTNumber().getSize();
							DVTNumber updateValue = updateNumber.getBitSelect(currentSize, operandSize);
							// An undefined slice aborts the whole assignment with an exception.
							// The finally block still refreshes the cached number from any
							// operands already updated.
							if (DVTNumber.isUndefined(updateValue)) {
								throw new UnknownHidObjectEvaluationException(leftOp);
							}
							BitVectorContext lhContext = BitVectorContext.of(concatOperandValue.getDVTNumber(), concatOperandValue.getElement());
							// setIsCast makes transform convert the slice to the operand's width
							// and type as a cast would.
							lhContext.setIsCast(true);
							IELParamValue transformedUpdateValue = ParamValueNumber.of(lhContext.transform(updateValue));
							// If the cast fails, this operand is skipped and left unchanged.
							if (ELUtils.isUnsuccessfulEval(transformedUpdateValue)) {
								continue;
							} else {
								concatOperandValue.doUpdate(
									new XInstValueHolder.XIndexedCopyConcatOperator((HidOperator)parentOperator, i),
									transformedUpdateValue,
									1,
									evaluator,
									isSameSize
										? rhValues.get(size - i - 1)
										: rhValues.get(0),
									postponedGuardian);

								currentSize += operandSize;
							}
						}
						IELParamValue currValue = XUtils.getValue(ELUtils.evaluate(leftOp, evaluator, null, guardian));
						// The buffered notifications reach the real guardian only when both
						// evaluations succeeded and differ. Waiting threads are scheduled first,
						// then the value-change callbacks are replayed in recording order.
						// Otherwise everything buffered is dropped.
						if (currValue != null && prevValue != null && !currValue.equals(prevValue)) {
							for (Integer resumeThread : resumeThreads) {
								guardian.scheduleWaitingThreads(resumeThread, XSimRegion.XRegionKind.Active);
							}
							for (ChangedValue changedValue : changedValues) {
								guardian.callbackValueChanged(
									changedValue.uniqueId,
									changedValue.parentOperator,
									changedValue.evaluator,
									changedValue.prevValue,
									changedValue.currValue);

							}
						}
						// The caller gets the right value it passed in, not a recomputed
						// concatenation.
						return rightValue;
					} else {
						throw new UnknownHidObjectEvaluationException(leftOp);
					}
				} finally {
					// Runs on success and on exception, so the cached number always matches the
					// operands' current values after an update attempt.
					this.value = computeDVTNumber();
				}

			}
		}

		/**
		 * This value holder represents the operands of a streaming concatenation that are represented by one DVTNumber.
		 */
		public static class ParamValueNumber_StreamConcatList extends ParamValueNumber {

			/**
			 * Operands of the streaming concatenation. Dynamic arrays and queues among them are
			 * resized on assignment.
			 */
			private List<IELParamValue> values;
			/**
			 * When true, the right value's bits are reversed in chunks of streamedBitsChunkSize
			 * before they are handed out.
			 */
			private boolean isReverse;
			private int streamedBitsChunkSize;

			public ParamValueNumber_StreamConcatList(boolean isReverse, List<IELParamValue> values, int streamedBitsChunkSize) {
				super(VlogBitVector.ZERO);
				this.values = values;
				this.value = computeDVTNumber();
				this.isReverse = isReverse;
				this.streamedBitsChunkSize = streamedBitsChunkSize;
			}

			public List<IELParamValue> getConcatValues() {
				return values;
			}

			/**
			 * Same fold as the packed concatenation: the first operand ends up in the most
			 * significant bits, and non-bit-vector operands are skipped.
			 */
			private DVTNumber computeDVTNumber() {
				int size = 0;
				boolean is4State = false;
				DVTNumber numberValue = VlogBitVector.ZERO;
				for (IELParamValue concatOperandValue : values) {
					DVTNumber dvtNumber = concatOperandValue.getDVTNumber();
					if (!(dvtNumber instanceof VlogBitVector)) {
						continue;
					}

					int valueSize = dvtNumber.getSize();
					size += valueSize;
					is4State |= dvtNumber.is4State();
					numberValue = DVTNumber.or(dvtNumber, DVTNumber.shiftLeft(numberValue, valueSize, size));
				}

				return VlogBitVector.create(false, size - 1, 0, null, is4State, false, false, false, null, numberValue.getMasks(), numberValue.bigIntegerValue());
			}

			@Override
			public IELParamValue doUpdate(IHidOperator parentOperator, IELParamValue rightValue, int updateEvaluator, AtomicBoolean isModified, IHidEvaluator evaluator, IHidObject leftOp, IHidEvaluationGuardian guardian) {
				try {
					if (HidUtils.isOperator(leftOp) && HidUtils.isOperator(parentOperator)) {
						XArrayValueHolder rightArray = rightValue instanceof XArrayValueHolder ? (XArrayValueHolder)rightValue : null;
						boolean isEmpty = rightArray != null && rightArray.isEmpty();
						DVTNumber updateNumber = rightValue.getDVTNumber();

						if (!isEmpty && !(updateNumber instanceof IDVTRangeSelectable)) {
							throw new UnknownHidObjectEvaluationException(leftOp);
						}
						VlogBitVector updateBits;
						if (updateNumber instanceof DVTUnpackedArray || updateNumber instanceof DVTUnpackedStruct) {
							updateBits = updateNumber.toBitVector();
						} else if (updateNumber instanceof VlogBitVector) {
							updateBits = (VlogBitVector)updateNumber;
						} else {
							if (!isEmpty) {
								return null;
							}
							updateBits = VlogBitVector.EMPTY_CONCATENATION;
						}
						if (isReverse) {
							// Chunked reversal, so for example a chunk size of 8 reorders bytes
							// instead of single bits.
							updateBits = updateBits.reverse(streamedBitsChunkSize);
						}

						List<ChangedValue> changedValues = new ArrayList<>();
						// Operand updates go through this buffering guardian. The thread set is
						// created only for this call, and the collected lists stay local to the
						// method.
						PostponedNotificationGuardian postponedGuardian = new PostponedNotificationGuardian(guardian, new LinkedHashSet<>(), changedValues);
						int currentSize = 0;
						int rhTotalBits = updateBits.getSize();

						boolean isFirstDynamic = true;

						List<IELParamValue> newValues = new ArrayList<>();
						int valuesSize = values.size();
						// One extra slot stays 0, so looking up index i + 1 also works for the
						// last operand.
						int[] fixedBitsSuffix = new int[valuesSize + 1];

						// fixedBitsSuffix[i] holds the total size of the fixed-size operands from index i onward
						for (int i = valuesSize - 1; i >= 0; i--) {
							IELParamValue valueAt = values.get(i);
							boolean isDynamicArray = false;
							XArrayValueHolder arrayAt = valueAt instanceof XArrayValueHolder ? (XArrayValueHolder)valueAt : null;
							if (arrayAt != null) {
								isDynamicArray = arrayAt.isDynamicArray() || arrayAt.isQueueArray();
							}
							// Example: int(32), queue, byte(8) gives fixedBitsSuffix = [40, 8, 8,
							// 0], because the queue contributes nothing.
							fixedBitsSuffix[i]	= fixedBitsSuffix[i + 1] + (isDynamicArray ? 0 : valueAt.getSize());
						}

						for (int i = 0; i < valuesSize; i++) {
							IELParamValue valueAt = values.get(i);
							XArrayValueHolder dynamicArray = valueAt instanceof XArrayValueHolder ? (XArrayValueHolder)valueAt : null;
							if (dynamicArray != null && (dynamicArray.isDynamicArray() || dynamicArray.isQueueArray())) {
								if (!isEmpty && isFirstDynamic) {
									isFirstDynamic = false;
									int fixedSizeBitsRemaining = fixedBitsSuffix[i + 1];
									// Bits left for the dynamic operand: total minus fixed bits
									// already placed before it minus fixed bits after it. Example:
									// a 56-bit right value with int, queue, byte gives the queue
									// 56 - 32 - 8 = 16 bits.
									int dynamicBitLimit = rhTotalBits - currentSize - fixedSizeBitsRemaining;
									dynamicArray.initFromNofBits(dynamicBitLimit, postponedGuardian);
									// The dynamic array is replaced in newValues by its items, so
									// the slicing loop below handles each item as a separate
									// operand.
									newValues.addAll(dynamicArray.getZValues());
								} else {
									// Dynamic arrays after the first one, and every dynamic array
									// when the right side is empty, are cleared. They take no
									// bits.
									dynamicArray.clear();
								}
							} else {
								newValues.add(valueAt);
								currentSize += valueAt.getSize();
							}
						}
						// Reset because the first pass used currentSize only to count the fixed
						// bits before the first dynamic array. The second pass slices from offset
						// 0 again.
						currentSize = 0;
						XValueHolderFactory factory = guardian.getFactory();
						for (int i = 0; i < newValues.size(); i++) {
							IELParamValue operandValue = newValues.get(i);
							int operandSize = operandValue.getSize();
							DVTNumber updateValue = updateBits.getBitSelect(currentSize, operandSize);
							if (DVTNumber.isUndefined(updateValue)) {
								throw new UnknownHidObjectEvaluationException(leftOp);
							}
							IELParamValue transformedUpdateValue;
							if (operandValue instanceof XArrayValueHolder) {
								XArrayValueHolder arrayOperand = (XArrayValueHolder)operandValue;
								IRfNamedElement namedElement = arrayOperand.getNamedElement();
								UnpackedArrayContext context = new UnpackedArrayContext(factory, namedElement, namedElement, false);
								transformedUpdateValue = context.convertDVTNumberToXArray((VlogBitVector)updateValue, null, arrayOperand.getEnclosingValue(), parentOperator, null);
							} else {
								BitVectorContext lhContext = BitVectorContext.of(operandValue.getDVTNumber(), operandValue.getElement());
								lhContext.setIsCast(true);
								transformedUpdateValue = ParamValueNumber.of(lhContext.transform(updateValue));
							}
							// Each operand is updated with a fresh modification flag and no
							// left-hand expression. Changes reach only the buffering guardian.
							operandValue.doUpdate(
								new XInstValueHolder.XIndexedCopyConcatOperator((HidOperator)parentOperator, i),
								transformedUpdateValue,
								1,
								new AtomicBoolean(),
								evaluator,
								null,
								postponedGuardian);

							currentSize += operandSize;
						}
						return rightValue;
					} else {
						throw new UnknownHidObjectEvaluationException(leftOp);
					}
				} finally {
					// Recomputed on success and on exception, so the cached streamed number
					// reflects any resized arrays and updated operands.
					this.value = computeDVTNumber();
				}

			}
		}

		/**
		 * This simple IRfParamValue holds a DVTNumber and also stores the IRfNamedElement that holds this value.
		 * The element is used for printing a constant value like type#('hfff) and knowing what can be displayed as string type#("some string").
		 */
		public static class ParamValueNumber_Element extends ParamValueNumber {
			/** The element that holds the value */
			private IRfNamedElement element;

			/**
			 * Private: instances come from ParamValueNumber.of when an element is given without an
			 * enum type.
			 */
			private ParamValueNumber_Element(DVTNumber value, IRfNamedElement element) {
				super(value);
				this.element = element;
			}

			/**
			 * Returns the held number directly, the same as getDVTNumber.
			 */
			public DVTNumber getValue() {
				return this.value;
			}

			/**
			 * Returns the element stored here. The base class instead reads it from original.
			 */
			@Override
			public IRfNamedElement getElement() {
				return this.element;
			}

			@Override
			public IRfNamedElement setElement(IRfNamedElement element) {
				// Returns the previous element, so a caller can restore it.
				IRfNamedElement result = this.element;
				this.element = element;
				return result;
			}

			@Override
			public ELManager getManager() {
				// The manager comes from the element's project, and is null when the element has
				// no project. element is dereferenced here, so it must not be null.
				IRfSingleLangProject project = element.getRfProject();
				return project != null ? project.getELManager() : null;
			}

		}

		/**
		 * Net value with several drivers. Within one delta cycle, each driver's latest value is
		 * kept in drivers, keyed by an override operator, and the held number is their resolution
		 * under the element's net type. Drivers and the relaxation counter are reset whenever the
		 * factory's delta-cycle count differs from the one last seen. Instances are created only
		 * through tristate.
		 */
		public static class ParamValueNumber_Tristate extends ParamValueNumber {

			private IRfNamedElement element;

			/**
			 * Starts at -1, so the first update (with any non-negative cycle count) begins a new
			 * cycle and clears drivers.
			 */
			private long lastDeltaCycleCount;

			/**
			 * Insertion ordered with a small initial capacity. Resolution folds drivers in the
			 * order they first drove the net within the cycle.
			 */
			private Map<XInstValueHolder.XEvalOverrideHidOperator, DriverValue> drivers;

			/**
			 * Number of re-scheduled updates in the current delta cycle, capped by MAX_RELAXATION.
			 */
			private int relaxationCount;

			/**
			 * After 20 re-schedules in one cycle, a resolved value containing X is accepted
			 * instead of postponed again.
			 */
			private static final int MAX_RELAXATION = 20;

			/**
			 * One driver's latest value, plus whether it was applied as a force. In both
			 * getDriversValue and multiDriverValue, a forced driver's value is returned as the
			 * resolution, whatever the other drivers are.
			 */
			static class DriverValue {

				private IELParamValue value;
				private boolean isForce;

				public DriverValue(IELParamValue value, boolean isForce) {
					this.value = value;
					this.isForce = isForce;
				}
			}

			private ParamValueNumber_Tristate(DVTNumber value, IRfNamedElement element) {
				super(value);
				this.element = element;
				this.lastDeltaCycleCount = -1;
				this.drivers = new LinkedHashMap<>(4);
			}

			@Override
			public boolean isTristate() {
				return true;
			}

			@Override
			public IRfNamedElement getElement() {
				return this.element;
			}

			@Override
			public IELParamValue doUpdate(IHidOperator parentOperator, IELParamValue rightValue, int updateEvaluator, AtomicBoolean isModified, IHidEvaluator evaluator, IHidObject leftOp, IHidEvaluationGuardian guardian) {
				rightValue = multiDriverValue(parentOperator, evaluator, rightValue, guardian);
				if (rightValue == null) {
					return IMPLICIT_RESULT;
				} else if (rightValue.equals(this)) {
					return IMPLICIT_RESULT;
				}
				return super.doUpdate(parentOperator, rightValue, updateEvaluator, isModified, evaluator, leftOp, guardian);
			}

			/**
			 * Records rightValue as the contribution of parentOperator and returns the net's
			 * resolved value, or null when the update is deferred. The operator is wrapped with
			 * the evaluator and its parser path to form the driver key. X-valued contributions are
			 * re-scheduled as Active-region update events, up to MAX_RELAXATION per cycle, so
			 * other drivers get a chance to settle first.
			 */
			private IELParamValue multiDriverValue(IHidOperator parentOperator, IHidEvaluator evaluator, IELParamValue rightValue, IHidEvaluationGuardian guardian) {
				if (original != null) {
					// Only a holder that does not delegate to another value can resolve drivers.
					// One with an original set is rejected.
					throw new UnsupportedOperationException();
				}

				XValueHolderFactory factory = guardian.getFactory();
				long currDeltaCycleCount = factory.getDeltaCycleCount();
				// A new delta cycle discards every driver recorded in the previous one.
				if (lastDeltaCycleCount != currDeltaCycleCount) {
					lastDeltaCycleCount = currDeltaCycleCount;
					drivers.clear();
					relaxationCount = 0;
				}
				parentOperator = XInstValueHolder.XEvalOverrideHidOperator.create((XValueHolder)evaluator, (HidOperator)parentOperator, ((XValueHolder)evaluator).getParserPath());

				// get the drivers value
				rightValue = getMultiDriversValue(parentOperator, rightValue, guardian);

				if (XUtils.hasX(rightValue)) {
					// For a port connection whose X value already equals what the current drivers
					// resolve to, as seen by this operator, nothing changes and the update is
					// dropped.
					if (XUtils.isPortConnection(parentOperator)) {
						IELParamValue newValue = getDriversValue(parentOperator);
						if (rightValue.equals(newValue)) {
							return null;
						}
					}
					if (relaxationCount < MAX_RELAXATION) {
						factory.addEvent(XSimRegion.XRegionKind.Active, new XSimUpdateEvent((XInstValueHolder.XEvalOverrideHidOperator)parentOperator, guardian));
						relaxationCount++;
						return null;
					}
				}

				// Put replaces an earlier value from the same key within the cycle, so each driver
				// counts once.
				drivers.put((XInstValueHolder.XEvalOverrideHidOperator)parentOperator, new DriverValue(rightValue, guardian.isForce()));

				// With one driver there is nothing to resolve, and its value is used as is.
				if (drivers.size() == 1) {
					return rightValue;
				}

				// Passing null makes getDriversValue fold every recorded driver, skipping none.
				IELParamValue newValue = getDriversValue(null);
				if (newValue == null) {
					return null;
				}

				if (XUtils.hasX(newValue) && drivers.size() != 1) {
					// Relaxation budget used up, so the X resolution is accepted.
					if (relaxationCount >= MAX_RELAXATION) {
						return newValue;
					}
					relaxationCount++;

					IRfNamedElement.NetType netType = element == null ? IRfNamedElement.NetType.WIRE : XUtils.netType(element);
					Iterator<Map.Entry<XInstValueHolder.XEvalOverrideHidOperator, DriverValue>> iterator = drivers.entrySet().iterator();
					// start from the right value and drop the drivers that would make it 'X'
					IELParamValue prevValue = null;
					IELParamValue currValue = rightValue;
					boolean isFirst = true;
					while (iterator.hasNext()) {
						Map.Entry<XInstValueHolder.XEvalOverrideHidOperator, DriverValue> entry = iterator.next();
						// The new driver is skipped here, since currValue already starts from its
						// value.
						if (parentOperator == entry.getKey()) {
							continue;
						}
						DriverValue driverValue = entry.getValue();
						// if one of the drivers has a force -> it wins regardless of others
						if (driverValue.isForce) {
							return driverValue.value;
						}
						prevValue = currValue;
						// Folds one more driver into the running resolution using the net type,
						// for example WIRE when element is null.
						currValue = currValue.multiDriverValue(netType, driverValue.value, null);
						if (XUtils.hasX(currValue)) {
							// found a 'X' in resolved value -> keep the previous one
							currValue = prevValue;
							// remove the driver that made the value 'X'
							iterator.remove();
							if (isFirst) {
								// schedule first 'X' occurrence to re-resolve in Active region
								factory.addEvent(
									XSimRegion.XRegionKind.Active,
									new XSimUpdateEvent(entry.getKey(), guardian)
								);
							}
							isFirst = false;
						}
					}
					// Resolution built only from the drivers that kept it free of X. Dropped
					// drivers stay out of drivers for the rest of the cycle unless they drive
					// again.
					return currValue;
				}

				return newValue;
			}

			/**
			 * If rightValue comes from another tristate net, returns that net's drivers value as
			 * seen from parentOperator instead of its held number. The net is found as
			 * rightValue's original, as the original of that original, or, for a selected value,
			 * as the original of the value before the select. In the select case, the same selects
			 * are applied again on the resolved base through a new select proxy. If nothing
			 * matches or the net has no drivers, rightValue is returned unchanged.
			 */
			private IELParamValue getMultiDriversValue(IHidOperator parentOperator, IELParamValue rightValue, IHidEvaluationGuardian guardian) {
				IELParamValue original = rightValue.getOriginal();
				if (original instanceof ParamValueNumber_Tristate) {
					IELParamValue newRightValue = ((ParamValueNumber_Tristate)original).getDriversValue(parentOperator);
					if (newRightValue != null) {
						rightValue = newRightValue;
					}
				} else if (original != null && original.getOriginal() instanceof ParamValueNumber_Tristate) {
					IELParamValue newRightValue = ((ParamValueNumber_Tristate)original.getOriginal()).getDriversValue(parentOperator);
					if (newRightValue != null) {
						rightValue = newRightValue;
					}
				} else if (rightValue.getSelectProxy() != null) {
					IELParamValue rightValueBeforeSelect = rightValue.getValueBeforeSelect();
					if (rightValueBeforeSelect.getOriginal() instanceof ParamValueNumber_Tristate) {
						// Recursion on the unselected value uses the same lookup rules, so a
						// tristate two levels down is found too.
						IELParamValue rightValueOriginal = getMultiDriversValue(parentOperator, rightValueBeforeSelect, guardian);
						if (rightValueOriginal != null) {
							XSelectProxy selectProxy = rightValue.getSelectProxy();
							XSelectProxy newSelectProxy = new XSelectProxy(rightValueOriginal, selectProxy.computedSelects, selectProxy.context, guardian);
							rightValue = XValueHolderFactory.createSelectProxyValue(this, newSelectProxy, false, false, LanguageKind.VLOG);
						}
					}
				}
				return rightValue;
			}

			/**
			 * Folds all recorded drivers in insertion order with the net type of element (WIRE
			 * when element is null). Drivers that isInoutOpositeDriver marks as the opposite side
			 * of an inout for operator are skipped. A forced driver's value is returned
			 * immediately. Returns null when there are no drivers or every driver was skipped.
			 */
			public IELParamValue getDriversValue(IHidOperator operator) {
				if (drivers.isEmpty()) {
					return null;
				}

				IRfNamedElement.NetType netType = element == null ? IRfNamedElement.NetType.WIRE : XUtils.netType(element);
				IELParamValue newValue = null;
				for (Map.Entry<XInstValueHolder.XEvalOverrideHidOperator, DriverValue> driverEntry : drivers.entrySet()) {
					if (XUtils.isInoutOpositeDriver(operator, driverEntry.getKey().getOverrideOperator())) {
						continue;
					}
					DriverValue driverValue = driverEntry.getValue();
					// if one of the drivers has a force -> it wins regardless of others
					if (driverValue.isForce) {
						return driverValue.value;
					}
					if (newValue == null) {
						newValue = driverValue.value;
					} else {
						newValue = newValue.multiDriverValue(netType, driverValue.value, null);
					}
				}
				return newValue;
			}

		}

		/**
		 * This simple IRfParamValue holds a DVTNumber and also stores the IRfNamedElement that holds this value.
		 * The element is used for printing a constant value like type#('hfff) and knowing what can be displayed as string: type#("some string").
		 */
		public static class ParamValueNumber_Element_Enum extends ParamValueNumber_Element {

			/**
			 * Enum type of the value. It is also what getNamedElement reports, and a plain
			 * ParamValueNumber whose original is this holder reads it through getEnumTypeWrapper.
			 */
			private ELEnumTypeWrapper enumTypeWrapper;

			/**
			 * Private: ParamValueNumber.of creates this whenever an enum type is given, even with
			 * a null element.
			 */
			private ParamValueNumber_Element_Enum(DVTNumber value, IRfNamedElement element, ELEnumTypeWrapper enumTypeWrapper) {
				super(value, element);
				this.enumTypeWrapper = enumTypeWrapper;
			}

			@Override
			public IRfNamedElement getNamedElement() {
				// Reports the enum type, not the holding element, and null when no enum type is
				// set.
				if (enumTypeWrapper != null) {
					return enumTypeWrapper.getType();
				}
				return null;
			}

			@Override
			public ELParamValueScope getValue(IHid hid, IHidEvaluator hidEvaluator, BitVectorContext context, boolean isMethod, IHidEvaluationGuardian guardian) {
				// Same behaviour as the inherited getValue.
				return super.getValue(hid, hidEvaluator, context, isMethod, guardian);
			}

			@Override
			public ELEnumTypeWrapper getEnumTypeWrapper() {
				return enumTypeWrapper;
			}

			public void setEnumTypeWrapper(ELEnumTypeWrapper enumTypeWrapper) {
				this.enumTypeWrapper = enumTypeWrapper;
			}

		}

		/**
		 * This simple IRfParamValue holds a DVTNumber
		 */
		public static class ParamKeyValueNumberCompact implements IELParamKeyValueCompact {

			/**
			 * Compact form of a plain number entry: only the key and the number. Element, enum
			 * type, original and select proxy are not kept.
			 */
			protected final String cKey;
			protected final DVTNumber cValue;

			private ParamKeyValueNumberCompact(String key, DVTNumber value) {
				cKey = key;
				cValue = value;
			}

			@Override
			public Object[] unpack() {
				// Returns the {key, value} pair that unpackWithKeyFilter expects. The value is
				// always a plain ParamValueNumber.
				return new Object[]{cKey, new ParamValueNumber(cValue)};
			}

			@Override
			public String toString() {
				return cKey + "=" + (cValue != null ? cValue.toString() : null);
			}

			@Override
			public int hashCode() {
				// Hashes the key and the number's own hashCode.
				return Objects.hash(cKey, cValue);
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

				ParamKeyValueNumberCompact other = (ParamKeyValueNumberCompact)obj;
				// Numbers are compared with internalEquals, not equals. Subclasses call this and
				// then compare their location fields.
				if (Objects.equals(cKey, other.cKey)  && cValue.internalEquals(other.cValue) ) {
					return true;
				}
				return false;
			}

			public final boolean equalsOnlyValue(Object obj) {
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}

				ParamKeyValueNumberCompact other = (ParamKeyValueNumberCompact)obj;
				// Same test as equals. Subclasses that override equals do not change this method,
				// since it is final and checks only key, class and number.
				if (Objects.equals(cKey, other.cKey) && cValue.internalEquals(other.cValue)) {
					return true;
				}
				return false;
			}

			@Override
			public boolean internalEquals(Object obj, boolean checkOnlyValue) {
				// Chooses the key-and-number comparison or the full equals, depending on
				// checkOnlyValue.
				return checkOnlyValue ? equalsOnlyValue(obj): equals(obj);
			}
		}

		/**
		 * This simple IRfParamValue holds a DVTNumber
		 */
		public static class ParamValueNumberFromDefparam extends ParamValueNumber {

			/**
			 * Offset and parser path of the defparam text that set this value, plus the hierarchy
			 * path the defparam targets.
			 */
			private final int offset;
			private final ParserPath parserPath; // the parser path that holds the defparam
			private final ElementPath hierarchyPath; // the hierarchy path of the defparam

			/**
			 * Private: created by setFromDefparam or when a packed defparam entry is unpacked.
			 */
			private ParamValueNumberFromDefparam(DVTNumber value, int offset, ParserPath parserPath, ElementPath hierarchyPath) {
				super(value);
				this.offset = offset;
				this.parserPath = parserPath;
				this.hierarchyPath = hierarchyPath;
			}

			public int getOffset() {
				return offset;
			}

			public ParserPath getParserPath() {
				return parserPath;
			}

			@Override
			public ElementPath getHierarchyPath() {
				return hierarchyPath;
			}

			/**
			 * Extends the number-based hash with the defparam location, so the same number set
			 * from different places hashes differently.
			 */
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = super.hashCode();
				result = prime * result + Objects.hash(hierarchyPath, offset, parserPath);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				// super.equals compares only the number. The class check and location comparison
				// below make a defparam value unequal to a plain number with the same bits.
				if (!super.equals(obj)) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				ParamValueNumberFromDefparam other = (ParamValueNumberFromDefparam)obj;
				if (Objects.equals(hierarchyPath, other.hierarchyPath) && offset == other.offset &&
					Objects.equals(parserPath, other.parserPath)) {
					return true;
				}
				return false;
			}

			@Override
			public IELParamKeyValueCompact pack(String key) {
				// Keeps the location in the compact form, so unpacking rebuilds a
				// ParamValueNumberFromDefparam instead of a plain number.
				return new ParamKeyValueNumberCompactFromDefparam(key, value, offset, parserPath, hierarchyPath);
			}

			/**
			 * This simple IRfParamKeyValue holds a DVTNumber
			 */
			public static class ParamKeyValueNumberCompactFromDefparam extends ParamKeyValueNumberCompact {

				private final int cOffset;
				private final ParserPath cParserPath; // the parser path that holds the defparam
				private final ElementPath cHierarchyPath; // the hierarchy path of the defparam

				private ParamKeyValueNumberCompactFromDefparam(String key, DVTNumber value, int offset, ParserPath parserPath, ElementPath hierarchyPath) {
					super(key, value);
					this.cOffset = offset;
					this.cParserPath = parserPath;
					this.cHierarchyPath = hierarchyPath;
				}

				@Override
				public Object[] unpack() {
					// Rebuilds the defparam holder with its full location.
					return new Object[]{cKey, new ParamValueNumberFromDefparam(cValue, cOffset, cParserPath, cHierarchyPath)};
				}

				@Override
				public String toString() {
					// Example: a key/value part followed by "@path:120:top.u1", meaning parser
					// path, offset, then hierarchy path.
					return super.toString() + "@" + cParserPath + ":" + cOffset + ":" + cHierarchyPath;
				}

				@Override
				public int hashCode() {
					final int prime = 31;
					int result = super.hashCode();
					result = prime * result + Objects.hash(cHierarchyPath, cOffset, cParserPath);
					return result;
				}

				@Override
				public boolean equals(Object obj) {
					if (this == obj) {
						return true;
					}
					// super.equals compares key and number with internalEquals, then the location
					// fields are compared here.
					if (!super.equals(obj)) {
						return false;
					}
					if (getClass() != obj.getClass()) {
						return false;
					}
					ParamKeyValueNumberCompactFromDefparam other = (ParamKeyValueNumberCompactFromDefparam)obj;
					if (Objects.equals(cHierarchyPath, other.cHierarchyPath) && cOffset == other.cOffset &&
						Objects.equals(cParserPath, other.cParserPath)) {
						return true;
					}
					return false;
				}

			}
		}

		/**
		 * This simple IRfParamValue holds a DVTNumber
		 */
		public static class ParamValueNumberFromConfig extends ParamValueNumber {

			/**
			 * Offset and parser path of the configuration text that supplied this value.
			 */
			private int offset;
			private ParserPath parserPath;

			/**
			 * Private: created by setFromConfig or when a packed config entry is unpacked.
			 */
			private ParamValueNumberFromConfig(DVTNumber value, int offset, ParserPath parserPath) {
				super(value);
				this.offset = offset;
				this.parserPath = parserPath;
			}

			public int getOffset() {
				return offset;
			}

			public ParserPath getParserPath() {
				return parserPath;
			}

			@Override
			public boolean isFromConfig() {
				return true;
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = super.hashCode();
				result = prime * result + Objects.hash(offset, parserPath);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (!super.equals(obj)) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				ParamValueNumberFromConfig other = (ParamValueNumberFromConfig)obj;
				if (offset == other.offset && Objects.equals(parserPath, other.parserPath)) {
					return true;
				}
				return false;
			}

			@Override
			public IELParamKeyValueCompact pack(String key) {
				// Keeps the config location in the compact form, so unpack restores the config
				// origin.
				return new ParamKeyValueNumberCompactFromConfig(key, value, offset, parserPath);
			}

			/**
			 * This simple IRfParamKeyValue holds a DVTNumber
			 */
			public static class ParamKeyValueNumberCompactFromConfig extends ParamKeyValueNumberCompact {

				private final int cOffset;
				private final ParserPath cParserPath;

				private ParamKeyValueNumberCompactFromConfig(String key, DVTNumber value, int offset, ParserPath parserPath) {
					super(key, value);
					this.cOffset = offset;
					this.cParserPath = parserPath;
				}

				@Override
				public Object[] unpack() {
					// Rebuilds the config holder with its location.
					return new Object[]{cKey, new ParamValueNumberFromConfig(cValue, cOffset, cParserPath)};
				}

				@Override
				public String toString() {
					return super.toString() + "@" + cParserPath + ":" + cOffset;
				}

				@Override
				public int hashCode() {
					final int prime = 31;
					int result = super.hashCode();
					result = prime * result + Objects.hash(cOffset, cParserPath);
					return result;
				}

				@Override
				public boolean equals(Object obj) {
					if (this == obj) {
						return true;
					}
					if (!super.equals(obj)) {
						return false;
					}
					if (getClass() != obj.getClass()) {
						return false;
					}
					ParamKeyValueNumberCompactFromConfig other = (ParamKeyValueNumberCompactFromConfig)obj;
					if (cOffset == other.cOffset && Objects.equals(cParserPath, other.cParserPath)) {
						return true;
					}
					return false;
				}

			}
		}

		/**
		 * Debugger-only node standing for the index range [lowerBound, upperBound] of an array
		 * held by arrayValues. Its own number is ZERO. offset is added to the bounds only in the
		 * displayed name.
		 */
		public static class ArraySliceHolder extends ParamValueNumber {

			/**
			 * Base number of items per slice. debuggerGetVariables multiplies it by 100 as long as
			 * the range would need more than 100 slices.
			 */
			public static final int SLICE_SIZE = 100;

			private IXArrayValues arrayValues;
			private int offset;
			private int lowerBound;
			private int upperBound;

			public ArraySliceHolder(IXArrayValues arrayValues, int offset, int lowerBound, int upperBound) {
				super(VlogBitVector.ZERO);
				this.arrayValues = arrayValues;
				this.offset = offset;
				this.lowerBound = lowerBound;
				this.upperBound = upperBound;
			}

			public int getLowerBound() {
				return lowerBound;
			}

			public int getUpperBound() {
				return upperBound;
			}

			public String getVariableName() {
				// Example: lowerBound 0, upperBound 99, offset 5 gives "[5..104]".
				return DVTStringUtil.appendString("[", lowerBound + offset, "..", upperBound + offset, "]");
			}

			@Override
			public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean isFirstStackFrame, boolean isBreakOnFirst) {
				// grow the slice size until there are at most 100 sub-slices
				int sliceSize = SLICE_SIZE;
				int size = upperBound - lowerBound + 1;
				for (; (size / sliceSize) > 100; sliceSize *= 100) {
				}

				if (size > sliceSize) {
					// Sorted by the number between '[' and the first '.' of each name, so chunks
					// are ordered numerically ("[100.." after "[20..") instead of as strings.
					TreeMap<DVTXVariableInfo, IELParamValue> result = new TreeMap<>((o1, o2) -> {
						return
							Integer.parseInt(o1.getVariableName().substring(1, o1.getVariableName().indexOf('.')))
								- Integer.parseInt(o2.getVariableName().substring(1, o2.getVariableName().indexOf('.')));
					});

					// Ceiling division, so a partial last chunk gets its own node.
					int nofChunks = (size % sliceSize) == 0 ? (size / sliceSize) : (size / sliceSize + 1);
					for (int i = 0; i < nofChunks; i++) {
						// The last chunk's upper bound is clamped with Math.min to the end of the
						// range.
						ArraySliceHolder variableValue = new ArraySliceHolder(arrayValues, offset, lowerBound + i * sliceSize, lowerBound + Math.min(size, (i + 1) * sliceSize) - 1);
						result.put(new DVTXVariableInfo(variableValue.getVariableName(), DVTXVariableType.NO_TYPE), variableValue);
					}

					return result;
				} else {
					return arrayValues.debuggerGetSliceVariables(lowerBound, upperBound);
				}
			}

			@Override
			public IELParamValue debuggerGetVariable(String variableName, IRfNamedElement element) {
				return super.debuggerGetVariable(variableName, element);
			}

			@Override
			public boolean debuggerHasVariables(boolean isFirstStackFrame) {
				// Always reports children, so the debugger expands the node into sub-slices or
				// items.
				return true;
			}

			@Override
			public String debuggerGetValueString(String variableName, IELParamValue variableValue) {
				// Slice nodes show an empty value, since their content appears only as children.
				if (variableValue instanceof ParamValueNumber.ArraySliceHolder) {
					return "";
				} else {
					return super.debuggerGetValueString(variableName, variableValue);
				}
			}

		}

		/**
		 * Value of one packed-struct member, returned by getValue(hid, context, guardian). It
		 * copies the number, element and enum type of the selected value, takes that value's
		 * original, and keeps the member element, its layout context and the member select proxy.
		 * getSelectProxy goes through original, so original must not be null when it is called.
		 */
		public static class PackedStructMember extends ParamValueNumber_Element_Enum {
			/** The struct member that this value holds */
			private IRfNamedElement structItem;
			/** The context that describes where this struct item is placed in the struct */
			private BitVectorContext structItemContext;
			/** The "direct name" select proxy for the struct item: .structItemName */
			private XSelectProxy rawSelectProxy;

			public PackedStructMember(IELParamValue value, IRfNamedElement structItem, BitVectorContext structItemContext, XSelectProxy rawSelectProxy) {
				super(value.getDVTNumber(), value.getElement(), value.getEnumTypeWrapper());
				this.original = value.getOriginal();
				this.structItem = structItem;
				this.structItemContext = structItemContext;
				this.rawSelectProxy = rawSelectProxy;
			}

			@Override
			public XSelectProxy getSelectProxy() {
				return original.getSelectProxy();
			}

			public IRfNamedElement getStructItem() {
				return structItem;
			}

			public BitVectorContext getStructItemContext() {
				return structItemContext;
			}

			public XSelectProxy getRawSelectProxy() {
				return rawSelectProxy;
			}

		}

		/**
		 * An iterator that iterates on the first dimension of a DVTNumber
		 */
		private static class XIterator implements IXIterator {
			/**
			 * Iterates the first dimension of a range-selectable number from its left bound to its
			 * right bound, in whichever direction they run. At each step it writes the index to
			 * the loop variable through evaluator.updateValue. When more selects follow, the
			 * selected element is iterated with a nested iterator before the index advances.
			 */
			private DVTNumber value;
			private List<IHidObject> selects;
			private IHidEvaluator evaluator;
			private IHidEvaluationGuardian guardian;
			private int index;
			private IXIterator valueIterator;

			private boolean isIncreasing;

			public XIterator(DVTNumber value, List<IHidObject> selects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
				this.value = value;
				this.selects = selects;
				this.evaluator = evaluator;
				this.guardian = guardian;

				// The first select must be a plain identifier, because it names the loop variable
				// that receives each index.
				IHidObject indexHidObject = selects.get(0);
				if (!HidUtils.isHid(indexHidObject)) {
					throw new UnknownHidObjectEvaluationException(indexHidObject);
				}
				if (!(value instanceof IDVTRangeSelectable)) {
					throw new UnknownHidObjectEvaluationException(indexHidObject);
				}
				int[] firstDimension = ((IDVTRangeSelectable)value).getFirstDimension();
				if (firstDimension == null) {
					throw new UnknownHidObjectEvaluationException(indexHidObject);
				}

				// Equal bounds count as decreasing. The loop still yields exactly that one index.
				isIncreasing = firstDimension[0] < firstDimension[1];
				index = firstDimension[0];
			}

			@Override
			public boolean next() {
				// Returns false when there are no selects.
				if (selects == null || selects.isEmpty()) {
					return false;
				}
				// An active nested iterator is drained first. Only when it is exhausted does this
				// level move to the next index.
				if (valueIterator != null && valueIterator.next()) {
					return true;
				}
				// an empty string has nothing to iterate
				if (this.value.isString() && ((VlogBitVector)this.value).isEmptyString()) {
					return false;
				}
				valueIterator = null;
				IHidObject indexHidObject = selects.get(0);

				// Bounds are read again from the held number at every step.
				int[] firstDimension = ((IDVTRangeSelectable)this.value).getFirstDimension();
				if (firstDimension == null) {
					throw new UnknownHidObjectEvaluationException(indexHidObject);
				}
				// Stops once the index has passed the right bound in the iteration direction.
				if (isIncreasing && index > firstDimension[1] || !isIncreasing && index < firstDimension[1]) {
					return false;
				} else {
					VlogBitVector indexBitVector = VlogBitVector.createConstant(index);
					IELParamValue key = ParamValueNumber.of(indexBitVector);
					XComputedSelect computedSelect = new XComputedSelect(null, key);
					DVTNumber valueNumber = ((IDVTRangeSelectable)this.value).getRangeSelect(computedSelect, false, LanguageKind.VLOG);
					IELParamValue value = ParamValueNumber.of(valueNumber);
					// The index is advanced before the nested iterator is started, so the next
					// call continues with the following element once the nested one is exhausted.
					index = isIncreasing ? index + 1 : index - 1;
					// The loop variable is updated through evaluator by name, with a fresh copy of
					// the index value.
					evaluator.updateValue(((IHid)indexHidObject).getName(), null, ParamValueNumber.of(key), false);
					if (selects.size() > 1) {
						if (value == null) {
							return false;
						} else {
							// The selected element gets an iterator for the remaining selects. Its
							// first next() decides whether this step yields anything.
							valueIterator = value.iterator(selects.subList(1, selects.size()), evaluator, guardian);
							return valueIterator.next();
						}
					}
					return true;
				}
			}
		}

		/**
		 * Iterator for a value of unknown size; the unknown index value is 0.
		 */
		static class XUnknownSizeParamIterator extends XUnknownSizeIterator {
			/**
			 * @param selects    The selects on result of field that are iterated over
			 */
			public XUnknownSizeParamIterator(List<IHidObject> selects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
				// Passes a null final argument to XUnknownSizeIterator.
				super(selects, evaluator, guardian, null);
			}

			@Override
			protected IELParamValue createUnknownIndexValue(IHidObject indexHidObject) {
				// The index given to the loop body is the constant 0, marked as unknown through
				// ELUtils.createUnknownValue.
				return ELUtils.createUnknownValue(ParamValueNumber.of(VlogBitVector.createConstant(0)));
			}
		}

		/**
		 * Copies number, element and enum type through the three-argument of. The source's
		 * original and select proxy are not carried over, because of does not set them.
		 */
		public static IELParamValue of(IELParamValue value) {
			return of(value.getDVTNumber(), value.getElement(), value.getEnumTypeWrapper());
		}

		public static IELParamValue of(DVTNumber value) {
			return of(value, null, null);
		}

		/**
		 * Picks the holder class: a null or DVTNumber.UNDEFINED number gives the shared
		 * UNDEFINED_VALUE, no element and no enum type gives a plain holder, an element without an
		 * enum type gives ParamValueNumber_Element, and any enum type gives
		 * ParamValueNumber_Element_Enum.
		 */
		public static IELParamValue of(DVTNumber value, IRfNamedElement element, ELEnumTypeWrapper enumType) {
			if (value == null || value == DVTNumber.UNDEFINED) {
				return IELParamValue.UNDEFINED_VALUE;
			} else if (element == null && enumType == null) {
				return new ParamValueNumber(value);
			} else if (enumType == null) {
				return new ParamValueNumber_Element(value, element);
			} else {
				return new ParamValueNumber_Element_Enum(value, element, enumType);
			}
		}

		/**
		 * Private: outside code builds instances through of or the subclasses.
		 */
		private ParamValueNumber(DVTNumber value) {
			this.value = value;
		}

		@Override
		public IELParamValue getDefaultValue() {
			if (value instanceof VlogBitVector) {
				if (value.is4State()) {
					int size = value.getSize();
					EnumMap<MaskType, BigInteger> masks = VlogBitVector.createMaskOfType(MaskType.X, size);
					return of(VlogBitVector.copy((VlogBitVector)value, value.bigIntegerValue(), masks));
				} else if (value.isString()) {
					return of(value.getDefaultValue(false));
				} else {
					return of(VlogBitVector.copy((VlogBitVector)value, BigInteger.ZERO));
				}
			} else if (value instanceof VlogAbstractRealNumber) {
				return of(value.getDefaultValue(false));
			} else {
				return IELParamValue.NULL_VALUE;
			}
		}

		@Override
		public IELParamValue doUpdate(IHidOperator parentOperator, IELParamValue rightValue, int updateEvaluator, AtomicBoolean isModified, IHidEvaluator evaluator, IHidObject leftOp, IHidEvaluationGuardian guardian) {
			// A holder that delegates to a tristate net, directly or through one more original,
			// sends the write to that net, so driver resolution applies. Other holders use the
			// interface default update.
			if (original != null && original.getOriginal() instanceof ParamValueNumber_Tristate) {
				return original.getOriginal().doUpdate(parentOperator, rightValue, updateEvaluator, isModified, evaluator, leftOp, guardian);
			} else if (original instanceof ParamValueNumber_Tristate) {
				return original.doUpdate(parentOperator, rightValue, updateEvaluator, isModified, evaluator, leftOp, guardian);
			} else {
				return IELParamValue.super.doUpdate(parentOperator, rightValue, updateEvaluator, isModified, evaluator, leftOp, guardian);
			}
		}

		@Override
		public int hashCode() {
			return value.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof ParamValueNumber)) {
				return false;
			}
			ParamValueNumber other = (ParamValueNumber)obj;
			return value.equals(other.value);
		}

		@Override
		public DVTNumber getDVTNumber() {
			return value;
		}

		public void setDVTNumber(DVTNumber value) {
			this.value = value;
		}

		@Override
		public ELParamValueScope getValue(IHid hid, IHidEvaluator hidEvaluator, BitVectorContext context, boolean isMethod, IHidEvaluationGuardian guardian) {
			if (isMethod && !value.isString()) {
				if (original != null) {
					return original.getValue(hid, hidEvaluator, context, true, guardian);
				} else {
					return ELParamValueScope.UNDEFINED_VALUE;
				}
			} else {
				return getValue(hid, context, guardian);
			}
		}

		@Override
		public IXIterator iterator(List<IHidObject> selects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			// A number of unknown size iterates through XUnknownSizeParamIterator with index 0.
			// Any other number uses XIterator over its first dimension.
			return value.hasUnknownSize() ? new XUnknownSizeParamIterator(selects, evaluator, guardian) : new XIterator(value, selects, evaluator,
				guardian);
		}

		@Override
		public void foreach(List<IHidObject> indexes, IHidEvaluator evaluator, IXLoopAction loopAction, IHidEvaluationGuardian guardian) {
			IHidObject indexHidObject = indexes.get(0);
			if (!HidUtils.isHid(indexHidObject)) {
				throw new UnknownHidObjectEvaluationException(indexHidObject);
			}
			if (!(value instanceof IDVTRangeSelectable)) {
				throw new UnknownHidObjectEvaluationException(indexHidObject);
			}
			int[] firstDimension = ((IDVTRangeSelectable)value).getFirstDimension();
			if (firstDimension == null) {
				throw new UnknownHidObjectEvaluationException(indexHidObject);
			}

			boolean increasing = firstDimension[0] < firstDimension[1];
			if (increasing) {
				for (int i = firstDimension[0]; i <= firstDimension[1]; i++) {
					executeLoopAction((Hid)indexHidObject, i, value, loopAction, indexes, evaluator, guardian);
				}
			} else {
				for (int i = firstDimension[0]; i >= firstDimension[1]; i--) {
					executeLoopAction((Hid)indexHidObject, i, value, loopAction, indexes, evaluator, guardian);
				}
			}
		}

		/**
		 * Sets the loop variable to i, then either runs the action or, with more index variables
		 * left, selects element i and iterates it with the remaining ones. An undefined element
		 * skips this index without running the action.
		 */
		private void executeLoopAction(Hid indexHid, int i, DVTNumber arrayNumber, IXLoopAction loopAction, List<IHidObject> hidObjectSelects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			VlogBitVector indexBitVector = VlogBitVector.createConstant(i);
			evaluator.updateValue(indexHid.getName(), null, ParamValueNumber.of(indexBitVector), false);
			if (hidObjectSelects.size() > 1) {
				XComputedSelect computedSelect = new XComputedSelect(null, ParamValueNumber.of(indexBitVector));
				DVTNumber select = ((IDVTRangeSelectable)arrayNumber).getRangeSelect(computedSelect, false, LanguageKind.VLOG);
				if (DVTNumber.isUndefined(select)) {
					return;
				}
				IELParamValue selectValue = ParamValueNumber.of(select);
				selectValue.foreach(hidObjectSelects.subList(1, hidObjectSelects.size()), evaluator, loopAction, guardian);
			} else {
				loopAction.execute();
			}
		}

		@Override
		public IELParamValue vlogEq(IELParamValue obj, BitVectorContext context) {
			DVTNumber left = this.getDVTNumber();
			if (DVTNumber.isUndefined(left)) {
				return IELParamValue.UNDEFINED_VALUE;
			}
			DVTNumber right = obj.getDVTNumber();
			if (DVTNumber.isUndefined(right)) {
				return IELParamValue.UNDEFINED_VALUE;
			}

			DVTNumber resultNumber = DVTNumber.vlogEq(left, right);
			IELParamValue result = ParamValueNumber.of(resultNumber);
			result = context != null ? context.transform(result) : result;
			return result;
		}

		@Override
		public IELParamValue vlogNeq(IELParamValue obj, BitVectorContext context) {
			DVTNumber left = this.getDVTNumber();
			if (DVTNumber.isUndefined(left)) {
				return IELParamValue.UNDEFINED_VALUE;
			}
			DVTNumber right = obj.getDVTNumber();
			if (DVTNumber.isUndefined(right)) {
				return IELParamValue.UNDEFINED_VALUE;
			}

			// vlogNeq is computed by inverting vlogEq. An ambiguous (x/z) result is returned as
			// is. The check is by identity: a result that is the BIT_ONE constant becomes
			// BIT_ZERO, and any other result becomes BIT_ONE.
			VlogBitVector temp = DVTNumber.vlogEq(left, right);
			DVTNumber resultNumber = temp.isAmbiguous()
				? temp
				: temp == VlogBitVector.BIT_ONE
					? VlogBitVector.BIT_ZERO
					: VlogBitVector.BIT_ONE;

			IELParamValue result = ParamValueNumber.of(resultNumber);
			result = context != null ? context.transform(result) : result;
			return result;
		}

		@Override
		public void setOriginal(IELParamValue original) {
			this.original = original;
		}

		@Override
		public IELParamValue getOriginal() {
			return original;
		}

		@Override
		public ELEnumTypeWrapper getEnumTypeWrapper() {
			if (original instanceof ParamValueNumber_Element_Enum) {
				return ((ParamValueNumber_Element_Enum)original).enumTypeWrapper;
			}
			return IELParamValue.super.getEnumTypeWrapper();
		}

		@Override
		public IRfNamedElement getElement() {
			if (original instanceof ParamValueNumber_Element) {
				return ((ParamValueNumber_Element)original).element;
			}
			return IELParamValue.super.getElement();
		}

		@Override
		public IRfNamedElement setElement(IRfNamedElement element) {
			// Writes the new element into original's field and returns the old one, so the change
			// is visible through every holder sharing that original.
			if (original instanceof ParamValueNumber_Element) {
				IRfNamedElement result = ((ParamValueNumber_Element)original).element;
				((ParamValueNumber_Element)original).element = element;
				return result;
			}
			return IELParamValue.super.setElement(element);
		}

		@Override
		public XSelectProxy getSelectProxy() {
			return selectProxy;
		}

		@Override
		public void setSelectProxy(XSelectProxy selectProxy) {
			this.selectProxy = selectProxy;
		}

		@Override
		public IELParamValue getValueBeforeSelect() {
			if (selectProxy != null) {
				return selectProxy.getValueBeforeSelect();
			}
			return IELParamValue.super.getValueBeforeSelect();
		}

		@Override
		public IELParamKeyValueCompact pack(String key) {
			return new ParamKeyValueNumberCompact(key, value);
		}

		@Override
		public ELParamValueScope getValue(IHid hid, BitVectorContext context, IHidEvaluationGuardian guardian) {
			if (value instanceof DVTUnpackedStruct) {
				// return the selected member
				DVTUnpackedStruct struct = (DVTUnpackedStruct)value;
				DVTNumber memberSelect = struct.getMemberSelect(hid, false);
				if (DVTNumber.isUndefined(memberSelect)) {
					return ELParamValueScope.UNDEFINED_VALUE;
				} else {
					return ELParamValueScope.of(ParamValueNumber.of(memberSelect), this);
				}
			} else if (value instanceof VlogBitVector) {
				VlogBitVector vlogBitVector = (VlogBitVector)value;
				if (!vlogBitVector.isStruct(true)) {
					return ELParamValueScope.UNDEFINED_VALUE;
				}
				Map<String, StructMemberContextInfo> memberInfo = vlogBitVector.getMemberInfoByName();
				if (memberInfo == null || !memberInfo.containsKey(hid.getName())) {
					return ELParamValueScope.UNDEFINED_VALUE;
				} else {
					StructMemberContextInfo memberContextInfo = memberInfo.get(hid.getName());
					int dimensionHigh = vlogBitVector.getLeft();
					int dimensionLow = vlogBitVector.getRight();
					if (dimensionHigh < dimensionLow) {
						return ELParamValueScope.UNDEFINED_VALUE;
					}
					int lh = dimensionHigh - memberContextInfo.startingIndex;
					// Example: vector [15:0], member startingIndex 4, size 8: lh = 15 - 4 = 11 and
					// rh = 15 - (4 + 8) + 1 = 4, so the member is [11:4].
					int rh = dimensionHigh - (memberContextInfo.startingIndex + memberContextInfo.context.getSize()) + 1;
					IELParamValue[] computedValues = new IELParamValue[2];
					computedValues[0] = ParamValueNumber.of(VlogBitVector.createConstant(lh));
					computedValues[1] = ParamValueNumber.of(VlogBitVector.createConstant(rh));
					XComputedSelect computedSelect = new XNamedComputedSelect(hid, computedValues);
					ArrayListContainer<XComputedSelect> newSelects = new ArrayListContainer<>(10);
					// The proxy keeps the struct as the value before the select, so updateValue on
					// the member reaches the struct through updateProxy.
					XSelectProxy selectProxy = createSelectProxy(this, memberContextInfo, computedSelect, newSelects, guardian);
					IRfNamedElement element = hid.getElement();
					// The select is evaluated in the language of the hid's element, and in VLOG
					// when it has none.
					IELParamValue selectedValue = XValueHolderFactory.createSelectProxyValue(selectProxy.getValueBeforeSelectRaw(), selectProxy, false, false, element != null ? element.getLanguageKind() : LanguageKind.VLOG);
					return
						ELParamValueScope.of(new PackedStructMember(
							memberContextInfo.context.transform(selectedValue),
							element,
							memberContextInfo.context,
							selectProxy),
							null
						);
				}
			} else {
				return ELParamValueScope.UNDEFINED_VALUE;
			}
		}

		/**
		 * Builds the proxy for a member select. If the value, or its original, already has a
		 * select proxy, the proxy chain is flattened: all earlier selects are collected down to
		 * the innermost unselected base, the new select is appended, and one proxy is built over
		 * that base. Otherwise the proxy has the single new select on the value itself.
		 */
		private static XSelectProxy createSelectProxy(IELParamValue value, StructMemberContextInfo memberContextInfo, XComputedSelect computedSelect, ArrayListContainer<XComputedSelect> newSelects, IHidEvaluationGuardian guardian) {
			IELParamValue original;
			if ((original = value.getOriginal()) != null && original.getSelectProxy() != null) {
				value = original;
			}
			XSelectProxy selectProxy;
			if (value.getSelectProxy() != null) {
				IELParamValue valueBeforeSelect = value;
				if (valueBeforeSelect != null && valueBeforeSelect.getSelectProxy() != null) {
					valueBeforeSelect = collectSelects(newSelects, valueBeforeSelect.getSelectProxy());
				}
				newSelects.add(computedSelect);
				selectProxy =
					new XSelectProxy(valueBeforeSelect, newSelects, memberContextInfo.context, guardian);
			} else {
				IELParamValue valueBeforeSelect = value;
				selectProxy =
					new XSelectProxy(valueBeforeSelect, computedSelect, memberContextInfo.context, guardian);
			}
			return selectProxy;
		}

		/**
		 * Recurses to the innermost proxy first, so its selects go into the list first, followed
		 * by those of each enclosing proxy. Returns the innermost value that has no select proxy.
		 */
		private static IELParamValue collectSelects(ArrayListContainer<XComputedSelect> selects, XSelectProxy selectProxy) {
			IELParamValue valueBeforeSelect = selectProxy.getValueBeforeSelect();
			if (valueBeforeSelect != null && valueBeforeSelect.getSelectProxy() != null) {
				valueBeforeSelect = collectSelects(selects, valueBeforeSelect.getSelectProxy());
			}
			for (XComputedSelect select : selectProxy.computedSelects) {
				selects.add(select);
			}

			return valueBeforeSelect;
		}

		@Override
		public boolean debuggerHasVariables(boolean isFirstStackFrame) {
			if (value instanceof VlogBitVector) {
				// first check if it's a struct (packed) and if it's a packed array
				VlogBitVector vlogBitVector = (VlogBitVector)value;
				if (!vlogBitVector.isStruct(true)) {
					// a packed array - element is of type IRfAssociatedTypeElement
					IRfNamedElement element = getElement();
					if (!(element instanceof IRfAssociatedTypeElement)) {
						return false;
					}

					// ignore if it has no packed dimension
					IDataType dataType = ((IRfAssociatedTypeElement)element).getDataType();
					if (dataType == null || !dataType.hasPackedDimension()) {
						return false;
					}

					int[] packed = value.getPacked();
					if (packed != null && packed.length > 2) {
						return true;
					}

				} else {
					// a struct (packed)
					Map<String, StructMemberContextInfo> memberInfo = vlogBitVector.getMemberInfoByName();
					if (memberInfo != null && !memberInfo.isEmpty()) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean isFirstStackFrame, boolean isBreakOnFirst) {
			// first check if it's a struct (packed) and if it's a packed array
			if (!(value instanceof VlogBitVector)) {
				return null;
			}

			VlogBitVector vlogBitVector = (VlogBitVector)this.value;
			if (!vlogBitVector.isStruct(true)) {
				// array
				return debuggerExtractPackedElements(vlogBitVector);
			} else {
				// check the packed dimension and the packed array size
				IRfNamedElement element = getElement();
				if (!(element instanceof IRfAssociatedTypeElement)) {
					return null;
				}
				IDataType dataType = ((IRfAssociatedTypeElement)element).getDataType();

				int[] packed = value.getPacked();
				if (dataType != null && dataType.hasPackedDimension() && packed != null &&
					packed.length > 2) {
					return debuggerExtractPackedElements(vlogBitVector);
				}

				// struct
				Map<String, StructMemberContextInfo> memberInfo = vlogBitVector.getMemberInfoByName();
				if (memberInfo != null && !memberInfo.isEmpty()) {
					return debuggerExtractStructMembers(isBreakOnFirst, memberInfo);
				}
			}
			return null;
		}

		private Map<DVTXVariableInfo, IELParamValue> debuggerExtractStructMembers(boolean isBreakOnFirst, Map<String, StructMemberContextInfo> memberInfo) {
			Map<DVTXVariableInfo, IELParamValue> result = new LinkedHashMap<>();
			for (Map.Entry<String, StructMemberContextInfo> entry : memberInfo.entrySet()) {
				String memberName = entry.getKey();
				IRfNamedElement member = entry.getValue().context.getOrigin();
				Hid hid = HidUtils.StandInHid.create(memberName, null, member, HidOccurrence.DUMMY_OCCURRENCE);
				ELParamValueScope value = getValue(hid, null, IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
				// Rewrapping with the member element lets the debugger show the member in its
				// declared type.
				IELParamValue actualValue = XUtils.getValue(value) == null ? null : ParamValueNumber.of(value.value.getDVTNumber(), member, null);
				result.put(new DVTXVariableInfo(memberName, DVTXVariableType.NO_TYPE), actualValue == null ? null : ParamValueNumber_Element.of(actualValue));
				if (isBreakOnFirst) {
					break;
				}
			}
			return result;
		}

		/**
		 * Splits the vector into equal slices, one for each index from packed[0] to packed[1] in
		 * either direction. The first index gets the slice at bit position 0 of getBitSelect.
		 * Example: 16 bits with packed [3:0] gives 4-bit items, where [3] takes getBitSelect(0, 4)
		 * and [0] takes getBitSelect(12, 4). Returns null when the element has no associated type,
		 * no packed dimension or no item type.
		 */
		private Map<DVTXVariableInfo, IELParamValue> debuggerExtractPackedElements(VlogBitVector vlogBitVector) {
			// Names are "[n]", so the comparator strips the brackets and orders entries by index
			// number.
			TreeMap<DVTXVariableInfo, IELParamValue> result = new TreeMap<>((o1, o2) -> {
				String varName1 =  o1.getVariableName();
				String varName2 =  o2.getVariableName();
				return Integer.parseInt(varName1.substring(1, varName1.length() - 1)) - Integer.parseInt(varName2.substring(1, varName2.length() - 1));
			});
			IRfNamedElement element = getElement();
			if (!(element instanceof IRfAssociatedTypeElement)) {
				return null;
			}

			int[] packed = value.getPacked();
			if (packed == null || packed.length == 0) {
				return null;
			}
			int dimensionHigh = packed[0];
			int dimensionLow = packed[1];
			int bitsCnt = vlogBitVector.getSize();
			int bitSelectStartPos = 0;
			IRfNamedElement arrayItemElement = null;
			// Item element lookup: a predefined field goes through its associated type, a list
			// type through its item field, and any other element through the associated type of
			// its associated type.
			if (element instanceof IRfFieldElement && element.isPredefined()) {
				arrayItemElement = ((IRfFieldElement)element).xGetAssociatedType(null);
				if (arrayItemElement instanceof IRfListType) {
					arrayItemElement = ((IRfListType)arrayItemElement).xGetItemField(null, ((IRfAssociatedTypeElement)arrayItemElement).getAssociatedType());
				} else {
					arrayItemElement = ((IRfAssociatedTypeElement)arrayItemElement).getAssociatedType();
				}
			} else if (element instanceof IRfListType) {
				arrayItemElement = ((IRfListType)element).xGetItemField(null, ((IRfAssociatedTypeElement)element).getAssociatedType());
			} else {
				arrayItemElement = ((IRfAssociatedTypeElement)element).getAssociatedType();
				if (!(arrayItemElement instanceof IRfAssociatedTypeElement)) {
					return null;
				}
				if (arrayItemElement instanceof IRfListType) {
					arrayItemElement = ((IRfListType)arrayItemElement).xGetItemField(null, ((IRfAssociatedTypeElement)arrayItemElement).getAssociatedType());
				} else {
					arrayItemElement = ((IRfAssociatedTypeElement)arrayItemElement).getAssociatedType();
				}
			}
			if (arrayItemElement == null) {
				return null;
			}
			if (dimensionHigh > dimensionLow) {
				int bitSelectSize = bitsCnt / (dimensionHigh - dimensionLow + 1);
				for (int i = dimensionHigh; i >= dimensionLow; i--) {
					result.put(
						new DVTXVariableInfo("[" + Integer.toString(i) + "]", DVTXVariableType.NO_TYPE),
						ParamValueNumber_Element.of(
							vlogBitVector.getBitSelect(bitSelectStartPos, bitSelectSize),
							arrayItemElement,
							null));

					bitSelectStartPos += bitSelectSize;
				}
				return result;
			}
			int bitSelectSize = bitsCnt / (dimensionLow - dimensionHigh + 1);
			for (int i = dimensionHigh; i <= dimensionLow; i++) {
				result.put(new DVTXVariableInfo("[" + Integer.toString(i) + "]", DVTXVariableType.NO_TYPE), ParamValueNumber_Element.of(vlogBitVector.getBitSelect(bitSelectStartPos, bitSelectSize), arrayItemElement, null));
				bitSelectStartPos += bitSelectSize;
			}
			return result;
		}

		@Override
		public IELParamValue setFromConfig(int offset, ParserPath parserPath) {
			return new ParamValueNumberFromConfig(value, offset, parserPath);
		}

		@Override
		public IELParamValue setFromDefparam(int offset, ParserPath parserPath, ElementPath defparamHierarchyPath) {
			return new ParamValueNumberFromDefparam(value, offset, parserPath, defparamHierarchyPath);
		}

		@Override
		public String toString() {
			// Decimal with the binary form in parentheses, for example "5 (101)" in shape.
			// Unpacked arrays are printed in decimal only.
			return value instanceof DVTUnpackedArray ? value.toString(10, false, false) : value.toString(10, false, false) + " (" + value.toString(2, false, false) + ")";
		}

		@Override
		public String toStringRadix(int radix) {
			return value.toString(radix, false, false);
		}

		@Override
		public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
			return value.toNiceString(context, radix, useCharLimit, useLowerCaseMaskType);
		}

		/**
		 * Dumps the struct's members in the form '{member_name:'hmember_value, member_name:'hmember_value, ...}.
		 * Only the first struct level is processed.
		 * @return  struct's members concatenation in the format: '{mem_name:'hmem_value, ...}
		 */
		public String toNiceStringStructs() {
			if (!(value instanceof VlogBitVector)) {
				return  "'{}";
			}
			Map<String, StructMemberContextInfo> memberList = ((VlogBitVector)value).getMemberInfoByName();
			if (memberList == null || memberList.isEmpty()) {
				return  "'{}";
			}
			Map<DVTXVariableInfo, IELParamValue> structMembers = debuggerExtractStructMembers(false, memberList);
			StringBuilder result = new StringBuilder("'{");
			for (IELParamValue member : structMembers.values()) {
				if (result.length() > 2) {
					result.append(", ");
				}
				if (!(member instanceof ParamValueNumber)) {
					continue;
				}
				result.append(member.getElement().getName()).append(":'h");
				XUtils.stripLeadingZeroes(result, ((ParamValueNumber)member).toStringRadix(16));
			}
			return result.append("}").toString();
		}

		@Override
		public ELManager getManager() {
			return null;
		}

		@Override
		public boolean updateValue(IELParamValue newResult, IHidEvaluationGuardian guardian) {
			if (newResult == null) {
				return false;
			}

			int uniqueId = value.getUniqueId();
			boolean isModified = original == null && selectProxy == null && !value.equals(newResult.getDVTNumber());
			value = newResult.getDVTNumber();
			// Keeps the identity watchers rely on: the new number carries the same unique id as
			// the one it replaces.
			if (uniqueId >= 0) {
				value = value.setUniqueId(uniqueId, true);
			}

			if (guardian == null) {
				return isModified;
			}

			if (original != null && guardian.isInterpreter()) {
				isModified |= original.updateValue(newResult, guardian);
			}
			// For a member or element holder, writes the new value into the containing value,
			// which may cascade further through that value's own proxy.
			isModified |= updateProxy(guardian.isOnlyIfArrayItemExists());
			if (isModified) {
				guardian.callbackValueChanged(this);
			}
			return isModified;
		}

		@Override
		public IELParamValue copy() {
			return of(this);
		}

		@Override
		public IELParamValue shallowCopy() {
			return of(this);
		}

		@Override
		public IELParamValue scalarCopy() {
			return of(this);
		}

		/**
		 * Sends this holder's value into the value its selects were applied to. Returns false when
		 * there is no proxy or no base value.
		 */
		private boolean updateProxy(boolean onlyIfArrayItemExists) {
			if (selectProxy == null) {
				return false;
			}
			IELParamValue valueBeforeSelect = selectProxy.getValueBeforeSelect();
			if (valueBeforeSelect == null) {
				return false;
			}
			return valueBeforeSelect.updateProxyValue(selectProxy, this, onlyIfArrayItemExists);
		}

		@Override
		public boolean updateProxyValue(XSelectProxy selectProxy, IELParamValue updateValue, boolean onlyIfArrayItemExists) {
			if (DVTNumber.isUndefined(updateValue.getDVTNumber())) {
				return false;
			}
			DVTNumber number = this.getDVTNumber();
			if (number instanceof IDVTRangeSelectable) {
				IDVTRangeSelectable rangeSelectable = (IDVTRangeSelectable)number;
				DVTNumber updatedSelects = rangeSelectable.updateSelects(updateValue.getDVTNumber(), selectProxy.computedSelects);
				return this.updateValue(ParamValueNumber.of(updatedSelects), selectProxy.guardian);
			}
			return false;
		}

		@Override
		public String getDebuggerTypeName(boolean isFormal) {
			return "N/A";
		}

		/**
		 * Idempotent conversion to a tristate holder. Tristates and interpreter value holders are
		 * returned unchanged. Any other value becomes a new tristate with the same number and
		 * element and no recorded drivers.
		 */
		public static IELParamValue tristate(IELParamValue existingValue) {
			if (existingValue instanceof ParamValueNumber_Tristate) {
				return existingValue;
			} else if (existingValue instanceof XValueHolder) {
				return existingValue;
			} else {
				return new ParamValueNumber_Tristate(existingValue.getDVTNumber(), existingValue.getElement());
			}
		}

		@Override
		public void xSystemCPackValue(IRfNamedElement typeElement, int options, MessagePacker buffer, boolean preSpecifyMaker) throws Exception {
			// Packing for DPI-C is done by the VLOG elaboration starter's packer manager, which
			// receives the target type, options and buffer.
			IXUVMElaborationStarter starter = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
			starter.getDPICPackerManager().packValue(this, typeElement, buffer, options, preSpecifyMaker);
		}
	}

	/**
	 * This simple IRfParamValue holds a type element and its default value
	 */
	public static class ParamValueType implements IELParamValue {
		/**
		 * The type element this parameter names.
		 */
		protected IRfNamedElement namedElement;
		/**
		 * Number returned by getDVTNumber. For non-VLOG elements it also takes part in equals and
		 * hashCode.
		 */
		protected DVTNumber defaultValue;

		/**
		 * Compact form of a type entry: key, type element and default number.
		 */
		private static class ParamKeyValueTypeCompact implements IELParamKeyValueCompact {
			protected final String cKey;
			protected final IRfNamedElement cNamedElement;
			protected final DVTNumber cValue;

			private ParamKeyValueTypeCompact(String cKey, DVTNumber cValue, IRfNamedElement cNamedElement) {
				this.cKey = cKey;
				this.cNamedElement = cNamedElement;
				this.cValue = cValue;
			}

			@Override
			public Object[] unpack() {
				return new Object[]{cKey, new ParamValueType(cNamedElement, cValue)};
			}

			@Override
			public String toString() {
				// Prints the element's name with its enclosing scope, falling back to the number
				// when there is no element.
				return cKey + "=" + (cNamedElement != null ? cNamedElement.getNameAndEnclosing() : cValue != null ? cValue.toString() : null);
			}

			@Override
			public int hashCode() {
				// Key and element only. cValue is not used by equals or hashCode.
				return Objects.hash(cKey, cNamedElement);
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

				ParamKeyValueTypeCompact other = (ParamKeyValueTypeCompact)obj;
				if (Objects.equals(cKey, other.cKey) &&
					Objects.equals(cNamedElement, other.cNamedElement)) {
					return true;
				}
				return false;
			}

			private final boolean equalsOnlyValue(Object obj) {
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				ParamKeyValueTypeCompact other = (ParamKeyValueTypeCompact)obj;
				if (Objects.equals(cKey, other.cKey) &&
					Objects.equals(cNamedElement, other.cNamedElement)) {
					return true;
				}
				return false;
			}

			@Override
			public boolean internalEquals(Object obj, boolean checkOnlyValue) {
				return checkOnlyValue ? equalsOnlyValue(obj) : equals(obj);
			}

		}

		/**
		 * Type parameter value that comes from a configuration
		 */
		public static class ParamValueTypeFromConfig extends ParamValueType {

			/**
			 * Offset and parser path of the configuration that supplied this type.
			 */
			private final int offset;
			private final ParserPath parserPath;

			private static class ParamKeyValueTypeCompactFromConfig extends ParamKeyValueTypeCompact {

				private final int cOffset;
				private final ParserPath cParserPath;

				private ParamKeyValueTypeCompactFromConfig(String key, DVTNumber value, IRfNamedElement namedElement, int offset, ParserPath parserPath) {
					super(key, value, namedElement);

					this.cOffset = offset;
					this.cParserPath = parserPath;
				}

				@Override
				public Object[] unpack() {
					// Rebuilds the config-tagged type value, keeping its location.
					return new Object[]{cKey, new ParamValueTypeFromConfig(cValue, cNamedElement, cOffset, cParserPath)};
				}

				@Override
				public String toString() {
					return super.toString() + "@" + cParserPath + ":" + cOffset;
				}

				@Override
				public int hashCode() {
					final int prime = 31;
					int result = super.hashCode();
					result = prime * result + cOffset + Objects.hash(cParserPath);
					return result;
				}

				@Override
				public boolean equals(Object obj) {
					if (this == obj) {
						return true;
					}
					if (!super.equals(obj)) {
						return false;
					}
					ParamKeyValueTypeCompactFromConfig other = (ParamKeyValueTypeCompactFromConfig)obj;
					if (cOffset == other.cOffset && Objects.equals(cParserPath, other.cParserPath)) {
						return true;
					}
					return false;
				}

			}

			public ParamValueTypeFromConfig(DVTNumber typeNumber, IRfNamedElement namedElement, int offset, ParserPath parserPath) {
				// The argument order differs from the base constructor: the number comes first
				// here and second in ParamValueType.
				super(namedElement, typeNumber);
				this.offset = offset;
				this.parserPath = parserPath;
			}

			public int getOffset() {
				return offset;
			}

			public ParserPath getParserPath() {
				return parserPath;
			}

			@Override
			public boolean isFromConfig() {
				return true;
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = super.hashCode();
				result = prime * result + offset + Objects.hash(parserPath);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (!super.equals(obj)) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				ParamValueTypeFromConfig other = (ParamValueTypeFromConfig)obj;
				if (offset == other.offset && Objects.equals(parserPath, other.parserPath)) {
					return true;
				}
				return false;
			}

			@Override
			public IELParamKeyValueCompact pack(String key) {
				// Packs the location along with the type, so unpack restores the config origin.
				return new ParamKeyValueTypeCompactFromConfig(key, defaultValue, namedElement, offset, parserPath);
			}

		}

		/**
		 * A null element gives the shared UNDEFINED_VALUE instead of a holder.
		 */
		public static IELParamValue of(IRfNamedElement namedElement, DVTNumber defaultValue) {
			if (namedElement == null) {
				return IELParamValue.UNDEFINED_VALUE;
			} else {
				return new ParamValueType(namedElement, defaultValue);
			}
		}

		protected ParamValueType(IRfNamedElement namedElement, DVTNumber defaultValue) {
			this.namedElement = namedElement;
			this.defaultValue = defaultValue;
		}

		@Override
		public IRfNamedElement getNamedElement() {
			return namedElement;
		}

		@Override
		public DVTNumber getDVTNumber() {
			return defaultValue;
		}

		@Override
		public int hashCode() {
			if (namedElement.getLanguageKind() == LanguageKind.VLOG) {
				return namedElement.hashCode();
			} else {
				return namedElement.hashCode() * 31 + Objects.hash(defaultValue);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ParamValueType)) {
				return false;
			}
			ParamValueType other = (ParamValueType)obj;
			// For non-VLOG elements, defaultValue is compared with equals and must not be null on
			// this side.
			if (Objects.equals(namedElement, other.namedElement) &&
				(this.namedElement.getLanguageKind() == LanguageKind.VLOG || this.defaultValue.equals(other.defaultValue))) {
				return true;
			}
			return false;
		}

		@Override
		public IELParamKeyValueCompact pack(String key) {
			// Packs key, default number and element.
			return new ParamKeyValueTypeCompact(key, defaultValue, namedElement);
		}

		@Override
		public IELParamValue setFromConfig(int offset, ParserPath parserPath) {
			// Returns a new config-tagged value. This one is not changed.
			return new ParamValueTypeFromConfig(defaultValue, namedElement, offset, parserPath);
		}

		@Override
		public String toString() {
			// Text is the element's qualified name with a character limit and default radix, not
			// the number.
			return toNiceString(null, -1, true, false);
		}

		@Override
		public String toStringRadix(int radix) {
			return toNiceString(null, radix, false, false);
		}

		@Override
		public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
			int qualifiedNameOptions = QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITHOUT_LIBRARY_PREFIX | QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS;
			if (radix != -1) {
				qualifiedNameOptions |= QualifiedNameOptions.USE_NUMBER_RADIX;
			}
			if (useCharLimit) {
				qualifiedNameOptions |= QualifiedNameOptions.USE_CHAR_LIMIT;
			}
			if (useLowerCaseMaskType) {
				qualifiedNameOptions |= QualifiedNameOptions.USE_LOWER_CASE_MASK;
			}
			return namedElement.getQualifiedName(qualifiedNameOptions);
		}

		@Override
		public ELManager getManager() {
			return null;
		}

		@Override
		public boolean updateValue(IELParamValue newResult, IHidEvaluationGuardian guardian) {
			return false;
		}

		@Override
		public IELParamValue copy() {
			return new ParamValueType(namedElement, defaultValue);
		}

		@Override
		public IELParamValue scalarCopy() {
			return new ParamValueType(namedElement, defaultValue);
		}

		@Override
		public IELParamValue shallowCopy() {
			return new ParamValueType(namedElement, defaultValue);
		}

		@Override
		public String getDebuggerTypeName(boolean isFormal) {
			// Like toNiceString, but with design paths as scope, for the debugger's type column.
			return namedElement.getQualifiedName(QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITHOUT_LIBRARY_PREFIX | QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS | QualifiedNameOptions.USE_DESIGN_PATHS_AS_SCOPE);
		}

	}

	/**
	 * This simple IRfParamValue holds a Hid object.
	 */
	public static class ParamValueExpression implements IELParamValue {
		/**
		 * The expression as a Hid tree, stored unevaluated.
		 */
		IHidObject expression;

		public static ParamValueExpression of(IHidObject expression) {
			return new ParamValueExpression(expression);
		}

		private ParamValueExpression(IHidObject expression) {
			this.expression = expression;
		}

		@Override
		public ELManager getManager() {
			return null;
		}

		@Override
		public boolean updateValue(IELParamValue newResult, IHidEvaluationGuardian guardian) {
			return false;
		}

		/**
		 * Copies share the same expression object.
		 */
		@Override
		public IELParamValue copy() {
			return of(expression);
		}

		@Override
		public IELParamValue scalarCopy() {
			return of(expression);
		}

		@Override
		public IELParamValue shallowCopy() {
			return of(expression);
		}

		@Override
		public String toString() {
			// Plain text of the expression for logs.
			return HidUtils.toString(expression, false, true);
		}

		@Override
		public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
			// Formatted text of the expression through HidUtils.toStringBuilder.
			return HidUtils.toStringBuilder(expression, true, true, false, true, true, false).toString();
		}

		@Override
		public String getDebuggerTypeName(boolean isFormal) {
			return "N/A";
		}

		@Override
		public boolean equals(Object obj) {
			// Equal when the expressions are equal, whatever else the holders contain.
			if (obj instanceof ParamValueExpression && expression.equals(((ParamValueExpression)obj).expression)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return expression.hashCode();
		}

	}

	/**
	 * Key of a defparam-like setting plus where it applies (hierarchy path) and where it was
	 * written (parser path).
	 */
	private static abstract class DefparamValueTuple
	{
		public final String key;
		public final ElementPath hierarchyPathLocation;
		public final ParserPath parserPathLocation;

		public DefparamValueTuple(String key, ElementPath hierarchyPathLocation, ParserPath parserPathLocation)
		{
			this.key = key;
			this.hierarchyPathLocation = hierarchyPathLocation;
			this.parserPathLocation = parserPathLocation;
		}
	}

	/**
	 * Build-config defparam, whose value is the raw text from the configuration and whose offset
	 * locates it in the parser path.
	 */
	public static final class BuildConfigParamKeyValueLocationTuple extends DefparamValueTuple
	{
		public final String value;
		public final int offset;

		public BuildConfigParamKeyValueLocationTuple(String key, String value, ElementPath hierarchyPathLocation, int offset, ParserPath parserPathLocation)
		{
			super(key, hierarchyPathLocation, parserPathLocation);
			this.value = value;
			this.offset = offset;
		}

		@Override
		public String toString() {
			// Example: "8 @top.u1", meaning value text, then target hierarchy path.
			return value + " @" + hierarchyPathLocation;
		}
	}

	/**
	 * Defparam given by an assignment expression, with the scope element where the assignment was
	 * found.
	 */
	public static final class ParamKeyValueLocationTuple extends DefparamValueTuple
	{
		public final IHidOperator assign;
		public final IRfNamedElement scopeLocation;

		public ParamKeyValueLocationTuple(String key, IHidOperator assign, ElementPath hierarchyPathLocation, IRfNamedElement scopeLocation, ParserPath parserPathLocation)
		{
			super(key, hierarchyPathLocation, parserPathLocation);
			this.assign = assign;
			this.scopeLocation = scopeLocation;
		}

		@Override
		public String toString() {
			// Prints the assignment expression and target hierarchy path.
			return assign + " @" + hierarchyPathLocation;
		}
	}

	/**
	 * Build-config defparams indexed twice, first by hierarchy path and then by parameter key. The
	 * case-insensitive index uses a lowercased copy of the path and a lowercased key, so lookups
	 * through getDefparams must pass keys in the matching case.
	 */
	public static class BuildConfigDefparams
	{
		private final Map<ElementPath, Map<String, BuildConfigParamKeyValueLocationTuple>> caseSensitivePaths = new HashMap<>();
		private final Map<ElementPath, Map<String, BuildConfigParamKeyValueLocationTuple>> caseInsensitivePaths = new HashMap<>();

		public Map<String, BuildConfigParamKeyValueLocationTuple> getDefparams(ElementPath path, boolean caseSensitive) {
			// Returns null when no defparam targets that path.
			if (caseSensitive) {
				return this.caseSensitivePaths.get(path);
			} else {
				return this.caseInsensitivePaths.get(path);
			}
		}

		/**
		 * Adds the tuple to both indexes. The return value is the earlier tuple from the
		 * lowercased index only. Example: "WIDTH" and then "width" on the same path keep two
		 * entries in the case-sensitive index, while the lowercased index keeps the second and
		 * returns the first.
		 */
		public BuildConfigParamKeyValueLocationTuple addDefparam(ElementPath key, BuildConfigParamKeyValueLocationTuple paramKeyValueLocationTuple) {
			var s = caseSensitivePaths.computeIfAbsent(key, k -> new HashMap<>());
			s.put(paramKeyValueLocationTuple.key, paramKeyValueLocationTuple);

			var i = caseInsensitivePaths.computeIfAbsent(key.copyLowerCase(), k -> new HashMap<>());
			return i.put(paramKeyValueLocationTuple.key.toLowerCase(), paramKeyValueLocationTuple);
		}

		public void clear() {
			// Empties both indexes together, so they stay consistent.
			caseSensitivePaths.clear();
			caseInsensitivePaths.clear();
		}
	}

	/**
	 * Wraps the given map without copying. Later changes made through either the map or this
	 * instance are visible through both.
	 */
	public static ELParamValues of(Map<String, IELParamValue> entries, boolean isCaseSensitive) {
		return new ELParamValues(entries, isCaseSensitive);
	}

	private ELParamValues(Map<String, IELParamValue> entries, boolean isCaseSensitive) {
		this.entries = entries;
		this.isCaseSensitive = isCaseSensitive;
	}

	@NotNull
	public static ELParamValues create(boolean isCaseSensitive) {
		// Empty map of the default implementation, for callers that do not know the size.
		return new ELParamValues(new OptimizedLinkedHashMap<>(), isCaseSensitive);
	}

	@NotNull
	public static ELParamValues create(int size, boolean isCaseSensitive) {
		// Below two entries a compact OptimizedLinkedHashMap is used. Otherwise a fastutil linked
		// open hash map is presized to size. Both keep insertion order, which internalEquals and
		// internalHashCode depend on.
		return new ELParamValues(size < 2 ? new OptimizedLinkedHashMap<>() : new Object2ObjectLinkedOpenHashMap<>(size), isCaseSensitive);
	}

	/**
	 * Puts the value; the key is lowercased if case insensitive and it contains no quote.
	 */
	public IELParamValue putDirectly(String key, IELParamValue value) {
		// Plain map put with the key case adjusted. Unlike put, existing shadow holders are
		// replaced instead of merged.
		return entries.put(adjustLetterCase(key), value);
	}

	private IELParamValue putNoCaseDirectly(String key, IELParamValue value) {
		// Stores the key exactly as given. Used by copy and unpack, where the keys are already in
		// their stored case.
		return entries.put(key, value);
	}

	/**
	 * Removes the value; the key is lowercased if case insensitive and it contains no quote.
	 */
	public IELParamValue removeDirectly(String key) {
		return entries.remove(adjustLetterCase(key));
	}

	/**
	 * Gets the value; the key is lowercased if case insensitive and it contains no quote.
	 */
	public IELParamValue getValueDirectly(String key) {
		return entries.get(adjustLetterCase(key));
	}

	/**
	 * Puts the value; the key is lowercased if case insensitive and it contains no quote.
	 */
	public IELParamValue putValueDirectly(String key, IELParamValue value) {
		return entries.put(adjustLetterCase(key), value);
	}

	public IELParamValue put(String key, IELParamValue value) {
		// Adjusts the key case, then applies the shadowing rules of putNoCase.
		return putNoCase(adjustLetterCase(key), value);
	}

	/**
	 * Merges with a value already under the key. A shadow holder receives the new value through
	 * setOrAdd, and the map is not changed. Method holders on either side replace the old value.
	 * When both values' elements have class enclosing scopes, the two are wrapped in one shadow
	 * holder, so fields of the same name from different classes coexist. The return value is the
	 * new value in the first two cases and the previous mapped value otherwise.
	 */
	private IELParamValue putNoCase(String key, IELParamValue value) {
		IELParamValue existing = entries.get(key);

		if (existing instanceof XValueHolder.XShadowHolder) {
			((XValueHolder.XShadowHolder)existing).setOrAdd(value);
			return value;
		} else if (existing != null) {
			if (existing instanceof XMethodValueHolder || value instanceof XMethodValueHolder) {
				entries.put(key, value);
				return value;
			}

			IRfNamedElement existingElement = existing.getElement();
			IRfNamedElement valueElement = value.getElement();
			if (existingElement != null && valueElement != null) {
				IRfNamedElement existingEnclosingScope = (IRfNamedElement)existingElement.getEnclosingScope();
				IRfNamedElement valueEnclosingScope = (IRfNamedElement)valueElement.getEnclosingScope();
				if (existingEnclosingScope != null && valueEnclosingScope != null &&
					existingEnclosingScope.xIsClass(true) && valueEnclosingScope.xIsClass(true)) {
					value = new XValueHolder.XShadowHolder(existing, value);
				}
			}
		}

		return entries.put(key, value);
	}

	public IELParamValue getValue(String key, IRfNamedElement element) {
		// Lookup that honours class scoping. A shadow holder picks the entry for element. For a
		// non-static candidate and a non-null element, the result is returned only for the same
		// element or the same origin class scope, and otherwise is null. Static candidates, or a
		// null element on either side, return the stored value.
		IELParamValue result = entries.get(adjustLetterCase(key));
		if (result == null) {
			return null;
		}

		if (result instanceof XValueHolder.XShadowHolder) {
			return ((XValueHolder.XShadowHolder)result).get(element);
		} else {
			IRfNamedElement candidate = result.getElement();
			if (candidate != null && element != null && !candidate.isObjectStatic()) {
				if (candidate == element) {
					return result;
				}
				// normal param value
				IRfClassElement classScope1 = XValueHolder.getOriginClassScope(element);
				IRfClassElement classScope2 = XValueHolder.getOriginClassScope(candidate);
				if (classScope1 == classScope2) {
					return result;
				} else {
					return null;
				}
			} else {
				return result;
			}
		}
	}

	public IELParamValue getValue(String key) {
		IELParamValue result = entries.get(adjustLetterCase(key));
		// A shadowed name needs an element to choose among its values, so this form refuses it
		// with an exception.
		if (result instanceof XValueHolder.XShadowHolder) {
			throw new UnsupportedOperationException();
		} else {
			return result;
		}
	}

	public boolean containsKey(String key) {
		// Checked first so a shared empty instance returns before any key work.
		if (entries.isEmpty()) {
			// empty may be static
			return false;
		}

		return entries.containsKey(adjustLetterCase(key));
	}

	public ELParamValues copy() {
		// New map of the same size and case sensitivity. Keys are copied as stored and values are
		// shared by reference, not deep-copied.
		ELParamValues copy = create(entries.size(), isCaseSensitive);
		Iterator<? extends Map.Entry<String, IELParamValue>> it = getEntriesIterator();
		while (it.hasNext()) {
			Map.Entry<String, IELParamValue> entry = it.next();
			copy.putNoCaseDirectly(entry.getKey(), entry.getValue());
		}
		return copy;
	}

	public void putAll(ELParamValues other) {
		// Copies raw entries: keys are not adjusted to this map's case, and shadow merging is not
		// applied.
		entries.putAll(other.entries);
	}

	/**
	 * Like putAll, but an existing key keeps its value. Keys are taken as stored in other.
	 */
	public void putAllIfAbsent(ELParamValues other) {
		if (other.entries == null || other.entries.isEmpty()) {
			return;
		}
		for (Map.Entry<String, IELParamValue> entry : other.entries.entrySet()) {
			entries.putIfAbsent(entry.getKey(), entry.getValue());
		}
	}

	public ELParamValuesHidEvaluator getHidEvaluator(@NotNull IRfNamedElement initialScope, ElementPath hierarchyPath, @NotNull ELManager manager) {
		// Creates an evaluator over these values, starting at initialScope under hierarchyPath.
		return new ELParamValuesHidEvaluator(initialScope, this, hierarchyPath, manager);
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public int size() {
		return entries.size();
	}

	public Map<String, IELParamValue> getEntries() {
		// The live map, not a copy. Changes through it bypass key case adjustment.
		return entries;
	}

	public Iterator<? extends Map.Entry<String, IELParamValue>> getEntriesIterator() {
		// fastutil maps are iterated through object2ObjectEntrySet, and other maps through
		// entrySet.
		return entries instanceof Object2ObjectMap ? ((Object2ObjectMap<String, IELParamValue>)entries).object2ObjectEntrySet().iterator() : entries.entrySet().iterator();
	}

	private String adjustLetterCase(String key) {
		// Example for a case-insensitive map: "WIDTH" becomes "width", while a key containing a
		// single quote keeps its case.
		return !isCaseSensitive && key.indexOf('\'') < 0 ? key.toLowerCase() : key;
	}

	/**
	 * Packs this to save memory. {@link #unpackWithKeyFilter(Object[], boolean, Predicate)} can be used to unpack.
	 */
	@NotNull
	public Object[] pack() {
		if (isEmpty()) {
			return EMPTY_STORED;
		}
		int i = 0;
		IELParamKeyValueCompact[] result = new IELParamKeyValueCompact[entries.size()];
		for (Map.Entry<String, IELParamValue> entry : entries.entrySet()) {
			String key = entry.getKey();
			if (key == null) {
				continue;
			}
			IELParamValue value = entry.getValue();
			if (value == null) {
				continue;
			}
			// Each value chooses its own compact form, so origin information such as config or
			// defparam locations is preserved when the value's pack keeps it.
			result[i++] = value.pack(key);
		}
		return result;
	}

	public boolean isCaseSensitive() {
		return isCaseSensitive;
	}

	/**
	 * Unpacks into a new map with the selected case sensitivity.
	 */
	@NotNull
	public static ELParamValues unpack(Object[] packed, boolean isCaseSensitive) {
		return unpackWithKeyFilter(packed, isCaseSensitive, null);
	}

	/**
	 * Rebuilds a map from pack output, keeping only keys that pass keyPredicate (all keys when it
	 * is null). A null array gives an empty map, and pairs that are null or not of length two are
	 * ignored. Keys are stored exactly as packed, without case adjustment.
	 */
	public static ELParamValues unpackWithKeyFilter(Object[] packed, boolean isCaseSensitive, Predicate<String> keyPredicate) {
		if (packed == null) {
			return create(isCaseSensitive);
		}
		// Presized to the packed length, so even filtered-out entries count toward the initial
		// capacity.
		ELParamValues result = create(packed.length, isCaseSensitive);
		for (Object object : packed) {
			Object[] pair = ((IELParamKeyValueCompact)object).unpack();
			if (pair == null || pair.length != 2) {
				// ignore
				continue;
			}
			String key = (String)pair[0];
			if (keyPredicate == null || keyPredicate.test(key)) {
				result.putNoCaseDirectly(key, (IELParamValue)pair[1]);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		boolean testMode = TestHelper.isTestMode();
		StringJoiner joiner = new StringJoiner(",");
		for (Map.Entry<String, IELParamValue> entry : entries.entrySet()) {
			if (!testMode && joiner.length() > 1000) {
				joiner.add("...");
				break;
			}
			IELParamValue value = entry.getValue();
			String stringValue = ELUtils.valueToString(value);
			joiner.add(entry.getKey() + " = " + stringValue);
		}

		return "(" + joiner.toString() + ")";
	}

	/**
	 * Like toString, with each value formatted by its own toNiceString using the given context,
	 * radix and options.
	 */
	public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		boolean testMode = TestHelper.isTestMode();
		StringJoiner joiner = new StringJoiner(",");
		for (Map.Entry<String, IELParamValue> entry : entries.entrySet()) {
			if (!testMode && joiner.length() > 1000) {
				joiner.add("...");
				break;
			}
			IELParamValue value = entry.getValue();
			String stringValue = value.toNiceString(context, radix, useCharLimit, useLowerCaseMaskType);
			joiner.add(entry.getKey() + " = " + stringValue);
		}

		return "(" + joiner.toString() + ")";
	}

	/** parameters string as will be used in documentation */
	public String toDocumentationString(boolean isVHDL) {
		if (isVHDL) {
			return entries.entrySet().stream().map(entry ->
				entry.getKey() + " => " + (entry.getValue() != null? entry.getValue().intValue() : "")
			).collect(Collectors.joining(", "));
		} else {
			return entries.entrySet().stream().map(entry ->
				"." + entry.getKey() + "(" + (entry.getValue() != null? entry.getValue().intValue() : "") + ")"
			).collect(Collectors.joining(", "));
		}
	}

	/**
	 * Walks entries in iteration order, so two maps with the same entries in a different insertion
	 * order can hash differently, in line with internalEquals.
	 */
	public int internalHashCode() {
		int result = 1;
		if (entries != null) {
			Iterator<? extends Map.Entry<String, IELParamValue>> it = getEntriesIterator();
			while (it.hasNext()) {
				Map.Entry<String, IELParamValue> entry = it.next();
				result = 31 * result + entry.getKey().hashCode() ^ entry.getValue().hashCode();
			}
		} else {
			result *= 31;
		}
		return result;
	}

	/**
	 * Compares case sensitivity, size and then entries pairwise in iteration order. The same keys
	 * and values inserted in a different order are not equal.
	 */
	public boolean internalEquals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ELParamValues other = (ELParamValues)obj;
		if (isCaseSensitive != other.isCaseSensitive) {
			return false;
		}
		if (this.entries == null) {
			if (other.entries == null) {
				return true;
			} else {
				return false;
			}
		} else if (other.entries == null) {
			return false;
		} else {
			if (entries.size() != other.entries.size()) {
				return false;
			}
			Iterator<? extends Map.Entry<String, IELParamValue>> thisIt = getEntriesIterator();
			Iterator<? extends Map.Entry<String, IELParamValue>> otherIt = other.getEntriesIterator();
			while (thisIt.hasNext() && otherIt.hasNext()) {
				Map.Entry<String, IELParamValue> thisNext = thisIt.next();
				Map.Entry<String, IELParamValue> otherNext = otherIt.next();
				if (!thisNext.getKey().equals(otherNext.getKey())) {
					return false;
				}
				// Value equality uses each value's own equals, so a plain number and a
				// ParamValueNumber_Element with the same bits count as equal.
				if (!thisNext.getValue().equals(otherNext.getValue())) {
					return false;
				}
			}
			return true;
		}
	}

}
