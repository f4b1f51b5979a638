/*
 * Static helpers for evaluating sampled values in assertion contexts. One extracts a
 * named-association argument from a call's argument list. Another tells whether a scope sits in a
 * property sequence or an assert/expect element. A third finds the event control of the nearest
 * enclosing always block. The last two evaluate an expression's sampled value. Each of these sets
 * an evaluation flag on the guardian and restores the previous setting in a finally block, so
 * nested evaluations keep the caller's mode.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

public interface XSampleValueUtils {

	static IHidObject getArgument(List<? extends IHidObject> argumentValues, int index) {
		// Out-of-range lookups give null instead of throwing. For example, index 2 on a
		// two-element list returns null here.
		if (argumentValues == null || argumentValues.isEmpty() || argumentValues.size() <= index)
			return null;

		IHidObject candidate = argumentValues.get(index);
		// Only an argument given as an association operator yields a value: its first right-hand
		// value, unless that value is implicit. A plain positional argument also gives null.
		if (candidate instanceof IHidOperator operator && operator.isAssociation()) {
			IHidObject argument = operator.getFirstRHValue();
			return HidUtils.isHidImplicit(argument) ? null : argument;
		}

		return null;
	}

	static boolean isAssertScope(IRfNamedElement scope) {
		if (scope == null)
			return false;
		// Only the scope itself and its direct enclosing scope are checked; deeper nesting is not
		// searched.
		IRfScopeElement enclosingScope = scope.getEnclosingScope();
		if (scope instanceof IRfPropertySequence || scope instanceof IRfAssertExpectElement
				|| enclosingScope instanceof IRfPropertySequence || enclosingScope instanceof IRfAssertExpectElement)
			return true;
		return false;
	}

	static IHidObject getEnclosingClockingEvent(IRfNamedElement scope) {
		if (scope == null)
			return null;

		IRfSingleLangProject rfProject = scope.getRfProject();
		AtomicReference<IHidObject> clockingEvent = new AtomicReference<>();
		// Walks outward through enclosing scopes, casting each one to a named element. The loop
		// stops at the first always block found. If that block has no event control, the result
		// stays null even when an outer block has one.
		for (IRfNamedElement relevantScope = scope; relevantScope != null; relevantScope = (IRfNamedElement) relevantScope.getEnclosingScope())
			if (relevantScope instanceof IRfActionBlockElement actionBlock && actionBlock.isAlways()) {
				actionBlock.visitHidObject(
						rfProject,
						new HidOperatorVisitor(null, true) {
							@Override
							public boolean visit(HidOperator operator) {
								if (operator.isVlogEventControl()) {
									clockingEvent.set(operator);
									return false;
								}
								return true;
							}
						});
				break;
			}
		return clockingEvent.get();
	}

	static IELParamValue $sampledDefaultValue(IHidObject expression, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		// The previous flag is saved so the finally block can restore it even when evaluation
		// throws.
		var prevDefaultValueSampling = guardian.setDefaultValueSampling(true);

		try {
			ELParamValueScope exprValueScope = ELUtils.evaluate(expression, evaluator, null, guardian);
			if (ELUtils.isUnsuccessfulEval(exprValueScope)) {
				guardian.logError("Fail to determine default sampled value of '" + expression + "' in context '" + evaluator + "'");
				return IELParamValue.UNDEFINED_VALUE;
			}
			return XUtils.getValue(exprValueScope);
		} finally {
			guardian.setDefaultValueSampling(prevDefaultValueSampling);
		}
	}

	static IELParamValue $sampled(IHidObject expr, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		XValueHolderFactory factory = guardian.getFactory();
		// At or before simulation time zero the default value is sampled instead. For example,
		// time 0 has signum 0 and takes the default path, while time 5 has signum 1 and evaluates
		// the current value.
		if (factory.getCurrentSimTime().signum() <= 0)
			return $sampledDefaultValue(expr, evaluator, guardian);

		var prevEvalAssert = guardian.setEvalAssert(true);

		try {
			// Evaluated with a no-context bit vector context, unlike the default-value path, which
			// passes null.
			ELParamValueScope value = ELUtils.evaluate(expr, evaluator, BitVectorContext.of(BitVectorContext.NO_CONTEXT, null), guardian);
			if (ELUtils.isUnsuccessfulEval(value)) {
				guardian.logError("Fail to determine sampled value of '" + expr + "' in context '" + evaluator + "'");
				return IELParamValue.UNDEFINED_VALUE;
			}
			return XUtils.getValue(value);
		} finally {
			// Restores the caller's assert-evaluation flag on both the return and the exception
			// paths.
			guardian.setEvalAssert(prevEvalAssert);
		}
	}
}
