package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.EventControlledTriggerEvent;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * This operator triggers the event of {@link EventControlledTriggerEvent}.
 */
class EventControlledTriggerEventOperator extends HidOperator {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The actual construct that this operator represents.
	 */
	final EventControlledTriggerEvent triggerEvent;
	
	/**
	 * The scope of the event that will be triggered.
	 */
	private final ELParamValueScope scope;
	
	/**
	 * The Hierarchical Identifier of the triggered event.
	 */
	private final IHidObject triggerSide;
	
	
	/**
	 * The original operator.
	 */
	private final HidOperator original;

	
	EventControlledTriggerEventOperator(EventControlledTriggerEvent eventControlledTrigger,
			int virtualOffset, OperatorKind kind, String name, int beginCoordLine, int beginCoordOffset, 
			int endCoordLine, int endCoordOffset, long usageIndex, ELParamValueScope scope, 
			IHidObject childLHSide, HidOperator triggerEventControlAndAssign) {
		super(virtualOffset, kind, name, beginCoordLine, beginCoordOffset, endCoordLine, 
				endCoordOffset, usageIndex);
		this.triggerEvent = eventControlledTrigger;
		this.scope = scope;
		this.triggerSide = childLHSide;
		this.original = triggerEventControlAndAssign;
	}
	
	
	/**
	 * The order matters: the event holder is triggered first, then the event id is resolved, then
	 * the change is reported and the waiting threads are scheduled last.
	 */
	@Override
	public ELParamValueScope evaluate(IHidEvaluator eval, BitVectorContext bvContext,
			IHidEvaluationGuardian guardian) {
		((XValueHolder.XEventValueHolder) this.scope.value).trigger();
		
		//we are always triggering a named event
		Hid parentHid = XUtils.getParentHid(triggerSide);
		XValueHolderFactory valueFactory = guardian.getFactory();
		// Stays -1 only if neither branch sets it; both branches shown here always assign it.
		int eventId = -1;
		// When the trigger side is a hid, the stored scope already holds the event, so its
		// original value gives the id.
		if (HidUtils.isHid(triggerSide)) {
			IELParamValue original = XUtils.getOriginal(this.scope.value, true);
			eventId = valueFactory.getUniqueId(original, false);
		} else {
			//this is a first evaluation of the hid object of the triggered event
			//the scope is not the scope of the named event that it is triggered, 
			//is just the scope of the first element in the reference to the named event
			ELParamValueScope scope = ELUtils.evaluate(parentHid, eval, null, guardian);
			IELParamValue original = XUtils.getOriginal(scope.value, true);
			eventId = valueFactory.getUniqueId(original, false);
		}
		
		//send notification to executor for tracing purpose
		guardian.callbackValueChanged(eventId, this.triggerEvent, eval, parentHid, null, 
				ELParamValues.ParamValueNumber.of(VlogBitVector.ZERO),
				ELParamValues.ParamValueNumber.of(VlogBitVector.ONE));
		//enqueue all waiting threads for this event into the Active region
		valueFactory.scheduleWaitingThreads(eventId, XSimRegion.XRegionKind.Active);
		
		return ELParamValueScope.IMPLICIT_RESULT;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return this.original.getLanguageKind();
	}
	@Override
	public int getVirtualOffset() {
		return this.triggerEvent.occurrence.getVirtualOffset();
	}
	@Override
	public int getUsageIndex() {
		return this.original.getUsageIndex();
	}
	
}
