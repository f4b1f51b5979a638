/*
 * Evaluation body for the write part of a delayed procedural assignment. It applies a right-hand
 * value, fixed when the body was built, to the stored left-hand scope and reports an implicit
 * result. Its usage index comes from the delay-control-and-assign operator.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.utils.BitVectorContext;

class HidEvalCenter$DelayedProceduralAssignment$2 implements XUtils.IXEvaluateBody {
  final HidEvalCenter.DelayedProceduralAssignment assignment;
  private final ELParamValueScope leftValueScope;
  private final IELParamValue rightValue;
  private final IHidObject assignLHSide;
  private final HidOperator delayControlAndAssign;

  HidEvalCenter$DelayedProceduralAssignment$2(HidEvalCenter.DelayedProceduralAssignment assignment, ELParamValueScope leftValueScope, IELParamValue rightValue, IHidObject assignLHSide, HidOperator delayControlAndAssign) {
    this.assignment = assignment;
    this.leftValueScope = leftValueScope;
    this.rightValue = rightValue;
    this.assignLHSide = assignLHSide;
    this.delayControlAndAssign = delayControlAndAssign;
  }

  public ELParamValueScope evaluateBody(HidOperator thisOperator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian)
  {
    // The right value is the stored field and is not evaluated again here. The left-hand object
    // and the guardian are passed through, so the scope's update sees the same target and guardian
    // as the running body.
    this.leftValueScope.doUpdate(thisOperator, this.rightValue, 1, evaluator, this.assignLHSide, guardian);
    return ELParamValueScope.IMPLICIT_RESULT;
  }

  /**
   * Shares the source operator's index, so this body and its sibling delay body report the same
   * index.
   */
  public int getUsageIndex() {
    return this.delayControlAndAssign.getUsageIndex();
  }
}
