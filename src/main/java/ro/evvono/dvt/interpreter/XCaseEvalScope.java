/*
 * Selects which item of a case statement runs by comparing the case condition with each item's
 * condition, evaluating the case condition once and caching it. getNextStatement returns nothing
 * for a disabled scope, goes to a resumable walk in linter static analysis mode, and otherwise
 * makes a single Verilog-style or VHDL-style pick guarded by hasExecuted. In the linter walk,
 * caseItemIndex, hasExecuted and hasUnknownItemCondition carry over between calls, so an unknown
 * match can offer several items in turn. Casex and casez matching mask don't-care bits built by
 * oredMask, and hotSwap replaces the case data and clears the cached condition.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Scope to handle evaluation of case statements. <br>
 * It is determined at first evaluation which case item to execute
 */
public class XCaseEvalScope extends XConditionalEvalScope {

  // cached value of the condition
  private ELParamValueScope cacheConditionValue;

  // case items to evaluate in order
  private List<IHidObject> caseItems;

  // index in {@link #caseItems} of the next item to evaluate
  private int caseItemIndex;

  /**
   * Only CASEX and CASEZ enable don't-care masking; any other value compares every bit.
   */
  private IRfActionBlockElement.BlockQualifier caseBlockQualifier;

  /**
   * Outside linter mode, true selects getVLOGNextStatement and false selects getVHDLNextStatement.
   */
  private boolean isVLOG;
  /**
   * Once true, normal mode returns null on every later call, and the linter walk stops looping.
   */
  private boolean hasExecuted;
  /**
   * Sticky flag set when the condition or a tested match was unknown; while set, hasExecuted stays
   * false, so the linter walk keeps offering later items.
   */
  private boolean hasUnknownItemCondition;

  /**
   * Constructor.
   * 
   * @param namedElement
   * @param parentOperator
   * @param evaluator
   * @param bvContext
   * @param guardian
   * @param condition
   * @param caseItems
   * @param caseBlockQualifier
   * @param isVLOG true if the evaluation should follow VLOG semantic
   */
  public XCaseEvalScope(IRfNamedElement namedElement, IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext,
      IHidEvaluationGuardian guardian, IHidObject condition, List<IHidObject> caseItems,
      IRfActionBlockElement.BlockQualifier caseBlockQualifier, boolean isVLOG) {
    super(namedElement, parentOperator, evaluator, bvContext, guardian, condition);
    this.caseItems = caseItems;
    this.caseBlockQualifier = caseBlockQualifier;
    this.isVLOG = isVLOG;
  }

  /**
   * Returns the next statement to run inside this case scope, or null when there is nothing left
   * to run.
   */
  @Override
  protected IHidObject getNextStatement() {

    if (isDisabled) {
      return null;
    }

    // Checked before hasExecuted because the linter walk manages hasExecuted itself across several
    // calls.
    if (guardian.isLinterStaticAnalysisMode()) {
      return getLinterStaticAnalysisNextStatement();
    }

    if (hasExecuted) {
      return null;
    }

    // Set before selecting, so the case picks a statement at most once even if the selection
    // returns null or throws.
    hasExecuted = true;

    return isVLOG ? getVLOGNextStatement() : getVHDLNextStatement();
  }

