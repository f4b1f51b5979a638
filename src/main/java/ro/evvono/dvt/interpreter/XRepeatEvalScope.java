/*
 * Runs a repeat statement's body a fixed number of times as a loop scope. getNextStatement hands
 * back the body while loopCounter is below nofRepeats. executeStatement first advances the counter
 * and enforces maxLoopCount; outside run mode it also publishes the counter under an index name
 * built from the repeat line. Passing the limit throws outside runtime-elaboration mode; otherwise
 * the scope is disabled, which makes getNextStatement return null. hotSwap replaces the body for
 * later iterations.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;

public class XRepeatEvalScope extends XEvalScope{
	private IHidObject statement;
	
	private int loopCounter;
	
	private int nofRepeats;
	
	private String indexName;
	
	public XRepeatEvalScope(IRfNamedElement namedElement, IHidOperator parentOperator, IHidEvaluator evaluator,
			BitVectorContext bvContext, IHidEvaluationGuardian guardian,
			IHidObject statement, int nofRepeats, int repeatLine) {
		super(namedElement, parentOperator, evaluator, bvContext, guardian);
		this.statement = statement;
		this.nofRepeats = nofRepeats;
		// Repeats on different lines get separate index variables.
		indexName = DVTStringUtil.appendString("[repeat index @", repeatLine, "]");
	}


	@Override
	protected final ELParamValueScope executeStatement(IHidObject nextStatement) {
		// The post-increment checks the old value, so the counter is already 1 when the first
		// iteration's index is published.
		if (loopCounter++ >= maxLoopCount) {
			String message = new StringBuilder("Repeat loop counter > ").append(maxLoopCount).toString();
			if (!isRuntimeElabMode(guardian)) {
				guardian.logError(message);
				throw new MaxLoopCountEvaluationException(parentOperator, maxLoopCount);
			} else {
				guardian.logWarning(message);
				setDisabled();
			}
		}
		
		if (!guardian.isRunMode()) {
			IELParamValue indexValue = evaluator.getValueDirectly(indexName);
			if (indexValue == null) {
				// The first pass creates a vector bounded 31..0; later passes copy the existing
				// vector's shape with the new count.
				indexValue = ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(loopCounter)));
				evaluator.putValueDirectly(indexName, indexValue);
			} else {
				indexValue = ParamValueNumber.of(VlogBitVector.copy((VlogBitVector)indexValue.getDVTNumber(), BigInteger.valueOf(loopCounter)));
				evaluator.putValueDirectly(indexName, indexValue);
			}
		}
		
		return super.executeStatement(nextStatement);
	}
	
	@Override
	protected IHidObject getNextStatement() {
		if (isDisabled) {
			return null;
		}
		if (guardian.isLinterStaticAnalysisMode()) {
			// In linter mode the guardian decides whether the loop continues, based on the tested
			// condition bit and the counter.
			return guardian.guardControlFlowConditionTested(null, parentOperator.getLHValue(), evaluator, 
					loopCounter < nofRepeats ? VlogBitVector.BIT_ONE : VlogBitVector.BIT_ZERO, loopCounter)
					? statement : null;
		} else {
			return loopCounter < nofRepeats ? statement : null;
		}
	}
	
	@Override
	protected boolean isLoopEvalScope() {
		return true;
	}

	public void hotSwap(IHidObject statement) {
		this.statement = statement;
	}
}
