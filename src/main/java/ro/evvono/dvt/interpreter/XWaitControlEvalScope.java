/*
 * Evaluates a wait on the parent operator's left-hand value inside the interpreter's cooperative
 * threads. executeStatement asks evaluateNoThreadSwitch whether the thread can continue. If it
 * cannot, the active thread has been registered as a WaitingThread on the relevant value holders
 * in the guardian's factory, and it yields. getNextStatement keeps returning the parent operator
 * until isDone or isDisabled is set, so a level wait is evaluated again after each wake-up. The
 * nested cb variant instead waits once on a named event control of an enclosing instance fixed at
 * construction.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Eval scope for a wait control and the particular (well known) case of wait cb.
 *
 */
public
class XWaitControlEvalScope extends XEvalScope {

    /**
     * Wraps the left-hand value as a CHANGE event control. Its hidObject is the expression tested
     * on each check, and its hids are the sub-expressions watched for changes.
     */
    private IHidOperator.XEventControl waitControl;

    /**
     * Set when the condition already holds, when evaluation fails, or once an event wait is
     * registered. After that, getNextStatement returns null and the scope ends.
     */
    private boolean isDone;

    /**
     * Recomputed on each evaluation and read by executeStatement to choose the yield argument.
     */
    private boolean isEvent;

    public XWaitControlEvalScope(HidOperator parentOperator, IHidEvaluator evaluator,
                                 BitVectorContext bvContext,
                                 IHidEvaluationGuardian guardian) {
        super(null, parentOperator, evaluator, bvContext, guardian);
        waitControl = new IHidOperator.XEventControl(parentOperator.getLHValue(), IHidOperator.XEventControlKind.CHANGE,
                null, null);
    }

    @Override
    protected ELParamValueScope executeStatement(IHidObject nextStatement) {
        XThread activeThread = guardian.getActiveThread();
        boolean noYield = evaluateNoThreadSwitch(activeThread);
        if (noYield) {
            return ELParamValueScope.IMPLICIT_RESULT;
        }
        // Passes !isEvent, so a level wait yields with true and an event wait yields with false.
        activeThread.doYield(!isEvent);
        return ELParamValueScope.IMPLICIT_RESULT;
    }

    @Override
    protected boolean isLoopEvalScope() {
        return false;
    }

    @Override
    protected IHidObject getNextStatement() {
        if (isDisabled) {
            return null;
        }
        if (isDone) {
            return null;
        }
        // Returning the parent operator again makes the scope re-run executeStatement, and so
        // re-test the condition, after the thread is woken.
        return parentOperator;
    }

