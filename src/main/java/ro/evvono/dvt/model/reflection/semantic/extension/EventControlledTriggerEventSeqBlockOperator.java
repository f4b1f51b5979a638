/*
 * Runs the statements of an event controlled trigger construct as one sequential block. evaluate
 * wraps the stored statements in a new XSeqBlockEvalScope owned by this operator, hands it to the
 * guardian through startEvalScope, then executes it on the guardian's active thread and returns
 * the resulting value scope. Language kind and usage index are delegated to the original operator,
 * so this operator reports them as that operator would.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.EventControlledTriggerEvent;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * The operator that executes the statements of the {@link EventControlledTriggerEvent} construct
 * as a sequential block.
 */
class EventControlledTriggerEventSeqBlockOperator extends HidOperator {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The actual construct that this operator represents.
	 */
	final EventControlledTriggerEvent triggerEvent;

	
	/**
	 * The statements executed in the sequential block.
	 */
	private final ArrayListContainer statements;
	
	
	/**
	 * The original operator.
	 */
	private final HidOperator original;

	
	EventControlledTriggerEventSeqBlockOperator(EventControlledTriggerEvent eventControlledTrigger,
			int virtualOffset, OperatorKind kind, String name, int beginCoordLine, int beginCoordOffset, 
			int endCoordLine, int endCoordOffset, long usageIndex, ArrayListContainer childLHSide, 
			HidOperator triggerEventControlAndAssign) {
		super(virtualOffset, kind, name, beginCoordLine, beginCoordOffset, endCoordLine, 
				endCoordOffset, usageIndex);
		this.triggerEvent = eventControlledTrigger;
		// The constructor's childLHSide list becomes the statements of the block.
		this.statements = childLHSide;
		this.original = triggerEventControlAndAssign;
	}
	
	
	@Override
	public ELParamValueScope evaluate(IHidEvaluator eval, BitVectorContext bvContext,
			IHidEvaluationGuardian guardian) {
		final XEvalScope eventControlledTriggerScope = new XSeqBlockEvalScope(this, eval,
				bvContext, guardian, statements);
		// Starting the scope comes first; execute follows on the thread the guardian currently
		// reports as active.
		guardian.startEvalScope(eventControlledTriggerScope);
		ELParamValueScope value = eventControlledTriggerScope.execute(guardian.getActiveThread());
		return value;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return this.original.getLanguageKind();
	}
	@Override
	public int getVirtualOffset() {
		// Taken from the trigger construct's occurrence, so the virtualOffset handed to the
		// constructor is not what is reported here.
		return this.triggerEvent.occurrence.getVirtualOffset();
	}
	@Override
	public int getUsageIndex() {
		return this.original.getUsageIndex();
	}
	
}
