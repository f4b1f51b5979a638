/*
 * Terminal state of an assertion run, treating SUCCESS as a pass and any other kind as a failure.
 * execute disables the cursor's runtime info, queues the reporting as a ReActive-region event, and
 * removes the cursor from the assertion in a finally block, even if queuing throws. The queued
 * work skips failures of concurrent covers, logs pass or error messages with start and end times,
 * and then runs the matching branch of the assert statement.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XGlobalCache;

public class AssertTMFinalState extends AssertTMStateExecute {

	public AssertTMFinalState(AssertStateKind kind, IHidObject booleanExpression, AssertTM assertTM) {
		super(kind, booleanExpression, assertTM);
	}

	@Override
	public IHidObject execute(AssertTMCursor cursor) {
		IHidEvaluationGuardian hidEvaluationGuardian = cursor.xThread.getHidEvaluationGuardian();
		
		boolean branch = kind == AssertStateKind.SUCCESS;
		IRfAssertExpectElement assertExpect = assertTM.getAssertElement();
		
		XValueHolderFactory factory = hidEvaluationGuardian.getFactory();
		final boolean isConcurrentCover = assertTM.getAssertElement().isConcurrentCover();
		cursor.runtimeInfo.setDisable();
		try {
			// The lambda runs later, when the ReActive region is processed, and reads cursor state
			// at that point, after removeCursor below has already run.
			factory.addEvent(XSimRegion.XRegionKind.ReActive, () -> {
				if(isConcurrentCover && !branch) {
					// A cover is not interested in the fail state. Don't log anything
					return;
				}
				
				IHidEvaluator evaluator = cursor.getInitialEvaluator();
				
				if(isConcurrentCover) {
					// A passing concurrent cover is unregistered from the factory under its
					// statement evaluator.
					factory.removeAssertTM(assertTM.getStatementEvaluator(), assertTM);
				}
				
				HidEvalCenter.ConcurrentAssertStatement assertStatement = assertTM.getStatement();
				// Messages are written when extra debug info is on or the statement has no else
				// branch, and a pass is logged only in the debug case.
				if(hidEvaluationGuardian.isAddExtraDebugInfo() || !assertStatement.hasElseBranch()) {
					BigDecimal begSimTime = cursor.runtimeInfo.getSimTime();
					BigDecimal currSimTime = hidEvaluationGuardian.getFactory().getCurrentSimTime();

					XGlobalCache.TimeScale timeScale = XUtils.getTimeScale((XValueHolder) evaluator);
					// Times are divided by the time-scale unit and rounded half up to whole units;
					// for example, 25 with unit 10 gives 2.5, which becomes 3, and a null start
					// time prints as 0.
					BigInteger begSimTimeConverted = begSimTime == null ? BigInteger.ZERO : begSimTime.divide(timeScale.unit).setScale(0, RoundingMode.HALF_UP).toBigInteger();
					BigInteger currSimTimeConverted = currSimTime == null ? BigInteger.ZERO : currSimTime.divide(timeScale.unit).setScale(0, RoundingMode.HALF_UP).toBigInteger();

					String unit = XUtils.reverseTimeUnitExponent(timeScale.getPrecision(), false);

					String extraMessage = (assertExpect.isAnonymous() ? "Assertion " : "Assertion '" + assertExpect.getName() + "' ") + (branch ? "passed " : "error ");
					extraMessage+= "started at " + begSimTimeConverted + unit + " failed at "+ currSimTimeConverted + unit;
					
					if(branch) {
						if(hidEvaluationGuardian.isAddExtraDebugInfo()) {
							hidEvaluationGuardian.logWarning(extraMessage , assertExpect.getDeclaration());
						}
					} else {
						IHidObject noteInfo = cursor.runtimeInfo.getFailReson();
						String noteInfoStr = "";
						if(noteInfo != null) {
							noteInfoStr = DVTStringUtil.appendString(" Failing '", HidUtils.toNiceString(noteInfo), "'");
						}
						
						hidEvaluationGuardian.logError(DVTStringUtil.appendString(extraMessage, ".", noteInfoStr), assertExpect.getDeclaration());
					}
					
				}
				
				// The statement's pass or fail branch runs with the initial evaluator and a copy
				// of the guardian.
				assertStatement.evaluateBranch(
						evaluator, BitVectorContext.of(BitVectorContext.NO_CONTEXT, assertExpect), hidEvaluationGuardian.copy(), branch);
			});
		} finally {
			// We always clean the cursor from the assertion
			assertTM.removeCursor(cursor);
		}

		

		// Always returns null, because the outcome is delivered only through the queued event.
		return null;
	}
}
