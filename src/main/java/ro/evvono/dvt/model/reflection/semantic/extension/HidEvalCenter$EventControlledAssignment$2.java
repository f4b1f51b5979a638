/*
 * Evaluation body that runs a stored list of statements as one sequential block. On each run it
 * builds a fresh sequential-block scope over those statements, registers it with the guardian,
 * executes it on the guardian's active thread and returns the result of that execution.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

class HidEvalCenter$EventControlledAssignment$2 implements XUtils.IXEvaluateBody {
  final HidEvalCenter.EventControlledAssignment assignment;
  private final ArrayListContainer<IHidObject> statements;
  private final HidOperator original;

  HidEvalCenter$EventControlledAssignment$2(HidEvalCenter.EventControlledAssignment assignment, ArrayListContainer<IHidObject> statements, HidOperator original) {
    this.assignment = assignment;
    this.statements = statements;
    this.original = original;
  }

  public ELParamValueScope evaluateBody(HidOperator thisOperator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
    XEvalScope scope = new XSeqBlockEvalScope(thisOperator, evaluator, context, guardian, this.statements);
    // The scope is started with the guardian before execute is called on it, so the guardian holds
    // it as started while its statements run.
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
