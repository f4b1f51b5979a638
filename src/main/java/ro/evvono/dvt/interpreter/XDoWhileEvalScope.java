/*
 * Evaluates a do-while loop within the conditional evaluation scope. getNextStatement hands back
 * the body until the condition fails, and executeStatement counts each run and stops the loop once
 * the count passes maxLoopCount. Because loopCounter is zero before the first run, the body is
 * returned once without testing the condition. In linter static-analysis mode the condition result
 * goes to the guardian, which can end the loop. hotSwap replaces the body and condition but keeps
 * the count.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XDoWhileEvalScope extends XConditionalEvalScope {

	private IHidObject statement;
	
	private int loopCounter;
	
	private BitVectorContext noContext;
	
	public XDoWhileEvalScope(IRfNamedElement namedElement, IHidOperator parentOperator, IHidEvaluator evaluator,
			BitVectorContext bvContext, IHidEvaluationGuardian guardian, IHidObject statement, IHidObject condition) {
		super(namedElement, parentOperator, evaluator, bvContext, guardian, condition);

		this.statement = statement;
		
		// Built once so that every condition test reuses the same context, taking the origin of
		// bvContext, or null when there is none.
		noContext = BitVectorContext.of(bvContext != null ? bvContext.getOrigin() : null, false);
	}

	@Override
	protected ELParamValueScope executeStatement(IHidObject statementFirstRun) {
		// The counter is checked before it is increased, so with maxLoopCount 100, runs 1 to 100
		// pass and run 101 triggers. In runtime elaboration mode that run still executes after the
		// warning, and the next getNextStatement returns null. Otherwise the exception stops
		// evaluation.
		if (loopCounter++ >= maxLoopCount) {
			String errMessage = "Do-while loop counter > " + maxLoopCount;
			if (isRuntimeElabMode(guardian)) {
				guardian.logWarning(errMessage);
				setDisabled();
			} else {
				guardian.logError(errMessage);
				throw new MaxLoopCountEvaluationException(parentOperator, maxLoopCount);
			}
		}
		
		return super.executeStatement(statementFirstRun);
	}
	

	@Override
	protected IHidObject getNextStatement() {
		if (isDisabled) {
			return null;
		}
		
		if (guardian.isLinterStaticAnalysisMode()) {
			// the body of a do-while always runs once before the condition is tested
			DVTNumber result;
			if (loopCounter == 0) {
				result = VlogBitVector.BIT_ONE;
			} else {
				IELParamValue condResult = ELUtils.evaluateCondition(condition, evaluator, noContext, guardian.copy());
				result = condResult.getDVTNumber();
			}
			// The guardian receives the condition result and the run count, and it ends the loop
			// by returning false.
			if (!guardian.guardControlFlowConditionTested(namedElement, condition, evaluator, result, loopCounter)) {
				return null;
			}
			
		} else {	
			if (loopCounter != 0 && !HidEvalCenter.testCondition(condition, evaluator, noContext, guardian.copy())) {
				return null;
			}
		}
		return statement;
	}

	@Override
	protected boolean isLoopEvalScope() {
		return true;
	}
	
	public void hotSwap(IHidObject statement, IHidObject condition) {
		this.statement = statement;
		this.condition = condition;
	}
	
}
