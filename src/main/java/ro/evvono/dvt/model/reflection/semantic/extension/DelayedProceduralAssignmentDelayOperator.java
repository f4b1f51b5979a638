/*
 * Suspends the running thread for the delay of a delayed procedural assignment, already converted
 * to simulation time units by the caller. evaluate does nothing but pass that delay to the
 * guardian; it performs no assignment itself. The reporting getters make this operator look like
 * the original delay-control-and-assign operator: its language kind and usage index are copied
 * from it.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.DelayedProceduralAssignment;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * This operator is used to delay the evaluation of the 
 * {@link DelayedProceduralAssignmentAssignOperator}.
 */
class DelayedProceduralAssignmentDelayOperator extends HidOperator {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The actual construct that this operator represents.
	 */
	final DelayedProceduralAssignment delayedProceduralAssignment;
	
	/**
	 * The converted delay to the simulation time unit value.
	 */
	private final BigDecimal convertedDelay;
	
	
	/**
	 * The original operator.
	 */
	private final HidOperator delayControlAndAssign;

	
	DelayedProceduralAssignmentDelayOperator(DelayedProceduralAssignment delay,
			int virtualOffset, OperatorKind kind, String name, int beginCoordLine, int beginCoordOffset, 
			int endCoordLine, int endCoordOffset, long usageIndex, BigDecimal convertedDelay, 
			HidOperator delayControlAndAssign) {
		super(virtualOffset, kind, name, beginCoordLine, beginCoordOffset, endCoordLine, 
				endCoordOffset, usageIndex);
		this.delayedProceduralAssignment = delay;
		this.convertedDelay = convertedDelay;
		this.delayControlAndAssign = delayControlAndAssign;
	}
	
	
	@Override
	public ELParamValueScope evaluate(IHidEvaluator eval, BitVectorContext bvContext,
			IHidEvaluationGuardian guardian) {
		// The guardian receives the delay through callbackYieldThread; no value is computed, so
		// the implicit result is returned.
		guardian.callbackYieldThread(convertedDelay);
		return ELParamValueScope.IMPLICIT_RESULT;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return this.delayControlAndAssign.getLanguageKind();
	}
	@Override
	public int getVirtualOffset() {
		// The offset comes from the construct's occurrence, so the virtualOffset given to the
		// constructor is not what this method reports.
		return this.delayedProceduralAssignment.occurrence.getVirtualOffset();
	}
	@Override
	public int getUsageIndex() {
		return this.delayControlAndAssign.getUsageIndex();
	}
	
}
