/*
 * A state that evaluates its sequence match item operator through the cursor's evaluator with a
 * cached simulation guardian. It then always returns IMPLICIT_ONE, so the cursor moves forward.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class AssertTMStateSeqItemMatch
    extends AssertTMStateExecute {

  public AssertTMStateSeqItemMatch(AssertStateKind kind, IHidOperator sequenceItemMatch,
                                   AssertTM assertTM) {
    super(kind, sequenceItemMatch, assertTM);
  }

  @Override public IHidObject execute(AssertTMCursor cursor) {
    IHidEvaluator evaluator = cursor.getEvaluator();

    // The result of the evaluation is discarded; the return value below does not depend on it.
    ELUtils.evaluate(getHidObject(),
                     evaluator,
                     null,
                     evaluator.getCachedSimGuardian(false));
    // we always match so we go forward
    return IXSampledValueFactory.IMPLICIT_ONE;
  }

}
