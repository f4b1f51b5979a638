/*
 * Hid that always evaluates to the value given at construction, ignoring the evaluator, size and
 * guardian, and reports LanguageKind.VLOG as its language kind.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * A Hid which always evaluates to the released value
 */
  class XValueHolderFactory$ForceValue$1 extends Hid {
    private static final long serialVersionUID = 1L;

	final XValueHolderFactory.ForceValue forceValue;
	/**
	 * Fixed result of evaluate; only evaluate is overridden here, so evaluateForSize and
	 * evaluateInterpreter keep the Hid behaviour.
	 */
	private final IELParamValue releaseValue;

	XValueHolderFactory$ForceValue$1(
			XValueHolderFactory.ForceValue forceValue, String name, IRfNamedElement element, int sizeExpr, int offset,
			long unevaluatedSize, IELParamValue releaseValue) {
		super(name, element, sizeExpr, offset, unevaluatedSize);
		this.forceValue = forceValue;
		this.releaseValue = releaseValue;
	}

	@Override
	public ELParamValueScope evaluate(
			IHidEvaluator hidEvaluate,
			BitVectorContext size,
			IHidEvaluationGuardian hidEvaluationGuardian) {
		// ELParamValueScope.of is called with the value alone, without a scope, unlike the
		// name-scope Hid.
		return ELParamValueScope.of(releaseValue);
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}
}
