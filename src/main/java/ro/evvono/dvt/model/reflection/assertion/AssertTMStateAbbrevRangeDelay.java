/*
 * Runs a ranged repetition such as [* 2:4] by forking cursor threads instead of counting within
 * one cursor. The prev step creates a shared range evaluation context in the cursor's runtimeInfo,
 * then spawns child cursors that register with it. The end step wakes the context while the count
 * is still within the upper bound. A later prev step either waits one more clock cycle to start a
 * new repetition or, once the context is done, reports TRUE or runs the fail state. Children that
 * fail report back through the private fail state instead of failing the whole assertion.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XEventControlAbbrevRangeEvalScope;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class AssertTMStateAbbrevRangeDelay extends AssertTMStateAbbrevDelay {
	/**
	 * Starts a concurrent assertion cursor for the same statement and evaluator, passing
	 * runtimeInfo.copy(). It returns null, without registering anything, when the guardian does
	 * not start a thread.
	 */
	public static XThread spawnCursor(AssertTM assertTM, SVAInfo runtimeInfo) {
		IRfAssertExpectElement assertElement =
				assertTM.getAssertElement();
		IRfDefElement declaration = assertElement.getDeclaration();
		ParserPath parserPath = declaration != null ? declaration.getParserPath() : null;

		String assertName = assertElement.getName();
		IHidEvaluationGuardian guardian = assertTM.getStatementEvaluator().getCachedSimGuardian(false);
		XThread xThread =
				guardian.startConcurrentAssertionCursor(
					assertName,
					assertTM.getStatement(),
					assertTM.getStatementEvaluator(),
					parserPath,
					runtimeInfo.copy()
				);
		if (xThread == null) {
			return null;
		}
		// Requires the CONTEXT entry to already hold a range context; prevAbbrev stores one before
		// any spawn happens.
		AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext ctx =
			(AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext)runtimeInfo.getInfo(SVAInfo.SVAInfoKind.CONTEXT);
		ctx.registerChildThread(xThread.getId());
		return xThread;
	}

	/**
	* During a range abbrev we don't know if the top level cursor will succeed or not; therefore
	* on fail we need to report back to the abbrev cursor.
	*/
	public static AssertTMStateExecute createFailState(
			AssertTM assertTM,
			boolean isInnerFail) {

		// The returned state carries the ABBREV_FAIL qualifier, and its kind is FAIL.
		return new AssertTMAbbrevRangeReportState(assertTM, isInnerFail);
	}

	private static class AssertTMAbbrevRangeReportState extends AssertTMStateExecute {
		private final boolean isInnerFail;

		private AssertTMAbbrevRangeReportState(AssertTM assertTM, boolean isInnerFail) {
			super(AssertStateKind.FAIL, null, assertTM);
			this.isInnerFail = isInnerFail;
			this.addQualifer(AssertTMStateQualifier.AssertQualifierCache.ABBREV_FAIL);
		}

		@Override
		public IHidObject execute(AssertTMCursor cursor) {
			// The range context learns which child failed; INNER_FALSE and FALSE are the two
			// failure results it can tell apart.
			cursor.runtimeInfo.notify(
				cursor.xThread.getId(),
				isInnerFail ? AbstractSVAEvaluationContext.ContextResult.INNER_FALSE :
								AbstractSVAEvaluationContext.ContextResult.FALSE
			);
			// Stops the child thread and removes its cursor without touching child cursors; it
			// returns null rather than a value to wait on.
			cursor.xThread.localTerminate(true);
			assertTM.removeCursorNoChildren(cursor);
			return null;
		}
	}


	/**
	 * The first lookup seeds the counter with the lower bound rather than 0, so for [* 2:4] the
	 * first start step stores 3.
	 */
	private int getAbbrevCount(final AssertTMCursor cursor) {
		Integer abbrevCount = (Integer)cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
		if (abbrevCount != null) {
			return abbrevCount;
		}
		cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT, this.abbrevDetails.left);
		return abbrevDetails.left;
	}

	protected AssertTMStateAbbrevRangeDelay(AssertStateKind kind, IHidOperator operator, IHidEvaluator evaluator, AbbrevDetails abbrevDetails, IHidOperator lastClockingEvent, AssertTM assertTM) {
		super(kind, operator, evaluator, abbrevDetails, lastClockingEvent, assertTM);
	}

	@Override
	protected IHidObject prevAbbrev(AssertTMCursor cursor){
		// Flags the cursor to run this state again; later passes then land in the done, wake or
		// yield branches below.
		cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
		XThread xThread = cursor.xThread;

		AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext ctx =
			(AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext)cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.CONTEXT);
		boolean scheduleFirstAbbrev = ctx == null;
		if (ctx == null) {
			// The context is sized to the number of allowed counts: for [* 2:4], 4 - 2 + 1 = 3,
			// and an open range passes -1.
			ctx = AbstractSVAEvaluationContext.createAbbrevRangeEvaluationContext(
					cursor.xThread,
					abbrevDetails.right == -1 ? -1 : abbrevDetails.right - abbrevDetails.left + 1);
			cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, ctx);
		}

		// Once every branch has settled, the range result goes to the parent and this cursor is
		// shut down.
		if (ctx.isDone()) {
			return upwardsAbbrevReport(cursor, ctx);
		}

		IHidEvaluationGuardian guardian = xThread.getHidEvaluationGuardian();
		// The wake flag is raised by endAbbrev through notify; clearing it here makes each wake
		// start at most one new repetition.
		if (ctx.isAbbrevWake()){
			ctx.setAbbrevWake(false);
			// This is a new cycle wake abbrev
			return postponeOneCycleLaterNewAbbrev(cursor);
		}
		// Only the pass that created the context schedules the first repetitions; later passes
		// yield until the context changes.
		if (!scheduleFirstAbbrev) {
			guardian.callbackYieldThread(false);
			return null;
		}
		return scheduleFirstAbbrevs(cursor);
	}

	@Override
	protected IHidObject startAbbrev(AssertTMCursor cursor) {
		int abbrevCount = getAbbrevCount(cursor);

		cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT, ++abbrevCount);
		return IXSampledValueFactory.IMPLICIT_ONE;
	}

	@Override
	protected IHidObject endAbbrev(AssertTMCursor cursor) {
		Integer abbrevCount = (Integer)cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
		// Replicates while the count less one is within the upper bound: with right 4, a count of
		// 5 replicates and 6 does not.
		boolean replicate = (abbrevDetails.right == AbbrevDetails.UNLIMITED ||
							(abbrevCount - 1) <= abbrevDetails.right);
		if (replicate) {
			/* normal execution of the abbrev end: unpause the cursor, let it replicate */
			/* this flag is unflagged at abbrevPrev */
			cursor.runtimeInfo.notify(
				cursor.xThread.getId(),
				AbstractSVAEvaluationContext.ContextResult.WAKE
			);
		}
		// This step never holds the cursor; it returns IMPLICIT_ONE whether or not it woke the
		// context.
		return IXSampledValueFactory.IMPLICIT_ONE;
	}

	private IHidObject upwardsAbbrevReport(
			AssertTMCursor cursor,
			AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext ctx) {
		/* report the result of the range to the parent and shut this cursor down */
		if (ctx.isSuccess()) {
			// TRUE goes out under this cursor's thread id before the cursor is removed and its
			// thread terminated.
			cursor.runtimeInfo.notify(
				cursor.xThread.getId(),
				AbstractSVAEvaluationContext.ContextResult.TRUE
			);
			assertTM.removeCursorNoChildren(cursor);
			cursor.xThread.localTerminate(true);
			return null;
		} else {
			/* execute the last known fail state */
			AssertTMTransition transition = assertTM.transitionTable.get(this);
			// On failure, the fail state taken from this state's transition runs directly on the
			// same cursor.
			AssertTMStateExecute failState = (AssertTMStateExecute)transition.getFailState();
			return failState.execute(cursor);
		}
	}

	private IHidObject postponeOneCycleLaterNewAbbrev(AssertTMCursor cursor) {
		IHidEvaluationGuardian guardian = cursor.xThread.getHidEvaluationGuardian();
		// Pushes the range-aware event scope onto the cursor's own thread and runs it at once, so
		// the next repetition waits on the clocking event.
		XEventControlEvalScope xEventControlEvalScope = new XEventControlAbbrevRangeEvalScope(
			(HidOperator)clockingEvent,
			cursor.runtimeInfo.peekEvaluator(),
			null,
			guardian,
			assertTM, cursor.runtimeInfo);

		cursor.xThread.pushEvalScope(xEventControlEvalScope);
		xEventControlEvalScope.execute(cursor.xThread);
		return null;
	}

	/**
	 * Schedule all first abbreviations in the range.
	 */
	private IHidObject scheduleFirstAbbrevs(AssertTMCursor cursor) {
		// On the first pass this seeds ABBREV_COUNT to the lower bound before spawnCursor copies
		// runtimeInfo, so the child starts at that count.
		int abbrevCount = this.getAbbrevCount(cursor);
		// A lower bound above 1 is a jump: [* 3:5] gives 3 and takes the jump path, while [* 1:3]
		// gives 1 and only yields.
		boolean isJumpAbbrev = abbrevCount > 1;

		IHidEvaluationGuardian guardian = cursor.xThread.getHidEvaluationGuardian();

		// If the guardian cannot start a thread, the whole range cursor is removed and stopped.
		XThread xThread = spawnCursor(assertTM, cursor.runtimeInfo);
		if (xThread == null) {
			this.assertTM.removeCursor(cursor);
			cursor.xThread.localTerminate(true);
			return null;
		}
		if (!isJumpAbbrev) {
			guardian.callbackYieldThread(false);
			return null;
		}
		/* This is a jump abbreviation, i.e. we need to place also a cursor past the first abbreviation. */
		cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.ABBREV_FIRST, true);
		// ABBREV_FIRST is set before this second spawn, so only this child's copied runtimeInfo
		// carries it; the first child was spawned without it.
		XThread jumpAbbrevAfterEndStateThread = spawnCursor(assertTM, cursor.runtimeInfo);
		if (jumpAbbrevAfterEndStateThread == null) {
			this.assertTM.removeCursor(cursor);
			cursor.xThread.localTerminate(true);
			return null;
		}
		/* jump begin state */
		try {
			// The first child is made active so the clocking-event scope runs on it; its
			// suspension while waiting is caught, and then this cursor's thread is made active
			// again.
			xThread.setActiveThread();
			XEventControlEvalScope xEventControlEvalScope = new XEventControlEvalScope(
				(HidOperator)clockingEvent,
				cursor.runtimeInfo.peekEvaluator(),
				null,
				guardian
			);
			xThread.pushEvalScope(xEventControlEvalScope);
			xEventControlEvalScope.execute(xThread);
		} catch (XThread.XSuspendThreadException e) {
			// the spawned thread suspends waiting for the clocking event
		}
		/* the abbrev path: postpone it normally */
		cursor.xThread.setActiveThread();
		// Both paths end the same way: the current thread yields and the cursor returns null.
		guardian.callbackYieldThread(false);
		return null;
	}


}
