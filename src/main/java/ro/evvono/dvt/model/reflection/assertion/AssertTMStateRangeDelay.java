/*
 * Models a cycle delay range in the assertion transition model. The state first waits a minimum
 * number of clock cycles, then starts one concurrent assertion thread per cycle until the range
 * end, each trying the rest of the assertion from that cycle. Each cursor keeps its progress in
 * its runtime info: a DELAY_RANGE counter of cycles seen, and a CONTEXT that registers the child
 * threads and is queried for isDone and isSuccess. execute is re-entered each cycle through the
 * REEXECUTE_STATE flag. It ends the cursor with a TRUE notification on success, or by running the
 * enclosing fail state on failure. An end count of -1 skips every end-of-range check.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.interpreter.XEventControlCycleDelayRangeEvalScope;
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

public class AssertTMStateRangeDelay
    extends AssertTMStateDelay {

  /**
   * End of the range, computed from the first right-hand value of the inner range operator. The
   * start of the range is the constant the constructor passes to the superclass, which execute
   * compares against cycleCount.
   */
  final int endCycleCount;

  /**
   * The fail stack is peeked before the push, so the new fail state chains to the enclosing fail
   * state and not to itself. After the push, states built later see this one on top. The state is
   * also added to the model's state list.
   */
  public static AssertTMStateExecute createFailState(AssertTM assertTM) {
    AssertTMStateExecute failState = new AssertTMRangeDelayReportState(assertTM);
    AssertTMStateExecute lastFailState = assertTM.assertFailStack.peek();
    assertTM.addTransition(failState, lastFailState, null);
    assertTM.assertFailStack.push(failState);
    assertTM.states.add(failState);
    return failState;
  }

  private static class AssertTMRangeDelayReportState
      extends AssertTMStateExecute {

    private AssertTMRangeDelayReportState(AssertTM assertTM) {
      super(AssertStateKind.FAIL, null, assertTM);
      addQualifer(AssertTMStateQualifier.AssertQualifierCache.DELAY_RANGE);
    }

    @Override
    public IHidObject execute(AssertTMCursor cursor) {
      // Reporting FALSE, terminating the thread and removing the cursor together end this
      // evaluation path without returning an event.
      cursor.runtimeInfo
          .notify(cursor.xThread.getId(), AbstractSVAEvaluationContext.ContextResult.FALSE);
      cursor.xThread.localTerminate(true);
      assertTM.removeCursor(cursor);
      return null;
    }
  }

  /**
   * Returns the cursor's range context, creating and storing it on first call so later cycles
   * reuse the same object. Its size is the number of cycles in the range. For a range from 2 to 5
   * cycles this is 5 - 2 + 1 = 4. An end of -1 is passed as -1.
   */
  private AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext getSVAEvalContext(
      AssertTMCursor cursor) {
    AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext ctx =
        (AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext) cursor.runtimeInfo
            .getInfo(SVAInfo.SVAInfoKind.CONTEXT);
    if (ctx != null) {
      return ctx;
    }
    ctx = AbstractSVAEvaluationContext.createDelayRangeEvaluationContext(cursor.xThread,
                                                                         endCycleCount == -1 ? -1 :
                                                                         (endCycleCount - cycleCount) +
                                                                         1);
    cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, ctx);
    return ctx;
  }


  /**
   * Reads the cursor's cycle counter and seeds it with 0 on first call. spawnCursor later casts
   * this entry to Integer without a null check, so it relies on the seed.
   */
  private int getDelayRangeCount(AssertTMCursor cursor) {
    Integer delayRangeReps = (Integer) cursor.runtimeInfo
        .getInfo(SVAInfo.SVAInfoKind.DELAY_RANGE);
    if (delayRangeReps != null) {
      return delayRangeReps;
    }
    cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY_RANGE, 0);
    return 0;
  }


  private IHidObject spawnCursor(AssertTMCursor cursor) {
    IRfAssertExpectElement assertElement = assertTM.getAssertElement();
    IRfDefElement declaration = assertElement.getDeclaration();
    ParserPath parserPath = declaration.getParserPath();
    String assertName = assertElement.getName();
    IHidEvaluationGuardian guardian = cursor.xThread.getHidEvaluationGuardian();
    // Starts a new thread that evaluates the assertion statement, passing it the result of
    // runtimeInfo.copy() as its runtime info.
    XThread xThread =
        guardian.startConcurrentAssertionCursor(assertName, assertTM.getStatement(), assertTM
            .getStatementEvaluator(), parserPath, cursor.runtimeInfo
            .copy());
    // If no thread is started, this cursor is terminated and removed without reporting a result.
    if (xThread == null) {
      cursor.xThread.localTerminate(true);
      assertTM.removeCursor(cursor);
      return null;
    }
    // execute calls getSVAEvalContext before spawning, so the context is present here. The child
    // id is registered so execute can later query the context through isDone and isSuccess.
    AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext ctx =
        (AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext) cursor.runtimeInfo
            .getInfo(SVAInfo.SVAInfoKind.CONTEXT);
    ctx.registerChildThread(xThread.getId());
    // Keeps the cursor on this state, so the next cycle re-enters execute.
    cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
    int delayRepetitions =
        (Integer) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.DELAY_RANGE);
    // execute has already stored the incremented counter, so this value is one past the one it
    // tested. With an end of 5, the spawn made at counter 5 reads 6 here and yields one extra
    // cycle.
    if (delayRepetitions > endCycleCount && endCycleCount != -1) {
      // consume 1 cycle
      cursor.xThread.doYield(false);
    }

    // Builds a scope that waits on the clocking event and is bound to the range context. It is
    // pushed and executed at once on the cursor's thread.
    XEventControlEvalScope xEventControl =
        new XEventControlCycleDelayRangeEvalScope((HidOperator) clockingEvent,
                                                  cursor.getEvaluator(),
                                                  null,
                                                  (AbstractSVAEvaluationContext) cursor.runtimeInfo
                                                      .getInfo(SVAInfo.SVAInfoKind.CONTEXT),
                                                  guardian);
    cursor.xThread.pushEvalScope(xEventControl);
    xEventControl.execute(cursor.xThread);
    return null;
  }

  /**
   * The operator's left-hand value is itself an operator. Its left value and first right value
   * give the start and end of the range, and computeDelayConst reduces each to a constant with the
   * given evaluator.
   */
  protected AssertTMStateRangeDelay(IHidOperator operator,
                                    IHidOperator lastClockingEvent,
                                    IHidEvaluator evaluator,
                                    AssertTM assertTM) {
    super(AssertStateKind.DELAY_RANGE,
          operator,
          AssertTMStateDelay.computeDelayConst(((IHidOperator) operator.getLHValue())
                                                   .getLHValue(), evaluator),
          lastClockingEvent,
          assertTM);

    endCycleCount =
        AssertTMStateDelay.computeDelayConst(((IHidOperator) operator.getLHValue())
                                                 .getFirstRHValue(), evaluator);
  }

  @Override
  public IHidObject execute(AssertTMCursor cursor) {
    int delayRangeReps = getDelayRangeCount(cursor);

    // This is the start-bound phase. Each call below cycleCount increments the counter, stays on
    // this state and returns the clocking event to wait on. For example, with cycleCount 2, calls
    // with counters 0 and 1 wait, and the call with counter 2 moves on to spawning.
    if (cycleCount > 0 && delayRangeReps < cycleCount) {
      cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
      cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY_RANGE,
                                 delayRangeReps + 1);
      return clockingEvent;
    }

    // We are past the initial cycle delay and spawn delay cursors
    AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext ctx = getSVAEvalContext(cursor);
    boolean isSuccess = ctx.isSuccess();
    boolean isDone = ctx.isDone();

    // Past the end of the delay range: wait for the spawned expressions to finish
    if (delayRangeReps > endCycleCount && endCycleCount != -1) {
      // All children are done and none succeeded. The cursor is removed and the fail state of this
      // state's fail state runs directly.
      if (isDone && !isSuccess) {
        assertTM.removeCursor(cursor);
        AssertTMStateExecute failState =
            (AssertTMStateExecute) assertTM.transitionTable.get(this).getFailState();
        AssertTMStateExecute enclosingFailState =
            (AssertTMStateExecute) assertTM.transitionTable.get(failState).getFailState();
        return enclosingFailState.execute(cursor);
      } else if (isSuccess) {
        cursor.runtimeInfo
            .notify(cursor.xThread.getId(), AbstractSVAEvaluationContext.ContextResult.TRUE);
        cursor.xThread.localTerminate(true);
        assertTM.removeCursorNoChildren(cursor);
        return null;
      }
      // No outcome yet, so the cursor stays on this state and yields one cycle before checking
      // again.
      cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
      // consume 1 cycle
      cursor.xThread.doYield(true);
      return null;
    }

    // Spawn next expression
    cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY_RANGE, delayRangeReps + 1);
    // An unbounded range spawns every cycle, whatever isDone says. A bounded range spawns only
    // while the context is not done. For example, with an end of 5, counters from the start up to
    // 5 spawn, and counter 6 goes to the end-of-range branch above.
    if ((!isDone && delayRangeReps <= endCycleCount) || endCycleCount == -1) {
      return spawnCursor(cursor);
    }

    // Reached only for a bounded range whose context is done before the end is passed. Success
    // reports TRUE, and failure runs the enclosing fail state.
    assertTM.removeCursor(cursor);
    if (isSuccess) {
      cursor.runtimeInfo
          .notify(cursor.xThread.getId(), AbstractSVAEvaluationContext.ContextResult.TRUE);
      cursor.xThread.localTerminate(true);
      assertTM.removeCursorNoChildren(cursor);
      return null;
    } else {
      AssertTMStateExecute failState =
          (AssertTMStateExecute) assertTM.transitionTable.get(this).getFailState();
      AssertTMStateExecute enclosingFailState =
          (AssertTMStateExecute) assertTM.transitionTable.get(failState).getFailState();
      return enclosingFailState.execute(cursor);
    }
  }

}
