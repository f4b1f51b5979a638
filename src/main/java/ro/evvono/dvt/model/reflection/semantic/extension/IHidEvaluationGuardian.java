package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.IXSimEvent;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.assertion.SVAInfo;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.LazyString;

/**
 * Interfaces used to intercept code evaluation.
 * For example, running all the code eligible to be executed as initial blocks, while at the same time checking if memory is exceeded and if operation was cancelled.
 */
public interface IHidEvaluationGuardian
{
	/**
	 * No-op guardian: reports are dropped, step limits and cancellation are never enforced,
	 * nothing is skipped, and getFactory returns null.
	 */
	IHidEvaluationGuardian DUMMY_EVAL_GUARDIAN = new HidEvaluationGuardianCacheImpl()
	{

		@Override
		public void report(final UnknownEvaluationException ex)
		{

		}

		@Override
		public void report(final IllegalRangeException evalEx)
		{

		}

		@Override
		public XValueHolderFactory getFactory()
		{
			return null;
		}

		@Override
		public void incrementStepCount(final int value)
		{

		}

		@Override
		public void checkEvaluationStepLimit(final IHidObject hid)
		{

		}

		@Override
		public void resetStepCount()
		{

		}

		@Override
		public void checkBuildCanceled()
		{

		}

		@Override
		public boolean shouldSkip(final IHidObject hid)
		{
			return false;
		}

		@Override
		public ElementPath getHierarchyPath()
		{
			return null;
		}

		@Override
		public boolean isInterpreter()
		{
			return false;
		}

		@Override
		public IXSim.XSimMode simulatorMode()
		{
			// Returning null here makes isRunMode and isConcurrentAssertionEnabled both false for
			// this guardian.
			return null;
		}

		@Override
		public boolean isConcurrentAssertionEnabled()
		{
			// Overridden to false so the default check never consults the null factory or
			// simulator mode.
			return false;
		}
	};

	IXSim.XSimMode simulatorMode();
	default boolean isLinterStaticAnalysisMode() { return false; }
	void report(UnknownEvaluationException ex);

	void report(final IllegalRangeException evalEx);
	default void report(IllegalBitstreamCastException evalEx)
	{}

	default void incrementStepCount()
	{
		incrementStepCount(1);
	}

	void incrementStepCount(int value);

	void checkEvaluationStepLimit(IHidObject hid);

	void resetStepCount();

	void checkBuildCanceled();

	boolean shouldSkip(IHidObject hidObject);

	default void markEvaluated(IHidOperator hid)
	{
	}

	default void markEvaluated(Hid hid)
	{}

	default void updateElement(IRfNamedElement element)
	{}

	default IRfNamedElement getElement()
	{
		return null;
	}

	default ELManager getManager()
	{
		return null;
	}

	/**
	 * Default does not copy: it mutates this guardian's element and returns the same instance, so
	 * callers sharing it see the change.
	 */
	default IHidEvaluationGuardian copy(IRfNamedElement element)
	{
		this.updateElement(element);

		return this;
	}

	/**
	 * Default returns this; implementations holding per-evaluation state must override to isolate
	 * copies.
	 */
	default IHidEvaluationGuardian copy()
	{
		return this;
	}

	/**
	 * This method enables the step into init vars functionality.
	 * initVars is the first concurrent method called inside a sim method.
	 * In it most of the variables referenced in a step are initialized.
	 */
	default boolean enableStepIntoInitVars(boolean onlyStaticMembers)
	{
		return false;
	}

	/**
	 * This method is called to record the initVars method start
	 */
	default void callbackStartInitVars(boolean onlyStaticMembers)
	{}

	/**
	 * This method is called to record the initVars method end.
	 */
	default void callbackEndInitVars(boolean onlyStaticMembers)
	{}

	default void callbackStartHotSwap()
	{}

	/**
	 * This method is called to record all statements executed inside a sim method
	 */
	default void callbackStartStatement(XThread ownerThread, IHidObject startStatement)
	{}

	/**
	 * This method is called at the end of executing a statement.
	 */
	default void callbackEndStatement(XThread ownerThread, IHidObject endStatement)
	{}

