package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.debug.core.model.IStackFrame;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.sim.IXAssertSimEvent;
import ro.evvono.dvt.interpreter.sim.XEmbeddedConcurrentAssertEvent;
import ro.evvono.dvt.interpreter.sim.XSimEventScheduler;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.Stack;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IndexedLinkedHashSet;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * An interpreter thread. Each thread executes a procedural block (e.g. initial,
 * always, final or a concurrent assertion) and keeps a stack of evaluation
 * scopes. The thread scheduler controls the execution of each thread,
 * switching to the next scheduled thread when the current one yields.
 */
public class XThread {

  /**
   * Name of the stack frame used for the global initialization scope.
   */
  public static final String GLOBAL_INIT_SCOPE_NAME = "[global init]"; //$NON-NLS-1$

  public enum XThreadState {
    /** The thread finished */
    FINISHED(0),
    /** The thread is running */
    RUNNING(1),
    /** The thread is waiting to be resumed */
    WAITING(2),
    /** The thread is suspended */
    SUSPENDED(3),
    /** The thread was killed */
    KILLED(4);

    /** The numeric value of the state. */
    private int value;

    /**
     * Instantiates a new thread state.
     *
     * @param value the value
     */
    XThreadState(int value) {
      this.value = value;
    }

    /**
     * Int value.
     *
     * @return the int
     */
    public int intValue() {
      return value;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public VlogBitVector getValue() {
      return VlogBitVector.createConstant(BigInteger.valueOf(value));
    }
  }

  /**
   * The Class XSuspendThreadException is pre-instantiated and creates no
   * stacktrace. This exception is used as signal by the threads to notify the
   * interpreter execution engine (scheduler) that a context switch should be
   * performed
   */
  public static class XSuspendThreadException extends RuntimeException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The Constant INSTANCE. */
    public static final XSuspendThreadException INSTANCE = new XSuspendThreadException();

    /**
     * Fill in stack trace.
     *
     * @return the throwable
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
      return null;
    }

  }

  /**
   * The Class XReSuspendThreadException is pre-instantiated and creates no
   * stacktrace. It is similar to {@link XSuspendThreadException} but it is used
   * when the statement should be re-executed after the resume.
   */
  public static class XReSuspendThreadException extends XSuspendThreadException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The Constant INSTANCE. */
    public static final XReSuspendThreadException INSTANCE = new XReSuspendThreadException();

    /**
     * Fill in stack trace.
     *
     * @return the throwable
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
      return null;
    }
  }

  /**
   * The thread definition, holds statements to be executed for each individual
   * thread
   */
  private XThreadDefinition xThreadDefinition;

  /** The thread scheduler used to link this thread with the interpreter' execution engine. */
  private IXThreadScheduler xThreadScheduler;

  /** The thread state. */
  protected XThreadState state;

  /**
   * The stack of evaluation scopes of this thread
   */
  protected Stack<XEvalScope> xEvalScopesStack;

  /** The id. */
  private int id;

  /** The spawned by id. */
  private int spawnedById;

  /** The non terminated parent id. */
  private int nonTerminatedAncestorId;

  /** The spawned threads. */
  private LinkedList<XThread> spawnedThreads;

  /** The hierarchical labels above this thread at the time of spawn. */
  private Set<String> spawnedByLabels;

  /**
   * Holds the module instance scope in which the thread is executed
   */
  private XInstValueHolder instanceScope;

  /** True if the thread should be hot-swapped. */
  private boolean isHotSwap;

  /**
   * Cached parser path of the innermost scope having one; reset on every
   * push/pop of a scope
   */
  private ParserPath parserPath;

  /**
   * The debug thread associated with this thread
   */
  private IntrpDebugThread debugThread;

  /**
   * Holds an (end of scope) {@link Runnable} to be {@link Runnable#run() run}
   * once the {@link #xEvalScopesStack} shrinks below {@link #endOfScopeStackSize}
   */
  private Runnable endOfScopeRunnable;

  /**
   * The stack size recorded when the {@link #endOfScopeRunnable} was set
   */
  private int endOfScopeStackSize;
  
  private IndexedLinkedHashSet<IXAssertSimEvent> postponedAssertionQueue;

  /**
   * Instantiates a new execution thread.
   *
   * @param xThreadDefinition the x thread definition
   * @param id the id
   * @param spawnedById the parent id; -1 means there is no parent
   * @param spawnedByLabels the hierarchical labels above this thread at the time of spawn
   * @param xThreadScheduler the thread scheduler
   * @param instanceScope the instance scope in which the thread is executed
   */
  public XThread(XThreadDefinition xThreadDefinition, int id, int spawnedById, Set<String> spawnedByLabels, IXThreadScheduler xThreadScheduler,
                 XInstValueHolder instanceScope) {
    super();

    this.xThreadDefinition = xThreadDefinition;
    this.id = id;
    this.spawnedById = spawnedById;
    this.spawnedByLabels = spawnedByLabels;
    nonTerminatedAncestorId = spawnedById;
    this.xThreadScheduler = xThreadScheduler;
    state = XThreadState.WAITING;
    xEvalScopesStack = new Stack<>();
    this.instanceScope = instanceScope;
    xThreadDefinition.init(instanceScope);
  }

  public void setDebugThread(IntrpDebugThread debugThread) {
    this.debugThread = debugThread;
  }

  /**
   * Checks if is always block.
   *
   * @return true, if is always block
   */
  public boolean isAlwaysBlock() {
    return xThreadDefinition.isAlwaysBlock();
  }

  /**
   * Checks if is initial block.
   *
   * @return true, if is initial block
   */
  public boolean isInitialBlock() {
    return xThreadDefinition.isInitialBlock();
  }

  /**
   * Checks if is final block.
   *
   * @return true, if is final block
   */
  public boolean isFinalBlock() {
    return xThreadDefinition.isFinalBlock();
  }

  /**
   * Checks if is concurrent assert block.
   *
   * @return true, if is concurrent assert block
   */
  public boolean isConcurrentAssert() {
    return xThreadDefinition.isConcurrentAssert();
  }


  
  /**
   * Checks if is embedded concurrent assert.
   *
   * @return true, if is embedded concurrent assert
   */
  public boolean isEmbeddedConcurrentAssert() {
    if(!isConcurrentAssert()) return false;
    
    XThread thread = this;
    XConcurrentAssertThread concurrentAssertThread;
    // Only a concurrent assertion thread that was spawned by another thread and is not scoped to
    // an always block counts as embedded; a top-level assertion thread (spawnedById -1) never
    // does.
    if(thread instanceof XConcurrentAssertThread && (concurrentAssertThread = (XConcurrentAssertThread)thread) == thread) {
      if(spawnedById == -1) return false;
      
      return !concurrentAssertThread.getAssertTM().isAlwaysBlockScoped();
    }
    
    return false;
  }