  private IHidObject getLinterStaticAnalysisNextStatement() {
    // The local copy shadows the field, so every evaluation and every start and end callback in
    // this method goes through the copy.
    IHidEvaluationGuardian guardian = this.guardian.copy();

    // The condition is evaluated only on the first call; later calls reuse the cached value.
    if (cacheConditionValue == null) {
      cacheConditionValue = ELUtils.evaluate(condition, evaluator, bvContext, guardian);
      if (ELUtils.isUnsuccessfulEval(cacheConditionValue)) {
        throw new UnknownHidObjectEvaluationException(condition);
      }
    }

    // Resumes at caseItemIndex, so each call continues after the item the previous call returned.
    while (!hasExecuted && caseItemIndex < caseItems.size()) {

      // The index advances before the item is tested, so a skipped or failing item is never tested
      // again.
      IHidObject caseItem = caseItems.get(caseItemIndex++);

      if (!HidUtils.isOperator(caseItem)) {
        throw new UnknownHidObjectEvaluationException(caseItem);
      }

      IHidObject itemCondition = ((IHidOperator) caseItem).getLHValue();

      XThread xThread = guardian.getActiveThread();

      try {

        // Paired with the callbackEndStatement in the finally block, which also runs on return and
        // continue.
        guardian.callbackStartStatement(xThread, XUtils.toOperator(itemCondition));

        IELParamValue conditionValue = XUtils.getValue(cacheConditionValue);

        IRfNamedElement caseItemNamedElement = caseItem instanceof HidEvalCenter.BlockStatement
            ? ((HidEvalCenter.BlockStatement) caseItem).getNamedElement() : null;

        // default case (others)
        DVTNumber result = null;
        // For a default item with an unknown condition, the default is returned but hasExecuted
        // stays false, and the result is reported as unknown rather than one.
        if (HidUtils.isHidImplicit(itemCondition) && ((IHidImplicit) itemCondition).isOthers()) {

          hasUnknownItemCondition |= conditionValue.isUnknown();
          hasExecuted = !hasUnknownItemCondition;

          result = hasUnknownItemCondition ? VlogBitVector.BIT_UNKNOWN : VlogBitVector.BIT_ONE;

          guardian.guardControlFlowConditionTested(caseItemNamedElement, condition, evaluator, result, -1);

          return caseItem;
        }

        IELParamValue itemValue = XUtils.getValue(ELUtils.evaluate(itemCondition, evaluator, bvContext, guardian));
        if (ELUtils.isUnsuccessfulEval(itemValue)) {
          throw new UnknownHidObjectEvaluationException(itemCondition);
        }

        DVTNumber conditionNumber = conditionValue.getDVTNumber();
        DVTNumber itemNumber = itemValue.getDVTNumber();

        // Outside casex and casez, any unknown bit means the match is decided by Verilog equality,
        // which may give an unknown result instead of a plain 0 or 1.
        if (caseBlockQualifier != IRfActionBlockElement.BlockQualifier.CASEX && caseBlockQualifier != IRfActionBlockElement.BlockQualifier.CASEZ
            && (conditionNumber.isUnknown() || itemNumber.isUnknown())) {

          result = DVTNumber.vlogEq(conditionNumber, itemNumber);

        } else {

          boolean isCaseX = caseBlockQualifier == IRfActionBlockElement.BlockQualifier.CASEX;
          boolean isCaseZ = caseBlockQualifier == IRfActionBlockElement.BlockQualifier.CASEZ;
          // Masking applies only when both sides are VlogBitVector values.
          if ((isCaseZ || isCaseX) && conditionNumber instanceof VlogBitVector && itemNumber instanceof VlogBitVector) {

            // apply a mask on LHS and RHS to ignore the don't-care bits
            VlogBitVector leftNumber = (VlogBitVector) conditionNumber;
            VlogBitVector rightNumber = (VlogBitVector) itemNumber;

            // Z bits on either side are don't-care for casez and casex, and casex also ignores X
            // bits. For example, condition 4'b10z1 against item 4'b1011 gives mask bit 1, and both
            // sides read 1001 after the AND, so they match.
            BitSet dontCareMask = oredMask(BitSetUtils.toBitSet(leftNumber.getMask(MaskType.Z)), BitSetUtils.toBitSet(rightNumber.getMask(MaskType.Z)));
            if (isCaseX) {
              dontCareMask = oredMask(oredMask(BitSetUtils.toBitSet(leftNumber.getMask(MaskType.X)), BitSetUtils.toBitSet(rightNumber.getMask(MaskType.X))), dontCareMask);
            }

            if (!dontCareMask.isEmpty()) {
              BigInteger careMask = BitSetUtils.toBigInteger(dontCareMask).not();
              conditionNumber = leftNumber.and(VlogBitVector.create(false, leftNumber.getSize() - 1, 0, careMask), leftNumber.getSize());
              itemNumber = rightNumber.and(VlogBitVector.create(false, rightNumber.getSize() - 1, 0, careMask), rightNumber.getSize());
            }
          }
          // Bits still unknown after masking, such as X bits under casez, go through vlogEq;
          // otherwise eq yields a definite one or zero.
          result = conditionNumber.isUnknown() || itemNumber.isUnknown() ? DVTNumber.vlogEq(conditionNumber, itemNumber)
              : DVTNumber.eq(conditionNumber, itemNumber) ? VlogBitVector.BIT_ONE : VlogBitVector.BIT_ZERO;
        }

        // Only a definite mismatch skips the item; a one or an unknown result returns it.
        if (result == VlogBitVector.BIT_ZERO) {
          continue;
        }

        // tracks condition value to know the nested X-prop case
        hasUnknownItemCondition |= guardian.guardControlFlowConditionTested(caseItemNamedElement, condition, evaluator, result, -1);

        // this item has executed
        hasExecuted = !hasUnknownItemCondition;

        // The whole item operator is returned here, unlike the Verilog path, which returns the
        // item's first right-hand value.
        return caseItem;

      } finally {
        guardian.callbackEndStatement(xThread, itemCondition);
      }
    }

    // control flow terminates and this is an unexecuted case
    guardian.guardControlFlowConditionTested(!hasExecuted && !hasUnknownItemCondition ? namedElement : null, condition, evaluator,
        VlogBitVector.BIT_ZERO, -1);

    // item has executed
    hasExecuted = true;

    // hasExecuted is now true, so later calls skip the loop, repeat the zero-result report with a
    // null element, and return null.
    return null;

  }

