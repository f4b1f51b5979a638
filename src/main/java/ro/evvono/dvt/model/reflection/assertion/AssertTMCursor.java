/*
 * Walks one thread through an assertion's transition table. create either starts a fresh instance
 * at the head state, evaluating the leading clocking HIDs once, or resumes from the last state
 * recorded in a supplied SVAInfo, choosing the starting state by that state's kind. Each state
 * reached is pushed onto the shared SVAInfo, which also holds the evaluator stack that the
 * evaluator accessors read and change. A resumed cursor carries REEXECUTE_STATE, so its first
 * forward() returns without moving; later calls step past states qualified as ignored.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * This represents the iterator in the assertion state machine.
 */
public class AssertTMCursor {
	
	private final AssertTM assertTM;
	
	public final XThread xThread;
	
	/**
	 * Per-instance runtime data: the state history, the evaluator stack, the start time and
	 * per-kind info entries, shared by every cursor created from the same object.
	 */
	public final SVAInfo runtimeInfo;
	
	/**
	 * The state where the cursor is
	 */
	private IAssertTMState currentState;
	
	/**
	 * Value, scope and name of each leading clocking HID, filled only when create starts a new
	 * instance; a resumed cursor starts with an empty list unless setClockingValueScope_HidObject
	 * replaces it.
	 */
	private  List<ELParamValueScope> clockingValueScope_HidObjects;
	
	/**
	 * Bit set of AssertTMCursorOptions, changed only through setFlag and removeFlag.
	 */
	private int flags;
	