  /**
   * Checks if is deferred.
   *
   * @return true, if is deferred
   */
  public boolean isDeferred() {
    return xThreadDefinition.isDeferred();
  }

  /**
   * Checks if is sampling.
   *
   * @return true, if is sampling
   */
  public boolean isSampling() {
    return xThreadDefinition.isSampling();
  }

  /**
   * Checks if is preponed.
   *
   * @return true, if is preponed
   */
  public boolean isPreponed() {
    return xThreadDefinition.isPreponed();
  }
  
  /**
   * Adds the spawned thread.
   *
   * @param spawnedThread the spawned thread
   */
  public void addSpawnedThread(XThread spawnedThread) {
    if (spawnedThreads == null) {
      spawnedThreads = new LinkedList<>();
    }
    spawnedThreads.add(spawnedThread);
  }

  /**
   * Gets the non terminated parent id.
   *
   * @return the non terminated parent id
   */
  public int getNonTerminatedAncestorId() {
    return nonTerminatedAncestorId;
  }

  /**
   * Sets the non terminated parent id.
   *
   * @param nonTerminatedAncestorId the new non terminated parent id
   */
  public void setNonTerminatedAncestorId(int nonTerminatedAncestorId) {
    if (nonTerminatedAncestorId < 0) {
      return;
    }
    this.nonTerminatedAncestorId = nonTerminatedAncestorId;
  }

  /**
   * Gets the thread scheduler.
   *
   * @return the thread scheduler
   */
  public IXThreadScheduler getXThreadScheduler() {
    return xThreadScheduler;
  }

  /**
   * Gets the thread object, the thread definition
   *
   * @return the thread definition
   */
  public XThreadDefinition getXThreadDefinition() {
    return xThreadDefinition;
  }

  /**
   * Gets the Hid evaluation guardian.
   *
   * @return the Hid evaluation guardian
   */
  public IHidEvaluationGuardian getHidEvaluationGuardian() {
    return xThreadDefinition.getHidEvaluationGuardian();
  }

  /**
   * Gets the thread implementation notified of scope changes.
   *
   * @return the thread implementation
   */
  public IXThreadImpl getXThreadImpl() {
    return xThreadDefinition.getXThreadImpl();
  }

  /**
   * Gets the id.
   *
   * @return the id
   */
  public int getId() {
    return id;
  }

  /**
   * Gets the parent id. The parent id is the id of the thread that spawned this one
   *
   * @return the parent id; -1 means there is no parent
   */
  public int getSpawnedById() {
    return spawnedById;
  }

  /**
   * Tells the interpreter execution engine that a context switch should be performed.
   *
   * @param reExecuteStatement true if the current statement should be re-executed, false if the next statement should be executed
   */
  public void doYield(boolean reExecuteStatement) {
    // A terminated thread or scheduler must not go back to WAITING, so it unwinds with a stop
    // exception that run() turns into a local termination.
    if (xThreadScheduler.isTerminated() || isTerminated()) {
      /*
       * Stop the execution of this thread, because it or the scheduler was
       * terminated
       */
      throw new XStopThreadException();
    }

    state = XThreadState.WAITING;

    if (reExecuteStatement) {
      // Both exceptions are shared pre-built instances with no stack trace, so throwing them to
      // switch threads costs no allocation; the scheduler tells them apart by type to decide
      // whether the current statement runs again on resume.
      throw XReSuspendThreadException.INSTANCE;
    }

    throw XSuspendThreadException.INSTANCE;
  }

  /**
   * Sets a callback to run once the scope stack shrinks below its current size
   *
   * @param runnable the runnable
   */
  public void setEndOfScopeRunnable(Runnable runnable) {
    endOfScopeRunnable = runnable;
    /*
     * Will use this when evaluating #popEvalScope
     */
    endOfScopeStackSize = xEvalScopesStack.size();
  }

  /**
   * Clears the end of scope callback
   */
  public void resetEndOfScopeRunnable() {
    endOfScopeRunnable = null;
    endOfScopeStackSize = 0;
  }

  /**
   * Executes the scopes on the stack until the thread yields, is suspended or
   * terminates.
   */
  public void run() {
    // The loop keeps executing the top scope until the stack empties or the thread terminates;
    // suspension, waiting and thread switches leave through a break instead.
    while (!xEvalScopesStack.isEmpty() && !isTerminated()) {
      try {
        XEvalScope xEvalScope = xEvalScopesStack.peek();

        if (isSuspended()) {
          // Clearing the current statement before leaving makes the scope start from a fresh
          // statement lookup when the thread is resumed.
          xEvalScope.setCurrEvalStatement(null);
          /*
           * The thread is suspended; leave until it is resumed
           */
          break;
        }

        state = XThreadState.RUNNING;
        /*
         * Evaluate pending event/wait controls without a thread switch; a null
         * result means the thread has to wait
         */
        xEvalScope = suspendThreadLookahead(xEvalScope);

        if (xEvalScope != null) {
          executeScope(xEvalScope);
        } else {
          state = XThreadState.WAITING;
          break;
        }

      } /*
       * go to another thread
       */
      catch (XSuspendThreadException ste) {
        // A suspend signal is a normal context switch, so the thread keeps its stack and state and
        // only leaves the loop.
        break;
      } catch (XStopThreadException ste) {
        localTerminate(false);
      } catch (BuildCancelException e) {
        // The thread is closed first so that cancelling the build does not leave it registered as
        // live with the scheduler, and then the cancel goes on to the caller.
        localTerminate(false);
        throw e;
      } catch (Exception e) {
        /*
         * Destroy the current thread
         */
        DVTLogger.INSTANCE.logError(e);

        // Any other failure is logged and ends only this thread, so one broken block does not stop
        // the whole interpreter.
        handleInternalException();

        localTerminate(false);
      }
    }

    /*
     * An empty stack means the thread completed
     */
    if (xEvalScopesStack.isEmpty()) {
      // Reaching here with an empty stack means the block ran to its end, as opposed to leaving on
      // a suspend or wait with scopes still pending.
      localTerminate(false);
    }
  }

