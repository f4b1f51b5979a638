package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.DelayedProceduralAssignment;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * This operator performs the delayed procedural assignment, once the delay has elapsed.
 */
class DelayedProceduralAssignmentAssignOperator extends HidOperator {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The actual construct that this operator represents.
	 */
	final DelayedProceduralAssignment delayedProceduralAssignment;
	
	/**
	 * The left value that will be assigned or otherwise operated on.
	 */
	private final ELParamValueScope leftValueScope;
	
	/**
	 * The evaluated right value to assign to the left value scope of {@link #leftValueScope}.
	 */
	private final IELParamValue rightValue;
	
	/**
	 * The Hierarchical Identifier of the left value to which will be assign to.
	 */
	private final IHidObject assignLHSide;
	
	
	/**
	 * The original operator.
	 */
	private final HidOperator delayControlAndAssign;

	
	DelayedProceduralAssignmentAssignOperator(DelayedProceduralAssignment delay,
			int virtualOffset, OperatorKind kind, String name, int beginCoordLine, int beginCoordOffset, 
			int endCoordLine, int endCoordOffset, long usageIndex, ELParamValueScope lvaluePath, 
			IELParamValue paramResult, IHidObject lhs, HidOperator delayControlAndAssign) {
		super(virtualOffset, kind, name, beginCoordLine, beginCoordOffset, endCoordLine, 
				endCoordOffset, usageIndex);
		this.delayedProceduralAssignment = delay;
		this.leftValueScope = lvaluePath;
		this.rightValue = paramResult;
		this.assignLHSide = lhs;
		this.delayControlAndAssign = delayControlAndAssign;
	}
	
	
	/**
	 * Both the right value and the target scope were captured before the delay, so a change to the
	 * right hand side during the delay does not change the assigned value.
	 */
	@Override
	public ELParamValueScope evaluate(IHidEvaluator eval, BitVectorContext bvContext,
			IHidEvaluationGuardian guardian) {
		// assign the result to the left value
		leftValueScope.doUpdate(this, rightValue, 1, eval, assignLHSide, 
				guardian);
		return ELParamValueScope.IMPLICIT_RESULT;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return this.delayControlAndAssign.getLanguageKind();
	}
	@Override
	public int getVirtualOffset() {
		return this.delayedProceduralAssignment.occurrence.getVirtualOffset();
	}
	@Override
	public int getUsageIndex() {
		return this.delayControlAndAssign.getUsageIndex();
	}
	
}