	default void callbackValueChanged(IELParamValue oldValue)
	{}

	/**
	 * This method is called when an element is read at runtime.
	 */
	default void callbackValueAccessed(IRfNamedElement element, boolean evaluateParserPath, IHidEvaluator hidEvaluator)
	{}

	/**
	 * This method is called when an element is assigned or modified.
	 */
	default void callbackValueChanged(final int uniqueId, final IHidOperator statement, final IHidEvaluator expressionEvaluator, final IELParamValue leftValue,
			final IELParamValue rightValue)
	{}

	/**
	 * Same as above, for a change made through the hid (and selects) of the assigned element.
	 */
	default void callbackValueChanged(final int uniqueId, final IHidOperator statement, final IHidEvaluator expressionEvaluator,
			final Hid hid, final ListContainer<XComputedSelect> selects, final IELParamValue leftValue, final IELParamValue rightValue)
	{
		callbackValueChanged(uniqueId, statement, expressionEvaluator, leftValue, rightValue);
	}

	default void callbackStartAssignmentRhSide(final IHidOperator statement)
	{}

	/**
	 * Set the current line number being parsed at runtime.
	 * This will be used to record callStack information during execution
	 */
	default void setLineNumber(final int lineNumber)
	{}

	/**
	 * Set the current parser path that will be used to build exception message information
	 */
	default void setParserPath(ParserPath parserPath)
	{}

	default int getLineNumber()
	{
		return -1;
	}

	/**
	 *
	 * @return default String representation of the call stack
	 */
	default String getStackTraceString()
	{
		return null;
	}

	/**
	 * Callback for thread start
	 */
	default XThread callbackStartThread(IHidOperator threadStart, String previousStatement, IHidObject previousStack, IHidEvaluator callingMethod, ParserPath startEvaluator,
			String threadName, XThreadDefinition.ThreadKind isExtern)
	{
		return null;
	}

	/**
	 * Starts a thread cursor for a concurrent assertion.
	 */
	default XThread startConcurrentAssertionCursor(String threadStart, IHidObject previousStatement, IHidEvaluator previousStack, ParserPath callingMethod,
			SVAInfo startEvaluator)
	{
		return null;
	}
	/**
	 * Callback for deferred assertions
	 */
	default void callbackDefferedAssert(final boolean isObservedRegion, final IXSimEvent xTask)
	{

	}

	default XThread callbackNewThread(IHidObject callingStatementHid, IHidEvaluator contextEvaluator, ParserPath callingMethodLocation)
	{
		return null;
	}

	default XThread getActiveThread()
	{
		return null;
	}

	default XThread getThread(int uniqueId)
	{
		return null;
	}

	default void callbackResumeThread(XThread resumeThread)
	{

	}

	/**
	 * Yield process (wait(0)) to allow all threads to execute!
	 */
	default void callbackYieldWaitThread()
	{

	}

	default void callbackYieldThread(final boolean restartStatementAfterResume)
	{

	}

	default void callbackYieldThread(final BigDecimal val)
	{

	}

	default void callbackDisableFork()
	{

	}

	default void callbackDisable(final IHid val, IHidEvaluator handler)
	{
	}

	default void callbackKill(int targetThreadId)
	{
	}

	default void callbackWaitFork()
	{

	}

	default void callbackWaitJoin(final Set<XThread> val, final boolean all)
	{

	}

	/**
	 * Pushs a new XEvalScope onto the evaluation scope stack.
	 */
	default void startEvalScope(XEvalScope newScope)
	{

	}

	/**
	 * Removes an XEvalScope from the evaluation scope stack.
	 */
	default void endEvalScope(XEvalScope xEvalScope)
	{

	}

	default void logError(String message)
	{
		// Convenience overload that always appends a newline.
		logError(message, true);
	}

	/**
	 * log an error to dvt custom log system (for interpreter run).
	 */
	default void logError(String message, boolean hasNewLine)
	{

	}

	default void logError(String message, IRfDefElement elementForLocation)
	{

	}

	default void logWarning(String message)
	{
		logWarning(message, true);
	}

