/*
 * Runs a forever loop: getNextStatement returns the body on every call, so the loop ends only when
 * the scope is disabled or the limit throws. executeStatement counts iterations, and once
 * maxLoopCount is reached it throws outside runtime elaboration, or logs a warning and disables
 * the scope, after which getNextStatement returns null.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

public class XForeverEvalScope extends XEvalScope {

    private IHidObject statement;
    private int loopCounter;

    public XForeverEvalScope(IRfNamedElement namedElement, IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext, IHidEvaluationGuardian guardian, IHidObject statement) {
        super(namedElement, parentOperator, evaluator, bvContext, guardian);
        this.statement = statement;
    }

    @Override
    protected IHidObject getNextStatement() {
        if (isDisabled) {
            return null;
        }
        if (guardian.isLinterStaticAnalysisMode()) {
            // Linter mode reports an always-true condition with no element or condition object,
            // and the guardian's answer decides whether the body is entered.
            return guardian.guardControlFlowConditionTested(null, null, evaluator, VlogBitVector.BIT_ONE, loopCounter) ? statement : null;
        }
        return statement;
    }

    @Override
    protected ELParamValueScope executeStatement(IHidObject nextStatement) {
        // With maxLoopCount 3, the fourth execution trips the limit because the counter is
        // compared before its increment.
        if (loopCounter++ >= maxLoopCount) {
            String message = "Forever loop counter > " + maxLoopCount;
            if (!isRuntimeElabMode(guardian)) {
                guardian.logError(message);
                throw new MaxLoopCountEvaluationException(parentOperator ,maxLoopCount);
            } else {
                guardian.logWarning(message);
                setDisabled();
            }
        }
        return super.executeStatement(nextStatement);
    }

    @Override
    protected boolean isLoopEvalScope() {
        return true;
    }

    public void hotSwap(IHidObject statement) {
        this.statement = statement;
    }
}
