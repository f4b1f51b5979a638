/*
 * Evaluation body for the delay part of a delayed procedural assignment. It hands an already
 * converted delay to the guardian's yield callback and reports an implicit result. No value is
 * written here.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.utils.BitVectorContext;

class HidEvalCenter$DelayedProceduralAssignment$1 implements XUtils.IXEvaluateBody {
  final HidEvalCenter.DelayedProceduralAssignment assignment;
  private final BigDecimal convertedDelay;
  private final HidOperator delayControlAndAssign;

  HidEvalCenter$DelayedProceduralAssignment$1(HidEvalCenter.DelayedProceduralAssignment assignment, BigDecimal convertedDelay, HidOperator delayControlAndAssign) {
    this.assignment = assignment;
    this.convertedDelay = convertedDelay;
    this.delayControlAndAssign = delayControlAndAssign;
  }

  public ELParamValueScope evaluateBody(HidOperator thisOperator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian)
  {
    // The delay arrives as a BigDecimal fixed at construction, so each run yields for the same
    // amount.
    guardian.callbackYieldThread(this.convertedDelay);
    return ELParamValueScope.IMPLICIT_RESULT;
  }

  /**
   * The index is borrowed from the operator this body was built for, rather than held separately.
   */
  public int getUsageIndex() {
    return this.delayControlAndAssign.getUsageIndex();
  }
}
