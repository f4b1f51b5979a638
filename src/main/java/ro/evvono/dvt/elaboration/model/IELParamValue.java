/*
 * Defines the value contract shared by elaboration and the interpreter: a parameter or compound
 * value backed by a DVTNumber. Most default queries (size, sign, unknown, struct, int/long values)
 * read through getDVTNumber, and shared sentinel instances stand for undefined, null, empty, void
 * and black-box results. Assignment goes through doUpdate. In interpreter mode it reshapes the
 * right value for net kinds and tristate selects, calls updateValue, then schedules waiters and
 * reports changes through the guardian; otherwise it writes the result back into the evaluator by
 * hierarchical name. multiDriverValue and testAmbigStrengths resolve two drivers bit by bit from
 * value, X/Z masks and drive strengths.
 */
package ro.evvono.dvt.elaboration.model;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.interpreter.IXIterator;
import ro.evvono.dvt.interpreter.IXLoopAction;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.interpreter.sim.XSimRegion.XRegionKind;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.NetType;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.IDVTMemberSelectable;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * An instance of this interface can hold a parameter value or a compound parameter value
 */
public interface IELParamValue extends IHidEvaluator {
	/**
	 * Shared sentinels. UndefinedXValue and its subclasses compare by identity, so each of these
	 * equals only itself and ignores updateValue.
	 */
	IELParamValue UNDEFINED_VALUE = new UndefinedXValue();
	IELParamValue NULL_VALUE = new NullXValue();
	IELParamValue EMPTY_VALUE = new EmptyXValue();
	IELParamValue IMPLICIT_RESULT = new VoidXValue();
	IELParamValue BLACK_BOX_VALUE = new BBoxValue();

	/**
	 * Values report themselves as interpreters by default. doUpdate asks the evaluator passed to
	 * it, not this value, to choose its branch.
	 */
	default boolean isInterpreter() {
		return true;
	}

	/**
	 * The default store is a no-op, so getOriginal stays null. multiDriverValue still calls
	 * setOriginal and setSelectProxy on its result; those calls only take effect where they are
	 * overridden.
	 */
	default void setOriginal(final IELParamValue original) {
		return;
	}

	default IELParamValue getOriginal() {
		return null;
	}

	default XSelectProxy getSelectProxy() {
		return null;
	}

	default void setSelectProxy(final XSelectProxy selectProxy) {
		return;
	}

	/**
	 * By default the value before any select is the value itself. doUpdate reports it to
	 * callbackValueChanged and, outside interpreter mode, stores it back under the identifier's
	 * name.
	 */
	default IELParamValue getValueBeforeSelect() {
		return this;
	}

	default boolean isNull() {
		return false;
	}

	/**
	 * A null number counts as not unknown. With the default getDVTNumber the answer comes from
	 * DVTNumber.UNDEFINED.
	 */
	default boolean isUnknown() {
		final DVTNumber dvtNumber = getDVTNumber();
		if (dvtNumber != null && dvtNumber.isUnknown()) {
			return true;
		}
		return false;
	}

	default boolean hasUnknownSize() {
		final DVTNumber dvtNumber = getDVTNumber();
		if (dvtNumber != null && dvtNumber.hasUnknownSize()) {
			return true;
		}
		return false;
	}

	default void setIsNull(final boolean isNull) {
		return;
	}

	/**
	 * The returned flag means the value changed. doUpdate ORs it into isModified, and
	 * UndefinedXValue always returns false without changing anything.
	 */
	boolean updateValue(final IELParamValue newValue, final IHidEvaluationGuardian guardian);

	/**
	 * For the sentinel classes, copy and shallowCopy return the same instance and scalarCopy
	 * returns null.
	 */
	IELParamValue copy();

	IELParamValue shallowCopy();

	IELParamValue scalarCopy();

	// ---------------------------------------------------------------------------------------------
	// Operators Helpers
	// ---------------------------------------------------------------------------------------------
	/**
	 * Case equivalence operator: ===
	 */
	default IELParamValue vlogEq(final IELParamValue obj, final BitVectorContext context) {
		// The default result UNDEFINED_VALUE marks the operator as not supported for this value.
		// NullXValue overrides both operators.
		return UNDEFINED_VALUE;
	}

	/**
	 * Case not equivalence operator: !==
	 */
	default IELParamValue vlogNeq(final IELParamValue obj, final BitVectorContext context) {
		return UNDEFINED_VALUE;
	}

	@Override
	default boolean isDVTNumber() {
		return true;
	}

	@Override
	default DVTNumber getDVTNumber() {
		return DVTNumber.UNDEFINED;
	}

	/**
	 * By default no proxy update happens and false is returned.
	 */
	default boolean updateProxyValue(final XSelectProxy selectProxy, final IELParamValue withValue,
			final boolean onlyIfArrayItemExists) {
		return false;
	}

	/**
	 * The default does nothing, so loopAction is never invoked for values that do not override
	 * this.
	 */
	default void foreach(final List<IHidObject> indexes, final IHidEvaluator evaluator,
			final IXLoopAction loopAction, final IHidEvaluationGuardian guardian) {

	}

	/**
	 * Throws UnsupportedOperationException for an undefined number; otherwise delegates to the
	 * number's own intValue.
	 */
	default int intValue() {
		final DVTNumber number = getDVTNumber();
		if (DVTNumber.isUndefined(number)) {
			throw new UnsupportedOperationException();
		}
		return number.intValue();
	}

	/**
	 * BigInteger.longValue keeps only the low 64 bits, so a wider value wraps silently instead of
	 * failing.
	 */
	default long longValue() {
		final DVTNumber number = getDVTNumber();
		if (DVTNumber.isUndefined(number)) {
			throw new UnsupportedOperationException();
		}
		return number.bigIntegerValue().longValue();
	}

	default BigInteger bigIntegerValue() {
		final DVTNumber number = getDVTNumber();
		if (DVTNumber.isUndefined(number)) {
			throw new UnsupportedOperationException();
		}
		return number.bigIntegerValue();
	}