    /**
     * Returns true when no thread switch is needed: the scope is disabled or done, evaluation
     * failed (logged and marked done), or the value is defined, unambiguous and non-zero. A value
     * of 1 sets isDone and returns true. A value of 0 or an ambiguous value registers the thread
     * on each watched hid and returns false.
     */
    public boolean evaluateNoThreadSwitch(XThread activeThread) {
        if (isDisabled) {
            return true;
        }
        if (isDone) {
            return true;
        }
        ELParamValueScope lhsValue = ELUtils.evaluate(waitControl.hidObject, evaluator,
                bvContext, guardian.copy());
        if (ELUtils.isUnsuccessfulEval(lhsValue)) {
            isDone = true;
            guardian.logError("Fail to evaluate wait expression");
            return true;
        }

        isEvent = lhsValue.value instanceof XValueHolder.XEventValueHolder;
        if (!isEvent) {
            // check already positive
            DVTNumber dvtNumber = lhsValue.getDVTNumber();
            if (DVTNumber.isUndefined(dvtNumber)) {
                isDone = true;
                guardian.logError("Fail to evaluate wait expression");
                return true;
            }
            if (!dvtNumber.isAmbiguous()) {
                // Only a defined, unambiguous, non-zero value satisfies the wait. Zero and
                // ambiguous values fall through to registration.
                if (!DVTNumber.eq(dvtNumber, VlogBitVector.BIT_ZERO)) {
                    isDone = true;
                    return true;
                }
            }
        }

        // One WaitingThread instance is shared by every registration below, so a change on any
        // watched value can wake the thread.
        XValueHolderFactory.WaitingThread waitingThread = new XValueHolderFactory.WaitingThread(activeThread, true);

        XValueHolderFactory factory = guardian.getFactory();

        if (isEvent) {
            // An event wait is one-shot. It is marked done before registering, so after the
            // wake-up getNextStatement returns null instead of re-evaluating.
            isDone = true;

            IELParamValue lhsPValue = lhsValue.value;

            // get the original variable
            IELParamValue lhsPVOriginal =
                    XUtils.getOriginal(lhsPValue, true);

            // Registers on the value returned by XUtils.getOriginal rather than on the evaluated
            // value itself.
            factory.addWaitingThread(lhsPVOriginal, waitingThread);
            return false;
        }

        // if there are ambiguous values we need to use the triggers
        guardian.setDisableNullChecks(true);
        try {
            for (Hid hid : waitControl.hids) {
                // skip semi-managed for null objects
                if (hid == Hid.EVALUATE_SKIP_HID) {
                    continue;
                }

                if (hid.getElement() instanceof IRfMethodElement) {
                    // method call needs special treatment
                    if (hid.getParentAccess() == null) {
                        // access to methods of current enclosing class
                        lhsValue = ELUtils.evaluate(hid, evaluator, bvContext, guardian.copy());
                        IELParamValue lhsPValue = (IELParamValue) lhsValue.scope;
                        factory.addWaitingThread(lhsPValue, waitingThread);
                        continue;
                    }

                    // parent hid to make sure we have an instance of parents through the hierarchy
                    Hid parentHid = hid.getParentHid();

                    // parent hid is an object value, it cannot be an ambiguous value
                    lhsValue = ELUtils.evaluate(parentHid, evaluator, bvContext, guardian.copy());
                    factory.addWaitingThread(lhsValue.value, waitingThread);
                    continue;
                }

                lhsValue = ELUtils.evaluate(hid, evaluator, bvContext, guardian.copy());
                IELParamValue lhsPValue = lhsValue.value;

                // get the original variable
                IELParamValue lhsPVOriginal =
                        XUtils.getOriginal(lhsPValue, true);

                factory.addWaitingThread(lhsPVOriginal, waitingThread);
            }
        } finally {
            guardian.setDisableNullChecks(false);
        }
        return false;
    }

    public static
    class XWaitCbControlEvalScope extends XWaitControlEvalScope {

        private IELParamValue cbEnclosingInstance;
        private String cbEvCtrlName;

        public XWaitCbControlEvalScope(HidOperator parentOperator,
                                       Hid eventControlHid,
                                       IHidEvaluator evaluator,
                                       BitVectorContext bvContext,
                                       IHidEvaluationGuardian guardian) {
            super(parentOperator, evaluator, bvContext, guardian);
            ELParamValueScope paramValueScope = ELUtils.evaluate(eventControlHid, evaluator,
                    null, guardian.copy());
            // The event control is evaluated with a null bit-vector context. The thread later
            // waits on the member named by the control's element inside the scope of that result.
            cbEnclosingInstance = (IELParamValue) XUtils.getScope(paramValueScope);
            cbEvCtrlName = XUtils.getEvCtrlName(eventControlHid.getElement());
        }

        @Override
        protected ELParamValueScope executeStatement(IHidObject nextStatement) {
            XThread activeThread = guardian.getActiveThread();
            boolean noYield = evaluateNoThreadSwitch(activeThread);
            if (noYield) {
                return ELParamValueScope.IMPLICIT_RESULT;
            }
            // Always yields with false, treating the wait as an event.
            activeThread.doYield(false);
            return ELParamValueScope.IMPLICIT_RESULT;
        }

        @Override
        public final boolean evaluateNoThreadSwitch(XThread activeThread) {
            if (isDisabled) {
                return true;
            }

            isDisabled = true;

            IELParamValue lhsPValue = cbEnclosingInstance.getValueDirectly(cbEvCtrlName);
            if (lhsPValue == null) {
                if (cbEnclosingInstance instanceof XValueHolder &&
                        !(cbEnclosingInstance instanceof XInstValueHolder) ) {
                    guardian.logError("Virtual interface not connected to interface instance");
                }
                return false;
            }

            XValueHolderFactory.WaitingThread waitingThread = new XValueHolderFactory.WaitingThread(activeThread, true);

            XValueHolderFactory factory = guardian.getFactory();

            factory.addWaitingThread(lhsPValue, waitingThread);
            return false;
        }
    }

}
