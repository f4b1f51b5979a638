package ro.evvono.dvt.model.reflection.assertion;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Iterator;

import ro.evvono.dvt.model.reflection.assertion.AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext;
import ro.evvono.dvt.model.reflection.assertion.AbstractSVAEvaluationContext.BinarySVAEvaluationContext;
import ro.evvono.dvt.model.reflection.assertion.AbstractSVAEvaluationContext.ContextResult;
import ro.evvono.dvt.model.reflection.assertion.AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext;
import ro.evvono.dvt.model.reflection.assertion.AbstractSVAEvaluationContext.NotSVAEvaluationContext;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Class used by the assertion runtime engine for storing meta-data and runtime information used during assertion automaton traversal.
 */
public class SVAInfo {

	/**
	 * The assertion automaton for which this information is kept.
	 */
	private final AssertTM assertTM;

	/**
	 * Holds simulation time, fail reason and the disabled flag; copies made with copy(true) share
	 * this instance, so a change made through one copy is seen by all of them.
	 */
	private final RefInfo refInfo;

	/**
	 * The evaluation context used for allowing nested sequence evaluation.
	 */
	private final Deque<IHidEvaluator> evaluatorStack;

	/**
	 * The runtime information used for evaluation during each clock tick.
	 * <p>
	 * When traversing to a certain {@link IAssertTMState}, a new item is added to this stack containing information
	 * related to that state.
	 * </p>
	 */
	private final Deque<SVAStateInfo> runtimeInfoStack = new ArrayDeque<>();

	/**
	 * Class used for keeping runtime information with a certain {@link IAssertTMState}
	 */
	public static class SVAStateInfo {
		/**
		 * The state for which the information is kept
		 */
		private final IAssertTMState state;

		/**
		 * The information for the state {@link #state}
		 */
		private final EnumMap<SVAInfoKind, Object> info;

		/**
		 * The map is stored by reference, so abbrev states that reuse a previous state's map share
		 * it with that entry.
		 */
		private SVAStateInfo(IAssertTMState state, EnumMap<SVAInfoKind, Object> info) {
			this.state = state;
			this.info = info;
		}

		@Override
		public String toString() {
			return state.toString() + " -> " + info.toString();
		}
	}

	/**
	 * The evaluator stack is copied, so pushes and pops here never affect the caller's deque.
	 */
	public SVAInfo(AssertTM assertTM, BigDecimal simTime, Deque<IHidEvaluator> evaluatorStack) {
		this.assertTM = assertTM;
		this.refInfo = new RefInfo(simTime);
		// An empty evaluator stack is accepted here, but getInitialEvaluator and popEvaluator then
		// throw NoSuchElementException.
		this.evaluatorStack = new ArrayDeque<>(evaluatorStack);
	}

	/**
	 * Constructor used for copy constructor.
	 *
	 * @param assertTM
	 *            The assertion automaton for which this information is kept.
	 * @param refInfo
	 *            The common object used during SVA manipulation.
	 * @param evaluatorStack
	 *            The evaluation context stack used for sequence evaluations.
	 */
	public SVAInfo(AssertTM assertTM, RefInfo refInfo, Deque<IHidEvaluator> evaluatorStack) {
		// The refInfo is stored as given (shared), while the evaluator stack is still copied so
		// nested evaluators stay per copy.
		this.assertTM = assertTM;
		this.refInfo = refInfo;
		this.evaluatorStack = new ArrayDeque<>(evaluatorStack);
	}

	/**
	 * @return return the simulation time for this info
	 */
	public BigDecimal getSimTime() {
		return refInfo.simTime;
	}

	public void setSimTime(BigDecimal simTime) {
		refInfo.simTime = simTime;
	}

	public void setFailReason(IHidObject failReason) {
		refInfo.failReason = failReason;
	}

	/**
	 * Reads the shared refInfo, so a fail reason set on any copy that shares it is returned here.
	 */
	public IHidObject getFailReson() {
		return refInfo.failReason;
	}

