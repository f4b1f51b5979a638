package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;

import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;

public interface IHidAccessArgs
{
	/**
	 * Shared marker that distinguishes "get()" from "get"; implementations must return this exact
	 * instance for empty parentheses.
	 */
	public static final ArrayListContainer<IHidOperator> EMPTY_PARENTHESES = ArrayListContainer.empty();

	public List<? extends IHidObject> getArgumentValues();

	/**
	 * have the difference between an access "this.get()" and an access "this.get ".
	 *
	 * in some cases the SystemVerilog language requires to have the full parentheses
	 */
	default boolean hasEmptyParentheses()
	{
		// Identity comparison, not equals: only the shared EMPTY_PARENTHESES instance counts, so a
		// separately built empty list reports no parentheses.
		if (getArgumentValues() == EMPTY_PARENTHESES)
		{
			return true;
		}

		return false;
	}

	default MethodCall getMethodCall()
	{
		// Uses the no-op guardian, so evaluation here performs no step counting, cancellation
		// checks or error reporting.
		return getMethodCall(IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
	}

	MethodCall getMethodCall(final IHidEvaluationGuardian hidEvaluationGuardian);

	List<MethodCall> getMethodCalls(IHidEvaluationGuardian hidEvaluationGuardian);

	IHidOperator getWithClause();
}
