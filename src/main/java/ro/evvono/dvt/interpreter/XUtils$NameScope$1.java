/*
 * Hid that skips normal evaluation and answers every evaluation request with the value stored
 * under its name in the name scope's scope, paired with that scope. It also reports the name
 * scope's element instead of the element passed to the constructor.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * A Hid which always return the variable's id value when it should be evaluated
 */
  class XUtils$NameScope$1 extends Hid {
    private static final long serialVersionUID = 1L;

	 /**
	  * Supplies both the scope the value is read from and the element reported by getElement.
	  */
	 final XUtils.NameScope nameScope;

	 XUtils$NameScope$1(XUtils.NameScope nameScope, String name, IRfNamedElement element, int sizeExpr,
			int offset, long unevaluatedSize) {
		super(name, element, sizeExpr, offset, unevaluatedSize);
		
		this.nameScope = nameScope;
	}

	@Override
	public IRfNamedElement getElement() {
		return nameScope.element;
	}

	@Override
	public ELParamValueScope evaluateForSize(
			IHidEvaluator hidEvaluate,
			IRfNamedElement enclosingScope,
			IHidEvaluationGuardian hidEvaluationGuardian) {
		// All three evaluation methods ignore the evaluator, size and guardian arguments and
		// return the same lookup.
		return ELParamValueScope.of(nameScope.scope.getValueDirectly(name), nameScope.scope);
	}

	@Override
	public ELParamValueScope evaluate(
			IHidEvaluator hidEvaluate,
			BitVectorContext size,
			IHidEvaluationGuardian hidEvaluationGuardian) {
		return ELParamValueScope.of(nameScope.scope.getValueDirectly(name), nameScope.scope);
	}

	@Override
	public ELParamValueScope evaluateInterpreter(IHidEvaluator env, BitVectorContext size, IHidEvaluationGuardian hidEvaluationGuardian) {

		return ELParamValueScope.of(nameScope.scope.getValueDirectly(name), nameScope.scope);
	}

	
	
}
