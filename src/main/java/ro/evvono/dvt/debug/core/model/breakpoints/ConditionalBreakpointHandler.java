/*
 * Decides whether a thread that hit a line breakpoint should suspend, from the breakpoint's
 * condition evaluated in that thread. A blank condition, a failed evaluation or any exception
 * always yields SUSPEND. Two modes exist: suspend-on-true, and a mode that suspends only when the
 * condition's value differs from the one kept on the breakpoint for the debug target.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

import org.eclipse.debug.core.model.IDebugTarget;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.startup.core.DVTLogger;

public class ConditionalBreakpointHandler {

	public static final int SUSPEND = 1;
	public static final int DONT_SUSPEND = 2;

	public int computNewThreadStateOnConditionHit(
			IntrpDebugThread thread,
			LineBreakpoint breakpoint,
			XEvalScope xParentEvalScope,
			IHidEvaluationGuardian guardian,
			IHidEvaluator actualEvaluator) {
		String condition = breakpoint.getCondition();
		// A null or whitespace-only condition makes the breakpoint behave as unconditional.
		if (condition == null || condition.trim().isEmpty()) {
			return SUSPEND;
		}

		IDebugTarget debugTarget = thread.getDebugTarget();
		ELParamValueScope result = BreakpointsUtils.evaluateExpression(condition, (IntrpDebugTarget) debugTarget, thread, guardian, actualEvaluator);
		// A null result means the evaluation failed, and the thread stops rather than silently
		// running past.
		if (result == null) {
			// An error occured
			return SUSPEND;
		}

		try {
			if (breakpoint.isConditionSuspendOnTrue()) {
				// Only a result that ELUtils reports as false lets the thread continue.
				if (ELUtils.isFalse(result.value)) {
					return DONT_SUSPEND;
				}
				return SUSPEND;
			}
			// Change mode stores a copy of the new value, then compares it with the value this
			// call returns.
			IELParamValue lastValue = breakpoint.setCurrentConditionValue(debugTarget, result.value.copy());
			if (result.value.equals(lastValue)) {
				return DONT_SUSPEND;
			}
			return SUSPEND;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return SUSPEND;
		}
	}
}