	String toNiceString(final BitVectorContext ctx, final int radix, final boolean hideEnumName,
			final boolean useLowerCaseMaskType);

	/**
	 * The radix is ignored by default and plain toString is returned.
	 */
	default String toStringRadix(final int radix) {
		return toString();
	}

	default boolean isFromConfig() {
		return false;
	}

	/**
	 * pack, setFromConfig and setFromDefparam throw by default. UndefinedXValue overrides the
	 * latter two to return itself.
	 */
	default IELParamKeyValueCompact pack(final String key) {
		throw new UnsupportedOperationException();
	}

	default IELParamValue setFromConfig(final int configLineNum, final ParserPath configEntityPath) {
		throw new UnsupportedOperationException();
	}

	default IELParamValue setFromDefparam(final int defparamLineNum, final ParserPath defparamEntityPath,
			final ElementPath elementPath) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The input is returned as is when it is null, an XValueHolder, not a VlogBitVector, or a
	 * vector without masks. Otherwise a new ParamValueNumber is built from a vector copy whose
	 * masks were filtered through MaskType.NonDriveStrengthMasks.
	 */
	static IELParamValue clearStrengths(final IELParamValue value) {
		if (value == null || value instanceof XValueHolder) {
			return value;
		}
		final DVTNumber dvtNumber = value.getDVTNumber();
		if (!(dvtNumber instanceof VlogBitVector)) {
			return value;
		}
		final VlogBitVector resultVector = (VlogBitVector) dvtNumber;
		final EnumMap<MaskType, BigInteger> resultMasks = resultVector.getMasks();
		if (resultMasks == null) {
			return value;
		}
		final EnumMap<MaskType, BigInteger> newMasks = VlogBitVector.copyMasks(resultMasks,
				MaskType.NonDriveStrengthMasks);
		return ParamValueNumber.of(VlogBitVector.copy(resultVector, newMasks));
	}

	// Folds supply strengths into the corresponding strong strengths
	static IELParamValue reduceStrengths(final IELParamValue value) {
		if (value == null || value instanceof XValueHolder) {
			return value;
		}
		final DVTNumber dvtNumber = value.getDVTNumber();
		if (!(dvtNumber instanceof VlogBitVector)) {
			return value;
		}
		if (dvtNumber.getMasks() == null) {
			return value;
		}
		// The vector is copied first and newMasks is read from that copy, so the supply-to-strong
		// edits below go to the result. Example: supply0 0b0101 and strong0 0b0010 give strong0
		// 0b0111, and supply0 is removed.
		final IELParamValue result = ParamValueNumber.of(VlogBitVector.copy((VlogBitVector) dvtNumber));
		final EnumMap<MaskType, BigInteger> newMasks = result.getDVTNumber().getMasks();

		final BigInteger supply0Mask = newMasks.getOrDefault(MaskType.supply0, BigInteger.ZERO);
		// A supply mask that is zero or absent leaves both the supply and the strong entry
		// untouched.
		if (supply0Mask.signum() > 0) {
			final BigInteger strong0Mask = newMasks.getOrDefault(MaskType.strong0, BigInteger.ZERO);
			newMasks.put(MaskType.strong0, strong0Mask.or(supply0Mask));
			newMasks.remove(MaskType.supply0);
		}

		final BigInteger supply1Mask = newMasks.getOrDefault(MaskType.supply1, BigInteger.ZERO);
		if (supply1Mask.signum() > 0) {
			final BigInteger strong1Mask = newMasks.getOrDefault(MaskType.strong1, BigInteger.ZERO);
			newMasks.put(MaskType.strong1, strong1Mask.or(supply1Mask));
			newMasks.remove(MaskType.supply1);
		}

		return result;
	}

	/**
	 * Unlike the two helpers above, this has no null check, so value must be non-null. Only
	 * strong0 and strong1 are removed from a copy of the masks; all other masks are kept. doUpdate
	 * applies it to every right value in interpreter mode.
	 */
	static IELParamValue clearStrongStrengths(final IELParamValue value) {
		if (value instanceof XValueHolder) {
			return value;
		}
		final DVTNumber dvtNumber = value.getDVTNumber();
		if (!(dvtNumber instanceof VlogBitVector)) {
			return value;
		}
		final VlogBitVector resultVector = (VlogBitVector) dvtNumber;
		final EnumMap<MaskType, BigInteger> resultMasks = resultVector.getMasks();
		if (resultMasks == null) {
			return value;
		}
		final EnumMap<MaskType, BigInteger> newMasks = VlogBitVector.copyMasks(resultMasks);
		newMasks.remove(MaskType.strong0);
		newMasks.remove(MaskType.strong1);
		return ParamValueNumber.of(VlogBitVector.copy(resultVector, newMasks));
	}

