/*
 * Event control that spawns a new cursor for an abbreviated range delay through
 * AssertTMStateAbbrevRangeDelay each time its wait condition is met without a thread switch. It
 * uses the assertion state machine and runtime info fixed at construction.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateAbbrevRangeDelay;
import ro.evvono.dvt.model.reflection.assertion.SVAInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

public class XEventControlAbbrevRangeEvalScope extends XEventControlEvalScope {
	private final AssertTM assertTM;
	private final SVAInfo runtimeInfo;

	public XEventControlAbbrevRangeEvalScope(
			HidOperator parentOperator,
			IHidEvaluator evaluator, 
			BitVectorContext bvContext, 
			IHidEvaluationGuardian guardian, 
			AssertTM assertTM,
			SVAInfo runtimeInfo
			) {
		super(parentOperator, evaluator, bvContext, guardian);
		this.assertTM = assertTM;
		this.runtimeInfo = runtimeInfo;
	}

	@Override
	public boolean evaluateNoThreadSwitch(XThread activeThread) {
		// The base check runs first, so a disabled scope, which returns true, also spawns a
		// cursor; nothing is spawned while the thread is still waiting.
		boolean result = super.evaluateNoThreadSwitch(activeThread);
		if (result) {
			AssertTMStateAbbrevRangeDelay.spawnCursor(assertTM, runtimeInfo);
		}
		return result;
	}
}