	default void logWarning(String message, IRfDefElement elementForLocation)
	{
		// Location element is ignored by default; the message is logged with a newline.
		logWarning(message, true);
	}

	default void logWarning(String message, boolean hasNewLine)
	{
	}

	/**
	 * Log an error withour wrapping line in an expression builder
	 */
	default void logError(LazyString string)
	{}

	/**
	 * Log a display message (could be to console or to a file)
	 */
	default void logMessage(String toString)
	{

	}

	/**
	 * Log a statement executed and used for debug purpose
	 */
	default void logStatement(String str)
	{

	}

	default void dollar_display(String dollarWrite, boolean hasNewLine)
	{

	}

	/**
	 * The implementation of $finish system function
	 */
	default void dollar_finish(boolean isIgnoreTestSuspender)
	{

	}

	/**
	 * implementation of $stop( )
	 */
	default void dollar_stop()
	{
	}

	default boolean isVlogSystemCallExecuted(String name)
	{
		return false;
	}

	/**
	 * This method execute a method call hid and return a result scope
	 *
	 * @param methodCall Hid which is a method call
	 * @param methodElement method details of hid
	 * @param methodEnclosingEvaluator object of the enclosing calling this method
	 * @param methodCallEvaluator object of the method using the elements for method arguments
	 * @param resultEvaluator evaluator in which the result is calculated
	 * @param argumentValues values used for method parameters
	 * @return result of method call placed inside a result scope
	 */
	default IELParamValue executeMethodCall(IHidObject methodCall, IRfMethodElement methodElement, IHidEvaluator methodEnclosingEvaluator,
			IHidEvaluator methodCallEvaluator, IHidEvaluator resultEvaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues)
	{
		return null;
	}

	default ElementPath getHierarchyPath()
	{
		return null;
	}

	XValueHolderFactory getFactory();

	boolean isInterpreter();

	default boolean isConcurrentAssertionEnabled()
	{
		// Enabled only when interpreting in SIMULATOR mode and either the global debug flag is set
		// or a non-null factory has assertions on.
		if (isInterpreter() && (simulatorMode() == IXSim.XSimMode.SIMULATOR)
				&& (AssertTM.DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG || ((getFactory() != null) && getFactory().isAssertions())))
		{
			return true;
		}

		return false;
	}

	/**
	 * Set when an expression is evaluated only to compute its size.
	 */
	boolean isEvaluateForSize();

	/**
	 * Setters in this interface return a boolean, which implementations may use to report the
	 * previous state.
	 */
	boolean setEvaluateForSize(boolean isEvaluateForSize);

	default void resetCache()
	{

	}

	default void cacheMethodCall(IHidObject methodCall, ELParamValueScope callResult)
	{

	}

	default ELParamValueScope getMethodCallFromCache(IHidObject methodCall)
	{
		return null;
	}

	default String getProjectLocation()
	{
		return null;
	}

	/**
	 * @return last execute instruction for debugging
	 */
	default IHidObject getLastExecuteStatement()
	{
		return null;
	}

	default boolean xvhIsMethodCallTrackingEnabled()
	{
		return false;
	}

	default void xvhStartMethodCall(IHidEvaluator methodCallEvaluator, IRfMethodElement methodElement, MethodCall methodCall, boolean callFromExpr) {}
	default void xvhEndMethodCall() {}
	/**
	 * Method callback used to report value changes at runtime for correct sim time
	 *
	 * @param delayTimeUnit
	 * @param regionKind
	 * @param updateEvent
	 */
	default void callbackDelayedAssign(final BigDecimal delayTimeUnit, final XSimRegion.XRegionKind regionKind, final IXSimEvent updateEvent)
	{
		// With no scheduler the assignment runs immediately, ignoring the delay and region; a null
		// event is a no-op.
		if (updateEvent != null)
		{
			updateEvent.execute();
		}
	}

	default IXThreadImpl getXThreadImpl()
	{
		// Returns null when there is no active thread or it has no definition, instead of
		// throwing.
		final XThread activeThread = getActiveThread();
		if (activeThread == null)
		{
			return null;
		}
		final XThreadDefinition xThreadDef = activeThread.getXThreadDefinition();
		if (xThreadDef == null)
		{
			return null;
		}

		return xThreadDef.getXThreadImpl();
	}

