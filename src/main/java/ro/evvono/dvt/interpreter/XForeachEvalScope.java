/*
 * Runs a foreach loop: an iterator over the iterated value and its select expressions is created
 * once at construction, and each getNextStatement call advances it, returning the body while
 * elements remain and null once exhausted. executeStatement counts body runs and applies the same
 * maxLoopCount rule as the other loop scopes, throwing outside runtime elaboration and disabling
 * the scope inside it.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XForeachEvalScope extends XEvalScope {

    private IHidObject statement;
    private IXIterator iterator;
    /**
     * Body runs so far; checked against maxLoopCount and passed to the guardian in linter mode.
     */
    private int loopCounter;


     public XForeachEvalScope(IRfNamedElement namedElement, IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext,  IHidEvaluationGuardian guardian, IHidObject statement, IELParamValue valueToIterate, List<IHidObject> selects) {
        super(namedElement, parentOperator, evaluator, bvContext,  guardian);
        this.statement = statement;
        this.iterator = valueToIterate.iterator(selects,evaluator, guardian);
    }

    @Override
    protected ELParamValueScope executeStatement(IHidObject nextStatement) {
        if (loopCounter++ >= maxLoopCount) {
            String message = "Foreach loop counter > " + maxLoopCount;
            if (!isRuntimeElabMode(guardian)) {
                guardian.logError(message);
                throw new MaxLoopCountEvaluationException(parentOperator, maxLoopCount);
            } else {
                guardian.logWarning(message);
                setDisabled();
            }
        }

        return super.executeStatement(nextStatement);
    }


    @Override
    protected IHidObject getNextStatement() {
        if (isDisabled) {
            return null;
        }

        if (guardian.isLinterStaticAnalysisMode()) {
            // The iterator is advanced exactly once here as well; an exhausted iterator maps to
            // zero, an unknown-size iterator to an unknown bit and any other iterator to one.
            DVTNumber result = !iterator.next() ? VlogBitVector.BIT_ZERO : iterator instanceof XUnknownSizeIterator ? VlogBitVector.BIT_UNKNOWN : VlogBitVector.BIT_ONE;
            // The left-hand value of the foreach operator is the condition reported to the
            // guardian.
            return guardian.guardControlFlowConditionTested(namedElement, parentOperator.getLHValue(), evaluator, result, loopCounter) ? statement : null;
        }

        return iterator.next() ? statement : null; // evaluate next iteration
    }



    @Override
    protected boolean isLoopEvalScope() {
        return true;
    }

    /**
     * Swaps only the body; the iterator keeps its position.
     */
    public void hotSwap(IHidObject statement) {
        this.statement = statement;
    }
}
