/*
 * Evaluation body that executes the statements attached to an event trigger as a sequential block.
 * Each call wraps the stored statements in a new sequential-block scope, starts that scope with
 * the guardian and then executes it on the guardian's active thread. The result of that execution
 * becomes the body's result.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

class HidEvalCenter$EventControlledTriggerEvent$2 implements XUtils.IXEvaluateBody {
  final HidEvalCenter.EventControlledTriggerEvent event;
  private final ArrayListContainer<IHidObject> statements;
  private final HidOperator original;

  HidEvalCenter$EventControlledTriggerEvent$2(HidEvalCenter.EventControlledTriggerEvent event, ArrayListContainer<IHidObject> statements, HidOperator original) {
    this.event = event;
    this.statements = statements;
    this.original = original;
  }

  public ELParamValueScope evaluateBody(HidOperator thisOperator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
    XEvalScope scope = new XSeqBlockEvalScope(thisOperator, evaluator, context, guardian, this.statements);
    // The scope is registered with the guardian before it executes.
    guardian.startEvalScope(scope);
    return scope.execute(guardian.getActiveThread());
  }

  /**
   * Reports the original operator's index.
   */
  public int getUsageIndex() {
    return this.original.getUsageIndex();
  }
}
