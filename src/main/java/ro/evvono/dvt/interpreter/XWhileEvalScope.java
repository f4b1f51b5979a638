/*
 * Evaluates a while loop by extending the for-loop scope: the loop block and condition are passed
 * through, the two other arguments are null, and initLoop and nextStep are overridden to do
 * nothing.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 *
 * While loop eval scope.
 *
 */
public
class XWhileEvalScope extends XForEvalScope {

    public XWhileEvalScope(IRfNamedElement namedElement, IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext,
                           IHidEvaluationGuardian guardian,
                           IHidObject whileBlock, IHidObject whileCondition) {
        super(namedElement, parentOperator, evaluator, bvContext, guardian,
                whileBlock, null, null, whileCondition);
    }

    @Override
    protected void initLoop(IHidEvaluationGuardian guardian) {
        // do nothing for a while loop
    }

    /**
     * Left empty, so anything that ends the loop must come from statements in the block itself,
     * because no step expression runs between iterations.
     */
    @Override
    protected void nextStep(IHidEvaluationGuardian guardian) {
        // do nothing for a while loop
    }
}
