package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.assertion.AbstractSVAEvaluationContext;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Event control scope that completes as soon as its SVA evaluation context succeeds.
 * <br/> 
 * Otherwise it acts as a normal event control.
 */
public class XEventControlCycleDelayRangeEvalScope extends XEventControlEvalScope {

	private final AbstractSVAEvaluationContext svaContext;

	public XEventControlCycleDelayRangeEvalScope(HidOperator parentOperator, IHidEvaluator evaluator,
			BitVectorContext bvContext, AbstractSVAEvaluationContext context, IHidEvaluationGuardian guardian) {
		super(parentOperator, evaluator, bvContext, guardian);
		svaContext = context;
	}

	@Override
	public boolean evaluateNoThreadSwitch(XThread activeThread) {
		// A successful SVA context ends the wait at once, without reading the event values.
		if (svaContext.isSuccess()) {
			// Setting this makes getNextStatement return null, so execute ends the scope on its
			// next pass.
			isDone = true;
			return true;
		}
		return super.evaluateNoThreadSwitch(activeThread);
	}
	

}
