/*
 * Adds an optional parser path to a sequential block scope and uses it, together with a name taken
 * from the evaluator's named element, to build a one-line stack frame description. The path is set
 * from outside through setParserPath and stays null until then, in which case getStackFrameInfo
 * falls back to "[N/A]" unless the caller passes an override.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.QualifiedNameOptions;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;

public abstract class XEvalScopeWithParserPath extends XSeqBlockEvalScope {

	/**
	 * Parser path for this eval scope (normal eval scopes have no parser paths and identify by {@link IHidOperator})
	 */
	protected ParserPath parserPath;
	
	protected XEvalScopeWithParserPath(IHidOperator parentOperator, IHidEvaluator evaluator,
			BitVectorContext bvContext, IHidEvaluationGuardian guardian, ListContainer<IHidObject> statements) {
		super(parentOperator, evaluator, bvContext, guardian, statements);
	}
	

	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}
	
	public ParserPath getParserPath() {
		return parserPath;
	}
	/**
	 * @return returns the scope name for this frame 
	 */
	public String getScopeName() {
		// The checks run in order: a missing evaluator or element gives "[unknown]", anything
		// inside encrypted code is hidden before any name is read, and anonymous blocks get
		// "[block]" before a real name is looked up.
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
		//anonymous blocks are always unlabeled -> "[block]"
		if  (element.isAnonymous()) {
			return "[block]";
		}
		// For value holders the name comes from their XNamedElement, which gets its own encryption
		// check before its qualified name is built; other evaluators use the element's full name
		// label.
		if (evaluator instanceof XValueHolder) {
			XNamedElement xNamedElement = ((XValueHolder) evaluator).getXNamedElement();
			if (xNamedElement.isInsideEncrypted()) {
				return "<encrypted element>";
			}
			return xNamedElement.getQualifiedName(QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITHOUT_LIBRARY_PREFIX | QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS);
		} 
		return element.getFullNameLabel();
	}

	
	@Override
	public String getStackFrameInfo(int lineNumberOverride, ParserPath parserPathOverride) {
		// The override path wins over this scope's own path; "[N/A]" remains only when both are
		// null.
		String path = "[N/A]";
		if (parserPathOverride!=null) {
			path = parserPathOverride.toString();
		} else if (parserPath!=null) {
			path = parserPath.toString();
		}
		
		return DVTStringUtil.appendString(getScopeName()," at line ", lineNumberOverride>-1 ? lineNumberOverride : lineNumber," in ",path);
	}
}