	/**
	 * Applies rightValue to this value and returns this, except in the tristate-select path, which
	 * returns the result of the recursive update on the whole net. isModified is only ever ORed,
	 * so a caller can collect changes across several updates. An updateEvaluator above 1 becomes
	 * the last flag of evaluator.updateValue in the name-based write-back.
	 */
	default IELParamValue doUpdate(final IHidOperator parentOperator, IELParamValue rightValue,
			final int updateEvaluator, final AtomicBoolean isModified,
			final IHidEvaluator evaluator, final IHidObject leftOp, final IHidEvaluationGuardian guardian) {
		// Nothing is changed for an unsuccessful right value; the error goes to the guardian and
		// the current value stays.
		if (ELUtils.isUnsuccessfulEval(rightValue)) {
			guardian.logError("Fail to update to UNDEFINED value");
			return this;
		}

		final IRfNamedElement element = getElement();
		// In linter static analysis mode an equal value is applied directly. A differing one is
		// handed to guardValueUpdate. No scheduling or callbacks happen in this mode.
		if (guardian.isLinterStaticAnalysisMode()) {
			if (!equals(rightValue)) {
				guardian.guardValueUpdate(element, parentOperator, this, rightValue);
			} else {
				updateValue(rightValue, guardian);
			}
			return this;
		}

		if (evaluator.isInterpreter()) {
			final Hid hid = XUtils.getParentHid(leftOp);
			final boolean isDesignMemberElement = XUtils.isDesignMemberElement(hid);
			// Net-type strengths are added before clearStrongStrengths runs. The pull or supply
			// masks that handleTriWireValue sets therefore survive, because only strong0 and
			// strong1 are removed afterwards.
			if (isDesignMemberElement && rightValue instanceof ParamValueNumber) {
				rightValue = handleTriWireValue(hid, rightValue);
			}

			rightValue = clearStrongStrengths(rightValue);

			// Handle range selects
			IELParamValue original = XUtils.getOriginal(this, true);
			XSelectProxy selectProxy = getSelectProxy();
			// A packed struct member is written through its original's select proxy rather than
			// this value's own.
			if (original instanceof ParamValueNumber.PackedStructMember) {
				selectProxy = original.getSelectProxy();
			}

			if (selectProxy != null) {
				final IELParamValue valueBeforeSelect = selectProxy.getValueBeforeSelect();
				// A write through a select on a tristate net is turned into a full-width driver.
				// An all-Z vector of the net's width receives the right value only in the selected
				// bits, and that driver is then resolved against the whole net by updating the
				// value before the select.
				if (valueBeforeSelect instanceof ParamValueNumber.ParamValueNumber_Tristate) {
					IELParamValue rightOriginal = rightValue.getOriginal();
					if (rightOriginal instanceof ParamValueNumber.ParamValueNumber_Tristate) {
						// Variable in a net hierarchical path
						final ParamValueNumber.ParamValueNumber_Tristate tristate = (ParamValueNumber.ParamValueNumber_Tristate) rightOriginal;
						final IELParamValue newRightValue = tristate.getDriversValue(parentOperator);
						if (newRightValue != null) {
							rightValue = newRightValue;
						}
					}
					// valueBeforeSelect is cast to VlogBitVector here, so a tristate value must
					// hold one. valueUpdate keeps its width but starts with every bit in the Z
					// mask.
					final VlogBitVector number = (VlogBitVector) valueBeforeSelect.getDVTNumber();
					final IELParamValue valueUpdate = ParamValueNumber.of(VlogBitVector.copy(
							number, VlogBitVector.createMaskOfType(MaskType.Z, number.getSize())));
					final XSelectProxy selectProxyCopy = new XSelectProxy(
							valueUpdate,
							selectProxy.computedSelects,
							selectProxy.context,
							guardian);
					final IELParamValue selectValue = XValueHolderFactory.createSelectProxyValue(
							valueUpdate,
							selectProxyCopy,
							false,
							false,
							LanguageKind.VLOG);
					// Writing through the copied proxy places rightValue into the selected bits of
					// valueUpdate only, leaving the other bits Z.
					selectValue.updateValue(rightValue, guardian);

					return valueBeforeSelect.doUpdate(
							parentOperator,
							valueUpdate,
							updateEvaluator,
							isModified,
							evaluator,
							leftOp,
							guardian);
				}
			}

			final XValueHolderFactory factory = guardian.getFactory();
			// The unique id comes from the factory for the original value. Ids below zero get no
			// waiter scheduling.
			final int uniqueId = factory.getUniqueId(original, false);

			// With no parent operator and no id, the value is only updated: isModified is not
			// touched and no one is notified.
			if (parentOperator == null && uniqueId < 0) {
				updateValue(rightValue, guardian);
				return this;
			}

			// Tristate values wake their waiters in the Inactive region, all others in the Active
			// region. The choice is only used once the value has actually changed.
			final XSimRegion.XRegionKind forcedRegionKind = isTristate() ? XRegionKind.Inactive : XRegionKind.Active;

			// Untracked value outside a design member: update; the caller wakes up the class scope
			// waiters when the value changed
			if (!isDesignMemberElement && uniqueId < 0) {
				// updateValue sits left of the OR, so it always runs, even when isModified is
				// already true.
				isModified.set(updateValue(rightValue, guardian) || isModified.get());
				return this;
			}

			isModified.set(updateValue(rightValue, guardian) || isModified.get());
			// When nothing changed, no waiters are scheduled. Only a predefined element whose name
			// starts with "<out_" still reports its current whole value through
			// callbackValueChanged.
			if (!isModified.get()) {
				final boolean isClockingOutputDriver = element != null
						&& element.isPredefined()
						&& element.getName().startsWith("<out_");
				if (isClockingOutputDriver) {
					final IELParamValue currValue = getValueBeforeSelect();
					guardian.callbackValueChanged(
							uniqueId,
							parentOperator,
							evaluator,
							hid,
							XUtils.selects(selectProxy),
							null,
							currValue);
				}
				return this;
			}

			// A changed value wakes the waiters of uniqueId. callbackValueChanged then fires only
			// when there is a parent operator and the left hid is a design member.
			guardian.scheduleWaitingThreads(uniqueId, forcedRegionKind);
			if (parentOperator == null) {
				return this;
			}

			if (isDesignMemberElement) {
				final IELParamValue currValue = getValueBeforeSelect();
				guardian.callbackValueChanged(
						uniqueId,
						parentOperator,
						evaluator,
						hid,
						XUtils.selects(selectProxy),
						null,
						currValue);
			}

			return this;
		}

		// zValue is taken before updateValue and is the object later stored by name. The default
		// getValueBeforeSelect is this value, which updateValue has changed by then.
		final IELParamValue zValue = getValueBeforeSelect();
		final XSelectProxy selectProxy = getSelectProxy();
		Hid hid = null;
		updateValue(rightValue, guardian);
		// Only ACCESS and HID left operands are accepted. An ACCESS needs a select proxy and
		// continues with its parent hid in the HID case; every other kind throws.
		switch (leftOp.getHidKind()) {
		case ACCESS:
			if (selectProxy == null) {
				throw new UnknownHidObjectEvaluationException(leftOp);
			}
			hid = ((HidAccess) leftOp).getParentHid();
			// falls through to handle the parent hid
		case HID: {
			if (hid == null) {
				hid = (Hid) leftOp;
			}

			final HidAccess parentAccess = hid.getParentAccess();

			// With no parent access, or an access kind other than DOT_ACCESS or COLON_COLON_ACCESS, the value is stored
			// directly under the identifier's name.
			if (parentAccess == null || (parentAccess.getAccessKind() != IHidHolderConstants.COLON_COLON_ACCESS
					&& parentAccess.getAccessKind() != IHidHolderConstants.DOT_ACCESS)) {
				evaluator.updateValue(hid.getName(), null, zValue, updateEvaluator > 1);
				break;
			}

			// DOT_ACCESS is a member access. The ancestor is evaluated and its members are rebuilt
			// with the new value, then stored back under the ancestor's name.
			if (parentAccess != null && parentAccess.getAccessKind() == IHidHolderConstants.DOT_ACCESS) {
				final Hid ancestorHid = hid.getAncestorHid();
				// The ancestor is evaluated in a context built from a null argument and false. A
				// failed evaluation throws instead of writing anything.
				final IELParamValue result = XUtils.getValue(ELUtils.evaluate(
						ancestorHid,
						evaluator,
						BitVectorContext.of(null, false),
						guardian));
				if (ELUtils.isUnsuccessfulEval(result)) {
					throw new UnknownHidObjectEvaluationException(leftOp);
				}

				final List<HidNameAndSelects> hidNamesSelects = hid.getHidAccessList(evaluator, guardian);
				// The access list must be non-empty, since next() on an empty list throws
				// NoSuchElementException.
				final HidNameAndSelects first = hidNamesSelects.iterator().next();

				// With selects on the first entry, they are applied to the ancestor's number to
				// reach the selected element. The remaining entries update members inside that
				// element, and updateSelects puts the updated element back into the ancestor.
				if (first.selects != null) {
					DVTNumber rangeSelect = result.getDVTNumber();
					final ListContainer<XComputedSelect> selectsContainer = first.selects;
					for (final XComputedSelect select : selectsContainer) {
						// Every select must be computed and every intermediate number
						// range-selectable; otherwise the write is rejected with an exception.
						if (select == null || select.computedValues == null) {
							throw new UnknownHidObjectEvaluationException(leftOp);
						}
						if (!(rangeSelect instanceof IDVTRangeSelectable)) {
							throw new UnknownHidObjectEvaluationException(leftOp);
						}
						rangeSelect = ((IDVTRangeSelectable) rangeSelect).getRangeSelect(select, false, LanguageKind.VLOG);
					}
					if (!(rangeSelect instanceof IDVTMemberSelectable)) {
						throw new UnknownHidObjectEvaluationException(leftOp);
					}
					final DVTNumber updatedRangeSelect = ((IDVTMemberSelectable) rangeSelect)
							.updateMemberSelects(
							evaluator,
							rightValue.getDVTNumber(),
							hidNamesSelects.subList(1, hidNamesSelects.size()),
							guardian);
					evaluator.updateValue(
							ancestorHid.getName(),
							null,
							ParamValueNumber.of(((IDVTRangeSelectable) result.getDVTNumber())
									.updateSelects(
									updatedRangeSelect,
									selectsContainer)),
							updateEvaluator > 1);
					break;
				}

				// Without selects, the whole access list, first entry included, is applied as
				// member updates to the ancestor's number.
				if (!(result.getDVTNumber() instanceof IDVTMemberSelectable)) {
					throw new UnknownHidObjectEvaluationException(leftOp);
				}
				final DVTNumber updatedNumber = ((IDVTMemberSelectable) result.getDVTNumber()).updateMemberSelects(
						evaluator,
						rightValue.getDVTNumber(),
						hidNamesSelects,
						guardian);
				evaluator.updateValue(
						ancestorHid.getName(),
						null,
						ParamValueNumber.of(updatedNumber),
						updateEvaluator > 1);
				break;
			}
		}
		default:
			throw new UnknownHidObjectEvaluationException(leftOp);
		}

		return this;
	}