	/**
	 * A null runtimeInfo means a new SVA instance; otherwise the cursor resumes from that object's
	 * last state and shares it.
	 */
	public static  AssertTMCursor create(AssertTM assertTM, XThread xThread, SVAInfo runtimeInfo) {
		boolean isNewSVAInstance = runtimeInfo == null;
		
		if(runtimeInfo == null) {
			// The bottom evaluator is the thread definition's for always-block-scoped assertions
			// and the statement's evaluator otherwise; getEvaluator reads the top of this stack.
			Deque<IHidEvaluator> evaluatorStack = new ArrayDeque<>();
			evaluatorStack.push(
					assertTM.isAlwaysBlockScoped() ? 
							xThread.getXThreadDefinition().getHidEvaluator() :
								assertTM.getStatementEvaluator());
			
			// A start time is recorded only when the enclosing scope is not an action block;
			// otherwise it stays null, which AssertTMFinalState reports as time 0.
			runtimeInfo = new SVAInfo(assertTM, 
					!(assertTM.assertElement.getEnclosingScope() instanceof IRfActionBlockElement) ? xThread.getXThreadScheduler().getCurrSimTime() : null, 
					evaluatorStack);
		}
		
		
		AssertTMCursor cursor = new AssertTMCursor(assertTM, xThread, runtimeInfo);
		
		if(isNewSVAInstance) {
			/* Evaluate clocking HIDs at the start of a new SVA instance */
			Set<IHid> leadingClockingHids = assertTM.getLeadingClockingHids();
			for(IHid hid : leadingClockingHids) {
				// Clocking HIDs are evaluated before any state runs, with the evaluator pushed
				// above.
				ELParamValueScope expr = ELUtils.evaluate(hid, cursor.getEvaluator(), null, 
						xThread.getHidEvaluationGuardian());
				
				cursor.clockingValueScope_HidObjects.add(ELParamValueScope.of(
						XUtils.getValue(expr), 
						XUtils.getScope(expr), 
						hid.getName(), hid));
			}
			
			// The head state becomes the first history entry, and no REEXECUTE_STATE flag is set
			// on this path.
			cursor.currentState = assertTM.getHead();
			cursor.runtimeInfo.pushState(cursor.currentState);
			
			return cursor;
		}
		
		// When resuming, the last pushed state decides where the new cursor begins.
		IAssertTMState lastState = runtimeInfo.getLastState();
		
		AssertStateKind kind = lastState.getKind();
		switch(kind) {
		
		case SUCCESS:
		{
			/*
			 * Special case for sequential implication, in which a new cursor is spawned from the implication success state
			 */
			if(lastState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.IMPL_LH | AssertTMStateQualifier.AssertQualifierCache.FINAL_QUALIFIER) && ((AssertTMLHImplicationStateUtils.AssertTMLHImplicationStateSuccess)lastState).isNotEnclosed()) {
				// This applies only to a final left-hand implication success state that is not
				// enclosed; the cast expects such a state to be an
				// AssertTMLHImplicationStateSuccess.
				cursor.runtimeInfo.notifyNotContextForNewCursor(cursor.xThread.getId());
			}
			AssertTMTransition transition = assertTM.transitionTable.get(lastState);
			IAssertTMState nextState = transition.getNextState();
			cursor.currentState = nextState;
				
			break;
		}
		case DELAY_RANGE:
		{
			// A delay-range state must own an AssertTMDelayRangeTransition, and the new cursor
			// takes that transition's next state.
			AssertTMTransition transition = assertTM.transitionTable.get(lastState);
			AssertTMTransition transitionCopy = transition;
			AssertTMDelayRangeTransition delayRangeTransition;
			if(transitionCopy instanceof AssertTMDelayRangeTransition
					&& (delayRangeTransition = (AssertTMDelayRangeTransition)transitionCopy) 
							== (AssertTMDelayRangeTransition)transitionCopy) {
				cursor.currentState = delayRangeTransition.getNextState();
			} else {
				throw new IllegalStateException("Last state has not proper transition. Expected delay range transition, found " + transition);
			}
			
			break;
		}
		case ABBREV_RANGE:
		{
			// A new cursor may not be spawned from the start of an abbreviation range.
			if(lastState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_START)) {
				throw new IllegalStateException("Cannot spawn new cursor from start abbreviation state");
			}
			
			// ABBREV_END and ABBREV_PREV are checked independently: with both set, the ABBREV_PREV
			// choice runs last and wins, and with neither set, currentState stays null and the
			// check after the switch throws.
			if(lastState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_END)) {
				AssertTMTransition transition = assertTM.transitionTable.get(lastState);
				cursor.currentState = transition.getNextState();
			}
			if(lastState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_PREV)) {
				// removeInfo reads and clears the ABBREV_FIRST marker, so a later resume from the
				// same info does not jump again; only Boolean.TRUE counts, and a missing entry
				// means no jump.
				boolean isJumpAfterAbbrev = Boolean.TRUE.equals(runtimeInfo.removeInfo(SVAInfo.SVAInfoKind.ABBREV_FIRST)); 
				//When jumping after the abbreviation, continue from its end state
				AssertTMTransition transition = assertTM.transitionTable.get(isJumpAfterAbbrev ? ((AssertTMStateAbbrevRangeDelay)lastState).abbrevTuple.endState : lastState);
				cursor.currentState = transition.getNextState();
			}
			
			break;
		}
		case NOT:
		{
			// A NOT state needs an AssertTMOppositeTransition, and the new cursor starts on its
			// branch state, not on a next state.
			AssertTMTransition transition = assertTM.transitionTable.get(lastState);
			AssertTMTransition transitionCopy = transition;
			AssertTMOppositeTransition oppositeTransition;
			if(transitionCopy instanceof AssertTMOppositeTransition
					&& (oppositeTransition = (AssertTMOppositeTransition)transitionCopy) 
							== (AssertTMOppositeTransition)transitionCopy) {
				cursor.currentState = oppositeTransition.getBranchState();
			} else {
				throw new IllegalStateException("Last state has not proper transition. Expected not transition, found " + transition);
			}
				
			break;
		}
		case OR:
		case AND:
		case INTERSECT:
		{
			// The BINARY entry tells which operand this cursor follows: LEFT selects the left
			// state, and any other value selects the right state.
			SVAInfo.SVABinaryInfo binaryInfo = (SVAInfo.SVABinaryInfo) runtimeInfo.getInfo(SVAInfo.SVAInfoKind.BINARY);
			if(binaryInfo == null) {
				throw new IllegalStateException("Binary runtime information not found in enclosing cursor");
			}
			AssertTMTransition transition = assertTM.transitionTable.get(lastState);
			AssertTMTransition transitionCopy = transition;
			AssertTMBinaryTransition binaryTransition;
			if(transitionCopy instanceof AssertTMBinaryTransition
					&& (binaryTransition = (AssertTMBinaryTransition)transitionCopy) 
					== (AssertTMBinaryTransition)transitionCopy) {
				cursor.currentState = binaryInfo == SVAInfo.SVABinaryInfo.LEFT ? binaryTransition.getLeftState() : binaryTransition.getRightState();
			} else {
				throw new IllegalStateException("Last state has not proper transition. Expected binary transition, found " + transition);
			}
			break;
		}
		default:
		{
			// Every other kind continues at its transition's next state.
			AssertTMTransition transition = assertTM.transitionTable.get(lastState);
			IAssertTMState nextState = transition.getNextState();
			cursor.currentState = nextState;
		}
		
		
		}

		// A null starting state is rejected before anything is pushed.
		if(cursor.currentState == null) {
			throw new IllegalStateException("Cannot set starting state for '" + assertTM.getAssertElement() + "'");
		}
		
		// Because the state is pushed here, the first forward() call, which only clears
		// REEXECUTE_STATE, leaves the history ending on this state.
		cursor.runtimeInfo.pushState(cursor.currentState);
		// The next forward() call keeps the starting state
		cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
		
		return cursor;
	}
	
	/**
	 * Private, so cursors come only from create, which sets currentState and flags after
	 * construction.
	 */
	private AssertTMCursor(AssertTM assertTM, XThread xThread, SVAInfo runtimeInfo) {
		this.assertTM = assertTM;
		this.xThread = xThread;
		this.runtimeInfo = runtimeInfo;
		this.clockingValueScope_HidObjects = new ArrayList<>();
	}

	
	public IAssertTMState getCurrentState() {
		return currentState;
	}
	
	/**
	 * Perform a forward move on state machine, report to the caller the next state reached
	 */
	public AssertTMCursor forward() {
		// The first forward() after a resume consumes the flag and reports the starting state
		// unchanged, even if that state is qualified as ignored.
		if(hasFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE)) {
			removeFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
			return this;
		}
		// Steps at least once, then keeps stepping while the reached state is
		// IGNORE_QUALIFER-qualified; internalForward still pushes each skipped state.
		do {
			internalForward();
		} while (currentState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.IGNORE_QUALIFER));
		
		return this;
	}
	
	private AssertTMCursor internalForward() {
		// A state with no outgoing transition fails here, before the abbreviation check.
		AssertTMTransition nextTransition = assertTM.transitionTable.get(currentState);
		if(nextTransition == null) {
			throw new IllegalStateException("No next boolean expression for '" + currentState + "'");
		}
		// At an abbreviation end, ABBREV_COUNT is compared with the left bound: with left 3 and
		// count 1 the cursor jumps back to the tuple's start state to repeat, while count 3, or no
		// count recorded, moves on to the next state.
		if(currentState != null && currentState.getKind() == AssertStateKind.ABBREV
				&& currentState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_END)) {
			Integer abbrevCount = (Integer)runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
			if(abbrevCount != null && abbrevCount < ((AssertTMStateAbbrevDelay)currentState).abbrevDetails.left) {
				currentState = ((AssertTMStateAbbrevDelay)currentState).abbrevTuple.startState;
			} else {
				//The abbreviation was matched, we can move forward
				currentState = assertTM.transitionTable.get(currentState).getNextState();
			}
		} else {
			currentState = nextTransition.getNextState();
		}
		
		// Every step, including a jump back to an abbreviation start, is appended to the shared
		// history.
		runtimeInfo.pushState(currentState);
		
		return this;
	}
	
	public void setFlag(int option) {
		flags = AssertTM.AssertTMCursorOptions.set(flags, option);
	}
	
	public void removeFlag(int option) {
		flags = AssertTM.AssertTMCursorOptions.remove(flags, option);
	}
	
	public boolean hasFlag(int option) {
		return AssertTM.AssertTMCursorOptions.contains(flags, option);
	}
	
	/**
	 * Each spawned thread is terminated locally and its cursor removed from the assertion; a null
	 * or empty list does nothing.
	 */
	public void removeChildren() {
		LinkedList<XThread> spawnedThreads = xThread.getSpawnedThreads();
		if (spawnedThreads != null && !spawnedThreads.isEmpty()) {
			
			for(XThread xThread : spawnedThreads) {
				
				xThread.localTerminate(true);
				
				// Remove the cursors of the threads from assertTM
				assertTM.removeCursorByThreadId(xThread.getId());
			}
		}
	}
	
	@Override
	public String toString() {
		// Renders the cursor as C(threadId)->state for logs.
		return "C(" + xThread.getId() + ")->" + (currentState == null ? "<NO_STATE>" : currentState.toString());
		
	}
	
	/**
	 * Get all objects from different Clocking statements that are needed during the evaluation of an assertion
	 * 
	 * @return list of clocking value scopes
	 */
	public List<ELParamValueScope> getClockingValueScope_HidObjects() {
		// Returns the live list, so changes made by callers affect this cursor.
		return clockingValueScope_HidObjects;
	}
	
	/**
	 * Set the clocking objects associated to this cursor
	 * 
	 * @param clockingValueScope_HidObjects
	 */
	public void  setClockingValueScope_HidObject(List<ELParamValueScope> clockingValueScope_HidObjects) {
		// Replaces the list by reference, so the cursor then shares it with the caller.
		this.clockingValueScope_HidObjects = clockingValueScope_HidObjects;
	}
	
	/**
	 * All evaluator accessors go through the shared runtime info, so pushes and pops are seen by
	 * every cursor holding the same SVAInfo.
	 */
	public IHidEvaluator getEvaluator() {
		return runtimeInfo.peekEvaluator();
	}
	
	public IHidEvaluator popEvaluator() {
		return runtimeInfo.popEvaluator();
	}
	
	public void pushEvaluator(IHidEvaluator evaluator) {
		runtimeInfo.pushEvaluator(evaluator);
	}
	
	public IHidEvaluator getInitialEvaluator() {
		return runtimeInfo.getInitialEvaluator();
	}
}
