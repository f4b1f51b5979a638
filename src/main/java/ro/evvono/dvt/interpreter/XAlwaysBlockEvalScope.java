/*
 * Evaluation scope for a single statement, which is passed to the frame superclass and also kept
 * locally for getNextStatement.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

public class XAlwaysBlockEvalScope extends XFrameBlockEvalScope {

  private IHidObject statement;

  public XAlwaysBlockEvalScope(IHidOperator parentOperator, IHidEvaluator scope, BitVectorContext bitVectorContext, IHidEvaluationGuardian guarding,
          IHidObject singleStatement, ParserPath startPathEvaluation, String definedAtPrint, boolean initSpecialVariables) {
    super(parentOperator, scope, bitVectorContext, guarding, singleStatement, startPathEvaluation, definedAtPrint, initSpecialVariables);
    // The statement is also kept here because getNextStatement reads this field.
    this.statement = singleStatement;
  }

  @Override
  protected IHidObject getNextStatement() {
    if (isDisabled) {
      return null;
    }

    return statement;
  }

}
