package ro.evvono.dvt.interpreter;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Value holder whose methods resolve against its associated type; predefined methods produce no
 * computed value.
 */
public class XCGroupValueHolder extends XValueHolder {

	/** The covergroup as converted for evaluation; null when coverage is not collected. */
	private final HidEvalCenter.CovergroupStatement cgStatement;

	public XCGroupValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope) {
		this(factory, xAssociatedType, enclosing, instanceScope, null, false);
	}

	public XCGroupValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope, HidEvalCenter.CovergroupStatement cgStatement, boolean isStaticHolder) {
		super(factory, xAssociatedType, enclosing, instanceScope, isStaticHolder, false, false);
		this.cgStatement = cgStatement;
	}

	public HidEvalCenter.CovergroupStatement getCgStatement() {
		return cgStatement;
	}

	/**
	 * @return the scope the coverpoint and bin expressions are evaluated in: the covergroup itself
	 *         (its arguments, and through its enclosing value the fields around it)
	 */
	public XValueHolder getEvaluator() {
		return this;
	}

	/**
	 * Samples every coverpoint of the covergroup.
	 */
	public void sample(Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues, IHidEvaluationGuardian guardian) {
		for (IELParamValue value : values.getEntries().values()) {
			if (value instanceof XCPointValueHolder) {
				((XCPointValueHolder) value).sample(argumentValues, guardian);
			}
		}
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
			return ELParamValueScope.of(factory.createCustomMethodValueHolder(XNamedElement.create(memberDef, this, true,
					factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()), this, instanceScope, false), this);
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
