/*
 * Event that evaluates one override operator with a copy of the guardian. When step-into-assign
 * was enabled at creation, start and end statement callbacks for the active thread bracket the
 * evaluation.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;

public class XSimUpdateEvent implements IXSimEvent {

	private HidOperator operator;

	private IHidEvaluationGuardian guardian;
	
	private boolean isStepIntoAssignEnable;

	public XSimUpdateEvent(XInstValueHolder.XEvalOverrideHidOperator operator, IHidEvaluationGuardian guardian) {
		super();
		this.operator = operator;
		this.guardian = guardian;
		// Read once here, so toggling the setting later does not affect an event already queued.
		isStepIntoAssignEnable = guardian.getFactory().isStepIntoAssignEnable();
	}

	@Override
	public void execute() {
		XThread xThread = guardian.getActiveThread();

		if (isStepIntoAssignEnable) {
			guardian.callbackStartStatement(xThread, operator);
		}
		
		ELUtils.evaluate(operator, null, null, guardian.copy());
		
		if (isStepIntoAssignEnable) {
			guardian.callbackEndStatement(xThread, operator);
		}
	}

	/**
	 * Identity follows the operator, so queuing the same operator again replaces the pending event
	 * in a region rather than adding a second.
	 */
	@Override
	public int hashCode() {
		return operator.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XSimUpdateEvent other = (XSimUpdateEvent) obj;
		return operator.equals(other.operator);
	}

}