	/**
	 * doUpdate uses this flag to choose the simulation region for waiters.
	 */
	default boolean isTristate() {
		return false;
	}

	/**
	 * Array holders and nets that are not TRI_0, TRI_1, SUPPLY0 or SUPPLY1 keep rightValue as is.
	 * For those four kinds, the value is first resolved against a fixed driver of the net's own
	 * level, then the pull or supply mask for that level is set to the mask from getPowerOfTwoMask
	 * for the vector size.
	 */
	default IELParamValue handleTriWireValue(final Hid hid, final IELParamValue rightValue) {
		if (rightValue instanceof XArrayValueHolder) {
			return rightValue;
		}

		final NetType netType = XUtils.netType(hid);
		if (netType == NetType.TRI_0 || netType == NetType.TRI_1) {
			final IELParamValue multiDriverValue = multiDriverValue(netType, rightValue, netType);
			final VlogBitVector resultVector = (VlogBitVector) multiDriverValue.getDVTNumber();
			EnumMap<MaskType, BigInteger> newMasks = VlogBitVector.copyMasks(resultVector.getMasks(),
					MaskType.NonDriveStrengthMasks);
			// copyMasks can yield null when the vector had no masks, so a new map is created
			// before the pull mask is added.
			if (newMasks == null) {
				newMasks = new EnumMap<>(MaskType.class);
			}
			newMasks.put(netType == NetType.TRI_0 ? MaskType.pull0 : MaskType.pull1,
					VlogBitVector.getPowerOfTwoMask(resultVector.getSize()));
			return ParamValueNumber.of(VlogBitVector.copy(resultVector, newMasks));
		} else if (netType == NetType.SUPPLY0 || netType == NetType.SUPPLY1) {
			final IELParamValue multiDriverValue = multiDriverValue(netType, rightValue, netType);
			final VlogBitVector resultVector = (VlogBitVector) multiDriverValue.getDVTNumber();
			EnumMap<MaskType, BigInteger> newMasks = VlogBitVector.copyMasks(resultVector.getMasks(),
					MaskType.NonDriveStrengthMasks);
			// Same null guard as above, here before the supply mask is added.
			if (newMasks == null) {
				newMasks = new EnumMap<>(MaskType.class);
			}
			newMasks.put(netType == NetType.SUPPLY0 ? MaskType.supply0 : MaskType.supply1,
					VlogBitVector.getPowerOfTwoMask(resultVector.getSize()));
			return ParamValueNumber.of(VlogBitVector.copy(resultVector, newMasks));
		} else {
			return rightValue;
		}
	}

