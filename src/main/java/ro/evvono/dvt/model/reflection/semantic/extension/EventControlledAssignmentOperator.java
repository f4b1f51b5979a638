package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.EventControlledAssignment;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * The operator that represents the assign part of the {@link EventControlledAssignment} construct.
 */
class EventControlledAssignmentOperator extends HidOperator {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The actual construct that this operator represents.
	 */
	final EventControlledAssignment eventControlledAssignment;

	
	/**
	 * The Hierarchical Identifier of the left value to which will be assign to.
	 */
	private final IHidObject assignLHSide;
	
	/**
	 * The Hierarchical Identifier(s) of the right side of the assignment.
	 */
	private final IHidObject assignRHSide;
	
	/**
	 * The left value that will be assigned or otherwise operated on.
	 */
	private final ELParamValueScope leftValueScope;
	
	/**
	 * The evaluated right value to assign to the left value scope of {@link #leftValueScope}.
	 */
	private final IELParamValue rightValue;
	
	
	/**
	 * The original operator.
	 */
	private final HidOperator original;

	
	/**
	 * The right hand side is passed as a single IHidObject; getRHValues returns it as a
	 * ListContainer, which every IHidObject is.
	 */
	EventControlledAssignmentOperator(EventControlledAssignment eventControlledAssig,
			int virtualOffset, OperatorKind kind, String name, int beginCoordLine, int beginCoordOffset, 
			int endCoordLine, int endCoordOffset, long usageIndex, IHidObject lhs, IHidObject hidOperator,
			ELParamValueScope scope, IELParamValue result, HidOperator hidOperatorReference) {
		super(virtualOffset, kind, name, beginCoordLine, beginCoordOffset, endCoordLine, 
				endCoordOffset, usageIndex);
		this.eventControlledAssignment = eventControlledAssig;
		this.assignLHSide = lhs;
		this.assignRHSide = hidOperator;
		this.leftValueScope = scope;
		this.rightValue = result;
		this.original = hidOperatorReference;
	}
	
	
	/**
	 * Return the hierarchical identifier of the value that is assigned to.
	 * 
	 * @return The left hand hierarchical identifier.
	 */
	@Override
	public IHidObject getLHValue() {
		return this.assignLHSide;
	}
	// GETTER METHODS
	@Override
	public ListContainer<IHidObject> getRHValues() {
		return this.assignRHSide;
	}
	
	/**
	 * Writes the right value that was evaluated when the operator was built into the stored left
	 * scope, and does not evaluate the right hand side again.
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
		return this.original.getLanguageKind();
	}
	/**
	 * The offset comes from the construct's occurrence, so every operator split from the same
	 * construct reports the same position.
	 */
	@Override
	public int getVirtualOffset() {
		return this.eventControlledAssignment.occurrence.getVirtualOffset();
	}
	@Override
	public int getUsageIndex() {
		return this.original.getUsageIndex();
	}
	
}