	/**
	 * Push new runtime information that can be accessed during current iteration. This can be used for storing intermediary results.
	 *
	 * @param state
	 *            The new state to enter.
	 */
	public void pushState(IAssertTMState state) {
		// An ABBREV state, or an ABBREV_RANGE state qualified with ABBREV_START or ABBREV_END,
		// reuses the info map of its abbrevTuple.prevState if that state is still on the stack.
		// The counters stored there then carry across iterations; other states start with an empty
		// map.
		runtimeInfoStack.push(new SVAStateInfo(state,
				(state.getKind() == AssertStateKind.ABBREV || (state.getKind() == AssertStateKind.ABBREV_RANGE
						&& (state.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_END)
								|| state.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_START))))
										? searchInfo((AssertTMStateAbbrevDelay) state)
										: new EnumMap<>(SVAInfoKind.class)));
	}

	/**
	 * Helper method used for transmitting up the information for an abbrev delay state
	 *
	 * @param state
	 *            the state to search for
	 * @return return the information to be associated with this state
	 */
	private EnumMap<SVAInfoKind, Object> searchInfo(AssertTMStateAbbrevDelay state) {
		// Iterates from the top of the stack, so the most recently pushed entry for prevState is
		// the one whose map is shared.
		for (SVAStateInfo stateInfo : runtimeInfoStack) {
			if (stateInfo.state == state.abbrevTuple.prevState) {
				return stateInfo.info;
			}
		}
		return new EnumMap<>(SVAInfoKind.class);
	}

	/**
	 * Query the runtime information by specifying the information kind.
	 *
	 * @param infoKind
	 *            The kind of information to be queried.
	 * @return Returns the runtime information.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getInfo(SVAInfoKind infoKind) {
		if (runtimeInfoStack == null || runtimeInfoStack.isEmpty()) {
			return null;
		}
		SVAStateInfo firstElement = runtimeInfoStack.peek();
		if (firstElement == null) {
			return null;
		}
		// Unchecked cast: the caller must ask for the type recorded for infoKind in SVAInfoKind,
		// or a ClassCastException occurs at the caller.
		return (T) firstElement.info.get(infoKind);
	}

	/**
	 * Add information to the top of the runtime info stack
	 *
	 * @param infoKind
	 *            The kind of information to add
	 * @param result
	 *            The information
	 */
	public <T> void addInfo(SVAInfoKind infoKind, T result) {
		if (runtimeInfoStack == null || runtimeInfoStack.isEmpty()) {
			// With no state pushed, the value is silently dropped.
			return;
		}
		SVAStateInfo firstElement = runtimeInfoStack.peek();
		if (firstElement != null) {
			firstElement.info.put(infoKind, result);
		}
	}

	/**
	 * Remove information from the top of the runtime info stack
	 *
	 * @param infoKind
	 *            The kind of information to remove
	 * @return return the information that has been removed, or <code>null</code> if no such information exists
	 */
	@SuppressWarnings("unchecked")
	public <T> T removeInfo(SVAInfoKind infoKind) {
		if (runtimeInfoStack == null || runtimeInfoStack.isEmpty()) {
			return null;
		}
		SVAStateInfo firstElement = runtimeInfoStack.peek();
		if (firstElement == null) {
			return null;
		}
		return (T) firstElement.info.remove(infoKind);
	}

	/**
	 * @return Returns the last state that has been traversed.
	 */
	public IAssertTMState getLastState() {
		if (runtimeInfoStack == null || runtimeInfoStack.isEmpty()) {
			return null;
		}
		// Returns the top of the stack, which is the most recently pushed state.
		return runtimeInfoStack.peek().state;
	}

	@Override
	public String toString() {
		if (runtimeInfoStack == null || runtimeInfoStack.isEmpty()) {
			return "<N/A>";
		}
		StringBuilder sb = new StringBuilder();
		for (Iterator<SVAStateInfo> it = runtimeInfoStack.iterator(); it.hasNext();) {
			SVAStateInfo next = it.next();
			sb.append(next.toString()).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Create copies of this object. The assertion automaton will be the same instance and the runtime information stack will contain
	 * the same runtime information objects.
	 *
	 * @param keepRefInfo
	 *            if set to true then the reference information (simulation time, fail reason, disabled flag) is shared with the
	 *            copy; otherwise the copy gets new reference information with the same simulation time
	 * @return return the copied information
	 */
	public SVAInfo copy(boolean keepRefInfo) {
		// In both branches the copy keeps the same assertTM and gets its own copy of the evaluator
		// stack.
		SVAInfo copy;
		if (keepRefInfo) {
			copy = new SVAInfo(this.assertTM, this.refInfo, this.evaluatorStack);
		} else {
			// A fresh RefInfo starts with no fail reason and is not disabled.
			copy = new SVAInfo(this.assertTM, this.refInfo.simTime, this.evaluatorStack);
		}
		// Pushing from bottom to top rebuilds the same stack order. The SVAStateInfo objects, and
		// so their info maps, are shared, so addInfo on one copy is visible in the other.
		for (final Iterator<SVAStateInfo> it = this.runtimeInfoStack.descendingIterator(); it.hasNext();) {
			SVAStateInfo stateInfo = it.next();
			copy.runtimeInfoStack.push(stateInfo);
		}
		return copy;
	}

	/**
	 * Create a copy of the current object sharing its reference information.
	 *
	 * @return return the result of the copy.
	 */
	public SVAInfo copy() {
		return copy(true);
	}

	/**
	 * Notify the enclosing evaluation contexts, from the most recent one, of a result until one of them accepts it.
	 *
	 * @param tid
	 *            the thread for which notification is done.
	 * @param result
	 *            the result to be stored.
	 */
	public void notify(int tid, ContextResult result) {
		if (runtimeInfoStack == null || runtimeInfoStack.isEmpty()) {
			throw new IllegalStateException();
		}
		// Walks from the innermost state outward. Entries without a CONTEXT are skipped, and the
		// first context whose notifyResult returns true consumes the result.
		final Iterator<SVAStateInfo> it = runtimeInfoStack.iterator();
		while (it.hasNext()) {
			SVAStateInfo stateInfo = it.next();
			AbstractSVAEvaluationContext context = (AbstractSVAEvaluationContext) stateInfo.info.get(SVAInfoKind.CONTEXT);
			if (context == null) {
				continue;
			}
			switch (context.kind) {
				case DELAY_RANGE:
					DelayRangeSVAEvaluationContext rangeContext = (DelayRangeSVAEvaluationContext) context;
					if (rangeContext.notifyResult(tid, result)) {
						return;
					}
					break;
				case NOT:
					NotSVAEvaluationContext notContext = (NotSVAEvaluationContext) context;
					if (notContext.notifyResult(tid, result)) {
						return;
					}
					break;
				case AND:
				case OR:
					BinarySVAEvaluationContext binaryContext = (BinarySVAEvaluationContext) context;
					if (binaryContext.notifyResult(tid, result)) {
						return;
					}
					break;
				case ABBREV_RANGE:
					AbbrevRangeSVAEvaluationContext abbrevContext = (AbbrevRangeSVAEvaluationContext) context;
					if (abbrevContext.notifyResult(tid, result)) {
						return;
					}
					break;
				case ABBREV:
				case DELAY:
				default:
					// ABBREV and DELAY contexts cannot take a result, so meeting one, or any
					// unknown kind, aborts evaluation instead of passing the result further out.
					throw new UnsupportedOperationException(
							"Fail to evaluate concurrent assertion '" + assertTM.assertElement.getName()
									+ "' in context '" + assertTM.getStatementEvaluator() + "'. "
									+ "Unsupported operator '" + context.kind + "'.");

			}
		}
		// Reached when no context accepted the result, including when no entry holds a CONTEXT.
		throw new UnsupportedOperationException(
				"Fail to evaluate concurrent assertion '" + assertTM.assertElement.getName() + "' in context '"
						+ assertTM.getStatementEvaluator() + "'. "
						+ "Unknown sequence result evaluation.");
	}

	/**
	 * Notify state traversals that new cursor has been created in a not context.
	 *
	 * @param tid
	 *            The thread id on which the cursor has been created.
	 */
	public void notifyNotContextForNewCursor(int tid) {
		if (runtimeInfoStack == null || runtimeInfoStack.isEmpty()) {
			throw new IllegalStateException();
		}
		// Only the innermost CONTEXT is considered. The thread id is recorded only if that context
		// is NOT; any other kind ends the search without recording it.
		final Iterator<SVAStateInfo> it = runtimeInfoStack.iterator();
		while (it.hasNext()) {
			SVAStateInfo stateInfo = it.next();
			AbstractSVAEvaluationContext context = (AbstractSVAEvaluationContext) stateInfo.info.get(SVAInfoKind.CONTEXT);
			if (context == null) {
				continue;
			}
			switch (context.kind) {
				case NOT:
					NotSVAEvaluationContext notContext = (NotSVAEvaluationContext) context;
					notContext.threadIds.add(tid);
					return;
				default:
					return;
			}
		}
		// Thrown when no entry on the stack carries a CONTEXT.
		throw new UnsupportedOperationException(
				"Fail to evaluate concurrent assertion '" + assertTM.assertElement.getName() + "' in context '"
						+ assertTM.getStatementEvaluator() + "'. "
						+ "Unknown sequence not enclosed evaluation.");
	}

	/**
	 * @return true if this information has been disabled
	 */
	public boolean isDisabled() {
		return refInfo.isDisabled;
	}

	/**
	 * Disable this object for future processing.
	 */
	public void setDisable() {
		// Marks the shared refInfo, so every copy made with copy(true) becomes disabled too.
		refInfo.isDisabled = true;
	}

	/**
	 * Push a new evaluator used for nested sequence evaluation.
	 *
	 * @param evaluator
	 *            the evaluator to push
	 */
	public void pushEvaluator(IHidEvaluator evaluator) {
		this.evaluatorStack.push(evaluator);
	}

	/**
	 * @return return the most recent evaluator or <code>null</code> if none is found
	 */
	public IHidEvaluator peekEvaluator() {
		return this.evaluatorStack.peek();
	}

	/**
	 * @return return and remove the most recent evaluator
	 */
	public IHidEvaluator popEvaluator() {
		// Throws NoSuchElementException when the stack is empty, unlike peekEvaluator, which
		// returns null.
		return this.evaluatorStack.pop();
	}

	/**
	 * @return return the statement evaluator stored on the stack (i.e. the 1st item stored form bottom to top)
	 */
	public IHidEvaluator getInitialEvaluator() {
		// The bottom of the stack is the first evaluator given to the constructor. This throws
		// NoSuchElementException if the stack is empty.
		return this.evaluatorStack.descendingIterator().next();
	}

	/**
	 * Kinds of information that can be stored during assertion runtime.
	 */
	public static enum SVAInfoKind {
		/**
		 * Each constant records the value type that callers of getInfo and removeInfo are expected
		 * to cast to.
		 */
		CONTEXT(AbstractSVAEvaluationContext.class),
		DELAY_RANGE(Integer.class),
		DELAY(Integer.class),
		BINARY(SVABinaryInfo.class),
		ABBREV_COUNT(Integer.class),
		ABBREV_FIRST(Boolean.class),
		;

		private final Class<?> type;

		private SVAInfoKind(Class<?> type) {
			this.type = type;
		}

	}

	/**
	 * Information kinds related to binary contexts
	 */
	public static enum SVABinaryInfo {
		LEFT,
		RIGHT
	}

	/**
	 * May be shared by several SVAInfo copies; see copy(boolean).
	 */
	private static final class RefInfo {
		private BigDecimal simTime;
		private IHidObject failReason;
		private boolean isDisabled;

		public RefInfo(BigDecimal simTime) {
			this.simTime = simTime;
		}

		public void setDisabled() {
			isDisabled = true;
		}
	}
}