	/**
	 * Resolves this value (left) and rightValue as two drivers on one net, one bit at a time over
	 * the left width. triKind picks the resolution rule. Each strength array holds the strength
	 * for a 0 at index 0 and for a 1 at index 1. Holders, NONE, an undefined left side and
	 * non-VlogBitVector numbers take the early returns.
	 */
	default IELParamValue multiDriverValue(final NetType triKind,
			final IELParamValue rightValue,
			final NetType netType) {
		if (rightValue instanceof XValueHolder) {
			return rightValue;
		}

		if (triKind == NetType.NONE) {
			return clearStrengths(rightValue);
		}

		final DVTNumber leftNumber = getDVTNumber();
		if (DVTNumber.isUndefined(leftNumber)) {
			return rightValue;
		}

		final DVTNumber rightNumber = rightValue.getDVTNumber();
		final int size = leftNumber.getSize();

		if (!(leftNumber instanceof VlogBitVector) || !(rightNumber instanceof VlogBitVector)) {
			return rightValue;
		}

		final BigInteger leftMaskX = leftNumber.getMask(MaskType.X) == null ? BigInteger.ZERO : leftNumber.getMask(MaskType.X);
		final BigInteger leftMaskZ = leftNumber.getMask(MaskType.Z) == null ? BigInteger.ZERO : leftNumber.getMask(MaskType.Z);
		final BigInteger rightMaskX = rightNumber.getMask(MaskType.X) == null ? BigInteger.ZERO : rightNumber.getMask(MaskType.X);
		final BigInteger rightMaskZ = rightNumber.getMask(MaskType.Z) == null ? BigInteger.ZERO : rightNumber.getMask(MaskType.Z);
		final EnumMap<MaskType, BigInteger> resultStrengthMap = new EnumMap<>(MaskType.class);
		for (final MaskType type : MaskType.DriveStrengths) {
			resultStrengthMap.put(type, BigInteger.ZERO);
		}
		BigInteger resultMaskX = BigInteger.ZERO;
		BigInteger resultMaskZ = BigInteger.ZERO;
		BigInteger resultValue = BigInteger.ZERO;
		for (int i = 0; i < size; i++) {
			// With any non-null netType the left bits are ignored: the left side drives 1 only for
			// TRI_1 or SUPPLY1 (0 otherwise), never X or Z. It uses the pull pair for TRI_0 and
			// TRI_1 and the supply pair for every other kind.
			final boolean hasForcedLh = netType != null;
			final boolean leftBit = hasForcedLh ?
					(netType == NetType.TRI_1 || netType == NetType.SUPPLY1) :
					leftNumber.bigIntegerValue().testBit(i);
			final boolean rightBit = rightNumber.bigIntegerValue().testBit(i);

			final boolean leftXBit = hasForcedLh ? false : leftMaskX.testBit(i);
			final boolean rightXBit = rightMaskX.testBit(i);

			final boolean leftZBit = hasForcedLh ? false : leftMaskZ.testBit(i);
			final boolean rightZBit = rightMaskZ.testBit(i);
			final MaskType[] leftDriveStrengths = hasForcedLh ?
					netType == NetType.TRI_0 || netType == NetType.TRI_1 ?
							new MaskType[] { MaskType.pull0, MaskType.pull1 } :
							new MaskType[] { MaskType.supply0, MaskType.supply1 } :
					((VlogBitVector) leftNumber).getDriveStrengthsAtIndex(i);
			final MaskType[] rightDriveStrengths = ((VlogBitVector) rightNumber).getDriveStrengthsAtIndex(i);
			final MaskType leftStrForValue = leftBit ? leftDriveStrengths[1] : leftDriveStrengths[0];
			final MaskType rightStrForValue = rightBit ? rightDriveStrengths[1] : rightDriveStrengths[0];
			// WAND and WOR set only value and X/Z bits, so results from those rules carry no
			// strength masks.
			switch (triKind) {
			case WAND:
				// X wins unless the other side is 0. Example: left 0, right X matches no X
				// condition and no Z condition, and no 1 is set, so the bit resolves to 0.
				if ((leftXBit && rightXBit)
						|| (leftBit && rightXBit)
						|| (rightBit && leftXBit)
						|| (leftZBit && rightXBit)
						|| (rightZBit && leftXBit)) {
					resultMaskX = resultMaskX.setBit(i);
				} else if (leftZBit && rightZBit) {
					resultMaskZ = resultMaskZ.setBit(i);
				} else {
					// z0[strength doesn't matter] -> 0
					// z1[strength doesn't matter] -> 1
					if ((leftBit && rightBit)
							|| (leftBit && rightZBit)
							|| (leftZBit && rightBit)) {
						resultValue = resultValue.setBit(i);
					}
				}
				break;
			case WOR:
				// A set value bit is checked first, so 1 on either side beats X on the other. X
				// comes next; Z needs both sides Z; anything else stays 0.
				if (leftBit || rightBit) {
					resultValue = resultValue.setBit(i);
				} else {
					if ((leftXBit || rightXBit)) {
						resultMaskX = resultMaskX.setBit(i);
					} else {
						if (leftZBit && rightZBit) {
							resultMaskZ = resultMaskZ.setBit(i);
						}
					}
				}
				break;
			case TRI_0:
			case TRI_1:
			case SUPPLY0:
			case SUPPLY1:
			case WIRE: {
				// Both sides undriven: TRI_0 leaves 0, TRI_1 sets 1, and the other kinds keep Z.
				if (leftZBit && rightZBit) {
					if (triKind == NetType.TRI_0) {
						break;
					} else if (triKind == NetType.TRI_1) {
						resultValue = resultValue.setBit(i);
						break;
					} else {
						resultMaskZ = resultMaskZ.setBit(i);
						break;
					}
				} else if (leftXBit) {
					if (rightXBit) {
						// Both ambiguous and we choose the max for 0 and the max for 1
						final MaskType drive0Max = MaskType.driveStrongerThan(
								leftDriveStrengths[0],
								rightDriveStrengths[0]) ? leftDriveStrengths[0] : rightDriveStrengths[0];
						final MaskType drive1Max = MaskType.driveStrongerThan(
								leftDriveStrengths[1],
								rightDriveStrengths[1]) ? leftDriveStrengths[1] : rightDriveStrengths[1];
						MaskType.updateMaskBit(resultStrengthMap, drive0Max, i);
						MaskType.updateMaskBit(resultStrengthMap, drive1Max, i);
						resultMaskX = resultMaskX.setBit(i);
					} else {
						if (rightZBit) {
							MaskType.updateMaskBit(resultStrengthMap, leftDriveStrengths[0], i);
							MaskType.updateMaskBit(resultStrengthMap, leftDriveStrengths[1], i);
							resultMaskX = resultMaskX.setBit(i);
						} else {
							// Left is X and right drives a known bit. final0 takes the
							// lower-ordinal strength of the right strength and the ambiguous 0
							// strength. final1 takes the higher-ordinal one of the right strength
							// and the ambiguous 1 strength. testAmbigStrengths decides between X
							// and a clean value.
							final MaskType ambigStr0 = leftDriveStrengths[0];
							final MaskType ambigStr1 = leftDriveStrengths[1];
							final MaskType final0 = rightStrForValue.ordinal() <= ambigStr0.ordinal() ?
									rightStrForValue : ambigStr0;
							final MaskType final1 = rightStrForValue.ordinal() <= ambigStr1.ordinal() ?
									ambigStr1 : rightStrForValue;
							final byte[] test = testAmbigStrengths(rightBit, rightStrForValue, leftDriveStrengths);
							if (test[0] != test[1]) { // Ambiguous
								MaskType.updateMaskBit(resultStrengthMap, final0, i);
								MaskType.updateMaskBit(resultStrengthMap, final1, i);
								resultMaskX = resultMaskX.setBit(i);
							} else if (test[0] == 2) { // bit 0 has ambiguous value on an ambiguous drive strength
								MaskType.updateMaskBit(resultStrengthMap, final0, i);
								MaskType.updateMaskBit(resultStrengthMap, final1, i);
								resultMaskX = resultMaskX.setBit(i);
							} else if (test[0] == 1) {
								MaskType.updateMaskBit(resultStrengthMap, rightStrForValue, i);
								resultValue = resultValue.setBit(i);
							} else if (test[0] == 0) {
								MaskType.updateMaskBit(resultStrengthMap, rightStrForValue, i);
							}
						}
					}
				} else if (rightXBit) {
					if (leftXBit) {
						// Both ambiguous and we choose the max for 0 and the max for 1
						final MaskType drive0Max = MaskType.driveStrongerThan(
								leftDriveStrengths[0],
								rightDriveStrengths[0]) ? leftDriveStrengths[0] : rightDriveStrengths[0];
						final MaskType drive1Max = MaskType.driveStrongerThan(
								leftDriveStrengths[1],
								rightDriveStrengths[1]) ? leftDriveStrengths[1] : rightDriveStrengths[1];
						MaskType.updateMaskBit(resultStrengthMap, drive0Max, i);
						MaskType.updateMaskBit(resultStrengthMap, drive1Max, i);
						resultMaskX = resultMaskX.setBit(i);
					} else {
						if (leftZBit) {
							MaskType.updateMaskBit(resultStrengthMap, rightDriveStrengths[0], i);
							MaskType.updateMaskBit(resultStrengthMap, rightDriveStrengths[1], i);
							resultMaskX = resultMaskX.setBit(i);
						} else {
							final MaskType ambigStr0 = rightDriveStrengths[0];
							final MaskType ambigStr1 = rightDriveStrengths[1];
							final MaskType final0 = leftStrForValue.ordinal() <= ambigStr0.ordinal() ?
									leftStrForValue : ambigStr0;
							final MaskType final1 = leftStrForValue.ordinal() <= ambigStr1.ordinal() ?
									ambigStr1 : leftStrForValue;
							final byte[] test = testAmbigStrengths(leftBit, leftStrForValue, rightDriveStrengths);
							if (test[0] != test[1]) { // Ambiguous
								MaskType.updateMaskBit(resultStrengthMap, final0, i);
								MaskType.updateMaskBit(resultStrengthMap, final1, i);
								resultMaskX = resultMaskX.setBit(i);
							} else if (test[0] == 2) { // bit 0 has ambiguous value on an ambiguous drive strength
								MaskType.updateMaskBit(resultStrengthMap, final0, i);
								MaskType.updateMaskBit(resultStrengthMap, final1, i);
								resultMaskX = resultMaskX.setBit(i);
							} else if (test[0] == 1) {
								MaskType.updateMaskBit(resultStrengthMap, leftStrForValue, i);
								resultValue = resultValue.setBit(i);
							} else if (test[0] == 0) {
								MaskType.updateMaskBit(resultStrengthMap, leftStrForValue, i);
							}
						}

					}
					break;
				} else if ((leftZBit && rightBit)
						|| (rightZBit && leftBit)) {
					resultValue = resultValue.setBit(i);
					MaskType.updateMaskBit(resultStrengthMap, leftZBit ?
							rightStrForValue : leftStrForValue, i);
					break;
				} else if ((leftZBit && !rightBit)
						|| (rightZBit && !leftBit)) {
					MaskType.updateMaskBit(resultStrengthMap, leftZBit ?
							rightStrForValue : leftStrForValue, i);
					break;
				} else if (MaskType.equalDrive(leftStrForValue, rightStrForValue)) {
					// LRM "driver strengths, such as strong1 and strong0,
					// have substates for a physical 1, a physical 0, and an ambiguous X state"
					if (leftBit != rightBit) {
						MaskType.updateMaskBit(resultStrengthMap, leftStrForValue, i);
						MaskType.updateMaskBit(resultStrengthMap, rightStrForValue, i);
						resultMaskX = resultMaskX.setBit(i);
					} else {
						MaskType.updateMaskBit(resultStrengthMap, leftStrForValue, i);
						if (leftBit) {
							resultValue = resultValue.setBit(i);
						}
					}
				} else if (MaskType.driveStrongerThan(leftStrForValue, rightStrForValue)) {
					MaskType.updateMaskBit(resultStrengthMap, leftStrForValue, i);
					if (leftBit) {
						resultValue = resultValue.setBit(i);
					}
				} else if (!MaskType.driveStrongerThan(leftStrForValue, rightStrForValue)) {
					MaskType.updateMaskBit(resultStrengthMap, rightStrForValue, i);
					if (rightBit) {
						resultValue = resultValue.setBit(i);
					}
				}
				break;
			}
			default:
				break;
			}
		}

		// All-zero X or Z masks are dropped so the result has no empty entries. Strength entries
		// still holding the initial BigInteger.ZERO are also left out below.
		if (BigInteger.ZERO.equals(resultMaskX)) {
			resultMaskX = null;
		}
		if (BigInteger.ZERO.equals(resultMaskZ)) {
			resultMaskZ = null;
		}

		EnumMap<MaskType, BigInteger> resultMasks = null;
		if (resultMaskX != null || resultMaskZ != null) {
			resultMasks = new EnumMap<>(MaskType.class);
			if (resultMaskX != null) {
				resultMasks.put(MaskType.X, resultMaskX);
			}
			if (resultMaskZ != null) {
				resultMasks.put(MaskType.Z, resultMaskZ);
			}
		}
		for (final Map.Entry<MaskType, BigInteger> entry : resultStrengthMap.entrySet()) {
			final BigInteger mask = entry.getValue();
			if (mask != null && mask != BigInteger.ZERO) {
				if (resultMasks == null) {
					resultMasks = new EnumMap<>(MaskType.class);
				}
				resultMasks.put(entry.getKey(), mask);
			}
		}
		// The result keeps the left operand's width and vector kind, but takes the element, enum
		// type, original and select proxy of the right value, so later updates still target what
		// was assigned.
		final IELParamValue result = ParamValueNumber.of(VlogBitVector.copy(
				(VlogBitVector) leftNumber,
				resultValue,
				resultMasks), rightValue.getElement(), rightValue.getEnumTypeWrapper());
		result.setOriginal(rightValue.getOriginal());
		result.setSelectProxy(rightValue.getSelectProxy());
		return result;
	}

