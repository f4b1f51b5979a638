/*
 * Evaluation body for an event-controlled assignment. When run, it writes a stored right-hand
 * value into a stored left-hand scope through the scope's update and returns the implicit result.
 * It also exposes the left- and right-hand objects it was created from. Its usage index comes from
 * the original operator rather than the operator passed in at evaluation.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

class HidEvalCenter$EventControlledAssignment$1 implements XUtils.IXEvaluateBody {
  final HidEvalCenter.EventControlledAssignment assignment;
  private final IHidObject assignLHSide;
  private final IHidObject assignRHSide;
  private final ELParamValueScope leftValueScope;
  private final IELParamValue rightValue;
  private final HidOperator original;

  HidEvalCenter$EventControlledAssignment$1(HidEvalCenter.EventControlledAssignment assignment, IHidObject assignLHSide, IHidObject assignRHSide, ELParamValueScope leftValueScope, IELParamValue rightValue, HidOperator original) {
    this.assignment = assignment;
    this.assignLHSide = assignLHSide;
    this.assignRHSide = assignRHSide;
    this.leftValueScope = leftValueScope;
    this.rightValue = rightValue;
    this.original = original;
  }

  /**
   * Returns the left-hand object exactly as stored at construction.
   */
  public IHidObject getLHValue() {
    return this.assignLHSide;
  }
  /**
   * Returns the stored right-hand object under the list container type.
   */
  public ListContainer<IHidObject> getRHValues() {
    return this.assignRHSide;
  }
  /**
   * thisOperator is passed into the update, while the left-hand object comes from the stored
   * field.
   */
  public ELParamValueScope evaluateBody(HidOperator thisOperator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
    this.leftValueScope.doUpdate(thisOperator, this.rightValue, 1, evaluator, this.assignLHSide, guardian);
    return ELParamValueScope.IMPLICIT_RESULT;
  }
  /**
   * The index comes from the original operator, not the one given to evaluateBody.
   */
  public int getUsageIndex() {
    return this.original.getUsageIndex();
  }
}