	default boolean isOnlyIfArrayItemExists()
	{
		return false;
	}

	default void setOnlyIfArrayItemExists(boolean onlyIfArrayItemExists)
	{

	}

	default boolean isHotSwapPending()
	{
		return false;
	}

	default void xInternalProcessXVMConfigDBSet(HidEvalCenter.MethodCallStatement methodCallStatement)
	{

	}

	default void xInternalProcessXVMConfigDBGet(final HidEvalCenter.MethodCallStatement xMethodCallStatement, final boolean callSucceeded)
	{
	}

	/**
	 * Special API call for when a value is used for read
	 */
	default void guardValueAccess(final IRfNamedElement xLhNamedElement, final IHidObject xUniquePath, final IELParamValue xDeclValue)
	{
	}

	/**
	 * Special API call when value is written
	 */
	default void guardValueUpdate(final IRfNamedElement xLhNamedElement, final IHidOperator xUniquePath, final IELParamValue xDeclValue, final IELParamValue xStatementValue)
	{
	}

	/**
	 * Called after a control flow condition has been tested.
	 */
	default boolean guardControlFlowConditionTested(IRfNamedElement parentHid, IHidObject xUniquePath, IHidEvaluator evaluator, DVTNumber xDeclValue, int forCounterId)
	{
		return false;
	}

	default boolean isRunMode()
	{
		// True only in SIMULATOR mode and outside linter static analysis; a null simulatorMode
		// yields false.
		if(!isLinterStaticAnalysisMode() && (simulatorMode() == IXSim.XSimMode.SIMULATOR))
		{
			return true;
		}

		return false;
	}

	/**
	 * if the value cannot be found, continue processing as being null,
	 * to not interrupt hid processing some specific functions should turn on this flag,
	 * i.e: chk_exists function
	 * used when for xtract data type paths.
	 * Use this when the if it shouldn't be considered as an error when the value is not found!!!
	 */
	default boolean isDisableNullChecks()
	{
		return false;
	}

	default void setDisableNullChecks(boolean disableNullChecks)
	{

	}

	default void scheduleWaitingThreads(final int xUniqueIdMark, final XSimRegion.XRegionKind xRegionKind)
	{
	}

	default boolean isSystfUserDefined(String funcName)
	{
		return false;
	}

	default boolean isLHS()
	{
		return false;
	}

	default boolean setLHS(boolean isLHS)
	{
		return false;
	}

	default boolean isAssignment()
	{
		return false;
	}

	default boolean setAssignment(boolean isAssignment)
	{
		return false;
	}
	/**
	 * Used to add extra debug information when evaluation fails, like the file and line number of the parser or interpreted code being evaluated/converted to value container
	 */
	default boolean isAddExtraDebugInfo()
	{
		return false;
	}

	/**
	 * Check is we are now in an elaboration zone such as parameter overrides
	 */
	default boolean isInElaborationZone()
	{
		return false;
	}

	/**
	 * Make this return true so DVT will be able to probe this when evaluating port connections like method calls meaning that
	 * output incl-inouts will be able to access different values in the testbench than the ones on the in-ports.
	 */
	default boolean isInPortConnectionZone()
	{

		return false;
	}

	default boolean useHidAccessResolved()
	{

		return false;
	}

	default boolean isInRangeEvalZone()
	{

		return false;
	}

	default boolean isDisableChangeUpdates()
	{
		return false;
	}

	default boolean setDisableChangeUpdates(boolean isDisableChangeUpdates)
	{
		return false;
	}

	default boolean isEvalAssert()
	{
		return false;
	}

	default boolean setEvalAssert(boolean isEvalAssert)
	{
		return false;
	}

	default boolean isDefaultValueSampling()
	{
		return false;
	}

	default boolean setDefaultValueSampling(final boolean isDefaultValueSampling)
	{
		return false;
	}

	default void setForce(final boolean isForce)
	{
	}

	default boolean isForce()
	{
		return false;
	}
}
