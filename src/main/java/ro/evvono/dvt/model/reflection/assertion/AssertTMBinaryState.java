/*
 * Evaluates a binary OR or AND step of an assertion state machine by starting one child thread per
 * operand and waiting for both through a shared BinarySVAEvaluationContext. The state runs more
 * than once on the same cursor. The first run finds no context in the cursor's runtime info,
 * builds one, starts the two children, then flags the state for re-execution and yields. Later
 * runs recheck the context until it is done. Each child ends at a report state that notifies the
 * context and retires its own cursor.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class AssertTMBinaryState extends AssertTMStateExecute {

	private static class AssertTMBinaryReportState extends AssertTMStateExecute {

		private final AssertTMBinaryState binaryState;

		private AssertTMBinaryReportState(AssertStateKind kind, AssertTMBinaryState binaryState) {
			super(kind, null, binaryState.getAssertTM());
			this.binaryState = binaryState;
		}

		@Override
		public IHidObject execute(AssertTMCursor cursor) {
			// Reaching SUCCESS reports TRUE and any other kind reports FALSE, under this child
			// thread's id, which the parent registered after starting the child.
			cursor.runtimeInfo.notify(cursor.xThread.getId(),
					kind == AssertStateKind.SUCCESS ? AbstractSVAEvaluationContext.ContextResult.TRUE : AbstractSVAEvaluationContext.ContextResult.FALSE);
			// Ends the child: its thread is terminated locally and its cursor is removed from the
			// state machine.
			cursor.xThread.localTerminate(true);
			assertTM.removeCursorNoChildren(cursor);
			return null;
		}
	}

	public AssertTMBinaryState(AssertStateKind kind, IHidObject hidObject, AssertTM assertTM) {
		super(kind, null, assertTM);
	}

	@Override
	public IHidObject execute(AssertTMCursor cursor) {
		IHidEvaluationGuardian guardian = cursor.xThread.getHidEvaluationGuardian();
		AbstractSVAEvaluationContext ctx = (AbstractSVAEvaluationContext) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.CONTEXT);
		if (null == ctx) {
			IRfAssertExpectElement assertElement = assertTM.getAssertElement();
			AbstractSVAEvaluationContext.BinarySVAEvaluationContext newCtx =
					AbstractSVAEvaluationContext.createBinaryEvaluationContext(cursor.xThread, kind);
			IRfDefElement declaration = assertElement.getDeclaration();
			ParserPath parserPath = declaration.getParserPath();
			
			String assertName = assertElement.getName();
			
			// Storing the context on the parent cursor first makes the next run of this state take
			// the polling branch instead of starting children again.
			cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, newCtx);

			// Each operand gets its own copy of the runtime info, with this state pushed, a LEFT
			// or RIGHT tag and the same context, so both children report into one place.
			SVAInfo lhRuntimeInfo = cursor.runtimeInfo.copy();
			lhRuntimeInfo.pushState(this);
			lhRuntimeInfo.addInfo(SVAInfo.SVAInfoKind.BINARY, SVAInfo.SVABinaryInfo.LEFT);
			lhRuntimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, newCtx);
			
			HidEvalCenter.ConcurrentAssertStatement statement = assertTM.getStatement();
			XThread xLHThread = guardian.startConcurrentAssertionCursor(assertName, statement, assertTM.getStatementEvaluator(), parserPath, lhRuntimeInfo);
			// If a child cannot be started, the state returns without flagging re-execution or
			// yielding.
			if (null == xLHThread) {
				return null;
			}
			newCtx.registerChildThread(xLHThread.getId());

			SVAInfo rhRuntimeInfo = cursor.runtimeInfo.copy();
			rhRuntimeInfo.pushState(this);
			rhRuntimeInfo.addInfo(SVAInfo.SVAInfoKind.BINARY, SVAInfo.SVABinaryInfo.RIGHT);
			rhRuntimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, newCtx);

			XThread xRHThread = guardian.startConcurrentAssertionCursor(assertName, statement, assertTM.getStatementEvaluator(), parserPath, rhRuntimeInfo);
			if (null == xRHThread) {
				return null;
			}
			newCtx.registerChildThread(xRHThread.getId());
			
			// wait until both operand threads report back
			cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
			guardian.callbackYieldThread(false);
			return null;
		} else {
			if (!ctx.isDone()) {
				cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
				guardian.callbackYieldThread(false);
				return null;
			} else {
				// Once done, the cursor's remaining children are removed; with OR, a TRUE from one
				// side makes this branch run before the other side reports.
				cursor.removeChildren();
				// Success yields the implicit one value; failure continues in the fail state of
				// this state's transition, run on the same cursor.
				if (ctx.isSuccess()) {
					return IXSampledValueFactory.IMPLICIT_ONE;
				} else {
					AssertTMStateExecute failState = (AssertTMStateExecute) assertTM.transitionTable.get(this).getFailState();
					return failState.execute(cursor);
				}
			}
		}
	}

	public static AssertTMStateExecute createBinaryReportState(AssertStateKind kind, IHidEvaluator evaluator,
			AssertTMBinaryState binaryState) {
		return new AssertTMBinaryReportState(kind, binaryState);
	}
}
