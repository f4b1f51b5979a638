/*
 * Runs a for loop inside the interpreter: each request for the next statement first runs the init
 * expression, before any body execution, or the step expression, afterwards, and then tests the
 * condition to decide whether the body runs again. executeStatement counts body executions in
 * loopCounter, which getNextStatement uses to tell the first pass from later ones, and enforces
 * maxLoopCount. Steps of the form i++, i--, i += c, i -= c, i = x + c and i = x - c are analysed
 * once and applied arithmetically; any other step is just evaluated. In linter static analysis
 * mode the condition result is handed to the guardian instead of being tested directly.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XForEvalScope extends XConditionalEvalScope {

    /**
     * Loop body returned by getNextStatement while the condition holds.
     */
    private IHidObject statement;
    /**
     * Body executions so far; incremented in executeStatement, so it is 0 only before the first
     * body run.
     */
    private int loopCounter;

    private IHidObject stepHidObject;
    private IHidObject initHidObject;

    // cache the increment step on the first iteration and use it subsequently
    private boolean isIncrementStep;
    /**
     * Null until the step is first analysed, DVTNumber.UNDEFINED when the step form is not
     * recognised, otherwise the constant step amount; isIncrementStep tells whether it is added or
     * subtracted.
     */
    private DVTNumber incrementIntValue;

    public XForEvalScope(IRfNamedElement namedElement, IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext,
                         IHidEvaluationGuardian guardian, IHidObject statement, IHidObject initHidObject, IHidObject stepHidObject,
                         IHidObject condition) {
        super(namedElement, parentOperator, evaluator, bvContext, guardian, condition);
        this.statement = statement;
        this.initHidObject = initHidObject;
        this.stepHidObject = stepHidObject;

    }

    @Override
    protected ELParamValueScope executeStatement(IHidObject nextStatement) {
        // Post-increment: with maxLoopCount 3 the first three bodies see 0, 1 and 2, and the
        // fourth call trips the limit.
        if (loopCounter++ >= maxLoopCount) {
            String message = "For loop counter > " + maxLoopCount;
            // Outside runtime elaboration the limit is an error; in runtime elaboration it only
            // warns and disables the scope, the current body still runs and the next
            // getNextStatement returns null.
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
        // A disabled scope ends the loop.
        if (isDisabled) {
            return null;
        }

        // init or step ?
        if (loopCounter == 0) {
            // Before the first body run the start of the loop is reported to the guardian with the
            // condition and the init expression is evaluated; after that each call applies the
            // step once.
            XThread currentThread = guardian.getActiveThread();
            guardian.callbackStartStatement(currentThread, XUtils.toOperator(condition));
            initLoop(guardian.copy());
        } else {
            nextStep(guardian.copy());
        }
        if (guardian.isLinterStaticAnalysisMode()) {
            DVTNumber result = ELUtils.evaluateCondition(condition, evaluator, bvContext, guardian.copy()).getDVTNumber();
            // The guardian decides from the evaluated condition and the iteration count whether
            // the body is entered.
            return guardian.guardControlFlowConditionTested(namedElement, condition, evaluator, result, loopCounter) ? statement
                    : null;
        }
        // A missing condition keeps the loop running until maxLoopCount stops it.
        return condition == null
                || HidEvalCenter.testCondition(condition, evaluator, bvContext, guardian.copy(), (loopCounter != 0))
                ? statement : null;

    }


    protected void initLoop(IHidEvaluationGuardian guardian) {
        // A loop without init goes straight to the condition.
        if (initHidObject == null)
            return;
        ELParamValueScope genvarValueRaw = ELUtils.evaluate(initHidObject, evaluator, bvContext, guardian);
        // An init that cannot be evaluated aborts the loop scope with an exception.
        if (ELUtils.isUnsuccessfulEval(genvarValueRaw)) {
            throw new UnknownHidObjectEvaluationException(initHidObject);
        }
    }

    protected void nextStep(IHidEvaluationGuardian guardian) {
        if (stepHidObject == null)
            return;

        cacheIncrementValue();
        // Recognised step: read the current value of the left side, add or subtract the cached
        // step as built by leftNumber.from, and write the result back through doUpdate.
        if (!DVTNumber.isUndefined(incrementIntValue)) {

            // A defined cached step is only set when stepHidObject is an operator.
            IHidObject leftOp = ((HidOperator) stepHidObject).getLHValue();
            ELParamValueScope leftValueScope = ELUtils.evaluate(leftOp, evaluator, bvContext, guardian);
            if (ELUtils.isUnsuccessfulEval(leftValueScope)) {
                throw new UnknownHidObjectEvaluationException(stepHidObject);
            }

            // sanity check: the left side is expected to be a number
            if (!ELUtils.isParamValueNumber(XUtils.getValue(leftValueScope))) {
                throw new UnknownHidObjectEvaluationException(stepHidObject);
            }
            DVTNumber leftNumber = leftValueScope.getDVTNumber();
            DVTNumber resultNumber = isIncrementStep ?
                    DVTNumber.plus(leftNumber, leftNumber.from(incrementIntValue, false)) :
                    DVTNumber.minus(leftNumber, leftNumber.from(incrementIntValue, false));
            if (DVTNumber.isUndefined(resultNumber)) {
                throw new UnknownHidObjectEvaluationException(stepHidObject);
            } else {
                leftValueScope.doUpdate((IHidOperator) stepHidObject,
                        ELParamValues.ParamValueNumber.of(resultNumber), 1, evaluator, HidUtils.isHid(leftOp) ? (Hid) leftOp : null, guardian);

            }
        } else {
            // Unrecognised step: evaluated as an ordinary expression, and only a failed evaluation
            // is checked.
            IELParamValue stepValue = XUtils.getValue(ELUtils.evaluate(stepHidObject, evaluator, bvContext, guardian));
            if (ELUtils.isUnsuccessfulEval(stepValue)) {
                throw new UnknownHidObjectEvaluationException(stepHidObject);
            }
        }


    }


    /**
     * Analyses the step once: i = x + c, i = x - c, i += c and i -= c cache c when it is an
     * implicit Hid evaluating to a VlogBitVector, i++ and i-- cache one, and other operator forms
     * cache UNDEFINED so later calls skip the analysis. An assignment with plus or minus whose
     * step is not such a constant leaves the cache null, so the analysis runs again on the next
     * step.
     */
    private void cacheIncrementValue() {
        //First we need to check whether the given step expression is a known kind of increment
        if (incrementIntValue == null && HidUtils.isOperator(stepHidObject)) {
            IHidOperator operator = (IHidOperator) stepHidObject;
            IHidObject rhSide = operator.getFirstRHValue();
            if (((IHidOperator) stepHidObject).isAssignment()) {
                if (HidUtils.isOperator(rhSide) && (((IHidOperator) rhSide).isPlus() || ((IHidOperator) rhSide).isMinus())) {
                    // The step is the first right-hand operand of the plus or minus, such as 2 in
                    // i = i + 2.
                    IHidObject stepValue = ((IHidOperator) rhSide).getFirstRHValue();
                    if (HidUtils.isHidImplicit(stepValue)) {
                        // Evaluated with the scope's own guardian field, not the copy passed to
                        // nextStep.
                        IELParamValue step = XUtils.getValue(ELUtils.evaluate(stepValue, evaluator, bvContext, guardian));
                        if (step != null && step.getDVTNumber() instanceof VlogBitVector) {
                            incrementIntValue = step.getDVTNumber();
                            isIncrementStep = ((IHidOperator) rhSide).isPlus();
                        }
                    }

                } else {
                    //If not we invalidate the cache
                    incrementIntValue = DVTNumber.UNDEFINED;
                }
            } else if (HidUtils.isHidImplicit(rhSide) && (operator.isPlusEqual() || operator.isMinusEqual())) {
                IELParamValue step = XUtils.getValue(ELUtils.evaluate(rhSide, evaluator, bvContext, guardian));
                if (step != null && step.getDVTNumber() instanceof VlogBitVector) {
                    incrementIntValue = step.getDVTNumber();
                    isIncrementStep = operator.isPlusEqual();
                }

            } else if (operator.isIncrement()) {
                incrementIntValue = VlogBitVector.ONE;
                isIncrementStep = true;
            } else if (operator.isDecrement()) {
                incrementIntValue = VlogBitVector.ONE;
                isIncrementStep = false;

            } else {
                incrementIntValue = DVTNumber.UNDEFINED;
            }
        }

    }

    @Override
    protected boolean isLoopEvalScope() {
        return true;
    }

    /**
     * Replaces body, init, step and condition in place; the loop counter and the cached step are
     * kept.
     */
    public void hotSwap(IHidObject statement, IHidObject initHidObject, IHidObject stepHidObject, IHidObject condition) {
        this.statement = statement;
        this.initHidObject = initHidObject;
        this.stepHidObject = stepHidObject;
        this.condition = condition;
    }
}
