/*
 * Runs the statements of an event controlled assignment as one sequential block. Each call to
 * evaluate builds a fresh XSeqBlockEvalScope over this operator, the evaluator, the bit vector
 * context, the guardian and the stored statements. It starts that scope with the guardian,
 * executes it on the guardian's active thread and returns what it yields. Because the scope is
 * rebuilt per call, the operator keeps no execution state between evaluations.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.EventControlledAssignment;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * The operator that executes the statements of the {@link EventControlledAssignment} construct
 * as a sequential block.
 */
class EventControlledAssignmentSeqBlockOperator extends HidOperator {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The actual construct that this operator represents.
	 */
	final EventControlledAssignment eventControlledAssignment;

	
	/**
	 * The statements executed in the sequential block.
	 */
	private final ArrayListContainer statements;
	
	
	/**
	 * The original operator.
	 */
	private final HidOperator original;

	
	EventControlledAssignmentSeqBlockOperator(EventControlledAssignment eventControlledAssig,
			int virtualOffset, OperatorKind kind, String name, int beginCoordLine, int beginCoordOffset, 
			int endCoordLine, int endCoordOffset, long usageIndex, ArrayListContainer childLHSide, 
			HidOperator driveControlAndAssign) {
		super(virtualOffset, kind, name, beginCoordLine, beginCoordOffset, endCoordLine, 
				endCoordOffset, usageIndex);
		this.eventControlledAssignment = eventControlledAssig;
		// The childLHSide argument is kept as the block's statement list.
		this.statements = childLHSide;
		this.original = driveControlAndAssign;
	}
	
	
	@Override
	public ELParamValueScope evaluate(IHidEvaluator eval, BitVectorContext bvContext,
			IHidEvaluationGuardian guardian) {
		final XEvalScope eventControlledAssignmentScope = new XSeqBlockEvalScope(this, eval,
				bvContext, guardian, statements);
		// The scope is started with the guardian before it executes; execute then runs on
		// whichever thread the guardian reports as active.
		guardian.startEvalScope(eventControlledAssignmentScope);
		ELParamValueScope value = eventControlledAssignmentScope.execute(guardian.getActiveThread());
		return value;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return this.original.getLanguageKind();
	}
	@Override
	public int getVirtualOffset() {
		// Reported from the construct's occurrence, not from the virtualOffset passed to the
		// constructor.
		return this.eventControlledAssignment.occurrence.getVirtualOffset();
	}
	@Override
	public int getUsageIndex() {
		return this.original.getUsageIndex();
	}
	
}
