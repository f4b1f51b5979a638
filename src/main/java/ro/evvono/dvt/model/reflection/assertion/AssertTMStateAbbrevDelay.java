/*
 * Builds and runs the states for one sequence repetition operator of an assertion, such as [*
 * l:r], [-> l:r] or [= l:r]. computeAbbrevDetails reads the operator text and evaluates its bounds
 * into an AbbrevDetails. The state constructor stores those bounds with the clocking event. At run
 * time, execute picks a prev, start or end step from the state's qualifiers. Start and end share a
 * per-cursor ABBREV_COUNT entry in the cursor's runtimeInfo: start increments it, and end compares
 * it with the lower bound.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;

public class AssertTMStateAbbrevDelay extends AssertTMStateExecute {

	/**
	* This enum defines the kind of abbrev operator:
	* <li> CONSECUTIVE   : for [* l: r ]
	* <li> GOTO          : for [-> l: r ]
	* <li> NONCONSECUTIVE: for [= l: r ]
	*/
	public static enum AssertAbbrevKind {
		CONSECUTIVE("Consecutive"), GOTO("Goto"), NONCONSECUTIVE("Nonconsecutive");

		private final String text;

		AssertAbbrevKind(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	/**
	* Details for the abbrev operator
	*/
	public static class AbbrevDetails {
		/**
		 * Sentinel for a right bound with no upper limit; it is used for the "$" and empty-bracket
		 * forms.
		 */
		public final static int UNLIMITED = -1;
		/**
		 * Sentinel for a right bound that was never written, as in [*3], where only one count is
		 * given.
		 */
		public final static int EMPTY = -2;
		public final int left; // the left limit of the range
		public final int right; // the right limit of the range
		public final AssertAbbrevKind kind;
		public final IHidOperatorConstants.OperatorKind operatorKind; // depending on the right value (-2) we can have a UnaryOperator or a BinaryOperator

		public AbbrevDetails(int left, int right, AssertAbbrevKind kind) {
			this.left = left;
			this.right = right;
			this.kind = kind;
			// Only a right bound equal to EMPTY gives a unary operator kind; any other value,
			// UNLIMITED included, gives a binary one.
			this.operatorKind = (right == -1 || right != EMPTY) ? IHidOperatorConstants.OperatorKind.BINARY_OPERATOR : IHidOperatorConstants.OperatorKind.UNARY_OPERATOR;
		}
	}
	
	/**
	 * An abbrev tuple corresponds to a particular abbrev operator
	 * having multiple states.
	 */
	public static class AbbrevTuple {
		public final AssertTMStateAbbrevDelay prevState;
		public final AssertTMStateAbbrevDelay startState;
		public final AssertTMStateAbbrevDelay endState;
		
		public AbbrevTuple(
			AssertTMStateAbbrevDelay prevState, 
			AssertTMStateAbbrevDelay startState, 
			AssertTMStateAbbrevDelay endState ){
			this.prevState = prevState;
			this.startState = startState;
			this.endState = endState;
		}
	}

	public final AbbrevDetails abbrevDetails;
	protected final IHidOperator clockingEvent;

	/**
	 * Not final because the tuple linking the prev, start and end states can only be built after
	 * all three exist; it is assigned later through setAbbrevTuple.
	 */
	protected AbbrevTuple abbrevTuple;

	/**
	 * Classifies by substring search, so checks run in the order shown: "*" or "+" gives
	 * CONSECUTIVE before "->" or "=" is looked for. A null text throws IllegalStateException, and
	 * text matching none of these throws UnsupportedOperationException.
	 */
	public static final AssertAbbrevKind getAbbreKind(final String operatorText) {
		if (operatorText == null) {
			throw new IllegalStateException("Null operator text when creating abbrev state");
		}
		if (operatorText.indexOf("*") >= 0) {
			return AssertAbbrevKind.CONSECUTIVE;
		}

		if (operatorText.indexOf("+") >= 0) {
			return AssertAbbrevKind.CONSECUTIVE;
		}

		if (operatorText.indexOf("->") >= 0) {
			return AssertAbbrevKind.GOTO;
		}

		if (operatorText.indexOf("=") >= 0) {
			return AssertAbbrevKind.NONCONSECUTIVE;
		}

		throw new UnsupportedOperationException("Unknown operator text '" + operatorText + "' when creating abbrev state");
	}

	public static final AbbrevDetails computeAbbrevDetails(IHidOperator abbrevOperator, IHidEvaluator evaluator) {
		AssertAbbrevKind abbrevKind = getAbbreKind(abbrevOperator.getOperatorText());
		IHidObject abbrevLHSide = abbrevOperator.getLHValue();
		IHidImplicit abbrevLHImplicit;
		// An implicit left side with a null or empty name means nothing was written inside the
		// brackets.
		if (abbrevLHSide instanceof IHidImplicit && ((abbrevLHImplicit = (IHidImplicit)abbrevLHSide) == abbrevLHSide)) {
			String text = abbrevLHImplicit.getName();
			if (text == null || text.isEmpty()) {
				// Bare brackets give an open range: "[*]" yields left 0 and right UNLIMITED, while
				// any other operator text, such as "[+]", yields left 1.
				return new AbbrevDetails(abbrevOperator.getOperatorText().contains("*") ? 0 : 1, -1, abbrevKind);
			}
		}
		IHidEvaluationGuardian guardian = evaluator.getCachedSimGuardian(false);
		// A single identifier, implicit or access expression is evaluated as one count, so [*3]
		// yields left 3 with an EMPTY right bound.
		if (abbrevLHSide instanceof IHidImplicit ||
			abbrevLHSide instanceof IHid ||
			abbrevLHSide instanceof IHidAccessArgs) {

			ELParamValueScope valueScope = ELUtils.evaluate(abbrevLHSide, evaluator, null, guardian);
			if (ELUtils.isUnsuccessfulEval(valueScope)) {
				throw new UnknownHidObjectEvaluationException(
					abbrevLHSide,
					"Fail to evaluate '" + abbrevLHSide + "' in scope '" + evaluator + "' while " +
							"computing " + abbrevKind.getText() + " in sequence repetition + '"
							+ abbrevOperator + "'.");
			}
			// intValue truncates the evaluated number; a failed evaluation has already thrown
			// above, so the value is present here.
			int lhValue = valueScope.value.intValue();
			return new AbbrevDetails(lhValue, AbbrevDetails.EMPTY, abbrevKind);
		}

		// A nested operator carries the range "l:r": its left value becomes the lower bound and
		// its first right value becomes the upper bound.
		if (abbrevLHSide instanceof IHidOperator) {
			IHidObject abbrevLHOperator = ((IHidOperator)abbrevLHSide).getLHValue();
			ELParamValueScope lhValueScope = ELUtils.evaluate(abbrevLHOperator, evaluator, null, guardian);
			if (ELUtils.isUnsuccessfulEval(lhValueScope)) {
				throw new UnknownHidObjectEvaluationException(
					abbrevLHOperator,
					"Fail to evaluate '" + abbrevLHOperator + "' in scope '" + evaluator + "' while " +
							"computing " + abbrevKind.getText() + " in sequence repetition + '"
							+ abbrevOperator + "'.");
			}
			int lhValue = lhValueScope.value.intValue();

			IHidObject abbrevRHOperator = ((IHidOperator)abbrevLHSide).getFirstRHValue();
			IHidImplicit abbrevRHImplicit;
			if (abbrevRHOperator instanceof IHidImplicit && ((abbrevRHImplicit = (IHidImplicit)abbrevRHOperator) == abbrevRHOperator)) {
				String text = abbrevRHImplicit.getName();
				// A right side of "$", or an unnamed implicit, leaves the range open; for example,
				// "2:$" yields left 2 and right UNLIMITED without evaluating the right side.
				if (text == null || text.isEmpty() || "$".equals(text)) {
					return new AbbrevDetails(lhValue, -1, abbrevKind);
				}
			}
			ELParamValueScope rhValueScope = ELUtils.evaluate(abbrevRHOperator, evaluator, null, guardian);
			if (ELUtils.isUnsuccessfulEval(rhValueScope)) {
				throw new UnknownHidObjectEvaluationException(
					abbrevLHOperator,
					"Fail to evaluate '" + abbrevRHOperator + "' in scope '" + evaluator + "' while " +
							"computing " + abbrevKind.getText() + " in sequence repetition + '"
							+ abbrevOperator + "'.");
			}
			int rhValue = rhValueScope.value.intValue();
			return new AbbrevDetails(lhValue, rhValue, abbrevKind);
		}
		// Any other left-side shape cannot be turned into bounds and ends the computation with an
		// exception.
		throw new UnknownHidObjectEvaluationException(
				abbrevOperator,
				"Fail to evaluate '" + abbrevOperator + "' in scope '" + evaluator + "' while " +
						"computing " + abbrevKind.getText() + " in sequence repetition."
		);
	}

	protected AssertTMStateAbbrevDelay(AssertStateKind kind, IHidOperator operator, IHidEvaluator evaluator, AbbrevDetails abbrevDetails, IHidOperator lastClockingEvent, AssertTM assertTM) {
		super(kind, operator, assertTM);
		this.abbrevDetails = abbrevDetails;
		this.clockingEvent = lastClockingEvent;
	}

	@Override
	public final IHidObject execute(AssertTMCursor cursor) {
		// Qualifiers are tested in the order prev, start, end, so a state carrying several of them
		// acts only as the first one found.
		if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_PREV)){
			return prevAbbrev(cursor);
		}else if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_START)){
			return startAbbrev(cursor);
		}else if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_END)){
			return endAbbrev(cursor);
		}
		// A state with none of the three abbrev qualifiers cannot be executed.
		throw new UnknownHidObjectEvaluationException(getHidObject());
	}
	
	protected IHidObject prevAbbrev(AssertTMCursor cursor){
		// This is just a fallback solution
		return IXSampledValueFactory.IMPLICIT_ONE;
	}

	protected IHidObject startAbbrev(AssertTMCursor cursor) {
		// A missing counter counts as 0, so the first start step stores 1 and each later one adds
		// 1.
		Integer abbrevCount = (Integer) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
		if (abbrevCount == null) {
			abbrevCount = Integer.valueOf(0);
		}
		abbrevCount = abbrevCount + 1;
		cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT, abbrevCount);
		return IXSampledValueFactory.IMPLICIT_ONE;
	}

	protected IHidObject endAbbrev(AssertTMCursor cursor) {
		Integer abbrevCount = (Integer)cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
		// The start step must have run first on this cursor; unboxing a missing count throws
		// NullPointerException. With left 3, counts 1 and 2 return the clocking event, and count 3
		// returns IMPLICIT_ONE.
		if (abbrevCount  >= this.abbrevDetails.left) {
			return IXSampledValueFactory.IMPLICIT_ONE;
		} else {
			return clockingEvent;
		}
	}
	
	/**
	 * Assigns the tuple this state belongs to.
	 */
	public void setAbbrevTuple(AbbrevTuple abbrevTuple){
		this.abbrevTuple = abbrevTuple;
	}
}