  private IHidObject getVLOGNextStatement() {
    // Evaluations use this copy, while the start and end callbacks go through the field guardian.
    IHidEvaluationGuardian localGuardian = guardian.copy();
    XThread xThread = guardian.getActiveThread();

    // The condition is cached on the first evaluation, but the failure check below runs on every
    // call.
    if (cacheConditionValue == null) {
      try {
        guardian.callbackStartStatement(xThread, XUtils.toOperator(condition));
        cacheConditionValue = ELUtils.evaluate(condition, evaluator, bvContext, localGuardian);
      } finally {
        guardian.callbackEndStatement(xThread, condition);
      }
    }
    if (ELUtils.isUnsuccessfulEval(cacheConditionValue)) {
      throw new UnknownHidObjectEvaluationException(condition);
    }

    boolean isCaseX = caseBlockQualifier == IRfActionBlockElement.BlockQualifier.CASEX;
    boolean isCaseZ = caseBlockQualifier == IRfActionBlockElement.BlockQualifier.CASEZ;

    for (IHidObject caseItem : caseItems) {
      if (!HidUtils.isOperator(caseItem)) {
        throw new UnknownHidObjectEvaluationException(caseItem);
      }

      // Re-read for each item because masking below overwrites caseNumber for the current item
      // only.
      DVTNumber caseNumber = cacheConditionValue.getDVTNumber();

      IHidObject itemCondition = ((IHidOperator) caseItem).getLHValue();

      try {

        guardian.callbackStartStatement(xThread, XUtils.toOperator(itemCondition));

        // Items are tested in list order, so items after the default are never reached, and the
        // default item is returned whole rather than as its right-hand value.
        if (HidUtils.isHidImplicit(itemCondition) && ((IHidImplicit) itemCondition).isOthers()) {
          // default case (others)
          return caseItem;
        }

        // Range, part-select and inside-set items are matched by evaluating an inside operator
        // built from the condition and the item, not by equality.
        if (HidUtils.isOperator(itemCondition)
            && (((IHidOperator) itemCondition).isRangeOrPartSelect() || ((IHidOperator) itemCondition).isInsideSet())) {
          // if we have an inside or a range/partselect operator, build an inside operator based on those and the condition
          // and test it
          HidOperator insideItemCondition = guardian.getFactory().createInsideOperator(condition, itemCondition);

          ELParamValueScope itemValue = ELUtils.evaluate(insideItemCondition, evaluator, bvContext, localGuardian);
          if (ELUtils.isUnsuccessfulEval(itemValue)) {
            throw new UnknownHidObjectEvaluationException(itemCondition);
          }

          // Any result that ELUtils.isFalse does not report as false selects the item.
          if (!ELUtils.isFalse(itemValue.value)) {
            return ((IHidOperator) caseItem).getFirstRHValue();
          } else {
            continue;
          }
        }

        ELParamValueScope itemValue = ELUtils.evaluate(itemCondition, evaluator, bvContext, localGuardian);
        if (ELUtils.isUnsuccessfulEval(itemValue)) {
          throw new UnknownHidObjectEvaluationException(itemCondition);
        }

        DVTNumber itemNumber = itemValue.getDVTNumber();

        // Same don't-care masking as the linter walk.
        if ((isCaseZ || isCaseX) && caseNumber instanceof VlogBitVector && itemNumber instanceof VlogBitVector) {

          // apply a mask on LHS and RHS to ignore the don't-care bits
          VlogBitVector leftNumber = (VlogBitVector) caseNumber;
          VlogBitVector rightNumber = (VlogBitVector) itemNumber;

          BitSet dontCareMask = oredMask(BitSetUtils.toBitSet(leftNumber.getMask(MaskType.Z)), BitSetUtils.toBitSet(rightNumber.getMask(MaskType.Z)));
          if (isCaseX) {
            dontCareMask = oredMask(oredMask(BitSetUtils.toBitSet(leftNumber.getMask(MaskType.X)), BitSetUtils.toBitSet(rightNumber.getMask(MaskType.X))), dontCareMask);
          }

          if (!dontCareMask.isEmpty()) {
            BigInteger careMask = BitSetUtils.toBigInteger(dontCareMask).not();
            caseNumber = leftNumber.and(VlogBitVector.create(false, leftNumber.getSize() - 1, 0, careMask), leftNumber.getSize());
            itemNumber = rightNumber.and(VlogBitVector.create(false, rightNumber.getSize() - 1, 0, careMask), rightNumber.getSize());
          }
        }

        // Plain eq is used here with no vlogEq step, so bits left unknown after masking take part
        // in the comparison as they are.
        if (!DVTNumber.eq(caseNumber, itemNumber)) {
          continue;
        }

        // A matched item yields its first right-hand value, the statement to run.
        return ((IHidOperator) caseItem).getFirstRHValue();

      } finally {
        guardian.callbackEndStatement(xThread, itemCondition);
      }
    }

    // No item matched and no default item exists.
    return null;

  }