  /**
   * Returns the scope to execute next, or null when the thread has to wait; a wait or event
   * control that is already satisfied is passed through here without a thread switch.
   */
  private XEvalScope suspendThreadLookahead(XEvalScope xEvalScope) {
    /*
     * Disabled scopes are executed directly
     */
    if (xEvalScope.isDisabled()) {
      return xEvalScope;
    }

    // For an always block whose body is a sequential block that starts with an event control, the
    // block and its control are entered directly so that the control can be checked without first
    // executing the always scope.
    if (xEvalScope instanceof XAlwaysBlockEvalScope) {
      IHidObject nextStatement = xEvalScope.getNextStatement();
      
      IHidObject nextObject = nextStatement;
      HidEvalCenter.SeqBlockStatement blockStatement;
      
      if(!(nextObject instanceof HidEvalCenter.SeqBlockStatement) ||
         (blockStatement = (HidEvalCenter.SeqBlockStatement)nextObject) != nextObject) return xEvalScope;
      
      IHidObject firstStatement = blockStatement.getFirstRHValue();

      IHidObject firstObject = firstStatement;
      HidOperator eventCtrlStatement;
      
      if(!(firstObject instanceof HidOperator) ||
            (eventCtrlStatement = (HidOperator)firstObject) != firstObject ||
            !eventCtrlStatement.isVlogEventControl()) return xEvalScope;
      /*
       * If it is always block and it contains a sequential block with an
       * event control as 0th statement, go inside this sequential block
       */
        boolean hasLocalMembers = blockStatement.hasLocalMembers();
        
        // The list is only sized from the operand count here; unfoldStatements fills it, and a
        // null operand list starts it with capacity 0.
        ListContainer<IHidObject> rhValues = ((HidOperator) nextStatement).getRHValues();
        ArrayListContainer<IHidObject> statements = new ArrayListContainer<>( 
            rhValues == null ? 0 : rhValues.size());
        
        blockStatement.unfoldStatements(xEvalScope.evaluator.isInterpreter(), statements);
        
        IRfNamedElement blockNamedElement = blockStatement.getNamedElement();
        IHidEvaluator currentEvaluator = xEvalScope.evaluator;
        
        if (currentEvaluator.isInterpreter() && hasLocalMembers) {
          /*
           * if the sequential block has any local members declared,
           * make a new value holder for it
           */
          currentEvaluator = currentEvaluator.createEnclosedValueHolder(blockNamedElement);
        }
        
        BitVectorContext bvContext = BitVectorContext.of(blockNamedElement, false);
  
        xEvalScope = new XSeqBlockEvalScope(blockStatement, currentEvaluator, 
                                         bvContext, xEvalScope.guardian,
                                         statements);
        // The block scope has to be pushed before the event control scope so that, once the
        // control pops, execution goes on with the block's statement after the control.
        pushEvalScope(xEvalScope);
        /*
         * The event control is the next statement of the sequential block
         */
        nextStatement = xEvalScope.getNextStatement();
        /*
         * Do not set any local member value scope on event control as it
         * will be seen from the sequential block scope
         */

        xEvalScope = new XEventControlEvalScope((HidOperator)nextStatement, 
                                             xEvalScope.evaluator, null, 
                                             xEvalScope.guardian);
        pushEvalScope(xEvalScope);
        /*
         * Evaluate the event control without switching threads
         */
        (( XEventControlEvalScope ) xEvalScope).evaluateNoThreadSwitch(this);
        // Null tells run() to leave and wait, even if the control was satisfied at once; the next
        // run() call finds the event control scope on top and takes the branch below.
        return null;
    }
    
    XEvalScope eventScope = xEvalScope;
    XEventControlEvalScope xEventControl;
    
    if (eventScope instanceof XEventControlEvalScope && (xEventControl = (XEventControlEvalScope)eventScope) == eventScope) {
      boolean eventControlDone = xEventControl.evaluateNoThreadSwitch(this);
      if (eventControlDone) {
        /*
         * After resuming after an event control, flush all stacked
         * assertions
         */
        flushDeferredAssertions();

        popEvalScope();
        // After the control pops, the enclosing scope on top of the stack is the one that runs
        // next.
        xEvalScope = xEvalScopesStack.peek();
      } else {
        /*
         * The event control is not yet satisfied
         */
        xEvalScope = null;
      }
    } else {
      XEvalScope waitScope = xEvalScope;
      XWaitControlEvalScope xWaitControl;
      
      if(waitScope instanceof XWaitControlEvalScope && (xWaitControl = (XWaitControlEvalScope)waitScope) == waitScope) {
        boolean waitControlDone = xWaitControl.evaluateNoThreadSwitch(this);
        if (waitControlDone) {
          flushDeferredAssertions();

          popEvalScope();
          xEvalScope = xEvalScopesStack.peek();
        } else {
          /*
           * The wait control is not yet satisfied
           */
          xEvalScope = null;
        }
      }
    }

    return xEvalScope;
  }

  protected void handleInternalException() {
    // do nothing
  }

  /**
   * Push operation on the thread stack.
   *
   * @param xEvalScope the X eval scope
   */
  public void pushEvalScope(XEvalScope xEvalScope) {
    // Search for a XThreadImpl thread implementer, which will use the
    // callbacks given by Debug Service
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();

    /*
     * The cached parser path is invalidated by the stack change and will be
     * recomputed on demand
     */
    parserPath = null;

    // Locking is needed only when a thread implementation such as the debugger exists, since it
    // may read the stack from another thread; without one, the push stays unsynchronized.
    if (activeThreadImpl == null) {
      xEvalScopesStack.push(xEvalScope);
    } else {
      synchronized (xEvalScopesStack) {
        xEvalScopesStack.push(xEvalScope);
      }

      if (xEvalScope instanceof XMethodBlockEvalScope) {
        activeThreadImpl.startMethod(xEvalScope);
      } else if (xEvalScope instanceof XFrameBlockEvalScope) {
        activeThreadImpl.startFrame(xEvalScope);
      } else if (xEvalScope instanceof XSeqBlockEvalScope) {
        activeThreadImpl.startBlock(xEvalScope);
      }
    }
  }

  /**
   * Pop operation on the thread stack.
   *
   * @return the X eval scope
   */
  public XEvalScope popEvalScope() {
    if (xEvalScopesStack.isEmpty()) {
      return null;
    }

    IXThreadImpl activeThreadImpl = getXThreadDefinition().getXThreadImpl();

    /*
     * The cached parser path is invalidated by the stack change and will be
     * recomputed on demand
     */
    parserPath = null;

    if (activeThreadImpl == null) {
      XEvalScope poppedScope = xEvalScopesStack.pop();
      runEndOfScopeRunnable();
      return poppedScope;
    }

    XEvalScope xEvalScope;

    // The scope is only peeked here and popped later, so preEnd callbacks still see it on the
    // stack and end callbacks run after it is gone.
    synchronized (xEvalScopesStack) {
      xEvalScope = xEvalScopesStack.peek();
    }

    if (xEvalScope instanceof XMethodBlockEvalScope) {
      activeThreadImpl.preEndMethod(xEvalScope);
    } else if (xEvalScope instanceof XFrameBlockEvalScope) {
      activeThreadImpl.preEndFrame(xEvalScope);
    }

    synchronized (xEvalScopesStack) {
      xEvalScopesStack.pop();
    }

    if (xEvalScope instanceof XMethodBlockEvalScope) {
      activeThreadImpl.endMethod(xEvalScope);
    } else if (xEvalScope instanceof XFrameBlockEvalScope) {
      activeThreadImpl.endFrame(xEvalScope);
    } else if (xEvalScope instanceof XSeqBlockEvalScope) {
      activeThreadImpl.endBlock(xEvalScope);
    }

    runEndOfScopeRunnable();

    return xEvalScope;
  }

