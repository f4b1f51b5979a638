/*
 * Value holder for property and sequence calls that lets chosen identifiers resolve elsewhere.
 * getValue first returns a value injected for that exact hid object, keyed by identity. It then
 * sends hids flagged HID_IS_PROPERTY_SEQ_REPLACED to the replacement evaluator, which must be set
 * first or UnknownHidObjectEvaluationException is thrown. All other hids take the inherited
 * lookup.
 */
package ro.evvono.dvt.interpreter;

import java.util.IdentityHashMap;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Special {@link XValueHolder} used for property/sequence calls. Allows injection of "replaced" concept.
 */
public class XPropertySequenceCallValueHolder extends XValueHolder {

  /**
   * Identity keys mean only the same hid object matches, not an equal one.
   */
  private final Map<IHid, ELParamValueScope> replacedValues = new IdentityHashMap<>();
  private IHidEvaluator replacedHidEvaluator;

  public XPropertySequenceCallValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
      XInstValueHolder instanceScope) {
    super(factory, xAssociatedType, enclosing, instanceScope, false, false);
  }

  @Override
  public ELParamValueScope getValue(final IHid hid, final IHidEvaluator hidInitialScope, final BitVectorContext context,
      final boolean isMethod, final IHidEvaluationGuardian guardian) {
    // containsKey rather than a null check lets an injected null value be returned as is.
    if (replacedValues.containsKey(hid)) {
      return replacedValues.get(hid);
    }
    if (hid.hasOccurrence(HidQualifier.HID_IS_PROPERTY_SEQ_REPLACED)) {
      if (replacedHidEvaluator == null) {
        throw new UnknownHidObjectEvaluationException(hid);
      }
      // The replacement evaluator is also passed as the initial scope, so nested lookups stay in
      // its context.
      return replacedHidEvaluator.getValue(hid, replacedHidEvaluator, context, isMethod, guardian);
    }
    return super.getValue(hid, hidInitialScope, context, isMethod, guardian);
  }

  public void setReplacedHidEvaluator(IHidEvaluator replacedHidEvaluator) {
    this.replacedHidEvaluator = replacedHidEvaluator;
  }

  public void injectValue(IHid hid, ELParamValueScope valueScope) {
    // A later injection for the same hid replaces the earlier value.
    this.replacedValues.put(hid, valueScope);
  }
}
