/*
 * Bridges one interpreter thread to the Eclipse debug model, turning interpreter callbacks into
 * stops, steps and label text. Statement, block, method, frame and value-access callbacks arrive
 * on the interpreter thread; executeStatement and callbackValueAccessed decide whether to stop,
 * and handleSuspendStatement then blocks that thread in a polling loop. The loop ends when the
 * UI-facing methods resume, suspend and stepInto/stepOver/stepReturn change requestedState. Step
 * over and step return record a statement and scope in stepOverDetails and suppress stops until a
 * matching end callback clears it. A LIFO stack of MacroCallInfo records groups runs of statements
 * that have a virtual offset, so that such a run stops only once, optionally re-running its first
 * statement after a breakpoint was hit inside it.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.debug.core.model.breakpoints.BreakpointsUtils;
import ro.evvono.dvt.debug.core.model.breakpoints.ConditionalBreakpointHandler;
import ro.evvono.dvt.debug.core.model.breakpoints.LastExecutedStatementInfo;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.Watchpoint;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.IXVHContributor;
import ro.evvono.dvt.interpreter.XConditionalEvalScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.interpreter.XMethodBlockEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.config.db.IXConfigDBContributor;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XGlobalCache;

/**
 * Debug-model thread for a single interpreter thread; it also acts as the interpreter's callback
 * sink and as its own label provider.
 */
public class IntrpDebugThread extends IntrpDebugElement implements IThread, IXThreadImpl, IIntrpLabelProvider {

	/**
	 * Kept with its concrete type because the interpreter-specific target members are needed, such
	 * as currentStackThread, initPreviously, getLineBreakpoint and removeDecorations.
	 */
	private IntrpDebugTarget debugTarget;
	/**
	 * Supplies the project that is used to look up the simulator mode before views are reset or a
	 * breakpoint stop is announced.
	 */
	private IIntrpEvaluator intrpEvaluator;

	/**
	 * Attached by setXThread after construction; most state queries dereference it without a null
	 * check, so it must be set before the debug UI asks for anything except getId.
	 */
	private XThread xThread;

	/**
	 * Breakpoint or watchpoint behind the current stop, or null. getBreakpoints and getName read
	 * it, and handleSuspendStatement clears it once the suspend loop ends.
	 */
	private IBreakpoint breakpoint;
	/**
	 * The three watchpoint strings are filled only by callbackValueAccessed just before it
	 * suspends, and getName shows them while breakpoint is a Watchpoint.
	 */
	private String watchpointField;					// used for watchpoints 
	private String watchpointSuspendType;
	private String watchpointEnclosingScope;

	/**
	 * Nesting depth of variable initialisation, counted only while stepping into initialisation is
	 * off. For example, two nested starts give 2 and one end gives 1, so statements are still
	 * skipped until the count reaches 0.
	 */
	private int duringInitVars;
	/**
	 * While non-null, plain stepping stops are suppressed. It is cleared when a block end,
	 * statement end or method end matches both its statement and its scope by identity.
	 */
	private StepOverDetails stepOverDetails;

	/**
	 * Updated on each executeStatement call; the previous value feeds the same-line checks and
	 * macro detection, and hasVirtualOffset also reads the current value.
	 */
	private IHidObject lastExecuteStatement;
	private IHidObject prevLastExecuteStatement;

	/**
	 * Set when the suspend loop exits because of a hot swap; while true, executeStatement ignores
	 * every statement until callbackStartHotSwap clears it.
	 */
	private boolean isHotSwapPending;

	/**
	 * requestedState holds what the user last asked for and is what the suspend loop polls, while
	 * state is the mode the interpreter-side logic currently applies. They are synced again after
	 * each suspend.
	 */
	private State requestedState;
	private State state;

	/**
	 * Both flags are fixed at construction and only read afterwards.
	 */
	private boolean isStepIntoInitVars;
	private boolean isStepIntoNewThreads;

	/**
	 * Set by caseSteppingReturn when the current frame has no caller statement to return to; while
	 * true, executeStatement does not stop at plain steps. Any breakpoint stop, step over or step
	 * into clears it.
	 */
	private boolean isReturnFromMainFunction;

	// used to know if evaluation of an expression that is already in debug
	private boolean isEvaluatingDebugExpression;

	// whether the current MCP statement has finished
	private boolean isMCPCurrentStatementFinished = true;

	// macro handling related
	private ArrayDeque<MacroCallInfo> macroCallStackScope;

	/**
	 * Null in normal execution. callbackEndStatement sets it while the thread yields:
	 * PREVIOUSLY_YIELDED when there is no pending step or the step belongs to the current parent
	 * scope, otherwise YIELDED. endMethod, executeStatement and handleYieldedPreviously consume
	 * it.
	 */
	private YieldingStates yieldingState;

	/**
	 * The initial mode decides whether the thread stops at its first statement: stepping into new
	 * threads makes that statement a STEPPING_INTO stop, otherwise the thread starts running.
	 */
	public IntrpDebugThread(IntrpDebugTarget debugTarget, IIntrpEvaluator intrpEvaluator, boolean isStepIntoInitVars, boolean isStepIntoNewThreads) {
		super(debugTarget);
		this.debugTarget = debugTarget;
		this.intrpEvaluator = intrpEvaluator;
		this.isStepIntoInitVars = isStepIntoInitVars;
		this.isStepIntoNewThreads = isStepIntoNewThreads;

		// Used as a stack through push, pop and peek, which all act on the head of the deque.
		this.macroCallStackScope = new ArrayDeque<MacroCallInfo>();

		this.yieldingState = null;

		if (isStepIntoNewThreads) {
			this.requestedState = State.STEPPING_INTO;
			this.state = State.STEPPING_INTO;
		}
		else {
			this.requestedState = State.RUNNING;
			this.state = State.RUNNING;
		}
	}

	@Override
	public void setXThread(XThread xThread, boolean isStepInto) {
		this.xThread = xThread;
		this.xThread.setDebugThread(this);

		if (isStepInto) {
			requestedState = State.STEPPING_INTO;
			state = State.STEPPING_INTO;
		}
	}

	@Override
	public XThread getXThread() {
		return this.xThread;
	}

	/**
	 * Returns the sentinel -Integer.MAX_VALUE until an interpreter thread is attached.
	 */
	public int getId() {
		if (this.xThread != null) {
			return this.xThread.getId();
		}
		return -Integer.MAX_VALUE;
	}

	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	@Override
	public boolean canResume() {
		return isSuspended();
	}

	@Override
	public void resume() {
		resume(State.RUNNING);
	}

	/**
	 * Writing requestedState first is what releases the polling loop in handleSuspendStatement. A
	 * yielding thread is not blocked in that loop, so the new mode is applied to state directly
	 * and the events are fired here.
	 */
	private void resume(State newState) {
		requestedState = newState;
		if (xThread.isYielding()) {
			state = newState;
			fireResumeEvent(DebugEvent.CLIENT_REQUEST);
			debugTarget.fireSuspendEventOnActiveThread(DebugEvent.CLIENT_REQUEST);
		}
		else {
			int resumeExecutionDetail;
			// The switch reads the current state, not newState. In the usual case the thread is
			// still SUSPENDED, so the default branch returns, and the resume event comes from
			// executeStatement or callbackValueAccessed once the loop sees the new request.
			switch (state) {
				case STEPPING_INTO:
					resumeExecutionDetail = DebugEvent.STEP_INTO;
					break;

				case STEPPING_OVER:
					resumeExecutionDetail = DebugEvent.STEP_OVER;
					break;

				case STEPPING_RETURN:
					resumeExecutionDetail = DebugEvent.STEP_RETURN;
					break;

				default:
					resumeExecutionDetail = DebugEvent.CLIENT_REQUEST;
					return;
			}
			resumeExecution(resumeExecutionDetail);
		}
	}

	/**
	 * Fires the resume event, clears the target's decorations and lets the target resume. Outside
	 * simulator mode it then also resets the view contributors.
	 */
	public void resumeExecution(int detail) {
		fireResumeEvent(detail);
		debugTarget.removeDecorations();
		debugTarget.resumeExecution(detail);
		
		IProject project = intrpEvaluator.getRfProject().getProject();
		if(project == null) 
			return;
		
		
		IXSim xSim = XGlobalCache.INSTANCE.getXSim( project ); 
		// Simulator mode means a cached XSim whose mode is SIMULATOR or STANDALONE_FUNCTION; with
		// no XSim for the project, the views are reset.
		boolean isSimulatorMode = xSim != null && 
				 ( xSim.simulatorMode() ==  IXSim.XSimMode.SIMULATOR ||
				   xSim.simulatorMode() ==  IXSim.XSimMode.STANDALONE_FUNCTION );
		
		if ( !isSimulatorMode ) {
			IXVHContributor xvhContributor = XViewsUtils.getXVHContributor();
			if(xvhContributor != null ) 
				xvhContributor.resetViewContent();
			IXConfigDBContributor xconfigDBContributor = XViewsUtils.getXConfigDBViewContributor();
			if(xconfigDBContributor != null) 
				xconfigDBContributor.deepClean();
			ViewsUtils.notifySimAppsViews( BuildEvents.PRE_INTERPRETER_MODE );
			
		}
	}

	@Override
	public void fireResumeEvent(int detail) {
		super.fireResumeEvent(detail);
	}

