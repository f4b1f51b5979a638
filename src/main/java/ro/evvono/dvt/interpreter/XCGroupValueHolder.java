package ro.evvono.dvt.interpreter;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Value holder whose methods resolve against its associated type; predefined methods produce no
 * computed value.
 */
public class XCGroupValueHolder extends XValueHolder {

	public XCGroupValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope) {
		super(factory, xAssociatedType, enclosing, instanceScope, false, false, false);
	}

	@Override
	protected ELParamValueScope getMethod(String name, IRfNamedElement invokedOnHid, boolean notAllowedInStaticContext, XInstValueHolder instanceScope) {
		IRfNamedElement memberDef = null;
		final IELParamValue valueHolder = values.getValue(name, invokedOnHid);
		if (valueHolder instanceof XMethodValueHolder) {
			memberDef = ((XMethodValueHolder) valueHolder).getNamedElement();
		} else {
			memberDef = xAssociatedType.getNamedElement().xGetMember(name);
		}
		if (null != memberDef) {
			// A fresh, non-static method holder is built each call, with this holder as its
			// enclosing value.
			return ELParamValueScope.of(factory.createCustomMethodValueHolder(XNamedElement.createXNamedElement(memberDef, instanceScope, factory), this, instanceScope, false), this);
		}
		// Unknown names give UNDEFINED_VALUE rather than null.
		return ELParamValueScope.UNDEFINED_VALUE;
	}

	/**
	 * Every member name, listed or not, returns IMPLICIT_RESULT, and the arguments are never read.
	 */
	public IELParamValue executePredefinedMethod(IHidOperator hidObject, IHidEvaluator methodValueHolder, IHidEvaluator thisEvaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {
		final String memberName = methodValueHolder.getNamedElement().getName();
		if ("get_coverage".equals(memberName)) {
			//TODO
		}
		if ("get_inst_coverage".equals(memberName)) {
			//TODO
		}
		if ("sample".equals(memberName)) {
			return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
		}

		if ("set_inst_name".equals(memberName)) {
			return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
		}
		if ("start".equals(memberName)) {
			return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
		}
		if ("stop".equals(memberName)) {
			return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
		}
		return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
	}

}
