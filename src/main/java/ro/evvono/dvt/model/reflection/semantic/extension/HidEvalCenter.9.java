package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.List;

import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XForEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Interpreter center containing entry points for eval objects
 *  creation.
 *
 */
public enum HidEvalCenter {
    INSTANCE;

    /**
     * Interface used on initial value declarations for fields.
     *
     */
    public interface IInitialValueDeclarationStatement extends IDeclarationStatement {
        /**
         * Should create an output copy of the declaration hid.
         * @return the output copy.
         */
        IInitialValueDeclarationStatement createOutputCopy();
    }

    /**
     * @param namedElement
     *            named element associated with this assert statement
     * @param condition
     *            condition expression
     * @param passProg
     *            pass program
     * @param failProg
     *            fail program
     * @param startOffset
     *            start offset
     * @param startVirtualOffset
     *            start virtualOffset
     * @param startLine
     *            start line
     * @return assert statement
     */
    public IHidOperator createAssertStatement(IRfNamedElement namedElement, IHidObject condition,
            IHidObject passProg, IHidObject failProg, int startOffset, int startVirtualOffset, int startLine) {
        return new AssertStatement(namedElement, condition, passProg, failProg, startOffset, startVirtualOffset,
                startLine);
    }

    /**
     * @param namedElement
     *            named element associated with this wait_order statement
     * @param semaphoreList
     *            semaphore list expression
     * @param callback
     *            this statement callback
     * @param failProg
     *            fail program
     * @param startOffset
     *            start offset
     * @param startVirtualOffset
     *            start virtualOffset
     * @param startLine
     *            start line
     * @return wait order statement
     */
    public IHidOperator createWaitOrderStatement(IRfNamedElement namedElement, IHidObject semaphoreList,
            IHidObject callback, IHidObject failProg, int startOffset, int startVirtualOffset, int startLine) {

        return new WaitOrderStatement(namedElement, semaphoreList, callback, failProg, startOffset, startVirtualOffset,
                startLine);
    }

    /**
     * SeqBlockStatement.
     *
     */
    public static class SeqBlockStatement extends BlockStatement implements IHotSwapElement {
        private static final long serialVersionUID = 1L;

        private BitVectorContext bvContext;
        private int forkProcessNumber = -1;

        private ArrayListContainer<IHidObject> cachedExecuteStatements;

        /**
         * @param blockNamedElement The associated named element 
         * @param startOffset
         *            start offset
         * @param startVirtualOffset
         *            start virtualOffset
         * @param startLine
         *            start line
         * @param statements The statements list (as a list container)
         * @param isCaseSensitive is case sensitive.
         */
        private SeqBlockStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
                int startLine, ListContainer<IHidObject> statements, boolean isCaseSensitive) {
            super(blockNamedElement, IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
                    IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "begin_end_statement", //$NON-NLS-1$
                    startOffset, startVirtualOffset, startLine, isCaseSensitive);

            addLHValue(SEQ_BLOCK_IMPLICIT, false);
            if (statements == null) {
                // The null check runs after addLHValue, so a null list throws only once the
                // implicit left-hand value has been added; an empty list is accepted and makes
                // evaluate return the implicit result.
                throw new NullPointerException("Sequential block must contain statements");
            }

            this.rhValues = statements;
            this.bvContext = BitVectorContext.of(blockNamedElement, false);
        }
        
        @Override
        public void setNamedElement(IRfNamedElement blockNamedElement) {
            super.setNamedElement(blockNamedElement);
            // The bit vector context is derived from the named element, so it must be rebuilt
            // whenever the element changes or evaluation would use the old element's context.
            this.bvContext = BitVectorContext.of(blockNamedElement, false);
        }

        /**
         * @return the forkProcessNumber
         */
        public int getForkProcessNumber() {
            return forkProcessNumber;
        }

        /**
         * @param forkProcessNumber
         *            the forkProcessNumber to set
         */
        public void setForkProcessNumber(int forkProcessNumber) {
            this.forkProcessNumber = forkProcessNumber;
        }

