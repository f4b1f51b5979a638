package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * This eval scope is created for a code block inside a method.
 * Its purpose is to give access to the variables declared inside the code block, but to
 * forbid access to the variables declared in the scope that wrap around the code block.
 */
public class XFrameBlockEvalScope extends XEvalScopeWithParserPath {

	/**
	 * Used for debug purposes. Should identify the source of the frame
	 */
	private String additionalInfo;

	/**
	 * Indicates if this frame is used to initialize local variables
	 */
	private boolean isInitVariablesFrame;

	public XFrameBlockEvalScope(IHidOperator parentOperator, IHidEvaluator evaluator,
			BitVectorContext bvContext, IHidEvaluationGuardian guardian, ListContainer<IHidObject> statements,
			ParserPath parserPath, String additionalInfo, boolean isInitVariablesFrame) {

		// parserPath is set right after the super call, so the superclass constructor does not yet
		// see it.
		super(parentOperator, evaluator, bvContext, guardian, statements);
		this.parserPath = parserPath;
		this.additionalInfo = additionalInfo;
		this.isInitVariablesFrame = isInitVariablesFrame;

		// Only the first statement is read, to give the frame its line number; a null list gives a
		// null statement, and its line is whatever XUtils.getLine returns for null.
		IHidObject statement = statements == null ? null : statements.get(0); // statements may be null
		lineNumber = XUtils.getLine(statement);
		// The guardian is told the new line number at construction, so it tracks this block as
		// soon as the frame is created, before any statement runs.
		guardian.setLineNumber(lineNumber);
	}

	/**
	 * Returns the additional information for this code block.
	 * May be used for debugging purposes, for instance.
	 * @return The additional information.
	 */
	@Override
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Returns if this frame is used to initialize local variables of a task/function
	 * @return frame type
	 */
	public boolean isInitVariablesFrame() {
		return isInitVariablesFrame;
	}

}
