/*
 * Models an operator node in a hid expression tree: one left-hand operand, a list of right-hand
 * operands, an operator kind, a numeric operator type and an occurrence holding qualifiers. Most
 * classification predicates default to false, and implementors override the ones that apply; the
 * rest compare getOperatorType with an OperatorType id or test an occurrence qualifier. For event
 * controls, xEventControls yields XEventControl entries, and each entry gathers the hids its
 * expression reads when it is built. XEventControlValue snapshots an evaluated control value, and
 * xGetCanonicEventControlKey evaluates the controls into one sorted, order-independent key string.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

public interface IHidOperator extends IHidObject, IHidOperatorConstants, IHidOccurrenceHolder {

	/**
	 * Edge or change kinds attached to each XEventControl and XEventControlValue; the kind's name
	 * also becomes the prefix of each entry in the canonic event control key.
	 */
	public static enum XEventControlKind {
		POSEDGE, NEGEDGE, EDGE, CHANGE
	}

	/**
	 * Delegates with unique set to true; whatever the two-argument form returns is passed back
	 * unchanged.
	 */
	default boolean addLHValue(IHidObject lhobject) {
		return addLHValue(lhobject, true);
	}

	/**
	 * Same delegation as addLHValue: the right-hand value is added with unique set to true.
	 */
	default boolean addRHValue(IHidObject value) {
		return addRHValue(value, true);
	}

	boolean addLHValue(IHidObject lhobject, boolean unique);

	boolean addRHValue(IHidObject value, boolean unique);

	IHidObject getLHValue();

	ListContainer<IHidObject> getRHValues();

	/**
	 * A null container and an empty container both count as having no right-hand values.
	 */
	default boolean hasRHValues() {
		ListContainer<IHidObject> rhValues = getRHValues();
		if (rhValues != null && !rhValues.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null both when the container is null and when it is empty, so a caller can't tell
	 * those two cases apart from the result.
	 */
	default IHidObject getFirstRHValue() {
		ListContainer<IHidObject> rhValues = getRHValues();
		return (rhValues != null && !rhValues.isEmpty()) ? rhValues.get(0) : null;
	}

	@Override
	public void deepClean();

	OperatorKind getOperatorKind();

	int getOperatorType();

	String getOperatorText();

	Set<IHid> getLHHids(Set<HidFlatteningOption> options);

	public Set<IHid> getRHHids(Set<HidFlatteningOption> options);

	boolean hasOccurrence(HidOperatorQualifier qual);

	@Override
	@NotNull
	HidOperatorOccurrence getOccurrence();

	default ISDataAbstract getOperatorResolvedType() {
		return null;
	}

	default Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> getSpecifiedArgumentValues() {
		return null;
	}

	boolean isOperatorResolved();

	boolean isComplete();

	LanguageKind getLanguageKind();

	/**
	 * xGetCanonicEventControlKey relies on this test to format a select as "[start : end]" instead
	 * of a single index; it reads the start from lhValue and the end from the first right-hand
	 * value.
	 */
	default boolean isRangeOrPartSelect() {
		return false;
	}

	default boolean isAssociation() {
		if (OperatorType.ASSOCIATION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isEventControlOR() {
		if (OperatorType.EVENT_CONTROL_OR.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isAssignment() {
		return false;
	}

	default boolean isImply() {
		return false;
	}

	default boolean isNBAssignment() {
		return false;
	}

	default boolean isInequality() {
		return false;
	}

	default boolean isEqualityOrInequality() {
		return false;
	}

	default boolean isEquality() {
		if (OperatorType.QUA_EQUALITY.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isMinus() {
		return false;
	}

	default boolean isPlus() {
		return false;
	}

	default boolean isArithmetic() {
		return false;
	}

	default boolean isLogical() {
		return false;
	}

	default boolean isLogicalNot() {
		return false;
	}

	default boolean isLogicalShift() {
		return false;
	}

	default boolean isColon() {
		return false;
	}

	default boolean isIfCondition() {
		if (OperatorType.IF_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isCaseCondition() {
		if (OperatorType.CASE_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isCaseItemCondition() {
		if (OperatorType.CASE_ITEM_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isForCondition() {
		if (OperatorType.FOR_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isIfElseStatement() {
		if (OperatorType.IF_ELSE_STATEMENT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isForeachStatement() {
		if (OperatorType.FOREACH_LOOP_STATEMENT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * True when any of the if, for, case, repeat, while or case item condition tests holds; each
	 * of those compares getOperatorType with a single OperatorType id.
	 */
	default boolean isActionBlockCondition() {
		if (!isIfCondition() &&
				!isForCondition() &&
				!isCaseCondition() &&
				!isRepeatCondition() &&
				!isWhileCondition() &&
				!isCaseItemCondition()) {
			return false;
		}
		return true;
	}

	default boolean isAssertStatement() {
		if (OperatorType.ASSERT_STATEMENT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isReturnStatement() {
		return false;
	}

	default boolean isSeqBlockStatement() {
		if (OperatorType.SEQ_BLOCK_STATEMENT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isWaitEventControl() {
		return false;
	}

	default boolean isWaitStatement() {
		return false;
	}

	/**
	 * Decided by a qualifier on the occurrence rather than by the operator type, so it can be true
	 * for any operator type that carries that qualifier.
	 */
	default boolean isForce() {
		return hasOccurrence(HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
	}

	default boolean isRelease() {
		return false;
	}

	default boolean isDeposit() {
		return false;
	}

	default boolean isExprOrBitSelect() {
		return false;
	}

	default boolean isAnyEdgeEvent() {
		return false;
	}

	default boolean isTickCast() {
		return false;
	}

	default boolean isInside() {
		return false;
	}

	default boolean isConditionalTernary() {
		return false;
	}

	default boolean isPlusIndexPartSelect() {
		return false;
	}

	default boolean isMinusIndexPartSelect() {
		return false;
	}

	default boolean isSequenceExprCycleDelayRange() {
		if (OperatorType.SEQ_EXPR_CYCLE_DELAY_RANGE.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isSequenceExprAbbrev() {
		if (OperatorType.SEQ_EXPR_ABBREV.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isSequenceRepetition() {
		if (OperatorType.SEQ_REPETITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isTransRepetition() {
		if (OperatorType.TRANS_REPETITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isTransItemRepetition() {
		if (OperatorType.TRANS_ITEM_REPETITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * With primitiveStructs true, a non-standard assignment pattern also counts as a
	 * concatenation; with false, only the CONCATENATION type does. For example, a
	 * NON_STANDARD_ASSIGNMENT_PATTERN operator gives true for true and false for false.
	 */
	public default boolean isVLOGConcatenation(boolean primitiveStructs) {
		if (primitiveStructs && isNonStandardAssignmentPattern()) {
			return true;
		}
		if (OperatorType.CONCATENATION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Either stream direction, greater-than or less-than, makes this true.
	 */
	default boolean isStreamConcatenation() {
		if ((OperatorType.STREAM_CONCATENATION_GT.id != getOperatorType()) &&
				(OperatorType.STREAM_CONCATENATION_LT.id != getOperatorType())) {
			return false;
		}
		return true;
	}

	default boolean isInsideSet() {
		if (OperatorType.INSIDE_SET.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isDistSet() {
		if (OperatorType.DIST_SET.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isAssignmentPattern() {
		if (OperatorType.ASSIGNMENT_PATTERN.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isNonStandardAssignmentPattern() {
		if (OperatorType.NON_STANDARD_ASSIGNMENT_PATTERN.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isForeachCondition() {
		if (OperatorType.FOREACH_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isWhileCondition() {
		if (OperatorType.WHILE_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isRepeatCondition() {
		if (OperatorType.REPEAT_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isForStep() {
		if (OperatorType.FOR_STEP.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isForInit() {
		if (OperatorType.FOR_INIT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Passes true to isVLOGConcatenation, so non-standard assignment patterns are counted here
	 * together with concatenations, stream concatenations and standard assignment patterns.
	 */
	default boolean isConcatOrAssignPatternOperator() {
		if (!isVLOGConcatenation(true) &&
				!isStreamConcatenation() &&
				!isAssignmentPattern()) {
			return false;
		}
		return true;
	}

	default boolean isIffExpression() {
		return false;
	}

	default boolean isWithCoverpointBinsExpression() {
		return false;
	}

	default boolean isCovergroupRangeList() {
		return false;
	}

	default boolean isTransList() {
		return false;
	}

	default boolean isIllegalBins() {
		return false;
	}

	default boolean isBins() {
		return false;
	}

	default boolean isBinsof() {
		return false;
	}

	default boolean isIntersect() {
		return false;
	}

	default boolean isIgnoreBins() {
		return false;
	}

	default boolean isBinAssignment() {
		return false;
	}

	default boolean isCoverageOptionAssignment() {
		return false;
	}

	default boolean isCoverpointExpression() {
		return false;
	}

	default boolean isBreakStatement() {
		return false;
	}

	default boolean isContinueStatement() {
		return false;
	}

	default boolean isLetBody() {
		if (OperatorType.LET_BODY.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isVoidCast() {
		return false;
	}

	default boolean isVlogDelayControlStatement() {
		return false;
	}

	default boolean isDriveStrength() {
		return false;
	}

	default boolean isDeassign() {
		return false;
	}

	/**
	 * Requires isDisableStatement, which defaults to false, and a left-hand value that is an
	 * IHidImplicit marked as disable fork. The instanceof test also turns a null left-hand value
	 * into false.
	 */
	default boolean isVlogDisableForkStatement() {
		if (!isDisableStatement()) {
			return false;
		}
		IHidObject lht = getLHValue();
		if (lht instanceof IHidImplicit && ((IHidImplicit) lht).isDisableFork()) {
			return true;
		}
		return false;

	}

	default boolean isDisableStatement() {
		return false;
	}

	default boolean isSoftConstraint() {
		return false;
	}

	default boolean isConstraintSeqBlock() {
		return false;
	}

	default boolean isIncrementOrDecrement() {
		return false;
	}

	default boolean isIncrement() {
		return false;
	}

	default boolean isDecrement() {
		return false;
	}

	default boolean isBitwise() {
		return false;
	}

	default boolean isReduction() {
		return false;
	}

	default boolean isRelational() {
		return false;
	}

	default boolean isPlusEqual() {
		return false;
	}

	default boolean isMinusEqual() {
		return false;
	}

	default boolean isVlogEventControl() {
		return false;
	}

	default boolean isVlogEventTrigger() {
		return false;
	}

	default boolean isArithmeticShift() {
		return false;
	}

	default boolean isWithClause() {
		return false;
	}

	default boolean isWith() {
		return false;
	}

	default boolean isLogicalAnd() {
		return false;
	}

	default boolean isLogicalOr() {
		return false;
	}

	default boolean isWithClauseConstraint() {
		return false;
	}

	default boolean isPound() {
		return false;
	}

	default boolean isPoundPound() {
		return false;
	}

	default boolean isRepeat() {
		return false;
	}

	default boolean isMinTypMax() {
		return false;
	}

	default boolean isTypeReference() {
		return false;
	}

	default boolean isComma() {
		return false;
	}

	default boolean isCycleDelay() {
		return false;
	}

	default boolean isCycleDelayRange() {
		return false;
	}

	default boolean isPropertyNot() {
		return false;
	}

	default boolean isAssertBinary() {
		return false;
	}

	/** |-> */
	default boolean isOverlappingImplication() {
		return false;
	}

	/** |=> */
	default boolean isNonOverlappingImplication() {
		return false;
	}

	default boolean isAssertSequential() {
		return false;
	}

	default boolean isAssertDisableIff() {
		return false;
	}

	default boolean isAssertImplication() {
		// Both implication tests default to false, so this is only true when an implementor
		// overrides one of them.
		if ((isAssertOverlappingImplication() || isAssertNonOverlappingImplication())) {
			return true;
		}
		return false;
	}

	default boolean isAssertOverlappingImplication() {
		return false;
	}

	default boolean isAssertNonOverlappingImplication() {
		return false;
	}

	default boolean isSignalAssignment() {
		return false;
	}

	default boolean isLiteralRange() {
		return false;
	}

	default boolean isAggregate() {
		// Both conditions must hold: a variadic operator without the IS_AGGREGATE qualifier, or a
		// qualified operator of another kind, gives false.
		if ((OperatorKind.VARIADIC_OPERATOR == getOperatorKind()) && hasOccurrence(HidOperatorQualifier.IS_AGGREGATE)) {
			return true;
		}
		return false;
	}

	default boolean isSelectList() {
		if (OperatorType.SELECT_LIST.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isVHDLConcatenation() {
		return false;
	}

	default boolean isVhdlEventControl() {
		return false;
	}

	default boolean isChoicesOR() {
		return false;
	}

	default boolean isSignatureArgs() {
		if (OperatorType.SIGNATURE_ARGS.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isSignature() {
		if (OperatorType.SIGNATURE.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isExternalName() {
		if (OperatorType.EXTERNAL_NAME.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isReport() {
		return false;
	}

	default boolean isNext() {
		return false;
	}

	default boolean isExit() {
		return false;
	}

	default boolean isBar() {
		return false;
	}

	default boolean isDeclarationList() {
		return false;
	}

	/**
	 * Returns this same instance cast to HidOperator, with no new object made; an implementor that
	 * is not a HidOperator gets a ClassCastException.
	 */
	default HidOperator shallowCopy() {
		return (HidOperator) this;
	}

	/**
	 * Like shallowCopy, this returns the receiver itself cast to HidOperator.
	 */
	@Override
	default HidOperator hidObjectCopy() {
		return (HidOperator) this;
	}

	/**
	 * The driveStrength argument is not read by this default, which returns the receiver cast to
	 * HidOperator.
	 */
	default HidOperator shallowCopy(MaskType[] driveStrength) {
		return (HidOperator) this;
	}

	/**
	 * One event control entry: the watched expression, its edge kind, an optional iff condition
	 * and an access used by the evaluation. The hids the expression reads are gathered once, in
	 * the constructor.
	 */
	public class XEventControl {
		public IHidObject hidObject;
		public XEventControlKind eventKind;
		public IHidObject iffCondOperator;
		public HidAccess cbAccessEval;

		/**
		 * A LinkedHashSet keeps hids in first-found order and drops a hid reached twice, for
		 * example through two selects of the same signal.
		 */
		public Set<Hid> hids;

		public XEventControl(IHidObject hidObject, XEventControlKind eventKind, HidAccess cbAccessEval,
				IHidObject iffCondOperator) {
			this.hidObject = hidObject;
			this.eventKind = eventKind;
			this.iffCondOperator = iffCondOperator;
			this.cbAccessEval = cbAccessEval;
			this.hids = new LinkedHashSet<>();
			// Must run after hids is assigned, because extractHids adds into that set.
			extractHids(hids, hidObject);
		}

		/**
		 * Recursive walk that stops at implicit hids and connected-type hids. It adds plain hids,
		 * descends into the parent hid and the arguments or selects of accesses, and into both
		 * sides of operators. Objects matching none of the branches add nothing.
		 */
		private void extractHids(Set<Hid> result, IHidObject hidObject) {
			if (HidUtils.isHidImplicit(hidObject)) {
				return;
			}
			if (HidUtils.isHid(hidObject)) {
				// A connected-type hid is skipped entirely, so none of its enclosing hids are
				// added either.
				if (AssociationUtils.isConnectedType(hidObject)) {
					return;
				}
				Hid hid = (Hid) hidObject;
				result.add(hid);
				// Walks outward through enclosing hids while each one's element has an associated
				// type, and stops at the first that doesn't. For a.b.c where b's type is a struct,
				// c is added, then b. The walk goes on to a, which is added only if its unwrapped
				// type is a class or composite type.
				Hid currHid = hid.getParentHid();

				// also collect enclosing hids whose associated type is a class or a composite type
				for (;
						currHid != null && currHid.getElement() instanceof IRfAssociatedTypeElement;
						currHid = currHid.getParentHid()) {

					IRfNamedElement assocType = ((IRfAssociatedTypeElement) currHid.getElement()).getAssociatedType();
					// Type aliases are unwrapped first, so a hid whose type is an alias of a class
					// or struct is still collected.
					assocType = XValueHolderFactory.unwrapTypeAlias(assocType);
					if ((assocType instanceof IRfClassElement) ||
							(assocType instanceof IRfCompositeTypeElement)) {
						result.add(currHid);
					}
				}
				return;
			}
			// Access-with-arguments case: the parent hid is walked, then each argument value; a
			// null argument list only skips the arguments.
			if (HidUtils.isHidAccessArgs(hidObject)) {
				HidAccess hidAccess = ((HidAccess) hidObject);
				extractHids(result, hidAccess.getParentHid());
				List<? extends IHidObject> args = ((IHidAccessArgs) hidObject).getArgumentValues();
				if (args != null) {
					for (IHidObject part : args) {
						extractHids(result, part);
					}
				}
				return;
			}
			if (HidUtils.isOperator(hidObject)) {
				// Reads the lhValue and rhValues fields directly instead of the getters; either
				// may be null and is then skipped.
				IHidObject lh = ((HidOperator) hidObject).lhValue;
				if (lh != null) {
					extractHids(result, lh);
				}
				ListContainer<IHidObject> rh = ((HidOperator) hidObject).rhValues;
				if (rh != null) {
					for (IHidObject part : rh) {
						extractHids(result, part);
					}
				}
				return;
			}
			// Plain access case: the parent hid is walked first, then every select expression,
			// such as the index in x[i].
			if (HidUtils.isHidAccess(hidObject)) {
				HidAccess hidAccess = ((HidAccess) hidObject);
				extractHids(result, hidAccess.getParentHid());
				ListContainer<IHidObject> selects = hidAccess.getSelectsContainer();
				if (selects != null) {
					for (IHidObject part : selects) {
						extractHids(result, part);
					}
				}
				return;
			}
		}
	}

	/**
	 * Snapshot of one event control's value at a point of evaluation, keeping both a comparable
	 * value and the original object it came from.
	 */
	public class XEventControlValue {
		public IELParamValue value;
		public XEventControlKind eventKind;

		public IELParamValue original;
		public IHidObject hidObject;
		public IHidEvaluator scope;
		public boolean isIffCondTrue;

		public boolean isEvent;
		public boolean isArray;

		public XEventControlValue(IHidObject hidObject, ELParamValueScope rh, boolean isIffTrue,
				XEventControlKind eventKind) {
			// The branches are tried in order and the first match wins, which matters where a
			// holder passes more than one instanceof test. When rh or rh.value is null, value
			// stays null.
			if ((rh != null) && (rh.value instanceof XValueHolder.XEventValueHolder)) {
				this.value = ELParamValues.ParamValueNumber.of(((XValueHolder.XEventValueHolder) rh.value).getDVTNumber());
			} else if ((rh != null) && (rh.value instanceof XArrayValueHolder)) {
				// An array holder is copied by value, so later changes to the live array don't
				// alter this snapshot.
				this.value = ((XArrayValueHolder) rh.value).copyByValue();
			} else if ((rh != null) && (rh.value instanceof XValueHolder)) {
				// Any other holder is reduced to its unique values id, or -1 for a null holder.
				// The stored value then stands for which object is referenced, not for that
				// object's contents.
				int uid = rh.value.isNull() ? -1 : (((XValueHolder) rh.value).uniqueValuesId());
				this.value = ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant(uid));
			} else if ((rh != null) && (rh.value != null)) {
				this.value = ELParamValues.ParamValueNumber.of(rh.value);
			}
			this.hidObject = hidObject;
			// The original is taken with the flag set to true here, while
			// xGetCanonicEventControlKey calls getOriginal with false.
			this.original = (rh == null ? null : XUtils.getOriginal(rh.value, true));
			this.isIffCondTrue = isIffTrue;
			this.eventKind = eventKind;
			// isEvent and isArray repeat the instanceof tests used to choose value, so they always
			// agree with the branch taken above.
			this.isEvent = ((rh != null) && (rh.value instanceof XValueHolder.XEventValueHolder));
			this.isArray = ((rh != null) && (rh.value instanceof XArrayValueHolder));
			this.scope = (rh == null ? null : rh.scope);
		}

		/**
		 * Computes the id from original rather than from value, with the flag set to false. The
		 * canonic key passes true for the same call.
		 */
		public int getUniqueId(IHidEvaluationGuardian guard) {
			XValueHolderFactory factory = guard.getFactory();
			return factory.getUniqueId(this.original, false);
		}
	}

	/**
	 * The default has no event controls and returns null; xGetCanonicEventControlKey treats null
	 * or an empty list as "no key".
	 */
	default List<XEventControl> xEventControls(IHidEvaluationGuardian guardian) {
		return null;
	}

	default List<XEventControlValue> xEventControlValues(List<XEventControl> eventControls, IHidEvaluator scope,
			BitVectorContext context, IHidEvaluationGuardian guardian) {
		return null;
	}

	/**
	 * The default never reports a trigger, whatever the previous and changed value lists hold.
	 */
	default boolean xEventTriggered(List<XEventControlValue> prev, List<XEventControlValue> changed,
			IHidEvaluationGuardian guardian) {
		return false;
	}

	/**
	 * The default gives UNDEFINED_VALUE instead of null, so callers can use the result without a
	 * null check.
	 */
	default ELParamValueScope xPostMethodExecute(IELParamValue methodResult, BitVectorContext context,
			IHidEvaluationGuardian guardian) {
		return ELParamValueScope.UNDEFINED_VALUE;
	}

	default String getLabel() {
		return null;
	}

	default boolean xIsDriverOnLHS() {
		return false;
	}

	/**
	 * By default the assignment's target is simply the left-hand operand.
	 */
	default IHidObject xGetAssignmentLHS() {
		return getLHValue();
	}

	/**
	 * Builds a key for the event controls of this operator: one sorted entry per event control, joined by "|".
	 */
	default String xGetCanonicEventControlKey(IHidEvaluator context, IHidEvaluationGuardian guard) {
		// Any exception while building the key is logged and the method returns null, the same
		// result as having no event controls.
		IHidObject hidObject;
		try {
			List<XEventControl> eventControls = xEventControls(guard);
			// Returns null before any evaluation when there are no event controls.
			if (eventControls == null || eventControls.isEmpty()) {
				return null;
			}
			XValueHolderFactory factory = guard.getFactory();

			List<String> eventControlNames = new ArrayList<>(eventControls.size());

			for (XEventControl eventControl : eventControls) {
				String eventControlName;
				// A plain hid is evaluated in context with its own copy of the guardian. The entry
				// is the event kind, "_" and the unique id of the value's original, so POSEDGE on
				// an object with id 7 gives POSEDGE_7.
				if (HidUtils.isHid(eventControl.hidObject)) {
					// The skip marker hid contributes no entry at all.
					if (eventControl.hidObject == Hid.EVALUATE_SKIP_HID) {
						continue;
					}
					hidObject = eventControl.hidObject;
					IELParamValue result = XUtils.getValue(ELUtils.evaluate(hidObject, context, null, guard.copy()));
					IELParamValue original = XUtils.getOriginal(result, false);
					int uniqueId = factory.getUniqueId(original, true);
					eventControlName = DVTStringUtil.appendString(eventControl.eventKind, "_", uniqueId);
					eventControlNames.add(eventControlName);
					continue;
				}
				// For an access, only the parent hid is evaluated for the id; the selects are
				// rendered as text and bracketed after it. A range select 3 to 0 on parent id 7
				// gives POSEDGE_7[[3 : 0]], and a single index 2 gives POSEDGE_7[2].
				if (HidUtils.isHidAccess(eventControl.hidObject)) {
					hidObject = XUtils.getParentHid(eventControl.hidObject);
					IELParamValue result = XUtils.getValue(ELUtils.evaluate(hidObject, context, null, guard.copy()));
					IELParamValue original = XUtils.getOriginal(result, false);
					StringBuilder sb = new StringBuilder();
					ListContainer<IHidObject> selects = ((HidAccess) eventControl.hidObject).getSelectsContainer();
					if ((selects != null) && !selects.isEmpty()) {
						for (IHidObject part : selects) {
							if ((HidUtils.isOperator(part)) &&
									((HidOperator) part).isRangeOrPartSelect()) {

								String st = getOperandStringValue(((HidOperator) part).lhValue, context, guard);
								// The end of the range is read with get(0), so a range or part
								// select operator must hold at least one right-hand value here.
								String en = getOperandStringValue(((HidOperator) part).rhValues.get(0), context, guard);
								sb.append("[").append(st).append(" : ").append(en).append("]");
								continue;
							}
							// Non-range selects are appended with no separator between them, each
							// through getOperandStringValue.
							sb.append(getOperandStringValue(part, context, guard));
						}
					}
					int uniqueId = factory.getUniqueId(original, true);
					eventControlName = DVTStringUtil.appendString(eventControl.eventKind, "_", uniqueId, "[", sb, "]");
					eventControlNames.add(eventControlName);
					continue;
				}
				// Any other control, such as an operator expression, is not evaluated; its entry
				// is built from the event kind and its printed text.
				String hidName = HidUtils.toString(eventControl.hidObject, true, true);
				eventControlName = DVTStringUtil.appendString(eventControl.eventKind + "_" + hidName);

				eventControlNames.add(eventControlName);
			}
			// Sorting makes the key independent of the order in which controls are listed.
			// Controls on a and b give the same key whichever is written first.
			Collections.sort(eventControlNames);
			return String.join("|", eventControlNames);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;

	}

	/**
	 * Inside a generate block instance, a non-implicit operand is evaluated and printed in base
	 * 10; otherwise the operand's text is used. For a genvar i equal to 2, this yields "2" inside
	 * such an instance and "i" elsewhere.
	 */
	public static String getOperandStringValue(IHidObject operand, IHidEvaluator context, IHidEvaluationGuardian guard) {
		boolean isBlockInstance = XUtils.isGenerateBlockInstance(context);
		if (!HidUtils.isHidImplicit(operand) && (isBlockInstance)) {
			IELParamValue result = XUtils.getValue(ELUtils.evaluate(operand, context, null, guard.copy()));
			return result.toStringRadix(10);
		}
		return HidUtils.toString(operand, true, true);
	}

	default boolean isNullTest(IHidObject obj) {
		return false;
	}

	default boolean isNotNullTest(IHidObject obj) {
		return false;
	}

	/**
	 * The default performs no transformation and returns null.
	 */
	default AssertTM transformConcurrentAssert(HidEvalCenter.ConcurrentAssertStatement assertStmt, IHidEvaluator scope,
			IRfAssertExpectElement assertElement, HidOperator alwaysET, IHidEvaluationGuardian guard) {
		return null;
	}

}
