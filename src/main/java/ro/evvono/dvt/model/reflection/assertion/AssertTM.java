/*
 * Builds and holds a state automaton for one concurrent assertion, then tracks the runtime cursors
 * that walk it. Instances come only from of(), which sets up the head, success and failure states
 * and seeds the fail stack before any other state exists. The builder then calls createState for
 * each state and addTransition or createTransition to link states, and the transition table is
 * keyed by source state. Clocking events are recorded through consumeClockingEvent; the first one
 * becomes the leading event, and it must be known before the first ordinary state is built. At run
 * time one cursor is kept per XThread id, and evaluateDisableIffExpression can stop a thread
 * before it advances.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XSampleValueUtils;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.XGlobalCache;

public class AssertTM {
  public static final String DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG_DIRECTIVE = "DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG"; //$NON-NLS-1$
  /**
   * Outcomes recorded per assertion evaluation; evaluateDisableIffExpression registers DISABLED.
   */
  public static enum AssertResult { DISABLED, FINISH, FAILED, ERROR }

  public static class UnresolvedLeadingClockingEventException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnresolvedLeadingClockingEventException(String assertName) {
      super("Fail to determine leading clocking event of assertion '" + assertName + "'");
    }
    @Override
    public synchronized Throwable fillInStackTrace() {
      // Returning null skips capturing the stack trace, which makes this exception cheap to create
      // and throw.
      return null; // avoid stacktrace generation
    }
  }

  /**
   * One public counter for each AssertResult value.
   */
  public static class AssertResultHolder {
    public int disabledCount;
    public int finishedCount;
    public int failedCount;
    public int errorCount;
  }

  /**
   * Boolean.parseBoolean returns false for a null input, so an unset variable leaves debugging
   * off; only the text "true", in any letter case, turns it on.
   */
  public static final boolean DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG = Boolean.parseBoolean(System.getenv(DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG_DIRECTIVE));

  /**
   * Backing counter for getStateUniqueId, which increments before returning, so the first id
   * handed out is 1.
   */
  private int stateUniqueId; // 0 is for head state

  /**
   * <code>null</code> if not specified
   */
  protected IHidOperator leadingClockingEvent; // embedded-assertions have leading clocking event of their encapsulating always-block or initial concurrent assertions of the enclosing module
  private Set<IHid> leadingClockingHids;// embedded-assertions have leading clocking event of their encapsulating always-block or initial concurrent assertions of the enclosing module
  private IHidOperator lastClockingEvent; // assign last clocking event seen during building of automata
  /**
   * Created lazily by consumeTriggerEvent, so getTriggerStatements returns null until a trigger is
   * registered with an XValueHolder evaluator.
   */
  private Map<XEventControlKey, IHidOperator> triggerStatements;

  public final IHidBuilders hidBuilders;
  /**
   * Set only by of(); it is the one built-in state that of() adds to states, while success and
   * failure stay out of that set.
   */
  private AssertTMState head;
  private AssertTMState success;
  private AssertTMState failure;
  public final Set<IAssertTMState> states;
  /**
   * Keyed by XThread id, so each thread has at most one cursor; spawning again for the same id
   * replaces the earlier entry.
   */
  private final Map<Integer, AssertTMCursor> cursors;
  /**
   * Each source state owns exactly one transition, and a branch is several next states on that
   * transition; LinkedHashMap keeps the build order.
   */
  public final Map<IAssertTMState, AssertTMTransition> transitionTable;

  /**
   * Contains assertion controlling variables {@link IRfDataElement} states of associated HIDs will be reset (refreshed/preponed) at each assertion evaluation cycle
   */
  private final Set<IHid> preponedHids;

  /**
   * Contains assertion sample-value evaluation functions: $sampled, $rose, $fell, $stable, $changed
   */
  private final Set<IHidAccessArgs> sampleValueFunctions;

  protected final IRfAssertExpectElement assertElement;

  /**
   * Unique evaluation center statement for this assert-element
   */
  private final HidEvalCenter.ConcurrentAssertStatement statement;
  private final IHidEvaluator statementEvaluator;

  /**
   * The optional <code>disable iff</code> condition
   */
  public IHidObject disableIffCondition;

  /**
   * Failure assert-state execution stack during automaton creation; will be used to connect assert-execute state of nested properties so that failure case terminate
   */
  public final Deque<AssertTMStateExecute> assertFailStack;

  /**
   * Options are bit flags packed into one int, so several can be combined in a single value.
   */
  public static final class AssertTMCursorOptions {
    /**
     * Option for allowing re-execution of the same execution-state at a specific clock tick
     */
    public static final int REEXECUTE_STATE = 1 << 1;

    /**
     * With options 2 and option REEXECUTE_STATE (1 << 1 = 2), 2 & 2 = 2, so the result is true;
     * set(0, 2) gives 2 and remove(2, 2) gives 0.
     */
    public static boolean contains(int options, int option) {
      return (options & option) != 0;
    }
    public static int set(int options, int option) {
      return options | option;
    }
    public static int remove(int options, int option) {
      return options & ~option;
    }
  }

  /**
   * Decides whether an embedded assertion takes the always-block event control as its leading
   * clock. It first finds the nearest enclosing always, always_comb or always_latch block, then
   * scans that block: inheritance holds only if the block has exactly one plain event control and
   * no delay control or wait statement outside assertion scopes.
   */
  private static final boolean isInheritLeadingClockingEvent(IRfAssertExpectElement assertElement) {
    IRfScopeElement enclosingScope;
    // Walks outward through enclosing scopes and stops at the first qualifying always block.
    for (enclosingScope = assertElement.getEnclosingScope(); enclosingScope != null; enclosingScope = enclosingScope.getEnclosingScope()) {
      IRfScopeElement scope = enclosingScope;
      if (scope instanceof IRfActionBlockElement) {
        IRfActionBlockElement alwaysBlock = (IRfActionBlockElement) scope;
        if (XUtils.isAlwaysBlock(alwaysBlock) || XUtils.isAlwaysComb(alwaysBlock) || XUtils.isAlwaysLatch(alwaysBlock)) {
          break; // found always block
        }
      }
    }
    // If no qualifying ancestor exists, the loop ends with enclosingScope null, so the check fails
    // and an exception is thrown.
    if (!(enclosingScope instanceof IRfActionBlockElement)) {
      throw new IllegalStateException("Expecting always enclosing block when evaluating embedded concurrent assert '" + assertElement + "'"); //$NON-NLS-1$
    }
    final IRfActionBlockElement alwaysScope = (IRfActionBlockElement) (enclosingScope);
    // AtomicBoolean serves as a mutable result that the anonymous visitor can write into, because
    // a captured local must be effectively final.
    final AtomicBoolean inheritClockingEvent = new AtomicBoolean(true);
    alwaysScope.visitHidObject(null, new HidOperatorVisitor(null, true) {
      private int eventControlCount;
      @Override
      public void setHolder(IHidHolder holder) {
        // Records the scope of each holder as it is entered, so visit() can tell when it is inside
        // an assertion scope.
        this.scope = holder instanceof HidHolder ? ((HidHolder) (holder)).getScope() : null;
      }
      @Override
      public boolean visit(HidOperator operator) {
        // Operators inside assertion scopes are passed over, so the assertion's own clocking does
        // not count against the always block.
        if (XSampleValueUtils.isAssertScope(this.scope)) {
          return true;
        } else if (operator.isVlogDelayControlStatement()) {
          inheritClockingEvent.set(false);
          return false; // don't inherit leading-edge because we have behavioral statements before @/event_control
        } else if (operator.isVlogEventControl()) {
          eventControlCount++;
          // For example, "always @(posedge clk)" sets the count to 1, so the result stays true and
          // the walk goes on; a second @(...) raises the count to 2, which sets the result to
          // false and stops the walk.
          inheritClockingEvent.set(eventControlCount <= 1);
          return eventControlCount <= 1; // continue iteration if this is first clocking event
        } else if (operator.isWaitEventControl()) {
          inheritClockingEvent.set(false);
          return false; // wait-statement is also clocking but it is not edge-clocking
        }
        return true;
      }
    });
    return inheritClockingEvent.get();
  }

  /**
   * The only factory for AssertTM. A non-null always event-control operator marks the assertion as
   * embedded in an always block, which selects AssertTMEmbedded and the enclosing scope's
   * evaluator. The fixed states are created here, so createState and createTransition can rely on
   * head, failure and the fail stack being set.
   */
  public static AssertTM of(HidEvalCenter.ConcurrentAssertStatement qAssertStatement, IHidEvaluator evaluator, HidOperator alwaysEventControlOperator) {
    boolean isAlwaysBlockScoped = alwaysEventControlOperator != null;
    AssertTM assertTM = isAlwaysBlockScoped ? new AssertTMEmbedded(qAssertStatement, AssertTM.getEnclosingEvaluator(qAssertStatement, evaluator))
                                            : new AssertTM(qAssertStatement, evaluator);
    assertTM.head = new AssertTMState(AssertStateKind.HEAD, null, assertTM);
    assertTM.states.add(assertTM.getHead());
    assertTM.success = new AssertTMFinalState(AssertStateKind.SUCCESS, null, assertTM);
    // Success and failure carry the final qualifier but are not put into the states set, so
    // states.size() counts only the head and states built later.
    assertTM.success.addQualifer(AssertTMStateQualifier.AssertQualifierCache.FINAL_QUALIFIER);
    assertTM.failure = new AssertTMFinalState(AssertStateKind.FAIL, null, assertTM);
    assertTM.failure.addQualifer(AssertTMStateQualifier.AssertQualifierCache.FINAL_QUALIFIER);
    // Failure is the bottom entry of the fail stack, so createTransition falls back to it when no
    // nested property has pushed its own fail state.
    assertTM.assertFailStack.push((AssertTMStateExecute) assertTM.failure);
    if (isAlwaysBlockScoped) {
      // check if automata should inherit leading clocking event from always-block
      IRfAssertExpectElement rfAssert = (IRfAssertExpectElement) (qAssertStatement.getNamedElement());
      // Inheriting sets the always-block event as the leading clocking event before any state
      // exists, which skips the default-clocking fallback in createState.
      if (AssertTM.isInheritLeadingClockingEvent(rfAssert)) {
        assertTM.consumeClockingEvent(alwaysEventControlOperator);
      }
    }
    return assertTM;
  }

  /**
   * Evaluates embedded assertions against a static value holder for the assertion's enclosing
   * scope rather than the caller's evaluator.
   */
  private static IHidEvaluator getEnclosingEvaluator(HidEvalCenter.ConcurrentAssertStatement qAssertStatement, IHidEvaluator evaluator) {
    IHidEvaluationGuardian guardian = evaluator.getCachedSimGuardian(false);
    XValueHolderFactory factory = guardian.getFactory();
    IRfNamedElement namedElement = qAssertStatement.getNamedElement();
    IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
    XValueHolder staticEnclosingEvaluator = factory.createStaticValueHolder(XNamedElement.create((IRfNamedElement) (enclosingScope), evaluator, false, false));
    return staticEnclosingEvaluator;
  }

  private AssertTM(HidEvalCenter.ConcurrentAssertStatement qAssertStatement, IHidEvaluator evaluator) {
    this.statement = qAssertStatement;
    this.statementEvaluator = evaluator;
    this.states = new HashSet<IAssertTMState>();
    this.assertElement = (IRfAssertExpectElement) qAssertStatement.getNamedElement();
    this.hidBuilders = this.assertElement.getHidBuilders();
    this.cursors = new HashMap<Integer, AssertTMCursor>(16);
    this.transitionTable = new LinkedHashMap<IAssertTMState, AssertTMTransition>(); // keeps insertion order of transitions
    this.preponedHids = new IdentityHSet<IHid>(16);
    this.sampleValueFunctions = new IdentityHSet<IHidAccessArgs>(16);
    this.assertFailStack = new ArrayDeque<AssertTMStateExecute>();
  }

  /**
   * Ids rise by one per call; reaching Integer.MAX_VALUE cancels the build instead of letting the
   * counter wrap to negative values.
   */
  public int getStateUniqueId() {
    this.stateUniqueId++;
    if (this.stateUniqueId == Integer.MAX_VALUE) {
      throw new BuildCancelException("Unable to compute associated internal model for assert '" + this.assertElement + "'");
    }
    return this.stateUniqueId;
  }

  /**
   * Reuses the transition already stored for prevState and appends nextState to it; the operator
   * argument only matters when no transition exists yet. Returns nextState so that calls can be
   * chained.
   */
  public IAssertTMState addTransition(IAssertTMState prevState, IAssertTMState nextState, IHidOperator operator) {
    AssertTMTransition transition = this.transitionTable.get(prevState);
    if (transition == null) {
      transition = this.createTransition(operator, prevState);
    }
    transition.addNextState(nextState);
    return nextState;
  }

  /**
   * Maps one parsed item to a new automaton state. Sequence abbreviations become abbreviated-delay
   * states without the clocking check. Every other item first makes sure a leading clocking event
   * exists, then becomes a constant-delay, range-delay or atom state built on the last clocking
   * event seen, and is added to states.
   */
  public IAssertTMState createState(IHidObject object, IHidEvaluator evaluator) {
    if (object instanceof IHidOperator && ((IHidOperator) (object)).isSequenceExprAbbrev()) {
      IHidObject abbrevSide = ((IHidOperator) (object)).getFirstRHValue();
      if (abbrevSide instanceof IHidOperator) {
        IHidOperator abbrevOperator = (IHidOperator) (abbrevSide);
        // A null result makes createState return null and add no state, so callers must handle a
        // missing state.
        AssertTMStateAbbrevDelay.AbbrevDetails abbrevDetails = AssertTMStateAbbrevDelay.computeAbbrevDetails(abbrevOperator, evaluator);
        if (abbrevDetails == null) {
          return null; // no abbreviation details could be computed
        }
        // A binary operator kind means a range such as #[a:b]; a unary kind covers the
        // single-operand forms.
        if (abbrevDetails.operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) { // #[a:b]
          return new AssertTMStateAbbrevRangeDelay(AssertStateKind.ABBREV_RANGE, abbrevOperator, evaluator, abbrevDetails, this.lastClockingEvent, this);
        } else if (abbrevDetails.operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) { // #a #* #+
          return new AssertTMStateAbbrevDelay(AssertStateKind.ABBREV, abbrevOperator, evaluator, abbrevDetails, this.lastClockingEvent, this);
        } else {
          throw new UnsupportedOperationException("Unknown evaluation of state '" + object + "'"); //$NON-NLS-1$
        }
      } else {
        throw new UnsupportedOperationException("Unknown evaluation of state '" + abbrevSide + "'"); //$NON-NLS-1$
      }
    }
    // first state of assertion
    IHidOperator hidOperator;
    // Only the head is in states after of(), so this check runs while building the first ordinary
    // states. If no clocking event was given or inherited, the default clocking block is tried,
    // and failing that the build is aborted.
    if (this.states.size() <= 2 && this.leadingClockingEvent == null) {
      // leadingClockingEvent may still be null here; fall back to the default clocking block
      this.leadingClockingEvent = this.fallbackToDefaultClockingEvent(evaluator);
      if (this.leadingClockingEvent == null) { 
        throw new UnresolvedLeadingClockingEventException(this.assertElement.getName());
      }
    }
    final IAssertTMState nextState;
    // The assignment inside the condition binds hidOperator only when the object is an operator,
    // so the cast cannot fail.
    if (HidUtils.isOperator(object) && (hidOperator = (IHidOperator) (object)).isCycleDelay()) {
      // plain cycle delay (current state is right after a cycle-delay)
      nextState = AssertTMState.createConstDelay(hidOperator, this.lastClockingEvent, evaluator, this);
    } else if (HidUtils.isOperator(object) && (hidOperator = (IHidOperator) (object)).isCycleDelayRange()) {
      // cycle delay range
      nextState = AssertTMState.createRangeDelay(hidOperator, this.lastClockingEvent, evaluator, this);
    } else {
      // atom state
      nextState = AssertTMState.createAtom(object, this);
    }
    // Abbreviation states returned earlier never reach this line and so are not added to states.
    this.states.add(nextState);
    return nextState;
  }

  /**
   * Only an XValueHolder can supply a default clocking block. Its event control goes through
   * consumeClockingEvent, so both the leading and last clocking events are set. The method returns
   * null when there is no XValueHolder or no default block.
   */
  private IHidOperator fallbackToDefaultClockingEvent(IHidEvaluator evaluator) {
    IHidEvaluator candidate = evaluator;
    if (candidate instanceof XValueHolder) { // assertion is called with a strict evaluator
      XValueHolder valueHolder = (XValueHolder) (candidate);
      IRfClockingBlockElement defaultClockingBlock = valueHolder.getDefaultClockingBlock();
      if (defaultClockingBlock != null) {
        this.consumeClockingEvent(defaultClockingBlock.xGetEventControlEq());
      }
      return this.leadingClockingEvent;
    } else {
      return null; // cannot collect default-clocking event
    }
  }

  public AssertTMTransition createTransition(IHidOperator operator, IAssertTMState prevState) {
    // The top of the fail stack is the fail target of the innermost property being built, so
    // nested properties end in their own failure state rather than the global one.
    AssertTMStateExecute failState = this.assertFailStack.isEmpty() ? (AssertTMStateExecute) this.failure : this.assertFailStack.peek();
    final AssertTMTransition transition;
    // The operator decides the transition kind first; a DELAY_RANGE source state selects the range
    // transition only when the operator is neither an assert-binary nor a property not.
    if (operator != null && operator.isAssertBinary()) {
      transition = new AssertTMBinaryTransition(operator, prevState, failState); // and, or, implies, ...
    } else if (operator != null && operator.isPropertyNot()) {
      transition = new AssertTMOppositeTransition(operator, prevState, failState); // not
    } else if (prevState != null && prevState.getKind() == AssertStateKind.DELAY_RANGE) {
      transition = new AssertTMDelayRangeTransition(operator, prevState, failState); // #[a:b]
    } else {
      transition = new AssertTMTransition(operator, prevState, failState); // others
    }
    // Replaces any transition already stored for prevState, along with its next states.
    this.transitionTable.put(prevState, transition);
    return transition;
  }

  @Override
  public String toString() {
    return this.toString(""); //$NON-NLS-1$
  }

  /**
   * Breadth-first walk from the head that prints one line per edge in the form state, operator
   * text, next state. Visited states are enqueued only once, so cycles end. A null next state is
   * printed but not followed, and states with no transition print nothing.
   */
  public String toString(String indent) {
    final StringBuilder sb = new StringBuilder();
    Set<IAssertTMState> visitedStates = new HashSet<IAssertTMState>();
    Deque<IAssertTMState> queue = new ArrayDeque<IAssertTMState>();
    IAssertTMState currentState;
    AssertTMTransition transition;
    String transitionText;
    queue.add(this.getHead());
    while (!queue.isEmpty()) {
      currentState = queue.pop();
      transition = this.transitionTable.get(currentState);
      if (transition == null) {
        continue;
      }
      transitionText = transition.getOperatorText();
      for (IAssertTMState aState : transition.getNextStates()) {
        sb.append(indent).append(currentState).append(transitionText).append(aState).append(System.lineSeparator());
        if (aState != null && !visitedStates.contains(aState)) {
          visitedStates.add(aState);
          queue.addLast(aState);
        }
      }
    }
    return sb.toString();
  }

  public IHidOperator getLeadingClockingEvent() {
    return this.leadingClockingEvent;
  }

  public Set<IHid> getLeadingClockingHids() {
    return leadingClockingHids;
  }

  /**
   * Returns true only for a non-embedded automaton when this is the first clocking event; embedded
   * automata always get false. The first event becomes the leading one and its flattened HIDs,
   * excluding implicits, are cached, while every call updates the last clocking event used by
   * later delay states.
   */
  public boolean consumeClockingEvent(IHidOperator clockingEvent) {
    boolean res = !this.isAlwaysBlockScoped() && this.leadingClockingEvent == null; // consume it as unique leading clocking event
    if (this.leadingClockingEvent == null) {
      this.leadingClockingEvent = clockingEvent;
      this.leadingClockingHids = HidUtils.flattenToHids(clockingEvent, HidFlatteningOption.IMPLICITS_EXCLUDED);
    }
    this.lastClockingEvent = clockingEvent; // keep last clocking event
    return res;
  }

  /**
   * Registers the new cursor under the thread id; any exception during creation is logged and null
   * is returned, so callers must check for null.
   */
  public AssertTMCursor spawnCursor(XThread xThread, SVAInfo runtimeInfo) {
    try {
      AssertTMCursor cursor = AssertTMCursor.create(this, xThread, runtimeInfo);
      this.cursors.put(xThread.getId(), cursor);
      return cursor;
    } catch (Exception e) {
      // there should be no exception
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  /**
   * Removes the cursor's children and terminates its thread before dropping it from the map.
   */
  public void removeCursor(AssertTMCursor cursor) {
    cursor.removeChildren();
    cursor.xThread.localTerminate(true); // cursor termination
    this.cursors.remove(cursor.xThread.getId());
  }

  /**
   * Same clean-up as removeCursor, looked up by thread id; an unknown id does nothing.
   */
  public void removeCursorByThreadId(int threadId) {
    AssertTMCursor removedCursor = this.cursors.remove(threadId);
    if (removedCursor == null) {
      return;
    }
    removedCursor.removeChildren();
    removedCursor.xThread.localTerminate(true); // cursor termination
  }

  /**
   * Only drops the map entry, leaving the cursor's children and its thread untouched.
   */
  public void removeCursorNoChildren(AssertTMCursor cursor) {
    this.cursors.remove(cursor.xThread.getId());
  }

  /**
   * Evaluates the disable-iff condition for the current cycle. It returns quietly when there is no
   * condition or the evaluator is not an XValueHolder. A failed or undefined evaluation, or a true
   * result, ends the current thread with XStopThreadException, and a true result is registered as
   * DISABLED first. An X or Z result counts as not disabled.
   */
  public void evaluateDisableIffExpression(IHidEvaluator evaluator) {
    if (this.disableIffCondition == null) {
      return;
    }
    if (!(evaluator instanceof XValueHolder)) {
      return;
    }
    IHidEvaluationGuardian guardian = evaluator.getCachedSimGuardian(false);
    // The eval-assert flag is set to whether the automaton is always-block scoped, and its
    // previous value is restored in finally on every exit, including the thrown stops.
    boolean prevEvalAssert = guardian.setEvalAssert(this.isAlwaysBlockScoped());
    try {
      ELParamValueScope valueScope = ELUtils.evaluate(this.disableIffCondition, evaluator, BitVectorContext.of(BitVectorContext.NO_CONTEXT, null), guardian);
      if (ELUtils.isUnsuccessfulEval(valueScope)) { // can be single value or an exception
        throw new XStopThreadException(); // the finally clause will be executed so set back
      }
      IELParamValue value = XUtils.getValue(valueScope);
      DVTNumber dvtNumber = value.getDVTNumber();
      if (dvtNumber == null || dvtNumber == DVTNumber.UNDEFINED) {
        // error, disable-iff must return a single value
        throw new XStopThreadException(); // the finally clause will be executed so set back
      }
      if (dvtNumber.hasMask(MaskType.X, MaskType.Z)) {
        // undetermined iff condition does not disable the assertion
        return;
      }
      // Any value that is not false disables the assertion, for example a multi-bit value of 2.
      boolean isDisabledIff = !ELUtils.isFalse(value);
      if (isDisabledIff) {
        guardian.getFactory().registerAssertResult(((XValueHolder) (evaluator)).getInstanceScope().getInstancePath(), this.assertElement, AssertResult.DISABLED);
        if (guardian.isAddExtraDebugInfo()) {
          XGlobalCache.TimeScale timeScale = XUtils.getTimeScale((XValueHolder) (evaluator)); // use current value-holder
          BigDecimal currentSimTime = guardian.getFactory().getCurrentSimTime();
          // Converts simulation time into whole units of the time scale, rounding half up; for
          // example 25 divided by a unit of 10 gives 2.5, which becomes 3. A null current time is
          // printed as 0.
          BigInteger simTimeInteger = currentSimTime == null ? BigInteger.ZERO : currentSimTime.divide(timeScale.unit).setScale(0, RoundingMode.HALF_UP).toBigInteger();
          String precisionText = XUtils.reverseTimeUnitExponent(timeScale.getPrecision(), false);
          guardian.logWarning("Assertion disabled '" + this.assertElement + "' at " + simTimeInteger + precisionText);
        }
        throw new XStopThreadException(); // the finally clause will be executed so set back
      }
    } finally {
      guardian.setEvalAssert(prevEvalAssert);
    }
  }

  public void addPreponedHid(IHid hid) {
    this.preponedHids.add(hid);
  }
  public Set<IHid> getPreponedHids() {
    return this.preponedHids;
  }

  public void addSampledValueFunction(IHidAccessArgs methodCall) {
    this.sampleValueFunctions.add(methodCall);
  }

  public Set<IHidAccessArgs> getSampleValueFunctions() {
    return this.sampleValueFunctions;
  }

  /**
   * Debug dump that groups live cursors by their current state, then walks the automaton
   * breadth-first like toString and appends each source state's cursors in braces. The result is
   * empty without a leading clocking event, transitions or cursors.
   */
  public String printState() {
    if (this.leadingClockingEvent == null || this.transitionTable.isEmpty() || this.cursors.isEmpty()) {
      return ""; // nothing to print without a clocking event, transitions or active cursors
    }
    // state -> {c1 c2 c3 ...} (cursors list for this state)
    Map<IAssertTMState, List<AssertTMCursor>> statesCursors = new IdentityHashMap<IAssertTMState, List<AssertTMCursor>>();
    IAssertTMState state;
    List<AssertTMCursor> cursors;
    // The identity map groups cursors by the exact state object they sit on, ignoring any equals
    // override.
    for (AssertTMCursor cursor : this.cursors.values()) {
      state = cursor.getCurrentState();
      cursors = statesCursors.get(state);
      if (cursors == null) {
        cursors = new ArrayList<AssertTMCursor>();
        statesCursors.put(state, cursors);
      }
      cursors.add(cursor);
    }
    final StringBuilder sb = new StringBuilder();
    sb.append(DVTStringUtil.appendString("*** Warning: Concurrent Assert State: '", this.assertElement.getName(), System.lineSeparator())); //$NON-NLS-1$
    Set<IAssertTMState> visitedStates = new HashSet<IAssertTMState>();
    Deque<IAssertTMState> queue = new ArrayDeque<IAssertTMState>();
    IAssertTMState currentState;
    AssertTMTransition transition;
    String transitionText;
    queue.add(this.getHead());
    while (!queue.isEmpty()) {
      currentState = queue.pop();
      transition = this.transitionTable.get(currentState);
      if (transition == null) {
        continue;
      }
      transitionText = transition.getOperatorText();
      for (IAssertTMState aState : transition.getNextStates()) {
        sb.append("    ").append(currentState); //$NON-NLS-1$
        sb.append(getCursorsState(statesCursors, currentState));
        sb.append(transitionText).append(aState);
        sb.append(System.lineSeparator());
        if (aState != null && !visitedStates.contains(aState)) {
          visitedStates.add(aState);
          queue.addLast(aState);
        }
      }
    }
    // Adds the assertion's source location when a declaration is available.
    IRfDefElement declaration = this.assertElement.getDeclaration();
    if (declaration != null) {
      int lineNumber = declaration.getStartLine();
      ParserPath path = declaration.getParserPath();
      sb.append(DVTStringUtil.appendString("    ", "at line ", lineNumber, " in ", path, System.lineSeparator()));
    }
    sb.append(System.lineSeparator());
    return sb.toString();
  }

  /**
   * Formats the cursors on one state as "{c1 ; c2}", or returns an empty string when none are
   * there.
   */
  private static String getCursorsState(Map<IAssertTMState, List<AssertTMCursor>> cursorsStates, IAssertTMState state) {
    List<AssertTMCursor> cursors = cursorsStates.get(state);
    if (cursors == null || cursors.isEmpty()) {
      return ""; //$NON-NLS-1$
    }
    StringBuilder sb = new StringBuilder();
    sb.append("{"); //$NON-NLS-1$
    for (int i = 0; i < cursors.size(); i++) {
      AssertTMCursor assertTMCursor = cursors.get(i);
      sb.append(assertTMCursor.toString());
      if (i != cursors.size() - 1) {
        sb.append(" ; "); //$NON-NLS-1$
      }
    }
    sb.append("}"); //$NON-NLS-1$
    return sb.toString();
  }

  public IRfAssertExpectElement getAssertElement() {
    return assertElement;
  }

  public AssertTMState getHead() {
    return this.head;
  }

  public AssertTMState getFailure() {
    return this.failure;
  }

  public AssertTMState getSuccess() {
    return this.success;
  }

  /**
   * Overridden to return true by AssertTMEmbedded; this flag drives consumeClockingEvent's result
   * and the eval-assert flag during disable-iff evaluation.
   */
  public boolean isAlwaysBlockScoped() {
    return false;
  }

  public IHidObject getLeadingTriggerEvent() {
    return null;
  }

  public boolean hasCursor(int id) {
    return this.cursors.containsKey(id);
  }

  public HidEvalCenter.ConcurrentAssertStatement getStatement() {
    return statement;
  }

  public IHidEvaluator getStatementEvaluator() {
    return statementEvaluator;
  }

  /**
   * Records the trigger statement for an event control, keyed by the event control's canonical key
   * computed in the instance scope. Only the first trigger for a given key is kept.
   * Non-XValueHolder evaluators are ignored.
   */
  public void consumeTriggerEvent(HidOperator eventControl, HidOperator triggerStatement, IHidEvaluator evaluator) {
    IHidEvaluator valueEvaluator = evaluator;
    if (valueEvaluator instanceof XValueHolder) {
      XValueHolder valueHolder = (XValueHolder) (valueEvaluator);
      if (this.triggerStatements == null) {
        this.triggerStatements = new LinkedHashMap<XEventControlKey, IHidOperator>();
      }
      // The parameter is reassigned so that both the canonical key and XEventControlKey use the
      // instance scope rather than the caller's value holder.
      evaluator = valueHolder.getInstanceScope(); // event control will evaluate with instance scope context
      String edgeControlKey = eventControl.xGetCanonicEventControlKey(evaluator, evaluator.getCachedSimGuardian(false));
      XEventControlKey pairKey = new XEventControlKey(edgeControlKey, eventControl, evaluator);
      if (this.triggerStatements.containsKey(pairKey)) {
        // an event control already registered for this trigger
        return;
      }
      this.triggerStatements.put(pairKey, triggerStatement);
    }
  }

  public Map<XEventControlKey, IHidOperator> getTriggerStatements() {
    return this.triggerStatements;
  }

  /**
   * Executed by embedded concurrent assert-statements only
   */
  public static class AssertTMEmbedded extends AssertTM {
    /**
     * The first trigger statement passed to consumeTriggerEvent; once set, it is never replaced.
     */
    private HidOperator leadingTriggerStatement;

    private AssertTMEmbedded(HidEvalCenter.ConcurrentAssertStatement qAssertStatement, IHidEvaluator evaluator) {
      super(qAssertStatement, evaluator);
    }

    @Override
    public IAssertTMState createState(IHidObject object, IHidEvaluator evaluator) {
      // The special case applies only before any transition exists and before a trigger is
      // recorded: an event control then becomes a waiting state. This path sets the leading
      // clocking event directly, so the leading HIDs and last clocking event are left unchanged
      // and the state is not added to states.
      if (HidUtils.isOperator(object) && ((IHidOperator) (object)).isVlogEventControl() && this.transitionTable.isEmpty() && this.leadingTriggerStatement == null) {
        // EventControl as first state in embedded assertion
        this.leadingClockingEvent = (IHidOperator) (object);
        final AssertTMWaitingEventState waitingEventState = AssertTMWaitingEventState.createWaitingEventState((HidOperator) (object), this, evaluator);
        return waitingEventState;
      }
      return super.createState(object, evaluator);
    }

    @Override
    public boolean isAlwaysBlockScoped() {
      return true;
    }

    @Override
    public IHidObject getLeadingTriggerEvent() {
      return this.leadingTriggerStatement;
    }

    @Override
    public void consumeTriggerEvent(HidOperator eventControl, HidOperator triggerStatement, IHidEvaluator evaluator) {
      // Keeps only the first trigger as leading, then still registers every trigger through the
      // base class map.
      if (this.leadingTriggerStatement == null) {
        this.leadingTriggerStatement = triggerStatement;
      }
      super.consumeTriggerEvent(eventControl, triggerStatement, evaluator);
    }
  }
  
}
