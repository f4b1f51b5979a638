/*
 * Blocks a thread until one of the parent operator's event controls fires. Until then the scope
 * yields the parent operator as its only statement, and executeStatement runs
 * evaluateNoThreadSwitch, which compares the current event control values with those saved on the
 * previous call. The first call only records values, so a trigger can be seen only from a later
 * call. When nothing fires, the active thread is registered as waiting on each watched value in
 * the value holder factory and then yields; on success deferred assertions are flushed and
 * getNextStatement returns null, ending the scope.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Thread synchronization scope; its state will be consumed once
 */
public class XEventControlEvalScope extends XEvalScope {

	/**
	 * Once true, getNextStatement returns null so the base execute loop ends.
	 */
	protected boolean isDone = false;
	private List<IHidOperator.XEventControl> eventControls;
	/**
	 * Null until the first evaluation, which is why the first call never reports a trigger.
	 */
	private List<IHidOperator.XEventControlValue> prevValues;

	public XEventControlEvalScope(HidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext,
			IHidEvaluationGuardian guardian) {
		super(null, parentOperator, evaluator, bvContext, guardian);
		// Computed once at construction; a null list makes evaluateNoThreadSwitch return false on
		// each call without registering any waiting thread.
		eventControls = parentOperator.xEventControls(guardian);
	}

	@Override
	protected ELParamValueScope executeStatement(IHidObject nextStatement) {
		XThread activeThread = guardian.getActiveThread();
		// True means the event fired or the scope is disabled, so the thread continues without
		// yielding.
		if (evaluateNoThreadSwitch(activeThread)) {
			activeThread.flushDeferredAssertions();
			return ELParamValueScope.IMPLICIT_RESULT;
		}
		// Not triggered: the thread is already registered as waiting; after doYield returns, the
		// base loop gets the parent operator again and re-checks.
		activeThread.doYield(true);
		return ELParamValueScope.IMPLICIT_RESULT;
	}

	public boolean evaluateNoThreadSwitch(XThread activeThread) {
		// a disabled scope never waits
		if (isDisabled) {
			return true;
		}
		if (eventControls == null) {
			return false;
		}
		try {
			List<IHidOperator.XEventControlValue> currValues = parentOperator.xEventControlValues(eventControls, evaluator,
					bvContext, guardian);
			// Example: the first call stores [a=0]; if a later call reads [a=1] and
			// xEventTriggered reports a trigger, isDone is set and prevValues stays [a=0] because
			// of the early return.
			if (prevValues == null) {
				isDone = false;
			} else {
				isDone = parentOperator.xEventTriggered(prevValues, currValues, guardian);
				if (isDone) {
					return true;
				}
			}
			prevValues = currValues;
		} catch (IELParamValue.BBoxEvaluationException e) {
			return false;
		}

		// only called when event was not triggered, either first run or one of
		// the "most recent" variables did not change
		XValueHolderFactory factory = guardian.getFactory();
		// One WaitingThread instance is shared by all watched values registered in this call.
		XValueHolderFactory.WaitingThread waitingThread = new XValueHolderFactory.WaitingThread(activeThread, false);
		for (int i = 0; i < eventControls.size(); i++) {
			IHidOperator.XEventControl eventControl = eventControls.get(i);
			for (Hid hid : eventControl.hids) {
				if (hid == Hid.EVALUATE_SKIP_HID) {
					continue;
				}
				// The event expression itself waits on the original value saved at the same index,
				// so eventControls and prevValues must stay aligned.
				if (hid == eventControl.hidObject) {
					IHidOperator.XEventControlValue value = prevValues.get(i);
					factory.addWaitingThread(value.original, waitingThread);
				} else if (HidUtils.isHidAccessArgs(eventControl.hidObject)) {
					HidAccess parentAccess = hid.getParentAccess();
					if (parentAccess == null) {
						ELParamValueScope hidValue = ELUtils.evaluate(hid, evaluator, null, guardian);
						factory.addWaitingThread((IELParamValue) hidValue.scope, waitingThread);
					} else {

						ELParamValueScope hidValue = ELUtils.evaluate(parentAccess, evaluator, null, guardian);
						factory.addWaitingThread(hidValue.value, waitingThread);
					}
				} else {
					// Other operands are evaluated and the waiting thread is attached to their
					// original value.
					ELParamValueScope hidValue = ELUtils.evaluate(hid, evaluator, null, guardian);
					IELParamValue original = XUtils.getOriginal(hidValue.value, true);
					factory.addWaitingThread(original, waitingThread);
				}
			}
		}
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
		return parentOperator;
	}

	@Override
	protected boolean isLoopEvalScope() {
		return false;
	}
}
