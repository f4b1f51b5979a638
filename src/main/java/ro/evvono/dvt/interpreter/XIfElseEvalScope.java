package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Evaluation scope for executing the if-else statement.
 * This is responsible for
 * -evaluating the condition expression for finding which branch should be executed based on it
 * -returning the Hid object representing the statements of the selected branch, through one call
 * to {@link #getNextStatement()}.
 */
public class XIfElseEvalScope extends XConditionalEvalScope {

	/**
	 * The object representing the statements of the false condition branch.
	 */
	private IHidObject falseCondStatement;

	/**
	 * The object representing the statements of the true condition branch.
	 */
	private IHidObject trueCondStatement;

	/**
	 * Specify if a branch for condition has already been selected. This is used for
	 * {@link #getNextStatement()} after the statement from the selected branch was returned
	 * through a previous call, to return null.
	 */
	private boolean hasSelectedCondStatement;

	/**
	 * Set to true if, after evaluating the condition for the control flow node, both branches
	 * are explored, first the true and then the false one.
	 */
	private boolean forceSelectFalseCondStatement;

	/**
	 * Creates the if-else eval scope.
	 * @param namedElement The named element representing the memory scope of this class instance.
	 * @param parentOperator The parent of this hid object.
	 * @param evaluator The evaluator of this scope.
	 * @param bvContext The bit vector context used in this scope.
	 * @param guardian The guardian of this operator.
	 * @param condition The condition expression.
	 * @param trueCondStatement The object representing the statements of the true condition branch.
	 * @param falseCondStatement The object representing the statements of the false condition branch.
	 */
	public XIfElseEvalScope(
			IRfNamedElement namedElement,
			IHidOperator parentOperator, IHidEvaluator evaluator,
			BitVectorContext bvContext, IHidEvaluationGuardian guardian, IHidObject condition,
			IHidObject trueCondStatement, IHidObject falseCondStatement) {
		super(namedElement, parentOperator, evaluator, bvContext, guardian, condition);
		this.falseCondStatement = falseCondStatement;
		this.trueCondStatement = trueCondStatement;
	}

	@Override
	protected IHidObject getNextStatement() {
		if (isDisabled) {
			return null;
		}

		// Each scope yields at most one branch, except in linter mode when both are forced; later
		// calls return null to end the scope.
		if (hasSelectedCondStatement) {
			return null;
		}

		if (guardian.isLinterStaticAnalysisMode()) {
			// first the if branch is returned, then, the else branch is returned.
			if (forceSelectFalseCondStatement) {
				hasSelectedCondStatement = true;
				return falseCondStatement;
			}

			// The condition is evaluated with a copy of the guardian, so the guardian's own state
			// is left unchanged by this evaluation.
			DVTNumber result = ELUtils
					.evaluateCondition(condition, evaluator, bvContext, guardian.copy()).getDVTNumber();
			// If forceSelectFalseCondStatement becomes true, both branches will be visited/explored,
			// first the true and then the false.
			forceSelectFalseCondStatement =
					guardian.guardControlFlowConditionTested(namedElement, condition, evaluator, result, -1);
			// When both branches are to be explored, the selection stays open so that a second
			// call returns the false branch; otherwise this is the only statement handed out.
			hasSelectedCondStatement = !forceSelectFalseCondStatement;

			// When both branches are forced, the true branch always goes first; otherwise the
			// false branch is taken for any result other than exactly BIT_ONE, which includes X
			// and Z values.
			return (!forceSelectFalseCondStatement && (result != VlogBitVector.BIT_ONE))
					? falseCondStatement : trueCondStatement;

		} else {
			hasSelectedCondStatement = true;

			// Select the if branch only if the if condition is 1. Otherwise select the else branch.
			return (HidEvalCenter.testCondition(condition, evaluator, bvContext, guardian.copy()))
					? trueCondStatement : falseCondStatement;
		}
	}

	@Override
	protected boolean isLoopEvalScope() {
		return false;
	}

	/**
	 * The fields are replaced but hasSelectedCondStatement and forceSelectFalseCondStatement keep
	 * their values, so a scope that has already selected a branch still returns null afterwards.
	 */
	public void hotSwap(IHidObject condition, IHidObject trueCondStatement, IHidObject falseCondStatement) {
		this.condition = condition;
		this.trueCondStatement = trueCondStatement;
		this.falseCondStatement = falseCondStatement;
	}

}
