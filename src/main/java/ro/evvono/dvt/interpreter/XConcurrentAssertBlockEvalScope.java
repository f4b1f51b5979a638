/*
 * Steps through an assertion's transition machine (AssertTM) as a frame block scope, driven by an
 * AssertTMCursor. setCursor must be called before getNextStatement, since every step dereferences
 * the cursor. Each step advances the cursor to its next state and stamps the start sim time on the
 * first suitable atom. It then yields that state's HID object, or whatever an execute state
 * returns. executeStatement evaluates the object with the cursor's evaluator and the eval-assert
 * flag on. On a false result it moves the cursor through the current transition's fail state.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigDecimal;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.assertion.AssertStateKind;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.assertion.AssertTMCursor;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateExecute;
import ro.evvono.dvt.model.reflection.assertion.AssertTMTransition;
import ro.evvono.dvt.model.reflection.assertion.IAssertTMState;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;

public class XConcurrentAssertBlockEvalScope extends XFrameBlockEvalScope {

	private final HidEvalCenter.ConcurrentAssertStatement statement;
	private final AssertTM assertTM;

	/**
	 * Set after construction through setCursor; it is used by every step and by fail handling.
	 */
	private AssertTMCursor cursor;

	public XConcurrentAssertBlockEvalScope(IHidEvaluator designScope, BitVectorContext bvContext, IHidEvaluationGuardian guardian,
			HidEvalCenter.ConcurrentAssertStatement statement, ParserPath parserPath, boolean isInitVariablesFrame) {
		super(null, designScope, bvContext, guardian, statement, parserPath, null, isInitVariablesFrame);
		this.statement = statement;
		assertTM = statement.getAssertTM();
	}

	/**
	 * Disabling either this scope or the cursor's runtime info drops the cursor from the machine
	 * and terminates its thread locally. Returning null ends this scope's run.
	 */
	@Override
	protected IHidObject getNextStatement() {

		if (isDisabled) {
			assertTM.removeCursorNoChildren(cursor);
			cursor.xThread.localTerminate(true);
			return null;
		}

		if (cursor.runtimeInfo.isDisabled()) {
			assertTM.removeCursorNoChildren(cursor);
			cursor.xThread.localTerminate(true);
			return null;
		}

		nextStatement = getNextStatementInternal();
		return nextStatement;
	}

	private IHidObject getNextStatementInternal() {

		// A machine with no states or no transitions yields nothing to run.
		if (assertTM.states.isEmpty() || assertTM.transitionTable.isEmpty()) {
			return null;
		}

		// The MAX_VALUE pc acts as an end marker. It is checked before the increment, so the
		// increment cannot overflow.
		if (pc == Integer.MAX_VALUE) {
			return null;
		}

		pc++;

		/* Move cursor on child state and get current state to be executed */
		IAssertTMState currentState = cursor.forward().getCurrentState();

		/* Set sim time if this is the first element in the cursor */
		if (cursor.runtimeInfo.getSimTime() == null ||
				cursor.runtimeInfo.getSimTime() == BigDecimal.ZERO) {
			// Only atom states that are not event or wait controls stamp the time. A leading event
			// or wait therefore leaves the time unset until the first atom after it.
			if (currentState.getKind() == AssertStateKind.ATOM &&
					!(currentState.getHidObject() instanceof HidOperator &&
							((((HidOperator)currentState.getHidObject()).isVlogEventControl())
									|| ((HidOperator)currentState.getHidObject()).isWaitEventControl()))) {
				cursor.runtimeInfo.setSimTime(guardian.getFactory().getCurrentSimTime());
			}
		}

		// Execute states compute the object to run from the cursor, instead of exposing a fixed
		// HID object.
		if (currentState instanceof AssertTMStateExecute) {
			AssertTMStateExecute executeState = (AssertTMStateExecute) currentState;
			IHidObject ret = executeState.execute(cursor);
			return ret;
		}

		return currentState.getHidObject();
	}

	@Override
	protected ELParamValueScope executeStatement(IHidObject nextStatement) {

		// The implicit one skips evaluation and counts as an implicit result.
		if (nextStatement == IXSampledValueFactory.IMPLICIT_ONE) {
			return ELParamValueScope.IMPLICIT_RESULT;
		}

		// The previous eval-assert flag is saved here and restored in the finally block, so nested
		// evaluation sees its own setting again.
		boolean prevEvalAssert = guardian.setEvalAssert(true);
		try {
			// The disable-iff expression is re-evaluated before every statement, so a change in it
			// can take effect at the next step.
			assertTM.evaluateDisableIffExpression(evaluator);

			ELParamValueScope result = internalExecuteStatement(nextStatement);

			// An unsuccessful evaluation is turned into an exception instead of being treated as
			// false.
			if (ELUtils.isUnsuccessfulEval(result)) {
				throw new UnknownHidObjectEvaluationException(nextStatement);
			}

			IELParamValue value = result.value;

			// A wait statement that is still pending yields the implicit result. It is passed back
			// as is, with no truth check, so waiting never counts as failure.
			if (value == IELParamValue.IMPLICIT_RESULT && (nextStatement instanceof HidOperator
					&& ((HidOperator)nextStatement).isWaitStatement())) {
				return (result);
			}

			boolean isFalse = ELUtils.isFalse(XUtils.getValue(result));

			if (isFalse) {
				// The fail state comes from the transition leaving the current state. A missing
				// transition is an error, while a missing fail state falls back to the machine's
				// global failure state.
				IAssertTMState currentState = cursor.getCurrentState();
				AssertTMTransition transition = assertTM.transitionTable.get(currentState);
				if (transition == null) {
					throw new IllegalStateException("No transition found from '" +
							HidUtils.toNiceString(currentState.getHidObject()) + "'");
				}

				IAssertTMState failState = transition.getFailState();
				if (failState == null) {
					guardian.logError("No fail state associated to operator '"
							+ HidUtils.toNiceString(currentState.getHidObject()) + "'. Fallback to global fail state");

					failState = assertTM.getFailure();
				}

				// The fail reason is recorded before the fail state executes, so that state can
				// read it from the runtime info. The cast assumes every fail state is an execute
				// state.
				cursor.runtimeInfo.setFailReason(nextStatement);
				((AssertTMStateExecute)failState).execute(cursor);
			}

			return result;

		} finally {
			guardian.setEvalAssert(prevEvalAssert);
		}
	}

	private ELParamValueScope internalExecuteStatement(IHidObject nextStatement) {

		// The start and end callbacks are always paired through finally, even on cancellation or
		// an evaluation exception.
		XThread xThread = guardian.getActiveThread();

		try {
			guardian.checkBuildCanceled();
			guardian.callbackStartStatement(xThread, nextStatement);

			lineNumber = guardian.getLineNumber();

			// While a hot swap is pending, the statement is not evaluated and reports an implicit
			// result.
			if (guardian.isHotSwapPending()) {
				return ELParamValueScope.IMPLICIT_RESULT;
			}

			// Use the cursor's evaluator
			IHidEvaluator evaluator = cursor.getEvaluator();
			// This local evaluator hides the inherited one, so expressions resolve in the cursor's
			// context. The guardian is passed as a copy.
			return ELUtils.evaluate(nextStatement, evaluator, bvContext, guardian.copy());

		} finally {
			guardian.callbackEndStatement(xThread, nextStatement);
		}
	}

	public void setCursor(AssertTMCursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return statement.getNamedElement();
	}

	/**
	 * Returns -1 when the named element has no declaration.
	 */
	@Override
	public int getLineNumber() {
		IRfNamedElement namedElement = getNamedElement();
		IRfDefElement declaration = namedElement.getDeclaration();
		if (declaration == null) {
			return -1;
		}
		return declaration.getStartLine();
	}

	public AssertTM getAssertTM() {
		return assertTM;
	}
}