	/**
	 * Tests a known bit against an ambiguous pair of strengths. Index 0 is the outcome against the
	 * 0 strength and index 1 against the 1 strength: 0 or 1 is a resolved value, 2 an
	 * equal-strength conflict. Callers give X when the entries differ or both are 2, else the
	 * value in test[0]. Example: a driven 0 weaker than both gives test[0]=0 and test[1]=1, so X.
	 */
	static byte[] testAmbigStrengths(final boolean bitValue,
			final MaskType bitValueDriveStrength,
			final MaskType[] ambigDriveStrengths) {
		final byte[] test = new byte[2];
		// On equal strength, a driven 1 conflicts with the ambiguous 0 strength (2), while a
		// driven 0 simply resolves to 0.
		if (MaskType.equalDrive(ambigDriveStrengths[0], bitValueDriveStrength)) {
			test[0] = bitValue ? (byte) 2 : 0;
		} else if (MaskType.driveStrongerThan(ambigDriveStrengths[0], bitValueDriveStrength)) {
			test[0] = 0;
		} else {
			test[0] = bitValue ? (byte) 1 : 0;
		}
		// On equal strength, a driven 0 conflicts with the ambiguous 1 strength (2), while a
		// driven 1 resolves to 1.
		if (MaskType.equalDrive(ambigDriveStrengths[1], bitValueDriveStrength)) {
			test[1] = !bitValue ? (byte) 2 : 1;
		} else if (MaskType.driveStrongerThan(ambigDriveStrengths[1], bitValueDriveStrength)) {
			test[1] = 1;
		} else {
			test[1] = bitValue ? (byte) 1 : 0;
		}
		return test;
	}