  /**
   * Returns the first item whose condition tests true; a default item instead yields its first
   * right-hand value.
   */
  private IHidObject getVHDLNextStatement() {
    for (IHidObject caseItem : caseItems) {
      if (!HidUtils.isOperator(caseItem)) {
        throw new UnknownHidObjectEvaluationException(caseItem);
      }
      IHidObject itemCondition = ((IHidOperator) caseItem).getLHValue();
      if (HidUtils.isHidImplicit(itemCondition) && ((IHidImplicit) itemCondition).isOthers()) {
        // default case (others)
        return ((IHidOperator) caseItem).getFirstRHValue();
      }
      // Each item test gets a fresh copy of the guardian.
      if (HidEvalCenter.testCondition(itemCondition, evaluator, bvContext, this.guardian.copy())) {
        return caseItem;
      }
    }
    return null;
  }

  /**
   * Performs an or on two masks of two vectors
   * 
   * @param mask1
   * @param mask2
   * @return the oredMask with the biggest len of the two received masks
   */
  @NotNull
  private BitSet oredMask(BitSet mask1, BitSet mask2) {
    // A null mask counts as empty, and the result is always a new BitSet, so neither input is
    // changed.
    if (mask1 == null && mask2 == null) {
      return BitSetUtils.valueOf(0);
    } else if (mask1 == null) {
      return (BitSet) mask2.clone();
    } else if (mask2 == null) {
      return (BitSet) mask1.clone();
    }

    if (mask1.isEmpty() && mask2.isEmpty()) {
      return BitSetUtils.valueOf(0);
    }

    // Cloned so the caller's set stays unchanged; for example, {0} or {2,3} gives {0,2,3}.
    mask1 = (BitSet) mask1.clone();
    mask1.or(mask2);
    return mask1;
  }

  @Override
  protected boolean isLoopEvalScope() {
    // A case scope does not repeat its body.
    return false;
  }

  /**
   * Replaces the case statement data and drops the cached condition value.
   * 
   * @param condition
   * @param caseItems
   * @param caseBlockQualifier
   * @param isVLOG
   */
  public void hotSwap(IHidObject condition, List<IHidObject> caseItems, IRfActionBlockElement.BlockQualifier caseBlockQualifier,
      boolean isVLOG) {
    this.condition = condition;
    // Clearing the cache makes the next evaluation use the new condition; caseItemIndex,
    // hasExecuted and hasUnknownItemCondition keep their current values.
    this.cacheConditionValue = null;
    this.caseItems = caseItems;
    this.caseBlockQualifier = caseBlockQualifier;

    this.isVLOG = isVLOG;
  }

}
