/*
 * Base for evaluation scopes controlled by a condition. It keeps the condition object given at
 * construction, plus a debugging-macro flag that starts false and is changed only through its
 * setter.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

public abstract class XConditionalEvalScope extends XEvalScope {

	/**
	 * Protected and not final, so subclasses may replace the condition after construction.
	 */
	protected IHidObject condition;
	private boolean debuggingMacroInCondition;

	protected XConditionalEvalScope(IRfNamedElement namedElement, IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext, IHidEvaluationGuardian guardian,
			IHidObject condition) {

		super(namedElement, parentOperator, evaluator, bvContext, guardian);

		this.condition = condition;
	}

	public IHidObject getCondition() {
		return condition;
	}

	public boolean isDebuggingMacroInCondition() {
		return debuggingMacroInCondition;
	}

	public void setDebuggingMacroInCondition(boolean debuggingMacroInCondition) {
		this.debuggingMacroInCondition = debuggingMacroInCondition;
	}
}
