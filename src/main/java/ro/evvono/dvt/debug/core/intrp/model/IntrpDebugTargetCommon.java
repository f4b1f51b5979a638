package ro.evvono.dvt.debug.core.intrp.model;

import antlr.collections.impl.BitSet;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.debug.core.model.breakpoints.LastExecutedStatementInfo;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.Watchpoint;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.interpreter.IXTerminateListener;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XViewsThreadCache;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IIncrementalDeltaListener;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This class extends {@link IntrpDebugElement} and implements
 * {@link IDebugTarget}, {@link IBreakpointManagerListener},
 * {@link IIntrpLabelProvider} and {@link IIncrementalDeltaListener}. <br>
 * It has defined, but not implemented, some of the methods that define
 * state-transition of a debug target, and manages shared data and behavior with
 * the classes that extend it, such as {@link IntrpDebugTarget}.
 * 
 * @see IntrpDebugTarget
 */
public abstract class IntrpDebugTargetCommon extends IntrpDebugElement
implements IBreakpointManagerListener, IDebugTarget, IIntrpLabelProvider, IIncrementalDeltaListener {

	/**
	 * No lines bit set
	 */
	protected static final BitSet NO_LINES = new BitSet();
	
	/**
	 * The message which is shown in the dialog box after 
	 * the hotswap failure
	 */
	protected static final String HOTSWAP_FAILED_MESSAGE = "Some code changes could not be hot swapped. Do you want to terminate the current debug session?";
	
	/**
	 * Title for hot swap failed dialog box
	 */
	public static final String HOTSWAP_FAILED_TITLE = "Hot Code Replace Failed!";

	/**
	 * the last executed statement
	 */
	private LastExecutedStatementInfo lastExecutedStatement;

	/**
	 * the project which is debugged
	 */
	private IProject project;


	/**
	 * the name of the debug target
	 */
	private String name;

	/**
	 * the name of the test to be simulated
	 */
	private String testName;

	/**
	 * instance of the intrp evaluator
	 */
	private IIntrpEvaluator intrpEvaluator;

	/**
	 * the scheduler which is associated with {@link #intrpEvaluator}
	 */
	protected IXThreadScheduler xThreadScheduler;

	/**
	 * Terminate listener, or null if no listener is added.
	 */
	private IXTerminateListener xTerminateListener;

	/**
	 * true if the debug target was terminated
	 */
	private boolean isTerminated;

	/**
	 * if the current thread is suspended
	 */
	private boolean isSuspended;

	/**
	 * if the breakpoint manager is enabled
	 */
	private boolean isEnabled;

	/**
	 * true if the thread is being debugged
	 */
	private boolean isDebugging;
	
	/**
	 * stepping options read from the build configuration
	 */
	private boolean isStepIntoInitEnable;
	private boolean isStepIntoNewThreads;
	private boolean isStepIntoAssignEnable;
	private boolean isShowOnlyCurrentThread;

	/**
	 * if the simulator has break at the last executed statement
	 */
	private boolean isAutobreak;
	
	/**
	 * if true, the executed statements are logged
	 */
	private boolean isLogStatementEnable;
	private Writer logStatementWritter;
	private int statementCounter;
	public XThread currentStackThread;
	public boolean initPreviously;
	private IntrpDebugThread.State globalInitLastRequestedState;
	
	/**
	 * map which contains the path of the file
	 * as key; the value is a bitset which contains
	 * all the lines of that file which have breakpoints
	 */
	protected Map<String, BitSet> breakpointsMap;
	
	/**
	 * map which contains fieldIdentifiers as keys and
	 * the associated watchpoint.
	 */
	protected Map<String, Watchpoint> watchpointsMap;
	
	/**
	 * if has breakpoints 
	 */
	protected boolean hasBreakpoints;
	
	/**
	 * A list of registered debug listeners.
	 */
	private ListenerList fIntrpDebugListeners = new ListenerList();

	/**
	 * Constructor
	 * 
	 * @param project
	 *            the project
	 * @param name
	 *            the name of the debug target
	 * @param testName
	 *            the test name to be simulated
	 * @param intrpEvaluator
	 *            instance of the intrp evaluator
	 * @param xThreadScheduler
	 *            intrp scheduler
	 */
	protected IntrpDebugTargetCommon(IProject project, String name, String testName, IIntrpEvaluator intrpEvaluator,
			IXThreadScheduler xThreadScheduler) {

		// There is no parent target; getDebugTarget returns this instead.
		super(null);

		this.project = project;
		this.name = name;
		this.testName = testName;
		this.intrpEvaluator = intrpEvaluator;
		this.xThreadScheduler = xThreadScheduler;
		this.breakpointsMap = new HashMap<String, BitSet>();
		this.watchpointsMap = new HashMap<String, Watchpoint>();
		// The stepping and logging options are read once from the build configuration at
		// construction, so later configuration changes do not affect a running session.
		this.isStepIntoInitEnable = BuildConfigManager.getXStepIntoInitialization(project);
		this.isStepIntoNewThreads = BuildConfigManager.getXStepIntoNewThreads(project);
		this.isLogStatementEnable = BuildConfigManager.getXLogExecutedStatement(project);
		this.isStepIntoAssignEnable = BuildConfigManager.getXStepIntoAssigns(project);
		this.isShowOnlyCurrentThread = BuildConfigManager.getXShowOnlyCurrentThread(project);
		this.isAutobreak = BuildConfigManager.getXBreakLastExecutedStatement(project);

		// The writer must be created after isLogStatementEnable is set, since it checks that flag.
		createLogStatementWriter(project);

		// add existing breakpoints to breakpointsMap structure
		collectBreakpoints();
	}
	
	/**
	 * @return true if stepping into assigns is enabled
	 */
	public boolean isStepIntoAssignEnable() {
		return isStepIntoAssignEnable;
	}
	
	/**
	 * @return true if breakpoint on last executed statement is enabled
	 */
	public boolean isAutobreakEnable() {
		return isAutobreak;
	}
	
	/**
	 * create the writer for logging executed statements
	 * 
	 * @param project
	 *            input
	 */
	private void createLogStatementWriter(IProject project) {
		// The log file statements.log is created in the project location only when statement
		// logging is enabled; failures are logged and leave the writer null.
		try {
			if (!isLogStatementEnable)
				return;

			logStatementWritter = new BufferedWriter(
					new FileWriter(project.getLocation().append("statements.log").toFile()));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * set the X terminate listener
	 * 
	 * @param xTerminateListener
	 *            The terminate listener that are declared at thread creation.
	 * 
	 */
	public void setTerminateListener(IXTerminateListener xTerminateListener) {
		this.xTerminateListener = xTerminateListener;
	}
	
	/**
	 * Stepping into new threads applies only when the build configuration allows it and the caller
	 * does not disable it.
	 */
	public IXThreadImpl createXThreadImpl(boolean disableStepIntoNewThread) {
		// The cast requires every concrete subclass to be an IntrpDebugTarget.
		return new IntrpDebugThread((IntrpDebugTarget) this, intrpEvaluator, isStepIntoInitEnable, !disableStepIntoNewThread && isStepIntoNewThreads);
	}
	
	/**
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}
	
	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getDebugTarget()
	 */
	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getModelIdentifier()
	 */
	@Override
	public String getModelIdentifier() {
		return "ro.evvono.dvt.debug";
	}

	/**
	 * @see org.eclipse.debug.core.model.ITerminate#canTerminate()
	 */
	@Override
	public boolean canTerminate() {

		if (isTerminated) {
			return false;
		}

		return !isTerminated();
	}

	/**
	 * @see org.eclipse.debug.core.model.ITerminate#isTerminated()
	 */
	@Override
	public boolean isTerminated() {

		// The target also counts as terminated once the scheduler ends, even if terminate() was
		// never called.
		if (isTerminated || xThreadScheduler.isTerminated()) {
			return true;
		}
		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.ITerminate#terminate()
	 */
	@Override
	public void terminate() {
		if(isTerminated)
			return;
		
		try {
			// The flag is set first so that a re-entrant call returns early and
			// canTerminate/canResume report false while teardown runs.
			isTerminated = true;
			removeBreakpointManager();
			breakpointsMap.clear();
			
			if (xTerminateListener != null) {
				xTerminateListener.terminate();
			}
			
			// The terminate event is fired before the evaluator and project are cleared, so
			// listeners reacting to it can still use them.
			fireTerminateEvent();

			xTerminateListener = null;
			currentStackThread = null;
			project = null;
			intrpEvaluator = null;
			if(logStatementWritter != null)
				logStatementWritter.close();
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			isDebugging = false;
			
			MemoryMonitor.getInstance().stopMemoryMonitor();
			
			VHBreadcrumbViewer.setReadOnly(false);
			
			handleTerminate();
			
			XViewsThreadCache.getInstance().clear();
			DVTRunLaunchCache.getInstance().clear();
			DVTRfUtils.clearHotSwapDesignElementsHidsCache();
			ObjectionManager.getInstance().clear(Objection.RUNTIME_ELAB_DONE);
			
			XUtils.setVerbosityChanged(false);
		}
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#canResume()
	 */
	@Override
	public boolean canResume() {

		if (isTerminated) {
			return false;
		}

		IntrpDebugThread activeThread = ((IntrpDebugThread) xThreadScheduler.getActiveThreadImpl());
		if (activeThread != null && activeThread.canResume()) {
			return true;
		}

		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#canSuspend()
	 */
	@Override
	public boolean canSuspend() {

		if (isTerminated) {
			return false;
		}

		IntrpDebugThread activeThread = ((IntrpDebugThread) xThreadScheduler.getActiveThreadImpl());
		if (activeThread != null && activeThread.canSuspend()) {
			return true;
		}

		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#isSuspended()
	 */
	@Override
	public boolean isSuspended() {

		// A target is reported suspended only while not terminated, which also covers termination
		// through the scheduler.
		if (isTerminated() || !isSuspended) {
			return false;
		}
		return true;
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#resume()
	 */
	@Override
	public void resume() {

		IntrpDebugThread activeThread = ((IntrpDebugThread) xThreadScheduler.getActiveThreadImpl());
		if (activeThread != null) {
			activeThread.resume();
		}
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#suspend()
	 */
	@Override
	public void suspend() {

		IntrpDebugThread activeThread = ((IntrpDebugThread) xThreadScheduler.getActiveThreadImpl());
		if (activeThread != null) {
			activeThread.suspend();
		}
	}

	/**
	 * return the current running thread
	 * 
	 * @return the current running thread
	 */
	public IntrpDebugThread getActiveThread() {
		return (IntrpDebugThread) xThreadScheduler.getActiveThreadImpl();
	}

	/**
	 * set the last executed statement
	 * 
	 * @param lastExecutedStatement
	 *            the last executed statement
	 */
	public void setLastExecutedStatement(LastExecutedStatementInfo lastExecutedStatement) {
		this.lastExecutedStatement = lastExecutedStatement;
	}

	/**
	 * retrieves the information about the last executed statement
	 * 
	 * @return the last executed statement
	 */
	public LastExecutedStatementInfo getLastExecutedStatement() {

		return lastExecutedStatement;
	}

	/**
	 * suspend the execution of the interpreter
	 */
	public void suspendExecution(int detail) {

		xThreadScheduler.suspendExecution();
		// The flag is set after the scheduler stops, so listeners of the suspend event see the
		// target as suspended.
		isSuspended = true;

		fireSuspendEvent(detail);
	}

	/**
	 * resume the execution of the interpreter
	 */
	public void resumeExecution(int detail) {

		xThreadScheduler.resumeExecution();

		// The evaluator is null after terminate, so the reset of changed values is skipped then.
		if (intrpEvaluator != null) {
			intrpEvaluator.callbackResetChangedValues();
		}

		isSuspended = false;

		fireResumeEvent(detail);
	}

	/**
	 * Fire suspend event on the active thread
	 * 
	 * @param detail
	 *            the detail
	 */
	public void fireSuspendEventOnActiveThread(int detail) {
		
		IXThreadImpl activeThreadImpl = xThreadScheduler.getActiveThreadImpl();
		if(activeThreadImpl != null) {
		
			((IntrpDebugThread)activeThreadImpl).fireSuspendEvent(detail);
		}
		// The event is fired on the active thread first, then on the target itself, so both are
		// refreshed.
		fireSuspendEvent(detail);
	}

	/**
	 * Rebuild the breakpoint map structure, after a new breakpoint
	 * has been registered to the breakpoint framework
	 * 
	 * @param breakpoint
	 *            the added breakpoint
	 * @see org.eclipse.debug.core.IBreakpointListener#breakpointAdded(org.eclipse.debug.core.model.IBreakpoint)
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {
		
		// The whole breakpoint set is rebuilt on every add, remove or change instead of being
		// updated incrementally.
		collectBreakpoints();
	}

	/**
	 * Remove a breakpoint from breakpoint map structure, after the
	 * breakpoint has been removed from the breakpoint framework
	 * 
	 * @param breakpoint
	 *            the removed breakpoint information
	 * @param delta
	 *            marker delta for the removed breakpoint
	 * @see org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(org.eclipse.debug.core.model.IBreakpoint,
	 *      org.eclipse.core.resources.IMarkerDelta)
	 */
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {

		// A removed watchpoint has to be dropped explicitly because collectBreakpoints only adds
		// entries and never prunes the maps.
		if (breakpoint instanceof Watchpoint) {
			watchpointsMap.remove(((Watchpoint) breakpoint).getFieldIdentifier());
		}
		
		collectBreakpoints();

	}

	/**
	 * Update a breakpoint after it has been changed
	 * 
	 * @param breakpoint
	 *            the updated breakpoint
	 * @param delta
	 *            marker delta for the changed breakpoint
	 * @see org.eclipse.debug.core.IBreakpointListener#breakpointChanged(org.eclipse.debug.core.model.IBreakpoint,
	 *      org.eclipse.core.resources.IMarkerDelta)
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		
		collectBreakpoints();
	}

	/**
	 * @see org.eclipse.debug.core.IBreakpointManagerListener#breakpointManagerEnablementChanged(boolean)
	 */
	public void breakpointManagerEnablementChanged(boolean enabled) {
		isEnabled = enabled;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDisconnect#canDisconnect()
	 */
	public boolean canDisconnect() {
		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDisconnect#disconnect()
	 */
	public void disconnect() {
		// do nothing
	}

	/**
	 * @see org.eclipse.debug.core.model.IDisconnect#isDisconnected()
	 */
	public boolean isDisconnected() {
		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.IMemoryBlockRetrieval#supportsStorageRetrieval()
	 */
	public boolean supportsStorageRetrieval() {
		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.IMemoryBlockRetrieval#getMemoryBlock(long,
	 *      long)
	 */
	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugTarget#getProcess()
	 */
	public IProcess getProcess() {
		return null;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugTarget#getThreads()
	 */
	public IThread[] getThreads() {
		
		// No threads are shown unless the target is suspended, so the view is empty while the
		// simulation runs.
		if (isTerminated() || !isSuspended())
			return new IThread[0];

		Collection<XThread> xThreads = xThreadScheduler.getThreads();

		if (xThreads == null || xThreads.isEmpty())
			return new IThread[0];


		// Separate threads based on the kind: one IThread per kind is
		// shown in the
		// threads view, containing all IThreads of that kind.

		List<IThread> result = new ArrayList<IThread>();

		// Map<ThreadKind, ThreadKindGroup>
		Map<XThreadDefinition.ThreadKind, IntrpDebugThreadKindGroup> threadsByKind = new LinkedHashMap<XThreadDefinition.ThreadKind, IntrpDebugThreadKindGroup>();

		for (XThread xThread : xThreads) {
			
			XThreadDefinition xThreadDefinition = xThread.getXThreadDefinition();
			
			// Threads created to evaluate assignment expressions are internal and never shown.
			if(xThreadDefinition.getFirstStatementParserPath() == HidEvalCenter.EC_ASSIGN_PARSER_PATH)
				continue;
			
			IThread thread = (IThread) xThreadDefinition.getXThreadImpl();
			
			// With show-only-current-thread set, running threads are hidden and only suspended
			// ones appear.
			if(!thread.isSuspended() && isShowOnlyCurrentThread)
				continue;

			// Suspended threads are listed on their own; running ones are folded into one group
			// per thread kind. The linked map keeps kinds in the order they were first seen, and
			// the group takes the id of its first thread.
			if (thread.isSuspended()) {
				result.add(thread);
				continue;
			}

			XThreadDefinition.ThreadKind threadKind = xThreadDefinition.getThreadKind();
			IntrpDebugThreadKindGroup threadGroup = threadsByKind.get(threadKind);
			if (threadGroup == null) {
				threadGroup = new IntrpDebugThreadKindGroup(this, threadKind, xThread.getId());
				threadsByKind.put(threadKind, threadGroup);
			}
			threadGroup.addThread(thread);
		}
		// ThreadKindGroup now implement IThread, can be added to the result.
		result.addAll(threadsByKind.values());

		return result.toArray(new IThread[result.size()]);
	}

	 /**
	 * Returns all threads containing all forked threads during termination
	 * 
	 * @return a copy of the scheduler threads, or an empty list if there are none
	 */
	public List<XThread> getThreadsDuringTerminate() {

		// The scheduler may be null here, so it is checked before use; the result is a copy that
		// callers may iterate while threads change.
		if (xThreadScheduler == null)
			return Collections.emptyList();

		Collection<XThread> threads = xThreadScheduler.getThreads();

		if (threads == null || threads.isEmpty())
			return Collections.emptyList();

		return new ArrayList<XThread>(threads);
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugTarget#hasThreads()
	 */
	public boolean hasThreads() {
		return !isTerminated();
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the test name
	 */
	public String getTestName() {
		return testName;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IDebugTarget#supportsBreakpoint(org.eclipse.debug.core.model.IBreakpoint)
	 */
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * IIntrpLabelProvider#getImage()
	 */
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DEBUG_TARGET);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * IIntrpLabelProvider#getText()
	 */
	@Override
	public String getText() {
		return getName();
	}
	
	/**
	 * 
	 * @param rfElement1
	 * @param rfElement2
	 * @return if two IRfElement are the same
	 */
	public static boolean isSameScope(IRfNamedElement rfElement1, IRfNamedElement rfElement2) {
		// Identical references, including two nulls, are the same scope. A null on one side or a
		// null name is never a match.
		if(rfElement1 == rfElement2)
			return true;
		
		if (rfElement1 == null || rfElement2 == null)
			return false;

		String element1Name = rfElement1.getName();
		if (element1Name == null)
			return false;
		
		String element2Name = rfElement2.getName();
		if (element2Name == null)
			return false;

		if (!element1Name.equals(element2Name))
			return false;

		IRfScopeElement enclosing1 = rfElement1.getEnclosingScope();
		// Class scopes are compared through their generic class, so two specializations of one
		// class count as the same scope; the comparison is by identity.
		if(enclosing1 instanceof IRfClassElement)
			enclosing1 = ((IRfClassElement)enclosing1).getGenericClass();
		
		IRfScopeElement enclosing2 = rfElement2.getEnclosingScope();
		if(enclosing2 instanceof IRfClassElement)
			enclosing2 = ((IRfClassElement)enclosing2).getGenericClass();

		if (enclosing1 != enclosing2)
			return false;
		
		return true;
	}
	
	/**
	 * @return true if the last statement of the active thread is completely executed
	 */
	public boolean isMCPCurrentStatementFinished() {
		IntrpDebugThread activeThread = getActiveThread();
		if (activeThread == null)
			return false;

		return activeThread.isMCPCurrentStatementFinished();
	}
	
	/**
	 *  calls the associated evaluator in order to evaluate the expression
	 *  
	 * @param expression
	 *            the evaluated expression
	 * @param namedElementAndScope
	 *            a pair containing an element and its scope
	 * @param cursorScope
	 *            the scope of the cursor element
	 * @param stackFrames
	 *            the current stack frames
	 * @param indexElementMap
	 *            the map of index-element
	 * @return result of evaluation
	 */
	public IWatchExpressionResult getWatchExpressionResult(String expression, IRfNamedElementAndScope namedElementAndScope,
			IRfScopeElement cursorScope, IStackFrame[] stackFrames, Map<String, IRfNamedElementAndScope> indexElementMap) {
		
		return intrpEvaluator.getWatchExpressionResult(expression, namedElementAndScope, cursorScope, stackFrames, indexElementMap);
	}
	
	/**
	 * @return the isLogStatementEnable
	 */
	public boolean isLogStatementEnable() {
		return isLogStatementEnable;
	}
	
	/**
	 * add statement to the log file
	 * 
	 * @param statement
	 *            String representation of the statement
	 */
	public void logStatement(String statement) {
		try {
			// The counter numbers statements from 1, for example "[1] stmt". logStatement must
			// only be called when logging is enabled and the writer was created; otherwise the
			// null writer throws and the error is logged.
			statementCounter++;
			logStatementWritter.write(DVTStringUtil.appendString("[", statementCounter, "] ", statement, "\n"));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * @return the globalInitLastRequestedState
	 */
	public IntrpDebugThread.State getGlobalInitLastRequestedState() {
		return globalInitLastRequestedState;
	}
	
	/**
	 * @param globalInitLastRequestedState
	 *            the globalInitLastRequestedState to set
	 */
	public void setGlobalInitLastRequestedState(IntrpDebugThread.State globalInitLastRequestedState) {
		this.globalInitLastRequestedState = globalInitLastRequestedState;
	}
	
	/**
	 * @return the current simulation time
	 */
	public BigDecimal getCurrSimTime() {
		return xThreadScheduler.getCurrSimTime();
	}
	
	/**
	 * collect the breakpoints and add them in breakpointsMap and
	 * watchpointsMap
	 */
	protected final void collectBreakpoints() {
		try {
			// Unsupported breakpoint types are collected but not otherwise used, so they are
			// simply ignored.
			List<IBreakpoint> unsupportedBreakpoints = new ArrayList<IBreakpoint>();
			IBreakpoint[] breakpoints = getBreakpoints();
			// A null breakpoint list leaves both maps unchanged.
			if (breakpoints == null) {
				return;
			}

			for (IBreakpoint breakpoint : breakpoints) {
				if (breakpoint instanceof Watchpoint) {
					addWatchpointInfo(((Watchpoint) breakpoint));
				} else if (breakpoint instanceof LineBreakpoint) {
					int line = getBreakpointLine((LineBreakpoint) breakpoint);

					IPath resourcePath = getBreakpointPath((LineBreakpoint) breakpoint);
					if (resourcePath != null) {
						String pathString = resourcePath.toOSString();
						
						IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(resourcePath);
						// Breakpoints on symlinked files are keyed by the link target so that
						// lookups by the resolved file path find them.
						if (fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
							pathString = fileInfo.getStringAttribute(EFS.ATTRIBUTE_LINK_TARGET);
						}
						addBreakpointInfo(breakpoint, line, pathString);
					}					
				} else {
					unsupportedBreakpoints.add(breakpoint);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * add a watchpoint to the watchpoints map
	 * 
	 * @param watchpoint
	 *            the watchpoint
	 */
	private void addWatchpointInfo(Watchpoint watchpoint) {

		watchpointsMap.put(watchpoint.getFieldIdentifier(), watchpoint);

	}

	/**
	 * @return true if the interpreter has watchpoints to be interrogated
	 */
	public boolean hasWatchpoints() {
		return !watchpointsMap.isEmpty();
	}

	/**
	 * return the watchpoint associated with the given field identifier
	 * 
	 * @param fieldIdentifier
	 *            the field identifier
	 * @return the watchpoint associated with the given field identifier
	 */
	public Watchpoint getWatchpoint(String fieldIdentifier) {
		return watchpointsMap.get(fieldIdentifier);
	}

	/**
	 * add a watchpoint to the watchpoints map, by manually giving the field
	 * identifier
	 * 
	 * @param fieldIdentifier
	 *            identifier of the field
	 * @param watchpoint
	 *            the watchpoint
	 */
	public void addWatchpoint(String fieldIdentifier, Watchpoint watchpoint) {
		watchpointsMap.put(fieldIdentifier, watchpoint);
	}
	
	/**
	 * Find a breakpoint for a specific file path and line number
	 * 
	 * @param lineNumber
	 *            line number to find the breakpoint for
	 * @param parserPath
	 *            file's path to find breakpoint for
	 * @return the breakpoint information, or null if none are found
	 */
	protected final LineBreakpoint getLineBreakpoint(int lineNumber, ParserPath parserPath) {
		// Negative line numbers and a null path never match a breakpoint.
		if (parserPath == null || lineNumber < 0)
			return null;

		String pathString = parserPath.path;
		BitSet lines = breakpointsMap.get(pathString);
		// NO_LINES is a shared sentinel compared by identity; it marks a path already looked up
		// and found to have no breakpoints, so later calls skip the symlink lookup. It must never
		// be mutated, because every cached path points to the same instance.
		if (lines == NO_LINES)
			return null;

		if (lines == null) {

			// If no lines for path are found, try the link target
			// of the file
			IPath resourcePath = Path.fromOSString(pathString);
			
			IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(resourcePath);
			if (fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
				pathString = fileInfo.getStringAttribute(EFS.ATTRIBUTE_LINK_TARGET);
				lines = breakpointsMap.get(pathString);
			}

			// If no lines for path are found again, file has no lines!
			if (lines == null) {
				// The sentinel is stored under the link target when the file is a symlink,
				// otherwise under the original path. An unlinked path that keeps missing is
				// therefore cached, while a symlinked path whose target also misses is looked up
				// again on each call.
				breakpointsMap.put(pathString, NO_LINES);
				return null;
			}
		}

		// File has lines, lines[line] represents if that line has a
		// breakpoint active!!
		if (!lines.member(lineNumber))
			return null;

		try {
			// The bitset is only a fast filter; the actual breakpoint is still found by scanning
			// all breakpoints and comparing line and resolved path, including the symlink target
			// of the marker's resource.
			IBreakpoint[] breakpoints = getBreakpoints();
			if (breakpoints == null) {
				return null;
			}
			
			for (IBreakpoint breakpoint : breakpoints) {
				if (breakpoint instanceof LineBreakpoint && breakpoint.isEnabled()) {
					LineBreakpoint lineBreakpoint = (LineBreakpoint)breakpoint;
					if (lineBreakpoint.getLineNumber() == lineNumber) {
						IResource resource  = lineBreakpoint.getMarker().getResource();
						String candidatePathString = resource.getLocation().toOSString();
						if(pathString.equals(candidatePathString))
							return lineBreakpoint;
						else {
							IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(resource.getLocation());
							if (fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
								candidatePathString = fileInfo.getStringAttribute(EFS.ATTRIBUTE_LINK_TARGET);
								if(pathString.equals(candidatePathString))
									return lineBreakpoint;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Add or remove the line of a breakpoint in the internal breakpoints map
	 */
	private void addBreakpointInfo(IBreakpoint breakpoint, int line, String pathString) throws CoreException {

		// retrieve the bitset associated with the file
		BitSet lines = breakpointsMap.get(pathString);
		// A NO_LINES entry is replaced with a fresh BitSet before any line is added, so the shared
		// sentinel never gains members.
		if (lines == null || lines == NO_LINES) {
			lines = new BitSet();
			breakpointsMap.put(pathString, lines);
		}

		// The bitset only changes through here for enabled or disabled breakpoints. A removed
		// breakpoint's line is not cleared by collectBreakpoints, which rebuilds from the current
		// breakpoints without clearing the map first, so a stale bit can remain.
		if (breakpoint.isEnabled()) {
			// add breakpoint to breakpoint map structure
			lines.add(line);
		} else {
			// remove breakpoint from breakpoint map structure
			if (lines.member(line))
				lines.remove(line);
		}
	}
	
	/**
	 * Shows an error dialog when the hot swap failed
	 */
	public abstract void openHotSwapFailedDialog();

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.model.reflection.IIncrementalDeltaListener#changedElements(java.util.Collection, java.util.Collection, java.util.Collection, java.util.Collection)
	 */
	public void changedElements(Collection<? extends IRfNamedElement> added, Collection<? extends IRfNamedElement> removed,
			Collection<? extends IRfNamedElement> modified, Collection<ParserPath> changedFiles) {

		if (isTerminated())
			return;

		// Added or removed elements cannot be hot swapped, so the user is asked whether to
		// terminate; the method still goes on to process the modified elements.
		if(!added.isEmpty() || !removed.isEmpty())
			// any addition/removal of elements must open a popup to the user
			openHotSwapFailedDialog();
		
		/*
		 * Get all old elements which were modified/added. Each element is then
		 * associated with a boolean which shows if it is a declaration or an
		 * expression, if the boolean is true the element is a declaration, false otherwise
		 */
		Map<IRfNamedElement, Boolean> allChanged = new HashMap<IRfNamedElement, Boolean>();
		// Model-reported changes are marked false (expressions), while the editor fallback in
		// getAllChangesForEditor marks its scopes true (declarations).
		for (IRfNamedElement add : added) {
			allChanged.put(add, false);
		}

		for (IRfNamedElement modif : modified) {
			allChanged.put(modif, false);
		}

		// The last executed statement is cleared on any change because its recorded location may
		// no longer match the edited source.
		setLastExecutedStatement(null);

		// in case that we have to get directly all elements from the editor
		if (allChanged.isEmpty()) {
			getEditorModifiedElements(allChanged);
		}

		// continue only if we have new elements
		if (allChanged.isEmpty())
			return;

		Map<IRfNamedElement, Boolean> allChangedScopes = new HashMap<IRfNamedElement, Boolean>();

		/*
		 * For each element retrieve the corresponding scope or method where it
		 * occurs and associate that scope with the old IRfElement.
		 */
		for (Map.Entry<IRfNamedElement, Boolean> changedElement : allChanged.entrySet()) {
			IRfNamedElement scope = changedElement.getKey();
			// Walk up the enclosing scopes until a method, an initial/final/always block or an
			// if/else-if block is reached. That scope becomes the unit the threads recompute for
			// hot swap.
			while (!(scope instanceof IRfMethodElement)
					&& !((scope instanceof IRfActionBlockElement) && (((IRfActionBlockElement) scope).isInitial()
							|| ((IRfActionBlockElement) scope).isFinal() || ((IRfActionBlockElement) scope).isAlways()))
					&& !((scope instanceof IRfActionBlockElement) && (((IRfActionBlockElement) scope).isIf()
							|| ((IRfActionBlockElement) scope).isElsIf()))) {
				// For any other action or plain block, stop one level above it and detect the
				// change at that enclosing scope instead of climbing further.
				if (scope instanceof IRfActionBlockElement || scope instanceof IRfBlockElement) {
					// if method or action block is missing then the changes
					// will be detected at scope level
					scope = (IRfNamedElement) scope.getEnclosingScope();
					break;
				}
				scope = (IRfNamedElement) scope.getEnclosingScope();
				// Reaching the top without a matching scope drops the element; it is not added to
				// allChangedScopes.
				if (scope == null)
					break;
			}
			if (scope != null) {
				allChangedScopes.put(scope, changedElement.getValue());
			}
		}

		//continue only if we have any new scope
		if (allChangedScopes.isEmpty())
			return;
		
		//build a new collection in order to avoid the concurrent modification exception
		Collection<XThread> threads = new ArrayList<XThread>(xThreadScheduler.getThreads());
		for (XThread activeThread : threads) {
			IStackFrame[] stackFrames = activeThread.getStackFrames();

			// A thread with no stack frames is skipped, and the remaining threads in the list
			// are still given the hot-swap elements.
			if(stackFrames == null || stackFrames.length == 0)
				continue;
			
			// hide/show/expression evaluators attached to the reflection
			// document
			activeThread.computeHotSwapElement(allChangedScopes, changedFiles);
		}
	}

	/**
	 * Adds to the given map the elements enclosing all alterations made in the
	 * editor, to be passed to the interpreter
	 */
	protected void getAllChangesForEditor(Map<IRfNamedElement, Boolean> allChanged, DVTEditor dvtEditor) {

		List<DocumentEvent> currentEditEvents = dvtEditor.getCurrentEditEvents();
		if (currentEditEvents == null)
			return;

		// Each edit offset maps to the element under it; only edits inside a definition add that
		// definition's named element, marked as a declaration.
		currentEditEvents.forEach(event -> {
			IRfNamedElementAndScope element = dvtEditor.getCursorElementNonUi(event.getOffset());
			if (element != null && (element.getScope() instanceof IRfDefElement)) {
				IRfNamedElement scope = ((IRfDefElement) element.getScope()).getNamedElement();
				if (scope != null) {
					allChanged.put(scope, true);
				}
			}
		});
	}

	/**
	 * Add a listener to be notified of the simulation events.
	 * 
	 * @param listener
	 *            listener to register
	 */
	public void addIntrpDebugListeners(IIntrpDebugListener listener) {
		fIntrpDebugListeners.add(listener);
	}

	/**
	 * Remove a listener associated with the simulation events
	 * 
	 * @param listener
	 *            listener to remove
	 */
	public void removeIntrpDebugListeners(IIntrpDebugListener listener) {
		fIntrpDebugListeners.remove(listener);
	}

	/**
	 * Notify all registered listeners of the simulation stop due to breakpoint
	 */
	public void notifyStopInBreakpoint() {		
		// The first stop in a breakpoint marks the session as debugging; terminate resets the
		// flag.
		isDebugging = true;
		
		// The listener snapshot allows listeners to deregister while being notified.
		for(Object listener : fIntrpDebugListeners.getListeners())
			((IIntrpDebugListener)listener).notifyStopInBreakpoint();
	}
	
	/**
	 * @return the breakpoints flag
	 */
	public boolean hasBreakpoints() {
		return hasBreakpoints;
	}
	
	/**
	 * @param hasBreakpoints
	 *            set the breakpoints flag
	 */
	public void setHasBreakpoints(boolean hasBreakpoints) {
		this.hasBreakpoints = hasBreakpoints;
	}
	
	//------------- START methods to be implemented by subclasses ----------------------
	
	/**
	 * all the modified element will be added to the given map
	 * 
	 * @param allChanged
	 *            map which will be filled with the changed elements
	 */
	protected abstract void getEditorModifiedElements(Map<IRfNamedElement, Boolean> allChanged);
	
	/**
	 * @return list breakpoints
	 */
	protected abstract IBreakpoint[] getBreakpoints();
	
	/**
	 * removes the bp manager
	 */
	protected abstract void removeBreakpointManager();
	
	/**
	 * clear resources
	 */
	protected abstract void handleTerminate();
	
	/**
	 * convenience method for {@link #collectBreakpoints()}
	 * 
	 * @param lineBreakpoint
	 * @return the line of the given line breakpoint
	 */
	protected abstract int getBreakpointLine(LineBreakpoint lineBreakpoint);
	
	/**
	 * convenience method for {@link #collectBreakpoints()}
	 * 
	 * @param breakpoint
	 * @return the path of the given line breakpoint
	 */
	protected abstract IPath getBreakpointPath(LineBreakpoint breakpoint);

	public boolean isDebugging() {
		return isDebugging;
	}
	
	/**
	 * set the presence of trigger points in the design
	 * 
	 * @param hasActiveTriggerPoints
	 *            if there are any trigger source points in the design
	 */
	public void setHasActiveTriggerPoints(boolean hasActiveTriggerPoints){
		
		//do_nothing: subclasses may override
	}

	/**
	 * disable all active trigger points
	 */
	public void disableAllTriggerPoints(){
		
		//do_nothing: subclasses may override
	}

	/**
	 * @return if there are any trigger points in the design
	 */
	public boolean hasActiveTriggerPoints(){
		
		return false;
	}
	
	//-------------END methods to be implemented by subclasses -------------
}
