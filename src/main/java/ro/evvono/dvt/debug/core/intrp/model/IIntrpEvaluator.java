/*
 * Contract for an interpreter-backed evaluator that feeds the Eclipse debug views. It turns
 * interpreter values into debug variables, labels and images, edits variable values, answers watch
 * expressions, and tracks changed values through callbacks. It can also be terminated. The tooltip
 * helpers call getVariable to turn a resolved index value into a debug variable. They call
 * getActiveThread to find the thread whose evaluation flag they toggle.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.Map;

import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

public interface IIntrpEvaluator {
	IVariable[] getVariables(IHidEvaluator var, Map<DVTXVariableInfo, IELParamValue> values);

	IELParamValue setVariableValue(IHidEvaluator var, String expression, String newValue, IELParamValue variable);

	String getText(IHidEvaluator var, String expression);

	Image getImage(IHidEvaluator var);

	void callbackValueChanged(IELParamValue value);

	void callbackResetChangedValues();

	String getActualTypeName(IELParamValue value);

	IWatchExpressionResult getWatchExpressionResult(String expression, IRfNamedElementAndScope elementAndScope,
			IRfScopeElement scope, IStackFrame[] frames, Map<String, IRfNamedElementAndScope> indexElementMap);

	IVariable getVariable(IHidEvaluator val, String expression, IELParamValue paramValue, DVTXVariableType type);

	void terminate();

	IRfSingleLangProject getRfProject();

	/**
	 * Returns false unless an implementation overrides it.
	 */
	default boolean isSimulation() {
		return false;
	}

	/**
	 * Null by default, which makes debuggerGetVariable fall back to the thread of the value
	 * holder's factory.
	 */
	default IntrpDebugThread getActiveThread() {
		return null;
	}

}