  /**
   * Runs the end of scope callback if the stack shrank below its recorded size.
   */
  private void runEndOfScopeRunnable() {
    // A failing callback is only logged, so that the pop still completes; the callback is then
    // cleared so that it runs at most once.
    if (endOfScopeRunnable != null && endOfScopeStackSize > xEvalScopesStack.size()) {
      // Run callback.
      try {
        endOfScopeRunnable.run();
      } catch (Exception ex) {
        DVTLogger.INSTANCE.logError(ex);
      }
      resetEndOfScopeRunnable();
    }
  }

  /**
   * Gets the instance scope.
   *
   * @return the instance scope
   */
  public XInstValueHolder getInstanceScope() {
    return instanceScope;
  }

  /**
   * Sets the instance scope.
   *
   * @param instanceValueHolder the new instance scope
   */
  public void setInstanceScope(XInstValueHolder instanceValueHolder) {
    instanceScope = instanceValueHolder;
  }

  /**
   * Gets the parent scope, walking up the stack.
   *
   * @param ignoreFirst true if the first parent scope should be ignored
   * @return the parent scope
   */
  public XEvalScope getParentScope(boolean ignoreFirst) {
    XEvalScope xEvalScope;
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    
    // Without a thread implementation, a fresh lock object is used and nothing is really locked,
    // because no other thread reads the stack then.
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      // Iteration runs from the top of the stack down; with ignoreFirst, the innermost method or
      // frame scope is skipped and the next one is returned.
      for (XEvalScope x : xEvalScopesStack) {
        if (x instanceof XMethodBlockEvalScope || x instanceof XFrameBlockEvalScope) {
          if (!ignoreFirst) {
            xEvalScope = x;
            return xEvalScope;
          }
          ignoreFirst = false;
        }
      }
      xEvalScope = null;
    }
    return xEvalScope;
  }