	/**
	 * Builds a one-bit 0 and reshapes it through the context when one is given. getTrueInContext
	 * does the same with a one-bit 1.
	 */
	static IELParamValue getFalseInContext(final BitVectorContext context) {
		IELParamValue result = ParamValueNumber.of(VlogBitVector.BIT_ZERO);
		result = context != null ? context.transform(result) : result;
		return result;
	}

	static IELParamValue getTrueInContext(final BitVectorContext context) {
		IELParamValue result = ParamValueNumber.of(VlogBitVector.BIT_ONE);
		result = context != null ? context.transform(result) : result;
		return result;
	}

	/**
	 * Without a context the result is one bit. With a context it is context.getSize() bits, all
	 * set in the UNKNOWN or X mask, then transformed.
	 */
	static IELParamValue getAmbiguousInContext(final BitVectorContext context, final boolean isUnknown) {
		final MaskType ambiguousMaskType = isUnknown ? MaskType.UNKNOWN : MaskType.X;
		if (context == null) {
			return ParamValueNumber.of(VlogBitVector.all(ambiguousMaskType, 1));
		}
		return context.transform(ParamValueNumber.of(VlogBitVector.all(ambiguousMaskType, context.getSize())));
	}

	String getDebuggerTypeName(final boolean full);

	/**
	 * Values that do not override this offer no iterator and return null.
	 */
	default IXIterator iterator(final List<IHidObject> selects,
			final IHidEvaluator evaluator,
			final IHidEvaluationGuardian guardian) {
		return null;
	}

	/**
	 * The default value of a value is the shared NULL_VALUE sentinel.
	 */
	default IELParamValue getDefaultValue() {
		return NULL_VALUE;
	}