        @Override
        public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
                BitVectorContext context) {
            // reset cached statements
            cachedExecuteStatements = null;
            // call super statements and actualize them
            ListContainer<IHidObject> executeStatements = hotSwapHids(blockNamedElement, this, guardian, evaluator,
                    xEvalScope);
            if (xEvalScope instanceof XSeqBlockEvalScope) {
                if (executeStatements.size() == 1) {
                    // When the block wraps a single inner sequential block whose unfolded form is
                    // an if/else, the inner block's own statements are used instead of the
                    // unfolded list.
                    if ((executeStatements.get(0) instanceof IfElseStatement) && rhValues != null
                            && rhValues.size() == 1 && rhValues.get(0) instanceof SeqBlockStatement) {
                        // embedded if/else
                        executeStatements = ((SeqBlockStatement) rhValues.get(0)).rhValues;
                    }
                    if (executeStatements.get(0) instanceof ForkJoinStatement) {
                        // this is a fork also
                        ListContainer<IHidObject> rhValues = getRHValues();
                        // The fork process number selects one branch of the inner block; it is
                        // used only when it has been set (not -1) and is a valid index, so an
                        // out-of-range number leaves the statements untouched.
                        if (rhValues.size() == 1 && rhValues.get(0) instanceof SeqBlockStatement
                                && forkProcessNumber != -1
                                && forkProcessNumber < ((SeqBlockStatement) rhValues.get(0)).rhValues.size()) {
                            IHidObject forkProcess = ((SeqBlockStatement) rhValues.get(0)).rhValues
                                    .get(forkProcessNumber);
                            ((SeqBlockStatement) rhValues.get(0)).rhValues = forkProcess;
                            ArrayListContainer<IHidObject> newStatements = new ArrayListContainer<IHidObject>(1);
                            newStatements.add(forkProcess);
                            executeStatements = newStatements;
                        }
                    }
                    // For a for or foreach action block, the loop definition is skipped and the
                    // body statements are swapped in directly, so the loop header is not re-run by
                    // the hot swap.
                    if (blockNamedElement instanceof IRfActionBlockElement
                            && ((IRfActionBlockElement) blockNamedElement).isForOrForeach()
                            && (executeStatements.get(0) instanceof ForLoopStatement
                                    || executeStatements.get(0) instanceof ForeachLoopStatement)) {
                        // for loop is coming directly, skip definition to allow
                        // hot swap
                        ListContainer<IHidObject> rhValues = null;
                        IHidObject forStatements = executeStatements.get(0) instanceof ForLoopStatement
                                ? ((ForLoopStatement) executeStatements.get(0)).getStatement()
                                        : ((ForeachLoopStatement) executeStatements.get(0)).getStatement();
                        if (forStatements instanceof SeqBlockStatement) {
                            rhValues = ((SeqBlockStatement) forStatements).getRHValues();
                        }
                        if (rhValues != null && !rhValues.isEmpty()) {
                            // The first sequential block in the loop body that itself wraps
                            // exactly one sequential block ends the search with that innermost
                            // block's statements; otherwise the last sequential block seen wins.
                            for (IHidObject rhValue : rhValues) {
                                if (rhValue instanceof SeqBlockStatement) {
                                    executeStatements = ((SeqBlockStatement) rhValue).rhValues;
                                    if (executeStatements != null && executeStatements.size() == 1
                                            && executeStatements.get(0) instanceof SeqBlockStatement) {
                                        executeStatements = ((SeqBlockStatement) executeStatements.get(0)).rhValues;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A frame block scope is a subclass case that receives no statements here, so the
            // method returns before the sequential block swap.
            if (xEvalScope instanceof XFrameBlockEvalScope) {
                return;
            }
            if (xEvalScope instanceof XSeqBlockEvalScope) {
                ((XSeqBlockEvalScope) xEvalScope).hotSwap(executeStatements);
            }
        }

        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            // An absent or empty statement list pushes no scope and returns this implicit result.
            ELParamValueScope result = ELParamValueScope.IMPLICIT_RESULT;

            if (rhValues != null) {
                if (!rhValues.isEmpty()) {
                    IHidEvaluator currentEvaluator = evaluator;
                    currentEvaluator.pushScope(getNamedElement());

                    XEvalScope xEvalScope = null;
                    boolean hasLocalMembers = hasLocalMembers();
                    try {
                        boolean isHotSwap = false;
                        // The loop runs the block once; it repeats only when execution throws a
                        // hot swap rerun, and then builds a fresh scope over the recomputed
                        // statements.
                        while (true) {
                            try {
                                ArrayListContainer<IHidObject> statements = computeExecuteStatements(
                                        evaluator.isInterpreter());
                                currentEvaluator = evaluator;
                                // A separate value holder is created only when the block declares
                                // local members, so blocks without locals share the caller's
                                // values.
                                if (currentEvaluator.isInterpreter() && hasLocalMembers) {
                                    // create a local enclosed holder only if we have local members
                                    currentEvaluator = currentEvaluator.createEnclosedValueHolder(blockNamedElement);
                                }
                                xEvalScope = new XSeqBlockEvalScope(this, currentEvaluator, bvContext, guardian,
                                        statements);
                                guardian.startEvalScope(xEvalScope);

                                boolean disableEndEvalScope = false;
                                if (isHotSwap) {
                                    try {
                                        isHotSwap = false;
                                        currentEvaluator = evaluator;
                                        if (currentEvaluator.isInterpreter() && hasLocalMembers) {
                                            // create a local enclosed holder only if we have local members
                                            currentEvaluator = currentEvaluator
                                                    .createEnclosedValueHolder(blockNamedElement);
                                        }
                                        hotSwap(guardian, currentEvaluator, xEvalScope, context);
                                        // Once the swapped scope is executing, ending the scope is
                                        // left to the execution itself; the finally block ends it
                                        // only if the hot swap failed before that point.
                                        disableEndEvalScope = true;
                                        result = xEvalScope
                                                .execute(guardian.getActiveThread());
                                    } finally {
                                        if (!disableEndEvalScope) {
                                            guardian.endEvalScope(xEvalScope);
                                        }
                                    }
                                } else {
                                    result = xEvalScope.execute(guardian.getActiveThread());
                                }
                                break;
                            } catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException hotSwapException) {
                                // The failed scope is ended and the named element scope is popped
                                // and pushed again, so the retry starts from a clean scope at the
                                // same nesting depth.
                                isHotSwap = true;
                                guardian.callbackStartHotSwap();
                                currentEvaluator.prepareHotSwap();
                                // end evaluation for this scope
                                guardian.endEvalScope(xEvalScope);
                                currentEvaluator.popScope();
                                currentEvaluator.pushScope(getNamedElement());
                            }
                        }
                    } finally {
                        // This pops the scope pushed before the loop, including on exceptions,
                        // keeping pushes and pops balanced.
                        currentEvaluator.popScope();
                    }
                }
            }

            return result;
        }

        /**
         * The unfolded list is built once and reused until a hot swap clears it; the isInterpreter
         * flag given on later calls is ignored while the cache is set.
         */
        protected ArrayListContainer<IHidObject> computeExecuteStatements(boolean isInterpreter) {
            if (cachedExecuteStatements != null) {
                return cachedExecuteStatements;
            }
            ArrayListContainer<IHidObject> executeStatements = new ArrayListContainer<IHidObject>(
                    rhValues == null ? 0 : rhValues.size());
            unfoldStatements(isInterpreter, executeStatements);
            cachedExecuteStatements = executeStatements;
            return executeStatements;
        }

        @Override
        public XCValue collectConstraints(XCModel model, XCModel.VariableName nameSegments, IHidEvaluator evaluator,
                BitVectorContext context, IHidEvaluationGuardian guardian) {
            try {
                // multiple statements are AND-ed
                ListContainer<IHidObject> statements = getRHValues();
                // An empty block adds no constraint and yields null rather than a true constant.
                if (statements == null || statements.isEmpty()) {
                    return null;
                }

                IntVariable zeroConstant = model.getCachedConstant(true, 32, BigInteger.ZERO);
                XCValue result = null;
                boolean isRand = false;
                for (IHidObject statement : statements) {
                    // Each statement gets its own guardian copy so that state one statement leaves
                    // in the guardian does not affect the next.
                    XCValue statementXCValue = statement.collectConstraints(model, nameSegments, evaluator, context,
                            guardian.copy());
                    if (statementXCValue == null) {
                        // Statements that produce no constraint are skipped, so a block whose
                        // statements all return null yields null.
                        continue;
                    }
                    isRand |= statementXCValue.isRand();
                    IntVariable statementIntVar = statementXCValue.getIntVar();
                    // reify statement on not equal to zero
                    if (!((Object) statementIntVar instanceof BoolVariable)) {
                        statementIntVar = statementIntVar.ne(zeroConstant).reify();
                        statementXCValue.setIntVar(statementIntVar);
                    }
                    statementXCValue.setHidOperator((IHidOperator) statement);
                    if (result == null) {
                        result = statementXCValue;
                    } else {
                        // add the and
                        result = model.createVariable(result.getIntVar().and(statementIntVar), isRand, this);
                    }
                }
                return result;
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
            return null;
        }

        /**
         * Unfolds the statements from the current level if we can on the current
         *  list.
         * @param isInterpreter is in interpreter.
         * @param statements The statements list where to add. 
         */
        public void unfoldStatements(boolean isInterpreter, List<IHidObject> statements) {
            if (rhValues == null) {
                return;
            }
            if (rhValues.isEmpty()) {
                // nothing to do
                return;
            }
            for (IHidObject statement : rhValues) {
                if (isInterpreter) {
                    IInitialValueDeclarationStatement initStatement;
                    if ((statement instanceof IInitialValueDeclarationStatement)
                            && (initStatement = (IInitialValueDeclarationStatement) statement) != null
                            && initStatement.getField().xIsStaticMember()) {
                        // static field declarations are skipped in the interpreter
                        continue;
                    }
                }
                SeqBlockStatement seqStatement;
                // Nested blocks without local members are flattened into the parent's list; blocks
                // with locals stay whole so their scope and value holder are kept.
                if (statement instanceof SeqBlockStatement
                        && (seqStatement = (SeqBlockStatement) statement) != null
                        && !seqStatement.hasLocalMembers()) {
                    // only if we do not have local members
                    seqStatement.unfoldStatements(isInterpreter, statements);
                } else {
                    statements.add(statement);
                }
            }
        }
    }

    /**
     * ForLoopStatement.
     *
     */
    public static class ForLoopStatement extends BlockStatement implements IHotSwapElement {
        private static final long serialVersionUID = 1L;

        private final BitVectorContext bvContext;

        private IHidObject stepHidObject;
        private IHidObject condition;

        /**
         * @param blockNamedElement
         *            The associated named element 
         * @param startOffset
         *            start offset
         * @param startVirtualOffset
         *            start virtualOffset
         * @param startLine
         *            start line
         * @param init
         *            The initialization statement
         * @param condition
         *            The condition
         * @param step
         *            The step statement
         * @param statement
         *            The statement
         * @param isCaseSensitive is case sensitive.
         */
        private ForLoopStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
                int startLine, IHidObject init, IHidObject condition, IHidObject step, IHidObject statement,
                boolean isCaseSensitive) {
            super(blockNamedElement, IHidOperatorConstants.OperatorType.FOR_LOOP_STATEMENT.id,
                    IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
                    "for_loop_statement", //$NON-NLS-1$
                    startOffset, startVirtualOffset, startLine, isCaseSensitive);

            addLHValue(init, false);
            addRHValue(statement, false);

            stepHidObject = step;
            this.condition = condition;
            this.bvContext = BitVectorContext.of(blockNamedElement, false);
        }

        private IHidObject getInit() {
            IHidObject initHidObject = getLHValue();
            // An init is returned only when it is an operator whose left side is a hid or implicit
            // hid; any other non-null init is treated as no init.
            if (initHidObject != null) {
                if (HidUtils.isOperator(initHidObject)) {
                    IHidObject genVarHid = ((HidOperator) initHidObject).getLHValue();
                    if (HidUtils.isHid(genVarHid) || HidUtils.isHidImplicit(genVarHid)) {
                        return initHidObject;
                    }
                }
                return null;
            }
            return initHidObject;
        }

        /**
         * @return the condition
         */
        public IHidObject getCondition() {
            return condition;
        }

        /**
         * @return the step
         */
        public IHidObject getStep() {
            // A step that is not an operator is reported as no step.
            if (HidUtils.isOperator(stepHidObject)) {
                return stepHidObject;
            }
            return null;
        }

        private IHidObject getStatement() {
            return getFirstRHValue();
        }

        @Override
        public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
                BitVectorContext context) {
            guardian.checkBuildCanceled();
            // The hids are swapped before the loop parts are read, so the scope gets the updated
            // statement, init, step and condition.
            hotSwapHids(blockNamedElement, this, guardian, evaluator, xEvalScope);
            if (xEvalScope instanceof XForEvalScope) {
                ((XForEvalScope) xEvalScope).hotSwap(getStatement(), getInit(), getStep(), getCondition());
            }
        }

        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            guardian.checkBuildCanceled();

            IHidEvaluator currentEvaluator = evaluator;

            // A separate value holder is created before the scope is pushed, and only when the
            // loop declares local members.
            if (currentEvaluator.isInterpreter() && hasLocalMembers()) {
                currentEvaluator = currentEvaluator.createEnclosedValueHolder(blockNamedElement);
            }
            currentEvaluator.pushScope(getNamedElement());
            try {
                // The scope receives a guardian copy, so state the loop changes in its guardian
                // does not reach the caller's guardian.
                XEvalScope xEvalScope = new XForEvalScope(blockNamedElement, this, currentEvaluator, bvContext,
                        guardian.copy(), getStatement(), getInit(), getStep(), getCondition());
                guardian.startEvalScope(xEvalScope);
                return xEvalScope.execute(guardian.getActiveThread());
            } finally {
                currentEvaluator.popScope();
            }
        }
    }

}
