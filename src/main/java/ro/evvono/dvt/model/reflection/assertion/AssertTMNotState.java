package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Internal state used for Simulator emulation of NOT operator.
 * 
 */
public class AssertTMNotState extends AssertTMStateExecute {

    /**
     * Internal state which reports the result of the NOT evaluation.
     * 
     */
    private static class AssertTMNotReportState extends AssertTMStateExecute {
        /**
         * The NOT state whose context and fail state this report belongs to; it is only used to
         * share its assert TM.
         */
        private final AssertTMNotState notState;

        /**
         * Kind SUCCESS reports TRUE to the runtime info, any other kind reports FALSE.
         */
        protected AssertTMNotReportState(AssertStateKind kind, AssertTMNotState notState) {
            super(kind, null, notState.getAssertTM());
            this.notState = notState;
        }

        /*
         * (non-Javadoc)
         * 
         * @see ro.evvono.dvt.model.reflection.assertion.AssertTMStateExecute#execute(ro.evvono.dvt.model.reflection.
         * assertion.AssertTMCursor)
         */
        @Override
        public IHidObject execute(AssertTMCursor cursor) {
            // compute result of not and inform the user
            cursor.runtimeInfo.notify(cursor.xThread.getId(), kind == AssertStateKind.SUCCESS //
                    ? AbstractSVAEvaluationContext.ContextResult.TRUE
                    : AbstractSVAEvaluationContext.ContextResult.FALSE);
            // destroy the assert TM thread
            cursor.xThread.localTerminate(true);
            // remove the cursor from assert TM
            this.assertTM.removeCursor(cursor);
            // The thread is already terminated and the cursor removed, so there is no next state.
            return null;
        }
    }

    /**
     * State run when the inner evaluation succeeds, which makes the NOT fail.
     */
    private final AssertTMStateExecute previousFailState;

    /**
     * Create a new instance of {@link AssertTMNotState}
     */
    public AssertTMNotState(IHidOperator hidObject, AssertTMStateExecute lastFailState, AssertTM assertTM) {
        // NOT carries no Hid object of its own; the operator argument is not stored.
        super(AssertStateKind.NOT, null, assertTM);
        this.previousFailState = lastFailState;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ro.evvono.dvt.model.reflection.assertion.AssertTMStateExecute#execute(ro.evvono.dvt.model.reflection.assertion.
     * AssertTMCursor)
     */
    @Override
    public IHidObject execute(AssertTMCursor cursor) {
        // A missing context means this is the first visit of the cursor; a present one means it is
        // resuming after waiting on its child thread.
        AbstractSVAEvaluationContext ctx = (AbstractSVAEvaluationContext) cursor.runtimeInfo
                .getInfo(SVAInfo.SVAInfoKind.CONTEXT);

        // The guardian both starts the inner cursor and yields this thread while it waits.
        IHidEvaluationGuardian guardian = cursor.xThread.getHidEvaluationGuardian();
        if (ctx == null) {
            IRfAssertExpectElement assertElement = assertTM.getAssertElement();
            AbstractSVAEvaluationContext.NotSVAEvaluationContext newCtx = AbstractSVAEvaluationContext
                    .createNotEvaluationContext(cursor.xThread, AssertStateKind.NOT);
            IRfDefElement declaration = assertElement.getDeclaration();
            ParserPath parserPath = declaration.getParserPath();
            // must create context and new thread
            String assertName = assertElement.getName();
            // update current specific context for this thread
            cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, newCtx);
            // use guardian to start the nested cursor
            XThread xInnerThread = guardian.startConcurrentAssertionCursor(assertName, assertTM.getStatement(),
                    assertTM.getStatementEvaluator(), parserPath, cursor.runtimeInfo.copy());
            // Without an inner thread the NOT cannot be concluded, so the cursor is dropped
            // without reporting any result.
            if (xInnerThread == null) {
                // fail to start the NOT assert -> terminate the execution and ... can not conclude the SVA
                assertTM.removeCursor(cursor);
                cursor.xThread.localTerminate(true);
                return null;
            }
            // register the inner thread in NOT context
            newCtx.registerChildThread(xInnerThread.getId());
            // suspend the current thread as it waits for the completion of children
            cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
            // current thread was suspended and is waiting ...
            guardian.callbackYieldThread(false);
            // return a null next state
            return null;
        }
        // The child has not finished; suspend again with the same flag and yield, then re-check on
        // the next visit.
        if (ctx.isDone() == false) {
            // current thread was suspended and is waiting ...
            cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
            guardian.callbackYieldThread(false);
            // return a null next state
            return null;
        }
        // remove all children threads
        cursor.removeChildren();
        // inner evaluation failed -> the NOT succeeds
        if (ctx.isSuccess() == false) {
            // The inner evaluation finished without success, so the NOT holds and evaluation moves
            // on with the implicit one.
            return IXSampledValueFactory.IMPLICIT_ONE;
        }
        // do previous fail state
        return previousFailState.execute(cursor);
    }

    /**
     * Create a report state
     */
    public static AssertTMStateExecute createNotReportState(AssertStateKind kind, AssertTMNotState notBegin) {
        // The report state shares the assert TM of the given NOT state.
        return new AssertTMNotReportState(kind, notBegin);
    }

}