	/**
	 * Writes nothing to the packer by default; NullXValue writes a single int 0.
	 */
	default void xSystemCPackValue(final IRfNamedElement typeElement, final int options,
			final MessagePacker packer,
			final boolean preSpecifyMaker) throws Exception {
		// Do nothing
	}

	default boolean isAmbiguous() {
		final DVTNumber dvtNumber = getDVTNumber();
		if (dvtNumber != null && dvtNumber.isAmbiguous()) {
			return true;
		}
		return false;
	}

	default boolean isStruct(final boolean isStructOrUnion) {
		final DVTNumber dvtNumber = getDVTNumber();
		if (dvtNumber != null && dvtNumber.isStruct(isStructOrUnion)) {
			return true;
		}
		return false;
	}

	default boolean isUnion() {
		final DVTNumber dvtNumber = getDVTNumber();
		if (dvtNumber != null && dvtNumber.isUnion()) {
			return true;
		}
		return false;
	}

	default boolean isString() {
		final DVTNumber dvtNumber = getDVTNumber();
		return dvtNumber != null && dvtNumber.isString();
	}

	default boolean is4State() {
		final DVTNumber dvtNumber = getDVTNumber();
		return dvtNumber != null && dvtNumber.is4State();
	}

	default boolean isClass() {
		return false;
	}

	/**
	 * -1 marks an undefined number, which includes every value that keeps the default
	 * getDVTNumber.
	 */
	default int getSize() {
		final DVTNumber dvtNumber = getDVTNumber();
		return DVTNumber.isUndefined(dvtNumber) ? -1 : dvtNumber.getSize();
	}

	/**
	 * An undefined number counts as signed; otherwise the number's own sign flag decides.
	 */
	default boolean hasSign() {
		final DVTNumber dvtNumber = getDVTNumber();
		if (DVTNumber.isUndefined(dvtNumber)) {
			return true;
		} else if (!dvtNumber.hasSign()) {
			return false;
		}
		return true;
	}

	/**
	 * Base sentinel: identity equality and hash, updates rejected, copies returning the same
	 * instance and "N/A" as text. Configuration and defparam markers return this unchanged. The
	 * subclasses below only change the text or a flag.
	 */
	public static class UndefinedXValue implements IELParamValue {
		@Override
		public ELManager getManager() {
			return null;
		}

		@Override
		public boolean updateValue(final IELParamValue newResult, final IHidEvaluationGuardian guardian) {
			// Prevent updates
			return false;
		}

		@Override
		public IELParamValue copy() {
			return this;
		}

		@Override
		public IELParamValue shallowCopy() {
			return this;
		}

		@Override
		public IELParamValue scalarCopy() {
			// Unlike copy and shallowCopy, this returns null rather than the sentinel.
			return null;
		}

		@Override
		public String toNiceString(final BitVectorContext ctx, final int radix,
				final boolean hideEnumName, final boolean useLowerCaseMaskType) {
			return "N/A";
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(this);
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			return false;
		}

		@Override
		public String getDebuggerTypeName(boolean full) {
			return "N/A";
		}

		@Override
		public IELParamValue setFromConfig(final int configLineNum, final ParserPath configEntityPath) {
			return this;
		}

		@Override
		public IELParamValue setFromDefparam(final int defparamLineNum,
				final ParserPath defparamEntityPath,
				final ElementPath elementPath) {
			return this;
		}
	}

	public static class EmptyXValue extends UndefinedXValue {
		@Override
		public String toNiceString(final BitVectorContext ctx,
				final int radix,
				final boolean hideEnumName,
				final boolean useLowerCaseMaskType) {
			return "[empty]";
		}
	}

	public static class VoidXValue extends UndefinedXValue {
		@Override
		public String toNiceString(final BitVectorContext ctx,
				final int radix,
				final boolean hideEnumName,
				final boolean useLowerCaseMaskType) {
			return "[void]";
		}
	}

	/**
	 * The only sentinel that reports isNull. Its case-equality operators compare null-ness alone,
	 * so NULL_VALUE === NULL_VALUE yields 1.
	 */
	public static class NullXValue extends UndefinedXValue {
		@Override
		public boolean isNull() {
			return true;
		}

		@Override
		public String toNiceString(final BitVectorContext ctx, final int radix,
				final boolean hideEnumName, final boolean useLowerCaseMaskType) {
			return "[null]";
		}

		@Override
		public IELParamValue vlogEq(final IELParamValue obj, final BitVectorContext context) {
			// A one-bit 1 or 0, reshaped through the context when one is given, like
			// getTrueInContext and getFalseInContext.
			IELParamValue result = obj.isNull() ? ParamValueNumber.of(VlogBitVector.BIT_ONE)
					: ParamValueNumber.of(VlogBitVector.BIT_ZERO);
			result = context != null ? context.transform(result) : result;
			return result;
		}

		@Override
		public IELParamValue vlogNeq(final IELParamValue obj, final BitVectorContext context) {
			IELParamValue result = !obj.isNull() ? ParamValueNumber.of(VlogBitVector.BIT_ONE)
					: ParamValueNumber.of(VlogBitVector.BIT_ZERO);
			result = context != null ? context.transform(result) : result;
			return result;
		}

		@Override
		public void xSystemCPackValue(final IRfNamedElement typeElement, final int options,
				final MessagePacker packer,
				final boolean preSpecifyMaker) throws Exception {
			packer.packInt(0);
		}
	}

	/**
	 * Carries no message or cause; only the type signals the condition.
	 */
	public static class BBoxEvaluationException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Behaves like UndefinedXValue but reports isBBox as true and prints as a black box.
	 */
	public static class BBoxValue extends IELParamValue.UndefinedXValue {
		@Override
		public String toNiceString(final BitVectorContext ctx,
				final int radix,
				final boolean hideEnumName,
				final boolean useLowerCaseMaskType) {
			return "[black-box]";
		}

		@Override
		public boolean isBBox() {
			return true;
		}
	}
}
