/*
 * Scheduler contract for simulated threads. It tracks the active thread and keeps the thread
 * collection, and it creates threads through fork, new-thread, concurrent-assertion,
 * assertion-cursor and deferred-assertion entry points. It also controls yielding, resuming,
 * disabling, killing, waiting and termination, queues simulation events by region, and applies
 * delayed assignments and value-change notifications. It exposes simulation time, the current
 * parser position and stack-trace text for diagnostics.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.sim.IXSimEvent;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.assertion.SVAInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public interface IXThreadScheduler {

	public IXThreadImpl getActiveThreadImpl();
	
	public XThread getActiveThread();

	public void setActiveThread(XThread activeThread);

	/**
	 * Concurrent-assertion threads take a general XValueHolder scope, while forkThread and
	 * newThread require an XInstValueHolder.
	 */
	public XThread forkConcurrentAssertion(String threadDefName, XThreadDefinition xThreadDef, XValueHolder scope);

	public XThread startConcurrentAssertionCursor(String threadDefName, XThreadDefinition xThreadDef, XValueHolder scope, SVAInfo svaInfo);

	/**
	 * isStatement and thread are passed to the scheduler with the operator that triggered the
	 * fork.
	 */
	public XThread forkThread(IHidOperator operator, String threadDefName, XThreadDefinition xThreadDef,
			boolean isStatement, boolean thread, XInstValueHolder scope);

	public XThread newThread(XThreadDefinition xThreadDef, XInstValueHolder scope);

	public XThread forkDeferredAssertion(String threadDefName, XThreadDefinition xThreadDef,
			XInstValueHolder scope, IRfAssertExpectElement.AssertKind assertKind);

	public Collection<XThread> getThreads();

	public XThread getThread(int parseInt);

	public void addThread(XThread newXThread);

	public void start();

	public boolean isTerminated();

	/**
	 * Two-flag variant that lets the caller choose whether to stop immediately and whether to
	 * wait; a no-argument terminate also exists.
	 */
	public void terminate(boolean immediately, boolean wait);

	public void yieldWaitThread();

	public void yieldThread(boolean force);

	public void resumeThread(XThread thread);

	/**
	 * Overload that yields for a simulation-time amount given as a BigDecimal, unlike the
	 * boolean-forced yield above.
	 */
	public void yieldThread(BigDecimal sleepTime);

	public void disableFork();

	public void disable(IHid methodCallHid, IHidEvaluator evalScope);

	public void kill(int parseInt);

	public void waitFork();

	/**
	 * isJoinJoinAny picks between the join flavours over the given set of child threads.
	 */
	public void waitJoin(Set<XThread> childThreads, boolean isJoinJoinAny);

	/**
	 * Return the current stack traces of all threads as string
	 */
	public String getAllThreadStackTraceString();

	/**
	 * Return the current stack of the active thread
	 */
	public String getActiveThreadStackTraceString();

	public String getActiveThreadStackPeekString();

	/**
	 * The delayed assignment arrives with its time, its target region kind and the event to run.
	 */
	public void processDelayedAssign(BigDecimal delayCurrTime, XSimRegion.XRegionKind nbaRegion, IXSimEvent assignEvent);

	public void valueChanged(int operator_0, IHidOperator operator, IHidEvaluator evalScope, IELParamValue oldValue);

	public void removeTerminated(XThread thread);

	public void startEvalScope(XEvalScope scope);

	public void endEvalScope(XEvalScope scope);

	public void terminate();

	public void suspendExecution();
	public void resumeExecution();
	
	public ParserPath getCurrentParserPath();

	public int getCurrentLineNumber();

	public void setCurrentParserPath(ParserPath currentParserPath);

	/**
	 * addEvent takes an explicit region kind, while addEvent0 takes the event alone.
	 */
	public void addEvent(XSimRegion.XRegionKind regionKind, IXSimEvent event);

	public void addEvent0(IXSimEvent event);
	
	public BigDecimal getCurrSimTime();

	public boolean isMonitorCanceled();

	public void resumeAwaitingThreads(int parseInt);

}