	/**
	 * Only RUNNING counts as running; the three stepping states and SUSPENDED do not.
	 */
	public boolean isRunning() {
		if (xThread.isTerminated())
			return false;

		if (state == State.RUNNING) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSuspended() {
		if (xThread.isTerminated())
			return false;

		// Besides a real SUSPENDED state, a yielding thread also counts as suspended once a
		// suspend has been requested, because it is not executing statements that could reach the
		// suspend loop.
		if (state != State.SUSPENDED && (!xThread.isYielding() || requestedState != State.SUSPENDED)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canSuspend() {
		if (xThread.isTerminated() || isSuspended()) {
			return false;
		}
		return true;
	}

	@Override
	public void suspend() {
		// Only records the request and fires the event; the thread actually stops when
		// executeStatement next reaches its suspend path and finds requestedState SUSPENDED.
		requestedState = State.SUSPENDED;
		fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
	}

	/**
	 * Called from handleSuspendStatement with the detail that caused the stop, so the thread and
	 * the target both report it.
	 */
	public void suspendExecution(int detail) {
		suspend();
		debugTarget.suspendExecution(detail);
	}

	@Override
	public boolean isStepping() {
		// A yielding thread never reports stepping, even when a step is queued for after the
		// yield.
		if (xThread.isTerminated() || xThread.isYielding()) {
			return false;
		}
		else if (state == State.STEPPING_INTO || state == State.STEPPING_OVER || state == State.STEPPING_RETURN) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canStepInto() {
		return isSuspended();
	}

	@Override
	public void stepInto() {
		// Each step method goes through resume(State), so the requested step takes effect when the
		// suspend loop resumes and the matching case helper runs.
		resume(State.STEPPING_INTO);
	}

	@Override
	public boolean canStepOver() {
		return isSuspended();
	}

	@Override
	public void stepOver() {
		resume(State.STEPPING_OVER);
	}

	@Override
	public boolean canStepReturn() {
		return isSuspended();
	}

	@Override
	public void stepReturn() {
		resume(State.STEPPING_RETURN);
	}

	public boolean canDropToFrame() {
		return isSuspended();
	}

	/**
	 * Drops to the selected frame to reexecute the statement
	 */
	public void dropToFrame(IntrpStackFrame stackFrame) {
		// Drop-to-frame is delegated entirely to the interpreter thread.
		xThread.dropToFrame(stackFrame);
	}

	@Override
	public boolean isTerminated() {
		return xThread.isTerminated();
	}

	@Override
	public boolean canTerminate() {
		return !xThread.isTerminated();
	}

	@Override
	public void terminate() {
		// Terminating any thread terminates the whole debug target.
		debugTarget.terminate();
	}

	@Override
	public void localTerminate() {
		// Only fires this thread's terminate event.
		fireTerminateEvent();
	}

	public boolean hasStackFrames() {
		// Frames are exposed only while suspended; getStackFrames returns an empty array and
		// getTopStackFrame returns null otherwise.
		if (isSuspended() && xThread.hasStackFrames())
			return true;
		return false;
	}

	public IStackFrame[] getStackFrames() {
		return isSuspended() ? xThread.getStackFrames() : new IStackFrame[0];
	}

	public IStackFrame getTopStackFrame() {
		return isSuspended() ? xThread.getTopStackFrame() : null;
	}

	/**
	 * Internal access to the top frame that, unlike getTopStackFrame, does not require the thread
	 * to be suspended, so callbacks can use it while running.
	 */
	private IStackFrame peekStackFrame() {
		return xThread.getTopStackFrame();
	}

	public int getPriority() {
		return 0;
	}

	/**
	 * Builds "definition [id<spawner]" followed by a status suffix. For example, id 3 spawned by 1
	 * gives "[3<1]", and a spawner id of -1 gives "[3]". Any exception is logged and "[exception]"
	 * is returned, so the label never fails.
	 */
	public String getName() {
		try {
			StringBuilder result = new StringBuilder();
			result.append(xThread.getXThreadDefinition().getName()).append(" [")
					.append(xThread.getId()).append(xThread.getSpawnedById() != -1 ? "<" + xThread.getSpawnedById() : "").append("]");

			if (xThread.isTerminated()) {
				result.append(" (terminated)");
			}
			else if (xThread.isYielding()) {
				result.append(" (yielding)");
				// A queued suspend request takes priority over the stepping mode in the yielding
				// label.
				if (requestedState == State.SUSPENDED) {
					result.append(" (next: suspend)");
				}
				else {
					switch (state) {
						case STEPPING_INTO:
							result.append(" (next: step into)");
							break;

						case STEPPING_OVER:
							result.append(" (next: step over)");
							break;

						case STEPPING_RETURN:
							result.append(" (next: step return)");
							break;

						case RUNNING:
							result.append(" (next: resume)");
							break;

						default:
							result.append(" (???)");
							break;
					}
				}
			}
			else {
				switch (state) {
					case SUSPENDED:
						if (breakpoint instanceof Watchpoint) {
							return result.append(" (suspended - ").append(watchpointSuspendType).append(" of field '").append(watchpointField).append(
									"' from '").append(watchpointEnclosingScope).append("')").toString();
						}

						if (breakpoint instanceof LineBreakpoint) {
							// The marker's line attribute defaults to -1 when it is absent.
							int line = breakpoint.getMarker().getAttribute(IMarker.LINE_NUMBER, -1);
							String location = breakpoint.getMarker().getResource().getName();
							return result.append(" (suspended at line ").append(line).append(" in file '").append(location).append("')").toString();
						}

						result.append(" (suspended)");
						break;

					default:
						result.append(" (running)");
						break;
				}
			}
			return result.toString();
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "[exception]";
	}

	public IBreakpoint[] getBreakpoints() {
		if (breakpoint != null) {
			return new IBreakpoint[] { breakpoint };
		}
		return new IBreakpoint[0];
	}

	@Override
	public Image getImage() {
		if (isSuspended())
			return DVTImages.imageCache.getImage(DVTImages.THREAD_SUSPENDED);
		return DVTImages.imageCache.getImage(DVTImages.THREAD_RUNNING);
	}

	@Override
	public String getText() {
		return getName();
	}

	/**
	 * The argument is not consulted; both static and instance initialisation follow the same flag.
	 */
	public boolean enableStepIntoInitVars(boolean onlyStaticMembers) {
		return isStepIntoInitVars;
	}

	public boolean enableStepIntoNewThreads() {
		return isStepIntoNewThreads;
	}

	/**
	 * The counter moves only while stepping into initialisation is disabled, so start and end
	 * callbacks must arrive in pairs for skipInitVars to return to false.
	 */
	public void callbackStartInitVars(boolean onlyStaticMembers) {
		if (!enableStepIntoInitVars(onlyStaticMembers)) {
			duringInitVars++;
		}
	}

	public void callbackEndInitVars(boolean onlyStaticMembers) {
		if (!enableStepIntoInitVars(onlyStaticMembers)) {
			duringInitVars--;
		}
	}

	private boolean skipInitVars() {
		if (duringInitVars > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void startBlock(XEvalScope xEvalScope) {
		IntrpStackFrame stackFrame = (IntrpStackFrame) peekStackFrame();
		if (stackFrame == null) {
			return;
		}
		stackFrame.stackValues.push(xEvalScope.getEvaluator());
	}

	@Override
	public void endBlock(XEvalScope xEvalScope) {
		IntrpStackFrame stackFrame = (IntrpStackFrame) peekStackFrame();
		if (stackFrame == null) {
			return;
		}
		if (!stackFrame.stackValues.isEmpty()) {
			stackFrame.stackValues.pop();
		}

		// Ending the block whose current statement and scope match the pending step over means the
		// stepped-over statement is finished, so clearing stepOverDetails lets the next statement
		// stop.
		if ((state == State.STEPPING_OVER) && stepOverDetails != null)
			if ((stepOverDetails.stepOverStatement == stackFrame.currStatement) && (stepOverDetails.stepOverScope == stackFrame.getXEvalScope())) {
				stepOverDetails = null;
			}
		// Cleared so that later identity checks against currStatement do not match a statement
		// from the block that just ended.
		stackFrame.currStatement = null;
	}

	@Override
	public void startFrame(XEvalScope xEvalScope) {
		XFrameBlockEvalScope xFrameEvalScope = (XFrameBlockEvalScope) xEvalScope;
		ParserPath parserPath = xFrameEvalScope.getParserPath();
		if (parserPath == null) {
			return;
		}

		if (IDVTConstants.PRESERVE_PATH == parserPath) {
			XEvalScope parentXEvalScope = xThread.getParentScope(true);
			if (parentXEvalScope instanceof XFrameBlockEvalScope) {
				parserPath = ((XFrameBlockEvalScope) parentXEvalScope).getParserPath();
			}
			else if (parentXEvalScope instanceof XMethodBlockEvalScope) {
				parserPath = ((XMethodBlockEvalScope) parentXEvalScope).getParserPath();
			}
		}

		if (parserPath == null) {
			return;
		}

		IntrpStackFrame stackFrame = IntrpStackFrame.create(debugTarget, this, xFrameEvalScope, parserPath, intrpEvaluator, true);
		xEvalScope.setStackFrame(stackFrame);
	}

	@Override
	public void startMethod(XEvalScope xEvalScope) {
		XMethodBlockEvalScope xMethodEvalScope = (XMethodBlockEvalScope) xEvalScope;
		ParserPath parserPath = xMethodEvalScope.getParserPath();
		if (parserPath == null) {
			return;
		}

		IntrpStackFrame stackFrame = IntrpStackFrame.create(debugTarget, this, xEvalScope, parserPath, intrpEvaluator, false);
		xEvalScope.setStackFrame(stackFrame);
	}

	@Override
	public void preEndMethod(XEvalScope xEvalScope) {
		XMethodBlockEvalScope xMethodEvalScope = (XMethodBlockEvalScope) xEvalScope;
		ParserPath parserPath = xMethodEvalScope.getParserPath();
		if (parserPath == null) {
			return;
		}

		XEvalScope parentXEvalScope = xThread.getParentScope(true);
		if (parentXEvalScope == null) {
			return;
		}

		IntrpStackFrame parentStackFrame = (IntrpStackFrame) parentXEvalScope.getStackFrame();
		if (parentStackFrame == null) {
			return;
		}

		IntrpStackFrame methodStackFrame = (IntrpStackFrame) xMethodEvalScope.getStackFrame();

		MacroCallInfo lastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		XEvalScope lastMacroCallScope = (lastMacroCallScopeInfo == null) ? null : lastMacroCallScopeInfo.macroCallScope;

		if (lastMacroCallScopeInfo != null) {
			if ((lastMacroCallScope != null) && (lastMacroCallScope == xEvalScope)) {
				reExecuteMacroStatementOnEndMethod(parentXEvalScope, parentStackFrame, methodStackFrame, lastMacroCallScopeInfo);
			}
			else {
				if (lastMacroCallScopeInfo.macroState != MacroSteppingStates.INSIDE_MACRO) {
					handleEndMethodAsMacroArgument(lastMacroCallScopeInfo);
				}
			}
		}
	}

	@Override
	public void endMethod(XEvalScope xEvalScope) {
		XMethodBlockEvalScope xMethodEvalScope = (XMethodBlockEvalScope) xEvalScope;
		ParserPath parserPath = xMethodEvalScope.getParserPath();
		if (parserPath == null) {
			return;
		}

		XEvalScope parentXEvalScope = xThread.getParentScope(false);
		if (parentXEvalScope == null) {
			return;
		}

		IntrpStackFrame parentStackFrame = (IntrpStackFrame) parentXEvalScope.getStackFrame();
		if (parentStackFrame == null) {
			return;
		}

		IntrpStackFrame methodStackFrame = (IntrpStackFrame) xMethodEvalScope.getStackFrame();

		if (xThread.isYielding()) {
			return;
		}
		// Step return has arrived when the caller frame's current statement and scope are the ones
		// recorded by caseSteppingReturn. The caller statement is then executed again with
		// breakpoints disabled and isEndMethod set, so the thread stops there.
		if (state == State.STEPPING_RETURN && stepOverDetails != null) {
			if (parentStackFrame.currStatement == stepOverDetails.stepOverStatement && parentXEvalScope == stepOverDetails.stepOverScope) {
				stepOverDetails = null;
				yieldingState = null;
				if (!hasVirtualOffset(parentStackFrame.currStatement)) {
					executeStatement(parentStackFrame.currStatement, true, false, true);
				}

				// When the user chose another step mode during that stop, a pending step over is
				// kept only if this method was an argument inside the caller's statement or part
				// of its condition, so the rest of that statement runs before the next stop.
				if (state != State.STEPPING_RETURN) {
					if (!isMethodCallAsArg(xEvalScope, parentStackFrame.currStatement, true) && (!isMethodInConditionComplexOperator(xEvalScope))) {
						stepOverDetails = null;
					}
				}
				return;
			}
		}

		// isSkippedStatement is set on a frame when the user stepped into or over from a stop
		// inside it, so its end should stop again on the caller's statement.
		if ((state == State.STEPPING_OVER || state == State.STEPPING_INTO) && methodStackFrame.isSkippedStatement) {

			// A yield observed before this end makes the recorded step obsolete.
			if (yieldingState == YieldingStates.PREVIOUSLY_YIELDED) {
				yieldingState = null;
				stepOverDetails = null;
			}

			if (!hasVirtualOffset(parentStackFrame.currStatement)) {
				executeStatement(parentStackFrame.currStatement, true, false, true);
			}

			if (state != State.STEPPING_RETURN) {
				if (!isMethodCallAsArg(xEvalScope, parentStackFrame.currStatement, true) && (!isMethodInConditionComplexOperator(xEvalScope))) {
					stepOverDetails = null;
				}
			}
		}
		else if ((yieldingState == YieldingStates.YIELDED) && stepOverDetails != null) {
			if (parentStackFrame.currStatement == stepOverDetails.stepOverStatement && parentXEvalScope == stepOverDetails.stepOverScope) {
				yieldingState = null;
				stepOverDetails = null;
			}
		}
	}

	/**
	 * Re-runs the macro's first statement with breakpoints disabled, so the thread stops on the
	 * macro call line after a breakpoint inside the called method. Fields overwritten by
	 * executeStatement (frame statement and lines, breakpoint, last statement) are saved before
	 * the call and restored after it.
	 */
	private void reExecuteMacroStatementOnEndMethod(XEvalScope parentXEvalScope, IntrpStackFrame parentStackFrame, IntrpStackFrame methodStackFrame,
			MacroCallInfo lastMacroCallScopeInfo) {
		if (lastMacroCallScopeInfo.reExecuteFirstStatement && (state != State.RUNNING)) {
			IHidObject parentStackFrameCurrentStatement = parentStackFrame.currStatement;
			int parentStackFrameCurrentLine = parentStackFrame.currLine;
			int parentStackFramePrevLine = parentStackFrame.prevLine;
			IBreakpoint currentBreakpoint = breakpoint;

			if (state == State.STEPPING_RETURN && stepOverDetails != null) {
				if ((stepOverDetails.stepOverScope == parentXEvalScope)
						&& (stepOverDetails.stepOverStatement == parentStackFrame.currStatement)) {
					stepOverDetails = null;
				}
			}

			IHidObject currentLastExecuteStatement = lastExecuteStatement;

			executeStatement(lastMacroCallScopeInfo.firstStatement, true, true, true);

			parentStackFrame.currStatement = parentStackFrameCurrentStatement;
			parentStackFrame.currLine = parentStackFrameCurrentLine;
			parentStackFrame.prevLine = parentStackFramePrevLine;
			breakpoint = currentBreakpoint;
			lastExecuteStatement = currentLastExecuteStatement;

			// After that stop, stepping over or into marks the method frame as skipped and
			// stepping return records the caller's statement, so the chosen step continues from
			// the macro call site.
			if (state == State.STEPPING_OVER || state == State.STEPPING_INTO) {
				methodStackFrame.isSkippedStatement = true;
				stepOverDetails = null;
			}

			if (state == State.STEPPING_RETURN) {
				stepOverDetails = new StepOverDetails(parentStackFrame.currStatement, parentXEvalScope);
			}
		}

		resetDebuggingMacroInConditionFlag(lastMacroCallScopeInfo);

		// The record is popped whether or not it was re-run; a breakpoint hit inside it is passed
		// to the enclosing record so that record also re-runs its first statement when it ends.
		macroCallStackScope.pop();

		MacroCallInfo newLastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		if (lastMacroCallScopeInfo.macroState == MacroSteppingStates.HIT_BP_IN_MACRO_CALL && newLastMacroCallScopeInfo != null) {
			newLastMacroCallScopeInfo.macroState = MacroSteppingStates.HIT_BP_IN_MACRO_CALL;
			newLastMacroCallScopeInfo.reExecuteFirstStatement = true;
		}
	}

	/**
	 * Marks the record INSIDE_MACRO when the conditional scope tracking the macro is the second
	 * enclosing scope, meaning the method that ended was evaluated as part of that condition.
	 */
	private void handleEndMethodAsMacroArgument(MacroCallInfo lastMacroCallInfo) {
		XConditionalEvalScope xConditionalEvalScope = lastMacroCallInfo.xConditionalEvalScope;
		if (xConditionalEvalScope == null) {
			return;
		}
		if (!xConditionalEvalScope.isDebuggingMacroInCondition()) {
			return;
		}

		XEvalScope secondEnclosingEvalScope = xThread.getEnclosingScope(true);
		if (xConditionalEvalScope == secondEnclosingEvalScope) {
			lastMacroCallInfo.macroState = MacroSteppingStates.INSIDE_MACRO;
		}
	}

	/**
	 * @return true if the evaluator that ends is part of a complex condition that equals stepOverDetails' stepOverStatement, else false (also when
	 *         something goes wrong)
	 */
	private boolean isMethodInConditionComplexOperator(XEvalScope xEvalScope) {
		// The method must be in a conditional scope that is first in the thread and whose
		// condition equals the pending step-over statement. Operand hids are flattened without
		// implicits and constants, and the right side is checked before the left.
		if(stepOverDetails == null)
			return false;
		
		IHidEvaluator evaluator = ((XMethodBlockEvalScope) xEvalScope).getEvaluator();
		if (evaluator == null) {
			return false;
		}
		IRfNamedElement evalScopeMethodNamedElement = evaluator.getNamedElement();
		if (evalScopeMethodNamedElement == null) {
			return false;
		}

		IHidObject stepOverStatement = stepOverDetails.stepOverStatement;
		if (!(stepOverStatement instanceof IHidOperator)) {
			return false;
		}

		XEvalScope firstEnclosingScope = xThread.getFirstEvalScope();
		if (!(firstEnclosingScope instanceof XConditionalEvalScope)) {
			return false;
		}
		XConditionalEvalScope firstEncCondEvalScope = (XConditionalEvalScope) firstEnclosingScope;

		IHidObject condition = firstEncCondEvalScope.getCondition();
		if (condition == null || !condition.equals(stepOverStatement)) {
			return false;
		}

		EnumSet<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS, HidFlatteningOption.IGNORE_CONSTANTS);
		Set<IHid> rhHids = ((IHidOperator) stepOverStatement).getRHHids(flatteningOptions);
		if (isMethodPartOfComplexOperator(evalScopeMethodNamedElement, rhHids)) {
			return true;
		}

		Set<IHid> lhHids = ((IHidOperator) stepOverStatement).getLHHids(flatteningOptions);
		if (isMethodPartOfComplexOperator(evalScopeMethodNamedElement, lhHids)) {
			return true;
		}

		return false;
	}

	/**
	 * Matches named elements by identity; hids without an element are skipped, and a null or empty
	 * set gives false.
	 */
	private boolean isMethodPartOfComplexOperator(IRfNamedElement evalScopeMethodNamedElement, Set<IHid> complexOperatorHids) {
		if (complexOperatorHids == null || complexOperatorHids.isEmpty()) {
			return false;
		}

		for (IHid hid : complexOperatorHids) {
			IRfNamedElement hidNamedElement = hid.getElement();
			if (hidNamedElement == null) {
				continue;
			}
			if (hidNamedElement == evalScopeMethodNamedElement) {
				return true;
			}
		}

		return false;
	}

	// check if a recursive method call would occur
	private boolean isRecursiveMethodCall(XEvalScope xEvalScope) {
		if (!(xEvalScope instanceof XMethodBlockEvalScope)) {
			return false;
		}

		IHidEvaluator xMethodEvaluator = ((XMethodBlockEvalScope) xEvalScope).getEvaluator();
		if (xMethodEvaluator == null) {
			return false;
		}
		IRfNamedElement methodNamedElement = xMethodEvaluator.getNamedElement();
		if (methodNamedElement == null) {
			return false;
		}

		// Compares the ending method with the method of the enclosing sequential scope using
		// equals; a match makes isMethodCallAsArg answer false.
		XEvalScope enclosingXEvalScope = xThread.getEnclosingSeqEvalScope();
		if (!(enclosingXEvalScope instanceof XMethodBlockEvalScope)) {
			return false;
		}
		IHidEvaluator enclosingXMethodEvaluator = ((XMethodBlockEvalScope) enclosingXEvalScope).getEvaluator();

		if (enclosingXMethodEvaluator == null) {
			return false;
		}
		IRfNamedElement enclosingMethodNamedElement = enclosingXMethodEvaluator.getNamedElement();

		if (methodNamedElement.equals(enclosingMethodNamedElement)) {
			return true;
		}
		return false;
	}

	/**
	 *  Checks if the statement ends with the evaluator for which it is called
	 *
	 * @param isCheckIfContainsArguments - true if at least two method calls must be found among the sub-operators of the current operator
	 * @return true if the statement is a method call as an argument (when the evaluator ends), else false
	 */
	private boolean isMethodCallAsArg(XEvalScope xEvalScope, IHidObject statement, boolean isCheckIfContainsArguments) {
		if (!(xEvalScope instanceof XMethodBlockEvalScope)) {
			return false;
		}

		if (isRecursiveMethodCall(xEvalScope)) {
			return false;
		}

		IHidObject currStatement = statement;

		IHidEvaluator xMethodEvaluator = ((XMethodBlockEvalScope) xEvalScope).getEvaluator();
		if (xMethodEvaluator == null) {
			return false;
		}
		IRfNamedElement methodNamedElement = xMethodEvaluator.getNamedElement();
		if (methodNamedElement == null) {
			return false;
		}

		// if statement is a sub-VLOG string
		if (currStatement instanceof IHidOperator) {
			if (((IHidOperator) currStatement).isVLOGConcatenation(false)) {
				return true;
			}
		}

		// Placeholders are unwrapped to the access they stand for before the operator and argument
		// checks.
		if (currStatement instanceof HidEvalCenter.MethodCallPlaceholder) {
			currStatement = ((HidEvalCenter.MethodCallPlaceholder) currStatement).getHidOrAccess();
		}

		if (currStatement instanceof IHidOperator) {
			EnumSet<HidFlatteningOption> flattenOptions = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS, HidFlatteningOption.IGNORE_CONSTANTS);

			Set<IHid> rhHids = ((IHidOperator) currStatement).getRHHids(flattenOptions);
			if (isMethodInsideComplexOperator(isCheckIfContainsArguments, methodNamedElement, rhHids)) {
				return true;
			}

			Set<IHid> lhHids = ((IHidOperator) currStatement).getLHHids(flattenOptions);
			// An empty left side ends the search with false; the right side has already been
			// checked at this point.
			if (lhHids == null || lhHids.isEmpty()) {
				return false;
			}
			else if (isMethodInsideComplexOperator(isCheckIfContainsArguments, methodNamedElement, lhHids)) {
				return true;
			}

		}
		else if (currStatement instanceof IHidAccessArgs) {
			// Each argument is searched recursively with the two-methods rule off, so one matching
			// call inside any argument is enough.
			List<? extends IHidObject> argumentValues = ((IHidAccessArgs) currStatement).getArgumentValues();
			if (argumentValues != null && !argumentValues.isEmpty()) {
				for (IHidObject arg : argumentValues) {
					if (isMethodCallAsArg(xEvalScope, arg, false)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @return true if the evaluator that ends is part of a complex condition that equals currStatement, else false (also when something goes wrong)
	 */
	private boolean isMethodInsideComplexOperator(boolean isCheckIfContainsArguments, IRfNamedElement methodNamedElement,
			Set<IHid> complexOperatorHids) {
		// With isCheckIfContainsArguments, the operands must name at least two method elements and
		// one of them must be the ending method. For example, operands {f, g, x} with g ending
		// give true, while {g, x} gives false, and would give true with the flag off.
		int methodsCount = 0;
		boolean sameNamedElement = false;
		if (complexOperatorHids == null || complexOperatorHids.isEmpty()) {
			return false;
		}

		for (IHid hid : complexOperatorHids) {
			IRfNamedElement hidNamedElement = hid.getElement();
			if (hidNamedElement == null) {
				continue;
			}

			if (hidNamedElement instanceof IRfMethodElement) {
				methodsCount++;
			}

			if (hidNamedElement == methodNamedElement && !sameNamedElement) {
				sameNamedElement = true;
			}
		}

		if (isCheckIfContainsArguments) {
			if (methodsCount >= 2) {
				if (sameNamedElement) {
					return true;
				}
			}
		}
		else {
			if (sameNamedElement) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void preEndFrame(XEvalScope xEvalScope) {
		if (macroCallStackScope.isEmpty()) {
			return;
		}
		MacroCallInfo lastMacroCallInfo = macroCallStackScope.peek();

		if (xEvalScope.equals(lastMacroCallInfo.macroCallScope)) {
			macroCallStackScope.pop();
		}
	}

	/**
	 * After a hot swap the pending flag is cleared and the thread is forced into step into with no
	 * step over, so the first statement of the rerun stops.
	 */
	public void callbackStartHotSwap() {
		isHotSwapPending = false;

		requestedState = State.STEPPING_INTO;
		state = State.STEPPING_INTO;

		stepOverDetails = null;
	}

	public void callbackStartStatement(IHidObject statement, IHidEvaluator evaluator) {
		// Statements are ignored while suspended, during skipped initialisation, for sequential
		// block statements, for unary declaration statements and for initial-value declarations of
		// method arguments; none of these ever stop the thread.
		if (state == State.SUSPENDED) {
			return;
		}

		if (skipInitVars()) {
			return;
		}

		if (statement instanceof IHidOperator && IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id == ((IHidOperator) statement).getOperatorType()) {
			return;
		}

		if (statement instanceof IHidOperator && IHidOperatorConstants.OperatorType.DECLARATION_STATEMENT.id == ((IHidOperator) statement).getOperatorType() && IHidOperatorConstants.OperatorKind.UNARY_OPERATOR == ((IHidOperator) statement).getOperatorKind()) {
			return;
		}

		if (statement instanceof HidEvalCenter.IInitialValueDeclarationStatement) {
			HidEvalCenter.IInitialValueDeclarationStatement initialValueDeclarationStatement = (HidEvalCenter.IInitialValueDeclarationStatement) statement;
			IRfFieldElement initialDeclField = initialValueDeclarationStatement.getField();
			IRfScopeElement initialDeclFieldEnclosingScope = initialDeclField.getEnclosingScope();
			if (initialDeclFieldEnclosingScope instanceof IRfMethodElement && initialDeclField.isArgument()) {
				return;
			}
		}

		if (debugTarget.isLogStatementEnable()) {
			ParserPath parserPath = null;
			IntrpStackFrame stackFrame = (IntrpStackFrame) peekStackFrame();
			if (stackFrame != null) {
				parserPath = stackFrame.getParserPath();
			}

			// For the log entry only, the line comes from the operator or hid occurrence, and -1
			// is used when there is none.
			int lineNumber = -1;
			if (statement instanceof IHidOperator) {
				HidOperatorOccurrence occurrence = ((IHidOperator) statement).getOccurrence();
				lineNumber = (occurrence == null) ? -1 : occurrence.getLine();
			}
			else if (statement instanceof IHid) {
				HidOccurrence occurrence = ((IHid) statement).getOccurrence();
				lineNumber = (occurrence == null) ? -1 : occurrence.getLine();
			}

			debugTarget.logStatement(DVTStringUtil.appendString(statement, " ", lineNumber, "@", parserPath));
		}

		executeStatement(statement, false, false,false);
	}

	/**
	 * Reads the lastExecuteStatement field as well as its argument: an operator with offset 2
	 * still gives false if the last executed statement is a non-operator.
	 */
	private boolean hasVirtualOffset(IHidObject statement) {
		return statement instanceof IHidOperator
				&& ((lastExecuteStatement == null) || (lastExecuteStatement instanceof IHidOperator))
				&& (((IHidOperator) statement).getVirtualOffset() >= 0);
	}

	/**
	 * A yield that leaves no pending step, or a step in the current parent scope, marks
	 * PREVIOUSLY_YIELDED and returns without recording the statement. A step pending for another
	 * scope marks YIELDED and goes on.
	 */
	public void callbackEndStatement(IHidObject statement) {
		if (state == State.SUSPENDED) {
			return;
		}

		IntrpStackFrame stackFrame = (IntrpStackFrame) peekStackFrame();
		if (stackFrame == null) {
			return;
		}

		if (xThread.isYielding()) {
			if (stepOverDetails == null || (stepOverDetails != null && stepOverDetails.stepOverScope == xThread.getParentScope(false))) {
				yieldingState = YieldingStates.PREVIOUSLY_YIELDED;
				return;
			}
			yieldingState = YieldingStates.YIELDED;
		}

		if ((state == State.STEPPING_OVER) && (stepOverDetails != null)) {
			if ((stackFrame.currStatement == stepOverDetails.stepOverStatement) && (stepOverDetails.stepOverScope == xThread.getParentScope(false))) {
				stepOverDetails = null;
			}
		}

		// Recorded as the frame's current statement, so later endBlock and endMethod checks
		// compare against it.
		stackFrame.currStatement = statement;
	}

	private boolean isGlobalInit() {
		return xThread.isGlobalInit();
	}

	/**
	 * Returns the current statement of the frame one level above, meaning the caller statement
	 * where a step return should stop. It is null when no such frame exists, which
	 * caseSteppingReturn treats as leaving the main function.
	 */
	private IHidObject getStepReturnStatement() {
		XEvalScope parentXEvalScope = xThread.getParentScope(true);
		if (parentXEvalScope == null) {
			return null;
		}

		IntrpStackFrame stackFrame = (IntrpStackFrame) parentXEvalScope.getStackFrame();
		if (stackFrame == null) {
			return null;
		}

		return stackFrame.currStatement;
	}

	public IHidObject getLastExecuteStatement() {
		return lastExecuteStatement;
	}

	/**
	 * @param isDisableBreakpoint - used for disabling first statement from macro breakpoint detection when breakpoint hit inside macro
	 * @param isEndMethod - true if the current method has ended
	 */
	private void executeStatement(IHidObject statement, boolean isDisableBreakpoint, boolean isReExecuteMacroStatement, boolean isEndMethod) {
		if (debugTarget.isTerminated()) {
			return;
		}

		if (isEvaluatingDebugExpression) {
			return;
		}

		if (statement == null) {
			return;
		}

		if (isHotSwapPending) {
			return;
		}

		XEvalScope xParentEvalScope = xThread.getParentScope(false);
		if (xParentEvalScope == null) {
			return;
		}

		IntrpStackFrame stackFrame = (IntrpStackFrame) xParentEvalScope.getStackFrame();
		if (stackFrame == null) {
			return;
		}

		// The statement is recorded before the type and line checks, so every statement that
		// passes the guards updates the line and macro history, even one that can never stop.
		prevLastExecuteStatement = lastExecuteStatement;
		lastExecuteStatement = statement;
		stackFrame.currStatement = statement;

		// Only operators with a non-negative line can stop the thread.
		if (!(statement instanceof HidOperator)) {
			return;
		}

		int lineNumber = ((HidOperator) statement).getLine();
		if (lineNumber < 0) {
			return;
		}
		ParserPath includedFileParserPath = null;
		// The first reflection contributor that knows the statement's path wins; the frame's path
		// is then read back rather than used directly.
		for (IReflectionContributor reflectionContributor : debugTarget.getReflectionContributors()) {
			includedFileParserPath = reflectionContributor.getRfHidParserPath(statement);
			if (includedFileParserPath != null)
				break;
		}
		stackFrame.setParserPath(includedFileParserPath);

		ParserPath parserPath = stackFrame.getParserPath();

		stackFrame.prevLine = stackFrame.currLine;
		stackFrame.currLine = lineNumber;

		// The breakpoint manager is null when the debug plugin is not available. With no
		// breakpoints according to the target flag, or with the manager disabled, only macro
		// bookkeeping runs and the statement never stops.
		IBreakpointManager breakpointManager = (DebugPlugin.getDefault() != null) ? DebugPlugin.getDefault().getBreakpointManager() : null;
		if (!debugTarget.hasBreakpoints() || (breakpointManager != null && !breakpointManager.isEnabled())) {
			// code inside macro with no breakpoint
			handleStatementsInsideMacros(isReExecuteMacroStatement, statement, stackFrame, isEndMethod);
			return;
		}

		try {
			int suspendExecutionDetail = DebugEvent.CLIENT_REQUEST;

			// initPreviously latches while global initialisation runs, so the first statement
			// after it can detect the transition below.
			if (isGlobalInit()) {
				debugTarget.initPreviously = true;
			}

			// Both lines stay -1 without a previous statement, and handleYieldedPreviously ignores
			// that case.
			int lastStatementLine = -1;
			int currStatementLine = -1;
			if (prevLastExecuteStatement != null) {
				lastStatementLine = prevLastExecuteStatement.xGetLine();
				currStatementLine = statement.xGetLine();
			}

			// A pause request skips the breakpoint and stepping filters and stops with detail
			// CLIENT_REQUEST.
			if (requestedState == State.SUSPENDED) {
				suspendExecutionDetail = DebugEvent.CLIENT_REQUEST;
			}
			else {
				LastExecutedStatementInfo lastExecStmtInfo = debugTarget.getLastExecutedStatement();
				boolean isLastExecStmt = false;
				// With autobreak enabled and a target location recorded, every other statement
				// returns here; the matching one consumes the record and is treated like a
				// breakpoint hit.
				if (debugTarget.isAutobreakEnable() && (lastExecStmtInfo != null)) {
					isLastExecStmt = isLastExecutedStatement(lastExecStmtInfo, parserPath, currStatementLine);
					if (!isLastExecStmt) {
						return;
					}
				}

				// looked up by reflection, the method may be missing from the breakpoint manager
				Method hasActiveTriggerPointsM = null;
				if (breakpointManager != null) {
					try {
						hasActiveTriggerPointsM = breakpointManager.getClass().getMethod("hasActiveTriggerPoints");
					}
					catch (NoSuchMethodException e) {
						// nothing
					}
				}

				// Macro re-execution passes isDisableBreakpoint, so the re-run statement can stop
				// only as a step and never on its own breakpoint.
				breakpoint = isDisableBreakpoint ? null : getActiveBreakpoint(statement, lineNumber, parserPath, breakpointManager, xParentEvalScope,
						hasActiveTriggerPointsM);

				boolean isGlobalInitDone = debugTarget.initPreviously && !isGlobalInit();
				if (isGlobalInitDone) {
					debugTarget.initPreviously = false;
				}

				// Plain-step path. Each check below returns without stopping; only the thread
				// recorded as currentStackThread stops at steps, and the first thread to arrive
				// claims it when it is empty.
				if (breakpoint == null && (!isLastExecStmt)) {
					// On the first statement after global initialisation, this thread becomes the
					// current one and resumes the step mode that was saved during initialisation.
					if (isGlobalInitDone) {
						debugTarget.currentStackThread = xThread;
						State globalInitLastRequestedState = debugTarget.getGlobalInitLastRequestedState();
						if (globalInitLastRequestedState != null) {
							state = globalInitLastRequestedState;
						}
					}
					if (debugTarget.currentStackThread == null) {
						debugTarget.currentStackThread = xThread;
					}

					if (handleStatementsInsideMacros(isReExecuteMacroStatement, statement, stackFrame, isEndMethod)) {
						return;
					}

					if (isReturnFromMainFunction) {
						return;
					}

					if (handleYieldedPreviously(statement, xParentEvalScope, stackFrame, lastStatementLine, currStatementLine)) {
						return;
					}

					// Moving to a different line after a yield drops the recorded step.
					if (yieldingState == YieldingStates.PREVIOUSLY_YIELDED && lastStatementLine != currStatementLine) {
						stepOverDetails = null;
						yieldingState = null;
					}

					if (debugTarget.currentStackThread != xThread) {
						return;
					}
					// A pending step over or step return suppresses the stop, except on the first
					// statement after global initialisation.
					if (stepOverDetails != null && !isGlobalInitDone) {
						return;
					}
				}
				else {
					// Breakpoint and autobreak path; it may still decline to stop, for example on
					// a non-first statement inside a macro.
					boolean shouldSuspend = prepareSuspendForBreakpoint(breakpointManager, stackFrame, xParentEvalScope, lastStatementLine,
							currStatementLine, hasActiveTriggerPointsM, false);
					if (!shouldSuspend) {
						return;
					}
				}

				if (breakpoint == null && (!isLastExecStmt)) {
					// RUNNING and SUSPENDED states never stop at a plain step.
					switch (state) {
						case STEPPING_INTO:
							suspendExecutionDetail = DebugEvent.STEP_INTO;
							break;

						case STEPPING_OVER:
							suspendExecutionDetail = DebugEvent.STEP_OVER;
							break;

						case STEPPING_RETURN:
							suspendExecutionDetail = DebugEvent.STEP_RETURN;
							break;

						default:
							return;
					}
				}
				else {
					suspendExecutionDetail = DebugEvent.BREAKPOINT;
				}

			}
			// The guardian factory's writer is flushed before blocking, so its output is complete
			// while the thread waits.
			IHidEvaluationGuardian guardian = xParentEvalScope.getGuardian();
			if ((guardian != null) && (guardian.getFactory() != null)) {
				guardian.getFactory().flushWriterVCD();
			}

			// A result of -1 means the target was terminated during the suspend, so nothing is
			// resumed.
			int resumeExecutionDetail = handleSuspendStatement(suspendExecutionDetail, xParentEvalScope, stackFrame);
			if (resumeExecutionDetail == -1) {
				return;
			}

			// Syncs the request with the mode chosen by the case helpers before firing the resume.
			requestedState = state;
			resumeExecution(resumeExecutionDetail);
		}
		catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException e) {
			throw e;
		}
		catch (TerminateException e) {
			;
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns true to suppress the stop. Re-execution calls skip all macro logic, and conditional
	 * macro tracking runs first without breakpoint context.
	 */
	private boolean handleStatementsInsideMacros(boolean isReExecuteMacroStatement, IHidObject statement, IntrpStackFrame stackFrame, boolean isEndMethod) {
		if (isReExecuteMacroStatement) {
			return false;
		}
		handleMacroSteppingInComplexCondition(false);

		boolean isFirstMacroStatement = false;
		if (hasVirtualOffset(statement)) {
			MacroCallInfo prevMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
			isFirstMacroStatement = handleStatementInsideMacros(statement, false, prevLastExecuteStatement, stackFrame);
			// A virtual-offset statement is suppressed when the previous top record was inside a
			// macro and this statement did not open a new macro call.
			if ((prevMacroCallScopeInfo != null) && (prevMacroCallScopeInfo.macroState == MacroSteppingStates.INSIDE_MACRO) && (!isFirstMacroStatement)) {
				return true;
			}
		}
		else {
			handlePossibleStatementFromMacroCallStack(statement, stackFrame, isEndMethod);
			MacroCallInfo lastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
			if (lastMacroCallScopeInfo != null && lastMacroCallScopeInfo.macroState == MacroSteppingStates.INSIDE_MACRO) {
				return true;
			}
		}
		return false;
	}

	private boolean prepareSuspendForBreakpoint(IBreakpointManager breakpointManager, IntrpStackFrame stackFrame, XEvalScope xParentEvalScope,
			int lastStatementLine, int currStatementLine, Method hasActiveTriggerPointsM, boolean isWatchpoint) {
		// Trigger points are disabled before the remaining checks, so they are off even when this
		// method then declines to stop.
		disableAllTriggerPoints(breakpointManager, hasActiveTriggerPointsM);

		handleMacroSteppingInComplexCondition(true);

		// A breakpoint on a non-first statement inside a macro does not stop, except for
		// watchpoints; a breakpoint on a normal statement instead marks open macro records for
		// re-execution.
		if (hasVirtualOffset(lastExecuteStatement)) {
			boolean isFirstMacroStatement = handleStatementInsideMacros(lastExecuteStatement, true, prevLastExecuteStatement, stackFrame);
			if (!isFirstMacroStatement && (!isWatchpoint)) {
				return false;
			}
		}
		else {
			handlePossibleStatementFromMacroCallStackWithBp(lastExecuteStatement, stackFrame);
		}

		MacroCallInfo lastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		if (hasVirtualOffset(lastExecuteStatement) && (lastMacroCallScopeInfo != null)
				&& (lastExecuteStatement != lastMacroCallScopeInfo.firstStatement)) {
			if (!isWatchpoint) {
				return false;
			}
		}

		if (handleYieldedPreviously(lastExecuteStatement, xParentEvalScope, stackFrame, lastStatementLine, currStatementLine)) {
			return false;
		}

		// Outside simulator mode, the target is notified of the stop; the same mode test as
		// resumeExecution applies.
		IProject project = intrpEvaluator.getRfProject().getProject();
		if(project != null) 
		{
			IXSim xSim = XGlobalCache.INSTANCE.getXSim( project ); 
			boolean isSimulatorMode = xSim != null &&
									 ( xSim.simulatorMode() ==  IXSim.XSimMode.SIMULATOR ||
									   xSim.simulatorMode() ==  IXSim.XSimMode.STANDALONE_FUNCTION );
		
			if ( !isSimulatorMode ) {
				debugTarget.notifyStopInBreakpoint();
			}
		}

		// The stopping thread becomes current and all step and yield tracking is reset, so the
		// user's next choice starts fresh.
		debugTarget.currentStackThread = xThread;
		isReturnFromMainFunction = false;
		stepOverDetails = null;
		yieldingState = null;

		return true;
	}

	private int handleSuspendStatement(int suspendExecutionDetail, XEvalScope xParentEvalScope, IntrpStackFrame stackFrame) {
		// Blocks the interpreter thread until requestedState leaves SUSPENDED, a hot swap or
		// termination occurs, or the workbench closes, polling every 100 ms. Then it maps the new
		// request to the next mode and resume detail.
		setState(State.SUSPENDED);
		suspendExecution(suspendExecutionDetail);

		requestedState = State.SUSPENDED;
		while (requestedState == State.SUSPENDED) {
			// A closing workbench terminates the target and unwinds the statement with
			// TerminateException instead of waiting further.
			if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().isClosing()) {
				terminate();
				throw new TerminateException();
			}
			try {
				if (xThread.isHotSwap() || isTerminated() || debugTarget.isTerminated()) {
					break;
				}
				Thread.sleep(100);

			}
			catch (Throwable e) {
				// Errors inside the loop, including an interrupted sleep, are logged and polling
				// continues.
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// Every suspend, however it ends, marks the current statement of that kind as finished.
		setMCPCurrentStatementFinished(true);

		if (xThread.isHotSwap()) {
			isHotSwapPending = true;
		}

		stackFrame.isSkippedStatement = false;
		breakpoint = null;

		if (debugTarget.isTerminated()) {
			return -1;
		}
		int resumeExecutionDetail = DebugEvent.CLIENT_REQUEST;

		// STEPPING_INTO, OVER and RETURN return their step detail, while RUNNING and anything else
		// return CLIENT_REQUEST.
		switch (requestedState) {
			case STEPPING_INTO:
				resumeExecutionDetail = caseSteppingInto(stackFrame);
				break;

			case STEPPING_OVER:
				resumeExecutionDetail = caseSteppingOver(stackFrame.currStatement, xParentEvalScope, stackFrame);
				break;

			case STEPPING_RETURN:
				resumeExecutionDetail = caseSteppingReturn(stackFrame.currStatement, stackFrame);
				break;

			case RUNNING:
				caseRunning();
				break;

			default:
				break;
		}

		// The request chosen during global initialisation is saved, so executeStatement can
		// restore it on the first statement afterwards.
		if (isGlobalInit()) {
			debugTarget.setGlobalInitLastRequestedState(requestedState);
		}

		return resumeExecutionDetail;
	}

	/**
	 * Uses the manager's enableTriggerPoints(null, false) through reflection when it reports
	 * active trigger points. Without a manager, it falls back to the target's own trigger point
	 * tracking; reflection failures are ignored.
	 */
	private void disableAllTriggerPoints(IBreakpointManager breakpointManager, Method hasActiveTriggerPointsM) {
		if (breakpointManager != null) {
			try {
				if (hasActiveTriggerPointsM != null) {
					if ((boolean) hasActiveTriggerPointsM.invoke(breakpointManager)) {
						Method enableTriggerPointsM = breakpointManager.getClass().getMethod("enableTriggerPoints", IBreakpoint[].class, boolean.class);
						enableTriggerPointsM.invoke(breakpointManager, new Object[] { null, false });
					}
				}
			}
			catch (ReflectiveOperationException e) {
				//nothing
			}
		}
		else if (debugTarget.hasActiveTriggerPoints()) {
			debugTarget.disableAllTriggerPoints();
		}
	}

	/**
	 * Looks up the line breakpoint for this line and path, then filters it through
	 * shouldBreakpointHit.
	 */
	private LineBreakpoint getActiveBreakpoint(IHidObject statement, int lineNumber, ParserPath parserPath, IBreakpointManager breakpointManager,
			XEvalScope xParentEvalScope, Method hasActiveTriggerPointsM) throws IllegalAccessException, InvocationTargetException,
			IllegalArgumentException, CoreException {
		LineBreakpoint currentBreakpoint;
		currentBreakpoint = debugTarget.getLineBreakpoint(lineNumber, parserPath);
		if (currentBreakpoint == null) {
			return null;
		}

		if (!shouldBreakpointHit(statement, currentBreakpoint, breakpointManager, hasActiveTriggerPointsM, xParentEvalScope, null)) {
			return null;
		}

		return currentBreakpoint;
	}

	/**
	 * Filters in order: trigger points, hit count, trace text, then condition. Watchpoints pass a
	 * null statement, which skips the macro checks.
	 */
	private boolean shouldBreakpointHit(IHidObject statement, LineBreakpoint bp, IBreakpointManager breakpointManager,
			Method hasActiveTriggerPointsM, XEvalScope xParentEvalScope, IHidEvaluator actualEvaluator) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, CoreException {
		try {
			// A normal breakpoint is ignored while any trigger point is active; with no manager,
			// the target's own tracking decides.
			if (!bp.isTriggerPoint()) {
				if (hasActiveTriggerPointsM != null) {
					if ((boolean) hasActiveTriggerPointsM.invoke(breakpointManager)) {
						return false;
					}
				}
				else {
					if (breakpointManager == null && this.debugTarget.hasActiveTriggerPoints()) {
						return false;
					}
				}
			}
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Without a manager, a trigger point hits only while the target tracks active trigger
		// points.
		if (breakpointManager == null && bp.isTriggerPoint() && !this.debugTarget.hasActiveTriggerPoints()) {
			return false;
		}

		// A true result from handleHitCount skips this hit.
		boolean isHitCountNotReached = bp.handleHitCount();
		if (isHitCountNotReached) {
			return false;
		}

		IntrpStackFrame stackFrame = (IntrpStackFrame) xParentEvalScope.getStackFrame();
		IHidEvaluationGuardian guardian = null;

		String traceText = bp.getTrace();
		if (traceText != null && (!traceText.isEmpty())) {
			// Text that does not start with $display is converted to an expression first, and the
			// result is evaluated on a copy of the guardian.
			if (!traceText.trim().startsWith("$display")) {
				traceText = BreakpointsUtils.computeExpressionFromLogMessage(traceText);
			}
			// The macro check mutates the macro stack. A virtual-offset statement that does not
			// open a macro call is skipped, so the trace runs once per macro.
			if ((statement != null)
					&& !handleStatementInsideMacros(statement, false, prevLastExecuteStatement, stackFrame) && hasVirtualOffset(statement)) {
				return false;
			}
			IDebugTarget debugTarget = getDebugTarget();
			guardian = xParentEvalScope.getGuardian().copy();
			BreakpointsUtils.evaluateExpression(traceText, (IntrpDebugTarget) debugTarget, this, guardian, actualEvaluator);
		}

		// Without a condition, a breakpoint with trace text only logs and never stops, while one
		// without trace text always stops.
		if (!bp.hasCondition()) {
			if (guardian == null) {
				return true;
			}
			else {
				return false;
			}
		}

		if ((statement != null)
				&& !handleStatementInsideMacros(statement, false, prevLastExecuteStatement, stackFrame) && hasVirtualOffset(statement)) {
			return false;
		}

		// When a trace has already run, its guardian copy is reused for the condition; otherwise a
		// fresh copy is made.
		ConditionalBreakpointHandler handler = new ConditionalBreakpointHandler();
		int newThreadState = handler.computNewThreadStateOnConditionHit(this, bp, xParentEvalScope, (guardian != null) ? guardian
				: xParentEvalScope.getGuardian().copy(), actualEvaluator);
		// DONT_SUSPEND from the condition handler means the condition did not hold, so the thread does
		// not stop.
		if (newThreadState == ConditionalBreakpointHandler.DONT_SUSPEND) {
			return false;
		}

		return true;
	}

	/**
	 * A watchpoint with neither kind never hits and one with both kinds always hits. Otherwise the
	 * accessed kind must match: a modification-only watchpoint on a read gives false.
	 */
	private boolean shouldWatchpointHit(Watchpoint watchpoint, boolean isFieldModification) throws CoreException {
		boolean isAccess = watchpoint.isAccess();
		boolean isModification = watchpoint.isModification();

		if (!isModification && !isAccess) {
			return false;
		}
		else if (isModification && isAccess) {
			return true;
		}

		if (!(isModification == isFieldModification || isAccess == !isFieldModification)) {
			return false;
		}

		return true;
	}

	/**
	 * Both path and line must match. A match clears the target's record, so later statements run
	 * normally.
	 */
	private boolean isLastExecutedStatement(LastExecutedStatementInfo lastExecStmtInfo, ParserPath parserPath, int currLine) {
		if (!lastExecStmtInfo.getParserPath().equals(parserPath.path)) {
			return false;
		}
		if (Integer.valueOf(lastExecStmtInfo.getLine()).intValue() != currLine) {
			return false;
		}
		debugTarget.setLastExecutedStatement(null);

		return true;
	}

	/**
	 * A non-virtual statement in the scope where the top macro was opened ends that macro. Its
	 * first statement may be re-run (not while running or at method end), then the record is
	 * popped.
	 */
	private void handlePossibleStatementFromMacroCallStack(IHidObject statement, IntrpStackFrame stackFrame, boolean isEndMethod) {
		MacroCallInfo lastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		XEvalScope lastMacroCallScope = (lastMacroCallScopeInfo == null) ? null : lastMacroCallScopeInfo.macroCallScope;

		XEvalScope statementParentScope = xThread.getParentScope(false);
		if ((lastMacroCallScopeInfo == null) || (lastMacroCallScope == null)
				|| (lastMacroCallScope != statementParentScope)) {
			return;
		}

		if (lastMacroCallScopeInfo.reExecuteFirstStatement && state != State.RUNNING && !isEndMethod) {
			int currentLine = stackFrame.currLine;
			int prevLine = stackFrame.prevLine;
			IBreakpoint currentBreakpoint = breakpoint;

			IHidObject currentLastExecuteStatement = lastExecuteStatement;
			executeStatement(lastMacroCallScopeInfo.firstStatement, true, true, false);

			stackFrame.currLine = currentLine;
			stackFrame.prevLine = prevLine;
			stackFrame.currStatement = statement;
			lastExecuteStatement = currentLastExecuteStatement;
			if (state != State.STEPPING_RETURN) {
				stepOverDetails = null;
			}
			breakpoint = currentBreakpoint;
		}

		resetDebuggingMacroInConditionFlag(lastMacroCallScopeInfo);

		macroCallStackScope.pop();

		MacroCallInfo newLastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		// The hit is passed to the outer record only when that record was opened in a different
		// scope than this statement.
		if (lastMacroCallScopeInfo.macroState == MacroSteppingStates.HIT_BP_IN_MACRO_CALL && newLastMacroCallScopeInfo != null
				&& statementParentScope != newLastMacroCallScopeInfo.macroCallScope) {
			newLastMacroCallScopeInfo.macroState = MacroSteppingStates.HIT_BP_IN_MACRO_CALL;
			newLastMacroCallScopeInfo.reExecuteFirstStatement = true;
		}
	}

	/**
	 * Variant used at a breakpoint stop. A breakpoint in another scope only marks the top record
	 * to re-run and leaves it on the stack; in the same scope, the outer record is always marked.
	 */
	private void handlePossibleStatementFromMacroCallStackWithBp(IHidObject statement, IntrpStackFrame stackFrame) {
		MacroCallInfo lastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		XEvalScope lastMacroCallScope = (lastMacroCallScopeInfo == null) ? null : lastMacroCallScopeInfo.macroCallScope;

		XEvalScope statementParentScope = xThread.getParentScope(false);
		if (lastMacroCallScopeInfo == null) {
			return;
		}

		if ((lastMacroCallScope == null) || (lastMacroCallScope != statementParentScope)) {
			lastMacroCallScopeInfo.reExecuteFirstStatement = true;
			lastMacroCallScopeInfo.macroState = MacroSteppingStates.HIT_BP_IN_MACRO_CALL;
			return;
		}

		if (lastMacroCallScopeInfo.reExecuteFirstStatement && state != State.RUNNING) {
			int currentLine = stackFrame.currLine;
			int prevLine = stackFrame.prevLine;
			IBreakpoint currentBreakpoint = breakpoint;

			IHidObject currentLastExecuteStatement = lastExecuteStatement;
			executeStatement(lastMacroCallScopeInfo.firstStatement, true, true, false);

			stackFrame.currLine = currentLine;
			stackFrame.prevLine = prevLine;
			stackFrame.currStatement = statement;
			lastExecuteStatement = currentLastExecuteStatement;
			stepOverDetails = null;
			breakpoint = currentBreakpoint;
		}

		resetDebuggingMacroInConditionFlag(lastMacroCallScopeInfo);

		macroCallStackScope.pop();

		MacroCallInfo newLastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		if (newLastMacroCallScopeInfo != null && statementParentScope != newLastMacroCallScopeInfo.macroCallScope) {
			newLastMacroCallScopeInfo.reExecuteFirstStatement = true;
			newLastMacroCallScopeInfo.macroState = MacroSteppingStates.HIT_BP_IN_MACRO_CALL;
		}
	}

	/**
	 * @param statement - current statement in evaluation
	 * @param bpFound - breakpoint detected in evaluateStatement
	 * @param lastExecuteStatementDummy - the previously executed statement
	 * @return true if the statement starts a new macro call
	 */
	private boolean handleStatementInsideMacros(IHidObject statement, boolean bpFound, IHidObject lastExecuteStatementDummy, IntrpStackFrame stackFrame) {
		MacroCallInfo lastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		XEvalScope lastMacroCallScope = (lastMacroCallScopeInfo == null) ? null : lastMacroCallScopeInfo.macroCallScope;
		XEvalScope statementParentScope = xThread.getParentScope(false);
		int currStatementLine = stackFrame.currLine;
		int lastStatementLine = stackFrame.prevLine;
		boolean poppedConsecutiveMacro = false;

		// The top record is in this statement's scope. A virtual statement on the same line
		// continues the macro, and a return to the first statement's line after a non-virtual one
		// means it is back inside the macro; anything else ends it.
		if ((lastMacroCallScopeInfo != null) && (lastMacroCallScope != null)
				&& (lastMacroCallScope == statementParentScope)) {
			if (hasVirtualOffset(lastExecuteStatementDummy) && currStatementLine == lastStatementLine) {
				return false;
			}

			// end of macro call -> pop
			IHidObject firstStatementInMacro = lastMacroCallScopeInfo.firstStatement;
			int firstStatementLine = firstStatementInMacro.xGetLine();
			if (!hasVirtualOffset(lastExecuteStatementDummy) && currStatementLine == firstStatementLine) {
				lastMacroCallScopeInfo.macroState = MacroSteppingStates.INSIDE_MACRO;
				return false;
			}

			if (lastMacroCallScopeInfo.reExecuteFirstStatement && state != State.RUNNING) {
				IBreakpoint currentBreakpoint = breakpoint;

				IHidObject currentLastExecuteStatement = lastExecuteStatement;
				executeStatement(lastMacroCallScopeInfo.firstStatement, true, true, false);

				stackFrame.currLine = currStatementLine;
				stackFrame.prevLine = lastStatementLine;
				stackFrame.currStatement = statement;
				lastExecuteStatement = currentLastExecuteStatement;
				stepOverDetails = null;
				breakpoint = currentBreakpoint;
			}

			resetDebuggingMacroInConditionFlag(lastMacroCallScopeInfo);

			macroCallStackScope.pop();
			poppedConsecutiveMacro = true;
		}
		lastMacroCallScopeInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		lastMacroCallScope = (lastMacroCallScopeInfo == null) ? null : lastMacroCallScopeInfo.macroCallScope;

		// No new record is opened when the remaining top record is in this scope on the same line,
		// or when the parent scope is null.
		if ((lastMacroCallScopeInfo != null) && ((lastMacroCallScope != statementParentScope) || currStatementLine == lastStatementLine)) {
			if ((statementParentScope == null) || (lastMacroCallScope == statementParentScope)) {
				if (lastMacroCallScopeInfo.macroState == MacroSteppingStates.HIT_BP_IN_MACRO_CALL && lastMacroCallScope == statementParentScope) {
					lastMacroCallScopeInfo.macroState = MacroSteppingStates.INSIDE_MACRO;
				}
				return false;
			}
		}

		// starting check if a macrocall has started
		MacroCallInfo macroCallInfo = new MacroCallInfo(statement, statementParentScope, false, null);
		macroCallStackScope.push(macroCallInfo);

		// A breakpoint found here marks the previous record to re-run its first statement.
		if ((lastMacroCallScopeInfo != null) && bpFound) {
			lastMacroCallScopeInfo.macroState = MacroSteppingStates.HIT_BP_IN_MACRO_CALL;
			lastMacroCallScopeInfo.reExecuteFirstStatement = true;
		}

		if ((lastMacroCallScopeInfo == null)
				|| ((macroCallStackScope.size() == 1) && poppedConsecutiveMacro)
				|| (lastMacroCallScopeInfo != null && lastMacroCallScopeInfo.macroState == MacroSteppingStates.HIT_BP_IN_MACRO_CALL)) {
			return true;
		}

		return false;
	}

	private boolean handleYieldedPreviously(IHidObject statement, XEvalScope xParentEvalScope, IntrpStackFrame stackFrame, int lastStatementLine,
			int currStatementLine) {
		// Resuming the same line after a yield re-applies the pending step instead of stopping
		// again. A step in this scope marks HAS_YIELDED; step into or running clears the yield
		// state.
		if (yieldingState == YieldingStates.PREVIOUSLY_YIELDED && lastStatementLine != -1) {
			if (lastStatementLine == currStatementLine) {
				if (stepOverDetails != null && stepOverDetails.stepOverScope == xParentEvalScope) {
					if (state == State.STEPPING_OVER) {
						caseSteppingOver(statement, xParentEvalScope, stackFrame);
					}
					if (state == State.STEPPING_RETURN) {
						caseSteppingReturn(statement, stackFrame);
					}
					yieldingState = YieldingStates.HAS_YIELDED;
					return true;
				}
				else {
					if (state == State.STEPPING_INTO) {
						caseSteppingInto(stackFrame);
					}
					if (state == State.RUNNING) {
						caseRunning();
					}
					yieldingState = null;
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 	Manages the state of a method call in complex condition as macro statement when stopping in a
	 *  breakpoint in the method
	 */
	private void handleMacroSteppingInComplexCondition(boolean lineHasBreakpoint) {
		XEvalScope secondEncolsingEvalScope = xThread.getEnclosingScope(true);
		if (!(secondEncolsingEvalScope instanceof XConditionalEvalScope)) {
			return;
		}

		XEvalScope enclosigEvalScope = xThread.getEnclosingScope(false);
		if (!(enclosigEvalScope instanceof XSeqBlockEvalScope)) {
			return;
		}

		XConditionalEvalScope conditionalEvalScope = (XConditionalEvalScope) secondEncolsingEvalScope;
		XSeqBlockEvalScope enclosingSeqEvalScope = (XSeqBlockEvalScope) enclosigEvalScope;
		IHidOperator possibleMacroStatement = enclosingSeqEvalScope.getParentOperator();

		if (possibleMacroStatement != null &&
				!(possibleMacroStatement instanceof HidEvalCenter.BlockStatement)) {
				
			// the method call as macro statement is entering
			if (!conditionalEvalScope.isDebuggingMacroInCondition() &&
					handleEnteredMacroCallInComplexCondition(possibleMacroStatement, conditionalEvalScope, lineHasBreakpoint)) 
			{
				return;
			}
			
			handleExitedMacroCallInComplexCondition(conditionalEvalScope, enclosingSeqEvalScope, possibleMacroStatement);
			return;
		}
	}
	
	/**
	 * Pops the macro record when its scope is the conditional's parent, and the method running the
	 * enclosing block appears among the condition's operands.
	 */
	private void handleExitedMacroCallInComplexCondition(XConditionalEvalScope conditionalEvalScope, XSeqBlockEvalScope enclosigSeqEvalScope, IHidOperator possibleMacroStatement) {
		// macro statement might be exiting now
		MacroCallInfo lastMacroCallInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		XEvalScope conditionalScopeParent = xThread.getParentScope(true);
		if ((lastMacroCallInfo == null) || (conditionalScopeParent == null)
				|| (conditionalScopeParent != lastMacroCallInfo.macroCallScope)) 
		{
			return;
		}

		if (hasVirtualOffset(possibleMacroStatement)) {
			return;
		}

		// not the beginning of a macro -> check if last statement of the method-arg as macro statement
		IHidObject condition = conditionalEvalScope.getCondition();
		if (!(condition instanceof IHidOperator)) {
			return;
		}

		IHidEvaluator enclosigSeqEvalScopeEvaluator = enclosigSeqEvalScope.getEvaluator();
		if (enclosigSeqEvalScopeEvaluator == null) {
			return;
		}

		IRfNamedElement enclosingEvaluatorNamedElement = enclosigSeqEvalScopeEvaluator.getNamedElement();
		if (enclosingEvaluatorNamedElement == null) {
			return;
		}

		EnumSet<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS, HidFlatteningOption.IGNORE_CONSTANTS);
		Set<IHid> rhHids = ((IHidOperator) condition).getRHHids(flatteningOptions);
		if (isMethodPartOfComplexOperator(enclosingEvaluatorNamedElement, rhHids)) {
			popMacroCallInComplexCondition(lastMacroCallInfo);
			return;
		}

		Set<IHid> lhHids = ((IHidOperator) condition).getLHHids(flatteningOptions);
		if (isMethodPartOfComplexOperator(enclosingEvaluatorNamedElement, lhHids)) {
			popMacroCallInComplexCondition(lastMacroCallInfo);
			return;
		}
		return;
	}
		
	/**
	 * The outer record inherits the hit only when the popped record had both the hit state and the
	 * re-run request.
	 */
	private void popMacroCallInComplexCondition(MacroCallInfo lastMacroCallInfo) {
		resetDebuggingMacroInConditionFlag(lastMacroCallInfo);
		macroCallStackScope.pop();
		
		MacroCallInfo newLastMacroCallInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		if(newLastMacroCallInfo == null)
			return;
		
		if (lastMacroCallInfo.macroState == MacroSteppingStates.HIT_BP_IN_MACRO_CALL && lastMacroCallInfo.reExecuteFirstStatement) {
			newLastMacroCallInfo.macroState = MacroSteppingStates.HIT_BP_IN_MACRO_CALL;
			newLastMacroCallInfo.reExecuteFirstStatement = true;
		}
	}
	
	private void resetDebuggingMacroInConditionFlag(MacroCallInfo lastMacroCallScopeInfo) {
		XConditionalEvalScope lastMacroCallXConditionalEvalScope = lastMacroCallScopeInfo.xConditionalEvalScope;
		if (lastMacroCallXConditionalEvalScope != null) {
			lastMacroCallXConditionalEvalScope.setDebuggingMacroInCondition(false);
		}
	}

	/**
	 * A virtual-offset statement inside a condition either attaches the conditional to an existing
	 * record in the conditional's parent scope, or pushes a new one. The new record re-runs if the
	 * previous record did or the line has a breakpoint.
	 */
	private boolean handleEnteredMacroCallInComplexCondition(IHidOperator possibleFirstMacroStatement, XConditionalEvalScope conditionalEvalScope, boolean lineHasBreakpoint) {
		if (!hasVirtualOffset(possibleFirstMacroStatement)) {
			return false;
		}

		MacroCallInfo lastMacroCallInfo = (macroCallStackScope.isEmpty()) ? null : macroCallStackScope.peek();
		XEvalScope lastMacroCallScope = (lastMacroCallInfo == null) ? null : lastMacroCallInfo.macroCallScope;

		XEvalScope conditionalScopeParent = xThread.getParentScope(true);
		if (conditionalScopeParent == null) {
			return false;
		}

		if (lastMacroCallInfo != null && lastMacroCallScope == conditionalScopeParent) {
			if (lastMacroCallScope == conditionalScopeParent) {
				conditionalEvalScope.setDebuggingMacroInCondition(true);
				lastMacroCallInfo.xConditionalEvalScope = conditionalEvalScope;
				return true;
			}
			return false;
		}

		// a new macro statement is starting
		boolean shouldReExecuteFirstMacroStatement = (((lastMacroCallInfo != null) && lastMacroCallInfo.reExecuteFirstStatement) || lineHasBreakpoint);
		MacroCallInfo macroCallInfo = new MacroCallInfo(possibleFirstMacroStatement, conditionalScopeParent, shouldReExecuteFirstMacroStatement,
				conditionalEvalScope);
		if (lineHasBreakpoint) {
			macroCallInfo.macroState = MacroSteppingStates.HIT_BP_IN_MACRO_CALL;
		}

		macroCallStackScope.push(macroCallInfo);
		conditionalEvalScope.setDebuggingMacroInCondition(true);
		return true;
	}

	private int caseSteppingInto(IntrpStackFrame stackFrame) {
		int resumeExecutionDetail = DebugEvent.STEP_INTO;

		isReturnFromMainFunction = false;
		// Marks the frame skipped, so endMethod stops on the caller's statement once this method
		// ends.
		stackFrame.isSkippedStatement = true;
		setState(State.STEPPING_INTO);
		
		return resumeExecutionDetail;
	}

	private void caseRunning() {
		// An empty breakpoint list clears the target's flag, so executeStatement takes its
		// no-breakpoint path while running.
		if (debugTarget != null && debugTarget.getBreakpoints() != null && debugTarget.getBreakpoints().length == 0) {
			debugTarget.setHasBreakpoints(false);
		}
		setState(State.RUNNING);
	}

	private int caseSteppingReturn(IHidObject statement, IntrpStackFrame stackFrame) {
		int resumeExecutionDetail;
		// On the first statement of the main thread, a step return or step over becomes a step
		// into.
		if (xThread.getXThreadDefinition().isFirstStatementOnMainThread(statement)) {
			resumeExecutionDetail = DebugEvent.STEP_INTO;
			setState(State.STEPPING_INTO);
		}
		else {
			IHidObject stepReturnStatement = getStepReturnStatement();
			if (stepReturnStatement == null) {
				isReturnFromMainFunction = true;
				stepOverDetails = null;
			}
			else {
				stepOverDetails = new StepOverDetails(stepReturnStatement, xThread.getParentScope(true));
				isReturnFromMainFunction = false;
			}
			stackFrame.isSkippedStatement = false;
			resumeExecutionDetail = DebugEvent.STEP_RETURN;
			setState(State.STEPPING_RETURN);
		}
		return resumeExecutionDetail;
	}

	private int caseSteppingOver(IHidObject statement, XEvalScope xParentEvalScope, IntrpStackFrame stackFrame) {
		int resumeExecutionDetail;
		if (xThread.getXThreadDefinition().isFirstStatementOnMainThread(statement)) {
			resumeExecutionDetail = DebugEvent.STEP_INTO;
			setState(State.STEPPING_INTO);
		}
		else {
			// Records the statement and scope to skip until a matching end clears them.
			stepOverDetails = new StepOverDetails(statement, xParentEvalScope);
			resumeExecutionDetail = DebugEvent.STEP_OVER;
			isReturnFromMainFunction = false;
			stackFrame.isSkippedStatement = true;
			setState(State.STEPPING_OVER);
		}
		return resumeExecutionDetail;
	}

	@Override
	public void preStartEval() {
		if (!isSuspended()) {
			return;
		}
		resumeExecution(DebugEvent.CLIENT_REQUEST);
	}

	/**
	 * A terminated thread keeps its last state.
	 */
	private void setState(State newState) {
		if (!isTerminated()) {
			state = newState;
		}
	}

	@Override
	public String getStackPeekString() {
		IntrpStackFrame peekFrame = (IntrpStackFrame) peekStackFrame();
		if (peekFrame == null) {
			return "";
		}
		return peekFrame.getSignature();
	}

	public void callbackThreadYield() {
		;
	}

	public boolean isHotSwapPending() {
		return isHotSwapPending;
	}

	public IIntrpEvaluator getIntrpEvaluator() {
		return intrpEvaluator;
	}

	/**
	 * Checks a value access against an enabled watchpoint for that element, then uses the same hit
	 * filters and suspend loop as breakpoints. It is ignored while suspended, before any statement
	 * has run, or while a debug expression is being evaluated.
	 */
	public void callbackValueAccessed(IRfNamedElement namedElement, boolean isModification, IHidEvaluator evaluator) {
		IBreakpointManager breakpointManager = (DebugPlugin.getDefault() != null) ? DebugPlugin.getDefault().getBreakpointManager() : null;
		if (!debugTarget.hasWatchpoints() || (breakpointManager != null && !breakpointManager.isEnabled())) {
			return;
		}

		if (state == State.SUSPENDED) {
			return;
		}

		if (lastExecuteStatement == null || lastExecuteStatement.xGetLine() < 0) {
			return;
		}

		if (isEvaluatingDebugExpression) {
			return;
		}

		try {
			if (namedElement == null) {
				return;
			}

			IRfDefElement namedElementDeclaration = namedElement.getDeclaration();
			if (namedElementDeclaration == null) {
				return;
			}

			// Watchpoints are keyed by the element id computed from the named element, in decimal
			// string form.
			Watchpoint watchpoint = debugTarget.getWatchpoint(Integer.toString(BreakpointsUtils.computeWatchpointElementID(namedElement)));
			if (watchpoint == null || !watchpoint.isEnabled()) {
				return;
			}

			XEvalScope xParentEvalScope = xThread.getParentScope(false);
			if (xParentEvalScope == null) {
				return;
			}

			// looked up by reflection, the method may be missing from the breakpoint manager
			Method hasActiveTriggerPointsM = null;
			if (breakpointManager != null) {
				try {
					hasActiveTriggerPointsM = breakpointManager.getClass().getMethod("hasActiveTriggerPoints");
				}
				catch (NoSuchMethodException e) {
					// nothing
				}
			}

			if (!shouldWatchpointHit(watchpoint, isModification)) {
				return;
			}

			if (!shouldBreakpointHit(null, watchpoint, breakpointManager, hasActiveTriggerPointsM, xParentEvalScope, evaluator)) {
				return;
			}

			IntrpStackFrame stackFrame = (IntrpStackFrame) xParentEvalScope.getStackFrame();
			if (stackFrame == null || stackFrame.getLineNumber() < 0) {
				return;
			}

			int lastStatementLine = -1;
			int currStatementLine = -1;
			if (prevLastExecuteStatement != null) {
				lastStatementLine = prevLastExecuteStatement.xGetLine();
				currStatementLine = lastExecuteStatement.xGetLine();
			}

			// Passing true lets a watchpoint inside a macro stop even on a non-first statement.
			boolean shouldSuspend = prepareSuspendForBreakpoint(breakpointManager, stackFrame, xParentEvalScope, lastStatementLine, currStatementLine,
					hasActiveTriggerPointsM, true);
			if (!shouldSuspend) {
				return;
			}

			// Set only after the decision to stop, so getName shows the field, the access kind and
			// the enclosing scope during this suspend.
			breakpoint = watchpoint;
			watchpointField = namedElement.getName();
			watchpointSuspendType = (isModification) ? "modification" : "access";

			IRfScopeElement watchpointFieldEnclosingScope = namedElement.getEnclosingScope();
			watchpointEnclosingScope = (watchpointFieldEnclosingScope != null) ? watchpointFieldEnclosingScope.getName() : "";

			int resumeExecutionDetail = handleSuspendStatement(DebugEvent.BREAKPOINT, xParentEvalScope, stackFrame);
			if (resumeExecutionDetail == -1) {
				return;
			}

			requestedState = state;
			resumeExecution(resumeExecutionDetail);
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Statement and scope of a pending step over or step return, both compared by identity.
	 */
	private static class StepOverDetails {

		public IHidObject stepOverStatement;
		public XEvalScope stepOverScope;

		public StepOverDetails(IHidObject stepOverStatement, XEvalScope stepOverScope) {
			this.stepOverStatement = stepOverStatement;
			this.stepOverScope = stepOverScope;
		}

	}

	/**
	 * YIELDED and PREVIOUSLY_YIELDED come from callbackEndStatement; HAS_YIELDED marks that a
	 * yielded step has been re-applied.
	 */
	private enum YieldingStates {
		YIELDED, PREVIOUSLY_YIELDED, HAS_YIELDED
	}

	public enum State {
		STEPPING_INTO, STEPPING_OVER, STEPPING_RETURN, RUNNING, SUSPENDED
	}

	private enum MacroSteppingStates {
		INSIDE_MACRO, HIT_BP_IN_MACRO_CALL
	}
	
	/**
	 * Thrown while the thread is suspended and the workbench is closing, after the debug target was terminated
	 */
	private static class TerminateException extends RuntimeException {

		private static final long serialVersionUID = 1L;

	}

	/**
	 * While true, executeStatement and callbackValueAccessed return at once, so evaluating a debug
	 * expression cannot stop the thread.
	 */
	public void setEvaluatingDebugExpression(boolean isEvaluatingDebugExpression) {
		this.isEvaluatingDebugExpression = isEvaluatingDebugExpression;
	}

	public boolean isEvaluatingDebugExpression() {
		return isEvaluatingDebugExpression;
	}

	/**
	 *  whether the current MCP statement has finished
	 */
	public boolean isMCPCurrentStatementFinished() {
		return isMCPCurrentStatementFinished;
	}

	/**
	 *  sets whether the current MCP statement has finished
	 */
	public void setMCPCurrentStatementFinished(boolean isMCPCurrentStatementFinished) {
		// In this code it is set to true after each suspend loop ends.
		this.isMCPCurrentStatementFinished = isMCPCurrentStatementFinished;
	}

	/**
	 * One open macro call: the scope it started in, its first statement, whether that statement
	 * must be re-run when the call ends, and the conditional scope tracking it, if any.
	 */
	public static class MacroCallInfo {
		XEvalScope macroCallScope;
		IHidObject firstStatement;
		boolean reExecuteFirstStatement;

		private MacroSteppingStates macroState;
		XConditionalEvalScope xConditionalEvalScope;

		public MacroCallInfo(IHidObject firstStatement, XEvalScope macroCallScope, boolean reexecuteFirstStatement, XConditionalEvalScope xConditionalEvalScope) {
			this.firstStatement = firstStatement;
			this.macroCallScope = macroCallScope;
			this.reExecuteFirstStatement = reexecuteFirstStatement;
			// Every record starts as INSIDE_MACRO; the handlers switch it to HIT_BP_IN_MACRO_CALL
			// when a breakpoint is hit inside.
			this.macroState = MacroSteppingStates.INSIDE_MACRO;

			this.xConditionalEvalScope = xConditionalEvalScope;
		}
	}
}
