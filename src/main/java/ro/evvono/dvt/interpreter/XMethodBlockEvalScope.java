/*
 * Runs the statement block of a method call as an evaluation scope and turns return jumps into the
 * call's result. The constructor takes the parser path, start line and, for tasks, a label from
 * the method's declaration. execute runs the inherited block, catches the return exceptions, and
 * hands the value with the return type context to the parent operator's xPostMethodExecute.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.QualifiedNameOptions;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Eval scope class for methods.
 */
public class XMethodBlockEvalScope extends XEvalScopeWithParserPath {
	/**
	 * Passed to xPostMethodExecute together with the returned value.
	 */
	protected BitVectorContext returnTypeContext;
	/**
	 * The method name when the method is a task, otherwise null.
	 */
	private String label;

	public XMethodBlockEvalScope(IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext,
			BitVectorContext returnTypeContext, IHidEvaluationGuardian guardian,
			ListContainer<IHidObject> statements) {
		super(parentOperator, evaluator, bvContext, guardian, statements);
		this.returnTypeContext = returnTypeContext;

		IRfNamedElement methodElementCandidate = evaluator.getNamedElement();
		IRfNamedElement element = methodElementCandidate;
		IRfMethodElement methodElement;
		// Source position and label are set only for method elements; otherwise the inherited
		// values stay. A missing declaration gives a null path and line -1.
		if (element instanceof IRfMethodElement && (methodElement = (IRfMethodElement) element) == element) {
			IRfDefElement defElement = methodElementCandidate.xGetDeclaration();
			this.parserPath = defElement == null ? null : defElement.getParserPath();
			this.lineNumber = defElement == null ? -1 : defElement.getStartLine();
			this.label = methodElement.isTask() ? methodElementCandidate.getName() : null;
			guardian.setLineNumber(this.lineNumber);
		}
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public ELParamValueScope execute(XThread xThread) {
		ELParamValueScope result = null;
		try {
			// A plain return leaves the result null, while a return with a value carries that
			// value in the exception. Other exceptions propagate.
			super.execute(xThread);
		} catch (HidEvalJumpStatementException.HidEvalReturnException e) {
			// no return value
		} catch (HidEvalJumpStatementException.HidEvalReturnResultException e) {
			result = e.getReturnValue();
		}
		// A result that has no value after post-processing becomes IMPLICIT_RESULT, so execute
		// never returns null.
		result = parentOperator.xPostMethodExecute(XUtils.getValue(result), returnTypeContext, guardian);
		if (XUtils.getValue(result) == null) {
			return ELParamValueScope.IMPLICIT_RESULT;
		} else {
			return result;
		}
	}

	@Override
	public String getScopeName() {
		// Falls back to placeholder text when the evaluator or element is missing, and hides names
		// inside encrypted elements. Value holders get a qualified name with a () suffix.
		if (evaluator == null) {
			return "[unknown]";
		}
		IRfNamedElement element = evaluator.getNamedElement();
		if (element == null) {
			return "[unknown]";
		}
		if (element.isInsideEncrypted()) {
			return "<encrypted element>";
		}
		if (evaluator instanceof XValueHolder) {
			XNamedElement xNamedElement = ((XValueHolder) evaluator).getXNamedElement();
			if (xNamedElement.isInsideEncrypted()) {
				return "<encrypted element>";
			}
			return xNamedElement.getQualifiedName(QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITHOUT_LIBRARY_PREFIX | QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS)
					+ "()";
		}
		return element.getFullNameLabel();
	}

	public IRfNamedElement getRfMethod() {
		return this.evaluator.getNamedElement();
	}

	@Override
	public void hotSwap(ListContainer<IHidObject> statements) {
		super.hotSwap(statements);
	}

	@Override
	public void setStatements(ListContainer<IHidObject> statements) {
		super.setStatements(statements);
	}
}