  /**
   * Gets the parent scope, not considering frame scope, walking up the stack.
   *
   * @return the parent scope
   */
  public XEvalScope getParentScopeExcludingFrameBlock() {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      XEvalScope lastEvalScope = null;
      
      for (XEvalScope x : xEvalScopesStack) {
        // Returns the innermost method scope, or, when a frame scope is found first, the scope
        // just above that frame, which is null if the frame is on top.
        if (x instanceof XMethodBlockEvalScope) {
          return x;
        } else if (x instanceof XFrameBlockEvalScope) {
          return lastEvalScope;
        }
        lastEvalScope = x;
      }
      
      return null;
    }
  }

  /**
   * Gets the enclosing sequential block scope, walking up the stack.
   *
   * @return the enclosing sequential block scope
   */
  public XSeqBlockEvalScope getEnclosingSeqEvalScope() {
    XEvalScope xEvalScope;
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope x : xEvalScopesStack) {
        if (x instanceof XSeqBlockEvalScope) {
          xEvalScope = x;
          return (XSeqBlockEvalScope) xEvalScope;
        }
      }
    }
    
    return null;
  }

  /**
   * Gets the top scope in the stack.
   *
   * @return the first scope
   */
  public XEvalScope getFirstEvalScope() {
    XEvalScope xEvalScope;
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      xEvalScope = xEvalScopesStack.getFirst();
    }
    
    return xEvalScope;
  }

  /**
   * Gets the enclosing scope, walking up the stack.
   *
   * @param ignoreFirst true if the first scope should be ignored
   * @return the enclosing scope
   */
  public XEvalScope getEnclosingScope(boolean ignoreFirst) {
    XEvalScope xEvalScope;
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope x : xEvalScopesStack) {
        if (!ignoreFirst) {
          xEvalScope = x;
          return xEvalScope;
        }
        ignoreFirst = false;
      }
      xEvalScope = null;
    }
    return xEvalScope;
  }

  /**
   * Execute the current eval scope.
   *
   * @param xEvalScope the X eval scope
   */
  private void executeScope(XEvalScope xEvalScope) {
    try {
      /*
       * Tell the eval scope to execute its next operator from inside this
       * thread
       */
      xEvalScope.execute(this);
    } /* jump statements unwind the scope stack */
    catch (HidEvalJumpStatementException.HidEvalContinueException hidEvalExc) {
      // A continue pops scopes down to the innermost loop, which is popped too by its own
      // execution, so it is pushed again to run its next iteration.
      xEvalScope = gotoEnclosingLoopScope(xEvalScope);

      // re-push the loop scope so it continues with its next iteration
      pushEvalScope(xEvalScope);
    } catch (HidEvalJumpStatementException.HidEvalBreakException hidEvalExc) {
      // A break leaves the loop scope popped and does not push it again, so execution goes on
      // after the loop.
      xEvalScope = gotoEnclosingLoopScope(xEvalScope);
    } catch (HidEvalJumpStatementException.HidEvalNextException hidEvalExc) {
      xEvalScope = gotoEnclosingLoopScope(xEvalScope, hidEvalExc.getLoopLabelJump());

      // re-push the loop scope so it continues with its next iteration
      pushEvalScope(xEvalScope);
    } catch (HidEvalJumpStatementException.HidEvalExitException hidEvalExc) {
      xEvalScope = gotoEnclosingLoopScope(xEvalScope, hidEvalExc.getLoopLabelJump());
    } catch (HidEvalJumpStatementException.HidEvalReturnException hidEvalExc) {
      // Both kinds of return unwind to the enclosing method; a return value is assumed to be
      // stored already when the jump is thrown, since only an empty value is passed on here.
      exitEnclosingMethodScope();
    } catch (HidEvalJumpStatementException.HidEvalReturnResultException hidEvalExc) {
      exitEnclosingMethodScope();
    } catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException hidEvalExc) {
      // The scope is popped, swapped and pushed again, so the debugger sees it end and then start
      // over with the new code.
      popEvalScope();

      if (xEvalScope.getParentOperator() instanceof HidEvalCenter.IHotSwapElement) {

        ((HidEvalCenter.IHotSwapElement) xEvalScope.getParentOperator()).hotSwap(xEvalScope.guardian, xEvalScope.evaluator,
                                                                                                xEvalScope, xEvalScope.bvContext);

        if (xEvalScope instanceof XSeqBlockEvalScope) {
          // reset the statement number to the first one
          ((XSeqBlockEvalScope) xEvalScope).resetStatementNum();

          // The statement index is reset once so the first statement can be inspected; when that
          // statement is an event control, the index is left just past it, so after the swap the
          // block does not wait again.
          IHidObject nextStatement = xEvalScope.getNextStatement();
          // reset again unless the next statement is an event control
          if (!(nextStatement instanceof HidOperator) || !((HidOperator) nextStatement).isVlogEventControl()) {
            ((XSeqBlockEvalScope) xEvalScope).resetStatementNum();
          }
        }
      }

      IXThreadImpl xThreadImpl = getXThreadImpl();
      if (xThreadImpl instanceof IntrpDebugThread) {
        ((IntrpDebugThread) xThreadImpl).callbackStartHotSwap();
      }

      pushEvalScope(xEvalScope);
    }
  }

  /**
   * Go to enclosing loop scope and unschedule other scopes.
   *
   * @param xEvalScope the starting scope
   * @return the loop scope
   */
  protected XEvalScope gotoEnclosingLoopScope(XEvalScope xEvalScope) {
    do {
      // The search stops at the first loop scope, or when the stack is empty, in which case the
      // last popped scope is returned even if it is not a loop.
      if (xEvalScope.isLoopEvalScope() || xEvalScopesStack.isEmpty()) {
        break;
      }

      xEvalScope = popEvalScope();
    } while (true);

    return xEvalScope;
  }

  /**
   * Go to enclosing loop scope and unschedule other scopes, comparing IRfNamedElement if specified.
   *
   * @param xEvalScope the starting scope
   * @param loopLabelJump the IRfNamedElement of the scope to jump to
   * @return the loop scope
   */
  protected XEvalScope gotoEnclosingLoopScope(XEvalScope xEvalScope, IRfNamedElement loopLabelJump) {
    do {
      // With a label, loop scopes that have a different named element are popped as well, so
      // execution stops at the labelled loop; a scope with no named element is taken as a match.
      if (!xEvalScopesStack.isEmpty() && (!xEvalScope.isLoopEvalScope() || (loopLabelJump != null && xEvalScope.getNamedElement() != null && xEvalScope.getNamedElement() != loopLabelJump))) {
        xEvalScope = popEvalScope();
      } else {
        break;
      }
    } while (true);

    return xEvalScope;
  }

  /**
   * Exit the enclosing method scope.
   */
  private void exitEnclosingMethodScope() {
    XEvalScope xEvalScope;
    XMethodBlockEvalScope methodEvalScope;
    IHidEvaluationGuardian guardian = getHidEvaluationGuardian();
    do {
      if (xEvalScopesStack.isEmpty()) {
        return;
      }

      xEvalScope = popEvalScope();
    } while (!(xEvalScope instanceof XMethodBlockEvalScope) || (methodEvalScope = (XMethodBlockEvalScope) xEvalScope) != xEvalScope);

    methodEvalScope.parentOperator.xPostMethodExecute(IELParamValue.EMPTY_VALUE, null, guardian);
  }

  /**
   * Checks if is terminated.
   *
   * @return true, if is terminated
   */
  public boolean isTerminated() {
    // A cancelled monitor makes every thread count as terminated, whatever its own state is.
    return state == XThreadState.FINISHED || state == XThreadState.KILLED || xThreadScheduler.isMonitorCanceled();
  }

  /**
   * Terminates this thread: hands its spawned threads over to its ancestor,
   * reports and flushes the deferred assertions and notifies the scheduler.
   *
   * @param isKilled true if the thread is killed, false if it finished
   */
  public void localTerminate(boolean isKilled) {
    // A second call returns at once, so children are moved, assertions are reported and the
    // scheduler is notified only once.
    if (state == XThreadState.FINISHED || state == XThreadState.KILLED) {
      return;
    }

    if (spawnedThreads != null && !spawnedThreads.isEmpty()) {
      for (XThread spawnedThread : spawnedThreads) {
        // Children get this thread's living ancestor, so that once this thread is gone a child's
        // nonTerminatedAncestorId never points at a terminated thread.
        spawnedThread.setNonTerminatedAncestorId(nonTerminatedAncestorId);
      }
      spawnedThreads.clear();
    }

    XThread spawnedByThread = xThreadScheduler.getThread(spawnedById);
    if (spawnedByThread != null) {
      // The parent's list can already be null if the parent has terminated; the lookup is expected
      // to return null for terminated ids.
      spawnedByThread.spawnedThreads.remove(this);
    }

    /*
     * Report the pending deferred assertions
     */
    reportDeferredAssertions();
    
    /*
     * Then discard the queued assertions
     */
    flushDeferredAssertions();

    state = (isKilled ? XThreadState.KILLED : XThreadState.FINISHED);
    if(processValueHolder != null && isKilled) {
      // Only a kill is written to the process state; a normal finish leaves it unchanged.
      processValueHolder.putValueDirectly("state", 
                                            ELParamValues.ParamValueNumber.of(XThreadState.KILLED.getValue()));
    }

    // The terminal state has to be set before waiting threads are resumed, so that they see this
    // thread as terminated.
    xThreadScheduler.resumeAwaitingThreads(id);

    // Release references to related threads and labels
    spawnedThreads = null;
    spawnedByLabels = null;
    xThreadScheduler.removeTerminated(this);

  }

  /**
   * Checks if is suspended.
   *
   * @return true, if is suspended
   */
  public boolean isSuspended() {
    if (state == XThreadState.SUSPENDED) {
      return true;
    }
    return false;
  }

  /**
   * Checks if is yielding.
   *
   * @return true, if is yielding
   */
  public boolean isYielding() {
    if (state == XThreadState.WAITING) {
      return true;
    }
    return false;
  }

  /**
   * Checks if is running.
   *
   * @return true, if is running
   */
  public boolean isRunning() {
    if (state == XThreadState.RUNNING) {
      return true;
    }
    return false;
  }

  /**
   * Sets the state.
   *
   * @param newState the new state
   */
  public void setState(XThreadState newState) {
    state = newState;
  }

  public XThreadState getState() {
    return state;
  }

  /**
   * Starting a new scope in the thread, by pushing it on the scope stack.
   *
   * @param xEvalScope the eval scope to push
   */
  public void startEvalScope(XEvalScope xEvalScope) {
    pushEvalScope(xEvalScope);
  }

  /**
   * Ending an eval scope.
   *
   * @param xEvalScope the eval scope to pop
   */
  public void endEvalScope(XEvalScope xEvalScope) {
    popEvalScope();
  }

  /**
   * Checks for stack frames.
   *
   * @return true, if successful
   */
  public boolean hasStackFrames() {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope xEvalScope : xEvalScopesStack) {
        if (xEvalScope instanceof XMethodBlockEvalScope) {
          return true;
        }
        if (xEvalScope instanceof XFrameBlockEvalScope) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Returns true if the bottom scope of the thread is the global initialization scope.
   *
   * @return true, if is global init
   */
  public boolean isGlobalInit() {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      if (xEvalScopesStack.isEmpty()) {
        return false;
      }

      // The bottom scope, the last in iteration order, is assumed to carry an IntrpStackFrame or
      // null.
      IntrpStackFrame stackFrame = (IntrpStackFrame) xEvalScopesStack.getLast().getStackFrame();

      if (stackFrame == null) {
        return false;
      }

      if (GLOBAL_INIT_SCOPE_NAME.equals(stackFrame.getName())) {
        return true;
      }

      return false;
    }
  }

  /**
   * Gets the stack frames.
   *
   * @return the stack frames
   */
  public IStackFrame[] getStackFrames() {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    List<IStackFrame> l = new ArrayList<>();
    
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope xEvalScope : xEvalScopesStack) {
        if (xEvalScope instanceof XMethodBlockEvalScope) {
          l.add(xEvalScope.getStackFrame());
        }
        if (xEvalScope instanceof XFrameBlockEvalScope) {
          l.add(xEvalScope.getStackFrame());
        }
      }
    }
    
    // Frames are listed from the innermost to the outermost.
    return l.toArray(new IStackFrame[l.size()]);
  }

  /**
   * Gets the top stack frame.
   *
   * @return the top stack frame
   */
  public IStackFrame getTopStackFrame() {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope xEvalScope : xEvalScopesStack) {
        if (xEvalScope instanceof XMethodBlockEvalScope) {
          return xEvalScope.getStackFrame();
        }
        if (xEvalScope instanceof XFrameBlockEvalScope) {
          return xEvalScope.getStackFrame();
        }
      }
    }
    return null;
  }

  /**
   * Gets the top stack method block eval scope.
   *
   * @return the top stack method block eval scope
   */
  public XMethodBlockEvalScope getTopStackMethodBlockEvalScope() {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope xEvalScope : xEvalScopesStack) {
        if (xEvalScope instanceof XMethodBlockEvalScope) {
          return (XMethodBlockEvalScope) xEvalScope;
        }
        if (xEvalScope instanceof XFrameBlockEvalScope) {
          // a frame block above any method scope means there is no top method scope
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Resume this thread.
   */
  public void resumeThread() {
    xThreadScheduler.resumeThread(this);
  }

  /**
   * Disables the scopes on the stack from the top down to, and including, the
   * scope with the given label.
   *
   * @param label the label of the blocks that will be killed
   */
  public void setDisabled(String label) {
    // Disabling also marks the process state as killed, even when no scope on the stack carries
    // the label.
    if (label == null) {
      return;
    }

    if(processValueHolder != null) {
      processValueHolder.putValueDirectly("state", 
                                            ELParamValues.ParamValueNumber.of(XThreadState.KILLED.getValue()));
    }
    
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();

    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope xEvalScope : xEvalScopesStack) {
        // Scopes are disabled from the top down, and the labelled scope itself is disabled too; if
        // the label is missing, every scope is disabled.
        xEvalScope.setDisabled();

        if (label.equals(xEvalScope.getLabel())) {
          break;
        }
      }
    }

  }

  /**
   * Collects the labels of the scopes of this thread, as well as the labels
   * this thread and its parent were spawned under.
   *
   * @param labelNames the container for the labels
   */
  public void collectAncestorLabels(Set<String> labelNames) {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope xEvalScope : xEvalScopesStack) {
        String label = xEvalScope.getLabel();
        if (label != null) {
          labelNames.add(label);
        }
      }
    }

    if (spawnedByLabels != null) {
      labelNames.addAll(spawnedByLabels);
    }

    XThread ancestorThread = xThreadScheduler.getThread(spawnedById);
    if (ancestorThread == null) {
      return;
    }

    if (ancestorThread.spawnedByLabels != null) {
      labelNames.addAll(ancestorThread.spawnedByLabels);
    }
  }

  /**
   * Checks for an ancestor label.
   *
   * @param disableLabel the label to search
   * @return true, if the label is present
   */
  public boolean hasAncestorLabel(String disableLabel) {
    if (spawnedByLabels != null && spawnedByLabels.contains(disableLabel)) {
      return true;
    }

    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope xEvalScope : xEvalScopesStack) {
        String label = xEvalScope.getLabel();
        // A fork scope carrying the label does not count, since the thread running inside the fork
        // does not hold that label as an ancestor.
        if (disableLabel.equals(label) && !xEvalScope.isForkEvalScope()) {
          return true;
        }
      }
      return false;
    }
  }
  
  /**
   * Checks for a label within the thread.
   *
   * @param disableLabel the label to search
   * @return true, if the label is present
   */
  public boolean hasLabel(String disableLabel) {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope xEvalScope : xEvalScopesStack) {
        String label = xEvalScope.getLabel();
        if (disableLabel.equals(label)) {
          return true;
        }
      }
      return false;
    }
  }
  
  /**
   * Gets the stack trace string.
   *
   * @return the stack trace string
   */
  public String getStackTraceString() {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      StringBuilder result = new StringBuilder();
      
      if(!xEvalScopesStack.isEmpty()) {
        // The stack is copied before iterating so that frame text is built from a fixed snapshot.
        List<XEvalScope> xEvalScopesStackCopy = new Stack<>(xEvalScopesStack);

        boolean isStackTraceEmpty = true;

        int currLineNumber = -1;
        int size = xEvalScopesStackCopy.size();
        int i = 0;
        
        ReferencingScopes:
        for (XEvalScope xEvalScope : xEvalScopesStackCopy) {
          i++;

          int scopeLineNumber = xEvalScope.getLineNumber();
          // Scopes without a parser path pass their line number on to the next scope that has one,
          // so each printed frame shows the innermost known line; a scope with a parser path uses
          // its own line only when no line was passed on.
          if (xEvalScope instanceof XEvalScopeWithParserPath) {
            // scopes without a parser path only contribute their line number
            // to the next scope with a parser path
            if (currLineNumber == -1) {
              if (scopeLineNumber == -1) {
                continue ReferencingScopes;
              }
              currLineNumber = scopeLineNumber;
            }
            isStackTraceEmpty = false;

            result.append("    ").append(xEvalScope.getStackFrameInfo(currLineNumber, null));

            if (i < size) {
              result.append("\n");
            }

            currLineNumber = -1;
          } else if (currLineNumber == -1) {
            currLineNumber = scopeLineNumber;
          }
        }

        if(!isStackTraceEmpty) {
          return result.toString();
        }
      }
      
      // When no scope could be printed, the text falls back to the global init frame, using the
      // scheduler's current line (0 when negative) and its path or the initial one.
      int lineNumberOverride = xThreadScheduler.getCurrentLineNumber();
      ParserPath parserPathOverride = xThreadScheduler.getCurrentParserPath();
      String path = parserPathOverride == null? 
    		               XSimEventScheduler.INIT_PARSER_PATH.toString(): 
    		                   parserPathOverride.toString();
       
      return DVTStringUtil.appendString("    ", GLOBAL_INIT_SCOPE_NAME, " at line ", 
            lineNumberOverride > -1? lineNumberOverride: 0,
                " in ", path);
    }
  }

  /**
   * Gets the parser path of the innermost scope having one; the result is
   * cached until the scope stack changes
   *
   * @return the parser path
   */
  public ParserPath getParserPath() {
    // The cache is cleared on every push and pop, so a stale path is never returned after a stack
    // change.
    return parserPath == null ? (parserPath = internalGetParserPath()) : parserPath;
  }

  /**
   * Iterates the evaluation scopes in order to extract the parser path
   *
   * @return the parser path
   */
  private ParserPath internalGetParserPath() {
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();
    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope xEvalScope : xEvalScopesStack) {
        if (xEvalScope instanceof XEvalScopeWithParserPath) {
          return ((XEvalScopeWithParserPath) xEvalScope).getParserPath();
        }
      }
      return XSimEventScheduler.INIT_PARSER_PATH;
    }
  }

  /**
   * Gets the enclosing eval scope. Used to get the scope before the scope on top of the eval scope stack
   *
   * @return the enclosing eval scope
   */
  public XEvalScope getEnclosingEvalScope() {
    if (xEvalScopesStack.size() > 1) {
      // Index 0 is the top of the stack, so index 1 is the scope just below it.
      return xEvalScopesStack.get(1);
    }

    return null;
  }

  /**
   * Finds the common enclosing scope on the stack that has to be hot swapped
   * for the changed elements.
   * 
   * @param xEvalScopesStackCopy a copy of the scope stack
   * @param allChangedScopes the changed named elements
   * @return the XEvalScope to be hot swapped, or null
   */
  private XEvalScope getHotSwapCommonScope(Stack<XEvalScope> xEvalScopesStackCopy, Map<IRfNamedElement, Boolean> allChangedScopes) {
    Set<IRfNamedElement> stackSet = new HashSet<>();
    HashMap<IRfNamedElement, XEvalScope> namedElementToEvalScope = new HashMap<>();
    // records the priority of each element according to its position in the
    // eval scope stack: 0, 1, 2, etc. from the top
    HashMap<IRfNamedElement, Integer> namedElementOrder = new HashMap<>();
    int index = 0;
    for (XEvalScope scope : xEvalScopesStackCopy) {

      IHidOperator parentOperator = scope.getParentOperator();
      if (parentOperator instanceof HidEvalCenter.IHotSwapElement) {
        // With a fork-join on the stack while the debugger is running freely, hot swap is refused
        // for the whole thread.
        if (parentOperator instanceof HidEvalCenter.ForkJoinStatement && !debugThread.isSuspended()) {
          // do not allow hotswap for fork-join in free-run
          return null;
        }

        // objects following this branch are hot swappable
        IRfNamedElement stackElement = ((HidEvalCenter.IHotSwapElement) parentOperator).getNamedElement();
        if (stackElement instanceof IRfActionBlockElement && ((IRfActionBlockElement) stackElement).isForEach()) {
          return null;
        }

        // Only the first, topmost occurrence of each element is kept, so recursion keeps the
        // innermost scope and its index.
        if (stackSet.contains(stackElement)) {
          // already recorded closer to the top of the stack
          continue;
        }

        stackSet.add(stackElement);

        // associate IRfNamedElement with the EvalScope
        namedElementToEvalScope.put(stackElement, scope);
        namedElementOrder.put(stackElement, index);
        index++;
      }
    }
    XEvalScope enclosingScope = null;
    int enclosingScopePriority = -1;

    for (Object elem : allChangedScopes.keySet()) {
      IRfNamedElement changedNamedElement = (IRfNamedElement) elem;
      // Each changed element is walked up through its enclosing scopes until one is found on the
      // stack; among all matches, the one with the highest index, lowest on the stack and so
      // outermost, wins.
      while (changedNamedElement != null && !stackSet.contains(changedNamedElement)) {
        changedNamedElement = (IRfNamedElement) changedNamedElement.getEnclosingScope();
      }
      if (changedNamedElement != null && namedElementOrder.get(changedNamedElement) > enclosingScopePriority) {
        enclosingScope = namedElementToEvalScope.get(changedNamedElement);
        enclosingScopePriority = namedElementOrder.get(changedNamedElement);
      }
    }
    // A frame scope cannot be re-run, so it yields no hot swap scope.
    return (enclosingScope instanceof XFrameBlockEvalScope) ? null : enclosingScope;
  }

  /**
   * Marks the scope of the given stack frame to be re-run.
   * 
   * @param stackFrame the stack frame to drop to
   */
  public void dropToFrame(IntrpStackFrame stackFrame) {
    XEvalScope xEvalScope = stackFrame.getXEvalScope();
    if (xEvalScope instanceof XFrameBlockEvalScope) {
      // A frame cannot be re-run itself, so the innermost sequential block above it is marked
      // instead.
      xEvalScope = getChildXSeqBlockEvalScope(xEvalScope);
    }
    if (xEvalScope == null) {
      return;
    }
    setHotSwapFlags(xEvalScope);
  }

  /**
   * Finds the innermost sequential block scope located above the given scope on the stack.
   * 
   * @param xEvalScope the reference scope
   * @return the sequential block scope, or null
   */
  private XSeqBlockEvalScope getChildXSeqBlockEvalScope(XEvalScope xEvalScope) {
    XSeqBlockEvalScope seqBlockEvalScope = null;
    IXThreadImpl activeThreadImpl = xThreadDefinition.getXThreadImpl();

    synchronized (activeThreadImpl == null ? new Object() : xEvalScopesStack) {
      for (XEvalScope scope : xEvalScopesStack) {
        if (scope == xEvalScope) {
          return seqBlockEvalScope;
        }
        if (scope instanceof XSeqBlockEvalScope) {
          seqBlockEvalScope = (XSeqBlockEvalScope) scope;
        }
      }
    }
    return null;
  }

  /**
   * Computes the hot swap elements originating from this thread.
   * 
   * @param allChangedScopes the changed named elements
   * @param changedFiles the changed files
   */
  public void computeHotSwapElement(Map<IRfNamedElement, Boolean> allChangedScopes, Collection<ParserPath> changedFiles) {
    if (debugThread == null) {
      return;
    }
    Stack<XEvalScope> xEvalScopesStackCopy = new Stack<>(xEvalScopesStack);
    XEvalScope hotSwappedXScope = null;

    /*
     * Find the first common parent between the eval stack and all the changed
     * named elements.
     */
    hotSwappedXScope = getHotSwapCommonScope(xEvalScopesStackCopy, allChangedScopes);

    // if nothing was found and the thread is suspended in a changed file,
    // hot swap its enclosing scope
    if (hotSwappedXScope == null && debugThread.isSuspended()) {
      ParserPath parserPath = getParserPath();
      // A suspended thread whose current file changed is swapped anyway, even when no changed
      // element matched its stack.
      boolean needSetAnyway = changedFiles.stream().anyMatch(e -> e.equals(parserPath));

      if (needSetAnyway) {
        // set the scope excluding frame block
        hotSwappedXScope = getParentScopeExcludingFrameBlock();
      }
    }

    // then set the hotswap
    setHotSwapFlags(hotSwappedXScope);

    // recompute the hotswapped unmodified statements for all the scopes
    for (int i = 0; i < xEvalScopesStackCopy.size(); i++) {
      XEvalScope xEvalScope = xEvalScopesStackCopy.get(i);
      // The top scope, index 0, is always recomputed; lower scopes already marked for hot swap are
      // skipped because they will be rebuilt.
      if (i > 0 && xEvalScope.needsHotSwap()) {
        // do nothing for scopes which need hotswap
        continue;
      }
      xEvalScope.recomputeHotSwappedUnmodifiedStatements(allChangedScopes);
    }
  }

  private void setHotSwapFlags(XEvalScope hotSwappedXScope) {
    if (hotSwappedXScope == null) {
      return;
    }

    hotSwappedXScope.setNeedsHotSwap(true);
    setIsHotSwap(true);

    if (spawnedThreads == null) {
      return;
    }

    // The children are copied first because the list can change while the flags are set.
    List<XThread> spawnedThreadsCopy = new ArrayList<>(spawnedThreads);
    for (XThread spawnedThread : spawnedThreadsCopy) {
      spawnedThread.setIsHotSwap(true);
    }
  }

  /**
   * Check if two IRfNamedElements are declared in the same file.
   * 
   * @param e1 the first element
   * @param e2 the second element
   * @return true, if both declarations have the same parser path
   */
  boolean isSameFile(IRfNamedElement e1, IRfNamedElement e2) {
    if (e1 == null) {
      return false;
    }

    if (e2 == null) {
      return false;
    }

    IRfDefElement declaration = e1.getDeclaration();
    if (declaration == null) {
      return false;
    }

    IRfDefElement declaration2 = e2.getDeclaration();
    if (declaration2 == null) {
      return false;
    }

    return declaration.getParserPath().equals(declaration2.getParserPath());
  }

  /**
   * Sets whether this thread is to be hot swapped.
   *
   * @param isHotSwap the hot swap flag
   */
  public void setIsHotSwap(boolean isHotSwap) {
    this.isHotSwap = isHotSwap;
  }

  /**
   * @return true, if this thread is to be hot swapped
   */
  public boolean isHotSwap() {
    return isHotSwap;
  }

  /**
   * Get the first XEvalScopeWithParserPath below the top-most scope in the
   * stack, if any
   *
   * @return the found XEvalScopeWithParserPath or null if none was found
   */
  public XEvalScopeWithParserPath getFirstBlockEvalScopeWithParserPathFromStack() {
    if (xEvalScopesStack == null || xEvalScopesStack.isEmpty()) {
      return null;
    }
    // Skip the top-most scope

    Iterator<XEvalScope> it = xEvalScopesStack.iterator();

    if (!it.hasNext()) {
      return null;
    }
    it.next();

    while (it.hasNext()) {
      XEvalScope xEvalScope = it.next();
      if (xEvalScope instanceof XEvalScopeWithParserPath) {
        return (XEvalScopeWithParserPath) xEvalScope;
      }
    }
    return null;
  }

  /**
   * Finds the first scope with a parser path below the given scope on the
   * stack, not considering the top-most scope
   *
   * @param xEvalScopeWithPath
   *          the scope to start searching from
   * @return the next scope with a parser path, or null
   */
  public XEvalScopeWithParserPath getNextEvalScopeWithParserPathFromStackAfter(XEvalScopeWithParserPath xEvalScopeWithPath) {
    if (xEvalScopesStack == null || xEvalScopesStack.isEmpty()) {
      return null;
    }
    // Skip the top-most scope

    Iterator<XEvalScope> it = xEvalScopesStack.iterator();

    if (!it.hasNext()) {
      return null;
    }
    it.next();

    boolean foundRef = false;

    while (it.hasNext()) {
      XEvalScope xEvalScope = it.next();

      if (foundRef) {
        if (xEvalScope instanceof XEvalScopeWithParserPath) {
          return (XEvalScopeWithParserPath) xEvalScope;
        }
      } else {
        // compare the reference until found
        if (xEvalScope == xEvalScopeWithPath) {
          foundRef = true;
        }
      }
    }
    return null;
  }

  /**
   * Checks if the interpreter was stopped.
   *
   * @return true, if the interpreter was stopped
   */
  public boolean isMonitorCanceled() {
    return xThreadScheduler.isMonitorCanceled();
  }

  /**
   * Sets the thread in the scheduler.
   */
  public void setActiveThread() {
    xThreadScheduler.setActiveThread(this);
  }

  /**
   * Gets the top evaluation scope.
   *
   * @return the top evaluation scope
   */
  public XEvalScope getTopEvalScope() {
    return xEvalScopesStack.isEmpty() ? null : xEvalScopesStack.peek();
  }

  /**
   * Checks whether the given assertion event is queued as postponed.
   *
   * @param postponedAssertEvent the assertion event
   * @return true, if the event is queued
   */
  public boolean isMatureAssertionReport(IXAssertSimEvent postponedAssertEvent) {
    // A missing or empty queue means the event is not postponed.
    return postponedAssertionQueue == null || postponedAssertionQueue.isEmpty()? false: postponedAssertionQueue.contains(postponedAssertEvent);
  }

  /**
   * Adds the given assertion event to the queue of postponed assertions.
   *
   * @param assertEvent the assertion event
   */
  public void addPostponedAssertion(IXAssertSimEvent assertEvent) {
    if(postponedAssertionQueue == null) postponedAssertionQueue = new IndexedLinkedHashSet<>();
    
    postponedAssertionQueue.add(assertEvent);
  }

  /**
   * Report deferred assertions on terminate thread.
   */
  public void reportDeferredAssertions() {
    if(postponedAssertionQueue == null || postponedAssertionQueue.isEmpty()) {
      return;
    }

    for( IXAssertSimEvent event : postponedAssertionQueue) {
      event.execute();
    }
  }

  /**
   * Flush all the deferred assertions.
   */
  public void flushDeferredAssertions() {
    if (postponedAssertionQueue == null || postponedAssertionQueue.isEmpty()) {
      return;
    }
    XEmbeddedConcurrentAssertEvent embeddedEvent;
    for( IXAssertSimEvent event : postponedAssertionQueue) {
      IXAssertSimEvent event1 = event;
      
      if(event1 instanceof XEmbeddedConcurrentAssertEvent &&
          (embeddedEvent = (XEmbeddedConcurrentAssertEvent)event1) == event1) {
        // Only embedded concurrent assertion events are flushed, but the whole queue, other events
        // included, is cleared afterwards.
        embeddedEvent.flush();
      }
    }

    postponedAssertionQueue.clear();
  }
  
  public LinkedList<XThread> getSpawnedThreads() {
    return spawnedThreads;
  }

  private XValueHolder processValueHolder;

  public void setProcessValueHolder(XValueHolder system) {
    processValueHolder = system;
  }
}
