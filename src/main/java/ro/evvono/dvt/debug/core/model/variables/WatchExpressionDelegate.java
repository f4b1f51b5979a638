/*
 * Evaluates watch expressions for the debug view against one of two backends, chosen by the type
 * of the context element. A StackFrame, or the current frame of a Thread, hands the expression to
 * its DebugTarget, which reports back to the listener itself. An IntrpStackFrame is instead
 * evaluated locally through the interpreter. Its target, thread, project and cached simulator are
 * looked up, and the expression is evaluated under a fresh WatchExpressionGuardian. The outcome
 * becomes either an error value built from the guardian's messages or an IntrpValue, and then the
 * listener is notified.
 */
package ro.evvono.dvt.debug.core.model.variables;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;

import ro.evvono.dvt.debug.core.intrp.model.IIntrpEvaluator;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.debug.core.intrp.model.IntrpValue;
import ro.evvono.dvt.debug.core.intrp.model.IntrpVariable;
import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.debug.core.model.StackFrame;
import ro.evvono.dvt.debug.core.model.breakpoints.BreakpointsUtils;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.utils.XGlobalCache;

/**
 * The watch expression evaluation delegates.
 * <p>
 * The delegate determines the context for evaluation, and executes the expression in that context.</p>
 */
public class WatchExpressionDelegate implements IWatchExpressionDelegate {

	@Override
	public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener) {
		StackFrame frame = null;
		// The checks run in this order, so a context matching more than one branch takes the
		// first; any other kind of element leaves frame null and nothing is evaluated.
		if (context instanceof StackFrame) {
			frame = (StackFrame) context;
		} else if (context instanceof ro.evvono.dvt.debug.core.model.Thread) {
			frame = ((ro.evvono.dvt.debug.core.model.Thread) context).getCurrentStackFrame();
		} else if (context instanceof IntrpStackFrame) {
			// The interpreter path notifies the listener on its own, so the method returns here
			// instead of falling through to the DebugTarget call.
			handleSimVariables((IntrpStackFrame) context, expression, listener);
			return;
		}
		if (frame != null) {
			((DebugTarget) frame.getDebugTarget()).getWatchExpressionResult(frame, listener, expression);
		}
	}

	private void handleSimVariables(IntrpStackFrame intrpFrame, String expression,
			IWatchExpressionListener listener) {
		// Each step below returns early when a link in the chain (target, thread, project or
		// simulator) is absent or not of the kind the interpreter path needs.
		IDebugTarget debugTarget = intrpFrame.getDebugTarget();
		if (!(debugTarget instanceof IntrpDebugTarget)) {
			return;
		}
		IThread thread = intrpFrame.getThread();
		if (!(thread instanceof IntrpDebugThread)) {
			return;
		}
		IntrpDebugThread debugThread = (IntrpDebugThread) thread;

		IIntrpEvaluator intrpEvaluator = debugThread.getIntrpEvaluator();
		IRfSingleLangProject rfProject = intrpEvaluator.getRfProject();
		if (rfProject == null) {
			return;
		}
		IProject project = rfProject.getProject();
		IXSim xSim = XGlobalCache.INSTANCE.getXSim(project);
		if (xSim == null) {
			return;
		}
		// A new guardian per evaluation, so its error list holds only the messages logged for this
		// expression and can be handed straight to the error value.
		WatchExpressionGuardian watchExpressionGuardian = new WatchExpressionGuardian(xSim);

		ELParamValueScope result = BreakpointsUtils.evaluateExpression(expression, (IntrpDebugTarget) debugTarget,
				debugThread, watchExpressionGuardian, null);

		IValue value = null;
		// Any missing or undefined outcome, whether for the whole result or the value inside it,
		// yields an error value whose text is whatever the guardian logged during evaluation.
		if (result == null || result == IELParamValue.UNDEFINED_VALUE || result.value == null
				|| result.value == IELParamValue.UNDEFINED_VALUE) {
			value = new WatchExpressionErrorValue((IntrpDebugTarget) debugTarget,
					watchExpressionGuardian.getErrorMessages());
		} else {
			IELParamValue eLParamValue = result.value;
			String stringValue = null;
			if (eLParamValue instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum) {
				// enum has non-conventional type-prefixed value
				stringValue = getEnumValue(eLParamValue);
			} else {
				stringValue = eLParamValue.debuggerGetValueString(expression, eLParamValue);
			}
			// Stays empty when the resolved element carries no associated type.
			String associatedTypeName = "";
			IRfNamedElement element = result.getElement();
			if (element instanceof IRfAssociatedTypeElement) {
				associatedTypeName = ((IRfAssociatedTypeElement) element).getAssociatedTypeName();
			}

			IntrpVariable variable = new IntrpVariable(debugTarget, expression, associatedTypeName, result.value,
					result.scope, intrpEvaluator);
			value = new IntrpValue(debugTarget, variable, stringValue, debugThread.getIntrpEvaluator(), result.value);
		}

		listener.watchEvaluationFinished(new DVTWatchExpressionResult(value));
	}

	private String getEnumValue(IELParamValue eLParamValue) {
		ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum enumValueElement = (ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum) eLParamValue;
		ELEnumTypeWrapper enumTypeValueHolder = enumValueElement.getEnumTypeWrapper();
		// Each missing link, the enum type wrapper or the matching item, yields an empty string
		// rather than null.
		if (enumTypeValueHolder == null) {
			return "";
		}
		IELParamValue enumStringValue = enumTypeValueHolder.getItemValue(eLParamValue.toNiceString(null,
				2, false, false));
		if (enumStringValue == null) {
			return "";
		} else {
			return enumStringValue.toNiceString(null, -2, false, false);
		}
	}
}
